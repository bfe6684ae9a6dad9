/*
 * Provides an abstract Android fragment that shows a grid of items of type T for a follow list,
 * with four sort tabs, a filter popup and a popup that changes follow state. onCreateView inflates
 * the layout once and wires the tabs, filter menu and grid. onStart then starts the SpiceManager
 * and, for a logged-in session that has not loaded yet, shows progress, loads the follow list and
 * calls loadPrimary or loadSecondary depending on followType. Subclasses supply the data through
 * empty hooks such as onSortSelected, loadPrimary and onViewReady, and hand back results with
 * updateItems. Login, logout and user events reach update, which either clears to the empty state
 * or runs refresh2.
 */
package melnevex.libv3.ui.follow;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.ListPopupWindow;

import com.app.AppConfig;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import melnevex.lib.ookbeeme.service.SessionManager;
import melnevex.lib.analytics.AnalyticsEvent;
import melnevex.lib.analytics.BaseFragment2;
import melnevex.lib.api.RequestResult;
import melnevex.lib.api.ServiceManager;
import melnevex.lib.api.UserDataLoader;
import melnevex.lib.data.UserFollowInfo;
import melnevex.lib.callback.ResultListener;
import melnevex.lib.response.ApiError;
import melnevex.library.AppResources;
import melnevex.libv3.api.ServiceHub;
import melnevex.libv3.listener.FollowListener;
import melnevex.libv3.listener.RefreshListener;
import melnevex.libv3.listener.WidgetClickHandler;
import melnevex.libv3.service.shop.GetUserFollowInfo;
import melnevex.libv3.service.shop.GetUserFollowRequestResult;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.service.shop.WidgetRequestResult;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialog.LoadingDialogHelper;
import melnevex.libv3.ui.base.tabs.TabCallback;
import melnevex.libv3.ui.topseller.TopSellerTabsView;
import melnevex.libv3.utilities.FollowManager;

/**
 * T is the item type held by adapter, items and displayedItems; a subclass must assign adapter
 * before updateItems runs, because updateItems calls notifyDataSetChanged on it without a null
 * check.
 */
public abstract class BaseFollowListFragment<T> extends BaseFragment2 {
    /**
     * 0 means no sort tab is selected, because neither updateSortTabs switch has a case for it;
     * tab clicks set 1 to 4, and a repeated click on the active tab sets 5 to 8.
     */
    protected int sortMode = 0;

    /**
     * These strings are appended to a fixed prefix to form the cache keys that registerCacheKeys
     * removes; they are static but not final, so changing one anywhere changes the key cleared for
     * every instance.
     */
    protected static String sortDefault = "KEY_DEFAULT";

    protected static String sortRank = "KEY_RANK";
    protected static String sortInvertRank = "KEY_INVERTRANK";
    protected static String sortDate = "KEY_DATE";
    protected static String sortInvertDate = "KEY_INVERTDATE";
    protected static String sortPrice = "KEY_PRICE";
    protected static String sortInvertPrice = "KEY_INVERTPRICE";
    protected static String sortTitle = "KEY_TITLE";
    protected static String sortInvertTitle = "KEY_INVERTTITLE";

    protected String query = "";

    protected RefreshListener refreshListener;

    /**
     * The value 1 selects one branch everywhere it is tested (the requested type list, the Author
     * filter entry, loadPrimary); every other value takes the other branch.
     */
    protected int followType;
    protected WidgetClickHandler clickHandler;
    protected LoadingDialogHelper loadingDialog;

    protected View rootView;
    protected GridView gridView;
    protected ProgressBar progressBar;
    protected TextView filterLabel;
    private ListPopupWindow filterPopup;
    private Button tabButton1;
    private Button tabButton2;
    private Button tabButton3;
    private Button tabButton4;
    protected ArrayAdapter<T> adapter;
    protected WidgetRequestResult widgetResult;

    /**
     * updateItems clears loading; onStart starts the initial load only while loaded is false.
     */
    protected boolean loading = false;
    protected boolean loaded = false;

    /**
     * displayedItems is replaced by reference in updateItems and cleared on logout or when the
     * follow popup empties the follow list.
     */
    protected List<T> items = new ArrayList<T>();
    protected List<T> displayedItems = new ArrayList<T>();

    /**
     * Filled either from FollowManager's list, filtered by followType, or by replacing it with an
     * API result; its size is compared before and after the follow popup is shown.
     */
    protected List<GetUserFollowInfo> followList = new ArrayList<GetUserFollowInfo>();
    protected String filterKeyword = "";

    /**
     * Created per fragment, started in onStart and stopped in onStop; the same instance is shared
     * with clickHandler and FollowManager.fetchFollowList.
     */
    protected SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);

    /**
     * 1 is All, 2 Categories, 3 Author and 4 Publisher, matching the branches in initFilterMenu
     * and the cases of getCategorySuffix.
     */
    protected int filterType = 1;
    /**
     * Only a click on the filter label flips this flag, so it decides whether that click shows or
     * dismisses the popup.
     */
    private boolean popupShowing = false;

    protected TopSellerTabsView followPopup;
    /**
     * Recorded in showFollowPopup and compared in the popup's dismiss listener to detect whether
     * the follow list changed size.
     */
    protected int followCountBefore;
    protected TabCallback parentListener;

    /**
     * Field initializers run before this body, so spiceManager already exists when it is passed to
     * WidgetClickHandler.
     */
    public BaseFollowListFragment(int followType, TabCallback parentListener) {
        this.followType = followType;
        this.parentListener = parentListener;
        clickHandler = new WidgetClickHandler(this, spiceManager, this.followType);
    }

    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * Only tablets recompute the column count, because the phone layout uses a fixed 3 columns;
     * notifyDataSetChanged makes the grid lay its items out again for the new count.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (AppConfig.isTablet) {
            if(gridView != null) {
                gridView.setNumColumns(getResources().getInteger(AppResources.IntegerRes.grid_columns));
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ensureLoadingDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and wired only on the first call; later calls return the same
        // rootView, so widgets, listeners and adapter state survive view recreation.
        if(rootView == null) {
            rootView = inflater.inflate(AppResources.Layout.fragment_follow_list, container, false);

            tabButton1 = (Button) rootView.findViewById(AppResources.Id.sort_tab_1);
            tabButton2 = (Button) rootView.findViewById(AppResources.Id.sort_tab_2);
            tabButton3 = (Button) rootView.findViewById(AppResources.Id.sort_tab_3);
            tabButton4 = (Button) rootView.findViewById(AppResources.Id.sort_tab_4);

            filterLabel = (TextView) rootView.findViewById(AppResources.Id.filter_label);
            progressBar = (ProgressBar) rootView.findViewById(AppResources.Id.progress_bar);

            // This must come after filterLabel is found, because initFilterMenu attaches a click
            // listener to it and also looks up the follow label in rootView.
            initFilterMenu();

            tabButton1.setOnClickListener(sortClickListener);
            tabButton2.setOnClickListener(sortClickListener);
            tabButton3.setOnClickListener(sortClickListener);
            tabButton4.setOnClickListener(sortClickListener);

            gridView = (GridView) rootView.findViewById(AppResources.Id.grid_view);
            if(AppConfig.isTablet) {
                gridView.setNumColumns(getResources().getInteger(AppResources.IntegerRes.grid_columns));
            } else {
                // Phones always use three columns, whatever the resource value.
                gridView.setNumColumns(3);
            }

            // Hook for subclasses; it runs once, right after the first inflation and wiring.
            onViewReady();

            return rootView;
        } else {
            return rootView;
        }
    }

    protected void onViewReady() {

    }

    /**
     * Only shows the progress bar; subclasses that override it decide what else gets rebuilt.
     */
    protected void rebuildLayout() {
        progressBar.setVisibility(View.VISIBLE);
    }

    protected void hideProgress() {
        // INVISIBLE keeps the bar's layout space, so surrounding views do not shift when it hides.
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The SpiceManager must be running before any load below uses it.
        spiceManager.start(getActivity());

        // A logged-out user goes straight to the empty state; a logged-in user reloads only while
        // loaded is false, so returning to the fragment does not refetch.
        if(SessionManager.getInstance().isLoggedIn()) {
            if(!loaded) {
                rebuildLayout();
                loadFollowList();
                // followType 1 routes to loadPrimary and any other value to loadSecondary; both
                // are empty hooks here.
                if(followType == 1) {
                    loadPrimary();
                } else {
                    loadSecondary();
                }
            }
        } else {
            showEmptyState();
        }
    }

    protected void loadPrimary() {

    }

    protected void loadSecondary() {

    }

    @Override
    public void onStop() {
        // Dismissing the loading dialog also notifies refreshListener, so stopping the fragment
        // fires onRefresh.
        dismissLoadingDialog();
        spiceManager.shouldStop();

        // Clears the memory cache of the shared ImageLoader singleton, which affects every screen
        // that uses it.
        ImageLoader.getInstance().clearMemoryCache();

        super.onStop();
    }

    /**
     * Order matters: show progress, drop every cached widget result so the next request is not
     * served from cache, rerun the current sort through onSortSelected, then reload the follow
     * list.
     */
    protected void refresh2() {
        rebuildLayout();
        registerCacheKeys();
        reloadSorted();
        loadFollowList();
    }

    /**
     * Uses FollowManager's list when it has entries and filters it locally; an empty list triggers
     * a server request plus a FollowManager fetch instead.
     */
    protected void loadFollowList() {
        List<GetUserFollowInfo> list = FollowManager.getInstance().getFollowList();
        if(list.size() == 0) {
            List<Byte> typeList = new ArrayList<>();
            // The type list sent depends on followType: 1 requests [1, 3, 4], any other value
            // requests [2, 4]; add with an explicit index here simply appends.
            if(followType == 1) {
                typeList.add(0, (byte)1);
                typeList.add(1, (byte)3);
                typeList.add(2, (byte)4);
            } else {
                typeList.add(0, (byte)2);
                typeList.add(1, (byte)4);
            }

            // A success replaces followList with the response's result, a not-modified reply
            // leaves it unchanged, and failures only show a toast.
            ServiceHub.Companion.getInstance().getObServiceAPI().getUserFollows(typeList, new ResultListener<GetUserFollowRequestResult>() {
                @Override
                public void onSuccess(GetUserFollowRequestResult mModel) {
                    onFollowListLoaded(mModel);
                }
                @Override
                public void onNotModified(GetUserFollowRequestResult mModel) {
                    onFollowListNotModified(mModel);
                }
                @Override
                public void onFailure(String errorMessage) {
                    // A null activity means the fragment is detached, and the Toast has no context
                    // to use, so the error is dropped.
                    if(getActivity() == null) {
                        return;
                    }
                    Toast.makeText(getActivity(), "token " + errorMessage, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onApiError(ApiError error) {
                    if(getActivity() == null) {
                        return;
                    }
                    Toast.makeText(getActivity(), error.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }

                // Assigns a new list rather than filling the old one; showFollowPopup hands the
                // current reference to the popup on each show, so the popup receives this list.
                public void onFollowListLoaded(GetUserFollowRequestResult response) {
                    followList = response.getResult();
                }

                public void onFollowListNotModified(GetUserFollowRequestResult response) {

                }
            });

            // Runs right after the request above and asks FollowManager to fetch its own list with
            // this fragment's SpiceManager.
            FollowManager.getInstance().fetchFollowList(spiceManager);
        } else {
            // Clearing first keeps repeated calls from duplicating entries.
            followList.clear();
            if(followType == 1) {
                // Same split as the requested type lists: given entries of types 1, 2, 3 and 4,
                // followType 1 keeps 1, 3 and 4 (everything but 2), and any other followType keeps
                // 2 and 4.
                for(GetUserFollowInfo info : list) {
                    if(info.getType() != 2) {
                        followList.add(info);
                    }
                }
            } else {
                for(GetUserFollowInfo info : list) {
                    if(info.getType() == 2 || info.getType() == 4) {
                        followList.add(info);
                    }
                }
            }

        }
    }

    /**
     * There is one key per sort string, formed by concatenation with no separator. For example,
     * sortRank gives "key_v3_melnevex_get_by_widgetKEY_RANK". A new sort key needs a line here.
     */
    protected void registerCacheKeys() {
        spiceManager.removeDataFromCache(WidgetRequestResult.class, "key_v3_melnevex_get_by_widget" + sortDefault);

        spiceManager.removeDataFromCache(WidgetRequestResult.class, "key_v3_melnevex_get_by_widget" + sortRank);
        spiceManager.removeDataFromCache(WidgetRequestResult.class, "key_v3_melnevex_get_by_widget" + sortInvertRank);

        spiceManager.removeDataFromCache(WidgetRequestResult.class, "key_v3_melnevex_get_by_widget" + sortDate);
        spiceManager.removeDataFromCache(WidgetRequestResult.class, "key_v3_melnevex_get_by_widget" + sortInvertDate);

        spiceManager.removeDataFromCache(WidgetRequestResult.class, "key_v3_melnevex_get_by_widget" + sortPrice);
        spiceManager.removeDataFromCache(WidgetRequestResult.class, "key_v3_melnevex_get_by_widget" + sortInvertPrice);

        spiceManager.removeDataFromCache(WidgetRequestResult.class, "key_v3_melnevex_get_by_widget" + sortTitle);
        spiceManager.removeDataFromCache(WidgetRequestResult.class, "key_v3_melnevex_get_by_widget" + sortInvertTitle);
    }

    /**
     * Returns true only when the result's payload and its sub-widget list are both non-null, even
     * if that list is empty; any exception, including a null argument, yields false.
     */
    protected boolean hasSubwidgets(WidgetRequestResult result) {
        try {
            if(result.getResult() == null) {
                return false;
            }

            List<WidgetInfo> list = result.getResult().getSubListSubwidgets();
            if(list != null) {
                return true;
            }
            return false;
        } catch (Exception e){
            return false;
        }
    }

    /**
     * Empty hook for subclasses.
     */
    protected void onRangeChanged(int start, int end) {

    }

    protected void onFilterChanged(String query) {

    }

    protected void onWidgetLoaded(WidgetRequestResult result) {

    }

    /**
     * Receives sortMode, from 0 to 8; it is called from the sort tab listener and from
     * reloadSorted, which runs after a filter change or refresh2.
     */
    protected void onSortSelected(int index) {

    }

    /**
     * Builds the filter popup's labels; the Author entry exists only for followType 1, so
     * positions shift and the click handler maps by label text rather than by position.
     */
    protected void initFilterMenu() {
        filterPopup = new ListPopupWindow(getActivity());

        final ArrayList<String> labels = new ArrayList<>();
        // Label strings come from the static FragmentTabs.currentActivity, while the popup and
        // adapter use this fragment's own activity.
        Resources res = FragmentTabs.currentActivity.getResources();
        final String allLabel = res.getString(AppResources.StringRes.filter_all);
        final String authorLabel = res.getString(AppResources.StringRes.filter_author);
        final String categoriesLabel = res.getString(AppResources.StringRes.filter_categories);
        final String publisherLabel = res.getString(AppResources.StringRes.filter_publisher);
        labels.add(allLabel);
        if(followType == 1) {
            labels.add(authorLabel);
        }
        labels.add(categoriesLabel);
        labels.add(publisherLabel);
        ArrayAdapter<String> labelAdapter = new ArrayAdapter<String>(getActivity(), AppResources.Layout.filter_menu_item, labels);
        filterPopup.setAdapter(labelAdapter);
        // Width comes from a dimension resource, because ListPopupWindow otherwise sizes itself
        // from its anchor.
        filterPopup.setContentWidth(getResources().getDimensionPixelSize(AppResources.DimenRes.filter_popup_width));
        filterPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: with followType 2 the labels are All, Categories, Publisher, so
                // position 1 resolves to the Categories text and sets filterType 2.
                String label = labels.get(position);
                // Branches test label text in order, so if two resources resolved to the same
                // string the earlier branch would always win.
                if(label.equals(allLabel)) {
                    // Picking the filter already in force returns early, with no loading dialog
                    // and no reload.
                    if(filterType == 1) {
                        return;
                    }
                    filterType = 1;
                    // The label shows fixed English text rather than the localized resource string
                    // used in the menu.
                    filterLabel.setText("ALL");
                } else if(label.equals(categoriesLabel)) {
                    if(filterType == 2) {
                        return;
                    }
                    filterType = 2;
                    filterLabel.setText("Categories");
                } else if(label.equals(authorLabel)) {
                    if(filterType == 3) {
                        return;
                    }
                    filterType = 3;
                    filterLabel.setText("Author");
                } else if(label.equals(publisherLabel)) {
                    if(filterType == 4) {
                        return;
                    }
                    filterType = 4;
                    filterLabel.setText("Publisher");
                }

                // The loading dialog is shown before reloadSorted hands the current sortMode to
                // onSortSelected, whose implementation reads the new filterType.
                showLoadingDialog("");
                reloadSorted();
            }
        });

        // Both labels share one listener, which dispatches on the clicked view's id.
        filterLabel.setOnClickListener(filterClickListener);

        TextView followLabel = (TextView) rootView.findViewById(AppResources.Id.follow_label);
        followLabel.setOnClickListener(filterClickListener);
    }

    /**
     * Created as a field initializer, so it already exists when initFilterMenu attaches it during
     * onCreateView.
     */
    protected View.OnClickListener filterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == AppResources.Id.filter_label) {
                // The anchor is reset on every click so the popup appears under the view that was
                // tapped.
                filterPopup.setAnchorView(view);
                if (popupShowing) {
                    filterPopup.dismiss();
                    popupShowing = false;
                } else {
                    filterPopup.show();
                    popupShowing = true;
                }
            } else if(view.getId() == AppResources.Id.follow_label) {
                showFollowPopup(view);
            }
        }
    };

    /**
     * The popup is created once and reused; the current followList is passed on every show because
     * loadFollowList may have replaced the list reference.
     */
    protected void showFollowPopup(View view) {
        followCountBefore = followList.size();
        if(followPopup == null) {
            followPopup = new TopSellerTabsView(view, AppResources.Layout.follow_popup, false);
            followPopup.setFollowListener(followActionListener);
            followPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Only a change in count counts as a change: equal sizes before and after post
                    // no sync event.
                    int countAfter = followList.size();
                    if(followCountBefore != countAfter) {
                        // An emptied list also clears the grid data and shows the empty state; the
                        // sync event is posted whenever the count changed.
                        if(countAfter == 0) {
                            displayedItems.clear();
                            showEmptyState();
                        }
                        FollowManager.getInstance().postSyncEvent();
                    }
                }
            });
        }
        followPopup.setFollowList(followList);
        followPopup.show();
    }

    /**
     * Forwards popup row actions to onFollowClicked, which subclasses can override.
     */
    protected FollowListener followActionListener = new FollowListener() {
        @Override
        public void onFollowChanged(GetUserFollowInfo info, int position) {
            onFollowClicked(info, position);
        }
    };

    /**
     * Needs a logged-in session, since the user id is read through a chain of getters; the entry's
     * type picks the request (1, 2, 4, 3 go to requestFollow, requestUnfollow, requestMute,
     * requestBlock), and any other type does nothing.
     */
    protected void onFollowClicked(final GetUserFollowInfo info, final int position) {
        int callerId = melnevex.lib.ookbeeme.service.SessionManager.getInstance().getSession().getUser().getToken().getUserId();
        String followingCode = info.getCode();
        int followingType = info.getType();
        if(followingType == 1) {
            requestFollow(info, position, followingCode, callerId);
        } else if(followingType == 2) {
            requestUnfollow(info, position, followingCode, callerId);
        } else if(followingType == 4) {
            requestMute(info, position, followingCode, callerId);
        } else if(followingType == 3) {
            requestBlock(info, position, followingCode, callerId);
        }
    }

    /**
     * Each of the four request methods calls a different status loader with the same code and user
     * id, and all of them pass the outcome to onFollowResult along with the row position.
     */
    protected void requestFollow(final GetUserFollowInfo info, final int position, String followingCode, int callerId) {
        ServiceManager.getInstance().getStatus().loadFollowSuggestions(getActivity(), new UserDataLoader.ResultCallback<UserFollowInfo>() {
            @Override
            public void onResult(RequestResult<UserFollowInfo> result) {
                onFollowResult(result, info, position);
            }
        }, followingCode, callerId);
    }

    protected void requestUnfollow(final GetUserFollowInfo info, final int position, String followingCode, int callerId) {
        ServiceManager.getInstance().getStatus().loadFollowCount(getActivity(), new UserDataLoader.ResultCallback<UserFollowInfo>() {
            @Override
            public void onResult(RequestResult<UserFollowInfo> result) {
                onFollowResult(result, info, position);
            }
        }, followingCode, callerId);
    }

    protected void requestBlock(final GetUserFollowInfo info, final int position, String followingCode, int callerId) {
        ServiceManager.getInstance().getStatus().loadFollowStatus(getActivity(), new UserDataLoader.ResultCallback<UserFollowInfo>() {
            @Override
            public void onResult(RequestResult<UserFollowInfo> result) {
                onFollowResult(result, info, position);
            }
        }, followingCode, callerId);
    }

    protected void requestMute(final GetUserFollowInfo info, final int position, String followingCode, int callerId) {
        ServiceManager.getInstance().getStatus().loadFollowSummary(getActivity(), new UserDataLoader.ResultCallback<UserFollowInfo>() {
            @Override
            public void onResult(RequestResult<UserFollowInfo> result) {
                onFollowResult(result, info, position);
            }
        }, followingCode, callerId);
    }

    /**
     * On success the popup row at position is redrawn and FollowManager applies the change for
     * this followType; on failure the popup is dismissed, which runs its dismiss listener, and the
     * server message is shown.
     */
    protected void onFollowResult(RequestResult<UserFollowInfo> result, GetUserFollowInfo info, int position) {
        if (result.isSuccess()) {
            followPopup.notifyItemChanged(position);
            FollowManager.getInstance().applyFollow(info, followType, false);
        } else {
            followPopup.dismiss();
            Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Empty hook for subclasses.
     */
    public void onRefreshed() {

    }

    ///////////////////////////////////////////////////////////////////////////////////
    ////////////No Result View/////////////////////////////////////////////

    protected void showEmptyState() {
        // The title is wrapped in h1 and the message follows a line break, then the HTML is
        // rendered; this needs rootView and an attached activity, so it must not run before
        // onCreateView or after detach.
        TextView emptyText = (TextView) rootView.findViewById(AppResources.Id.empty_text);
        Resources res = getActivity().getResources();
        String message = "<h1>"+ res.getString(AppResources.StringRes.no_result_title)+"</h1><br><font>"+res.getString(AppResources.StringRes.no_result_message)+"</font>";
        emptyText.setText(Html.fromHtml(message));
        gridView.setVisibility(View.GONE);
        emptyText.setVisibility(View.VISIBLE);
        // Hiding progress here ends any load started by rebuildLayout.
        hideProgress();
    }

    /**
     * Reverses showEmptyState but leaves the progress bar as it is; callers hide it separately.
     */
    protected void showList() {
        TextView emptyText = (TextView) rootView.findViewById(AppResources.Id.empty_text);
        gridView.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);
    }

    /**
     * Re-runs the current sort, so filter changes and refresh2 reuse the subclass's sort path.
     */
    protected void reloadSorted() {
        onSortSelected(sortMode);
    }

    /**
     * Stores the caller's list by reference rather than copying it, redraws the grid, then clears
     * the loading flag.
     */
    protected void updateItems(List<T> items) {
        displayedItems = items;
        adapter.notifyDataSetChanged();
        loading = false;
    }

    // Tapping the active sort tab again switches it to its reversed mode (1-4 become 5-8).
    protected View.OnClickListener sortClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            rebuildLayout();
            if(v.getId() == AppResources.Id.sort_tab_1) {
                if(sortMode != 1) {
                    sortMode = 1;
                    updateSortTabs();
                    onSortSelected(sortMode);
                } else {
                    sortMode = 5;
                    updateSortTabs();
                    onSortSelected(sortMode);
                }
            } else if(v.getId() == AppResources.Id.sort_tab_2) {
                if(sortMode != 2) {
                    sortMode = 2;
                    updateSortTabs();
                    onSortSelected(sortMode);
                } else {
                    sortMode = 6;
                    updateSortTabs();
                    onSortSelected(sortMode);
                }
            } else if(v.getId() == AppResources.Id.sort_tab_3) {
                if(sortMode != 3) {
                    sortMode = 3;
                    updateSortTabs();
                    onSortSelected(sortMode);
                } else {
                    sortMode = 7;
                    updateSortTabs();
                    onSortSelected(sortMode);
                }
            } else if(v.getId() == AppResources.Id.sort_tab_4) {
                if(sortMode != 4) {
                    sortMode = 4;
                    updateSortTabs();
                    onSortSelected(sortMode);
                } else {
                    sortMode = 8;
                    updateSortTabs();
                    onSortSelected(sortMode);
                }
            }
        }
    };

    /**
     * Resets all four tabs to the plain style, then highlights the tab for sortMode; modes 1, 2, 7
     * and 8 use sort_indicator while 3, 4, 5 and 6 use sort_indicator_reversed, and mode 0 or any
     * other value leaves every tab plain.
     */
    protected void updateSortTabsLegacy() {
        tabButton1.setBackgroundResource(AppResources.DrawableRes.sort_tab_background);
        tabButton1.setTextAppearance(getActivity(), AppResources.StyleIds.sort_tab_text);
        tabButton1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        tabButton2.setBackgroundResource(AppResources.DrawableRes.sort_tab_background);
        tabButton2.setTextAppearance(getActivity(), AppResources.StyleIds.sort_tab_text);
        tabButton2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        tabButton3.setBackgroundResource(AppResources.DrawableRes.sort_tab_background);
        tabButton3.setTextAppearance(getActivity(), AppResources.StyleIds.sort_tab_text);
        tabButton3.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        tabButton4.setBackgroundResource(AppResources.DrawableRes.sort_tab_background);
        tabButton4.setTextAppearance(getActivity(), AppResources.StyleIds.sort_tab_text);
        tabButton4.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        switch (sortMode) {
            case 1:
                tabButton1.setBackgroundResource(AppResources.DrawableRes.sort_tab_background_selected);
                tabButton1.setTextAppearance(getActivity(), AppResources.StyleIds.sort_tab_text_selected);
                tabButton1.setCompoundDrawablesWithIntrinsicBounds(0, 0, AppResources.DrawableRes.sort_indicator, 0);
                // setTextSize after setTextAppearance overrides whatever size the selected style
                // sets.
                tabButton1.setTextSize(14f);
                break;
            case 2:
                tabButton2.setBackgroundResource(AppResources.DrawableRes.sort_tab_background_selected);
                tabButton2.setTextAppearance(getActivity(), AppResources.StyleIds.sort_tab_text_selected);
                tabButton2.setCompoundDrawablesWithIntrinsicBounds(0, 0, AppResources.DrawableRes.sort_indicator, 0);
                tabButton2.setTextSize(14f);
                break;
            case 3:
                tabButton3.setBackgroundResource(AppResources.DrawableRes.sort_tab_background_selected);
                tabButton3.setTextAppearance(getActivity(), AppResources.StyleIds.sort_tab_text_selected);
                tabButton3.setCompoundDrawablesWithIntrinsicBounds(0, 0, AppResources.DrawableRes.sort_indicator_reversed, 0);
                tabButton3.setTextSize(14f);
                break;
            case 4:
                tabButton4.setBackgroundResource(AppResources.DrawableRes.sort_tab_background_selected);
                tabButton4.setTextAppearance(getActivity(), AppResources.StyleIds.sort_tab_text_selected);
                tabButton4.setCompoundDrawablesWithIntrinsicBounds(0, 0, AppResources.DrawableRes.sort_indicator_reversed, 0);
                tabButton4.setTextSize(14f);
                break;
            case 5:
                tabButton1.setBackgroundResource(AppResources.DrawableRes.sort_tab_background_selected);
                tabButton1.setTextAppearance(getActivity(), AppResources.StyleIds.sort_tab_text_selected);
                tabButton1.setCompoundDrawablesWithIntrinsicBounds(0, 0, AppResources.DrawableRes.sort_indicator_reversed, 0);
                tabButton1.setTextSize(14f);
                break;
            case 6:
                tabButton2.setBackgroundResource(AppResources.DrawableRes.sort_tab_background_selected);
                tabButton2.setTextAppearance(getActivity(), AppResources.StyleIds.sort_tab_text_selected);
                tabButton2.setCompoundDrawablesWithIntrinsicBounds(0, 0, AppResources.DrawableRes.sort_indicator_reversed, 0);
                tabButton2.setTextSize(14f);
                break;
            case 7:
                tabButton3.setBackgroundResource(AppResources.DrawableRes.sort_tab_background_selected);
                tabButton3.setTextAppearance(getActivity(), AppResources.StyleIds.sort_tab_text_selected);
                tabButton3.setCompoundDrawablesWithIntrinsicBounds(0, 0, AppResources.DrawableRes.sort_indicator, 0);
                tabButton3.setTextSize(14f);
                break;
            case 8:
                tabButton4.setBackgroundResource(AppResources.DrawableRes.sort_tab_background_selected);
                tabButton4.setTextAppearance(getActivity(), AppResources.StyleIds.sort_tab_text_selected);
                tabButton4.setCompoundDrawablesWithIntrinsicBounds(0, 0, AppResources.DrawableRes.sort_indicator, 0);
                tabButton4.setTextSize(14f);
                break;
        }
    }

    /**
     * Phones use the non-tablet styles via updateSortTabsLegacy; tablets get the same reset,
     * highlight and indicator mapping with tablet text styles.
     */
    protected void updateSortTabs() {
        if(!AppConfig.isTablet) {
            updateSortTabsLegacy();
            return;
        }
        tabButton1.setBackgroundResource(AppResources.DrawableRes.sort_tab_background);
        tabButton1.setTextAppearance(getActivity(), AppResources.StyleIds.sort_tab_text_tablet);
        tabButton1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        tabButton2.setBackgroundResource(AppResources.DrawableRes.sort_tab_background);
        tabButton2.setTextAppearance(getActivity(), AppResources.StyleIds.sort_tab_text_tablet);
        tabButton2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        tabButton3.setBackgroundResource(AppResources.DrawableRes.sort_tab_background);
        tabButton3.setTextAppearance(getActivity(), AppResources.StyleIds.sort_tab_text_tablet);
        tabButton3.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        tabButton4.setBackgroundResource(AppResources.DrawableRes.sort_tab_background);
        tabButton4.setTextAppearance(getActivity(), AppResources.StyleIds.sort_tab_text_tablet);
        tabButton4.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        switch (sortMode) {
            case 1:
                tabButton1.setBackgroundResource(AppResources.DrawableRes.sort_tab_background_selected);
                tabButton1.setTextAppearance(getActivity(), AppResources.StyleIds.sort_tab_text_tablet_selected);
                tabButton1.setCompoundDrawablesWithIntrinsicBounds(0, 0, AppResources.DrawableRes.sort_indicator, 0);
                tabButton1.setTextSize(14f);
                break;
            case 2:
                tabButton2.setBackgroundResource(AppResources.DrawableRes.sort_tab_background_selected);
                tabButton2.setTextAppearance(getActivity(), AppResources.StyleIds.sort_tab_text_tablet_selected);
                tabButton2.setCompoundDrawablesWithIntrinsicBounds(0, 0, AppResources.DrawableRes.sort_indicator, 0);
                tabButton2.setTextSize(14f);
                break;
            case 3:
                tabButton3.setBackgroundResource(AppResources.DrawableRes.sort_tab_background_selected);
                tabButton3.setTextAppearance(getActivity(), AppResources.StyleIds.sort_tab_text_tablet_selected);
                tabButton3.setCompoundDrawablesWithIntrinsicBounds(0, 0, AppResources.DrawableRes.sort_indicator_reversed, 0);
                tabButton3.setTextSize(14f);
                break;
            case 4:
                tabButton4.setBackgroundResource(AppResources.DrawableRes.sort_tab_background_selected);
                tabButton4.setTextAppearance(getActivity(), AppResources.StyleIds.sort_tab_text_tablet_selected);
                tabButton4.setCompoundDrawablesWithIntrinsicBounds(0, 0, AppResources.DrawableRes.sort_indicator_reversed, 0);
                tabButton4.setTextSize(14f);
                break;
            case 5:
                tabButton1.setBackgroundResource(AppResources.DrawableRes.sort_tab_background_selected);
                tabButton1.setTextAppearance(getActivity(), AppResources.StyleIds.sort_tab_text_tablet_selected);
                tabButton1.setCompoundDrawablesWithIntrinsicBounds(0, 0, AppResources.DrawableRes.sort_indicator_reversed, 0);
                tabButton1.setTextSize(14f);
                break;
            case 6:
                tabButton2.setBackgroundResource(AppResources.DrawableRes.sort_tab_background_selected);
                tabButton2.setTextAppearance(getActivity(), AppResources.StyleIds.sort_tab_text_tablet_selected);
                tabButton2.setCompoundDrawablesWithIntrinsicBounds(0, 0, AppResources.DrawableRes.sort_indicator_reversed, 0);
                tabButton2.setTextSize(14f);
                break;
            case 7:
                tabButton3.setBackgroundResource(AppResources.DrawableRes.sort_tab_background_selected);
                tabButton3.setTextAppearance(getActivity(), AppResources.StyleIds.sort_tab_text_tablet_selected);
                tabButton3.setCompoundDrawablesWithIntrinsicBounds(0, 0, AppResources.DrawableRes.sort_indicator, 0);
                tabButton3.setTextSize(14f);
                break;
            case 8:
                tabButton4.setBackgroundResource(AppResources.DrawableRes.sort_tab_background_selected);
                tabButton4.setTextAppearance(getActivity(), AppResources.StyleIds.sort_tab_text_tablet_selected);
                tabButton4.setCompoundDrawablesWithIntrinsicBounds(0, 0, AppResources.DrawableRes.sort_indicator, 0);
                tabButton4.setTextSize(14f);
                break;
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////// * Loading Dialog *   ///////////////////////////////////////////
    protected void ensureLoadingDialog() {
        if(loadingDialog == null) {
            loadingDialog = new LoadingDialogHelper(getActivity());
        }
    }

    /**
     * Does nothing when detached; an empty message falls back to the generic loading string.
     */
    protected void showLoadingDialog(String message) {
        if(getActivity() == null) {
            return;
        }
        if(message.isEmpty()) {
            loadingDialog.showMessage(false, getActivity().getString(AppResources.StringRes.loading));
        } else {
            loadingDialog.showMessage(false, message);
        }
    }

    /**
     * Besides closing the dialog, this notifies refreshListener, so every dismissal, including the
     * one in onStop, counts as a finished refresh.
     */
    protected void dismissLoadingDialog() {
        loadingDialog.dismiss();
        if(refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    /**
     * Observer callback: data that is not an AnalyticsEvent is ignored; logout clears the grid
     * data and shows the empty state, while login, user update and user refresh all run refresh2.
     */
    @Override
    public void update(Observable observable, Object data) {
        if(data instanceof AnalyticsEvent) {
            AnalyticsEvent event = (AnalyticsEvent)data;
            if(event.getType() == AnalyticsEvent.LOGOUT) {
                displayedItems.clear();
                showEmptyState();
            } else if(event.getType() == AnalyticsEvent.LOGIN) {
                refresh2();
            } else if(event.getType() == AnalyticsEvent.USER_UPDATED) {
                refresh2();
            } else if(event.getType() == AnalyticsEvent.USER_REFRESHED) {
                refresh2();
            }
        }
    }

    /**
     * Maps the filterType values 1 to 4 to suffixes, for example 3 gives ".author"; any other
     * index returns null, so callers must handle that.
     */
    protected String getCategorySuffix(int index) {
        switch(index) {
            case 1: return ".all";
            case 2: return ".category";
            case 3: return ".author";
            case 4: return ".publisher";
        }
        return null;
    }
}
