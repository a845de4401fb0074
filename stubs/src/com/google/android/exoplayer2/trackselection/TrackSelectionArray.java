// Stand-in for ExoPlayer's TrackSelectionArray: a type in the player's listener; the player
// stand-in never reports tracks.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
    private TrackSelectionArray() {
    }
}
