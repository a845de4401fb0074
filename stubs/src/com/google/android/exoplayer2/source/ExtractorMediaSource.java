// Stand-in for ExoPlayer's ExtractorMediaSource: a media file or stream at a Uri, read through a
// DataSource from the given factory. The extractors, event handler and listener are taken but not
// used (the player stand-in reads the bytes without parsing them; callers pass null for the last two).
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

public final class ExtractorMediaSource implements MediaSource {
    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;

    /** Would hear of load errors; nothing is reported to it here. */
    public interface EventListener {
    }

    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory,
            ExtractorsFactory extractorsFactory, Handler eventHandler, EventListener eventListener) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    @Override
    public DataSource createDataSource() {
        return dataSourceFactory.createDataSource();
    }

    @Override
    public DataSpec getDataSpec() {
        return new DataSpec(uri);
    }
}
