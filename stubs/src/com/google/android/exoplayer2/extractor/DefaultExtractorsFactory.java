// Stand-in for ExoPlayer's DefaultExtractorsFactory (see ExtractorsFactory).
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory implements ExtractorsFactory {
}
