// Stand-in for ExoPlayer 1 (com.google.android.exoplayer, not served by Maven Central): reads a local file (a path or file: URI) or an http(s) URL from a position.
package com.google.android.exoplayer.upstream;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DefaultUriDataSource implements DataSource {

    private final String userAgent;
    private RandomAccessFile file;
    private HttpURLConnection connection;
    private InputStream stream;
    private long remaining;

    /**
     * The context and bandwidth meter are unused here, so no transfer is reported to the meter.
     */
    public DefaultUriDataSource(Context context, DefaultBandwidthMeter listener, String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        String scheme = dataSpec.uri.getScheme();
        long available;
        if (scheme == null || scheme.equals("file")) {
            file = new RandomAccessFile(dataSpec.uri.getPath(), "r");
            file.seek(dataSpec.position);
            available = file.length() - dataSpec.position;
        } else if (scheme.equals("http") || scheme.equals("https")) {
            connection = (HttpURLConnection) new URL(dataSpec.uri.toString()).openConnection();
            connection.setRequestProperty("User-Agent", userAgent);
            connection.setRequestProperty("Range", "bytes=" + dataSpec.position + "-");
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                close();
                throw new IOException("HTTP " + code + " for " + dataSpec.uri);
            }
            stream = connection.getInputStream();
            if (code == HttpURLConnection.HTTP_OK && dataSpec.position > 0) {
                stream.skip(dataSpec.position);
            }
            long contentLength = connection.getContentLengthLong();
            available = contentLength < 0 ? -1 : contentLength - (code == HttpURLConnection.HTTP_OK ? dataSpec.position : 0);
        } else {
            // Other schemes, such as asset: and content:, fail here; ExoPlayer's
            // DefaultUriDataSource reads those too.
            throw new IOException("unsupported uri " + dataSpec.uri);
        }
        remaining = dataSpec.length >= 0 ? dataSpec.length : -1;
        return dataSpec.length >= 0 ? dataSpec.length : available;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        if (remaining == 0) {
            return -1;
        }
        int length = remaining > 0 ? (int) Math.min(readLength, remaining) : readLength;
        int read = file != null ? file.read(buffer, offset, length) : stream.read(buffer, offset, length);
        if (read > 0 && remaining > 0) {
            remaining -= read;
        }
        return read;
    }

    @Override
    public void close() throws IOException {
        try {
            if (file != null) {
                file.close();
            }
            if (stream != null) {
                stream.close();
            }
        } finally {
            file = null;
            stream = null;
            if (connection != null) {
                connection.disconnect();
                connection = null;
            }
        }
    }
}
