// Stand-in for ExoPlayer's TrackSelector: what the player would use to choose tracks; not used by
// the player stand-in (see TrackSelection).
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}
