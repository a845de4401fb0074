// Stand-in for ExoPlayer's ExoPlayer interface: the playback states and the listener that hears of
// them (implemented by SimpleExoPlayer).
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

public interface ExoPlayer {
    /** Nothing prepared, stopped, or failed. */
    int STATE_IDLE = 1;
    /** Prepared and waiting for the first media data. */
    int STATE_BUFFERING = 2;
    /** Media data is coming in; plays when playWhenReady is set. */
    int STATE_READY = 3;
    /** The media came to its end. */
    int STATE_ENDED = 4;

    interface EventListener {
        void onTimelineChanged(Timeline timeline, Object manifest);

        void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections);

        void onLoadingChanged(boolean isLoading);

        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayerError(ExoPlaybackException error);

        void onPositionDiscontinuity();

        void onPlaybackParametersChanged(PlaybackParameters playbackParameters);
    }
}
