/*
 * Keeps the inflated view, the request manager and the item list for as long as the fragment
 * lives. A tab shown again therefore keeps its grid, and it loads only while no load has finished.
 * onStart starts the manager and calls createContent, which sets reloading and then runs the
 * subclass's loadWishList. When the answer arrives, setLoaded, setItems and showContent or
 * showEmpty are the helpers a subclass uses to record the load and show the result. From onCreate
 * to onDestroy the fragment also observes the shared AdapterNotifier, so a login, a logout or a
 * user update resets or reloads the list.
 */
package melnevex.libv3.ui.follow;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import melnevex.lib.analytics.AdapterNotifier;
import melnevex.lib.analytics.AnalyticsEvent;
import melnevex.library.LifecycleCallback;
import melnevex.library.R;
import melnevex.libv3.listener.RefreshListener;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.ui.base.dialog.LoadingDialogHelper;
import melnevex.libv3.ui.base.tabs.TabCallback;

/**
 * Base of the item lists shown as tabs (the audio wish list, the browse tabs): a grid with a
 * progress view and an empty view, the items and their adapter, and a request manager that runs
 * between onStart and onStop. Subclasses build the grid in setupViews and load in loadWishList;
 * the browse tabs pick their list with a spinner and prefetch in loadBrowseWidgets.
 */
public abstract class BaseListFragment<T> extends Fragment implements Observer {

    /**
     * The tab this list belongs to; it stays 0 when the no-argument constructor is used.
     */
    protected int tabType;
    protected TabCallback callback;
    /** Handed to the widget lists of this tab: their follow and unfollow taps come back here. */
    protected LifecycleCallback tabCallback = new LifecycleCallback() {
        // Both taps are passed on unchanged to onFollowClick and onUnfollowClick, which do nothing
        // unless a subclass overrides them.
        @Override
        public void onFollow(int tabType, int subTabId, WidgetInfo item, int widgetId) {
            onFollowClick(tabType, subTabId, item, widgetId);
        }

        @Override
        public void onUnfollow(int tabType, int subTabId, WidgetInfo item, int widgetId) {
            onUnfollowClick(tabType, subTabId, item, widgetId);
        }

        @Override
        public void onStarted() {
        }

        @Override
        public void onFinished() {
        }
    };
    /**
     * Created with the fragment, started in onStart with the activity and told to stop in onStop.
     */
    protected SpiceManager requestManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
    protected LoadingDialogHelper dialogHelper;

    protected View rootView;
    protected View progressView;
    private View gridView;
    private View emptyView;

    protected List<T> items = new ArrayList<T>();
    protected List<T> widgets = new ArrayList<T>();
    protected ArrayAdapter<T> adapter;

    /** Set once a load has finished; the first start loads while it is false. */
    protected boolean loaded;
    /**
     * Cleared by the default loadMore.
     */
    protected boolean loadingMore;
    /** True while a load replaces a list that was already loaded. */
    protected boolean reloading;
    protected boolean refreshing;
    protected boolean firstLoad = true;
    protected boolean prefetched;

    protected Spinner spinner;
    protected String[] spinnerTitles;
    protected String[] spinnerTitlesAlt;
    protected int selectedPosition;

    private RefreshListener refreshListener;

    /**
     * The framework recreates fragments through this constructor, which leaves tabType at 0 and
     * callback null.
     */
    public BaseListFragment() {
    }

    public BaseListFragment(int tabType, TabCallback callback) {
        this.tabType = tabType;
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here because the activity is attached by the time onCreate runs.
        dialogHelper = new LoadingDialogHelper(getActivity());
        // Undone in onDestroy, so the shared notifier drops this fragment when it goes away.
        AdapterNotifier.getInstance().addObserver(this);
    }

    @Override
    public void onDestroy() {
        AdapterNotifier.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    /**
     * The view is built once and returned again when the tab is shown again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.base_list_fragment, container, false);
            gridView = rootView.findViewById(R.id.gridView);
            emptyView = rootView.findViewById(R.id.emptyView);
            progressView = rootView.findViewById(R.id.progressBar);
            // Runs only on the first inflation, so a subclass's grid setup is not repeated when
            // the tab comes back.
            setupViews();
        }
        return rootView;
    }

    /**
     * Called once the view is inflated; subclasses set up the grid and its adapter here.
     */
    protected void setupViews() {
    }

    @Override
    public void onStart() {
        super.onStart();
        // Started before createContent, so a request sent from loadWishList has a running manager.
        requestManager.start(getActivity());
        // Once a load has finished, coming back to the tab shows the kept list without a new
        // request.
        if (!loaded) {
            createContent();
        }
    }

    @Override
    public void onStop() {
        requestManager.shouldStop();
        super.onStop();
    }

    /**
     * Loads the list again. Before the view exists nothing is sent; the first start loads.
     */
    public void createContent() {
        if (rootView == null) {
            return;
        }
        // On the first start loaded is false, so reloading is false; a login after a finished load
        // sets it to true.
        reloading = loaded;
        loadWishList();
    }

    protected void onReload() {
        // Unlike createContent, this always counts as a reload and does not check for the view.
        reloading = true;
        loadWishList();
    }

    /**
     * Shows the progress view; subclasses send the request and hide it when the answer arrives.
     */
    protected void loadWishList() {
        // progressView stays null until onCreateView has run.
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Prefetches the lists of the other spinner choices.
     */
    protected void loadBrowseWidgets() {
    }

    /**
     * Asks for the next page from offset with count items. A list without pages has nothing more
     * to load, so the next scroll may ask again.
     */
    protected void loadMore(int offset, int count) {
        loadingMore = false;
    }

    protected void onFollowClick(int listType, int section, WidgetInfo item, int position) {
    }

    protected void onUnfollowClick(int listType, int section, WidgetInfo item, int position) {
    }

    public void setRefreshListener(RefreshListener listener) {
        this.refreshListener = listener;
    }

    /**
     * A finished load also tells the refresh listener.
     */
    protected void setLoaded(boolean loaded) {
        this.loaded = loaded;
        // Only a finished load notifies the listener; setLoaded(false) just clears the flag.
        if (loaded && refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    protected void setItems(List<T> items) {
        // The field takes the given list object itself, and then the adapter is told to redraw.
        this.items = items;
        refreshList();
    }

    protected void refreshList() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    protected void showContent() {
        if (rootView == null) {
            return;
        }
        // A non-null rootView means the grid and empty views were looked up in the same inflation.
        emptyView.setVisibility(View.GONE);
        gridView.setVisibility(View.VISIBLE);
    }

    protected void showEmpty() {
        if (rootView == null) {
            return;
        }
        gridView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * A logout empties the list; a login or a user update loads it again.
     */
    @Override
    public void update(Observable observable, Object data) {
        // Any other notification is ignored.
        if (data instanceof AnalyticsEvent) {
            int type = ((AnalyticsEvent) data).getType();
            if (type == AnalyticsEvent.LOGOUT) {
                // The list is cleared in place, so anything holding the same list sees it empty.
                items.clear();
                refreshList();
                showEmpty();
            } else if (type == AnalyticsEvent.LOGIN || type == AnalyticsEvent.USER_UPDATED) {
                createContent();
            }
        }
    }
}
