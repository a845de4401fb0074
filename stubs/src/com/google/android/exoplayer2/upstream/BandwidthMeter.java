// Stand-in for ExoPlayer's BandwidthMeter: would estimate the network's bandwidth; nothing uses an
// estimate in the player stand-in.
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
}
