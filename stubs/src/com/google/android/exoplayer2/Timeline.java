// Stand-in for ExoPlayer's Timeline: a type in the player's listener; a live stream has no timeline
// to report, so the player stand-in never reports one.
package com.google.android.exoplayer2;

public abstract class Timeline {
}
