/*
 * Plays an audiobook as an Android service. It builds one AudioDownloader per chapter of the
 * current AudioBook, streams or downloads the chosen chapter into the shared AudioPlayerManager,
 * and keeps a media notification whose buttons send AudioAction intents back to onStartCommand.
 * The first plain start reads the last-seen chapter off the main thread, then loads that track
 * through the main handler. The track's download listener hands it to the player, whose
 * PlayerListener callbacks restore the saved position, advance chapters and save progress every
 * five seconds. Chapter moves follow one pattern: pause, change currentChapter, then either reload
 * or roll back with an error code when the target chapter is not fully downloaded.
 */
package melnevex.lib.v3.audio.player;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import melnevex.lib.AppResources;
import melnevex.lib.CommonUtil;
import melnevex.lib.api.ServiceManager;
import melnevex.lib.app.StorageConfig;
import melnevex.lib.data.database.OrmUserLibraryDatabaseManager;
import melnevex.lib.ookbeeme.service.SessionManager;
import melnevex.lib.ui.listener.UiListener;
import melnevex.lib.v3.audio.AudioBook;
import melnevex.lib.v3.audio.AudioChapter;
import melnevex.lib.v3.audio.AudioDownloadListener;
import melnevex.lib.v3.audio.AudioDownloadManager;
import melnevex.lib.v3.audio.model.ObAudioChapterData;
import melnevex.lib.v3.audio.model.ObAudioLastseen;
import melnevex.lib.v3.audio.model.ObAudioUserData;
import melnevex.lib.v3.audio.player.download.AudioDownloader;
import melnevex.lib.v3.audio.player.download.AudioTrackInfo;
import melnevex.lib.v3.audio.player.download.DownloadListener;
import melnevex.lib.v3.config.LibraryManager;
import melnevex.lib.v3.service.SpiceHelper;
import melnevex.lib.v3.storage.DeviceInfo;
import melnevex.lib.v3.storage.ParentalControlPrefs;
import melnevex.lib.v3.storage.StorageManager;

/**
 * The live service is published in the static instance field from the end of onCreate until
 * onDestroy, and the static helpers below act only through it. audioPlayer is static as well, so
 * the player outlives any single reference to the service object.
 */
public class MusicService extends Service {
    public static String ACTION_START_PLAY = "START_PLAY";
    /**
     * Fetched from AudioPlayerManager.getInstance() in onCreate and set to null in onDestroy; many
     * playback methods dereference it without a null check, so they must run between those two
     * calls.
     */
    private static AudioPlayerManager audioPlayer;
    private static MusicService instance;
    /**
     * Cover bitmap from ImageLoader; while it is null, showNotification fetches the cover first
     * and posts the notification from the load callback.
     */
    private Bitmap artwork;
    private AudioBook audiobook;
    private Thread loadThread;
    private Activity activity;
    private AudioManager audioManager;
    private PlaybackCallback progressListener;
    private Handler trackHandler;
    /**
     * Player duration in whole seconds, captured in onPreparedTrack and used to clamp the restored
     * position and the position saved per chapter.
     */
    private int trackDurationSec;
    /**
     * Holds System.currentTimeMillis() from onStartTrack until onPauseTrack replaces it with the
     * seconds elapsed between start and pause.
     */
    private long trackElapsedMillis;
    private UiListener uiListener;
    private AudioDownloadListener bookListener;
    /**
     * The element of tracks at currentChapter, set whenever a track is loaded or played.
     */
    private AudioDownloader currentTrack;
    private NotificationManager notificationManager;
    private RemoteViews notificationViews;
    private Notification notification;
    private ObAudioLastseen lastSeen;
    private MediaPlayer mediaPlayer;
    private PlaybackControl playbackControl;
    private boolean suppressNotification;
    ServiceReadyListener callback;
    /**
     * Created while the service is constructed, so it posts to that thread's looper; the load
     * thread and playOrDownload post work back through it.
     */
    private Handler mainHandler = new Handler();
    private SpiceHelper dataStore = new SpiceHelper();
    /**
     * Set true after startPlayback reaches its end; setChapterReady lets callers clear it.
     */
    private boolean chapterReady = true;
    /**
     * Set once downloadNextChapter finds every track's bytes on disk, which stops further
     * chaining; onDestroy resets it.
     */
    private boolean allDownloaded = false;
    private boolean prepared = false;
    private IBinder binder = new LocalBinder();
    /**
     * Guards the start-up path in onStartCommand so only the first plain start loads the last-seen
     * chapter; stopPlayback and onDestroy clear it.
     */
    private boolean serviceStarted = false;
    private boolean offline = false;
    private MusicService.PlayState playState;
    /**
     * While true, notifications are not posted and onPreparedTrack does nothing; set by
     * stopPlayback and cleared by resume.
     */
    private boolean stopped;
    private boolean firstPrepare;
    /**
     * While true, switchChapter, moveToNext, skipPrevious and seekChapter to another chapter do
     * nothing; set when a track is being loaded and cleared by onLoaded or onPreparedTrack.
     */
    private boolean loadingChapter;
    private boolean enabled;
    private int errorCount;
    private boolean playingFlag;
    private boolean seekPending;
    private boolean seeking;
    private boolean switching;
    private boolean unusedFlag;
    private boolean autoDownload;
    /**
     * Playback position in seconds; startPlayback and seekTo multiply it by 1000 for the player.
     */
    private long position;
    private Context context;
    /**
     * Zero-based index into tracks; getCurrentChapter wraps it into range.
     */
    private int currentChapter;
    private int previousChapter;
    /**
     * One downloader per chapter, in the order AudioBook.getChapters() returns them, so index i is
     * chapter i.
     */
    private List<AudioDownloader> tracks;
    private ObAudioUserData userData;
    private List<ObAudioChapterData> chapters;
    private boolean autoAdvance;
    /**
     * When true, the next onPreparedTrack skips restoring the saved position and clears the flag,
     * so the chapter starts at position.
     */
    private boolean manualSkip;
    /**
     * Index of a chapter being fetched in the background, or -1 when none; onReadyToPlay resets it
     * to -1.
     */
    private int pendingChapter;
    private ArrayList<PlaybackListener> listeners;
    private PlaybackListener defaultListener;
    /**
     * One-shot switch: when false, the next finished track only sets it back to true instead of
     * advancing.
     */
    private boolean autoNext;
    private boolean pausedByUser;
    /**
     * When false, a finished track does not advance to the next chapter; set through
     * setAutoAdvance.
     */
    private boolean autoPlay;
    private ArrayList<ServiceListener> serviceListeners;
    private AudioManager.OnAudioFocusChangeListener focusListener;
    float volume;
    private int retryCount;
    private Runnable progressUpdater;
    private final int progressIntervalMs;
    private PlayerListener trackCallback;
    /**
     * Read by callers through shouldKeepUpdating; nothing in this class reads it.
     */
    private boolean progressUpdating = true;
    private boolean favorite;
    private boolean readOnline;

    public boolean isPrepared() {
        return this.prepared;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    /**
     * listeners is a plain ArrayList, so a listener added twice is called twice by each notify
     * method.
     */
    public void addListener(PlaybackListener listener) {
        this.listeners.add(listener);
    }

    /**
     * Removes one occurrence and reports whether one was found.
     */
    public boolean removeListener(PlaybackListener listener) {
        return this.listeners.remove(listener);
    }

    public boolean isPlaying() {
        return this.isAudioPlaying();
    }

    public void setSuppressNotification(boolean suppress) {
        this.suppressNotification = suppress;
    }

    public void setAutoAdvance(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /**
     * True only while a current track exists and reports that it is downloading.
     */
    public boolean isCurrentTrackActive() {
        return this.currentTrack != null && this.currentTrack.isDownloading();
    }

    /**
     * Saves progress before the player is stopped, so the saved position is the one playback
     * reached. Every failure is swallowed.
     */
    public void stopPlayback() {
        try {
            this.saveProgress();
            if (audioPlayer != null) {
                audioPlayer.stop();
            }

            try {
                if (audioPlayer != null) {
                    if (audioPlayer.isPlaying()) {
                        audioPlayer.stop();
                    }

                    // Reset runs even when the player was not playing, so the next track starts
                    // from a fresh player.
                    audioPlayer.reset();
                }
            } catch (Exception e) {
            }

            // Clearing serviceStarted lets the next plain start command reload the last-seen
            // chapter; stopped keeps notifications from reappearing until resume().
            this.serviceStarted = false;
            this.stopped = true;
            // 8001 is the id showNotification posts under, so this removes the player
            // notification.
            this.notificationManager.cancel(8001);
        } catch (Exception e) {
        }

    }

    public void resume() {
        // Only clears the stopped flag; playback itself is not started here.
        this.stopped = false;
    }

    public void setProgressListener(PlaybackCallback progressListener) {
        this.progressListener = progressListener;
    }

    public List<AudioDownloader> getTracks() {
        return this.tracks;
    }

    public AudioPlayerManager getAudioPlayer() {
        // Returns the static player, which is null after onDestroy.
        return audioPlayer == null ? null : audioPlayer;
    }

    public void setCallback(ServiceReadyListener callback) {
        this.callback = callback;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Recreates the binder if it was ever cleared; clients get the service back through
     * LocalBinder.getService().
     */
    public IBinder onBind(Intent intent) {
        if (this.binder == null) {
            this.binder = new LocalBinder();
        }

        return this.binder;
    }

    public static MusicService getInstance() {
        return instance;
    }

    public void setChapterReady(boolean ready) {
        this.chapterReady = ready;
    }

    public boolean isChapterReady() {
        return this.chapterReady;
    }

    public int getTrackDuration() {
        return this.trackDurationSec;
    }

    public int getElapsedSeconds() {
        // Returns trackElapsedMillis cast to int: seconds elapsed once a pause has been recorded,
        // the start timestamp before that.
        return (int)this.trackElapsedMillis;
    }

    /**
     * Posts one notifyTick after 1000 ms; it does not repeat on its own.
     */
    public void scheduleProgressUpdate() {
        this.mainHandler.postDelayed(new Runnable() {
            public void run() {
                MusicService.this.notifyTick();
            }
        }, 1000L);
    }

    public void syncPosition() {
        // Converts the player's millisecond position to whole seconds, e.g. 125400 ms becomes 125.
        this.position = audioPlayer.getPosition() / 1000;
    }

    /**
     * With keepCurrent false, a track whose own file name differs from its download task's file
     * name is released and its download cancelled before it is started again. The onError retry
     * passes true to keep the running download. An empty track list tears the service down
     * instead.
     */
    public void loadCurrentTrack(boolean keepCurrent) {
        if (this.tracks != null && this.tracks.size() > 0) {
            // Assumes currentChapter is within range; callers wrap it or roll it back before
            // calling.
            this.currentTrack = this.tracks.get(this.currentChapter);
            if (this.currentTrack != null) {
                try {
                    if (!keepCurrent && !this.currentTrack.getLocalFile().getName().equals(this.currentTrack.getDownloadTask().getLocalFile().getName())) {
                        this.currentTrack.onRelease();
                        this.currentTrack.cancelDownload();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Starts the track with this service; the listener attached in loadTracks reacts
                // to what it reports and feeds the player.
                this.currentTrack.start(this);
            }

        } else {
            this.onDestroy();
        }
    }

    /**
     * When the download task writes to a different file than the track's own, a full download is
     * started. When the files match but the file on disk is shorter or longer than the expected
     * total, the stream is stopped and restarted, skipping the bytes the player already has
     * buffered.
     */
    public void playOrDownload() {
        try {
            this.currentTrack = this.tracks.get(this.currentChapter);
            if (!this.currentTrack.getDownloadTask().getLocalFile().getName().equals(this.currentTrack.getLocalFile().getName())) {
                this.currentTrack.startDownload();
            } else if (this.currentTrack.getLocalFile().length() != this.currentTrack.getTotalSize()) {
                this.currentTrack.getStreamTask().requestStop();
                this.mainHandler.post(new Runnable() {
                    public void run() {
                        // Runs on the main handler so the skip count reads the player's buffered
                        // length after the stream has been asked to stop.
                        MusicService.this.currentTrack.getStreamTask().setSkipByteCount(MusicService.audioPlayer.getBufferedLength());
                        MusicService.this.currentTrack.restart();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Stores the flag under the audio id only when the library's code matches
     * StorageConfig.appName. Calling run() rather than start() executes the preference write on
     * the calling thread.
     */
    public void setDownloadFinished(final boolean finished) {
        this.allDownloaded = finished;
        if (LibraryManager.getDefault().getMeCode().equals(StorageConfig.appName)) {
            (new Thread(new Runnable() {
                public void run() {
                    // The audio id is turned into a String key by appending an empty string.
                    ParentalControlPrefs.setPreference(MusicService.this, MusicService.this.audiobook.getAudioId() + "", finished);
                }
            })).run();
        }

    }

    /**
     * Needs a network. A track that is already fully downloaded is left alone; otherwise it is
     * marked as the pending chapter and downloaded silently, without being handed to the player
     * here.
     */
    public void playTrackAt(int index) {
        if(!this.isNetworkAvailable()) {
            return;
        }
        AudioDownloader track = this.tracks.get(index);
        if (!track.isFullyDownloaded()) {
            this.pendingChapter = index;
            track.startDownloadSilently();
        }

    }

    /**
     * Walks the chapters cyclically from pendingChapter, starting a silent download of the first
     * track whose file does not yet match its expected size. Called again from each completed
     * download, so the book fills in one chapter after another.
     */
    public void downloadNextChapter() {
        if(!this.isNetworkAvailable()) {
            return;
        }
        try {
            if (this.audiobook == null) {
                return;
            }

            int total = this.audiobook.getChapters().size();
            // A single-chapter book has nothing further to download.
            if (total <= 1) {
                return;
            }

            if (this.allDownloaded) {
                return;
            }

            Iterator<AudioDownloader> trackIterator = this.tracks.iterator();

            long downloaded = 0L;

            long totalSize;
            AudioDownloader track;
            // downloaded sums each track's expected total size while totalSize sums the bytes on
            // disk, the reverse of what the names suggest. For two tracks of 100 and 200 bytes
            // with 100 and 50 on disk, downloaded is 300 and totalSize 150.
            for(totalSize = 0L; trackIterator.hasNext(); downloaded += track.getTotalSize()) {
                track = trackIterator.next();
                totalSize += track.getLocalFile().length();
            }

            // No expected sizes are known yet, so completeness cannot be judged.
            if (downloaded == 0L) {
                return;
            }

            // Equal sums mean every byte is present: the flag is set, AudioDownloadManager becomes
            // the book listener if none was set, and listeners hear onAllDownloaded.
            if (downloaded == totalSize) {
                this.allDownloaded = true;
                if (this.bookListener == null) {
                    this.setBookListener(AudioDownloadManager.getInstance());
                }

                this.notifyBookEnded();
                return;
            }

            // With no chapter pending, the search starts from the current chapter and the current
            // track is asked to start playback first.
            if (this.pendingChapter == -1) {
                this.pendingChapter = this.currentChapter;
                this.currentTrack.startPlayback();
            }

            // Steps to the next chapter, wrapping from the last to 0: with 5 chapters, 4 becomes 0
            // and 2 becomes 3. The modulo below also wraps by the number of tracks.
            if (this.pendingChapter == total - 1) {
                this.pendingChapter = 0;
            } else {
                ++this.pendingChapter;
            }

            this.pendingChapter %= this.tracks.size();
            track = this.tracks.get(this.pendingChapter);
            // A complete track is skipped by recursing, which advances pendingChapter again; an
            // incomplete one is downloaded without being played.
            if (track.getLocalFile().length() == track.getTotalSize()) {
                Log.d("Download.audio", track.getLocalFile().getName() + " is loaded, go find next chapter");
                this.downloadNextChapter();
            } else {
                Log.d("Download.audio", track.getLocalFile().getName() + " is start downloading");
                track.startDownloadSilently();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs before any start command: takes the shared player, requests audio focus, and builds the
     * track list when the current AudioBook differs from the one held.
     */
    public void onCreate() {
        super.onCreate();
        this.serviceStarted = false;
        audioPlayer = AudioPlayerManager.getInstance();
        this.audioManager = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
        // focusListener is already set by the constructor, which runs before onCreate.
        this.audioManager.requestAudioFocus(this.focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        this.notificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
        // The default listener refreshes the notification on chapter, pause and finish events.
        this.addListener(this.defaultListener);
        // AudioBook.getCurrent() must be non-null here, since its id is read whenever audiobook is
        // null.
        if (this.audiobook == null || this.audiobook.getAudioId() != AudioBook.getCurrent().getAudioId()) {
            if (this.isAudioPlaying()) {
                this.togglePlayPause();
            }

            this.audiobook = AudioBook.getCurrent();
            this.loadTracks();
        }

        // Published last, so getInstance() stays null until the service has its player and tracks.
        instance = this;
    }

    /**
     * Shows the current track's title and author, with a loading status while a chapter loads.
     * Does nothing when notifications are suppressed, on API levels below 16, or after
     * stopPlayback; failures are only logged.
     */
    @TargetApi(16)
    private void updateNotification() {
        if (!this.suppressNotification) {
            if (this.isLegacyDevice()) {
                return;
            }

            if (this.stopped) {
                return;
            }

            try {
                this.showNotification(this.tracks.get(this.getCurrentChapter()).getTitle(), this.tracks.get(this.getCurrentChapter()).getAuthor(), this.isLoadingChapter() ? "Loading, plase wait" : "");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Builds the player notification with prev, play, next and close buttons whose intents come
     * back to onStartCommand under the AudioAction extra.
     */
    @TargetApi(16)
    private void showNotification(final String title, final String author, final String statusText) {
        if (!this.suppressNotification) {
            if (this.isLegacyDevice()) {
                return;
            }

            if (this.stopped) {
                return;
            }

            Intent notificationIntent = new Intent(this, PlaybackActivity.class);
            notificationIntent.setFlags(603979776);
            // All four action intents target this service; only the AudioAction extra tells them
            // apart.
            Intent prevIntent = new Intent(this, MusicService.class);
            Intent playIntent = new Intent(this, MusicService.class);
            Intent nextIntent = new Intent(this, MusicService.class);
            Intent exitIntent = new Intent(this, MusicService.class);
            prevIntent.putExtra("AudioAction", "audio_prev");
            playIntent.putExtra("AudioAction", "audio_play");
            nextIntent.putExtra("AudioAction", "audio_next");
            exitIntent.putExtra("AudioAction", "audio_exit");
            // Distinct request codes keep the four PendingIntents apart, because PendingIntents
            // that differ only in their extras are treated as the same one.
            final PendingIntent prevService = PendingIntent.getService(this.context, 1001, prevIntent, 0);
            final PendingIntent playService = PendingIntent.getService(this.context, 1002, playIntent, 0);
            final PendingIntent nextService = PendingIntent.getService(this.context, 1003, nextIntent, 0);
            PendingIntent exitService = PendingIntent.getService(this.context, 1004, exitIntent, 0);
            PendingIntent mainIntent = PendingIntent.getActivity(this.context, 1005, notificationIntent, 134217728);
            // The small icon shows ic_play while audio plays and ic_pause while paused, the
            // reverse of the play button image set below. Because the notification is built once
            // and then reused, the builder's title and text take effect only on the first build.
            final NotificationCompat.Builder builder = (new NotificationCompat.Builder(this.context)).setAutoCancel(false).setSmallIcon(this.isAudioPlaying() ? AppResources.Drawable2.ic_play : AppResources.Drawable2.ic_pause).setContentTitle(this.audiobook.getTitle()).setContentText(this.audiobook.getAuthor()).setContentIntent(mainIntent);
            // The RemoteViews is created once and updated in place on each call.
            if (this.notificationViews == null) {
                this.notificationViews = new RemoteViews(this.getPackageName(), AppResources.Layout.notification_player);
            }

            this.notificationViews.setTextViewText(AppResources.Id.txt_title, title);
            this.notificationViews.setTextViewText(AppResources.Id.txt_subtitle, author);
            this.notificationViews.setTextViewText(AppResources.Id.txt_status, statusText);
            // While loading, this status replaces whatever statusText was passed in.
            if (this.isLoadingChapter()) {
                this.notificationViews.setTextViewText(AppResources.Id.txt_status, "Loading, please wait...");
            }

            this.notificationViews.setOnClickPendingIntent(AppResources.Id.btn_close, exitService);
            // With the cover already loaded, the notification is updated and posted at once;
            // otherwise it is posted only after the image arrives, and a failed or cancelled load
            // posts nothing.
            if (this.artwork != null) {
                this.notificationViews.setImageViewResource(AppResources.Id.btn_play, this.isAudioPlaying() ? AppResources.Drawable2.ic_pause : AppResources.Drawable2.ic_play);
                this.notificationViews.setOnClickPendingIntent(AppResources.Id.btn_prev, prevService);
                this.notificationViews.setOnClickPendingIntent(AppResources.Id.btn_play, playService);
                this.notificationViews.setOnClickPendingIntent(AppResources.Id.btn_next, nextService);
                // Built once and kept; later calls only update the icon, flags and expanded view.
                if (this.notification == null) {
                    this.notification = builder.build();
                }

                this.notification.icon = this.isAudioPlaying() ? AppResources.Drawable2.ic_play : AppResources.Drawable2.ic_pause;
                this.notification.flags = 32;
                this.notification.bigContentView = this.notificationViews;
                // The same id is used for posting and cancelling, so each update replaces the
                // previous notification.
                if (this.stopped) {
                    return;
                }

                this.notificationManager.notify(8001, this.notification);
            } else {
                // Cover not loaded yet: fetch it and show the notification once it arrives
                ImageLoader.getInstance().loadImage(this.audiobook.getCoverUrl2(), LibraryManager.getDefault().getImageOptions().build(), new ImageLoadingListener() {
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }

                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        try {
                            // The cover is kept in artwork, so later calls skip the network load.
                            // The background gets a copy blurred with radius 20.
                            MusicService.this.artwork = loadedImage;
                            MusicService.this.notificationViews.setImageViewBitmap(AppResources.Id.img_cover, MusicService.this.artwork);
                            MusicService.this.notificationViews.setImageViewBitmap(AppResources.Id.img_background, CommonUtil.blurBitmap(MusicService.this.context, loadedImage, 20));
                            MusicService.this.notificationViews.setImageViewResource(AppResources.Id.btn_play, MusicService.this.isAudioPlaying() ? AppResources.Drawable2.ic_pause : AppResources.Drawable2.ic_play);
                            MusicService.this.notificationViews.setOnClickPendingIntent(AppResources.Id.btn_prev, prevService);
                            MusicService.this.notificationViews.setOnClickPendingIntent(AppResources.Id.btn_play, playService);
                            MusicService.this.notificationViews.setOnClickPendingIntent(AppResources.Id.btn_next, nextService);
                            if (MusicService.this.notification == null) {
                                MusicService.this.notification = builder.build();
                            }

                            MusicService.this.notification.icon = MusicService.this.isAudioPlaying() ? AppResources.Drawable2.ic_play : AppResources.Drawable2.ic_pause;
                            MusicService.this.notification.flags = 32;
                            MusicService.this.notification.bigContentView = MusicService.this.notificationViews;
                            // The image can arrive after stopPlayback, so stopped is checked again
                            // before posting.
                            if (MusicService.this.stopped) {
                                return;
                            }

                            MusicService.this.notificationManager.notify(8001, MusicService.this.notification);
                        } catch (Exception e) {
                        }

                    }

                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });
            }

        }
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Replaces the track list with one AudioDownloader per chapter, each with a listener that
     * feeds downloaded data to the player and saves download state. When audiobook is null the
     * previous list is kept.
     */
    private void loadTracks() {
        if (this.audiobook != null) {
            this.tracks = new ArrayList<>();
            Iterator chapterList = this.audiobook.getChapters().iterator();

            // The only way out of both loops is the return once the chapter iterator is exhausted.
            while(true) {
                while(true) {
                    if (!chapterList.hasNext()) {
                        return;
                    }

                    final AudioChapter chapter = (AudioChapter)chapterList.next();
                    final AudioDownloader downloader = new AudioDownloader(chapter, this.context);
                    downloader.addObserver(new AudioDownloader.DownloadObserver() {
                    }, this.activity);
                    downloader.addListener(new DownloadListener() {
                        // Per-track flag so the downloaded state is saved to the database at most
                        // once per download listener.
                        boolean completed = false;

                        // Each completed download tells listeners, then chains the next chapter's
                        // download through downloadNextChapter.
                        public void onCompleted() {
                            MusicService.this.notifyDownloadStart();
                            MusicService.this.downloadNextChapter();
                            // run() is called directly, so the database work below happens on the
                            // thread that reported completion, before onCompleted returns.
                            if (!this.completed && AudioBook.getCurrent() != null) {
                                (new Thread(new Runnable() {
                                    public void run() {
                                        // run() is called directly, so this runs on the calling thread; the main thread
                                        // keeps its priority.
                                        if (android.os.Looper.myLooper() != android.os.Looper.getMainLooper()) {
                                            android.os.Process.setThreadPriority(10);
                                        }
                                        // Finds or creates the user's record for the current book,
                                        // then looks for this chapter's stored row by chapter
                                        // number.
                                        ObAudioUserData userData = ObAudioUserData.find(SessionManager.getInstance().getSession().getUser().getToken().getUserId(), AudioBook.getCurrent().getAudioId(), MusicService.this.context, true);
                                        userData.save(MusicService.this.context);
                                        ObAudioChapterData ch = null;
                                        Iterator iterator = ObAudioChapterData.findAll(userData.getId(), MusicService.this.context).iterator();

                                        while(iterator.hasNext()) {
                                            ObAudioChapterData chaptersl = (ObAudioChapterData)iterator.next();
                                            if (chaptersl.getChapter() == chapter.getNumber()) {
                                                ch = chaptersl;
                                                break;
                                            }
                                        }

                                        if (ch == null) {
                                            // A chapter with no stored row gets a new one tied to
                                            // the user record.
                                            ch = new ObAudioChapterData(userData, chapter);
                                        }

                                        // Records the file path so the chapter can be found on
                                        // disk later, then enables playback controls.
                                        ch.setDownloaded(true);
                                        ch.setPath(downloader.getLocalFile().getAbsolutePath());
                                        ch.save(MusicService.this.context);
                                        completed = true;
                                        MusicService.this.enabled = true;
                                    }
                                })).run();
                            }

                        }

                        public void onReadyToPlay() {
                            if (MusicService.this.uiListener != null) {
                                MusicService.this.uiListener.onChapterChanged(chapter.getNumber());
                            }

                            // The pending download is the one that became playable, so nothing is
                            // pending any more; the track and trackCallback are then handed to the
                            // player.
                            MusicService.this.pendingChapter = -1;
                            MusicService.audioPlayer.setup(MusicService.this, downloader, MusicService.this.trackCallback);
                        }

                        public void onLoaded() {
                            MusicService.this.setLoading(false);
                        }

                        public void onStateChanged(int speed) {
                        }

                        // Empty or null buffers are dropped before reaching the player.
                        public void onData(byte[] buffer) {
                            if (buffer != null && buffer.length != 0) {
                                MusicService.audioPlayer.writeData(buffer);
                            }

                        }

                        public void onPaused() {
                        }

                        public void onFailed() {
                        }

                        public void onProgress(AudioDownloader downloader, int chapter) {
                            // Progress is reported against the pending chapter when a background
                            // download is running, otherwise against the current chapter.
                            int number = MusicService.this.pendingChapter != -1 ? MusicService.this.pendingChapter : MusicService.this.currentChapter;
                            MusicService.this.notifyChapterChanged(downloader, number, chapter);
                        }

                        public void onCancelled() {
                        }
                    });
                    this.tracks.add(downloader);
                }
            }
        }
    }

    /**
     * A null intent or an API level below 16 returns 0 without doing anything. Intents carrying
     * AudioAction come from the notification buttons; any other intent starts the service and, on
     * the first such start, loads the last-seen chapter.
     */
    public synchronized int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return 0;
        } else if (this.isLegacyDevice()) {
            return 0;
        } else {
            // Listeners hear about every accepted command before it is handled.
            this.notifyCommand();

            try {
                if (intent.hasExtra("AudioAction")) {
                    if (intent.getStringExtra("AudioAction").equals("audio_prev")) {
                        // Clearing autoNext makes the next finished-track event only re-arm it, so
                        // the track ending during a manual skip does not skip a second time.
                        this.setAutoNext(false);
                        this.skipPrevious();
                    } else if (intent.getStringExtra("AudioAction").equals("audio_next")) {
                        this.setAutoNext(false);
                        this.skipNext(false);
                    } else if (intent.getStringExtra("AudioAction").equals("audio_play")) {
                        // A sample player attached through attachPlayer is paused before the book
                        // toggles between play and pause.
                        if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
                            this.playbackControl.pause();
                        }

                        this.togglePlayPause();
                    } else if (intent.getStringExtra("AudioAction").equals("audio_exit")) {
                        this.notifyExit();
                    }

                    // Button intents return here, so they never reach the start-up path below.
                    return 1;
                }

                if (!this.serviceStarted) {
                    this.serviceStarted = true;
                    this.enabled = true;
                    // Marks loading so chapter moves are ignored until the first track reports
                    // loaded or prepared.
                    this.setLoading(true);
                    Context context = this.context;
                    if (context == null) {
                        context = this;
                    }

                    // A different current AudioBook replaces the held one: playback is paused
                    // first and the track list rebuilt.
                    if (this.audiobook == null || this.audiobook.getAudioId() != AudioBook.getCurrent().getAudioId()) {
                        if (this.isAudioPlaying()) {
                            this.togglePlayPause();
                        }

                        this.audiobook = AudioBook.getCurrent();
                        this.loadTracks();
                    }

                    // Only one load thread is kept; the older one is interrupted before a new one
                    // is started.
                    if (this.loadThread != null) {
                        this.loadThread.interrupt();
                    }

                    {
                        final Context appContext = context;
                        this.loadThread = new Thread(new Runnable() {
                            public void run() {
                                android.os.Process.setThreadPriority(10);

                                try {
                                    // Reads the last-seen chapter off the main thread. With no
                                    // saved record, one is created at chapter 0; any failure, such
                                    // as a missing session, also falls back to chapter 0.
                                    MusicService.this.lastSeen = ObAudioLastseen.find(SessionManager.getInstance().getSession().getUser().getToken().getUserId(), MusicService.this.audiobook.getAudioId(), appContext);
                                    MusicService.this.previousChapter = MusicService.this.currentChapter;
                                    if (MusicService.this.lastSeen == null) {
                                        MusicService.this.lastSeen = new ObAudioLastseen();
                                        MusicService.this.lastSeen.setAudiobookId(MusicService.this.audiobook.getAudioId());
                                        MusicService.this.lastSeen.setChapter(0);
                                        MusicService.this.lastSeen.setUserId(SessionManager.getInstance().getSession().getUser().getToken().getUserId());
                                        MusicService.this.lastSeen.save(appContext);
                                        MusicService.this.currentChapter = 0;
                                    } else {
                                        MusicService.this.currentChapter = MusicService.this.lastSeen.getChapter();
                                    }
                                } catch (Exception e) {
                                    MusicService.this.currentChapter = 0;
                                }

                                MusicService.this.firstPrepare = false;
                                // A saved chapter beyond the track list, e.g. 7 with 5 tracks,
                                // restarts at chapter 0.
                                if (MusicService.this.currentChapter >= MusicService.this.tracks.size()) {
                                    MusicService.this.currentChapter = 0;
                                }

                                MusicService.this.prepared = false;
                                // Loading the track and updating the notification go back to the
                                // main handler's thread.
                                MusicService.this.mainHandler.post(new Runnable() {
                                    public void run() {
                                        MusicService.this.loadCurrentTrack(false);
                                        MusicService.this.updateNotification();
                                    }
                                });
                            }
                        });
                        this.loadThread.start();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return 1;
        }
    }

    /**
     * Pauses the player and, when it is ready, refreshes position and tells listeners. position is
     * read from the player only when the old value lay within the track, i.e. from 0 up to but not
     * including the duration; otherwise it is reset to 0. With a 300 s track, an old value of 50
     * reads the player and 300 resets to 0.
     */
    public void pausePlayback() {
        audioPlayer.pause();
        if (!audioPlayer.isReady()) {
            ;
        } else {
            if (this.position >= 0L && this.position < (long) (audioPlayer.getDuration() / 1000)) {
                this.position = (long) (audioPlayer.getPosition() / 1000);
            } else {
                this.position = 0L;
            }

            this.notifyPlaybackStopped();
            // progressListener gets onStart on pause and onStop on play.
            if (this.progressListener != null) {
                this.progressListener.onStart();
            }

        }
    }

    /**
     * Assumes a current track exists whenever the player does.
     */
    public void releasePlayer() {
        if (audioPlayer != null) {
            this.currentTrack.cancelDownload();
            this.currentTrack.onRelease();
            audioPlayer.release();
            audioPlayer.reset();
        }

    }

    public void startPlayback() {
        try {
            // position is in seconds and the player seeks in milliseconds, so 90 s seeks to 90000
            // ms before playing resumes.
            long millis = 1000L * this.position;
            audioPlayer.seek((int)millis);
            audioPlayer.play();
            if (this.progressListener != null) {
                this.progressListener.onStop();
            }

            this.chapterReady = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void resetPlayback() {
        this.resetPlayerState(0);
    }

    private void setLoading(boolean loading) {
        this.loadingChapter = loading;
    }

    /**
     * Stops the player, marks loading, and reloads the current chapter's track from scratch; the
     * argument is not read.
     */
    private void resetPlayerState(int wasLoading) {
        audioPlayer.stop();
        this.setLoading(true);

        try {
            this.prepared = false;
            this.loadCurrentTrack(false);
            this.updateNotification();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Assumes currentChapter is a valid index.
     */
    private boolean isCurrentTrackMissing() {
        AudioDownloader track = this.tracks.get(this.currentChapter);
        return !track.isFullyDownloaded();
    }

    /**
     * Called when a track ends with auto-advance on. In seeking mode the same chapter restarts
     * from 0; otherwise, if autoNext is set, the finished chapter's saved position is cleared and
     * the next chapter starts. autoNext is re-armed either way.
     */
    public void onTrackFinishedNext() {
        if (this.stopped) {
            ;
        } else if (this.isSeeking()) {
            this.pausePlayback();
            this.seekTo(0L, true);
            this.startPlayback();
        } else {
            if (this.isAutoNext()) {
                // Passing true stores 0 as the chapter's position, so a finished chapter reopens
                // at its start.
                this.saveProgressAsync(true);
                this.skipNext(true);
            }

            this.setAutoNext(true);
        }

    }

    public void saveProgress() {
        this.saveProgressAsync(false);
    }

    /**
     * Saves the current chapter's position to its stored row, then the chapter and position to the
     * last-seen record, then refreshes the notification. run() is called directly, so all of it
     * happens on the calling thread before this method returns.
     */
    public void saveProgressAsync(final boolean finished) {
        (new Thread(new Runnable() {
            public void run() {
                // run() is called directly, so this runs on the calling thread; the main thread
                // keeps its priority.
                if (android.os.Looper.myLooper() != android.os.Looper.getMainLooper()) {
                    android.os.Process.setThreadPriority(10);
                }
                // getDuration returns the player position in seconds; 0, from a player that is not
                // ready or is under one second in, saves nothing.
                final long duration = MusicService.this.getDuration();
                if (duration == 0L) {
                    return;
                }

                Context ctx = MusicService.this.context;
                if (MusicService.this.context == null) {
                    ctx = MusicService.this;
                }

                if (MusicService.this.audiobook == null) {
                    return;
                }

                // The user record is looked up once and cached for later saves.
                if (MusicService.this.userData == null) {
                    MusicService.this.userData = ObAudioUserData.find(SessionManager.getInstance().getSession().getUser().getToken().getUserId(), MusicService.this.audiobook.getAudioId(), MusicService.this.context, true);
                }

                MusicService.this.chapters = MusicService.this.userData.getChapters(MusicService.this.context);
                for (ObAudioChapterData chapterData : MusicService.this.chapters) {
                    // Stored chapter numbers are 1-based
                    if (chapterData.getChapter() != MusicService.this.getCurrentChapter() + 1) {
                        // Only the row for the current chapter is updated; later rows are not
                        // examined.
                        continue;
                    }

                    long currTime = 0L;
                    // A finished chapter stores 0, and so does a position at or past the track
                    // length. With a 300 s track, 125 is stored as 125 and 300 as 0.
                    if (!finished) {
                        currTime = MusicService.this.getDuration();
                        if (currTime >= MusicService.this.trackDurationSec) {
                            currTime = 0L;
                        }
                    }

                    chapterData.setDownloaded(true);
                    chapterData.setLastseen(currTime);
                    chapterData.save(MusicService.this.context);
                    break;
                }

                // The last-seen record stores the zero-based chapter index, unlike the one-based
                // chapter rows, and is created when missing.
                ObAudioLastseen lastseen = ObAudioLastseen.find(SessionManager.getInstance().getSession().getUser().getToken().getUserId(), MusicService.this.audiobook.getAudioId(), ctx);
                if (lastseen == null) {
                    lastseen = new ObAudioLastseen();
                    lastseen.setUserId(SessionManager.getInstance().getSession().getUser().getToken().getUserId());
                    lastseen.setAudiobookId(MusicService.this.audiobook.getAudioId());
                }

                lastseen.setChapter(MusicService.this.getCurrentChapter());
                // The time stored here is the position in seconds even when the chapter has
                // finished.
                lastseen.setTime((long)MusicService.this.getDuration());
                lastseen.save(ctx);
                // The notification refresh is posted to the main handler.
                MusicService.this.mainHandler.post(new Runnable() {
                    public void run() {
                        MusicService.this.updateNotification();
                    }
                });
            }
        })).run();
    }

    /**
     * Tears playback down: stops the periodic save, releases audio focus, deletes each chapter's
     * file from disk, releases the current track, cancels the notification, drops the static
     * player and instance, and clears every list. loadCurrentTrack also calls this when there are
     * no tracks.
     */
    public void onDestroy() {
        this.serviceStarted = false;
        if (this.trackHandler != null) {
            try {
                this.trackHandler.removeCallbacks(this.progressUpdater);
            } catch (Exception e) {
            }
        }

        // Gives back the focus requested in onCreate, so the focus listener no longer fires.
        this.audioManager.abandonAudioFocus(this.focusListener);
        Iterator cb = this.tracks.iterator();

        // Each track is treated as an AudioTrackInfo, and its file is deleted when it exists.
        while(cb.hasNext()) {
            AudioTrackInfo track = (AudioTrackInfo)cb.next();
            if (track.getFile().exists()) {
                track.getFile().delete();
            }
        }

        if (this.currentTrack != null) {
            this.currentTrack.onRelease();
            this.currentTrack.cancelDownload();
        }

        if (this.loadThread != null) {
            this.loadThread.interrupt();
        }

        this.notificationManager.cancel(8001);
        this.allDownloaded = false;
        // After this, getInstance() returns null and the static helpers do nothing.
        instance = null;

        try {
            if (audioPlayer != null) {
                if (audioPlayer.isReady()) {
                    audioPlayer.stop();
                }

                // The next onCreate fetches the player again.
                audioPlayer = null;
            }
        } catch (Exception e) {

        }

        // The callback set through setCallback is invoked as the service goes away.
        if (this.callback != null) {
            this.callback.onServiceReady(this);
        }

        this.listeners.clear();
        this.serviceListeners.clear();
        this.tracks.clear();
        super.onDestroy();
        this.stopSelf();
    }

    /**
     * Needs enabled set and a live instance. With autoAdvance on and no switch in progress, a
     * playing player is paused and its position saved, otherwise playback starts from position
     * with autoNext armed. The notification is refreshed in every case that passes the first two
     * checks.
     */
    public void togglePlayPause() {
        if (!this.enabled) {
            ;
        } else if (getInstance() == null) {
            ;
        } else {
            if (this.autoAdvance && !this.switching) {
                if (audioPlayer.isPlaying()) {
                    this.playingFlag = false;
                    this.pausePlayback();
                    this.saveProgress();
                } else {
                    this.playingFlag = true;
                    this.autoNext = true;
                    this.startPlayback();
                }
            }

            this.updateNotification();
        }
    }

    public long getPosition() {
        return this.position;
    }

    /**
     * Returns the player's current position in whole seconds, or 0 when the player is not ready or
     * throws, e.g. 125400 ms gives 125.
     */
    public long getDuration() {
        try {
            return !audioPlayer.isReady() ? 0L : (long)(audioPlayer.getPosition() / 1000);
        } catch (Exception e) {
            return 0L;
        }
    }

    /**
     * Returns the player's buffered length divided by 1000, or 0 when it is not ready or throws.
     */
    public int getCurrentPosition() {
        try {
            return !audioPlayer.isReady() ? 0 : (int)audioPlayer.getBufferedLength() / 1000;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Total track length in seconds, or 0 unless the player is ready and the service is live.
     */
    public int getTotalDuration() {
        return audioPlayer != null && audioPlayer.isReady() && instance != null ? audioPlayer.getDuration() / 1000 : 0;
    }

    /**
     * A player in an illegal state counts as not playing.
     */
    public boolean isAudioPlaying() {
        try {
            if (audioPlayer == null) {
                return false;
            } else {
                return !audioPlayer.isPlaying() ? false : true;
            }
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /**
     * Seeks only when the player is ready and has a non-zero duration. Positions are in seconds:
     * from 0 up to the track length they seek to position × 1000 ms, anything else resets to 0 and
     * pauses. With a 300 s track, seekTo(400) pauses at 0. Listeners get the old and new position,
     * and saveFlag also saves progress.
     */
    public void seekTo(long position, boolean saveFlag) {
        if (audioPlayer.getDuration() != 0 && audioPlayer.isReady()) {
            long oldPosition = this.position;
            this.position = position;
            if (this.position >= 0L && this.position <= (long)this.getTotalDuration()) {
                audioPlayer.seek((int)this.position * 1000);
            } else {
                this.position = 0L;
                audioPlayer.seek((int)this.position);
                this.pausePlayback();
            }

            this.notifyPositionChanged(oldPosition, this.position);
            if (saveFlag) {
                this.saveProgress();
            }

        }
    }

    public void playChapter(int chapter) {
        this.switchChapter(chapter, false);
    }

    /**
     * Moves to any chapter, wrapping the index by the number of tracks: 7 with 5 tracks becomes 2.
     * An available target restarts at 0 and reports the change; a missing one restores the old
     * chapter and reports error 8 without a network, 9 with one. manualFlag goes into manualSkip.
     */
    public void switchChapter(int chapter, boolean manualFlag) {
        if (!this.isLoadingChapter()) {
            this.setOffline(true);
            int oldChapter = this.currentChapter;
            this.manualSkip = manualFlag;
            // Remembers whether audio was playing before the pause.
            this.playingFlag = this.isAudioPlaying();
            this.pausePlayback();
            this.previousChapter = this.currentChapter;
            this.currentChapter = chapter;
            this.currentChapter %= this.tracks.size();
            // The download state is checked after currentChapter moves, so the rollback below
            // restores the old index.
            if (!this.isCurrentTrackMissing()) {
                this.position = 0L;
                this.resetPlayback();
                this.notifyChapterChanged(oldChapter, this.currentChapter);
            } else {
                this.currentChapter = this.previousChapter;
                if (!DeviceInfo.isNetworkAvailable(this)) {
                    this.notifyError(8);
                } else {
                    this.notifyError(9);
                }
            }

        }
    }

    /**
     * Passes its argument as autoFlag; the manual flag of moveToNext is always false from here, so
     * progress is always saved first.
     */
    public void skipNext(boolean manualFlag) {
        this.moveToNext(false, manualFlag);
    }

    /**
     * Advances one chapter unless the current one is the last: with 5 tracks, 3 becomes 4 and 4
     * does nothing. manualFlag true skips saving progress. autoFlag true sets manualSkip so the
     * new chapter starts at 0 instead of its saved position, and keeps playingFlag set without
     * pausing.
     */
    public void moveToNext(boolean manualFlag, boolean autoFlag) {
        if (!this.isLoadingChapter()) {
            if (this.getTracks().size() != this.getCurrentChapter() + 1) {
                this.setOffline(true);
                if (!manualFlag) {
                    this.saveProgress();
                }

                this.manualSkip = manualFlag;
                // An automatic advance comes from a finished track, so there is nothing left to
                // pause.
                if (autoFlag) {
                    this.manualSkip = true;
                    this.playingFlag = true;
                } else {
                    this.playingFlag = this.isAudioPlaying();
                    this.pausePlayback();
                }

                this.previousChapter = this.currentChapter;
                ++this.currentChapter;
                this.currentChapter %= this.tracks.size();
                if (!this.isCurrentTrackMissing()) {
                    this.position = 0L;
                    this.resetPlayback();
                    // Listeners are told through onNextChapter; a missing next chapter rolls back
                    // with error 8 without a network, 9 with one.
                    this.notifyPlaybackStarted();
                } else {
                    this.currentChapter = this.previousChapter;
                    if (!DeviceInfo.isNetworkAvailable(this)) {
                        this.notifyError(8);
                    } else {
                        this.notifyError(9);
                    }
                }

            }
        }
    }

    /**
     * Steps back one chapter unless already at chapter 0, saving progress and pausing first.
     * manualSkip keeps its earlier value, so when it is false onPreparedTrack resumes the earlier
     * chapter at its saved position. Listeners are told through onPreviousChapter.
     */
    public void skipPrevious() {
        if (!this.isLoadingChapter()) {
            if (this.getCurrentChapter() != 0) {
                this.setOffline(true);
                this.saveProgress();
                this.playingFlag = this.isAudioPlaying();
                this.pausePlayback();
                this.previousChapter = this.currentChapter;
                --this.currentChapter;
                // Adding the size before the modulo keeps the index non-negative; from chapter 3
                // this gives 2.
                this.currentChapter = (this.currentChapter + this.tracks.size()) % this.tracks.size();
                if (!this.isCurrentTrackMissing()) {
                    this.position = 0L;
                    this.resetPlayback();
                    this.notifyPlaybackPaused();
                } else {
                    this.currentChapter = this.previousChapter;
                    if (!DeviceInfo.isNetworkAvailable(this)) {
                        this.notifyError(8);
                    } else {
                        this.notifyError(9);
                    }
                }

            }
        }
    }

    /**
     * Wraps currentChapter by the track count, or by the book's chapter count when there are no
     * tracks, and stores the result: 7 with 5 tracks becomes 2. A zero count throws inside the try
     * and leaves the value unchanged.
     */
    public int getCurrentChapter() {
        try {
            int size = this.tracks.size();
            if (size == 0) {
                size = this.audiobook.getChapters().size();
            }

            this.currentChapter %= size;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return this.currentChapter;
    }

    public AudioBook getAudiobook() {
        return this.audiobook;
    }

    /**
     * The same chapter just seeks, saving progress, and resumes play if it was playing. Another
     * chapter must be a valid index, since it is not wrapped here. Its position is set before
     * reloading, but when manualSkip is false onPreparedTrack replaces it with the chapter's saved
     * position.
     */
    public void seekChapter(int chapter, long position) {
        if (chapter == this.currentChapter) {
            this.seekTo(position, true);
            if (this.playingFlag) {
                this.startPlayback();
            }
        } else if (!this.isLoadingChapter()) {
            this.previousChapter = this.currentChapter;
            this.currentChapter = chapter;
            // The cast keeps only the low 32 bits of the position.
            this.position = (long)((int) position);
            if (!this.isCurrentTrackMissing()) {
                this.resetPlayback();
            } else {
                this.currentChapter = this.previousChapter;
                if (!DeviceInfo.isNetworkAvailable(this)) {
                    this.notifyError(8);
                } else {
                    this.notifyError(9);
                }
            }

        }
    }

    public void setAutoDownload(boolean autoDownload) {
        this.autoDownload = autoDownload;
    }

    public boolean isServiceStarted() {
        return this.serviceStarted;
    }

    public boolean isSeeking() {
        return this.seeking;
    }

    public void setSeeking(boolean seeking) {
        this.seeking = seeking;
    }

    public void setAutoNext(boolean autoNext) {
        this.autoNext = autoNext;
    }

    public boolean isAutoNext() {
        return this.autoNext;
    }

    public boolean isSwitching() {
        return this.switching;
    }

    /** True once a chapter was prepared from its saved position rather than from a skip. */
    public boolean isFirstPlay() {
        return this.firstPrepare;
    }

    /** Off while the user drags the seek bar, so the screen stops following the player. */
    public void setProgressUpdating(boolean progressUpdating) {
        this.progressUpdating = progressUpdating;
    }

    public boolean shouldKeepUpdating() {
        return this.progressUpdating;
    }

    public boolean isFavorite() {
        return this.favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    /** Set for a borrowed book read online. */
    public void setReadOnline(boolean readOnline) {
        this.readOnline = readOnline;
    }

    public void addServiceListener(MusicService.ServiceListener listener) {
        this.serviceListeners.add(listener);
    }

    public void removeServiceListener(MusicService.ServiceListener listener) {
        this.serviceListeners.remove(listener);
    }

    /**
     * Calls onUpdate on each service listener in order; onPreparedTrack runs this on its own
     * thread.
     */
    public void notifyServiceListeners() {
        Iterator iterator = this.serviceListeners.iterator();

        while(iterator.hasNext()) {
            MusicService.ServiceListener l = (MusicService.ServiceListener)iterator.next();
            l.onUpdate();
        }

    }

    public boolean isLoadingChapter() {
        return this.loadingChapter;
    }

    public boolean hasPlayer() {
        return audioPlayer != null;
    }

    public AudioBook getBook() {
        return this.audiobook;
    }

    /**
     * Only the notification is removed when the task is swiped away; playback state is left as it
     * is.
     */
    @TargetApi(14)
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        this.notificationManager.cancel(8001);
    }

    /**
     * Uses the connectivity system service; true only when an active network exists and is
     * connected.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)this.context.getSystemService("connectivity");
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Listeners get onNextChapter, which moveToNext uses after a successful advance.
     */
    public void notifyPlaybackStarted() {
        Iterator iterator = this.listeners.iterator();

        while(iterator.hasNext()) {
            PlaybackListener l = (PlaybackListener)iterator.next();
            l.onNextChapter();
        }

    }

    /**
     * Listeners get onPreviousChapter, which skipPrevious uses after a successful step back.
     */
    public void notifyPlaybackPaused() {
        Iterator iterator = this.listeners.iterator();

        while(iterator.hasNext()) {
            PlaybackListener l = (PlaybackListener)iterator.next();
            l.onPreviousChapter();
        }

    }

    public void notifyChapterChanged(int from, int to) {
        Iterator iterator = this.listeners.iterator();

        while(iterator.hasNext()) {
            PlaybackListener l = (PlaybackListener)iterator.next();
            l.onChapterChanged(from, to);
        }

    }

    /**
     * Listeners get onPaused; pausePlayback calls this after it updates the position.
     */
    public void notifyPlaybackStopped() {
        Iterator iterator = this.listeners.iterator();

        while(iterator.hasNext()) {
            PlaybackListener l = (PlaybackListener)iterator.next();
            l.onPaused();
        }

    }

    public void notifyPositionChanged(long from, long to) {
        Iterator iterator = this.listeners.iterator();

        while(iterator.hasNext()) {
            PlaybackListener l = (PlaybackListener)iterator.next();
            l.onPositionChanged(from, to);
        }

    }

    /**
     * Listeners get onReady, one second after a track is prepared.
     */
    public void notifyTick() {
        Iterator iterator = this.listeners.iterator();

        while(iterator.hasNext()) {
            PlaybackListener l = (PlaybackListener)iterator.next();
            l.onReady();
        }

    }

    public void notifyCommand() {
        Iterator iterator = this.listeners.iterator();

        while(iterator.hasNext()) {
            PlaybackListener l = (PlaybackListener)iterator.next();
            l.onCommand();
        }

    }

    public void notifyError(int id) {
        Iterator iterator = this.listeners.iterator();

        while(iterator.hasNext()) {
            PlaybackListener l = (PlaybackListener)iterator.next();
            l.onError(id);
        }

    }

    /**
     * Listeners get onAllDownloaded, then the book listener, if one is set, is told the book is
     * available.
     */
    public void notifyBookEnded() {
        Iterator iterator = this.listeners.iterator();

        while(iterator.hasNext()) {
            PlaybackListener l = (PlaybackListener)iterator.next();
            l.onAllDownloaded();
        }

        if (this.bookListener != null) {
            this.bookListener.onBookAvailable(this.audiobook);
        }

    }

    public void setBookListener(AudioDownloadListener bookListener) {
        this.bookListener = bookListener;
    }

    /**
     * Listeners get onDownloadCompleted each time a chapter's download completes.
     */
    public void notifyDownloadStart() {
        Iterator iterator = this.listeners.iterator();

        while(iterator.hasNext()) {
            PlaybackListener l = (PlaybackListener)iterator.next();
            l.onDownloadCompleted();
        }

    }

    /**
     * Forwards download progress with the chapter the service is tracking and the chapter the
     * download reported.
     */
    public void notifyChapterChanged(AudioDownloader downloader, int origin, int end) {
        Iterator iterator = this.listeners.iterator();

        while(iterator.hasNext()) {
            PlaybackListener l = (PlaybackListener)iterator.next();
            l.onDownloadProgress(downloader, origin, end);
        }

    }

    public void notifyExit() {
        Iterator iterator = this.listeners.iterator();

        while(iterator.hasNext()) {
            PlaybackListener l = (PlaybackListener)iterator.next();
            l.onExit();
        }

    }

    /**
     * Unlike the other notify methods this one holds the list's lock while iterating and swallows
     * any listener exception.
     */
    public void notifyFinished() {
        try {
            synchronized(this.listeners) {
                Iterator iterator = this.listeners.iterator();

                while(iterator.hasNext()) {
                    PlaybackListener listener = (PlaybackListener)iterator.next();
                    listener.onTrackFinished();
                }

            }
        } catch (Exception e) {
        }
    }

    /**
     * Static shutdown through the live instance: pause if playing, stop and save, reset the
     * player, clear the current AudioBook, then stop the service. Without an instance it does
     * nothing.
     */
    public static void shutdownService() {
        if (instance == null) {
            ;
        } else {
            MusicService service = instance;
            if (service.isAudioPlaying()) {
                service.togglePlayPause();
            }

            service.stopPlayback();

            try {
                if (audioPlayer != null) {
                    if (audioPlayer.isPlaying()) {
                        audioPlayer.stop();
                    }

                    audioPlayer.reset();
                }

                AudioBook.clearCurrent();
            } catch (Exception e) {
            }

            service.stopSelf();
        }
    }

    /**
     * Assumes a current track exists; its download task is stopped when present.
     */
    public void stopOtherPlayer() {
        if (this.currentTrack.getDownloadTask() != null) {
            this.currentTrack.getDownloadTask().stop();
        }

    }

    /**
     * Toggles only when audio is playing, so calling it twice leaves playback paused.
     */
    public static void pauseIfPlaying() {
        if (instance == null) {
            ;
        } else {
            MusicService service = instance;
            if (service.isAudioPlaying()) {
                service.togglePlayPause();
            }

        }
    }

    /**
     * Toggles only when audio is not playing, so calling it twice leaves playback running.
     */
    public static void resumeIfNotPlaying() {
        if (instance == null) {
            ;
        } else {
            MusicService service = instance;
            if (!service.isAudioPlaying()) {
                service.togglePlayPause();
            }

        }
    }

    /**
     * Ignored until onCreate has published the instance; the attached player is paused by the
     * audio_play command.
     */
    public void attachPlayer(MediaPlayer mediaPlayer, PlaybackControl control) {
        if (instance == null) {
            ;
        } else {
            this.mediaPlayer = mediaPlayer;
            this.playbackControl = control;
        }
    }

    /**
     * Below API level 16 the notification is never shown and start commands return at once.
     */
    private boolean isLegacyDevice() {
        return Build.VERSION.SDK_INT < 16;
    }

    public void setUiListener(UiListener uiListener) {
        this.uiListener = uiListener;
    }

    public enum PlayState {
        Idle,
        PlaySample,
        Player
    }

    interface ServiceListener {
        void onUpdate();
    }

    /**
     * Returned from onBind; getService is package-private, so only classes in this package can
     * reach the service through it.
     */
    public class LocalBinder extends Binder {
        MusicService getService() {
            return MusicService.this;
        }
    }

    /**
     * The control of a sample player running beside the service. The service pauses it through
     * pause(); each screen's control overrides the name it stops its sample under.
     */
    public interface PlaybackControl {
        /**
         * Runs the three hooks in order: onStopRequested, onPlaybackStopped, then stopPlayback.
         * Each does nothing unless overridden.
         */
        default void pause() {
            onStopRequested();
            onPlaybackStopped();
            stopPlayback();
        }

        default void onStopRequested() {
        }

        default void onPlaybackStopped() {
        }

        default void stopPlayback() {
        }
    }

    /**
     * Sets the starting state before onCreate, creating the listener objects that onCreate and the
     * player depend on.
     */
    public MusicService() {
        this.playState = MusicService.PlayState.Idle;
        this.stopped = false;
        this.firstPrepare = false;
        // Loading starts true, so chapter moves are ignored until the first track reports loaded
        // or prepared.
        this.loadingChapter = true;
        this.enabled = true;
        this.errorCount = 0;
        this.playingFlag = false;
        this.seekPending = false;
        this.seeking = false;
        this.switching = false;
        this.unusedFlag = false;
        this.autoDownload = true;
        this.position = 0L;
        // Until changed, context is the service itself.
        this.context = this;
        this.currentChapter = 0;
        this.previousChapter = 0;
        this.tracks = new ArrayList();
        this.userData = null;
        this.chapters = new ArrayList();
        this.autoAdvance = true;
        this.manualSkip = false;
        this.pendingChapter = -1;
        this.listeners = new ArrayList<>();
        // Keeps the notification in step with chapter, pause and finish events; onCreate registers
        // it.
        this.defaultListener = new PlaybackListener() {
            public void onNextChapter() {
                MusicService.this.updateNotification();
            }

            public void onPreviousChapter() {
                MusicService.this.updateNotification();
            }

            public void onPaused() {
                MusicService.this.updateNotification();
            }

            public void onReady() {
            }

            public void onTrackFinished() {
                MusicService.this.updateNotification();
            }

            public void onCommand() {
            }

            public void onExit() {
            }

            public void onAllDownloaded() {
            }

            public void onPositionChanged(long from, long to) {
            }

            public void onChapterChanged(int origin, int end) {
                MusicService.this.updateNotification();
            }

            public void onError(int id) {
            }

            public void onDownloadCompleted() {
            }

            public void onDownloadProgress(AudioDownloader downloader, int origin, int end) {
            }
        };
        this.autoNext = true;
        this.pausedByUser = false;
        this.autoPlay = true;
        this.serviceListeners = new ArrayList<>();
        this.focusListener = new AudioManager.OnAudioFocusChangeListener() {
            public void onAudioFocusChange(int focusChange) {
                // Only a permanent loss of focus pauses playback; other focus changes, including
                // transient losses, are ignored.
                if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                    if (MusicService.this.isAudioPlaying()) {
                        MusicService.this.togglePlayPause();
                    }
                }

            }
        };
        this.volume = 1.0F;
        this.retryCount = 0;
        // Saves progress and reposts itself every 5000 ms on trackHandler until onDestroy or the
        // next onStartTrack removes it.
        this.progressUpdater = new Runnable() {
            public void run() {
                MusicService.this.saveProgress();
                MusicService.this.trackHandler.postDelayed(this, 5000L);
            }
        };
        this.progressIntervalMs = 5000;
        // Callbacks from the player for the track handed to it by onReadyToPlay.
        this.trackCallback = new PlayerListener() {
            public void onFinishTrack() {
                // On API level 16 and above a finish reported while the position is 0 is ignored.
                if (!MusicService.this.isLegacyDevice() && MusicService.this.getDuration() == 0L) {
                    ;
                } else {
                    MusicService.this.notifyFinished();
                    MusicService.this.updateNotification();
                    // A cleared autoNext only re-arms itself, and a cleared autoPlay stops here;
                    // otherwise the next chapter is chosen by onTrackFinishedNext.
                    if (!MusicService.this.autoNext) {
                        MusicService.this.autoNext = true;
                    } else if (!MusicService.this.autoPlay) {
                        ;
                    } else {
                        MusicService.this.onTrackFinishedNext();
                    }
                }
            }

            // The handler is created on the first start; later starts cancel the pending save
            // before scheduling a new one, so only one save loop runs.
            public void onStartTrack() {
                if (MusicService.this.trackHandler == null) {
                    MusicService.this.trackHandler = new Handler();
                } else {
                    try {
                        MusicService.this.trackHandler.removeCallbacks(MusicService.this.progressUpdater);
                    } catch (Exception e) {
                    }
                }

                MusicService.this.trackHandler.postDelayed(MusicService.this.progressUpdater, 5000L);
                MusicService.this.trackElapsedMillis = System.currentTimeMillis();
            }

            public void onPauseTrack() {
                if (MusicService.this.trackElapsedMillis == 0L) {
                    ;
                } else {
                    // Converts the stored start time into seconds elapsed: started at 1000000 ms
                    // and paused at 1065000 ms gives 65. A zero value is left alone.
                    MusicService.this.trackElapsedMillis = (System.currentTimeMillis() - MusicService.this.trackElapsedMillis) / 1000L;
                }
            }

            public void onError(int what, int extra, int msec) {
                if (MusicService.audioPlayer == null) {
                    ;
                } else {
                    // Keeps the failing position in seconds, e.g. 65432 ms gives 65. With a
                    // network and a current track, the track is reloaded after 2488 ms, keeping
                    // its download running.
                    MusicService.this.position = (long) (msec / 1000);
                    if (!DeviceInfo.isNetworkAvailable(MusicService.this)) {
                        ;
                    } else {
                        if (MusicService.this.currentTrack == null) {
                            ;
                        } else {
                            (new Handler()).postDelayed(new Runnable() {
                                public void run() {
                                    MusicService.this.loadCurrentTrack(true);
                                }
                            }, 2488L);
                        }
                    }
                }
            }

            // Ignored after stopPlayback. When the chapter was not reached by a skip, it records
            // the book as recently read, fills its title from the audiobook when empty, and
            // restores the chapter's saved position from its one-based row, or 0 when there is
            // none. After a skip it only clears manualSkip.
            public void onPreparedTrack() {
                if (MusicService.this.stopped) {
                    ;
                } else {
                    if (!MusicService.this.manualSkip) {
                        MusicService.this.firstPrepare = true;
                        MusicService.this.userData = ObAudioUserData.find(SessionManager.getInstance().getSession().getUser().getToken().getUserId(), MusicService.this.audiobook.getAudioId(), MusicService.this.context, true);
                        if (TextUtils.isEmpty(MusicService.this.userData.getTitle())) {
                            MusicService.this.userData.parseObAudioBook(MusicService.this.audiobook);
                        }

                        MusicService.this.userData.setRecentReadDate(CommonUtil.getNowDate());
                        MusicService.this.userData.save(MusicService.this.context);
                        OrmUserLibraryDatabaseManager.getInstance(MusicService.this.context, ServiceManager.getInstance().getStatus().getUserId()).updateReadedUserLibraryInfo( MusicService.this.userData.getAudiobookId() + "", CommonUtil.getNowDate());
                        StorageManager.getInstance().onDialogResult(false, true);
                        MusicService.this.chapters = MusicService.this.userData.getChapters(MusicService.this.context);
                        // The chapter row is found by currentChapter + 1 because stored chapters
                        // are one-based.
                        ObAudioChapterData lastSeen1 = ObAudioChapterData.find(ObAudioUserData.find(SessionManager.getInstance().getSession().getUser().getToken().getUserId(), AudioBook.getCurrent().getAudioId(), MusicService.this.context, true).getId(), MusicService.this.currentChapter+1, MusicService.this.context);
                        if (lastSeen1 == null) {
                            MusicService.this.position = 0L;
                        } else {
                            MusicService.this.position = lastSeen1.getLastseen();
                        }
                    } else {
                        MusicService.this.manualSkip = false;
                    }

                    MusicService.this.enabled = true;
                    // trackDurationSec is the player duration in whole seconds; with 300 s, a
                    // saved 298 or 299 is reset below while 297 is kept.
                    MusicService.this.trackDurationSec = MusicService.this.getTotalDuration();
                    // Restart from the beginning when the saved position is at the very end
                    if (MusicService.this.position >= (long)(MusicService.this.trackDurationSec - 2)) {
                        MusicService.this.position = 0L;
                    }

                    // From here the track counts as prepared: one progress tick is scheduled, and
                    // clearing loading allows chapter moves again.
                    MusicService.this.prepared = true;
                    MusicService.this.scheduleProgressUpdate();
                    MusicService.this.switching = false;
                    MusicService.this.setLoading(false);
                    // Service listeners are told on a separate thread at priority 10, so the
                    // prepare callback does not wait for them.
                    Thread thread = new Thread(new Runnable() {
                        public void run() {
                            MusicService.this.notifyServiceListeners();
                        }
                    });
                    thread.setPriority(10);
                    thread.start();
                }
            }

            // Playing offline triggers the next chapter's background download.
            public void onStartPlayOffline() {
                MusicService.this.downloadNextChapter();
            }
        };
    }
}
