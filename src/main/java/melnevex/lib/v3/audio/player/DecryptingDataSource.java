/*
 * Wraps ExoPlayer's DefaultUriDataSource so that reads of a file still being written wait instead
 * of ending. open reports the length as unknown, and read polls the wrapped source until bytes
 * arrive.
 */
package melnevex.lib.v3.audio.player;

import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DataSpec;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;

import java.io.IOException;

/**
 * Reads a streaming chapter's decrypted copy while the chapter's AudioDecryptor is still writing
 * it: the length is not known in advance, and a read at the current end waits for the next
 * blocks, giving up after ten seconds without any.
 */
public class DecryptingDataSource implements DataSource {

    private static final long WAIT_STEP_MS = 200;
    private static final long MAX_WAIT_MS = 10000;

    private final DefaultUriDataSource source;

    public DecryptingDataSource(DefaultUriDataSource source) {
        this.source = source;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        source.open(dataSpec);
        // -1 tells ExoPlayer the length is unknown, so it keeps reading instead of stopping at the
        // size the file had when it was opened.
        return -1;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        // Polls every 200 ms. After 50 empty tries, 10,000 ms of sleep, the last result is
        // returned as it is, which may be 0 or -1 for the end of input; the time spent inside read
        // does not count toward the wait.
        long waited = 0;
        while (true) {
            int read = source.read(buffer, offset, readLength);
            if (read > 0 || waited >= MAX_WAIT_MS) {
                return read;
            }
            try {
                Thread.sleep(WAIT_STEP_MS);
            } catch (InterruptedException e) {
                // An interrupt ends the wait at once and returns the last empty read.
                return read;
            }
            waited += WAIT_STEP_MS;
        }
    }

    @Override
    public void close() throws IOException {
        source.close();
    }
}
