// Stand-in for ExoPlayer's LoadControl: how much media to buffer; the player stand-in reads the
// stream as it comes, so there is nothing to control.
package com.google.android.exoplayer2;

public interface LoadControl {
}
