/*
 * Wraps one AudioChapter: it fixes the chapter's local path, asks the shared
 * melnevex.lib.v3.audio.AudioDownloader singleton to fetch it, and lazily makes a single
 * AudioDecryptor over that file. Events from both come back here and are passed on to the
 * registered DownloadListeners, each time over a copy of the list so a listener may register
 * another during a call. The streaming flag decides whether decrypted blocks reach the listeners
 * at all, and loaded makes onLoaded fire once per start. Only one chapter can be the shared
 * downloader's source at a time, and getDownloadTask is how a chapter checks for that.
 */
package melnevex.lib.v3.audio.player.download;

import android.app.Activity;
import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ByteCodec;
import melnevex.lib.app.StorageConfig;
import melnevex.lib.ookbeeme.storage.StorageDirs;
import melnevex.lib.v3.audio.AudioBook;
import melnevex.lib.v3.audio.AudioChapter;
import melnevex.lib.v3.audio.AudioDecryptor;
import melnevex.lib.v3.audio.DecryptListener;
import melnevex.lib.v3.audio.DownloadEvents;
import melnevex.lib.v3.audio.player.MusicService;
import melnevex.lib.v3.audio.player.model.AudioSource;
import melnevex.lib.v3.config.LibraryManager;

/**
 * One chapter of an audio book: its encrypted file on disk, fetched by the shared
 * melnevex.lib.v3.audio.AudioDownloader, and the AudioDecryptor that reads the growing file and
 * hands the decrypted sound to the player while the chapter streams.
 */
public class AudioDownloader implements AudioSource, AudioTrackInfo, DownloadEvents, DecryptListener {

    /** A screen watching the chapter's download; it has no callbacks of its own. */
    public interface DownloadObserver {
    }

    private final int bookId;
    private final AudioChapter chapter;
    private final Context context;
    private final String author;
    private final File localFile;
    private final List<DownloadListener> listeners = new ArrayList<>();
    private final List<DownloadObserver> observers = new ArrayList<>();
    private Activity activity;
    private AudioDecryptor decryptor;
    /** While set, decrypted blocks go on to the listeners' player. */
    private boolean streaming = false;
    private boolean loaded = false;
    private int lastPercent = -1;

    public AudioDownloader(AudioChapter chapter, Context context) {
        // Falls back to book id 0 when no book is current.
        this(AudioBook.getCurrent() != null ? AudioBook.getCurrent().getAudioId() : 0, chapter, context);
    }

    public AudioDownloader(int bookId, AudioChapter chapter, Context context) {
        this.bookId = bookId;
        this.chapter = chapter;
        this.context = context;
        AudioBook current = AudioBook.getCurrent();
        // The author is known only when the current book is this book; otherwise it stays empty.
        this.author = current != null && current.getAudioId() == bookId ? current.getAuthor() : "";
        // The path is fixed at construction, and getChapterDir also creates the folder.
        this.localFile = new File(getChapterDir(bookId), getFileName(chapter.getFileUrl()));
    }

    /**
     * The same folder the chapter rows of the audio database name: the shared audio folder when
     * the app key equals the Me code, else <root>/obaudio/<audiobookId>.
     */
    private static File getChapterDir(int bookId) {
        File dir;
        // equals is called on StorageConfig.appKey, so that key must be set before any chapter is
        // made.
        if (LibraryManager.getDefault().getAppKey().equals(LibraryManager.getDefault().getMeCode())) {
            dir = StorageDirs.audioDir(bookId + "");
        } else {
            dir = new File(StorageConfig.getRootDir() + "/obaudio/" + bookId);
        }
        // Runs for every chapter made; a folder that already exists is left as it is.
        dir.mkdirs();
        return dir;
    }

    /** The last path segment of the file URL without its query, e.g. "ch1.oba" for ".../ch1.oba?t=1". */
    private static String getFileName(String fileUrl) {
        String[] parts = fileUrl.split("/");
        // String.split drops trailing empty parts, so a URL ending in "/" yields the segment
        // before the slash.
        return parts[parts.length - 1].split("\\?")[0];
    }

    private static melnevex.lib.v3.audio.AudioDownloader shared() {
        return melnevex.lib.v3.audio.AudioDownloader.getInstance();
    }

    public int getBookId() {
        return bookId;
    }

    public String getTitle() {
        return chapter.getTitle();
    }

    public String getAuthor() {
        return author;
    }

    @Override
    public File getFile() {
        return localFile;
    }

    public File getLocalFile() {
        return localFile;
    }

    @Override
    public long getFileSize() {
        return chapter.getFileSize();
    }

    public long getTotalSize() {
        return getFileSize();
    }

    public boolean isFullyDownloaded() {
        long total = getFileSize();
        // A size of 0 never counts as complete; a file equal to or larger than the size does.
        return total > 0 && localFile.length() >= total;
    }

    /** The chapter whose file the shared downloader is on, or null before its first download. */
    public AudioDownloader getDownloadTask() {
        AudioSource source = shared().getSource();
        // Callers compare the result by identity with this, not with equals.
        return source instanceof AudioDownloader ? (AudioDownloader) source : null;
    }

    public boolean isDownloading() {
        // True only while the shared downloader is active and its source is this very object, so
        // two objects for the same chapter never both report downloading.
        return getDownloadTask() == this && shared().isDownloading();
    }

    /**
     * The chapter key is the server's k1; the app adds no second key part of its own, so the
     * second part given to the decryptor is all zero bytes.
     */
    public AudioDecryptor getDecryptor() {
        // Made once and reused, so this object is added as its listener only once.
        if (decryptor == null) {
            String key = chapter.getKey();
            String none = key == null ? null : ByteCodec.encode(new byte[ByteCodec.decode(key).length]);
            decryptor = new AudioDecryptor(key, none, null, localFile, this);
            decryptor.addListener(this);
        }
        return decryptor;
    }

    /** The decryption that streams the chapter to the player. */
    public AudioDecryptor getStreamTask() {
        return getDecryptor();
    }

    /** The encrypted file from its start, or null when it cannot be opened. */
    public InputStream openInputStream() {
        // A missing file raises FileNotFoundException, an IOException, so it gives null here.
        try {
            return new FileInputStream(localFile);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void addListener(DownloadListener listener) {
        listeners.add(listener);
    }

    public void addObserver(DownloadObserver observer, Activity activity) {
        observers.add(observer);
        // Observers accumulate, but only the latest activity is kept.
        this.activity = activity;
    }

    /**
     * Hands the chapter to the service's player. A chapter on disk is decrypted by the player
     * itself; otherwise it downloads and its decrypted blocks stream to the player from the start.
     */
    public void start(MusicService service) {
        // Reset so that the first block of this start announces onLoaded again.
        loaded = false;
        for (DownloadListener listener : new ArrayList<>(listeners)) {
            listener.onReadyToPlay();
        }
        // For a complete file only onLoaded is sent; no download or decryption starts here.
        if (isFullyDownloaded()) {
            notifyLoaded();
            return;
        }
        getDecryptor().setPaused(false);
        // Decryption restarts unpaused from byte 0, and the fetch is requested before the
        // decryptor starts reading the file.
        getDecryptor().setSkipByteCount(0);
        startDownload();
        getDecryptor().start();
    }

    /** Downloads the chapter and streams it. */
    public void startDownload() {
        streaming = true;
        fetch();
    }

    /** Downloads the chapter without streaming it, e.g. the chapters after the one playing. */
    public void startDownloadSilently() {
        // With streaming off, onDecrypted returns early, so no decrypted block reaches the
        // listeners.
        streaming = false;
        fetch();
    }

    /** Streams again after the decryption was stopped and moved to where the player is. */
    public void restart() {
        // Unlike start, this leaves the decryptor's pause state and skip byte count as the caller
        // set them.
        startDownload();
        getDecryptor().start();
    }

    /** Makes sure the chapter playing is on its way to disk. */
    public void startPlayback() {
        if (!isFullyDownloaded()) {
            startDownload();
        }
    }

    private void fetch() {
        // A complete file reports completion at once and does not touch the network.
        if (isFullyDownloaded()) {
            onDownloadCompleted(shared());
            return;
        }
        try {
            // The URL and source are set first, then events are routed here, and only then does
            // the transfer resume.
            shared().prepare(new URL(chapter.getFileUrl()), this);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            // A bad URL sends onFailed to the listeners and leaves the shared downloader
            // untouched.
            notifyFailed();
            return;
        }
        shared().switchListener(this);
        shared().resume();
    }

    /** Stops the shared download when it is on this chapter. */
    public void stop() {
        // The guard keeps one chapter from stopping another chapter's download.
        if (getDownloadTask() == this) {
            shared().stop();
        }
    }

    public void cancelDownload() {
        stop();
        if (decryptor != null) {
            // Stops a decryptor made earlier; none is created here.
            decryptor.requestStop();
        }
    }

    public void onRelease() {
        // Clearing streaming first keeps any block still being decrypted from reaching the
        // listeners.
        streaming = false;
        if (decryptor != null) {
            decryptor.requestStop();
        }
    }

    private void notifyLoaded() {
        // Every decrypted block calls this, so the guard lets onLoaded fire only once between
        // starts.
        if (loaded) {
            return;
        }
        loaded = true;
        for (DownloadListener listener : new ArrayList<>(listeners)) {
            listener.onLoaded();
        }
    }

    private void notifyFailed() {
        for (DownloadListener listener : new ArrayList<>(listeners)) {
            listener.onFailed();
        }
    }

    // DownloadEvents, from the shared downloader while it is on this chapter

    @Override
    public void onDownloadProgress(melnevex.lib.v3.audio.AudioDownloader downloader) {
        long total = getFileSize();
        // Capped at 100, and 0 when the size is unknown, e.g. 3,000,000 of 12,000,000 bytes gives
        // 25; a repeated percent is not sent again.
        int percent = total > 0 ? (int) Math.min(100, localFile.length() * 100 / total) : 0;
        if (percent == lastPercent) {
            return;
        }
        lastPercent = percent;
        for (DownloadListener listener : new ArrayList<>(listeners)) {
            listener.onProgress(this, percent);
        }
    }

    @Override
    public void onDownloadCompleted(melnevex.lib.v3.audio.AudioDownloader downloader) {
        // Set to 100 so that a later progress event at 100 is not sent a second time.
        lastPercent = 100;
        for (DownloadListener listener : new ArrayList<>(listeners)) {
            // Each listener receives a final 100 before onCompleted.
            listener.onProgress(this, 100);
            listener.onCompleted();
        }
    }

    @Override
    public void onDownloadStopped(melnevex.lib.v3.audio.AudioDownloader downloader) {
        for (DownloadListener listener : new ArrayList<>(listeners)) {
            listener.onPaused();
        }
    }

    @Override
    public void onDownloadCancelled(melnevex.lib.v3.audio.AudioDownloader downloader) {
        for (DownloadListener listener : new ArrayList<>(listeners)) {
            listener.onCancelled();
        }
    }

    @Override
    public void onDownloadError(melnevex.lib.v3.audio.AudioDownloader downloader, int code) {
        // The error code is not passed on; listeners learn only that the download failed.
        notifyFailed();
    }

    // DecryptListener, from this chapter's decryption

    @Override
    public void onDecrypted(byte[] buffer) {
        if (!streaming) {
            return;
        }
        for (DownloadListener listener : new ArrayList<>(listeners)) {
            listener.onData(buffer);
        }
        // Called after every streamed block, but only the first call after start reaches the
        // listeners.
        notifyLoaded();
    }

    /**
     * The end and stop of decryption send nothing to the listeners.
     */
    @Override
    public void onDecryptEnd() {
    }

    @Override
    public void onDecryptStopped() {
    }

    @Override
    public void onDecryptError() {
        notifyFailed();
    }
}
