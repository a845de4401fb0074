// Stand-in for ExoPlayer's TransferListener: would hear of a data source's transfers; the app
// passes null, and nothing is reported to one.
package com.google.android.exoplayer2.upstream;

public interface TransferListener {
}
