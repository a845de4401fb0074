// Stand-in for ExoPlayer's MediaSource: the media a player is prepared with; here just where its
// bytes come from (a data source and what to open on it).
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

public interface MediaSource {
    /** A new, not yet opened data source for this media. */
    DataSource createDataSource();

    /** What to open on that data source. */
    DataSpec getDataSpec();
}
