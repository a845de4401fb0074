// Stand-in for ExoPlayer's PlaybackParameters: a type in the player's listener; playback speed and
// pitch are not rebuilt, so the player stand-in never reports a change.
package com.google.android.exoplayer2;

public final class PlaybackParameters {
    private PlaybackParameters() {
    }
}
