// Stand-in for ExoPlayer's ExtractorsFactory: what would make the container parsers; the player
// stand-in does not parse or decode the audio, so it holds nothing.
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
}
