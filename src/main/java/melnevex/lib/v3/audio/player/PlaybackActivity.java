/*
 * Runs the full-screen player for the current audio book. It binds to MusicService and mirrors the
 * service's state on the main screen and, while it is open, in a playlist dialog. After onCreate,
 * setupLayout starts the binding, and serviceConnection wires the listeners once the service is
 * connected. The first update then calls setUpControls and starts progressUpdater, a one-second
 * poll that keeps both seek bars in step and keeps seeks inside the buffered range. The same
 * screen also handles bookmarks, the share menu, the sleep timer and volume restore. For
 * read-online books it extends the borrow every four minutes and returns the item when the user
 * leaves. Most handlers share the musicService, bufferPosition and mPlaylistHolder fields and
 * depend on them being set first.
 */
package melnevex.lib.v3.audio.player;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import auth.callback.RefreshCallback;
import app.auth.model.ResultRequest;
import app.auth.model.ReturnItemResponse;
import melnevex.lib.AnalyticsTracker;
import melnevex.lib.CommonUtil;
import melnevex.lib.R;
import melnevex.lib.analytics.BaseActivity2;
import melnevex.lib.app.StorageConfig;
import melnevex.lib.data.database.OrmUserLibraryDatabaseManager;
import melnevex.lib.net.TkAccountManager;
import melnevex.lib.callback.ResultListener;
import melnevex.lib.ookbeeme.service.ApiCallback;
import melnevex.lib.ookbeeme.service.ApiError;
import melnevex.lib.ookbeeme.service.ApiRequestService;
import melnevex.lib.ookbeeme.service.SessionManager;
import melnevex.lib.ookbeeme.service.audioapi.ShareCore;
import melnevex.lib.ookbeeme.service.audioapi.ShareInfo;
import melnevex.lib.runtime.permission.PermissionChecker;
import melnevex.lib.share.FacebookShareHelper;
import melnevex.lib.ui.listener.UiListener;
import melnevex.lib.v3.audio.AudioBook;
import melnevex.lib.v3.audio.AudioChapter;
import melnevex.lib.v3.audio.model.ObAudioBookmark;
import melnevex.lib.v3.audio.player.download.AudioDownloader;
import melnevex.lib.v3.config.LibraryManager;
import melnevex.lib.v3.data.adapter.facebookshare.AudioFacebookShareInfo;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.lib.ui.custom.menu.ActionMenuItem;
import melnevex.lib.ui.custom.menu.ActionPopupMenu;
import melnevex.lib.v3.storage.DeviceInfo;

/**
 * Overrides the BaseActivity2 hooks refresh, getScreenName and update. Everything that touches
 * musicService assumes the binding has finished, which is true once updateListener has run
 * setUpControls.
 */
public class PlaybackActivity extends BaseActivity2 {
  private TextView mBookmarkAddView;
  private TextView mBookmarkListView;
  private TextView elapsedTimeView, remainingView, chapterno, chapterCountDownload, authorView,
      titleView, chapterView, descriptionView, mOverlayText;
  private SeekBar seekBar, volumeSeekBar1;
  /**
   * Runs the share-info request for fetchShareInfo. It is started in onStart and told to stop in
   * onStop, so share actions work only while the activity is started.
   */
  private ApiRequestService shareSpiceManager =
      new ApiRequestService(JacksonSpringAndroidSpiceService.class);

  private ImageView playPause,
      skip,
      blurredBackground,
      speedButton,
      coverImage,
      closeButton,
      skipBack,
      seekBackButton,
      bookmarkBtn,
      shareButton,
      mFavoriteButton;
  private ImageLoader imageLoader;
  /**
   * Both are set when the cover finishes loading. bitmapBlur is handed to PlaylistDialog when the
   * dialog is first built, so a dialog built before the cover arrives gets null.
   */
  private Bitmap mBitMap, bitmapBlur;
  private TextView mSpeedLabel, mPlaylistButton;
  private ContextHolder contextHolder;
  private boolean isLoaded = false;
  private View mHintView;
  /**
   * Chosen by bindMusicService. When true and the service is not yet prepared, onServiceConnected
   * waits for service updates through the listeners; otherwise it fires both listeners at once.
   */
  private boolean withService = true;
  /**
   * Set by goBack when the user leaves before the service connects; onServiceConnected then stops
   * the service instead of wiring it up.
   */
  private boolean finish = false;
  /**
   * Copied from the service's current position by updateBufferPosition. It serves as the buffered
   * end for the secondary progress, for the offline pause and for the seek limits in
   * getBufferLimit.
   */
  private int bufferPosition = 0;
  private Dialog bookmarkDialog;
  /** Holds the seek position */
  private int elapsedTime;
  private Context context = this;
  /** Held instance of our background music service */
  private MusicService musicService;
  /** Boolean for checking bound status */
  private boolean bound = false;
  /**
   * Set in onDestroy so that any run of progressUpdater still queued drops the service reference
   * and stops rescheduling.
   */
  private boolean isFinish = false;
  /** Built-in formatter for time in milliseconds */
  private TimeFormatter timeFormatter;

  private View barLayout;
  private PlaylistDialog mPlaylistDialog;
  /**
   * Captured in onCreate only when the tabletFlag resource is false, and given back to
   * setRequestedOrientation in onPause.
   */
  private int orientation;
  /**
   * Set true in onCreate when R.bool.tabletFlag is false. onConfigurationChanged uses it to decide
   * whether landscape gets the landscape layout.
   */
  private boolean isTablet;
  /**
   * checkPermission requests the permission once; a second call while it is still denied finishes
   * the activity.
   */
  private boolean isRetryPermissionDenied;
  /**
   * Set by setupLayout. While true, onResume and onConfigurationChanged skip checkPermission.
   */
  private boolean isFirstCreated;
  /**
   * Filled by the borrow-extension runnable from the local library record. confirmReturn returns
   * the item only when it is non-null and otherwise just goes back.
   */
  private String userLibraryId;
  /**
   * Schedules progressUpdater. Its callbacks are removed while the user drags a seek bar, on
   * chapter skips and in onDestroy.
   */
  private final Handler mProgressHandler = new Handler();
  private final Handler mUiHandler = new Handler();
  private boolean mIsBackground = false;
  private boolean userSeeking = false;
  /**
   * Last music-stream volume read from AudioManager. It is refreshed through onVolumeChanged, and
   * the speed button sets the stream back to it.
   */
  private int currentVolume = 0;
  private AudioManager audioManager;
  private AlertDialog stopAlertDialog;
  private boolean mAutoNext = false;

  /**
   * Constructed with this activity. setUpControls registers it for Settings.System changes and
   * onDestroy unregisters it.
   */
  private ActivityContentObserver mContentObserver = new ActivityContentObserver(new Handler(), this);

  /**
   * Taken from the "tk_readonline" intent extra, false by default. It turns on the borrow
   * extension and makes back press return the item.
   */
  private boolean isReadOnline;

  private AudioBook audioBook;
  private String authorName;
  /**
   * Set by PlaylistDialog.dataPrepared and cleared when the dialog is dismissed. Every mirror
   * update checks it for null first.
   */
  private PlaylistDialog.PlaylistViewHolder mPlaylistHolder;

  /**
   * Rebuilt on each updateListener run and on each Sleep Timer menu action; onDestroy cancels any
   * pending sleep.
   */
  private SleepTimerDialog sleepTimerDialog;
  /**
   * Built in setUpControls and shared by the main seek bar and the playlist seek bar, so either
   * bar drives the same seek logic.
   */
  private SeekBar.OnSeekBarChangeListener seekBarChangeListener;

  @Override
  protected void refresh() {
  }

  @Override
  protected String getScreenName() {
    // getScreenName also names the screen that trackChapter reports.
    return "reader";
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Starts the request service that fetchShareInfo executes on; it is paired with shouldStop in
    // onStop.
    shareSpiceManager.start(this);
  }

  private boolean canShowSharing() {
    // Compares the two LibraryManager values with ==. Only when it is true does
    // serviceCallback.onStart send view-time tracking.
    return LibraryManager.getInstance().getAppKey() == LibraryManager.getInstance().getMeCode();
  }

  @Override
  public void update(Observable o, Object arg) {
  }

  /**
   * Delivers share data for the current book, caching the first successful response. Later calls
   * answer synchronously from the cache. On error the callback is never invoked, so share actions
   * then do nothing.
   */
  public void fetchShareInfo(final ApiCallback<ShareCore> callback) {
    // The request is built once, for whichever book is current on the first call, and then reused.
    if (shareRequest == null) {
      shareRequest = SessionManager.getInstance()
          .getApiClient()
          .getAudioCatalogApi()
          .requestShareInfo("" + AudioBook.getCurrent().getAudioId(), StorageConfig.appName);
    }

    if (cachedShareInfo == null) {
      shareSpiceManager.execute(shareRequest, new ApiCallback<ShareCore>() {
        @Override
        public void onSuccess(ShareCore response) {
          cachedShareInfo = response;
          callback.onSuccess(response);
        }

        @Override
        public void onError(ApiError spiceError) {

        }
      });
    } else {
      callback.onSuccess(cachedShareInfo);
    }
  }

  /** Receiver for connectivity changes */
  protected class ConnectivityReceiver extends BroadcastReceiver {
    /**
     * onResume sets the flag before each registration, so the sticky broadcast that a
     * registration delivers is skipped. Later broadcasts with connectivity restored re-sync the
     * position and resume playback or downloading.
     */
    boolean firstReceive = true;

    @Override
    public void onReceive(Context context, Intent intent) {
      try {
        // A null action throws here, and the catch below swallows it.
        if (!intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
          return;
        }
        boolean noConnectivity =
            intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        // A broadcast reporting no connectivity only clears firstReceive. A later broadcast with
        // connectivity present re-syncs the position and restarts playing or downloading.
        if (!firstReceive && musicService != null && !noConnectivity) {
          musicService.syncPosition();
          musicService.playOrDownload();
        }
        firstReceive = false;
      } catch (Exception e) {
      }
    }
  }

  protected final IntentFilter mIntentFilter =
      new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
  protected final ConnectivityReceiver mReceiver = new ConnectivityReceiver();

  /**
   * A one-shot listener for the first service update after binding. It installs the controls,
   * creates the sleep timer, draws the progress and display, and after one second makes sure
   * playback has started. It then removes itself, so later updates reach only
   * bufferUpdateListener.
   */
  private MusicService.ServiceListener updateListener = new MusicService.ServiceListener() {
    @Override
    public void onUpdate() {
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          try {
            if (musicService == null) {
              return;
            }
            // setUpControls needs a live musicService, which is why the null check comes first.
            setUpControls();
            sleepTimerDialog = new SleepTimerDialog(context, musicService, PlaybackActivity.this);

            // Calling run directly draws the position now; the poll keeps rescheduling itself if
            // the service is still preparing.
            progressUpdater.run();
            updateDisplay();
            Handler handler = new Handler();
            // Delayed by 1000 ms. If the service is gone by then, it rebinds instead of starting
            // playback.
            handler.postDelayed(new Runnable() {
              @Override
              public void run() {
                if (musicService == null) {
                  restartService();
                  return;
                }
                if (!musicService.isPlaying()) {
                  musicService.startPlayback();
                }
                seekBar.setProgress((int) musicService.getDuration());
                if (mPlaylistHolder != null) {
                  mPlaylistHolder.seekBar.setProgress((int) musicService.getDuration());
                }
              }
            }, 1000L);

            // Unregisters from inside its own callback, so this setup runs once per registration.
            if (updateListener != null && musicService != null) {
              musicService.removeServiceListener(updateListener);
            }
          } catch (Exception e) {
          }
        }
      });
    }
  };
  /**
   * Stays registered. Each service update redraws progress and display on the UI thread.
   */
  private MusicService.ServiceListener bufferUpdateListener = new MusicService.ServiceListener() {
    @Override
    public void onUpdate() {
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          progressUpdater.run();
          updateDisplay();
        }
      });

    }
  };

  /** Update the buffered position to match the music service */
  private void updateBufferPosition() {
    bufferPosition = musicService.getCurrentPosition();
  }

  /**
   * Menu items that no shown code adds to a menu; the popup builds its own items.
   */
  private ActionMenuItem shareMenuItem = new ActionMenuItem(0, "Share", null);
  private ActionMenuItem sleepTimerMenuItem = new ActionMenuItem(1, "Sleep Timer", null);
  /**
   * Shown as "Speed " plus this text by updateDisplay.
   */
  private String speedText = "1x";
  /**
   * Set by the play/pause click and cleared again when serviceCallback.onStop fires.
   */
  private boolean pauseBtnClick = false;

  PlayerMarker playlistCallback = new PlayerMarker() {
  };

  /**
   * PlaylistListener
   */
  PlaylistListener playlistListener = new PlaylistListener() {
    // Ignores taps on the chapter that is still downloading, which is tracked in mChapterIndex.
    // For example, while chapter 3 reports 40%, mChapterIndex is 3 and selecting row 3 does
    // nothing.
    @Override
    public void onChapterSelected(final int selectedPosition) {
      if (musicService == null) {
        return;
      }
      if (selectedPosition == mChapterIndex) {
        return;
      }

      // Runs even when the service is already loading a chapter. In that case nothing else
      // happens.
      musicService.stopOtherPlayer();
      if (!musicService.isLoadingChapter()) {
        hideLoading(true);

        // The new chapter starts 1800 ms after the tap: auto-next is enabled, the chapter plays
        // and polling restarts.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
          @Override
          public void run() {
            resetSeekBar();
            musicService.setAutoNext(true);
            musicService.playChapter(selectedPosition);
            mProgressHandler.post(progressUpdater);
          }
        }, 1800L);
      }
    }

    @Override
    public void onChapterRemoved(int parentIndex) {
      if (musicService == null) {
        return;
      }
      if (!(musicService.getCurrentChapter() == parentIndex && musicService.isPlaying())) {
        AudioDownloader downloader = (AudioDownloader) musicService.getTracks().get(parentIndex);
        File file = downloader.getLocalFile();
        if (file.exists()) {
          file.delete();
        }
      }

      // Only while the playlist is visible does it redraw the row, mark downloads unfinished and,
      // when the current track is not active, queue the next chapter download.
      if (mPlaylistDialog != null && mPlaylistDialog.isShowing()) {
        if (mPlaylistHolder != null) {
          mPlaylistHolder.adapter.notifyItemChanged(parentIndex);
        }
        musicService.setDownloadFinished(false);
        if (musicService.isCurrentTrackActive()) {
          return;
        }
        musicService.downloadNextChapter();
      }
    }

    @Override
    public void onChapterPlay(int chapterIndex) {
      if (musicService == null) {
        return;
      }
      // Redraws every row so the playing marker moves to the new chapter.
      musicService.playTrackAt(chapterIndex);

      if (mPlaylistHolder != null) {
        mPlaylistHolder.adapter.notifyDataSetChanged();
      }
    }
  };

  /**
   * Polls the service while playback runs and keeps the seek bar in sync.
   */
  private final Runnable progressUpdater = new Runnable() {
    @Override
    public void run() {
      // After onDestroy the poll releases the service reference and does not reschedule.
      if (isFinish) {
        musicService = null;
        return;
      }

      if (musicService.getAudioPlayer() == null) {
        return;
      }

      // While the track is preparing, the poll checks again in one second without touching the UI.
      if (!musicService.isPrepared()) {
        mProgressHandler.postDelayed(this, 1000L);
        return;
      }

      updateSeekBar();

      // The buffered end is refreshed after the seek bar is redrawn, so the secondary progress
      // shows the newest value.
      updateBufferPosition();

      seekBar.setSecondaryProgress(bufferPosition);
      if (mPlaylistHolder != null) {
        mPlaylistHolder.seekBar.setSecondaryProgress(bufferPosition);
      }

      // Playback caught up with the buffer while offline: pause it
      if ((musicService.getCurrentPosition() > bufferPosition
          || musicService.getCurrentPosition() >= getBufferLimit())
          && bufferPosition != seekBar.getMax()
          && !DeviceInfo.isNetworkAvailable(PlaybackActivity.this)) {
        try {
          if (musicService.isPlaying()) {
            musicService.pausePlayback();
            Toast.makeText(PlaybackActivity.this, ERROR_NO_NETWORK, Toast.LENGTH_SHORT).show();
          }
        } catch (Exception e) {

        }
      }

      // In normal playback the poll reschedules every second and stops here. Only before the
      // service starts, or on its first play, does it fall through.
      if (musicService.isServiceStarted() && !musicService.isFirstPlay()) {
        mProgressHandler.postDelayed(this, 1000L);
        return;
      }
      userSeeking = true;
      mAutoNext = false;

      // In the fall-through case, polling continues only when the service asks for it.
      if (musicService.shouldKeepUpdating()) {
        mProgressHandler.postDelayed(this, 1000L);
      }
    }
  };

  /**
   * update services callback
   */
  private PlaybackCallback serviceCallback = new PlaybackCallback() {
    @Override
    public void onStart() {

      // Moved to the UI thread because the display update touches views.
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          updateDisplay();

          // Sends view-time tracking only for the app that canShowSharing allows, with a tracker
          // available and a bound service. The elapsed seconds value is passed for both of the
          // last two arguments.
          if (canShowSharing() && getTracker() != null && musicService != null) {
            String loginProvider = String.valueOf(SessionManager.getInstance()
                .getSession()
                .getUser()
                .getToken()
                .getPermissionLevel());
            boolean isAppUser = SessionManager.getInstance().getSession().isSubscribed();

            audioBook = AudioBook.getCurrent();

            // The chapter number comes from the book's chapter list, indexed by the service's
            // current chapter.
            getTracker().trackViewTime(SessionManager.getInstance().getServicePath(), "" + audioBook.getAudioId(),
                audioBook.getName(),
                "" + ((AudioChapter) audioBook.getChapters().get(musicService.getCurrentChapter())).getNumber(),
                isAppUser, loginProvider, musicService.getElapsedSeconds(), musicService.getElapsedSeconds());
          }
        }
      });
    }

    @Override
    public void onStop() {
      // Unlike onStart, this runs on whatever thread the service calls it from.
      if (pauseBtnClick) {
        pauseBtnClick = false;
      }
      progressUpdater.run();
      updateDisplay();
    }
  };

  /**
   * Opens the overflow popup with Sleep Timer (id 5) and Share (id 1). Share carries the sub-items
   * Back (-1), Facebook (7), Twitter (8), Mail (9) and Message (10). onAction dispatches on these
   * ids; any other id, Share itself included, falls to the default and does nothing.
   */
  View.OnClickListener playlistClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {

      ActionMenuItem close =
          new ActionMenuItem(-1, "Back", getResources().getDrawable(R.drawable.backIcon));
      ActionMenuItem sleepTimer =
          new ActionMenuItem(5, "Sleep Timer", getResources().getDrawable(R.drawable.sleepTimerIcon));
      ActionMenuItem share =
          new ActionMenuItem(1, "Share", getResources().getDrawable(R.drawable.shareIcon));

      ActionMenuItem facebook =
          new ActionMenuItem(7, "Facebook", getResources().getDrawable(R.drawable.facebookIcon));
      ActionMenuItem twitter =
          new ActionMenuItem(8, "Twitter", getResources().getDrawable(R.drawable.twitterIcon));
      ActionMenuItem mail =
          new ActionMenuItem(9, "Mail", getResources().getDrawable(R.drawable.mailIcon));
      ActionMenuItem message =
          new ActionMenuItem(10, "Message", getResources().getDrawable(R.drawable.messageIcon));

      List<ActionMenuItem> listOfShare = new ArrayList<>();
      listOfShare.add(close);
      listOfShare.add(facebook);
      listOfShare.add(twitter);
      listOfShare.add(mail);
      listOfShare.add(message);

      share.setSubItems(listOfShare);

      List<ActionMenuItem> listOfAction = new ArrayList<>();
      listOfAction.add(sleepTimer);
      listOfAction.add(share);
      ActionPopupMenu mQuickAction = new ActionPopupMenu(context, 1, R.layout.layoutPopup);
      mQuickAction.setOnActionListener(new ActionPopupMenu.OnActionListener() {
        @Override
        public void onAction(ActionPopupMenu source, int pos, int actionId, List<ActionMenuItem> subActions) {

          // Rebuilds the sleep timer dialog against the current service, shows it and restarts
          // polling.
          if (actionId == 5) {
            sleepTimerDialog = new SleepTimerDialog(context, musicService, PlaybackActivity.this);
            // Display the Dialog
            sleepTimerDialog.setupAndShow();
            sleepTimerDialog.showDialog();
            mProgressHandler.post(progressUpdater);
            return;
          }

          switch (actionId) {
            case 7:

              // Shares the link, name, description and picture from the share info through
              // FacebookShareHelper. The share result callbacks are empty.
              fetchShareInfo(new ApiCallback<ShareCore>() {
                @Override
                public void onSuccess(ShareCore response) {
                  ShareInfo data = response.getData();
                  AudioFacebookShareInfo facebookShareInfo = new AudioFacebookShareInfo(data);

                  FacebookShareHelper helper = new FacebookShareHelper(PlaybackActivity.this, 999);
                  helper.shareLink(facebookShareInfo.getName(), facebookShareInfo.getDescription(), facebookShareInfo.getPictureURL(),
                      Uri.parse(facebookShareInfo.getShareLink()), new FacebookCallback<Sharer.Result>() {
                        @Override
                        public void onSuccess(Sharer.Result result) {
                        }

                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onError(FacebookException e) {
                        }
                      });
                }

                @Override
                public void onError(ApiError spiceError) {

                }
              });

              break;
            case 8:
              // Sends the share link to the Twitter app package. If that app is not installed,
              // ActivityNotFoundException makes it open the web tweet-intent URL with the same
              // link URL-encoded in both the text and t parameters.
              fetchShareInfo(new ApiCallback<ShareCore>() {
                @Override
                public void onSuccess(ShareCore response) {
                  String shareTitle = "" + response.getData().getLinkUrl();

                  Intent tweetIntent = new Intent(Intent.ACTION_SEND);
                  tweetIntent.putExtra(Intent.EXTRA_TITLE, shareTitle);
                  tweetIntent.putExtra(Intent.EXTRA_TEXT, shareTitle);
                  tweetIntent.setType("text/plain");
                  tweetIntent.setPackage("com.twitter.android");
                  Intent intent = null;
                  try {
                    context.startActivity(tweetIntent);
                  } catch (ActivityNotFoundException ex) {
                    try {
                      intent = new Intent(Intent.ACTION_VIEW,
                          Uri.parse("https://twitter.com/intent/tweet?text=" + URLEncoder.encode(shareTitle, "UTF-8") + "&t=" + URLEncoder.encode(String.valueOf(shareTitle), "UTF-8")));
                    } catch (UnsupportedEncodingException e) {
                      e.printStackTrace();
                    }

                    context.startActivity(intent);
                  }
                }

                @Override
                public void onError(ApiError spiceError) {

                }
              });

              break;
            // Mail and Message build the same plain-text ACTION_SEND with the share title and
            // link, with no chooser. The system resolves the target.
            case 9:
              fetchShareInfo(new ApiCallback<ShareCore>() {
                @Override
                public void onSuccess(ShareCore response) {
                  Intent intent = new Intent(Intent.ACTION_SEND);
                  intent.setType("text/plain");
                  intent.putExtra(Intent.EXTRA_TITLE, response
                      .getData()
                      .getTitle());
                  intent.putExtra(Intent.EXTRA_TEXT, response
                      .getData()
                      .getLinkUrl());
                  context.startActivity(intent);
                }

                @Override
                public void onError(ApiError spiceError) {

                }
              });

              break;
            case 10:
              fetchShareInfo(new ApiCallback<ShareCore>() {
                @Override
                public void onSuccess(ShareCore response) {
                  Intent sendIntent = new Intent(Intent.ACTION_SEND);
                  sendIntent.setType("text/plain");
                  sendIntent.putExtra(Intent.EXTRA_TITLE, response
                      .getData()
                      .getTitle());
                  sendIntent.putExtra(Intent.EXTRA_TEXT, response
                      .getData()
                      .getLinkUrl());
                  context.startActivity(sendIntent);
                }

                @Override
                public void onError(ApiError spiceError) {

                }
              });

              break;
            default:
              break;
          }
        }
      });
      mQuickAction.setItems(listOfAction);
      mQuickAction.show(v);
    }
  };

  /**
   * Lazily set by fetchShareInfo and kept for the life of the activity, together with the cached
   * response below.
   */
  private com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<ShareCore> shareRequest = null;
  private ShareCore cachedShareInfo = null;

  /**
   * Connection to the service.
   */
  private ServiceConnection serviceConnection = new ServiceConnection() {

    @Override
    public void onServiceDisconnected(ComponentName name) {
      bound = false;
      musicService = null;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
      Intent intent = new Intent(PlaybackActivity.this, MusicService.class);
      // Also starting the service keeps it alive after onDestroy unbinds, so playback can outlive
      // this screen.
      startService(intent);

      bound = true;
      musicService = ((MusicService.LocalBinder) service).getService();
      musicService.setReadOnline(isReadOnline);

      if (musicService == null) {
        restartService();
        return;
      }

      // Hands the service to the screen in order: resume, playback listener, then either stop (if
      // the user already left) or progress listener and updates.
      musicService.resume();

      musicService.addListener(downloadListener);

      if (finish) {
        musicService.stopSelf();
        return;
      }
      musicService.setProgressListener(serviceCallback);
      // A fresh service that is still preparing is left to call the update listeners itself. An
      // already prepared or reused service gets both updates right away.
      if (withService && !musicService.isPrepared()) {
        musicService.addServiceListener(updateListener);
        musicService.addServiceListener(bufferUpdateListener);
      } else {
        updateListener.onUpdate();
        bufferUpdateListener.onUpdate();
      }

      musicService.setActivity(PlaybackActivity.this);
      IntentFilter filter = new IntentFilter();
      filter.addAction("ACTION_PLAYBOOKMARK");
      // Registered on each connection; onDestroy unregisters it inside a try.
      registerReceiver(bookmarkReceiver, filter);

      registerChapterListener();
    }
  };

  private final String ERROR_NO_NETWORK = "No network connection ";
  private final String ERROR_IS_NOT_DOWNLOADED = "Chapter is not downloaded";
  /**
   * Index of the chapter whose download is in progress, or -1 when none is.
   */
  private int mChapterIndex = -1;
  private boolean isResume = true;
  /**
   * Last download percentage drawn in the playlist, used to skip redundant row redraws.
   */
  private int currentProgress = 0;

  /**
   * Receives playback and download events from the service.
   */
  private PlaybackListener downloadListener = new PlaybackListener() {

    @Override
    public void onPlaybackStarted() {
      // Passing false runs hideMainPopup, clearing the loading state once audio plays.
      hideLoading(false);
    }

    @Override
    public void onPlaybackEnded() {
      if (musicService == null) {
        hideLoading(true);
        bindMusicService();
        return;
      }
      // For example, with 5 tracks and chapter index 4 playing, the last track has ended, so
      // playback pauses. On any earlier index the loading view is shown while the next chapter
      // comes in.
      int total_item = musicService.getTracks().size();
      int c_position = musicService.getCurrentChapter();
      remainingView.setText("-0.00");
      if (c_position != total_item - 1) {
        hideLoading(true);
      } else {
        musicService.pausePlayback();
      }
    }

    @Override
    public void onPlaybackPaused() {
      if (musicService == null) {
        restartService();
        return;
      }
      // Keeps the loading view up while a chapter load caused the pause, and otherwise clears it.
      if (!musicService.isLoadingChapter()) {
        hideLoading(false);
      } else {
        hideLoading(true);
      }
    }

    @Override
    public void onError(final int errorCode) {
      PlaybackActivity.this.runOnUiThread(new Runnable() {

        @Override
        public void run() {
          // 9: the chapter file is missing
          if (9 == errorCode) {
            Toast.makeText(PlaybackActivity.this, ERROR_IS_NOT_DOWNLOADED, Toast.LENGTH_SHORT)
                .show();
          } else {
            Toast.makeText(PlaybackActivity.this, ERROR_NO_NETWORK, Toast.LENGTH_SHORT)
                .show();
          }
          hideLoading(false);

          updateDisplay();
        }

      });
    }

    @Override
    public void onStopRequested() {
      stopAndFinish();
    }

    @Override
    public void onPlaylistRefresh() {
      if (mPlaylistDialog != null) {
        mPlaylistDialog.refreshList(true);
      }
    }

    @Override
    public void onDownloadProgress(AudioDownloader audioDownloader, int index, int progress) {
      // The index is recorded even when the playlist is hidden, because onChapterSelected relies
      // on it. A finished download (100 or more) clears it, so its chapter can be selected.
      mChapterIndex = progress >= 100 ? -1 : index;
      if (mPlaylistDialog != null && mPlaylistDialog.isShowing()) {
        // Rows are redrawn only when the percentage changes. At 100 or more the counter resets, so
        // the next download starts from 0.
        if (currentProgress == progress) {
          return;
        }
        if (progress >= 100) {
          currentProgress = 0;
          return;
        }
        currentProgress = progress;
        mPlaylistHolder.adapter.notifyItemChanged(index);
      }
    }

    @Override
    public void onDownloadUpdated() {
      // Redraws the whole playlist on the UI thread; any exception is swallowed.
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          try {
            if (mPlaylistDialog != null && mPlaylistDialog.isShowing()) {
              mPlaylistHolder.adapter.notifyDataSetChanged();
            }
          } catch (Exception e) {
          }
        }
      });
    }

    @Override
    public void onChapterLoaded() {

    }

    @Override
    public void onProgress(int bstartByte, int totalbyte) {
    }

    @Override
    public void onPositionChanged(long pos, long len) {

    }

    @Override
    public void onBufferingStart() {
    }

    @Override
    public void onBufferingEnd() {
    }
  };
  /**
   * Registered with the service by registerChapterListener; it sends an analytics screen view for
   * each chapter change.
   */
  private UiListener chapterListener = new UiListener() {
    @Override
    public void onChapterChanged(int position) {
      trackChapter(position);
    }
  };
  /**
   * Handles "ACTION_PLAYBOOKMARK" broadcasts whose "STOP" extra is a chapter index and whose
   * "PAUSE" extra is a position. A broadcast without "STOP" is ignored.
   */
  private final BroadcastReceiver bookmarkReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent.getExtras().containsKey("STOP")) {

        // Jumping to another chapter shows the loading view and adds a one-shot listener. On the
        // next service update it starts playback and removes itself. For example, current chapter
        // 1 with STOP=3 and PAUSE=120 loads chapter 3 at 120 and then plays.
        if (musicService.getCurrentChapter() != intent.getExtras().getInt("STOP")) {
          hideLoading(true);
          MusicService.ServiceListener pauseListener = new MusicService.ServiceListener() {
            @Override
            public void onUpdate() {
              runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  musicService.startPlayback();
                }
              });
              musicService.removeServiceListener(this);
            }
          };
          musicService.addServiceListener(pauseListener);
        }

        // The seek happens in both cases; only the chapter change needs the restart listener.
        musicService.seekChapter(intent.getExtras().getInt("STOP"),
            intent.getExtras().getLong("PAUSE"));
        mProgressHandler.post(progressUpdater);
        updateDisplay();
      }
    }
  };

  Handler mHandle = new Handler();
  /** Periodically extends the read-online borrow of the current audio book */
  final Runnable runnable = new Runnable() {
    @Override
    public void run() {
      // Looks up the local library record of the current book for the signed-in user. It
      // reschedules itself every 240000 ms (four minutes) only while such a record exists, so a
      // missing book or record ends the loop. The borrow is extended only for read-online books
      // that have an item code.
      if (AudioBook.getCurrent() != null) {
        UserLibraryInfo userLibraryInfo = OrmUserLibraryDatabaseManager.getInstance(PlaybackActivity.this,
            melnevex.lib.api.ServiceManager.getInstance().getStatus().getUserId())
            .getUserLibraryInfo(AudioBook.getCurrent().getAudioId());
        if (userLibraryInfo != null) {
          userLibraryId = userLibraryInfo.getTkItemCode();
          if (userLibraryId != null && isReadOnline) {
            extendBorrow(userLibraryId);
          }
          mHandle.postDelayed(runnable, 240000L);
        }
      }
    }
  };

  /**
   * With the playlist open, shows the dialog's loading view and hides the main controls and
   * loading layout. It returns early if that view is already visible. Without the playlist, it
   * shows both main views.
   */
  private void showMainPopUp() {
    if (mPlaylistHolder != null) {
      if (mPlaylistHolder.loadingView.getVisibility() == View.VISIBLE) {
        return;
      }
      mPlaylistHolder.loadingView.setVisibility(View.VISIBLE);
      findViewById(R.id.mainControls).setVisibility(View.GONE);
      findViewById(R.id.loadingLayout).setVisibility(View.GONE);
    } else {
      findViewById(R.id.mainControls).setVisibility(View.VISIBLE);
      findViewById(R.id.loadingLayout).setVisibility(View.VISIBLE);
    }
  }

  /**
   * Posts to the UI thread so service callbacks can call it from any thread. true runs
   * showMainPopUp and false runs hideMainPopup.
   */
  public void hideLoading(final boolean showPlayBtn) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (showPlayBtn) {
          showMainPopUp();
        } else {
          hideMainPopup();
        }
      }
    });
  }

  /**
   * Exceptions from missing views are swallowed.
   */
  private void hideMainPopup() {
    try {
      findViewById(R.id.mainControls).setVisibility(View.GONE);
      findViewById(R.id.loadingLayout).setVisibility(View.GONE);
      if (mPlaylistHolder != null) {
        mPlaylistHolder.loadingView.setVisibility(View.GONE);
      }
    } catch (Exception e) {

    }
  }

  /**
   * If the running service holds a different book (compared by audio id), it asks to be told when
   * the old service is ready, stops it, and binds and starts again from that callback, clearing
   * the callback afterwards. Otherwise it binds and starts directly. withService records whether a
   * service instance already existed.
   */
  private void bindMusicService() {
    final Intent intent = new Intent(this, MusicService.class);
    if (MusicService.getInstance() != null
        && AudioBook.getCurrent() != null
        && MusicService.getInstance().getBook() != null
        && AudioBook.getCurrent().getAudioId()
        != MusicService.getInstance().getBook().getAudioId()) {
      // Another book is playing: rebind once the old service has stopped
      withService = true;
      MusicService.getInstance().setCallback(new ServiceReadyListener() {
        @Override
        public void onServiceReady(MusicService service) {
          bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
          startService(intent);
          service.setCallback(null);
        }
      });
      stopService(intent);
      return;
    }

    if (MusicService.getInstance() != null) {
      withService = false;
    } else if (MusicService.getInstance() == null) {
      withService = true;
    }
    bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    startService(intent);
  }

  private void stopMusicService() {
    // Only a started service is stopped. stopAndFinish also calls this from a background thread.
    if (musicService.isServiceStarted()) {
      musicService.stopPlayback();

      Intent intent = new Intent(this, MusicService.class);
      stopService(intent);
    }
  }

  /**
   * Called after the favorite toggle and from every updateDisplay.
   */
  public void updateFavorite(boolean isFavorite) {
    if (isFavorite) {
      mFavoriteButton.setImageDrawable(getResources().getDrawable(R.drawable.favoriteIcon));
    } else {
      mFavoriteButton.setImageDrawable(getResources().getDrawable(R.drawable.favoriteIcon));
    }
  }

  /**
   * change pause icon when isPlaying = true,play icon when isPlaying = false
   *
   * @param isPlaying whether audio is playing
   */
  public void setPlayPauseButton(boolean isPlaying) {
    // Keeps the main button and the playlist button on the same icon.
    if (!isPlaying) {
      playPause.setImageDrawable(getResources().getDrawable(R.drawable.playIcon));
      if (mPlaylistHolder != null) {
        mPlaylistHolder.playPauseButton.setImageDrawable(getResources().getDrawable(R.drawable.playIcon));
      }
    } else {
      playPause.setImageDrawable(getResources().getDrawable(R.drawable.pauseIcon));
      if (mPlaylistHolder != null) {
        mPlaylistHolder.playPauseButton.setImageDrawable(getResources().getDrawable(R.drawable.pauseIcon));
      }
    }
  }

  private static boolean getTabletFlag(Context context) {
    return context
        .getResources()
        .getBoolean(R.bool.tabletFlag);
  }

  private void trackChapter(int index) {
    // The screen name is set before the checks, but a hit is sent only with a bound service, a
    // non-zero book id and a non-null title.
    AnalyticsTracker application = (AnalyticsTracker) getApplication();
    com.google.android.gms.analytics.Tracker tracker =
        application.getTracker(AnalyticsTracker.TrackerType.APP_TRACKER);
    tracker.setScreenName(getScreenName());
    com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder builder = new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder();
    if (musicService == null) {
      return;
    }
    if (musicService.getAudiobook().getAudioId() == 0) {
      return;
    }
    if (musicService.getAudiobook().getTitle() == null) {
      return;
    }
    // Custom dimensions 6, 8, 12 and 9 carry the literal "audio", the book id, the title and the
    // chapter index passed in.
    builder.setCustomDimension(6, "audio");
    builder.setCustomDimension(8, String.valueOf(musicService.getAudiobook().getAudioId()));
    builder.setCustomDimension(12, musicService.getAudiobook().getTitle());
    builder.setCustomDimension(9, String.valueOf(index));
    tracker.send(builder.build());
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();
    // Reads whether the book is read online; a missing intent or extra leaves it false.
    if (intent != null) {
      isReadOnline = intent.getBooleanExtra("tk_readonline", false);
    }

    // When the tabletFlag resource is false, it records the current orientation, requests portrait
    // and picks the layout from that recorded orientation.
    if (!getTabletFlag(this)) {
      isTablet = true;
      orientation = CommonUtil.getOrientation(this);
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      if (orientation == Configuration.ORIENTATION_PORTRAIT) {
        setContentView(R.layout.layout_playback);
      } else {
        setContentView(R.layout.layout_playback_landscape);
      }
    } else {
      setContentView(R.layout.layout_playback);
    }
    setupLayout();
  }

  /**
   * Prepares the screen before the service connects. Controls stay hidden and the loading popup is
   * shown until onServiceConnected or an update clears it.
   */
  private void setupLayout() {
    isFirstCreated = true;

    if (imageLoader == null) {
      imageLoader = ImageLoader.getInstance();
    }

    findViewById(R.id.controlsContainer).setVisibility(View.GONE);

    showMainPopUp();
    setUpComponents();
    // musicService is still null here, so updateDisplay calls restartService, which also reaches
    // bindMusicService. The next line then binds directly as well.
    updateDisplay();
    bindMusicService();

    // Created after binding starts but before any connection callback, which uses it when it
    // formats time.
    if (timeFormatter == null) {
      timeFormatter = new TimeFormatter();
    }
  }

  private void checkPermission() {
    PermissionChecker permissionChecker =
        new PermissionChecker(this, getString(R.string.permissionRationale),
            PermissionChecker.STORAGE);
    // When the permission is granted the whole layout is rebuilt. The first denial requests it
    // with request code 4, and a later call while still denied finishes the activity.
    if (permissionChecker.hasPermission()) {
      setupLayout();
    } else {
      if (isRetryPermissionDenied) {
        finish();
        return;
      }
      permissionChecker.requestPermission(4);
      isRetryPermissionDenied = true;
    }
  }

  private void registerChapterListener() {
    // The chapter listener can only be attached after the service is bound, which is why
    // onServiceConnected calls this.
    musicService.setUiListener(chapterListener);
  }

  private void setUpMiscComponents() {
    // Tapping the hint hides it; hidePopUp shows it again.
    mHintView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mHintView.setVisibility(View.GONE);
      }
    });
  }

  private void setUpComponents() {
    mBookmarkAddView = findViewById(R.id.bookmarkAddView);
    mBookmarkListView = findViewById(R.id.bookmarkListView);
    shareButton = findViewById(R.id.shareButton);
    playPause = findViewById(R.id.playPauseButton);
    skip = findViewById(R.id.nextButton);
    skipBack = findViewById(R.id.previousButton);
    seekBackButton = findViewById(R.id.skipBackButton);
    bookmarkBtn = findViewById(R.id.bookmarkButton);
    closeButton = findViewById(R.id.closeButton);
    blurredBackground = findViewById(R.id.blurredBackground);
    mSpeedLabel = findViewById(R.id.speedLabel);
    mPlaylistButton = findViewById(R.id.playlistButton);
    speedButton = findViewById(R.id.speedButton);
    barLayout = findViewById(R.id.controlsContainer);
    mHintView = findViewById(R.id.hintView);
    mOverlayText = findViewById(R.id.overlayText);
    coverImage = findViewById(R.id.coverImage);

    seekBar = findViewById(R.id.mainSeekBar);

    // The custom progress drawable is applied only on API 21 and later; older devices keep the
    // default bar.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      seekBar.setProgressDrawable(ContextCompat.getDrawable(this, R.drawable.progressDrawable));
    }
    volumeSeekBar1 = findViewById(R.id.volumeSeekBar);

    mFavoriteButton = findViewById(R.id.favoriteButton);

    elapsedTimeView = findViewById(R.id.elapsedTime);
    remainingView = findViewById(R.id.remainingTime);
    chapterno = findViewById(R.id.chapterNumber);
    chapterCountDownload = findViewById(R.id.chapterCount);

    titleView = findViewById(R.id.titleView);
    chapterView = findViewById(R.id.chapterTitle);
    authorView = findViewById(R.id.authorView);
    descriptionView = findViewById(R.id.descriptionView);

    setUpMiscComponents();

    // The cover loads only when the current book has a non-empty second cover URL.
    if (AudioBook.getCurrent() != null && (AudioBook.getCurrent().getCoverUrl2() != null
        && !AudioBook.getCurrent().getCoverUrl2().equals(""))) {
      loadImage(AudioBook.getCurrent().getCoverUrl2(), 0);
    }
  }

  private void loadImage(final String cover, final int retry) {
    // retry starts at 0 and the method stops above 3, so there are four attempts at most: retries
    // 0, 1, 2 and 3, each after a failure or cancel.
    if (retry > 3) {
      return;
    }

    imageLoader.displayImage(cover, coverImage, new ImageLoadingListener() {
      @Override
      public void onLoadingStarted(String imageUri, View view) {
      }

      @Override
      public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        loadImage(cover, retry + 1);
      }

      @Override
      public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // The loaded cover is blurred with radius 20 into the background view, and the blurred
        // copy is kept for the playlist dialog.
        mBitMap = loadedImage;
        bitmapBlur = CommonUtil.blurBitmap(context, mBitMap, 20);
        blurredBackground.setImageBitmap(bitmapBlur);
      }

      @Override
      public void onLoadingCancelled(String imageUri, View view) {
        loadImage(cover, retry + 1);
      }
    });
  }

  private void setUpControls() {
    // Runs again on each call, which happens on the first service update and on every
    // configuration change. The content observer is registered on each call too.
    PlaybackSession.attach(context, musicService, this);
    final Intent resultIntent = new Intent();
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // "Keep Playing" sets result "play" and leaves the audio running. With no player it acts
        // as Stop instead. "Stop" sets result "stop" and shuts everything down. "Cancel" reaches
        // the default and only closes the dialog.
        switch (which) {
          case DialogInterface.BUTTON_NEGATIVE:
            resultIntent.putExtra("result", "play");
            setResult(RESULT_OK, resultIntent);
            if (!musicService.hasPlayer()) {
              onClick(dialog, DialogInterface.BUTTON_POSITIVE);
              return;
            }
            // Calls the superclass directly, because this class's onBackPressed would show this
            // dialog again.
            PlaybackActivity.super.onBackPressed();
            break;

          case DialogInterface.BUTTON_POSITIVE:
            resultIntent.putExtra("result", "stop");
            setResult(RESULT_CANCELED, resultIntent);
            stopAndFinish();
            break;
          default:
            break;
        }
      }
    };

    stopAlertDialog = new AlertDialog.Builder(this).setMessage("Do you want to stop the audio?")
        .setPositiveButton("Stop", dialogClickListener)
        .setNegativeButton("Keep Playing", dialogClickListener)
        .setNeutralButton("Cancel", dialogClickListener)
        .create();

    // AudioManager to control volume
    audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

    getApplicationContext().getContentResolver()
        .registerContentObserver(Settings.System.CONTENT_URI, true,
            mContentObserver);

    updateCurrentVolume();

    contextHolder = new ContextHolder(context);

    bookmarkDialog = new Dialog(context);

    // Previous and next show the loading view and clear the bar before skipping; the skip is
    // ignored while a chapter is loading.
    View.OnClickListener nextBtnListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        hideLoading(true);
        resetSeekBar();
        skipNext();
      }
    };

    View.OnClickListener prevBtnListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        hideLoading(true);
        resetSeekBar();
        skipPrevious();
      }
    };

    /***
     * add bookmark.
     */
    View.OnClickListener addBookmarkListener = new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        bookmarkDialog = new Dialog(context);
        bookmarkDialog.setContentView(R.layout.layout_bookmark_dialog);
        bookmarkDialog.setTitle("Add Bookmark");
        final TextView bookmarkText = bookmarkDialog.findViewById(R.id.bookmarkText);
        final TextView bookmarkSave = bookmarkDialog.findViewById(R.id.bookmarkSave);
        final TextView bookmarkCancel = bookmarkDialog.findViewById(R.id.bookmarkCancel);
        final EditText editText = bookmarkDialog.findViewById(R.id.bookmarkEdit);

        // Position, chapter, title and book id are captured when the dialog opens, not when Save
        // is pressed. The position is multiplied by 1000 before formatting, as everywhere in this
        // class.
        final long pause = musicService.getCurrentPosition();
        final int page = musicService.getCurrentChapter();
        final String chapterText = ((AudioDownloader) musicService.getTracks().get(page)).getTitle();
        final int bookId = musicService.getAudiobook().getAudioId();
        bookmarkText.setText(chapterText + " at " + timeFormatter.formatTime(1000L * pause));

        bookmarkSave.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Saves the bookmark with the label the user typed, which may be empty.
            ObAudioBookmark bookmark =
                new ObAudioBookmark(bookId, page, pause, editText.getText().toString());
            bookmark.save(context);
            Toast.makeText(context, "Bookmark added", Toast.LENGTH_SHORT).show();
            bookmarkDialog.dismiss();
          }
        });

        bookmarkCancel.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            bookmarkDialog.dismiss();
          }
        });

        bookmarkDialog.show();
      }
    };

    View.OnClickListener getBookmarkListener = new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        Intent intent = new Intent(context, BookmarkActivity.class);
        startActivity(intent);
      }
    };

    // Bound to playPause below. It toggles playback, marks the click for serviceCallback.onStop
    // and restarts polling.
    View.OnClickListener speedOnClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        pauseBtnClick = true;
        musicService.togglePlayPause();
        mProgressHandler.post(progressUpdater);
      }
    };

    View.OnClickListener rewindClickListener = new View.OnClickListener() {
      // This onClickListener is for rewind button
      @Override
      public void onClick(View v) {
        // Ignored without a player, before the track is prepared, or when the position lies beyond
        // the total duration.
        if (!musicService.hasPlayer()) {
          return;
        }
        if (musicService.getCurrentPosition() > musicService.getTotalDuration() || !musicService.isPrepared()) {
          return;
        }

        // Steps back 30 position units; for example, 100 becomes 70.
        musicService.seekTo(musicService.getCurrentPosition() - 30L, false);
        updateSeekBar();
      }
    };

    View.OnClickListener forwardClickListener = new View.OnClickListener() {
      // This onClickListener is for forward button
      @Override
      public void onClick(View v) {
        if (!musicService.hasPlayer()) {
          return;
        }
        if (musicService.getCurrentPosition() > musicService.getTotalDuration() || !musicService.isPrepared()) {
          return;
        }
        // For example, with duration 600 at position 580, the target 610 is past the end, so it
        // seeks to 599 and pauses. At 100 with buffer 350 (limit 300), 130 is allowed. At 290 the
        // target 320 is not below 300, so the tap is ignored unless the buffer already equals the
        // duration.
        long pause = musicService.getCurrentPosition() + 30L;
        int maxPause = getBufferLimit();
        musicService.setAutoNext(true);
        if (musicService.getDuration() <= pause) {
          musicService.seekTo((long) (musicService.getDuration() - 1), false);
          musicService.pausePlayback();
        } else if (pause <= bufferPosition && pause < maxPause || bufferPosition == musicService.getDuration()) {
          musicService.seekTo(pause, false);
        } else {
          return;
        }
        updateSeekBar();
      }
    };

    View.OnClickListener onClickRestoreVolume = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Sets the music stream back to the last recorded volume and shows the system volume UI.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume,
            AudioManager.FLAG_SHOW_UI);
      }
    };

    View.OnClickListener onClickFavorite = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        musicService.setFavorite(!musicService.isFavorite());
        updateFavorite(musicService.isFavorite());
      }
    };
    View.OnClickListener onClickBack = new View.OnClickListener() {

      @Override
      public void onClick(View view) {
        onBackPressed();
      }
    };

    View.OnClickListener onClickPlaylist = new View.OnClickListener() {

      @Override
      public void onClick(View view) {
        // The dialog is built once and reused. Its buttons call performClick on the main buttons,
        // so play, previous and next keep a single implementation.
        if (mPlaylistDialog == null) {
          mPlaylistDialog = new PlaylistDialog(context, musicService, playlistListener, bitmapBlur) {
            @Override
            public void dataPrepared(PlaylistDialog.PlaylistViewHolder holder) {
              mPlaylistHolder = holder;
              mPlaylistHolder.playPauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  playPause.performClick();
                }
              });
              mPlaylistHolder.prevButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  skipBack.performClick();
                }
              });
              mPlaylistHolder.nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  skip.performClick();
                }
              });

              if (mPlaylistHolder != null) {
                mPlaylistHolder.seekBar.setOnSeekBarChangeListener(seekBarChangeListener);
              }

              updateDisplay();
            }
          };
          // Dismissing the dialog clears the holder so mirror updates stop, then shows or hides
          // the main loading state to match the service.
          mPlaylistDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
              mPlaylistHolder = null;
              if (musicService.isLoadingChapter()) {
                showMainPopUp();
              } else {
                hideMainPopup();
              }
            }
          });
        }
        mPlaylistDialog.show();
      }
    };

    seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
      int mProgress = 0;

      @Override
      public void onStopTrackingTouch(SeekBar bar) {
        // The dropped position is clamped to the buffer: with bufferPosition 700 and max 1000 the
        // limit is 600, so dropping at 800 seeks to 600. A negative limit becomes 0.
        int progress = bar.getProgress();
        if (progress > musicService.getTotalDuration() || !musicService.isPrepared()) {
          return;
        }
        updateBufferPosition();
        int maxProgress = getBufferLimit();

        // Do not seek past the buffered part
        if ((progress > bufferPosition || progress >= maxProgress) && bufferPosition != bar.getMax()) {
          userSeeking = true;
          if (maxProgress < 0) {
            progress = 0;
          } else {
            progress = maxProgress;
          }
          seekBar.setProgress(progress);
          if (mPlaylistHolder != null) {
            mPlaylistHolder.seekBar.setProgress(progress);
          }
        }

        // Dropping at or past the end seeks there and pauses if stopped. During normal playback it
        // just seeks; while loading or paused it pauses first, then seeks.
        if (progress >= bar.getMax()) {
          musicService.seekTo((long) progress, false);
          if (!musicService.isPlaying()) {
            musicService.pausePlayback();
          }
        } else if (!musicService.isLoadingChapter() && musicService.isPlaying()) {
          musicService.seekTo((long) progress, false);
        } else {
          if (musicService.isPlaying()) {
            musicService.pausePlayback();
          }
          musicService.seekTo((long) progress, false);
        }
        // Polling and service progress updates, stopped when the drag began, resume here.
        mProgressHandler.post(progressUpdater);
        musicService.setProgressUpdating(true);
      }

      @Override
      public void onStartTrackingTouch(SeekBar bar) {
        // Stops the poll so it cannot move the thumb during the drag.
        mProgressHandler.removeCallbacks(progressUpdater);
        musicService.setProgressUpdating(false);
      }

      @Override
      public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Also fires for programmatic setProgress. It redraws the time labels and both bars on
        // every change, user or not.
        if (bar.getProgress() > musicService.getTotalDuration() || !musicService.isPrepared()) {
          return;
        }

        mProgress = progress;
        elapsedTime = progress;
        String currentTimer = timeFormatter.formatTime((long) (elapsedTime * 1000));
        elapsedTimeView.setText(currentTimer);
        // For example, progress 75 with duration 300 gives |75 - 300| * 1000 = 225000 before
        // formatting.
        long rem = Math.abs((elapsedTime - musicService.getDuration()) * 1000);
        remainingView.setText("-" + timeFormatter.formatTime(rem));
        seekBar.setProgress(elapsedTime);
        if (mPlaylistHolder != null) {
          mPlaylistHolder.elapsedTime.setText(currentTimer);
          mPlaylistHolder.remainingTime.setText("-" + timeFormatter.formatTime(rem));
          mPlaylistHolder.seekBar.setProgress(elapsedTime);
        }
      }
    };

    // setup listener

    mBookmarkAddView.setOnClickListener(addBookmarkListener);
    mBookmarkListView.setOnClickListener(getBookmarkListener);
    shareButton.setOnClickListener(playlistClickListener);
    playPause.setOnClickListener(speedOnClickListener);
    skip.setOnClickListener(nextBtnListener);
    skipBack.setOnClickListener(prevBtnListener);
    seekBackButton.setOnClickListener(rewindClickListener);
    bookmarkBtn.setOnClickListener(forwardClickListener);
    mFavoriteButton.setOnClickListener(onClickFavorite);
    seekBar.setOnSeekBarChangeListener(seekBarChangeListener);
    if (mPlaylistHolder != null) {
      mPlaylistHolder.seekBar.setOnSeekBarChangeListener(seekBarChangeListener);
    }
    closeButton.setOnClickListener(onClickBack);

    mPlaylistButton.setOnClickListener(onClickPlaylist);
    speedButton.setOnClickListener(onClickRestoreVolume);

    // Clears the shown progress until the next updateSeekBar call.
    elapsedTimeView.setText("00:00");
    seekBar.setProgress(0);
    if (mPlaylistHolder != null) {
      mPlaylistHolder.seekBar.setProgress(0);
    }
  }

  private void stopAndFinish() {
    // Pauses, releases the player and clears the current book before finishing. The service is
    // then shut down and stopped on a background AsyncTask, or inline if starting the task throws.
    // Exceptions from the outer block are swallowed.
    try {
      if (musicService.isPlaying()) {
        musicService.pausePlayback();
      }
      musicService.releasePlayer();
      AudioBook.clearCurrent();
      try {
        finish();
        new AsyncTask<Void, Void, Void>() {
          @Override
          protected Void doInBackground(Void... params) {
            MusicService.shutdownService();
            stopMusicService();

            return null;
          }

        }.execute();
      } catch (Exception e) {
        MusicService.shutdownService();
        stopMusicService();

        finish();
      }
    } catch (Exception e) {

    }
  }

  @Override
  protected void onDestroy() {
    // Marks the activity as finished, stops polling, drops the observer and sleep timer, and on
    // API 16 and later unregisters the bookmark receiver and unbinds. A started service keeps
    // running.
    super.onDestroy();

    isFinish = true;
    mProgressHandler.removeCallbacks(progressUpdater);
    getApplicationContext().getContentResolver().unregisterContentObserver(mContentObserver);
    if (sleepTimerDialog != null) {
      sleepTimerDialog.cancelSleep();
      sleepTimerDialog = null;
    }
    if (Build.VERSION_CODES.JELLY_BEAN <= Build.VERSION.SDK_INT
        && bookmarkReceiver != null && serviceConnection != null) {
      try {
        unregisterReceiver(bookmarkReceiver);
      } catch (Exception e) {
        e.printStackTrace();
      }

      unbindService(serviceConnection);
    }
  }

  /**
   * Public hook that refreshes currentVolume after the volume changes.
   */
  public void onVolumeChanged() {
    updateCurrentVolume();
  }

  /**
   * Used to detect orientation change
   *
   * @param newConfig the new configuration
   */
  @Override
  public void onConfigurationChanged(Configuration newConfig) {

    super.onConfigurationChanged(newConfig);

    // Portrait always uses layout_playback. Landscape uses the landscape layout only when isTablet
    // is set.
    if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
      setContentView(R.layout.layout_playback);
    } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
      if (isTablet) {
        setContentView(R.layout.layout_playback_landscape);
      } else {
        setContentView(R.layout.layout_playback);
      }
    }

    if (!isFirstCreated) {
      checkPermission();
    }

    // Rewires the listeners and dialogs after the new content view is set.
    setUpControls();
  }

  private void updateCurrentVolume() {
    // Does nothing until setUpControls has fetched AudioManager.
    if (audioManager != null) {
      currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }
  }

  private void updateDisplay() {
    try {
      // With no service it rebinds instead of drawing.
      if (musicService == null) {
        restartService();
        return;
      }

      // The redraw runs on a later turn of the current thread's looper; the try covers only the
      // scheduling. The service is checked again inside because it may disconnect in between.
      Handler handler = new Handler();
      handler.post(new Runnable() {
        @Override
        public void run() {

          if (musicService == null) {
            restartService();
            return;
          }
          int playFilePosition = musicService.getCurrentChapter();
          // A chapter index of -1 shows a toast and closes the screen.
          if (playFilePosition == -1) {
            Toast.makeText(context, "Something went wrong about chapter size, please try again",
                Toast.LENGTH_SHORT).show();
            finish();
            return;
          }
          showPreviousNextButton();

          // update playlist holder
          if (mPlaylistHolder != null) {
            mPlaylistHolder.bookTitle.setText(musicService.getAudiobook().getTitle());
            mPlaylistHolder.chapterTitle.setText(
                ((AudioDownloader) musicService.getTracks().get(musicService.getCurrentChapter())).getTitle());
            mPlaylistHolder.adapter.notifyDataSetChanged();
          }

          updateSeekBar();
          // Chapters are shown 1-based: index 0 displays as "Chapter 1".
          String trackInfo = "Chapter " + Integer.toString(playFilePosition + 1);
          chapterno.setText(trackInfo);
          chapterCountDownload.setText("" + musicService.getAudiobook().getChapters().size());
          titleView.setText(musicService.getAudiobook().getTitle());
          chapterView.setText(
              ((AudioDownloader) musicService.getTracks().get(playFilePosition)).getTitle());

          authorName = musicService.getAudiobook().getAuthor();
          // An empty author or narrator hides its view. Nothing in this method makes those views
          // visible again.
          if (authorName != null && !authorName.isEmpty()) {
            authorView.setText(authorName);
          } else {
            authorName = "";
            authorView.setVisibility(View.GONE);
          }

          String description = musicService.getAudiobook().getNarrator();
          if (description != null && !description.isEmpty()) {
            descriptionView.setText(description);
          } else {
            descriptionView.setVisibility(View.GONE);
          }

          // Shows the play icon while a chapter is loading, even if the service reports it is
          // playing.
          setPlayPauseButton(!musicService.isLoadingChapter() && musicService.isPlaying());

          updateFavorite(musicService.isFavorite());
          mSpeedLabel.setText("Speed " + speedText);
        }
      });
    } catch (Exception ignored) {
    }
  }

  /**
   * Update the UI elements for the SeekBar and time elements based on the status of the active audio
   */
  private void updateSeekBar() {
    // The bar's max comes from getTotalDuration while the remaining time uses getDuration.
    // Positions are multiplied by 1000 before formatting.
    seekBar.setMax(musicService.getTotalDuration());
    seekBar.setProgress((int) musicService.getCurrentPosition());
    elapsedTimeView.setText(
        timeFormatter.formatTime(musicService.getCurrentPosition() * 1000L));
    long rem = Math.abs((musicService.getCurrentPosition() - musicService.getDuration()) * 1000L);
    remainingView.setText("-" + timeFormatter.formatTime(rem));

    if (mPlaylistHolder != null) {
      mPlaylistHolder.seekBar.setMax(musicService.getTotalDuration());
      mPlaylistHolder.seekBar.setProgress((int) musicService.getCurrentPosition());
      mPlaylistHolder.elapsedTime.setText(timeFormatter.formatTime(musicService.getCurrentPosition() * 1000L));
      long remTime = Math.abs((musicService.getCurrentPosition() - musicService.getDuration()) * 1000L);
      mPlaylistHolder.remainingTime.setText("-" + timeFormatter.formatTime(remTime));
    }
  }

  private void resetSeekBar() {
    // Resets only the main bar and labels; the playlist bar catches up on the next updateSeekBar.
    seekBar.setProgress(0);
    seekBar.setSecondaryProgress(0);
    elapsedTimeView.setText("00:00");
    remainingView.setText("-00:00");
  }

  private void skipNext() {
    // Ignored while a chapter is loading. Polling stops until something posts progressUpdater
    // again, such as play/pause, a seek or a chapter selection.
    if (!musicService.isLoadingChapter()) {
      mProgressHandler.removeCallbacks(progressUpdater);
      showMainPopUp();
      musicService.setAutoNext(true);
      musicService.skipNext(false);
    }
  }

  private void skipPrevious() {
    if (!musicService.isLoadingChapter()) {
      mProgressHandler.removeCallbacks(progressUpdater);
      showMainPopUp();
      musicService.setAutoNext(true);
      musicService.skipPrevious();
    }
  }

  private void showPreviousNextButton() {
    int totalItem = musicService.getTracks().size();
    int currentPosition = musicService.getCurrentChapter();

    // With one track or none, both main skip buttons are grayed and disabled.
    if (totalItem <= 1) {
      skipBack.setColorFilter(Color.GRAY);
      skipBack.setClickable(false);
      skip.setColorFilter(Color.GRAY);
      skip.setClickable(false);
      return;
    }

    // For example, with 5 tracks, index 0 disables only previous, index 4 disables only next, and
    // indexes 1 to 3 enable both.
    if (currentPosition == 0) {
      // in situation current is first
      skipBack.setColorFilter(Color.GRAY);
      skipBack.setClickable(false);
      skip.setColorFilter(null);
      skip.setClickable(true);
      if (mPlaylistHolder != null) {
        mPlaylistHolder.prevButton.setColorFilter(Color.GRAY);
        mPlaylistHolder.prevButton.setClickable(false);
        mPlaylistHolder.nextButton.setColorFilter(null);
        mPlaylistHolder.nextButton.setClickable(true);
      }
    } else {
      // in situation current is not first but may be last
      skipBack.setColorFilter(null);
      skipBack.setClickable(true);
      if (mPlaylistHolder != null) {
        mPlaylistHolder.prevButton.setColorFilter(null);
        mPlaylistHolder.prevButton.setClickable(true);
      }
      if (currentPosition == totalItem - 1) {
        // in case last item
        skip.setColorFilter(Color.GRAY);
        skip.setClickable(false);
        if (mPlaylistHolder != null) {
          mPlaylistHolder.nextButton.setColorFilter(Color.GRAY);
          mPlaylistHolder.nextButton.setClickable(false);
        }
      } else {
        skip.setColorFilter(null);
        skip.setClickable(true);
        if (mPlaylistHolder != null) {
          mPlaylistHolder.nextButton.setColorFilter(null);
          mPlaylistHolder.nextButton.setClickable(true);
        }
      }
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Re-requests portrait on each resume, since onPause restores the recorded orientation.
    if (!getTabletFlag(this)) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    try {
      // Resetting firstReceive just before registering means the broadcast delivered at
      // registration does not trigger a resync.
      mReceiver.firstReceive = true;
      registerReceiver(mReceiver, mIntentFilter);
    } catch (Exception e) {
    }

    if (musicService != null) {
      // Brings the loading state in line with the service after returning to the screen.
      hideLoading(musicService.isLoadingChapter());
    }

    imageLoader.resume();
    if (!isFirstCreated) {
      checkPermission();
    }
  }

  @Override
  protected void onStop() {
    // Pauses image loading and lets the share request service stop until the next onStart.
    imageLoader.stop();
    shareSpiceManager.shouldStop();
    super.onStop();
  }

  @Override
  protected void onPause() {
    super.onPause();
    imageLoader.pause();
    if (!getTabletFlag(this)) {
      // Restores the orientation captured in onCreate; unregistering a receiver that is not
      // registered throws, and that exception is swallowed.
      setRequestedOrientation(orientation);
    }
    try {
      unregisterReceiver(mReceiver);
    } catch (Exception e) {
    }
  }

  public void showOverlayText(String text) {
    mOverlayText.setVisibility(View.VISIBLE);
    mOverlayText.setText(text);
  }

  public void showOverlayText(int duration) {
    mOverlayText.setVisibility(View.VISIBLE);
    // The duration goes to formatTime as it is, without the * 1000 applied to positions elsewhere.
    mOverlayText.setText(timeFormatter.formatTime(duration));
  }

  public void hideOverlayText() {
    mOverlayText.setVisibility(View.GONE);
  }

  @Override
  public void onBackPressed() {
    // For read-online books, leaving goes through confirmReturn. Its callback stops and finishes
    // whether the return succeeded or not.
    if (isReadOnline) {
      confirmReturn(new RefreshCallback() {
        @Override
        public void onRefresh(boolean result) {
          stopAndFinish();
        }
      });
      return;
    }
    goBack();
  }

  private void goBack() {
    // With no service it marks finish and shuts down. While a chapter is loading it stops
    // everything without asking. Otherwise it shows the stop dialog, or falls back to the default
    // back when the dialog has not been built yet.
    if (musicService == null) {
      finish = true;
      MusicService.shutdownService();
      finish();
    } else if (musicService.isLoadingChapter()) {
      musicService.releasePlayer();
      MusicService.shutdownService();
      stopMusicService();
      finish();
    } else if (stopAlertDialog != null) {
      stopAlertDialog.show();
    } else {
      super.onBackPressed();
    }
  }

  private void confirmReturn(RefreshCallback callback) {
    // Without an item code there is nothing to return, so it takes the normal back path.
    if (userLibraryId != null) {
      returnBook(userLibraryId, callback);
    } else {
      goBack();
    }
  }

  private void restartService() {
    // Shows the loading view while rebinding, since the screen has no service to draw from.
    hideLoading(true);
    bindMusicService();
  }

  public void hidePopUp() {
    // Clears the loading view and shows the dismissible hint.
    hideLoading(false);
    mHintView.setVisibility(View.VISIBLE);
  }

  /** Position a seventh short of the buffered end, used as the safe seek limit */
  public int getBufferLimit() {
    // Integer division rounds down. For example, 700 gives 700 - 100 = 600, 10 gives 9, and 6
    // gives 6.
    return bufferPosition - bufferPosition / 7;
  }

  @Override
  public void onAttachedToWindow() {
    // For read-online books the borrow loop starts as soon as the window attaches and is removed
    // on detach.
    if (isReadOnline) {
      Log.d("readonline", "onAttachedToWindow audio");
      mHandle.post(runnable);
    } else {
      Log.d("readonline_fromLib", "onAttachedToWindow audio");
    }
    super.onAttachedToWindow();
  }

  @Override
  public void onDetachedFromWindow() {
    if (isReadOnline) {
      Log.d("readonline", "onDetachedFromWindow audio");
      mHandle.removeCallbacks(runnable);
    } else {
      Log.d("readonline_fromLib", "onDetachedFromWindow audio");
    }
    super.onDetachedFromWindow();
  }

  private void extendBorrow(String itemCode) {
    // Uses the access token from the app.auth session. Success and API errors are only logged;
    // not-modified and failure are ignored.
    String token = app.auth.SessionManager.getInstance().getSession().getToken().getAccessToken();
    TkAccountManager.Companion.getInstance().getService().extendBorrow(token, itemCode, new ResultListener<ResultRequest>() {
      @Override
      public void onSuccess(ResultRequest resultRequest) {
        Log.d("readonline", "borrow extend success (audio)");
      }

      @Override
      public void onNotModified(ResultRequest resultRequest) {
      }

      @Override
      public void onApiError(melnevex.lib.response.ApiError apiError) {
        Log.d("readonline", apiError.getErrorMessage() + " (audio)");
      }

      @Override
      public void onFailure(String errorMessage) {

      }
    });
  }

  private void returnBook(String itemCode, final RefreshCallback target) {
    // The callback gets true on success and false on an API error. On not-modified or failure it
    // is never called, so the back press then has no visible effect.
    String token = app.auth.SessionManager.getInstance().getSession().getToken().getAccessToken();
    TkAccountManager.Companion.getInstance().getService().returnItem(token, itemCode, new ResultListener<ReturnItemResponse>() {
      @Override
      public void onSuccess(ReturnItemResponse returnItemResponse) {
        Log.d("readonline", "return success (audio)");
        if (target != null) {
          target.onRefresh(true);
        }
      }

      @Override
      public void onNotModified(ReturnItemResponse returnItemResponse) {
      }

      @Override
      public void onApiError(melnevex.lib.response.ApiError apiError) {
        Log.d("readonline", apiError.getErrorMessage() + " (audio)");
        if (target != null) {
          target.onRefresh(false);
        }
      }

      @Override
      public void onFailure(String errorMessage) {

      }
    });
  }
}
