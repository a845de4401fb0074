// Stand-in for ExoPlayer's DataSpec: what a DataSource opens (here only the Uri: a stream read
// from its start).
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

public final class DataSpec {
    public final Uri uri;

    public DataSpec(Uri uri) {
        this.uri = uri;
    }
}
