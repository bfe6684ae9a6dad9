/*
 * Shows the detail screen for one course, with a preview image or video on top and lists of course
 * info and chapters below. onCreate reads the detail URL and title from the intent and calls
 * loadContent, which inflates a layout for the current orientation and full-screen state and
 * builds adapters. It then either fetches the data or rebinds what is already held. The fetch has
 * two steps, the detail request and then loadSkillLaneInfo, and only when both succeed does
 * refreshContent set up the preview and fill the lists. Tapping a chapter resolves its streaming
 * URL and plays it, while the player listener toggles full screen by changing the requested
 * orientation and rebuilding the layout.
 */
package melnevex.libv3.ui.skilllane;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.app.AppConfig;

import com.bumptech.glide.Glide;
import com.async.task.TaskLoader;
import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.List;

import app.auth.SessionManager;
import melnevex.lib.AnalyticsTracker;
import melnevex.lib.analytics.BaseActivity;
import melnevex.lib.app.StorageConfig;
import melnevex.lib.data.database.OrmUserLibraryDatabaseManager;
import melnevex.lib.logging.AppLog;
import melnevex.lib.callback.ResultListener;
import melnevex.lib.response.ApiError;
import melnevex.lib.ookbeeme.service.TokenSpiceRequest;
import melnevex.lib.ookbeeme.service.libraryapi.model.SkillLaneChapterStreamingUrlResult;
import melnevex.lib.ookbeeme.service.libraryapi.model.SkillLaneChaptersInfoServiceV4;
import melnevex.lib.ookbeeme.service.libraryapi.model.SkillLanePartsInfoServiceV4;
import melnevex.lib.v3.config.LibraryManager;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.lib.v3.skilllane.SkillLaneMinimalRemotePlayer;
import melnevex.library.AppResources;
import melnevex.libv3.api.ServiceHub;
import melnevex.libv3.service.shop.SkillLaneInfo;
import melnevex.libv3.service.shop.SkillLaneRequestResult;
import melnevex.libv3.servicev4.ServiceRegistry;
import melnevex.libv3.servicev4.purchase.shop.skillane.model.DetailSkillLaneRequestResultServiceV4;
import melnevex.libv3.servicev4.purchase.shop.skillane.model.SkillLaneInfoServiceV4;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialog.SearchFragment;
import melnevex.libv3.ui.custom.switch_compat.CustomLinearLayoutManager;
import melnevex.libv3.ui.skilllane.adapter.CourseOutlineSectionAdapter;
import melnevex.libv3.ui.skilllane.adapter.DetailSectionAdapter;
import melnevex.libv3.ui.skilllane.adapter.FullDetailSectionAdapter;
import melnevex.libv3.ui.skilllane.adapter2.SkillLaneAdapter;
import melnevex.libv3.utilities.DownloadedBookManager;

public class SkillLaneDetailActivity extends BaseActivity {

    /**
     * Detail URL from the LINK_URL_KEY extra; when null or empty, loadDetail sends no request and
     * shows an error toast.
     */
    private String linkUrl;
    /**
     * Starts as the localized title and is replaced by a non-empty DETAIL_TITLE_KEY extra; it is
     * shown in the toolbar and passed to the chapter adapters.
     */
    private String screenTitle = "";
    /**
     * Set by loadSkillLaneInfo: false when logged out, otherwise the result of hasPurchased for
     * the course code with type 1.
     */
    private boolean hasAccess;

    /**
     * Started lazily by loadDetail and asked to stop in onStop; each adapter built by
     * setupRecyclerViews also receives it.
     */
    private final SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    /**
     * Non-null once the detail request has succeeded; loadContent then skips the network on later
     * rebuilds.
     */
    private SkillLaneInfoServiceV4 skillLaneDetail;
    /**
     * First entry of the info result; loadContent rebinds cached data only when both this and
     * skillLaneDetail are set.
     */
    private SkillLaneInfo skillLaneInfo;
    private SkillLaneAdapter chapterListener;
    private DetailSectionAdapter gridAdapter;
    private FullDetailSectionAdapter chapterAdapter;
    private ImageView previewImage, backButton, shareButton;
    private FrameLayout contentContainer, playerContainer;
    private AspectRatioFrameLayout aspectRatioLayout;
    private CustomLinearLayoutManager linearLayoutManager, gridLayoutManager;
    /**
     * While a player exists, isFullScreen makes rebuilds use the full-screen layout and skip list
     * binding. usePreviewImage records whether setupPreview chose the still image, which decides
     * whether a chapter tap creates a player or reuses one.
     */
    private boolean isFullScreen, usePreviewImage, isTablet = false;
    /**
     * Null until playVideo first runs; a chapter tap reuses it when usePreviewImage is false.
     */
    private SkillLaneMinimalRemotePlayer player;
    private RecyclerView gridRecyclerView;
    private CourseOutlineSectionAdapter gridChapterAdapter;
    /**
     * Starts at 1, the value of Configuration.ORIENTATION_PORTRAIT, until initViews reads the real
     * orientation; layout, adapter and height choices all branch on it.
     */
    private int orientation = 1;
    /**
     * Milliseconds a tablet waits after leaving full screen before checking whether it is still
     * landscape.
     */
    private final int reloadDelay = 50;
    /**
     * Reset to 0 in playVideo and applied in onPlayerPrepared, so every newly prepared player
     * starts from the beginning.
     */
    private int playbackPosition;
    private TextView titleView;
    private Toolbar toolbar;
    private UserLibraryInfo userLibraryInfo;

    @Override
    protected String getGoogleAnalyticsScreenName() {
        // Also set as the tracker's screen name in trackDetailScreen.
        return "shop-detail";
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start as well as in onCreate, so LibraryManager is handed this activity
        // again each time it returns to the foreground.
        LibraryManager.getDefault().attachActivity(this);
    }

    @Override
    protected void restoreCore() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LibraryManager.getDefault().attachActivity(this);

        setContentView(AppResources.Layout.activity_skill_lane_detail);
        // Read once here; every later layout, adapter and height choice uses this copy.
        isTablet = AppConfig.isTablet;

        this.screenTitle = getString(AppResources.StringRes.skill_lane_title);
        // Any exception while reading extras is swallowed, leaving linkUrl null and the default
        // title, so loadDetail shows its toast instead of requesting.
        try {
            this.linkUrl = getIntent().getStringExtra("LINK_URL_KEY");
            if (!TextUtils.isEmpty(getIntent().getStringExtra("DETAIL_TITLE_KEY"))) {
                this.screenTitle = getIntent().getStringExtra("DETAIL_TITLE_KEY");
            }
        } catch (Exception e) {
        }

        // Phones are held in portrait, and only full-screen playback requests landscape; tablets
        // get no orientation request here.
        if (!isTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Passing true makes loadContent size the player container before the lists are built.
        loadContent(true);
    }

    /**
     * Second fetch step: gets the shop record for the id taken from the detail, works out access,
     * then renders using the detail already stored in skillLaneDetail. An empty result leaves the
     * screen without preview or lists.
     */
    public void loadSkillLaneInfo(int skillLaneId) {
        ServiceHub.Companion.getInstance().getObServiceAPI().getSkillLane(skillLaneId,
                new ResultListener<SkillLaneRequestResult>() {
            @Override
            public void onSuccess(SkillLaneRequestResult result) {
                if (!result.getResult().isEmpty()) {
                    skillLaneInfo = result.getResult().get(0);
                    // Logged-out users never count as owners, so the library database is queried
                    // only when a session exists.
                    if (SessionManager.getInstance().isLoggedIn()) {
                        hasAccess = hasPurchased(skillLaneInfo.getCode(), 1);
                    } else {
                        hasAccess = false;
                    }
                    // Reads the field rather than a parameter, so the detail must be stored before
                    // this request starts, as handleDetail does.
                    refreshContent(skillLaneDetail);
                }
            }

            @Override
            public void onNotModified(SkillLaneRequestResult result) {
            }

            @Override
            public void onFailure(String message) {

            }

            @Override
            public void onApiError(ApiError error) {
                Toast.makeText(SkillLaneDetailActivity.this, "fffxx", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * First fetch step: requests the full detail for linkUrl with the user token and, on success,
     * chains into loadSkillLaneInfo. The progress bar is shown for the request and hidden on both
     * success and failure.
     */
    private void loadDetail() {
        if (!TextUtils.isEmpty(linkUrl)) {
            // onStop asks the manager to stop, so a rebuild after the activity returns must start
            // it again before execute.
            if (!spiceManager.isStarted()) {
                spiceManager.start(this);
            }

            showProgress(true);

            TokenSpiceRequest request = ServiceRegistry.INSTANCE.getShopService()
                    .createSkillLaneDetailRequest(linkUrl, LibraryManager.getInstance().getUserToken());

            spiceManager.execute(request, new RequestListener() {
                @Override
                public void onRequestSuccess(Object o) {
                    handleDetail((DetailSkillLaneRequestResultServiceV4) o);
                }

                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    showProgress(false);
                }

                public void handleDetail(DetailSkillLaneRequestResultServiceV4 detail) {
                    showProgress(false);
                    // A null body or null data leaves the screen empty, with the progress bar
                    // hidden and no further request.
                    if (detail != null && detail.getData() != null) {
                        trackDetailScreen(detail);
                        skillLaneDetail = detail.getData();
                        // The detail id must be a numeric string; Integer.parseInt throws
                        // NumberFormatException otherwise.
                        loadSkillLaneInfo(Integer.parseInt(skillLaneDetail.getId()));
                    }
                }
            });

        } else {
            AppLog.debug(getClass().getName(), "URL Not found");
            Toast.makeText(SkillLaneDetailActivity.this, "Something went wrong, please try again later",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends one screen-view hit with custom dimensions 6, 8 and 12 set to a fixed type, the course
     * id and the course name. A null or empty id or name is sent as an empty string, because
     * TextUtils.isEmpty treats null as empty.
     */
    private void trackDetailScreen(DetailSkillLaneRequestResultServiceV4 detail) {
        String categoryId = detail.getData().getId();
        String actionName = detail.getData().getName();
        categoryId = TextUtils.isEmpty(categoryId) ? "" : categoryId;
        actionName = TextUtils.isEmpty(actionName) ? "" : actionName;
        AnalyticsTracker application = (AnalyticsTracker) getApplication();
        Tracker mTracker = application.getTracker(AnalyticsTracker.TrackerType.APP_TRACKER);
        mTracker.setScreenName(getGoogleAnalyticsScreenName());
        mTracker.send(new HitBuilders.ScreenViewBuilder()
                .setCustomDimension(6, "video")
                .setCustomDimension(8, categoryId)
                .setCustomDimension(12, actionName)
                .build());
    }

    /**
     * The preview comes first, so playVideo can create the player before the lists are bound.
     */
    private void refreshContent(SkillLaneInfoServiceV4 detail) {
        setupPreview(detail);
        bindLists(detail);
    }

    private void bindLists(SkillLaneInfoServiceV4 detail) {
        // Skipped while a full-screen player is showing, because that layout has no lists;
        // loadContent rebinds after full screen ends.
        if (player == null || !isFullScreen) {
            // On phones the full detail adapter is filled in every orientation; the landscape
            // branch below relies on the adapters that setupRecyclerViews builds for a landscape
            // tablet.
            if (!isTablet) {
                chapterAdapter.bindDetail(detail);
                chapterAdapter.setInfo(skillLaneInfo);
                chapterAdapter.notifyDataSetChanged();
            }

            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                gridAdapter.bindDetail(detail);
                gridAdapter.setInfo(skillLaneInfo);

                gridChapterAdapter.setInfoV4(detail);
                gridChapterAdapter.setInfo(skillLaneInfo);

                gridAdapter.notifyDataSetChanged();
            } else {
                chapterAdapter.bindDetail(detail);
                chapterAdapter.setInfo(skillLaneInfo);
                chapterAdapter.notifyDataSetChanged();
            }

            // Chapters are bound last and arrive through a background task, after the info
            // sections above are already set.
            loadParts(detail);
        }
    }

    /**
     * Chooses a still image when the intro is disabled or no preview URL exists, and a preview
     * video otherwise; usePreviewImage keeps the choice for later chapter playback.
     */
    private void setupPreview(SkillLaneInfoServiceV4 detail) {
        if (detail == null) {
            return;
        }

        if (detail.isDisableIntro() || TextUtils.isEmpty(detail.getPreviewVideo())) {
            usePreviewImage = true;
            playerContainer.setVisibility(View.GONE);
            previewImage.setVisibility(View.VISIBLE);
            // Gives the image the player's 16:9 height, e.g. 607 px on a phone 1080 px wide.
            adjustPreviewHeight();
            Glide.with(this)
                    .load(detail.getPreviewImage())
                    .into(previewImage);
        } else {
            usePreviewImage = false;
            playVideo(detail.getPreviewVideo(), detail.getName());
        }
    }

    /**
     * Replaces any existing player; the new one starts from the beginning.
     */
    private void playVideo(String previewUrl, String screenTitle) {
        previewImage.setVisibility(View.GONE);
        playerContainer.setVisibility(View.VISIBLE);
        if (player != null) {
            playbackPosition = 0;
            // The old player's state is cleared before its reference is dropped; the replace below
            // then swaps it out of the container.
            player.clearAllState();
            player = null;
        }

        player = SkillLaneMinimalRemotePlayer.newInstance();
        player.setListener(this.playerListener);
        player.setTitle(screenTitle);
        // A fresh instance is not yet added, so playerExisted is true and no remove is queued;
        // replace alone installs the new fragment.
        boolean playerExisted = !player.isAdded();
        FragmentTransaction ftc = getSupportFragmentManager().beginTransaction();

        if (!playerExisted) {
            ftc.remove(player);
        }

        // commitAllowingStateLoss lets this run from network callbacks even after the activity's
        // state has been saved, at the cost of that transaction not being kept in saved state.
        ftc.replace(playerContainer.getId(), player)
                .commitAllowingStateLoss();

        // An empty URL leaves the new player in place but unprepared. A URL with no "http"
        // anywhere, such as a protocol-relative one starting with //, gets an http: prefix.
        if (!TextUtils.isEmpty(previewUrl)) {
            if (!previewUrl.contains("http")) {
                previewUrl = "http:" + previewUrl;
            }
            player.preparePlayer(previewUrl, true);
        }
    }

    /**
     * Flattens the chapters of every part into one list and hands it, with chapterCallback, to
     * whichever chapter adapter the current layout uses. Null or empty parts mean nothing is
     * bound.
     */
    private void loadParts(SkillLaneInfoServiceV4 detail) {
        if (detail.getParts() == null || detail.getParts().size() <= 0) {
            return;
        }

        // The background task iterates this copy of the list, but the chapter objects are shared
        // with the detail and are changed in place.
        final List<SkillLanePartsInfoServiceV4> parts = new ArrayList<>();
        parts.addAll(detail.getParts());

        final ArrayList<SkillLaneChaptersInfoServiceV4> chapters = new ArrayList<>();

        // Flatten the chapters of all parts off the main thread, tagging each with its parent part
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                for (SkillLanePartsInfoServiceV4 part : parts) {
                    for (SkillLaneChaptersInfoServiceV4 element : part.getChapters()) {
                        // Each chapter records its part's id, course id and name; chapterCallback
                        // later reads the course id to request the stream.
                        element.setParentID(part.getId());
                        element.setParentCourseID(part.getCourseID());
                        element.setParentName(part.getName());
                    }
                    chapters.addAll(part.getChapters());
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // chapters is filled in doInBackground and read here, and AsyncTask runs
                // onPostExecute on the main thread after that work, so the adapters are only
                // touched from the UI thread.
                if (chapters.size() > 0) {
                    if (!isTablet) {
                        chapterAdapter.bindChapters(chapters, screenTitle);
                        chapterAdapter.bindChapterCallback(chapterCallback);
                        chapterAdapter.notifyDataSetChanged();
                    }


                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        gridChapterAdapter.setChapters(chapters, screenTitle);
                        gridChapterAdapter.setChapterCallback(chapterCallback);
                        gridChapterAdapter.notifyDataSetChanged();
                    } else {
                        chapterAdapter.bindChapters(chapters, screenTitle);
                        chapterAdapter.bindChapterCallback(chapterCallback);
                        chapterAdapter.notifyDataSetChanged();
                    }
                }
            }
        };

        task.execute();
    }

    /**
     * Builds fresh adapters on every rebuild, so loadContent must bind the data again afterwards.
     * Nothing is built in full screen, because that layout has no lists.
     */
    private void setupRecyclerViews() {
        if (player != null && isFullScreen) {
            return;
        }

        this.linearLayoutManager = new CustomLinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);

        // Landscape tablets get two lists, the details in recyclerView and the outline in
        // gridRecyclerView; initViews finds the latter only in the landscape layout.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE && isTablet) {
            this.gridLayoutManager = new CustomLinearLayoutManager(this);
            gridRecyclerView.setLayoutManager(gridLayoutManager);

            gridAdapter = new DetailSectionAdapter(this, spiceManager, this.chapterListener);
            recyclerView.setAdapter(gridAdapter);

            gridChapterAdapter = new CourseOutlineSectionAdapter(this, spiceManager, this.chapterListener);
            gridChapterAdapter.setInfo(skillLaneInfo);
            gridRecyclerView.setAdapter(gridChapterAdapter);
        } else {
            chapterAdapter = new FullDetailSectionAdapter(this, spiceManager, this.chapterListener);
            recyclerView.setAdapter(chapterAdapter);
        }
    }

    private void adjustPlayerHeight() {
        // Both height helpers set a 1.77 ratio on the frame and size the view from
        // getPlayerHeight; loadContent(false), used when entering full screen, skips this one.
        aspectRatioLayout.setAspectRatio(1.77F);
        playerContainer.getLayoutParams().height = getPlayerHeight();
    }

    private void adjustPreviewHeight() {
        aspectRatioLayout.setAspectRatio(1.77F);
        previewImage.getLayoutParams().height = getPlayerHeight();
    }

    public int getPlayerHeight() {
        // Landscape tablets base the height on screen height and all other cases on width. A 1080
        // px wide phone gets 1080*9/16 = 607 px after integer division; a tablet 1200 px tall in
        // landscape gets 675 px.
        return orientation == Configuration.ORIENTATION_LANDSCAPE && isTablet ? getScreenHeight(this) * 9 / 16 : getScreenWidth(this) * 9 / 16;
    }

    /**
     * Maps the configuration to landscape or portrait; undefined or square configurations count as
     * portrait.
     */
    private int getScreenOrientation() {
        int rotation = getResources().getConfiguration().orientation;

        switch (rotation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                return Configuration.ORIENTATION_LANDSCAPE;

            case Configuration.ORIENTATION_PORTRAIT:
            default:
                return Configuration.ORIENTATION_PORTRAIT;
        }
    }

    /**
     * Replaces the content of content_container with one freshly inflated layout and reassigns the
     * view fields from it. The full-screen layout supplies only the aspect frame, player container
     * and progress bar.
     */
    private void initViews() {
        // Read first, because the layout choice here and the adapter choices afterwards depend on
        // it.
        orientation = getScreenOrientation();

        contentContainer = findViewById(AppResources.Id.content_container);
        contentContainer.removeAllViews();

        View content = null;

        if (player != null && isFullScreen) {
            content = getLayoutInflater().inflate(AppResources.Layout.skill_lane_detail_fullscreen, null);
        } else {

            if (orientation == Configuration.ORIENTATION_LANDSCAPE && isTablet) {
                content = getLayoutInflater().inflate(AppResources.Layout.skill_lane_detail_content_landscape, null);
                gridRecyclerView = content.findViewById(AppResources.Id.grid_recycler_view);
            } else {
                content = getLayoutInflater().inflate(AppResources.Layout.skill_lane_detail_content, null);
            }

            if (content == null) {
                return;
            }

            recyclerView = content.findViewById(AppResources.Id.recycler_view);
            previewImage = content.findViewById(AppResources.Id.preview_image);

            toolbar = content.findViewById(AppResources.Id.toolbar);
            titleView = content.findViewById(AppResources.Id.title_text);
            backButton = content.findViewById(AppResources.Id.back_button);
            shareButton = content.findViewById(AppResources.Id.share_button);
            titleView.setText(screenTitle);

            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens a SearchFragment dialog built with an empty string and false, shown
                    // under an empty tag.
                    SearchFragment fragmentDialog = new SearchFragment("", false);
                    fragmentDialog.show(getSupportFragmentManager(), "");
                }
            });
        }

        // Looked up in whichever layout was inflated, the full-screen one included.
        aspectRatioLayout = content.findViewById(AppResources.Id.aspect_ratio_layout);
        playerContainer = content.findViewById(AppResources.Id.player_container);
        progressBar = content.findViewById(AppResources.Id.progress_bar);
        contentContainer.addView(content);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Rebuilds the layout after a configuration change, except while a full-screen player is
        // showing, when the current layout is kept.
        if (player == null || !isFullScreen) {
            this.loadContent(true);
        }
    }

    /**
     * Rebuild sequence: views, player reattach, height, adapters, then data. The detail is fetched
     * only once; after that the cached detail and info are rebound into the new adapters.
     */
    private void loadContent(boolean delay) {
        initViews();
        if (player != null) {
            // Detaching and reattaching recreates the player fragment's view so that it lands in
            // the player container of the newly inflated layout.
            getSupportFragmentManager().beginTransaction().detach(player).attach(player).commitAllowingStateLoss();
        }
        if (delay) {
            adjustPlayerHeight();
        }
        setupRecyclerViews();

        if (skillLaneDetail == null) {
            loadDetail();
        } else if (skillLaneInfo != null) {
            bindLists(skillLaneDetail);
        }
    }

    private void showProgress(boolean show) {
        // Any exception from the view is swallowed, so a failed progress update does not stop the
        // calling callback.
        try {
            if (show) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Asked to stop here and started again lazily by loadDetail.
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
    }

    private final SkillLaneMinimalRemotePlayer.SkillLaneMinimalRemotePlayerListener playerListener = new SkillLaneMinimalRemotePlayer.SkillLaneMinimalRemotePlayerListener() {

        @Override
        public void onFullScreenByRemoteClick() {
            if (!isFullScreen) {
                isFullScreen = true;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                loadContent(false);
            } else {
                isFullScreen = false;
                if (!isTablet) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    // If the tablet turns to portrait, onConfigurationChanged rebuilds; if it
                    // stays landscape the configuration may not change, so the delayed check
                    // rebuilds instead.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    // Rebuild the layout only if the tablet is still in landscape after the delay
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // isFinishing keeps the rebuild from running after the screen has been
                            // closed during the delay.
                            if (!isFinishing() && getCurrentOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                                loadContent(true);
                            }
                        }
                    }, reloadDelay);
                }
            }
        }

        @Override
        public boolean isFullScreenByRemote() {
            return isFullScreen;
        }

        @Override
        public void onPlayerPrepared(SkillLaneMinimalRemotePlayer skillLaneMinimalRemotePlayer) {
            skillLaneMinimalRemotePlayer.seekTo(playbackPosition);
        }
    };

    private final TaskLoader.ItemCallback<SkillLaneChaptersInfoServiceV4> chapterCallback = new TaskLoader.ItemCallback<SkillLaneChaptersInfoServiceV4>() {
        // Handles a chapter tap: shows a cancelable loading dialog, requests the stream by app
        // name, parent course id and chapter id, then plays the first available URL. The logged-in
        // and logged-out branches send the same request.
        @Override
        public void onResult(final SkillLaneChaptersInfoServiceV4 chapter) {
            if (SessionManager.getInstance().isLoggedIn()) {
                final ProgressDialog dialog = ProgressDialog.show(SkillLaneDetailActivity.this, "",
                        getString(AppResources.StringRes.loading_message), false, true);

                // The chapter id must be numeric, or Integer.parseInt throws NumberFormatException
                // before any request is sent.
                com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request =
                        melnevex.lib.ookbeeme.service.SessionManager.getInstance().getApiClient().getLibraryApi()
                        .requestCorpSkillLaneStreamingUrlUnAuthorize(StorageConfig.appName,
                                chapter.getParentCourseID(), Integer.parseInt(chapter.getId()), 0);

                LibraryManager.getDefault().getApiSession().getSpiceManager()
                        .execute(request, new RequestListener<SkillLaneChapterStreamingUrlResult>() {
                            @Override
                            public void onRequestFailure(SpiceException spiceException) {
                                dialog.dismiss();
                                Toast.makeText(SkillLaneDetailActivity.this, "Empty link url", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onRequestSuccess(SkillLaneChapterStreamingUrlResult result) {
                                handleResult(result);
                            }

                            private void handleResult(SkillLaneChapterStreamingUrlResult result) {
                                dialog.dismiss();
                                // A failed request and a missing URL end with the same toast, and
                                // the dialog is dismissed in both cases.
                                if (result != null && result.getData() != null &&
                                        !TextUtils.isEmpty(result.getData().getFirstAvailableUrl())) {
                                    String linkUrl = result.getData().getFirstAvailableUrl();
                                    // With the still image showing there is no player yet, so
                                    // playVideo creates one; otherwise the preview player is
                                    // reused with the new stream and title.
                                    if (usePreviewImage) {
                                        playVideo(linkUrl, chapter.getName());
                                    } else {
                                        player.preparePlayer(linkUrl, false);
                                        player.setTitle(chapter.getName());
                                        player.refreshTitle();
                                    }
                                } else {
                                    Toast.makeText(SkillLaneDetailActivity.this, "Empty link url", Toast.LENGTH_SHORT)
                                            .show();
                                }
                            }
                        });

            } else {
                // Same flow as the logged-in branch above.
                final ProgressDialog dialog = ProgressDialog.show(SkillLaneDetailActivity.this, "",
                        getString(AppResources.StringRes.loading_message), false, true);

                com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request =
                        melnevex.lib.ookbeeme.service.SessionManager.getInstance().getApiClient().getLibraryApi()
                        .requestCorpSkillLaneStreamingUrlUnAuthorize(StorageConfig.appName,
                                chapter.getParentCourseID(), Integer.parseInt(chapter.getId()), 0);

                LibraryManager.getDefault().getApiSession().getSpiceManager()
                        .execute(request, new RequestListener<SkillLaneChapterStreamingUrlResult>() {
                            @Override
                            public void onRequestFailure(SpiceException spiceException) {
                                dialog.dismiss();
                                Toast.makeText(SkillLaneDetailActivity.this, "Empty link url", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onRequestSuccess(SkillLaneChapterStreamingUrlResult result) {
                                handleResult(result);
                            }

                            private void handleResult(SkillLaneChapterStreamingUrlResult result) {
                                dialog.dismiss();
                                if (result != null && result.getData() != null &&
                                        !TextUtils.isEmpty(result.getData().getFirstAvailableUrl())) {
                                    String linkUrl = result.getData().getFirstAvailableUrl();
                                    if (usePreviewImage) {
                                        playVideo(linkUrl, chapter.getName());
                                    } else {
                                        player.preparePlayer(linkUrl, false);
                                        player.setTitle(chapter.getName());
                                        player.refreshTitle();
                                    }
                                } else {
                                    Toast.makeText(SkillLaneDetailActivity.this, "Empty link url", Toast.LENGTH_SHORT)
                                            .show();
                                }
                            }
                        });
            }
        }
    };

    /**
     * Returns the default display's size in pixels from Display.getSize; getPlayerHeight uses the
     * width and height for 9:16 sizing.
     */
    public int getScreenWidth(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    public int getScreenHeight(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.y;
    }

    /**
     * Same mapping as getScreenOrientation; the delayed tablet check calls it to get the
     * orientation at that moment rather than the cached field.
     */
    private int getCurrentOrientation() {
        int rotation = getResources().getConfiguration().orientation;

        switch (rotation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                return Configuration.ORIENTATION_LANDSCAPE;

            case Configuration.ORIENTATION_PORTRAIT:
            default:
                return Configuration.ORIENTATION_PORTRAIT;
        }
    }

    @Override
    public void onBackPressed() {
        // In full screen, back leaves full screen through the player listener instead of closing
        // the screen.
        if (isFullScreen) {
            this.playerListener.onFullScreenByRemoteClick();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Only stored here; adapters get it when setupRecyclerViews builds them, so a value set after
     * the last rebuild reaches them on the next loadContent.
     */
    public void setChapterListener(SkillLaneAdapter chapterListener) {
        this.chapterListener = chapterListener;
    }

    /**
     * Looks up the user's local library entry for the code and keeps it in userLibraryInfo. With
     * no entry, or one whose getTkIsReadNow is false, the answer comes from DownloadedBookManager
     * for the type and the session's numeric id, which must parse as an int. An entry with
     * getTkIsReadNow true returns false.
     */
    public boolean hasPurchased(String code, int type) {
        userLibraryInfo = OrmUserLibraryDatabaseManager.getInstance(FragmentTabs.currentActivity,
                melnevex.lib.api.ServiceManager.getInstance().getStatus().getUserId()).getUserLibraryInfo(code, false);

        if (userLibraryInfo == null || !userLibraryInfo.getTkIsReadNow()) {
            return DownloadedBookManager.getInstance2().isAvailableOnLibrary2(FragmentTabs.currentActivity, type, code,
                    Integer.parseInt(SessionManager.getInstance().getSession().getToken().getNumericId()));
        }

        return false;
    }
}
