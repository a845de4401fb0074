// Stand-in for ExoPlayer's TrackGroupArray: a type in the player's listener; tracks are not
// rebuilt, so the player stand-in never reports them.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
    private TrackGroupArray() {
    }
}
