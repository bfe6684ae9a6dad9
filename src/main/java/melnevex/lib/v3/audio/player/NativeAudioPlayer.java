/*
 * Plays a chapter by serving a StreamBuffer over local HTTP to MediaPlayer. play tears down any
 * previous chapter and makes a buffer sized to the track's file. The buffer is filled either by
 * decrypting the downloaded file in the background or by later appendCache calls. play then starts
 * a loopback server whose threads stream that buffer and points MediaPlayer at it. The prepared
 * flag gates every control, so calls before preparation do nothing and queries return 0 or false.
 * The single shared instance means all callers share one MediaPlayer, buffer and server.
 */
package melnevex.lib.v3.audio.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.crypto.Cipher;

import org.apache.commons.io.IOUtils;

import melnevex.lib.v3.audio.player.download.AudioDownloader;

/**
 * The player for devices older than API 16: android.media.MediaPlayer plays the chapter from a
 * small HTTP server on 127.0.0.1 that answers each request with an HttpStreamThread streaming the
 * chapter's StreamBuffer as it fills.
 */
public class NativeAudioPlayer implements AudioPlayer2 {

    private static NativeAudioPlayer instance;

    private MediaPlayer mediaPlayer;
    private PlayerListener listener;
    /**
     * The chapter's decrypted bytes; replaced on each play and set to null by stopPlayback, after
     * which appendCache drops its data.
     */
    private StreamBuffer buffer;
    /**
     * Listens on a port the system chooses; closing it ends the server thread's accept loop.
     */
    private ServerSocket serverSocket;
    private Thread serverThread;
    /**
     * Set by MediaPlayer's prepared callback and cleared by release; every control and query
     * checks it.
     */
    private boolean prepared = false;

    private NativeAudioPlayer() {
    }

    public static NativeAudioPlayer getInstance() {
        if (instance == null) {
            instance = new NativeAudioPlayer();
        }
        return instance;
    }

    @Override
    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    @Override
    public void play(Context context, final AudioDownloader track) {
        // Closes the previous MediaPlayer and server and drops the old buffer before anything new
        // is built.
        stopPlayback();
        buffer = new StreamBuffer((int) track.getFileSize());
        // The task keeps this buffer, not the field, so a later play or stopPlayback that replaces
        // the field leaves the task filling a buffer that is no longer served.
        final StreamBuffer target = buffer;
        if (track.isFullyDownloaded()) {
            // On disk: decrypt the whole chapter into the buffer in the background.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    InputStream stream = track.openInputStream();
                    if (stream == null) {
                        return null;
                    }
                    try {
                        // IOUtils.read fills the block unless the stream ends, so every chunk but
                        // the last is exactly 1024 bytes. Each chunk goes through doFinal on its
                        // own, so the file's encryption must match that 1024-byte chunking.
                        Cipher cipher = track.getDecryptor().getCipher();
                        byte[] block = new byte[1024];
                        int read;
                        while ((read = IOUtils.read(stream, block)) > 0) {
                            // The last, shorter chunk is copied to its length so that doFinal sees
                            // no stale bytes: a 2500-byte file gives chunks of 1024, 1024 and 452.
                            byte[] whole = read == block.length ? block : java.util.Arrays.copyOf(block, read);
                            target.append(cipher.doFinal(whole));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        IOUtils.closeQuietly(stream);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    // Runs on the main thread after the background work, even when the stream was
                    // null or decryption failed.
                    if (listener != null) {
                        listener.onStartPlayOffline();
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        // The server and MediaPlayer start at once, even while the decrypt task is still filling
        // the buffer.
        try {
            startServer();
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource("http://127.0.0.1:" + serverSocket.getLocalPort() + "/" + track.getLocalFile().getName());
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // From here on, start, seek and the position and duration queries reach
                    // MediaPlayer.
                    prepared = true;
                    if (listener != null) {
                        listener.onPreparedTrack();
                    }
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (listener != null) {
                        listener.onFinishTrack();
                    }
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    if (listener != null) {
                        listener.onError(what, extra, getCurrentPosition());
                    }
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener.
                    return true;
                }
            });
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            Log.e("NativeAudioPlayer", "Cannot play " + track.getLocalFile().getName(), e);
            if (listener != null) {
                listener.onError(0, 0, 0);
            }
        }
    }

    /** Accepts the player's requests until stopPlayback closes the socket. */
    private void startServer() throws IOException {
        // Port 0 lets the system choose a free port; the backlog is 8, and the socket is bound to
        // loopback, so only this device can connect.
        serverSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
        // The thread captures this socket and buffer, not the fields, so it keeps serving the
        // chapter it was started for until that socket closes.
        final ServerSocket socket = serverSocket;
        final StreamBuffer streamBuffer = buffer;
        serverThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!socket.isClosed()) {
                    try {
                        Socket client = socket.accept();
                        new HttpStreamThread(client, streamBuffer, NativeAudioPlayer.this).start();
                    } catch (IOException e) {
                        // accept throws once stopPlayback closes the socket, which ends the
                        // thread; any other accept failure ends it too.
                        return;
                    }
                }
            }
        });
        serverThread.start();
    }

    @Override
    public void appendCache(byte[] data) {
        if (buffer != null) {
            // Ignored when no chapter is loaded.
            buffer.append(data);
        }
    }

    @Override
    public long getBufferedLength() {
        return buffer == null ? 0 : buffer.getAvailableLength();
    }

    @Override
    public void start() {
        // A start before the prepared callback does nothing and is not remembered; the caller must
        // start again after onPreparedTrack.
        if (mediaPlayer != null && prepared) {
            mediaPlayer.start();
            if (listener != null) {
                listener.onStartTrack();
            }
        }
    }

    @Override
    public void pause() {
        // Pausing while not playing sends no onPauseTrack.
        if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            if (listener != null) {
                listener.onPauseTrack();
            }
        }
    }

    @Override
    public void stop() {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.stop();
        }
    }

    @Override
    public void seekTo(int msec) {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.seekTo(msec);
        }
    }

    @Override
    public int getCurrentPosition() {
        // Returns 0 before preparation and after release.
        return mediaPlayer != null && prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public int getDuration() {
        return mediaPlayer != null && prepared ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    @Override
    public boolean isPrepared() {
        return prepared;
    }

    @Override
    public void release() {
        // Frees MediaPlayer but keeps the buffer and server, so appendCache still works; only
        // stopPlayback tears those down.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }

    @Override
    public void stopPlayback() {
        // MediaPlayer goes first, then the server, then the buffer; a decrypt task that is still
        // running keeps writing to its own buffer.
        release();
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
            }
            serverSocket = null;
        }
        buffer = null;
    }
}
