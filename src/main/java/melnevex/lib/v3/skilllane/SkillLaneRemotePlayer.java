/*
 * Plays a list of course chapters as video, drawing its own overlay of controls (play/pause,
 * 30-second skip, seek bar, previous/next chapter, quality spinner, volume, exit) over the base
 * player fragment. Choosing a chapter sets mCurrentPlayingIndex, fetches that chapter's streaming
 * URLs through a RoboSpice request, picks the URL for the selected quality and hands it to the
 * base class's preparePlayer(String, boolean). When the base player reports the track as prepared,
 * the listener wires the seek bar, starts a once-per-second refresh loop, updates the chapter
 * buttons and title, and sends an analytics event. initValue attaches listeners to the views that
 * initView looks up, so it needs initView to have run first. The overlay fades in and out and
 * hides itself five seconds after most interactions.
 */
package melnevex.lib.v3.skilllane;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.analytics.HitBuilders;
import com.nineoldandroids.animation.Animator;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.util.ArrayList;

import melnevex.lib.AnalyticsTracker;
import melnevex.lib.AppResources;
import melnevex.lib.app.StorageConfig;
import melnevex.lib.logging.AppLog;
import melnevex.lib.ookbeeme.service.SessionManager;
import melnevex.lib.ookbeeme.service.libraryapi.model.SkillLaneChapterStreamingUrlInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.SkillLaneChapterStreamingUrlResult;
import melnevex.lib.ookbeeme.service.libraryapi.model.SkillLaneChaptersInfoServiceV4;
import melnevex.lib.v3.audio.player.PlayerListener;
import melnevex.lib.v3.audio.player.TimeFormatter;
import melnevex.lib.v3.config.LibraryManager;
import melnevex.lib.v3.storage.ParentalControlPrefs;

public class SkillLaneRemotePlayer extends SkillLanePlayerFragment {
    /**
     * Fade duration in milliseconds, used by both showControls and hideControls.
     */
    private final int mShowRemoteAnimationDuration = 400;
    private final int mAutoHideRemoteDuration = 5000;
    /**
     * Skip step for the 30-second buttons, in milliseconds: 30 * 1000 = 30000, the same unit as
     * the player's positions.
     */
    private final int m30Sec = 30 * 1000;

    private ImageView mPlayPauseImageView;
    private ImageView mPlayPauseCenterImageView;
    private TextView mCurrentTimeTextView;
    private TextView mDurationTimeTextView;
    private SeekBar mSeekBar;
    private View mRootRemoteView;
    private View mRootVideoView;
    private ImageView mPrevious30Sec;
    private ImageView mNext30Sec;
    private TextView mCourseOutlineTextView;
    private TextView mTitleTextView;
    private ImageView mPreviousChapter;
    private ImageView mNextChapter;
    private View mVolumnControl;
    private ProgressBar mLoadingProgress;
    private Spinner mQualitySpinner;
    private View mExitView;
    /**
     * Chapters read from the fragment arguments in onCreate. mCurrentPlayingIndex indexes into
     * this list, and getPlayingCourseOutlineModel requires that index to be in range.
     */
    private ArrayList<SkillLaneChaptersInfoServiceV4> mCourseOutlineArrayList;
    /**
     * Request code for the course outline activity; onActivityResult acts only on results that
     * carry it.
     */
    private final int mSkillLaneCourseOutlineRequestCode = 88;
    private int mCurrentPlayingIndex;
    private Handler mSeekBarHandler;
    /**
     * Streaming URLs of the chapter last fetched. considerPrepareWithCheckQuality picks one
     * quality from it and fetches again when it is null.
     */
    private SkillLaneChapterStreamingUrlInfo mCurrentSkillLaneChapterStreamingUrlInfo;
    private TimeFormatter mTimeFormat;

    /**
     * Self-reposting loop: each run refreshes the seek bar and time labels, then schedules itself
     * one second later. It keeps running until removeCallbacks stops it (seek-bar drag, onDestroy,
     * or the reset in onPreparedTrack).
     */
    private final Runnable mSeekBarRunnable = new Runnable() {
        @Override
        public void run() {
            updateSeekBarAndTime();
            mSeekBarHandler.postDelayed(this, 1000);
        }
    };
    /**
     * These codes are spinner positions: initQualitySpinner stores the selected position directly
     * in mSelectedQuality, and considerPrepareWithCheckQuality compares it against these values.
     */
    private final int mQualityAuto = 0;
    private final int mQuality1080p = 1;
    private final int mQuality720p = 2;
    private final int mQuality480p = 3;
    private int mSelectedQuality = mQualityAuto;

    /**
     * Posted with a delay by showControls. The flag check lets a later showControls(false) cancel
     * a hide that is already queued.
     */
    private Runnable mHideControlRunnable = new Runnable() {
        @Override
        public void run() {
            if (mAllowHideControlRunnable) {
                hideControls();
            }
        }
    };
    private Handler mAutoHideControlHandler;
    private boolean mAllowHideControlRunnable;
    private boolean mOnCourseOutlineOpen;
    /**
     * Playing state saved in onPauseCalled, so onStartCalled resumes playback only if it was
     * playing before.
     */
    private boolean mIsPlayingOnPaused;
    private final int mPopInAnimationDuration = 400;
    private final int mPopOutAnimationDuration = 250;
    /**
     * Chapter index last reported to analytics. The start value is one that no list index can
     * take, so the first prepared chapter is always reported.
     */
    private int markChapterindex = -9999;
    private String mRootName;

    public SkillLaneRemotePlayer() {
        // Turns on the base-class flag that onPauseCalled reads, so leaving the screen pauses or
        // backgrounds the player instead of releasing it.
        enableBackgroundAudio = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Stops the one-second refresh loop so it no longer updates views after destroy. The
            // catch covers a handler that was never created because initValue did not run.
            mSeekBarHandler.removeCallbacks(mSeekBarRunnable);
        } catch (Exception ignored) {

        }
    }

    @Override
    protected PlayerListener getPlayerControlState() {
        // Callbacks from the base player. onPreparedTrack does most of the per-chapter UI setup.
        return new PlayerListener() {
            @Override
            public void onFinishTrack() {
                // Sets the paused icons first, then decides whether to move on to the next
                // chapter.
                refreshPlayPauseState(false);
                considerPlayNextChapter();
            }

            @Override
            public void onStartTrack() {
                play();
            }

            @Override
            public void onPauseTrack() {
                pause();
            }

            @Override
            public void onError(int errorCode, int tempfailParam, int exttraiceParam) {

            }

            @Override
            public void onPreparedTrack() {
                AppLog.debug("SkillLane", "onPreparedTrack");
                AppLog.debug("SkillLane", "wasPlaying : " + wasPlaying());
                AppLog.debug("SkillLane", "ChapterName : " + getPlayingCourseOutlineModel().getName());
                // When wasPlaying() reports false, the newly prepared track is paused right away
                // instead of starting on its own.
                if (!wasPlaying()) {
                    pause();
                }
                // Installed again on every prepare, replacing the previous listener on the same
                // seek bar.
                mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        try {
                            // The label is updated only for positive positions, so at 0 it keeps
                            // the "00:00" set by setDefaultSeekBarAndTime.
                            long currentPosition = seekBar.getProgress();
                            if (currentPosition > 0) {
                                mCurrentTimeTextView.setText(mTimeFormat.formatTime(currentPosition));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        // While dragging, the overlay stays open with no hide timer. The loop is
                        // removed so it does not pull the thumb back to the player position every
                        // second.
                        showControls(false);

                        //CANCEL UPDATE DURING TAKING TO AVOID FOCUS
                        mSeekBarHandler.removeCallbacks(mSeekBarRunnable);
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // On release, the overlay gets its auto-hide timer back, the player seeks
                        // to the dropped position (milliseconds, since max is the duration), and
                        // the loop restarts.
                        showControls(true);
                        int progress = seekBar.getProgress();
                        getPlayerControl().seekTo(progress);
                        mSeekBarHandler.post(mSeekBarRunnable);
                    }
                });

                // UPDATE SEEK BAR TO THE LATEST VALUE
                try {
                    // Removing before posting keeps exactly one copy of the loop queued, even
                    // though onPreparedTrack runs for every chapter.
                    mSeekBarHandler.removeCallbacks(mSeekBarRunnable);
                    mSeekBarHandler.post(mSeekBarRunnable);
                } catch (Exception ignored) {

                }

                // set full screen button state
                refreshFullScreenButton();
                refreshChapterUIState();
                refreshPlayPauseState(false);
                refreshVideoTitle();

                // hide loading and show controls
                showLoading(false);
                showControls(true);

                AppLog.debug("NAKA KRUB", getPlayingCourseOutlineModel().getId());
                // Runs on every prepare. Repeats for the same index are filtered in
                // sendGoogleAnalyticsPageSelectMelnevex.
                sendGoogleAnalyticsPageSelect(getCurrentPlayingIndex());
            }

            @Override
            public void onStartPlayOffline() {

            }
        };
    }

    /**
     * At the last chapter the overlay stays open without auto-hide; otherwise playback advances.
     * Example with 5 chapters: index 4 >= 4 stops there, while index 2 prepares index 3.
     */
    private void considerPlayNextChapter() {
        if (getCurrentPlayingIndex() >= mCourseOutlineArrayList.size() - 1) {
            showControls(false);
        } else {
            showControls(true);
            playNextChapter();
        }
    }

    private void refreshChapterUIState() {
        //CHECK BACK BUTTON
        if (getCurrentPlayingIndex() == 0) {
            setEnablePreviousChapter(false, false);
        } else {
            setEnablePreviousChapter(true, false);
        }

        //CHECK NEXT BUTTON
        if (getCurrentPlayingIndex() >= (mCourseOutlineArrayList.size() - 1)) {
            setEnableNextChapter(false, false);
        } else {
            setEnableNextChapter(true, false);
        }
    }

    private void updateSeekBarAndTime() {
        // Positions are in milliseconds. The max is set only once the duration is positive, so the
        // 100 from setDefaultSeekBarAndTime stays until the duration is known.
        int totalDuration = getPlayerControl().getDuration();
        if (totalDuration > 0) {
            mSeekBar.setMax(totalDuration);
        }
        int currentPosition = getPlayerControl().getCurrentPosition();
        if (currentPosition > 0) {
            mSeekBar.setProgress(currentPosition);
        }
        int bufferPercentage = getPlayerControl().getBufferPercentage();
        // Converts the buffer percentage to the seek bar's millisecond scale. Example: 40% of
        // 600000 gives 240000.
        mSeekBar.setSecondaryProgress(bufferPercentage * getPlayerControl().getDuration() / 100);
        updateCurrentTime();
    }

    /**
     * Called when a new chapter's URLs arrive, so the previous chapter's position and length are
     * not shown while the next one loads.
     */
    private void setDefaultSeekBarAndTime() {
        mSeekBar.setMax(100);
        mSeekBar.setProgress(0);
        mSeekBar.setSecondaryProgress(0);
        mDurationTimeTextView.setText("00:00");
        mCurrentTimeTextView.setText("00:00");
    }

    /**
     * Each label changes only for a positive value, so before the duration is known both keep
     * their earlier text.
     */
    private void updateCurrentTime() {
        int totalDuration = getPlayerControl().getDuration();
        if (totalDuration > 0) {
            //update total time duration to UI
            mDurationTimeTextView.setText(mTimeFormat.formatTime(totalDuration));
        }
        int currentPosition = getPlayerControl().getCurrentPosition();
        if (currentPosition > 0) {
            //update total time current to UI
            mCurrentTimeTextView.setText(mTimeFormat.formatTime(currentPosition));
        }

    }


    /**
     * Stores the chapter list under the same key that onCreate reads back and that the course
     * outline intent also uses.
     */
    public static SkillLaneRemotePlayer newInstance(ArrayList<SkillLaneChaptersInfoServiceV4> chaptersListing) {
        SkillLaneRemotePlayer fragment = new SkillLaneRemotePlayer();
        Bundle args = new Bundle();
        args.putSerializable("COURSE_OUTLINE_DATA_KEY", chaptersListing);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The empty list is a fallback for when getArguments() throws. If the key is missing,
        // getSerializable returns null and the field becomes null; initValue and refreshVideoTitle
        // check for that.
        if (mCourseOutlineArrayList == null) {
            mCourseOutlineArrayList = new ArrayList<>();
        }
        try {
            mCourseOutlineArrayList = (ArrayList<SkillLaneChaptersInfoServiceV4>) getArguments().getSerializable("COURSE_OUTLINE_DATA_KEY");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getResource() {
        return AppResources.Layout.D;
    }

    @Override
    protected void initView() {
        super.initView();

        // Without a root view, no lookup happens and the view fields stay null.
        if (getView() == null) {
            return;
        }

        mPlayPauseImageView = (ImageView) getView().findViewById(AppResources.Id.aS);
        mPlayPauseCenterImageView = (ImageView) getView().findViewById(AppResources.Id.aR);
        mCurrentTimeTextView = (TextView) getView().findViewById(AppResources.Id.ea);
        mDurationTimeTextView = (TextView) getView().findViewById(AppResources.Id.eb);
        mSeekBar = (SeekBar) getView().findViewById(AppResources.Id.dp);
        mRootRemoteView = getView().findViewById(AppResources.Id.cX);
        mRootVideoView = getView().findViewById(AppResources.Id.dd);
        mPrevious30Sec = (ImageView) getView().findViewById(AppResources.Id.aO);
        mNext30Sec = (ImageView) getView().findViewById(AppResources.Id.aQ);
        mCourseOutlineTextView = (TextView) getView().findViewById(AppResources.Id.dZ);
        mPreviousChapter = (ImageView) getView().findViewById(AppResources.Id.aT);
        mNextChapter = (ImageView) getView().findViewById(AppResources.Id.aP);
        mTitleTextView = (TextView) getView().findViewById(AppResources.Id.ec);
        mVolumnControl = (View) getView().findViewById(AppResources.Id.aU);
        mLoadingProgress = (ProgressBar) getView().findViewById(AppResources.Id.cJ);
        mQualitySpinner = (Spinner) getView().findViewById(AppResources.Id.dA);
        mExitView = (View) getView().findViewById(AppResources.Id.aN);
    }

    @Override
    protected View getShowRemoteTouch() {
        return mRootVideoView;
    }

    @Override
    protected void initValue() {
        super.initValue();

        // Seeds the orientation; onConfigurationChanged keeps it current afterwards.
        mCurrentOrientation = getScreenOrientation();

        // Both helpers are created only once and reused if initValue runs again.
        if (mSeekBarHandler == null) {
            mSeekBarHandler = new Handler();
        }

        if (mTimeFormat == null) {
            mTimeFormat = new TimeFormatter();
        }
        mPlayPauseImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles based on the player's actual state. Passing true makes
                // refreshPlayPauseState pop the centre icon.
                if (getPlayerControl().isPlaying()) {
                    pause();
                    refreshPlayPauseState(true);
                } else {
                    play();
                    refreshPlayPauseState(true);
                }
            }
        });

        mPrevious30Sec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: at 45000 ms, back seeks to 15000 and forward seeks to 75000. The value
                // goes straight to the player with no clamping here.
                int curTime = getPlayerControl().getCurrentPosition();
                seekTo(curTime - m30Sec);
            }
        });

        mNext30Sec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int curTime = getPlayerControl().getCurrentPosition();
                seekTo(curTime + m30Sec);
            }
        });

        // With no chapters, the outline link is hidden and both chapter buttons are greyed.
        // Otherwise both get click listeners here, and refreshChapterUIState later greys whichever
        // one sits at an edge.
        if (mCourseOutlineArrayList == null || mCourseOutlineArrayList.isEmpty()) {
            mCourseOutlineTextView.setVisibility(View.GONE);
            setEnablePreviousChapter(false, false);
            setEnableNextChapter(false, false);
        } else {
            mCourseOutlineTextView.setVisibility(View.VISIBLE);
            mCourseOutlineTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // SHOW COURSE OUTLINE
                    mOnCourseOutlineOpen = true;
                    showControls(false);
                    Intent intent = new Intent(getActivity(), SkillLaneCourseOutline.class);
                    // The outline activity gets the list and the current index, and returns the
                    // chosen index through onActivityResult under the request code.
                    intent.putExtra("COURSE_OUTLINE_DATA_KEY", mCourseOutlineArrayList);
                    intent.putExtra("COURSE_OUTLINE_PLAYING_POSITION_KEY", mCurrentPlayingIndex);
                    startActivityForResult(intent, mSkillLaneCourseOutlineRequestCode);
                }
            });
            setEnablePreviousChapter(true, true);
            setEnableNextChapter(true, true);
        }

        mVolumnControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVolumnControl();
            }
        });

        mExitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the whole hosting activity, not just this fragment.
                getActivity().finish();
            }
        });

        // INIT QUALITY SPINNER
        initQualitySpinner();

        refreshVideoTitle();

        // The loading indicator stays until onPreparedTrack or a failed fetch hides it.
        showLoading(true);
        showControls(true);
    }

    private void initQualitySpinner() {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                AppResources.Array.a, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mQualitySpinner.setAdapter(adapter);
        // The listener is detached while the saved quality is restored, then attached afterwards.
        mQualitySpinner.setOnItemSelectedListener(null);
        mQualitySpinner.setSelection(mSelectedQuality);
        mQualitySpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the spinner keeps the overlay open without a timer. Returning false
                // lets the spinner still handle the touch and open its dropdown.
                showControls(false);
                return false;
            }
        });
        mQualitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Tints the shown item's text white to suit the dark overlay.
                TextView textView = (TextView) adapterView.getChildAt(0);
                if (textView != null) {
                    textView.setTextColor(Color.WHITE);
                }
                showControls(true);

                mSelectedQuality = i;
                mQualitySpinner.setSelection(mSelectedQuality);
                // Re-prepares from the cached URL set with the new quality and passes true to
                // force resuming at the current time. A new fetch happens only if that cache is
                // null.
                considerPrepareWithCheckQuality(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                showControls(true);
            }
        });
    }

    private void refreshVideoTitle() {
        if (mCourseOutlineArrayList == null || mCourseOutlineArrayList.isEmpty()) {
            return;
        }
        // Shows the name of the chapter at mCurrentPlayingIndex.
        mTitleTextView.setText("" + getPlayingCourseOutlineModel().getName());
    }

    /**
     * needSetToPlay only decides whether a click listener is installed. Disabling greys the icon
     * and marks it not clickable, leaving any listener in place.
     */
    private void setEnableNextChapter(boolean isEnabled, boolean needSetToPlay) {
        if (isEnabled) {
            mNextChapter.clearColorFilter();
            mNextChapter.setClickable(true);
            if (needSetToPlay) {
                mNextChapter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playNextChapter();
                    }
                });
            }
        } else {
            mNextChapter.setColorFilter(Color.GRAY);
            mNextChapter.setClickable(false);
        }
    }

    private void setEnablePreviousChapter(boolean isEnabled, boolean needSetToPlay) {
        if (isEnabled) {
            mPreviousChapter.clearColorFilter();
            mPreviousChapter.setClickable(true);
            if (needSetToPlay) {
                mPreviousChapter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playPreviousChapter();
                    }
                });
            }
        } else {
            mPreviousChapter.setColorFilter(Color.GRAY);
            mPreviousChapter.setClickable(false);
        }
    }

    /**
     * Clamped to the last index, so at the end the last chapter is prepared again. Example: 4
     * chapters at index 3 gives 4, clamped to 3.
     */
    public void playNextChapter() {
        int nextChapterIndex = getCurrentPlayingIndex() + 1;
        int lastChapterIndex = mCourseOutlineArrayList.size() - 1;
        if (nextChapterIndex > lastChapterIndex) {
            nextChapterIndex = lastChapterIndex;
        }
        preparePlayer(nextChapterIndex);

    }

    /**
     * Clamped to 0, so on the first chapter it is prepared again.
     */
    public void playPreviousChapter() {
        int previousChapterIndex = getCurrentPlayingIndex() - 1;
        if (previousChapterIndex < 0) {
            previousChapterIndex = 0;
        }
        preparePlayer(previousChapterIndex);
    }

    /**
     * The index must be set first, because refreshChapterUIState and getPlayingCourseOutlineModel
     * both read it. Passes false so a newly chosen chapter is not forced to resume at the current
     * time.
     */
    public void preparePlayer(int chapterIndex) {
        setCurrentPlayingIndex(chapterIndex);
        refreshChapterUIState();
        fetchURLAndPlayVideo(getPlayingCourseOutlineModel(), false);
    }

    /**
     * Throws if the list is empty or the index is out of range, so callers keep the index within
     * the list.
     */
    private SkillLaneChaptersInfoServiceV4 getPlayingCourseOutlineModel() {
        return mCourseOutlineArrayList.get(getCurrentPlayingIndex());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The overlay is shown again for any result, including a cancel.
        showControls(true);
        if (mSkillLaneCourseOutlineRequestCode == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // Falls back to chapter 0 when the extra is missing. Any exception, such as
                    // null data, is swallowed and leaves the current chapter playing.
                    int position = data.getIntExtra("COURSE_OUTLINE_INDEX_RESULT_KEY", 0);
                    preparePlayer(position);
                } catch (Exception e) {

                }
            }
        }
    }

    private void fetchURLAndPlayVideo(SkillLaneChaptersInfoServiceV4 model, boolean forceResumeVideoAtCurrentTime) {
        // The loading indicator stays visible until the response arrives.
        showLoading(true);
        // The chapter id is parsed with Integer.parseInt, so a non-numeric id throws here, before
        // any request is sent.
        SpringAndroidSpiceRequest<SkillLaneChapterStreamingUrlResult> request = SessionManager.getInstance().getApiClient().getLibraryApi()
                .requestCorpSkillLaneStreamingUrl(StorageConfig.appName, model.getParentCourseID(), Integer.parseInt(model.getId()), melnevex.lib.ookbeeme.service.SessionManager.getInstance().getSession().getUser().getToken().getUserId());
        LibraryManager.getDefault().getApiSession().getSpiceManager().execute(
                request, new RequestListener<SkillLaneChapterStreamingUrlResult>() {

                    @Override
                    public void onRequestFailure(SpiceException e) {
                        // Does nothing once the activity is finishing, so no toast is shown on a
                        // closing screen.
                        if (getActivity().isFinishing()) {
                            return;
                        }
                        showLoading(false);
                        Toast.makeText(getActivity(), "Unable to load video", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onRequestSuccess(SkillLaneChapterStreamingUrlResult data) {
                        // A result with data replaces the cached URL set and resets the seek bar
                        // before a quality is chosen. An empty result keeps the previous cache and
                        // only shows a toast.
                        if (data != null && data.getData() != null) {
                            mCurrentSkillLaneChapterStreamingUrlInfo = data.getData();
                            setDefaultSeekBarAndTime();
                            considerPrepareWithCheckQuality(forceResumeVideoAtCurrentTime);
                        } else {
                            Toast.makeText(getActivity(), "Empty link url", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Auto (0) matches none of the branches, so it goes straight to the first available URL.
     * Example: 720p is selected but its URL is empty, so it falls back the same way. A null cache
     * triggers a refetch of the current chapter.
     */
    private void considerPrepareWithCheckQuality(boolean forceResumeVideoAtCurrentTime) {
        String selectedQualityUrl = "";
        if (mCurrentSkillLaneChapterStreamingUrlInfo != null) {
            // get correct quality
            if (mSelectedQuality == mQuality1080p) {
                selectedQualityUrl = mCurrentSkillLaneChapterStreamingUrlInfo.getHls_streaming_url_1080();
            } else if (mSelectedQuality == mQuality720p) {
                selectedQualityUrl = mCurrentSkillLaneChapterStreamingUrlInfo.getHls_streaming_url_720();
            } else if (mSelectedQuality == mQuality480p) {
                selectedQualityUrl = mCurrentSkillLaneChapterStreamingUrlInfo.getHls_streaming_url_480();
            }
            // if selected url is empty, then set first available link
            if (TextUtils.isEmpty(selectedQualityUrl)) {
                selectedQualityUrl = mCurrentSkillLaneChapterStreamingUrlInfo.getFirstAvailableUrl();
            }
            showLoading(false);
            // Calls the base class's preparePlayer(String, boolean), a different method from this
            // class's preparePlayer(int).
            preparePlayer(selectedQualityUrl, forceResumeVideoAtCurrentTime);
        } else {
            // re-fetch the url since current one is empty
            fetchURLAndPlayVideo(getPlayingCourseOutlineModel(), forceResumeVideoAtCurrentTime);
        }

    }

    /**
     * Starts or pauses only when the state actually changes. onStartTrack and onPauseTrack route
     * through these methods.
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

    private void seekTo(int time) {
        getPlayerControl().seekTo(time);
    }

    /**
     * Icons are chosen from the player's state at the moment of the call, not from the button that
     * was pressed.
     */
    private void refreshPlayPauseState(boolean showAnimation) {
        if (getPlayerControl().isPlaying()) {
            mPlayPauseImageView.setImageResource(AppResources.Drawable2.i);
            mPlayPauseCenterImageView.setImageResource(AppResources.Drawable2.F);
        } else {
            mPlayPauseImageView.setImageResource(AppResources.Drawable2.j);
            mPlayPauseCenterImageView.setImageResource(AppResources.Drawable2.C);
        }

        if (showAnimation) {
            popCenterAnimation();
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
    protected void showControls(boolean autoHide) {
        // Fades in only when the overlay is not already visible, so repeated calls just restart
        // the timer. The view is made visible at the start of the animation so the fade can be
        // seen.
        if (mRootRemoteView.getVisibility() != View.VISIBLE) {
            YoYo.with(Techniques.FadeIn)
                    .withListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            mRootRemoteView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {

                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    })
                    .duration(mShowRemoteAnimationDuration)
                    .playOn(mRootRemoteView);
        }

        if (this.mAutoHideControlHandler == null) {
            this.mAutoHideControlHandler = new Handler();
        }
        // Each call cancels the pending hide and clears the flag, so only the latest call's timer
        // counts. With autoHide false, the overlay stays until something else hides it.
        this.mAutoHideControlHandler.removeCallbacks(this.mHideControlRunnable);
        this.mAllowHideControlRunnable = false;
        if (autoHide) {
            this.mAutoHideControlHandler.postDelayed(this.mHideControlRunnable, (long) 5000);
            this.mAllowHideControlRunnable = true;
        }
    }

    @Override
    protected void hideControls() {
        // Visibility becomes GONE only when the fade ends, so isRemoteShowing still reports true
        // during the fade-out.
        if (mRootRemoteView.getVisibility() != View.GONE) {
            YoYo.with(Techniques.FadeOut).withListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mRootRemoteView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            }).duration(mShowRemoteAnimationDuration).playOn(mRootRemoteView);
        }
    }

    /**
     * Looks up the views if initView has not run yet, so the visibility check has a view to read.
     */
    private boolean isRemoteShowing() {
        if (mRootRemoteView == null) {
            initView();
        }
        return mRootRemoteView.getVisibility() == View.VISIBLE;
    }

    private void refreshFullScreenButton() {

    }

    private int mCurrentOrientation;
    private boolean mIsFullScreen;

    /**
     * Landscape counts as full screen; onClickBack reads this flag.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mCurrentOrientation = newConfig.orientation;
        if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            mIsFullScreen = true;

        } else {
            mIsFullScreen = false;
        }
        refreshFullScreenButton();
    }

    @Override
    protected void onClickBack() {
        // In full screen, back also requests portrait orientation after the base handling runs.
        super.onClickBack();
        if (mIsFullScreen) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Two stages: the centre icon becomes visible and zooms in over 400 ms, then fades out over
     * 250 ms and is set to GONE.
     */
    private void popCenterAnimation() {
        YoYo.with(Techniques.ZoomIn)
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        mPlayPauseCenterImageView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        YoYo.with(Techniques.FadeOut)
                                .withListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        mPlayPauseCenterImageView.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {

                                    }
                                })
                                .duration(mPopOutAnimationDuration)
                                .playOn(mPlayPauseCenterImageView);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                })
                .duration(mPopInAnimationDuration)
                .playOn(mPlayPauseCenterImageView);
    }


    public void setCurrentPlayingIndex(int currentPlayingIndex) {
        mCurrentPlayingIndex = currentPlayingIndex;
    }

    public int getCurrentPlayingIndex() {
        return mCurrentPlayingIndex;
    }

    /**
     * Sets the music stream to its current level with FLAG_SHOW_UI, so the volume does not change
     * but the system volume panel appears.
     */
    private void showVolumnControl() {
        AudioManager audio = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        int currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC,
                currentVolume, AudioManager.FLAG_SHOW_UI);
    }

    /**
     * The null check covers calls made before initView has looked up the indicator.
     */
    private void showLoading(boolean isLoading) {
        if (mLoadingProgress == null) {
            return;
        }
        if (isLoading) {
            mLoadingProgress.setVisibility(View.VISIBLE);
        } else {
            mLoadingProgress.setVisibility(View.GONE);
        }
    }


    /**
     * Base-class hook at the start of a prepare; shows the loading indicator.
     */
    @Override
    protected void onStartPreparePlayer() {
        super.onStartPreparePlayer();
        showLoading(true);
    }

    /*****************************
     * Analytics
     *****************************/

    private void sendGoogleAnalyticsPageSelect(final int index) {
        // isBuffet decides which of the two analytics paths handles the page event.
        if (isBuffet()) {
            sendGoogleAnalyticsPageSelectBuffet(index);
        } else {
            sendGoogleAnalyticsPageSelectMelnevex(index);
        }
    }

    private void sendGoogleAnalyticsPageSelectBuffet(final int index) {
    }

    private void sendGoogleAnalyticsPageSelectMelnevex(final int index) {
        // Skips the event when the same chapter is prepared again. The mark is updated only after
        // an event is sent.
        if (markChapterindex == index) {
            return;
        }
        // This value is the parent course ID, not the chapter's own id. A null or empty value, and
        // likewise the root name, is sent as "".
        String chapterId = getPlayingCourseOutlineModel().getParentCourseID();
        if (TextUtils.isEmpty(chapterId)) {
            chapterId = "";
        }
        if (TextUtils.isEmpty(mRootName)) {
            mRootName = "";
        }
        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
        // The custom dimensions carry the content type, the course id, the root name and the
        // chapter index.
        eventBuilder.setCustomDimension(6, "video");
        eventBuilder.setCustomDimension(8, chapterId);
        eventBuilder.setCustomDimension(12, mRootName); // root_name
        eventBuilder.setCustomDimension(9, String.valueOf(index));
        ((AnalyticsTracker) LibraryManager.getDefault().getAppContext()).trackEvent("reader", eventBuilder);

        markChapterindex = index;
    }

    private boolean isBuffet() {
        // Counts as buffet when the library's code equals the app name, or when the default
        // password level is 0.
        boolean isProtectContain = LibraryManager.getDefault().getMeCode().equals(StorageConfig.appName);
        int defaultPasswordLevel = ParentalControlPrefs.getDefaultPasswordLevel(null, 2);//default level 2
        return isProtectContain || defaultPasswordLevel == 0;
    }

    /**
     * Must be set before the first analytics event to appear in it; otherwise "" is sent.
     */
    public void setRootName(String root_name) {
        this.mRootName = root_name;
    }

    /*****************************
     * Lifecycle Callbacks
     *****************************/

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onStartCalled() {
        // With no content URI nothing happens. If no player exists yet, one is prepared. Coming
        // back from the outline un-backgrounds the player; otherwise playback resumes only if it
        // was playing at pause.
        if (contentUri != null) {
            if (player == null) {
                preparePlayer(true);
            } else if (mOnCourseOutlineOpen) {
                player.setBackgrounded(false);
            } else {
                if (mIsPlayingOnPaused) {
                    player.getPlayerControl().start();
                }
            }
        }
        // Cleared on every start so a later ordinary pause is not treated as opening the outline.
        mOnCourseOutlineOpen = false;
    }

    @Override
    protected void onPauseCalled() {
        // The state is recorded before pausing, so onStartCalled knows whether to resume. The try
        // catches failures such as a missing player.
        mIsPlayingOnPaused = getPlayerControl().isPlaying();
        try {
            if (!enableBackgroundAudio) {
                releasePlayer();
            } else {
                if (mOnCourseOutlineOpen) {
                    // While the outline is open, the player is backgrounded rather than paused;
                    // onStartCalled reverses this.
                    player.setBackgrounded(true);
                } else {
                    player.getPlayerControl().pause();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
