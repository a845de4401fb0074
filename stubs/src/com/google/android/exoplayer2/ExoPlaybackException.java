// Stand-in for ExoPlayer's ExoPlaybackException: a playback failure, here always the IOException that
// opening or reading the media source threw.
package com.google.android.exoplayer2;

import java.io.IOException;

public final class ExoPlaybackException extends Exception {
    ExoPlaybackException(IOException cause) {
        super(cause);
    }
}
