// Stand-in for ExoPlayer's DataSource: a source of bytes that is opened on a DataSpec, read, and
// closed; Factory makes new ones.
package com.google.android.exoplayer2.upstream;

import java.io.IOException;

public interface DataSource {
    interface Factory {
        DataSource createDataSource();
    }

    /** Opens the source; returns the number of bytes it holds, or C.LENGTH_UNSET when unknown. */
    long open(DataSpec dataSpec) throws IOException;

    /** Reads up to readLength bytes into buffer; C.RESULT_END_OF_INPUT at the end of the data. */
    int read(byte[] buffer, int offset, int readLength) throws IOException;

    /** Closes the source; may be called more than once and from another thread to stop a read. */
    void close() throws IOException;
}
