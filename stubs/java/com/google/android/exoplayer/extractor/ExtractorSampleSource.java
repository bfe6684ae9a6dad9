// Stand-in for ExoPlayer 1 (com.google.android.exoplayer, not served by Maven Central): the stream at a URI read through a DataSource, given to android.media.MediaPlayer as a MediaDataSource.
package com.google.android.exoplayer.extractor;

import android.media.MediaDataSource;
import android.net.Uri;

import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DataSpec;
import com.google.android.exoplayer.upstream.DefaultAllocator;

import java.io.IOException;

public final class ExtractorSampleSource {

    private final Uri uri;
    private final DataSource dataSource;

    /**
     * The allocator, buffer size and extractors are ignored; MediaPlayer buffers and parses the
     * stream itself.
     */
    public ExtractorSampleSource(Uri uri, DataSource dataSource, DefaultAllocator allocator,
            int requestedBufferSize, Extractor... extractors) {
        this.uri = uri;
        this.dataSource = dataSource;
    }

    /** The stream for MediaPlayer: each read continues the open stream or reopens it at the asked position. */
    public MediaDataSource openMediaDataSource() {
        return new MediaDataSource() {
            private long nextPosition = -1;
            private long size = -1;

            @Override
            public synchronized int readAt(long position, byte[] buffer, int offset, int length) throws IOException {
                if (length == 0) {
                    return 0;
                }
                if (size >= 0 && position >= size) {
                    return -1;
                }
                if (position != nextPosition) {
                    openAt(position);
                }
                int read = dataSource.read(buffer, offset, length);
                if (read < 0) {
                    return -1;
                }
                nextPosition += read;
                return read;
            }

            @Override
            public synchronized long getSize() throws IOException {
                if (size < 0 && nextPosition < 0) {
                    openAt(0);
                }
                return size;
            }

            @Override
            public synchronized void close() throws IOException {
                if (nextPosition >= 0) {
                    nextPosition = -1;
                    dataSource.close();
                }
            }

            private void openAt(long position) throws IOException {
                if (nextPosition >= 0) {
                    dataSource.close();
                }
                nextPosition = -1;
                long available = dataSource.open(new DataSpec(uri, position, -1, null));
                nextPosition = position;
                if (available >= 0) {
                    size = position + available;
                }
            }
        };
    }
}
