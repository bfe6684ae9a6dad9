/*
 * Downloads one audio file over HTTPS into the file given by an AudioSource, resuming from the
 * bytes already on disk with a Range request when asked to. Callers use the shared instance:
 * prepare sets the URL and target, then startDownload or resume runs the transfer on an AsyncTask.
 * The background loop and the public methods share the downloading, stopRequested and
 * listenersEnabled flags, and the loop checks the first two after each chunk to decide whether to
 * stop. Results reach the registered DownloadEvents and the single AudioDownloadListener through
 * the notify methods.
 */
package melnevex.lib.v3.audio;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import melnevex.lib.v3.audio.player.model.AudioSource;

public class AudioDownloader {
    /**
     * Single shared instance, so calling prepare replaces the target for every caller.
     */
    private static AudioDownloader instance;

    private URL url;
    private File file;
    private AudioSource source;
    private AudioSource activeSource;

    private HttpsURLConnection connection;
    /**
     * Expected size taken from the source; it is the divisor in getProgress.
     */
    private long totalLength;

    private InputStream inputStream;
    private FileOutputStream outputStream;

    private byte[] buffer;
    private long downloadedBytes;

    private boolean downloading = false;
    private boolean completed = false;
    private int bufferSize = 1024;

    private ArrayList<DownloadEvents> listeners = new ArrayList<>();
    private AudioDownloadListener listener;

    private AsyncTask<Void, Void, Integer> downloadTask;
    private boolean stopRequested = false;

    /**
     * Bytes found on disk when the download starts; a nonzero value becomes the Range start
     * offset.
     */
    private long fileLength = 0;

    /**
     * When false, notifyError and notifyCancelled send nothing; progress and completion are still
     * delivered.
     */
    private boolean listenersEnabled = true;

    private AudioDownloader() {}

    public static synchronized AudioDownloader getInstance() {
        if (instance == null) {
            instance = new AudioDownloader();
        }
        return instance;
    }

    public long refreshFileLength() {
        this.fileLength = file.length();
        return fileLength;
    }

    /**
     * Clearing downloading here also ends a running read loop at its next check. Any exception is
     * swallowed, including the one thrown when no connection was ever opened.
     */
    private void closeStreams() {
        try {
            this.downloading = false;
            if (this.inputStream != null) this.inputStream.close();
            if (this.outputStream != null) this.outputStream.close();
            this.connection.disconnect();
        } catch (Exception e) {
        }
    }

    /**
     * stop comes first, so a running task is asked to end before the URL and file it reads are
     * replaced.
     */
    public void prepare(URL url, AudioSource source) {
        stop();
        this.url = url;
        this.source = source;
        this.file = this.source.getFile();
        this.totalLength = this.source.getFileSize();
    }

    /**
     * Closing the streams ends the current transfer, and making the current source active lets the
     * next start deliver error and cancel events again.
     */
    public void switchListener(DownloadEvents listener) {
        closeStreams();
        clearListeners();
        addListener(listener);
        activeSource = source;
    }

    public void notifyStopped() {
        for (DownloadEvents listener : listeners) {
            listener.onDownloadStopped(this);
        }
    }

    public void resume() {
        startDownload(true);
    }

    public void startDownload(boolean forcedResume) {
        // A start for the source already marked active does nothing while it is downloading. A
        // start for a different source runs with error and cancel events turned off.
        if (activeSource == null) {
            activeSource = source;
        }
        if (activeSource == source) {
            if (downloading) {
                Log.d("kestrel.Audio", "noting to do coz same file is downloading");
                return;
            }
            listenersEnabled = true;
        } else {
            listenersEnabled = false;
        }

        Log.d("marlin.Audio", "onDownloading");
        downloading = true;
        // Because the flag is shared, setting it here makes a previous task's loop exit; the new
        // task clears it once its response arrives.
        stopRequested = true;
        fileLength = 0;
        // Without forcedResume an existing file is emptied, so fileLength stays 0 and no Range
        // header is sent. With it, the length on disk becomes the resume point.
        if (file.exists()) {
            if (!forcedResume) {
                try {
                    file.delete();
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            fileLength = file.length();
            downloadedBytes = fileLength;
        } else {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            connection.disconnect();
            if (downloadTask.isCancelled()) {
                downloadTask.cancel(true);
            }
        } catch (Exception ex) {
        }

        // publishProgress in doInBackground leads to onProgressUpdate, which AsyncTask runs on the
        // main thread, so the progress listeners are called there.
        downloadTask = new AsyncTask<Void, Void, Integer>() {
            boolean failed = false;
            @Override
            protected void onProgressUpdate(Void... values) {
                super.onProgressUpdate(values);
                try {
                    notifyProgress();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected Integer doInBackground(Void... params) {
                int code = 0;
                try {
                    Log.d("Download.Audio", "Just Download It(" + url.toString() + ")");
                    connection = (HttpsURLConnection) url.openConnection();
                    if ((Build.VERSION.SDK != null) && (Build.VERSION.SDK_INT > 13)) {
                        connection.setRequestProperty("Connection", "close");
                    }
                    // For example, 4096 bytes on disk gives the header "bytes=4096-".
                    if (fileLength > 0) {
                        String resumeHeader = "bytes=" + fileLength + "-";
                        Log.d("Download.Audio", "Resume (" + resumeHeader + ")");
                        connection.setRequestProperty("Range", resumeHeader);
                    }

                    if ((code = connection.getResponseCode()) == 200 || code == 206) {
                        Log.d("Download.Audio", "Response - " + code);

                        inputStream = connection.getInputStream();
                        // Appends only when the server resumes (206), so that resumed data lands
                        // after the bytes already in the file. A full body (200) starts it again.
                        if (code == 200) downloadedBytes = 0;
                        outputStream = new FileOutputStream(file, code == 206);
                        buffer = new byte[bufferSize];
                        final byte[] chunkBuffer = new byte[bufferSize];

                        // bytes already on disk, passed along with the first chunk only
                        long startOffset = downloadedBytes;
                        long i;
                        long y;

                        downloading = true;
                        stopRequested = false;

                        y = 0;
                        try {
                            // The loop ends at end of stream, or after a chunk if downloading is
                            // cleared, a stop is requested or the task is cancelled.
                            while ((i = inputStream.read(chunkBuffer)) > 0 && downloading && !stopRequested && !isCancelled()) {
                                y += i;
                                writeChunk(chunkBuffer, i, y, startOffset);
                                downloadedBytes += i;
                                publishProgress();
                                startOffset = 0;
                            }
                        } catch (Exception ex) {
                            Log.d("Download.Audio", "While Error");
                            failed = true;
                            ex.printStackTrace();
                        }

                        Log.d("Download.Audio", "Out of while");
                        // This is read before closeStreams, because closeStreams clears
                        // downloading itself.
                        boolean interrupted = !downloading;
                        closeStreams();

                        // An ended loop counts as a stop unless it failed. After a failed read the
                        // error is reported and resume restarts from the bytes on disk.
                        if (stopRequested || isCancelled() || (interrupted && !failed)) {
                            Log.d("Download.Audio", "Stop!");
                            notifyStopped();
                            return code;
                        } else {
                            Log.d("Download.Audio", "Finish!");
                            if (!failed) {
                                completed = true;
                                notifyCompleted();
                            } else {
                                notifyError(code);
                                resume();
                            }
                            return code;
                        }
                    } else if (code == 416) {
                        completed = true;
                        notifyCompleted();
                    } else {
                        Log.d("Download.Audio", "Response : " + code);
                        notifyError(code);
                        return code;
                    }
                } catch (Exception e) {
                    // If the file on disk has already reached the expected size, completion is
                    // reported before the cancellation.
                    if(getProgress() == 100) {
                        completed = true;
                        notifyCompleted();
                    }
                    Log.d("Download.Audio", "You are just not there yet");
                    e.printStackTrace();
                    notifyCancelled();
                    closeStreams();
                    return code;
                } finally {
                    // When resume started a newer task, downloadTask no longer points here, so
                    // this task does not clear the flag the newer one set.
                    if (downloadTask == this) downloading = false;
                }
                return null;
            }
        };
        downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Writes the first i bytes of the chunk. y is this response's running total, and the last
     * argument is the earlier on-disk offset, which is nonzero only for the first chunk.
     */
    protected void writeChunk(byte[] chunkBuffer, long i, long y, long downloadedBytes) throws Exception {
        outputStream.write(chunkBuffer, 0, (int) i);
    }

    public void addListener(DownloadEvents listener) {
        listeners.add(listener);
    }

    public boolean removeListener(DownloadEvents listener) {
        return listeners.remove(listener);
    }

    public void clearListeners() {
        listeners.clear();
    }

    /**
     * The single listener is told the chapter stopped, with the source cast to the download type.
     */
    public void notifyCompleted() {
        for (DownloadEvents listener : listeners) {
            listener.onDownloadCompleted(this);
        }
        if(listener != null) {
            listener.onChapterStopped((melnevex.lib.v3.audio.player.download.AudioDownloader) source);
        }
    }

    /**
     * Runs on the main thread through onProgressUpdate, once per chunk written.
     */
    public void notifyProgress() {
        for (DownloadEvents listener : listeners) {
            listener.onDownloadProgress(this);
        }
        if(listener != null) {
            listener.onChapterReady((melnevex.lib.v3.audio.player.download.AudioDownloader) source);
        }
    }

    public void notifyError(int code) {
        if (!listenersEnabled) return;
        for (DownloadEvents listener : listeners) {
            listener.onDownloadError(this, code);
        }
    }

    public void notifyCancelled() {
        if (!listenersEnabled) return;
        for (DownloadEvents listener : listeners) {
            listener.onDownloadCancelled(this);
        }
    }

    public boolean isDownloading() {
        return downloading;
    }

    public File getFile() {
        return file;
    }

    /**
     * cancel(false) does not interrupt the thread, so the loop ends at its next flag check after
     * the current read returns.
     */
    public void stop() {
        stopRequested = true;
        if (downloadTask != null) downloadTask.cancel(false);
    }

    /**
     * Reads the current file length. For example, 512000 of 1024000 bytes gives 50, and values
     * over 100 are capped. A totalLength of 0 throws ArithmeticException from the long division.
     */
    public int getProgress() {
        refreshFileLength();
        int progress = (int) (fileLength * 100 / totalLength);
        return (progress > 100 ? 100 : progress);
    }

    public AudioSource getSource() {
        return source;
    }

    public void setListener(AudioDownloadListener listener) {
        this.listener = listener;
    }
}
