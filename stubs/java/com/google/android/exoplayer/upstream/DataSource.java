// Stand-in for ExoPlayer 1 (com.google.android.exoplayer, not served by Maven Central): a source of media bytes, opened at a position.
package com.google.android.exoplayer.upstream;

import java.io.IOException;

public interface DataSource {

    /** Opens the stream at the spec's position; returns the number of bytes that can be read, or -1 if not known. */
    long open(DataSpec dataSpec) throws IOException;

    /** Reads up to readLength bytes; returns -1 at the end of the stream. */
    int read(byte[] buffer, int offset, int readLength) throws IOException;

    void close() throws IOException;
}
