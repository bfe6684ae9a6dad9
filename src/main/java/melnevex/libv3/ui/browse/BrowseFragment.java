/*
 * Shows the browse screen as a ViewPager of book and magazine tabs, each driven by its own
 * WidgetSpinnerView, and loads their widget lists from the service by key strings such as
 * "0.browse.author". The adapters report sub-tab choices and widget clicks back through
 * subTabListener. The fields tabType and subTabIndex then decide which loader runs, or which tab
 * fragment shows a widget's detail. The first successful author load prefetches the publisher
 * lists into cached result fields, which later sub-tab switches reuse until an account change sets
 * forceReload. Follow and unfollow requests from the lists go through itemListener to the status
 * service, and successes are recorded in FollowManager.
 */
package melnevex.libv3.ui.browse;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import melnevex.lib.AnalyticsTracker;
import melnevex.lib.analytics.AdapterNotifier;
import melnevex.lib.analytics.AnalyticsEvent;
import melnevex.lib.analytics.BaseFragment;
import melnevex.lib.api.RequestResult;
import melnevex.lib.api.ServiceManager;
import melnevex.lib.api.UserDataLoader;
import melnevex.lib.data.UserFollowInfo;
import melnevex.lib.callback.ResultListener;
import melnevex.lib.response.ApiError;
import melnevex.lib.ookbeeme.service.SessionManager;
import melnevex.library.AppResources;
import melnevex.library.LifecycleCallback;
import melnevex.libv3.api.ServiceHub;
import melnevex.libv3.listener.WidgetClickListener;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.service.shop.WidgetRequestResult;
import melnevex.libv3.ui.audio.AudioBrowseFragment;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.tabs.TabsPagerAdapter;
import melnevex.libv3.utilities.FollowManager;

/**
 * Receives notifier events through update(), registering in onCreate and deregistering in
 * onDestroy.
 */
public class BrowseFragment extends BaseFragment {
    /**
     * Kept for the life of the fragment; onCreateView inflates and wires the tabs only while this
     * is null and afterwards returns the same view.
     */
    private View rootView;

    /**
     * Index of the page that was selected before the latest swipe; the page listener passes it to
     * onPageSelectedRefresh before overwriting it.
     */
    private int currentPage = 0;
    private PagerSlidingTabStrip tabStrip;

    /**
     * Option lists handed to sortSpinner when the book or magazine button is clicked.
     */
    private String[] bookSortOptions;
    private String[] magazineSortOptions;

    private Spinner sortSpinner;

    private Button magazineTabButton;
    private Button bookTabButton;

    private BookWidgetFragment bookTab;
    private AudioBrowseFragment audioTab;
    private MagazineWidgetFragment magazineTab;

    /**
     * Cached replies from the widget service; the matching sub-tab loaders show these instead of
     * refetching unless forceReload is set.
     */
    private WidgetRequestResult magazineResult;
    private WidgetRequestResult publisherMagazineResult;
    private WidgetRequestResult publisherBookResult;
    private WidgetRequestResult authorResult;

    private ViewPager viewPager;
    /**
     * Number of pages given to the pager; it bounds the loop in selectTab.
     */
    int tabCount;
    protected ProgressBar progressBar;

    /**
     * 1 means the book side and any other value the magazine side, as refreshCurrentTab and the
     * show-detail branches read it; onCreate and the listeners overwrite it.
     */
    private int tabType = 1;
    /**
     * Widget last opened through loadWidget; onFollowResult reads its title, so it must be set
     * before a follow reply succeeds.
     */
    private WidgetInfo currentWidget;

    /**
     * Makes refreshContainer run only once, after the first successful author load.
     */
    private boolean dataLoaded;
    /**
     * Started in onStart and stopped in onStop.
     */
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);

    /**
     * Passed into both WidgetSpinnerView adapters and into every showDetail call, so follow and
     * unfollow taps anywhere on the screen reach handleFollow and handleUnfollow; start and finish
     * are ignored.
     */
    LifecycleCallback itemListener = new LifecycleCallback() {
        @Override
        public void onFollow(int tabType, int subTabId, WidgetInfo item, int widgetId) {
            handleFollow(tabType, subTabId, item, widgetId);
        }

        @Override
        public void onUnfollow(int tabType, int subTabId, WidgetInfo item, int widgetId) {
            handleUnfollow(tabType, subTabId, item, widgetId);
        }

        @Override
        public void onStarted() {

        }

        @Override
        public void onFinished() {

        }
    };

    /**
     * Switches the spinner's options between the book and magazine lists; a click on the side that
     * is already active returns early and leaves the adapter alone.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == AppResources.Id.book_tab_button) {
                if (tabType == 1) return;
                styleBookTab();
                // A new adapter is built on each switch because each side has its own option
                // array.
                ArrayAdapter adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, bookSortOptions);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                sortSpinner.setAdapter(adapter);
                // Set after restyling so the next click's early-return check sees the new side.
                tabType = 1;
            } else if (v.getId() == AppResources.Id.magazine_tab_button) {
                if (tabType == 2) return;
                styleMagazineTab();
                ArrayAdapter adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, magazineSortOptions);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                sortSpinner.setAdapter(adapter);
                tabType = 2;
            }
        }
    };

    /**
     * Sub-tab within the current side: for tabType 1, index 0 loads the author list and 1 the
     * publisher book list; otherwise 0 loads magazines and 1 publisher magazines.
     */
    private int subTabIndex = 0;

    /**
     * Id of the widget whose detail is on screen; loadWidget sets it to the clicked widget and
     * loadWidgetById replaces it with the child id it fetches.
     */
    private String currentWidgetId = "";
    private List<WidgetInfo> widgets = new ArrayList<>();

    public static BrowseFragment newInstance() {
        return new BrowseFragment();
    }

    /**
     * Picks the follow call from tabType and subTabType: (1, 0) follows a publisher, (1, 1) an
     * author, and tabType 2 with any sub-tab an author; other combinations send nothing. The
     * widgetId argument travels on as the position.
     */
    private void handleFollow(int tabType, int subTabType, WidgetInfo parentItem, int widgetId) {
        // The session, user and token must all be present when a follow is tapped.
        final int userId = SessionManager.getInstance().getSession().getUser().getToken().getUserId();
        parentItem.getId();
        final WidgetInfo widgetInfo = parentItem;
        int position = widgetId;

        if (tabType == 1) {
            if (subTabType == 0) {
                followPublisher(widgetInfo, true, position, userId, tabType);
            } else if (subTabType == 1) {
                followAuthor(widgetInfo, true, position, userId, tabType);
            }
        } else if (tabType == 2) {
            followAuthor(widgetInfo, true, position, userId, tabType);
        }
    }

    /**
     * Same dispatch table as handleFollow, but for the unfollow calls; isFollow is still passed as
     * true, and the follow state sent on comes from each unfollow method.
     */
    private void handleUnfollow(int tabType, int subTabType, WidgetInfo parentItem, int widgetId) {
        final int userId = SessionManager.getInstance().getSession().getUser().getToken().getUserId();
        parentItem.getId();
        final WidgetInfo widgetInfo = parentItem;
        int position = widgetId;

        if (tabType == 1) {
            if (subTabType == 0) {
                unfollowPublisher(widgetInfo, true, position, userId, tabType);
            } else if (subTabType == 1) {
                unfollowAuthor(widgetInfo, true, position, userId, tabType);
            }
        } else if (tabType == 2) {
            unfollowAuthor(widgetInfo, true, position, userId, tabType);
        }
    }

    /**
     * Calls the status loader's loadFollowRecent with the widget id and user id; the reply goes to
     * onFollowResult as a follow (isFollowing true) with followType 4.
     */
    private void followAuthor(final WidgetInfo widgetInfo, final boolean isFollow, final int position, int userId, final int tabType) {
        ServiceManager.getInstance().getStatus().loadFollowRecent(getActivity(), new UserDataLoader.ResultCallback<UserFollowInfo>() {
            @Override
            public void onResult(RequestResult<UserFollowInfo> result) {
                onFollowResult(result, widgetInfo, isFollow, true, position, tabType, 4);
            }
        }, widgetInfo.getId(), userId);
    }

    /**
     * Publisher counterpart of followAuthor: loadFollowing, isFollowing true, followType 3.
     */
    private void followPublisher(final WidgetInfo widgetInfo, final boolean isFollow, final int position, int userId, final int tabType) {
        ServiceManager.getInstance().getStatus().loadFollowing(getActivity(), new UserDataLoader.ResultCallback<UserFollowInfo>() {
            @Override
            public void onResult(RequestResult<UserFollowInfo> result) {
                onFollowResult(result, widgetInfo, isFollow, true, position, tabType, 3);
            }
        }, widgetInfo.getId(), userId);
    }

    /**
     * Unfollow for the followType 4 case: loadFollowSummary, with isFollowing false in the reply.
     */
    private void unfollowAuthor(final WidgetInfo widgetInfo, final boolean isFollow, final int position, int userId, final int tabType) {
        ServiceManager.getInstance().getStatus().loadFollowSummary(getActivity(), new UserDataLoader.ResultCallback<UserFollowInfo>() {
            @Override
            public void onResult(RequestResult<UserFollowInfo> result) {
                onFollowResult(result, widgetInfo, isFollow, false, position, tabType, 4);
            }
        }, widgetInfo.getId(), userId);
    }

    /**
     * Unfollow for the followType 3 case: loadFollowStatus, with isFollowing false.
     */
    private void unfollowPublisher(final WidgetInfo widgetInfo, final boolean isFollow, final int position, int userId, final int tabType) {
        ServiceManager.getInstance().getStatus().loadFollowStatus(getActivity(), new UserDataLoader.ResultCallback<UserFollowInfo>() {
            @Override
            public void onResult(RequestResult<UserFollowInfo> result) {
                onFollowResult(result, widgetInfo, isFollow, false, position, tabType, 3);
            }
        }, widgetInfo.getId(), userId);
    }

    /**
     * On success, the tab chosen by the tabType argument (1 for book, anything else for magazine)
     * gets setLoading(isFollowing). FollowManager then records the change and posts a sync event.
     * On failure only a toast with the reply's message is shown, and nothing is recorded.
     */
    private void onFollowResult(RequestResult<UserFollowInfo> result, WidgetInfo widgetInfo, boolean isFollow, boolean isFollowing, int position, int tabType, int followType) {
        if (result.isSuccess()) {
            if (tabType == 1) {
                bookTab.setLoading(isFollowing);
            } else {
                magazineTab.setLoading(isFollowing);
            }

            // This call receives the field this.tabType, not the argument. The two differ only if
            // the side changed while the request was in flight. The title comes from
            // currentWidget, whatever widget is open at reply time.
            FollowManager.getInstance().updateFollowByCode(followType, this.tabType, widgetInfo.getId(), currentWidget.getTitle(), isFollowing);
            // Posted only after a successful update, so failed requests never trigger a sync.
            FollowManager.getInstance().postSyncEvent();
        } else {
            Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        com.crashlytics.android.Crashlytics.setString("Current_Screen", "Browse");

        // Registered here and removed in onDestroy, which bounds the span in which update() can
        // fire.
        AdapterNotifier.getInstance().addObserver(this);
        // Book wins when shown; otherwise magazine or publisher gives 2; with no flag set the
        // default 1 remains.
        if (FragmentTabs.showBookTab) {
            tabType = 1;
        } else if (FragmentTabs.showMagazineTab || FragmentTabs.showPublisherTab) {
            tabType = 2;
        }
    }

    /**
     * progressBar is assigned in onCreateView, so this works only after the view exists.
     */
    protected void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Rebuilt on every call but filled only on the first inflate; on later calls they are
        // discarded.
        final ArrayList<String> titles = new ArrayList<>();
        final ArrayList<Fragment> fragments = new ArrayList<>();

        // The pager, adapters and tab fragments are created once; later calls skip all of this and
        // return the cached view.
        if (rootView == null) {
            rootView = inflater.inflate(AppResources.Layout.fragment_browse, container, false);

            // Pages are added in a fixed order, book before magazine: with both flags on, page 0
            // is book, page 1 magazine and tabCount is 2; with only the magazine flag, magazine is
            // page 0.
            if (FragmentTabs.showBookTab) {
                // The adapter gets itemListener for follows and subTabListener for sub-tab and
                // widget clicks, which is how adapter events reach the loaders below.
                bookAdapter = new WidgetSpinnerView(getActivity(), itemListener, 1, subTabIndex);
                bookAdapter.setTabType(1);
                bookAdapter.setItemListener(subTabListener);
                bookTab = new BookWidgetFragment(bookAdapter);
                fragments.add(bookTab);
                titles.add(getActivity().getResources().getString(AppResources.StringRes.book));
            }

            if (FragmentTabs.showMagazineTab) {
                magazineAdapter = new WidgetSpinnerView(getActivity(), itemListener, 2, subTabIndex);
                magazineAdapter.setTabType(2);
                magazineAdapter.setItemListener(subTabListener);
                magazineTab = new MagazineWidgetFragment(magazineAdapter);
                fragments.add(magazineTab);
                titles.add(getActivity().getResources().getString(AppResources.StringRes.magazine));
            }

            progressBar = (ProgressBar) rootView.findViewById(AppResources.Id.progress_bar);

            tabStrip = (PagerSlidingTabStrip) rootView.findViewById(AppResources.Id.tab_strip);
            final TabsPagerAdapter pagerAdapter = new TabsPagerAdapter(getFragmentManager(), fragments, titles, getActivity());

            viewPager = (ViewPager) rootView.findViewById(AppResources.Id.view_pager);
            viewPager.setAdapter(pagerAdapter);
            // The limit equals the page count, so every page stays alive while swiping and its
            // loaded lists are not torn down.
            viewPager.setOffscreenPageLimit(titles.size());
            tabCount = titles.size();

            // Both values are resolved colors from getColor, not resource ids; the first colours
            // the indicator and the second the tab text.
            final int colorResId = getActivity().getResources().getColor(AppResources.ColorIds.tab_strip_color);
            final int indicatorColorResId = getActivity().getResources().getColor(AppResources.ColorIds.tab_strip_secondary_color);

            tabStrip.setIndicatorColor(colorResId);
            tabStrip.setIndicatorHeight(getResources().getDimensionPixelSize(AppResources.DimenRes.tab_strip_size));
            tabStrip.setTextColor(indicatorColorResId);
            // Style 0 is Typeface.NORMAL.
            tabStrip.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf"), 0);
            tabStrip.setViewPager(viewPager);

            // The order inside onPageSelected matters: the new page is tracked, then the page
            // being left is refreshed while currentPage still holds it, then currentPage moves.
            // Swiping from 0 to 1 runs onPageChanged(1), onPageSelectedRefresh(0) and sets
            // currentPage to 1.
            tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    onPageChanged(position);
                    onPageSelectedRefresh(currentPage);
                    currentPage = position;

                    FragmentTabs.getTabsHelper().onTabChanged();
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

        } else {
            return rootView;
        }

        return rootView;
    }

    // Called with the page that was left; notifies the audio tab when it is no longer shown
    private void onPageSelectedRefresh(int currentPageIndex){
        // Pages are identified by their localized title, so this fires only when the left page's
        // title equals the audio string.
        if(viewPager.getAdapter().getPageTitle(currentPageIndex).equals(getActivity().getResources().getString(AppResources.StringRes.audio))){
            audioTab.refreshDetail();
        }
    }

    /**
     * Scans every page title and moves the pager to each index whose title equals tabTitle; with
     * no match the current page is unchanged.
     */
    public void selectTab(String tabTitle) {
        for (int i = 0; i < tabCount; i++) {
            if (viewPager.getAdapter().getPageTitle(i).equals(tabTitle)) {
                if (viewPager != null) {
                    viewPager.setCurrentItem(i);
                }
            }
        }
    }

    /**
     * Left empty; the view is built in onCreateView and its data comes from the widget loaders.
     */
    @Override
    protected void createContent() {

    }

    @Override
    public void onDestroy() {
        // Stops AdapterNotifier from delivering events to this fragment once it is destroyed.
        AdapterNotifier.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    /**
     * Gives the book button the selected background and text style and the magazine button the
     * unselected ones, then resets both labels from resources.
     */
    private void styleBookTab() {
        bookTabButton.setBackgroundResource(AppResources.DrawableRes.tab_selected);
        bookTabButton.setTextAppearance(getActivity(), AppResources.StyleIds.tab_selected_text);
        magazineTabButton.setBackgroundResource(AppResources.DrawableRes.tab_unselected);
        magazineTabButton.setTextAppearance(getActivity(), AppResources.StyleIds.tab_unselected_text);
        bookTabButton.setText(getResources().getString(AppResources.StringRes.book));
        magazineTabButton.setText(getResources().getString(AppResources.StringRes.magazine));
        bookTabButton.setVisibility(View.VISIBLE);
    }

    /**
     * Mirror of styleBookTab with the roles swapped.
     */
    private void styleMagazineTab() {
        magazineTabButton.setBackgroundResource(AppResources.DrawableRes.tab_selected);
        magazineTabButton.setTextAppearance(getActivity(), AppResources.StyleIds.tab_selected_text);
        bookTabButton.setBackgroundResource(AppResources.DrawableRes.tab_unselected);
        bookTabButton.setTextAppearance(getActivity(), AppResources.StyleIds.tab_unselected_text);
        bookTabButton.setText(AppResources.StringRes.book);
        magazineTabButton.setText(AppResources.StringRes.magazine);
        bookTabButton.setText(getResources().getString(AppResources.StringRes.book));
        magazineTabButton.setText(getResources().getString(AppResources.StringRes.magazine));
        magazineTabButton.setVisibility(View.VISIBLE);
    }

    /**
     * Only when the activity's back stack is empty, the tab on the current page is asked to pop
     * its detail view. The result is true only when that pop succeeded, and false for a non-empty
     * back stack, an unknown page title, or a missing audio tab.
     */
    public boolean isTabAtTop() {
        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() == 0) {
            final CharSequence pageSelected = viewPager.getAdapter().getPageTitle(viewPager.getCurrentItem());
            if (pageSelected.equals(getActivity().getResources().getString(AppResources.StringRes.magazine))) {
                boolean popped = magazineTab.popDetail();
                if (popped) return true;
                else return false;
            } else if (pageSelected.equals(getActivity().getResources().getString(AppResources.StringRes.book))) {
                boolean popped = bookTab.popDetail();
                if (popped) return true;
                else return false;
            } else if (pageSelected.equals(getActivity().getResources().getString(AppResources.StringRes.audio))) {
                // audioTab is checked for null before popDetail is called.
                if (audioTab != null) {
                    if(audioTab.popDetail()){
                        return true;
                    } else {
                        return false;
                    }
                }else{
                    return false;
                }
            }
        }
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with setBrowseActive(false) in onStop.
        FragmentTabs.setBrowseActive(true);
        spiceManager.start(getActivity());
    }

    @Override
    public void onStop() {
        FragmentTabs.setBrowseActive(false);
        // Hides a spinner left by a load still in flight when the screen stops.
        progressBar.setVisibility(View.GONE);
        spiceManager.shouldStop();
        // Clears the image loader's memory cache on every stop, so images shown again must be
        // decoded again.
        ImageLoader.getInstance().clearMemoryCache();
        super.onStop();
    }

    /**
     * Prefetches the publisher book list into publisherBookResult without drawing it;
     * loadPublisherBookTab later shows this cached copy. A not-modified reply leaves the cache as
     * it was.
     */
    private void loadPublisherBook() {
        ServiceHub.Companion.getInstance().getObServiceAPI().getWidget("0.browse.publisher_book", new ResultListener() {
            @Override
            public void onSuccess(Object result) {
                handleResult((WidgetRequestResult) result);
            }

            @Override
            public void onNotModified(Object result) {
                handleEmptyResult((WidgetRequestResult) result);
            }

            @Override
            public void onFailure(String errorMessage) {
                // Failure messages are shown prefixed with "token ".
                Toast.makeText(getActivity(), "token " + errorMessage, Toast.LENGTH_SHORT).show();
            }

            public void handleResult(final WidgetRequestResult result) {
                publisherBookResult = result;
            }

            @Override
            public void onApiError(ApiError error) {
                Toast.makeText(getActivity(), error.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }

            public void handleEmptyResult(final WidgetRequestResult result) {
            }
        });
    }

    /**
     * Prefetch for the publisher magazine list into publisherMagazineResult, with the same
     * handling as loadPublisherBook.
     */
    private void loadPublisherMagazine() {
        ServiceHub.Companion.getInstance().getObServiceAPI().getWidget("0.browse.publisher_magazine", new ResultListener() {
            @Override
            public void onSuccess(Object result) {
                handleResult((WidgetRequestResult) result);
            }

            @Override
            public void onNotModified(Object result) {
                handleEmptyResult((WidgetRequestResult) result);
            }

            @Override
            public void onFailure(String errorMessage) {
                Toast.makeText(getActivity(), "token " + errorMessage, Toast.LENGTH_SHORT).show();
            }

            public void handleResult(final WidgetRequestResult result) {
                publisherMagazineResult = result;
            }

            @Override
            public void onApiError(ApiError error) {
                Toast.makeText(getActivity(), error.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }

            public void handleEmptyResult(final WidgetRequestResult result) {
            }
        });
    }


    /**
     * Runs the prefetch for each side whose flag is on; the magazine prefetch also runs when only
     * the publisher flag is set. Called once, after the first author list arrives.
     */
    protected void refreshContainer() {
        if (FragmentTabs.showBookTab) {
            loadPublisherBook();
        }
        if (FragmentTabs.showMagazineTab || FragmentTabs.showPublisherTab) {
            loadPublisherMagazine();
        }
    }

    /**
     * Records the clicked widget as current, shows progress, and adopts the click's tabType and
     * subTabIndex before fetching the widget by id. Reply handling then depends on those fields.
     */
    private void loadWidget(final WidgetInfo item, final int tabType, final int subTabIndex, final int position) {
        currentWidgetId = item.getId();
        currentWidget = item;
        showProgress();
        this.tabType = tabType;
        this.subTabIndex = subTabIndex;
        ServiceHub.Companion.getInstance().getObServiceAPI().getWidget(item.getId(), new ResultListener() {
            @Override
            public void onSuccess(Object result) {
                handleResult((WidgetRequestResult) result);
            }

            @Override
            public void onNotModified(Object result) {
                handleEmptyResult((WidgetRequestResult) result);
            }

            public void handleResult(final WidgetRequestResult result) {
                // Reads the fields at reply time, not the arguments. For tabType 2 with sub-tab 0
                // the fetched sub-widgets go straight into magazineTab.showDetail. Every other
                // combination takes a second step through loadWidgetById.
                if (BrowseFragment.this.tabType == 2 && BrowseFragment.this.subTabIndex == 0) {
                    progressBar.setVisibility(View.GONE);
                    if (BrowseFragment.this.tabType == 1) {
                        bookTab.showDetail(result.getResult().getSubListSubwidgets(), currentWidget, currentWidgetId, BrowseFragment.this.subTabIndex, BrowseFragment.this.tabType, position, itemListener, result.getResult());
                    } else {
                        magazineTab.showDetail(result.getResult().getSubListSubwidgets(), currentWidget, currentWidgetId, BrowseFragment.this.subTabIndex, BrowseFragment.this.tabType, position, itemListener, result.getResult());
                    }
                } else {
                    // An empty sub-widget list has nothing to load, so only the progress bar is hidden.
                    if (result.getResult().getSubListSubwidgets().isEmpty()) {
                        progressBar.setVisibility(View.GONE);
                        return;
                    }
                    // Only the first sub-widget is opened: for sub-widgets [A, B, C] it fetches A
                    // by id, and A's contents become the detail.
                    loadWidgetById(((WidgetInfo) result.getResult().getSubListSubwidgets().get(0)).getId(), position);
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onApiError(ApiError error) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getActivity(), error.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }

            public void handleEmptyResult(final WidgetRequestResult result) {
            }
        });
    }

    /**
     * Same routing table as subTabListener.onIndexSelected, applied to the stored tabType and
     * subTabIndex; a subTabIndex other than 0 or 1 loads nothing.
     */
    public void refreshCurrentTab() {
        if (tabType == 1) {
            if (subTabIndex == 0) {
                loadAuthorTab();
            }
            if (subTabIndex == 1) {
                loadPublisherBookTab();
            }
        } else {
            if (subTabIndex == 0) {
                loadMagazineTab();
            }
            if (subTabIndex == 1) {
                loadPublisherMagazineTab();
            }
        }
    }

    /**
     * Second step of opening a widget. currentWidgetId becomes the child id, while currentWidget
     * remains the parent clicked in loadWidget, so showDetail receives both. tabType and
     * subTabIndex are read from the fields when the reply arrives.
     */
    private void loadWidgetById(String widgetId, int widgetPosition) {
        currentWidgetId = widgetId;
        ServiceHub.Companion.getInstance().getObServiceAPI().getWidget(widgetId, new ResultListener() {
            @Override
            public void onSuccess(Object result) {
                handleResult((WidgetRequestResult) result);
            }

            @Override
            public void onNotModified(Object result) {
                handleEmptyResult((WidgetRequestResult) result);
            }

            public void handleResult(final WidgetRequestResult result) {
                // Progress is hidden on success, failure and API error alike.
                progressBar.setVisibility(View.GONE);
                if (tabType == 1) {
                    bookTab.showDetail(result.getResult().getSubListSubwidgets(), currentWidget, currentWidgetId, subTabIndex, tabType, widgetPosition, itemListener, result.getResult());
                } else {
                    magazineTab.showDetail(result.getResult().getSubListSubwidgets(), currentWidget, currentWidgetId, subTabIndex, tabType, widgetPosition, itemListener, result.getResult());
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onApiError(ApiError error) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getActivity(), error.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }

            public void handleEmptyResult(final WidgetRequestResult result) {
            }
        });
    }

    /**
     * Always fetches from the network, unlike the other three sub-tab loaders, which check their
     * cache first.
     */
    private void loadAuthorTab() {
        // A reload triggered by forceReload or pendingRefresh runs without showing the progress
        // bar.
        if (!forceReload && !pendingRefresh) {
            showProgress();
        }

        ServiceHub.Companion.getInstance().getObServiceAPI().getWidget("0.browse.author", new ResultListener() {
            @Override
            public void onSuccess(Object result) {
                handleResult((WidgetRequestResult) result);
            }

            @Override
            public void onNotModified(Object result) {
                handleEmptyResult((WidgetRequestResult) result);
            }

            @Override
            public void onFailure(String errorMessage) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getActivity(), "token " + errorMessage, Toast.LENGTH_SHORT).show();
            }

            public void handleResult(final WidgetRequestResult result) {
                progressBar.setVisibility(View.GONE);
                authorResult = result;
                // A result arriving clears any pending refresh.
                if (pendingRefresh) {
                    pendingRefresh = false;
                }

                // A normal load appends through showWidgets. A forced reload replaces the list
                // through setWidgets and clears forceReload, so later loads fall back to cached
                // results.
                if (!forceReload) {
                    bookAdapter.showWidgets(result.getResult().getSubListSubwidgets(), false);
                } else {
                    bookAdapter.setWidgets(result.getResult().getSubListSubwidgets());
                    forceReload = false;
                }

                // dataLoaded is set only after refreshContainer has started the prefetches, so
                // they happen once per fragment instance.
                if (!dataLoaded) {
                    refreshContainer();
                    dataLoaded = true;
                }
            }

            @Override
            public void onApiError(ApiError error) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getActivity(), error.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }

            public void handleEmptyResult(final WidgetRequestResult result) {
            }
        });
    }

    /**
     * Cache-first: outside a forced reload, a stored publisherBookResult is drawn and no request
     * is made. No progress bar is shown or hidden on this path.
     */
    private void loadPublisherBookTab() {
        if (!forceReload) {
            if (publisherBookResult != null) {
                bookAdapter.showWidgets(publisherBookResult.getResult().getSubListSubwidgets(), false);
                return;
            }
        }

        ServiceHub.Companion.getInstance().getObServiceAPI().getWidget("0.browse.publisher_book", new ResultListener() {
            @Override
            public void onSuccess(Object result) {
                handleResult((WidgetRequestResult) result);
            }

            @Override
            public void onNotModified(Object result) {
                handleEmptyResult((WidgetRequestResult) result);
            }

            @Override
            public void onFailure(String errorMessage) {
                Toast.makeText(getActivity(), "token " + errorMessage, Toast.LENGTH_SHORT).show();
            }

            public void handleResult(final WidgetRequestResult result) {
                publisherBookResult = result;
                if (pendingRefresh) {
                    pendingRefresh = false;
                }
                // Same append-or-replace rule as loadAuthorTab; forceReload is cleared after
                // replacing.
                if (!forceReload) {
                    bookAdapter.showWidgets(result.getResult().getSubListSubwidgets(), false);
                } else {
                    bookAdapter.setWidgets(result.getResult().getSubListSubwidgets());
                    forceReload = false;
                }
            }

            @Override
            public void onApiError(ApiError error) {
                Toast.makeText(getActivity(), error.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }

            public void handleEmptyResult(final WidgetRequestResult result) {

            }
        });
    }

    /**
     * Cache-first for the magazine list; this loader is the only one that passes true to
     * showWidgets.
     */
    private void loadMagazineTab() {
        if (!forceReload) {
            if (magazineResult != null) {
                magazineAdapter.showWidgets(magazineResult.getResult().getSubListSubwidgets(), true);
                return;
            }
        }

        ServiceHub.Companion.getInstance().getObServiceAPI().getWidget("0.browse.magazine", new ResultListener() {
            @Override
            public void onSuccess(Object result) {
                handleResult((WidgetRequestResult) result);
            }

            @Override
            public void onNotModified(Object result) {
                handleEmptyResult((WidgetRequestResult) result);
            }

            @Override
            public void onFailure(String errorMessage) {
                Toast.makeText(getActivity(), "token " + errorMessage, Toast.LENGTH_SHORT).show();
            }

            public void handleResult(final WidgetRequestResult result) {
                magazineResult = result;
                if (pendingRefresh) {
                    pendingRefresh = false;
                }
                // The reply always goes through showWidgets, whatever forceReload holds, and this
                // handler leaves forceReload unchanged.
                magazineAdapter.showWidgets(result.getResult().getSubListSubwidgets(), true);
            }

            @Override
            public void onApiError(ApiError error) {
                Toast.makeText(getActivity(), error.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }

            public void handleEmptyResult(final WidgetRequestResult result) {
            }
        });
    }

    /**
     * Cache-first loader for the publisher magazine list into magazineAdapter, with the same
     * append-or-replace rule on a network reply.
     */
    private void loadPublisherMagazineTab() {
        if (!forceReload) {
            if (publisherMagazineResult != null) {
                magazineAdapter.showWidgets(publisherMagazineResult.getResult().getSubListSubwidgets(), false);
                return;
            }
        }

        ServiceHub.Companion.getInstance().getObServiceAPI().getWidget("0.browse.publisher_magazine", new ResultListener() {
            @Override
            public void onSuccess(Object result) {
                handleResult((WidgetRequestResult) result);
            }

            @Override
            public void onNotModified(Object result) {
                handleEmptyResult((WidgetRequestResult) result);
            }

            @Override
            public void onFailure(String errorMessage) {
                Toast.makeText(getActivity(), "token " + errorMessage, Toast.LENGTH_SHORT).show();
            }

            public void handleResult(final WidgetRequestResult result) {
                publisherMagazineResult = result;
                if (pendingRefresh) {
                    pendingRefresh = false;
                }
                if (!forceReload) {
                    magazineAdapter.showWidgets(result.getResult().getSubListSubwidgets(), false);
                } else {
                    magazineAdapter.setWidgets(result.getResult().getSubListSubwidgets());
                    forceReload = false;
                }
            }

            @Override
            public void onApiError(ApiError error) {
                Toast.makeText(getActivity(), error.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }

            public void handleEmptyResult(final WidgetRequestResult result) {
            }
        });
    }

    /**
     * Receives sub-tab and widget clicks from both WidgetSpinnerView adapters. A sub-tab choice
     * stores index and side, then runs the matching loader. A widget click opens it through
     * loadWidget.
     */
    private WidgetClickListener subTabListener = new WidgetClickListener() {
        @Override
        public void onIndexSelected(int index, int tabType) {
            subTabIndex = index;
            BrowseFragment.this.tabType = tabType;
            if (BrowseFragment.this.tabType == 1) {
                if (subTabIndex == 0) {
                    loadAuthorTab();
                }
                if (subTabIndex == 1) {
                    loadPublisherBookTab();
                }
            } else {
                if (subTabIndex == 0) {
                    loadMagazineTab();
                }
                if (subTabIndex == 1) {
                    loadPublisherMagazineTab();
                }
            }
        }

        @Override
        public void onWidgetClick(WidgetInfo widgetId, int tabType, int subTabIndex, int widgetPosition) {
            loadWidget(widgetId, tabType, subTabIndex, widgetPosition);
        }
    };

    /**
     * Cleared by each loader when its reply arrives; while set, loadAuthorTab skips the progress
     * bar.
     */
    private boolean pendingRefresh;
    /**
     * Set by an account change; it makes the next loader skip its cache and replace the list.
     */
    private boolean forceReload = false;
    /**
     * Created in onCreateView only when the matching tab flag is on; the loaders for that side use
     * them without a null check.
     */
    private WidgetSpinnerView bookAdapter;
    private WidgetSpinnerView magazineAdapter;

    private void refreshAll() {
        refreshCurrentTab();
    }

    /**
     * Reacts only to AnalyticsEvent data; login and logout are ignored. An account change raises
     * forceReload before refreshing the current sub-tab, so the refresh refetches and replaces the
     * list instead of reusing cached results.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof AnalyticsEvent) {
            AnalyticsEvent event = (AnalyticsEvent) data;
            if (event.getType() == AnalyticsEvent.EVENT_LOGIN) {

            } else if (event.getType() == AnalyticsEvent.EVENT_LOGOUT) {

            } else if (event.getType() == AnalyticsEvent.EVENT_ACCOUNT_CHANGED) {
                forceReload = true;
                refreshAll();
            }
        }
    }

    @Override
    protected String getScreenName() {
        // Used as the screen name in trackTab.
        return "shop";
    }

    /**
     * Maps the selected page's title to an analytics name; the newspaper and audio titles are
     * checked too, and a title matching none of them sends nothing.
     */
    private void onPageChanged(int position) {
        if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(AppResources.StringRes.book))) {
            trackTab("book");
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(AppResources.StringRes.magazine))) {
            trackTab("magazine");
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(AppResources.StringRes.newspaper))) {
            trackTab("newspaper");
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(AppResources.StringRes.audio))) {
            trackTab("audio");
        }
    }

    /**
     * The application object must be an AnalyticsTracker, since it is cast to get the app tracker.
     * Each call sends one screen view with four custom dimensions: the category string, "browse",
     * the tab name and an empty value.
     */
    private void trackTab(String tabName) {
        com.google.android.gms.analytics.Tracker tracker = ((AnalyticsTracker) getActivity().getApplication())
                .getTracker(AnalyticsTracker.TrackerType.APP_TRACKER);
        tracker.setScreenName(getScreenName());
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder()
                .setCustomDimension(14, getActivity().getResources().getString(AppResources.StringRes.analytics_category))
                .setCustomDimension(15, "browse")
                .setCustomDimension(6, tabName)
                .setCustomDimension(10, "")
                .build());
    }
}
