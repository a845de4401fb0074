// Stand-in for ExoPlayer's ExoPlayerFactory: makes the player stand-in (track selection is not
// rebuilt: the stream's bytes are read, not decoded).
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.TrackSelector;

public final class ExoPlayerFactory {
    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(Context context, TrackSelector trackSelector) {
        return new SimpleExoPlayer();
    }
}
