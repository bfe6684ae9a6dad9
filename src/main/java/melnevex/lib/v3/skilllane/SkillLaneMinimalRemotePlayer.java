/*
 * A compact on-screen remote for a player fragment: it binds the title, play/pause button, time
 * labels, seek bar and full-screen button, and keeps them in step with the player control. When a
 * track is prepared, the seek bar listener is attached and a once-a-second refresh loop starts on
 * mSeekBarHandler; dragging stops that loop, and releasing seeks and restarts it. The controls
 * fade in and out and can hide themselves after four seconds. Across onPauseCalled and
 * onStartCalled the position and playing state are saved and restored, while a host listener
 * drives full-screen and hears when the player is ready; initView must run before initValue, which
 * sets click listeners on the views it finds.
 */
package melnevex.lib.v3.skilllane;

import android.content.res.Configuration;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.Animator.AnimatorListener;

import melnevex.lib.AppResources;
import melnevex.lib.v3.audio.player.PlayerListener;
import melnevex.lib.v3.audio.player.TimeFormatter;

public class SkillLaneMinimalRemotePlayer extends SkillLanePlayerFragment {

    private TextView mTitleTextView;
    private ImageButton mPlayPauseImageButton;
    private TextView mCurrentTimeTextView, mDurationTimeTextView;
    private SeekBar mSeekBar;
    private ImageButton mFullScreenImageButton;
    private Handler mSeekBarHandler;
    private TimeFormatter mTimeFormat;
    private View mRootRemoteView;

    private SkillLaneMinimalRemotePlayerListener mListener;
    private final int mShowRemoteAnimationDuration = 400;
    private final int mAutoHideRemoteDuration = 4000;
    private String mTitle;
    private Handler mAutoHideControlHandler;
    /**
     * Each run refreshes the bar and labels, then reposts itself one second later, so the loop
     * continues until removeCallbacks is called: on drag start, on a repeated prepare, or on
     * destroy.
     */
    private final Runnable mSeekBarRunnable = new Runnable() {

        @Override
        public void run() {
            updateSeekBarAndTime();
            mSeekBarHandler.postDelayed(this, 1000);
        }
    };

    public SkillLaneMinimalRemotePlayer() {
        // The remote player does not keep playing audio in the background
        enableBackgroundAudio = false;
    }

    /**
     * Only stores the title; it reaches the screen when refreshTitle runs, which initValue does,
     * so a title set after the views are set up needs an explicit refreshTitle call.
     */
    public void setTitle(final String title) {
        mTitle = title;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // The handler is only created in initValue, so it is null if the fragment is destroyed
            // before that; the catch absorbs that case.
            mSeekBarHandler.removeCallbacks(mSeekBarRunnable);
        } catch (Exception e) {
        }
    }

    private Runnable mHideControlRunnable = new Runnable() {
        @Override
        public void run() {
            hideControls();
        }
    };

    @Override
    protected PlayerListener getPlayerControlState() {
        return new PlayerListener() {

            @Override
            public void onPreparedTrack() {
                // The listener is attached only on prepare, so before the first track is ready,
                // dragging the bar triggers no seek.
                mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(final SeekBar seekBar,
                                                  final int progress, final boolean fromUser) {
                        try {
                            // The label follows seek bar progress, not player position, so during
                            // a drag it previews the target time before any seek happens.
                            mCurrentTimeTextView.setText(mTimeFormat
                                    .formatTime(seekBar.getProgress()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(final SeekBar seekBar) {
                        // Stops the refresh loop while the thumb is held; otherwise each tick
                        // would snap the bar back to the player's position mid-drag.
                        mSeekBarHandler.removeCallbacks(mSeekBarRunnable);
                    }

                    @Override
                    public void onStopTrackingTouch(final SeekBar seekBar) {
                        // Progress uses the same units as the player position because setMax is
                        // fed getDuration, so it passes straight to seekTo, and the loop is then
                        // restarted.
                        final int progress = seekBar.getProgress();
                        getPlayerControl().seekTo(progress);
                        mSeekBarHandler.post(mSeekBarRunnable);
                    }
                });
                try {
                    // Removing before posting keeps a repeated prepare from leaving two
                    // self-reposting loops running at once.
                    mSeekBarHandler.removeCallbacks(mSeekBarRunnable);
                    mSeekBarHandler.post(mSeekBarRunnable);
                }catch (Exception e){
                }
                refreshFullScreenButton();
                refreshPlayPauseState();
                if (mListener != null) {
                    mListener.onPlayerPrepared(SkillLaneMinimalRemotePlayer.this);
                }
            }

            @Override
            public void onStartTrack() {
                play();
            }

            @Override
            public void onStartPlayOffline() {

            }

            @Override
            public void onFinishTrack() {
                refreshPlayPauseState();
                // Shown without auto-hide, so the controls stay up after the track ends until
                // toggled.
                showControls(false);
            }

            @Override
            public void onPauseTrack() {
                pause();
            }

            @Override
            public void onError(int what, int extra, int frameworkErrorCode) {

            }
        };
    }


    private void updateSeekBarAndTime() {
        final int duration = getPlayerControl().getDuration();
        mSeekBar.setMax(duration);
        final int currentPosition = getPlayerControl().getCurrentPosition();
        mSeekBar.setProgress(currentPosition);
        final int percent = getPlayerControl().getBufferPercentage();
        // Multiplying before dividing keeps integer precision, for example 50 percent of a 200000
        // duration gives 100000 as the buffered mark.
        final int secondaryProgress = (percent * getPlayerControl().getDuration()) / 100;
        mSeekBar.setSecondaryProgress(secondaryProgress);
        updateCurrentTime();
    }

    private void updateCurrentTime() {
        mCurrentTimeTextView.setText(mTimeFormat.formatTime(getPlayerControl().getCurrentPosition()));
        mDurationTimeTextView.setText(mTimeFormat.formatTime(getPlayerControl().getDuration()));
    }

    public static SkillLaneMinimalRemotePlayer newInstance() {
        return new SkillLaneMinimalRemotePlayer();
    }

    public void setListener(final SkillLaneMinimalRemotePlayerListener listener) {
        mListener = listener;
    }

    @Override
    protected int getResource() {
        return AppResources.Layout.skillLaneMinimalRemotePlayer;
    }

    @Override
    protected void initView() {
        super.initView();
        // With no view yet, every view field stays null, and later calls that touch them would
        // fail.
        if (getView() == null) {
            return;
        }
        mPlayPauseImageButton = (ImageButton) getView().findViewById(AppResources.Id.playPauseButton);
        mCurrentTimeTextView = (TextView) getView().findViewById(AppResources.Id.currentTimeText);
        mDurationTimeTextView = (TextView) getView().findViewById(AppResources.Id.durationTimeText);
        mSeekBar = (SeekBar) getView().findViewById(AppResources.Id.seekBar);
        mFullScreenImageButton = (ImageButton) getView().findViewById(AppResources.Id.fullScreenButton);
        mRootRemoteView =  getView().findViewById(AppResources.Id.rootRemoteView);
        mTitleTextView = (TextView) getView().findViewById(AppResources.Id.titleText);
    }

    @Override
    protected void initValue() {
        super.initValue();
        refreshTitle();
        // Existing handler and formatter are reused when initValue runs again, so pending
        // callbacks on the old handler can still be removed.
        if (mSeekBarHandler == null) {
            mSeekBarHandler = new Handler();
        }
        if (mTimeFormat == null) {
            mTimeFormat = new TimeFormatter();
        }

        mPlayPauseImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After toggling, the icon is refreshed from the player's actual isPlaying state
                // rather than assumed from the action taken.
                if (getPlayerControl().isPlaying()) {
                    pause();
                    refreshPlayPauseState();
                } else {
                    play();
                    refreshPlayPauseState();
                }
            }
        });

        mFullScreenImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onFullScreenByRemoteClick();
                }
            }
        });
    }

    public void refreshTitle() {
        // A null or empty title leaves whatever text the view already shows.
        if (!TextUtils.isEmpty(mTitle)) {
            mTitleTextView.setText(mTitle);
        }
    }

    /**
     * The isPlaying guards make play and pause no-ops when the player is already in the requested
     * state.
     */
    private void play() {
        if (!getPlayerControl().isPlaying()) {
            getPlayerControl().start();
        }
    }

    private void pause() {
        if (getPlayerControl().isPlaying()) {
            getPlayerControl().pause();
        }
    }

    private void refreshPlayPauseState(){
        if (getPlayerControl().isPlaying()) {
            mPlayPauseImageButton.setImageResource(AppResources.Drawable2.playingStateIcon);
        } else {
            mPlayPauseImageButton.setImageResource(AppResources.Drawable2.pausedStateIcon);
        }
    }

    public void refreshFullScreenButton() {
        // With no listener the button keeps its current icon, because full-screen state comes only
        // from the listener.
        if (mListener == null) {
            return;
        }
        if (mListener.isFullScreenByRemote()) {
            mFullScreenImageButton.setImageResource(AppResources.Drawable2.fullScreenActiveIcon);
        } else {
            mFullScreenImageButton.setImageResource(AppResources.Drawable2.fullScreenInactiveIcon);
        }
    }

    @Override
    protected void toggleControlsVisibility() {
        super.toggleControlsVisibility();
        if (!isRemoteShowing()) {
            showControls(true);
        } else {
            hideControls();
        }
    }

    @Override
    protected void showControls(final boolean autoHide) {
        // The view is made visible as the fade starts, so fading in from GONE is actually seen.
        YoYo.with(Techniques.FadeIn).withListener(new AnimatorListener() {

            @Override
            public void onAnimationStart(final Animator animation) {
                mRootRemoteView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(final Animator animation) {

            }

            @Override
            public void onAnimationEnd(final Animator animator) {

            }

            public void onAnimationCancel(Animator animator) {

            }
        }).duration(mShowRemoteAnimationDuration).playOn(mRootRemoteView);
        if (autoHide) {
            if (mAutoHideControlHandler == null) {
                mAutoHideControlHandler = new Handler();
            }
            // Clearing the pending hide first restarts the four-second countdown, so showing again
            // extends it instead of queueing several hides.
            mAutoHideControlHandler.removeCallbacks(mHideControlRunnable);
            mAutoHideControlHandler.postDelayed(mHideControlRunnable, mAutoHideRemoteDuration);
        }
    }

    @Override
    protected void hideControls() {
        YoYo.with(Techniques.FadeOut).withListener(new AnimatorListener() {

            @Override
            public void onAnimationStart(final Animator animation) {

            }

            @Override
            public void onAnimationRepeat(final Animator animation) {

            }

            @Override
            public void onAnimationEnd(final Animator animator) {
                // Visibility changes to GONE only after the fade finishes, so the fade-out stays
                // visible and isRemoteShowing reports VISIBLE until then.
                mRootRemoteView.setVisibility(View.GONE);
            }

            public void onAnimationCancel(Animator animator) {

            }
        }).duration(mShowRemoteAnimationDuration).playOn(mRootRemoteView);
    }

    private boolean isRemoteShowing() {
        // Lets the visibility check run before initView has been called by finding the views on
        // demand.
        if (mRootRemoteView == null) {
            initView();
        }
        return mRootRemoteView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        refreshFullScreenButton();
    }

    private int mLastPlayedPosition;
    private boolean mWasPlaying = true;

    @Override
    protected void onStartCalled() {
        // Does nothing without a content URI. A first start prepares a new player; later starts
        // restore the saved position and playing state. If onPauseCalled skipped saving because
        // the player still needed preparing, mWasPlaying keeps its default true and playback
        // starts.
        if (contentUri != null) {
            if (player == null) {
                preparePlayer(true);
            } else {
                getPlayerControl().seekTo(mLastPlayedPosition);
                if(mWasPlaying) {
                    getPlayerControl().start();
                }else{
                    getPlayerControl().pause();
                }
                refreshPlayPauseState();
            }
        }
    }

    @Override
    protected void onPauseCalled() {
        // State is saved only for a prepared player; otherwise the values from an earlier pause
        // are kept.
        if (player != null && !playerNeedsPrepare) {
            mLastPlayedPosition = getLastPlayedPosition();
            mWasPlaying = getPlayerControl().isPlaying();
            getPlayerControl().pause();
        }
    }

    public void seekTo(final int position) {
        getPlayerControl().seekTo(position);
    }

    public int getLastPlayedPosition() {
        return getPlayerControl().getCurrentPosition();
    }

    /**
     * Releases the player, drops the listener so no further callbacks reach the host, then calls
     * onDestroy to stop the refresh loop, which also runs the superclass onDestroy.
     */
    public void clearAllState() {
        releasePlayer();
        mListener = null;
        onDestroy();
    }

    /**
     * Host callbacks: the remote asks isFullScreenByRemote to choose the full-screen icon, reports
     * button taps, and signals each completed prepare.
     */
    public static interface SkillLaneMinimalRemotePlayerListener {

        void onFullScreenByRemoteClick();

        boolean isFullScreenByRemote();

        void onPlayerPrepared(final SkillLaneMinimalRemotePlayer player);
    }
}
