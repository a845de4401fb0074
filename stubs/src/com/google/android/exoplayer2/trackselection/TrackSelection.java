// Stand-in for ExoPlayer's TrackSelection: track choice is not rebuilt (the stream is not decoded);
// only the types the app names remain.
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {
    interface Factory {
    }
}
