/*
 * Builds a video surface behind the subclass layout and routes a single MediaPlayer through it,
 * one stream at a time. preparePlayer makes a VideoPlayer only when none exists, so switching
 * streams always goes release first, then prepare. The surface callbacks hand the current holder
 * to whatever player exists, and each new player takes the stored holder. Prepared, completion and
 * error events are dropped when they come from a player that has been replaced. A prepared event
 * that arrives before the view exists is held until onViewCreated. The player is released only in
 * onDestroy.
 */
package melnevex.lib.v3.skilllane;

import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;

import androidx.fragment.app.Fragment;

import melnevex.lib.v3.audio.player.PlayerListener;

/**
 * Base of the course video players. Plays the stream at contentUri through
 * android.media.MediaPlayer on a surface laid under the subclass's layout (getResource), and tells
 * the subclass's PlayerListener (getPlayerControlState) when the track is prepared, ends or
 * fails. The subclass binds its controls in initView and initValue, shows and hides them, and
 * decides what starting and pausing the screen do (onStartCalled, onPauseCalled). A tap on
 * getShowRemoteTouch toggles the controls.
 */
public abstract class SkillLanePlayerFragment extends Fragment {

    /**
     * When null, preparePlayer returns at once without building a player or calling
     * onStartPreparePlayer.
     */
    protected Uri contentUri;
    /** When set, pausing the screen keeps the player; the subclass decides what it does then. */
    protected boolean enableBackgroundAudio;
    protected VideoPlayer player;
    /** True from the moment a player is made until its stream is prepared. */
    protected boolean playerNeedsPrepare;

    /**
     * Never prepared, so its control always reports zero duration, position and buffering.
     */
    private final VideoPlayer idlePlayer = new VideoPlayer();
    /**
     * Fetched from getPlayerControlState on first need and reused after that.
     */
    private PlayerListener stateListener;
    /**
     * Null whenever no surface exists; each new player is given this value at creation.
     */
    private SurfaceHolder surfaceHolder;
    private boolean wasPlaying = true;
    /**
     * Set by onPrepared while getView() is null, and cleared once onViewCreated has reported it.
     */
    private boolean preparedBeforeView;

    protected abstract int getResource();

    protected abstract PlayerListener getPlayerControlState();

    protected abstract void showControls(boolean autoHide);

    protected abstract void hideControls();

    protected abstract void onStartCalled();

    protected abstract void onPauseCalled();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(getResource(), container, false);
        // Inserted at index 0 so the subclass's views draw on top of the video. If the root is not
        // a ViewGroup, the surface is never attached, its callbacks never fire, and video has no
        // display.
        SurfaceView surfaceView = new SurfaceView(root.getContext());
        if (root instanceof ViewGroup) {
            ((ViewGroup) root).addView(surfaceView, 0, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Kept so that a player built later (see preparePlayer) gets this surface too.
                surfaceHolder = holder;
                if (player != null) {
                    player.setSurface(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Cleared as the surface goes away, so the MediaPlayer stops drawing to it.
                surfaceHolder = null;
                if (player != null) {
                    player.setSurface(null);
                }
            }
        });
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView runs before initValue because initValue binds the click listener on views that
        // initView sets up. The deferred prepared report comes after both, so the listener's
        // controls exist.
        initView();
        initValue();
        // A stream prepared before the controls existed is reported now.
        if (preparedBeforeView) {
            preparedBeforeView = false;
            getStateListener().onPreparedTrack();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        onStartCalled();
    }

    @Override
    public void onPause() {
        super.onPause();
        onPauseCalled();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only onDestroy releases the player; what pausing does is left to onPauseCalled.
        releasePlayer();
    }

    /** Binds the subclass's views; may be called again while the views are not bound yet. */
    protected void initView() {
    }

    /** Sets up the controls once the views are bound. */
    protected void initValue() {
        View touch = getShowRemoteTouch();
        if (touch != null) {
            touch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleControlsVisibility();
                }
            });
        }
    }

    /** The view whose tap shows or hides the controls. */
    protected View getShowRemoteTouch() {
        return getView();
    }

    protected void toggleControlsVisibility() {
    }

    protected void onClickBack() {
    }

    /** Told before a stream is prepared. */
    protected void onStartPreparePlayer() {
    }

    /** Landscape, or portrait for anything else. */
    protected int getScreenOrientation() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
    }

    /** The stream to play when the screen starts. */
    public void setFirstURI(String uri) {
        contentUri = Uri.parse(uri);
    }

    /** Prepares the stream at contentUri again from its start. */
    public void refreshPlayer() {
        // The old player is released first so preparePlayer builds a fresh one. No position is
        // carried over, so playback restarts at 0.
        releasePlayer();
        preparePlayer(true);
    }

    /**
     * Plays the stream at url instead of the one playing; with resumeAtCurrentTime it starts where
     * the old one was.
     */
    public void preparePlayer(String url, boolean resumeAtCurrentTime) {
        // Read before releasePlayer nulls the player. For example, a player at 90000 ms with
        // resume true produces seekTo(90000) on the new player; since it is not prepared yet, that
        // becomes pendingSeek and is applied when it prepares.
        int position = resumeAtCurrentTime && player != null ? player.getCurrentPosition() : 0;
        // isPlaying reports the play request rather than actual playback, so a stream still
        // preparing counts as playing.
        wasPlaying = player == null || player.isPlaying();
        contentUri = Uri.parse(url);
        releasePlayer();
        preparePlayer(true);
        // The player is non-null here, because contentUri was just set and preparePlayer(true)
        // built one.
        if (position > 0) {
            player.seekTo(position);
        }
    }

    /** Prepares the stream at contentUri unless the player has it already. */
    protected void preparePlayer(boolean playWhenReady) {
        if (contentUri == null) {
            return;
        }
        onStartPreparePlayer();
        // An existing player keeps its stream; only its play request changes below.
        if (player == null) {
            player = new VideoPlayer();
            player.setSurface(surfaceHolder);
            playerNeedsPrepare = true;
            player.prepare(contentUri.toString());
        }
        // Before prepare completes, this only records the request, which onPrepared then honours.
        player.setPlayWhenReady(playWhenReady);
    }

    /** Whether the stream played before the one being prepared replaced it; a first stream counts as playing. */
    protected boolean wasPlaying() {
        return wasPlaying;
    }

    public void releasePlayer() {
        if (player != null) {
            // Nulled after release so that the next preparePlayer builds a new player.
            player.release();
            player = null;
        }
    }

    /** The controls of the current player; without one, a player that plays nothing. */
    protected MediaController.MediaPlayerControl getPlayerControl() {
        // Falls back to the idle player so callers never receive a null control.
        return player != null ? player.getPlayerControl() : idlePlayer.getPlayerControl();
    }

    private PlayerListener getStateListener() {
        if (stateListener == null) {
            stateListener = getPlayerControlState();
        }
        return stateListener;
    }

    private void onPrepared(VideoPlayer prepared) {
        // Ignores a prepare event from a player that has since been replaced or released.
        if (prepared != player) {
            return;
        }
        playerNeedsPrepare = false;
        // With no view yet, the report is deferred to onViewCreated.
        if (getView() == null) {
            preparedBeforeView = true;
        } else {
            getStateListener().onPreparedTrack();
        }
    }

    /**
     * One stream on a MediaPlayer. As a MediaPlayerControl it counts as playing while it is asked to
     * play, also before the stream is prepared and after it ended, so the next stream plays on.
     */
    protected class VideoPlayer implements MediaController.MediaPlayerControl {
        /**
         * Invariant: prepared is true only while mediaPlayer is non-null and prepared. Every
         * MediaPlayer call that needs a prepared stream checks this flag first.
         */
        private MediaPlayer mediaPlayer;
        private boolean prepared;
        private boolean playWhenReady;
        private boolean backgrounded;
        private SurfaceHolder surface;
        private int bufferPercent;
        /**
         * A seek requested before prepare completes, clamped to at least 0; 0 means none. It is
         * applied once in onPrepared and then reset.
         */
        private int pendingSeek;

        public MediaController.MediaPlayerControl getPlayerControl() {
            return this;
        }

        /** A backgrounded player goes on with the sound and leaves the surface. */
        public void setBackgrounded(boolean backgrounded) {
            this.backgrounded = backgrounded;
            attachSurface();
        }

        void setSurface(SurfaceHolder surface) {
            this.surface = surface;
            attachSurface();
        }

        private void attachSurface() {
            if (mediaPlayer != null) {
                // Backgrounding overrides the surface. Clearing it only detaches the display, so
                // the sound keeps playing.
                mediaPlayer.setDisplay(backgrounded ? null : surface);
            }
        }

        void prepare(String url) {
            mediaPlayer = new MediaPlayer();
            // Each listener compares its MediaPlayer to the current field, so callbacks from a
            // released or replaced MediaPlayer do nothing.
            final MediaPlayer current = mediaPlayer;
            current.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (mp != mediaPlayer) {
                        return;
                    }
                    prepared = true;
                    // The seek comes before start, so playback begins at the pending position.
                    if (pendingSeek > 0) {
                        mp.seekTo(pendingSeek);
                        pendingSeek = 0;
                    }
                    if (playWhenReady) {
                        mp.start();
                    }
                    // The fragment checks again that this is still its current player before it
                    // reports.
                    SkillLanePlayerFragment.this.onPrepared(VideoPlayer.this);
                }
            });
            current.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    bufferPercent = percent;
                }
            });
            current.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (mp == mediaPlayer) {
                        getStateListener().onFinishTrack();
                    }
                }
            });
            current.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    if (mp == mediaPlayer) {
                        getStateListener().onError(what, extra, getCurrentPosition());
                    }
                    // Returning true marks the error as handled, so MediaPlayer does not then call
                    // the completion listener.
                    return true;
                }
            });
            // mediaPlayer is already set here, so the surface or background state is applied
            // before preparing.
            attachSurface();
            try {
                current.setDataSource(url);
                current.prepareAsync();
            } catch (Exception e) {
                // If setDataSource or prepareAsync throws, the error is reported as unknown at
                // position 0, and prepared stays false.
                getStateListener().onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0, 0);
            }
        }

        void setPlayWhenReady(boolean playWhenReady) {
            if (playWhenReady) {
                start();
            } else {
                pause();
            }
        }

        void release() {
            if (mediaPlayer != null) {
                MediaPlayer old = mediaPlayer;
                // The field is cleared before release so that any callback still in flight fails
                // the mp == mediaPlayer check.
                mediaPlayer = null;
                prepared = false;
                old.release();
            }
        }

        @Override
        public void start() {
            playWhenReady = true;
            // When not prepared, only the request is stored; onPrepared starts playback later.
            if (prepared && !mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            }
        }

        @Override
        public void pause() {
            playWhenReady = false;
            if (prepared && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }

        @Override
        public int getDuration() {
            return prepared ? mediaPlayer.getDuration() : 0;
        }

        @Override
        public int getCurrentPosition() {
            // Before prepare completes, this returns the pending seek, so a resume position is
            // already visible to the controls.
            return prepared ? mediaPlayer.getCurrentPosition() : pendingSeek;
        }

        @Override
        public void seekTo(int pos) {
            if (prepared) {
                // Negative positions are clamped: seekTo(-500) goes to 0.
                mediaPlayer.seekTo(Math.max(0, pos));
            } else {
                pendingSeek = Math.max(0, pos);
            }
        }

        @Override
        public boolean isPlaying() {
            return playWhenReady;
        }

        @Override
        public int getBufferPercentage() {
            return prepared ? bufferPercent : 0;
        }

        @Override
        public boolean canPause() {
            return true;
        }

        @Override
        public boolean canSeekBackward() {
            return true;
        }

        @Override
        public boolean canSeekForward() {
            return true;
        }

        @Override
        public int getAudioSessionId() {
            // Returns 0 when there is no MediaPlayer, including after release.
            return mediaPlayer != null ? mediaPlayer.getAudioSessionId() : 0;
        }
    }
}
