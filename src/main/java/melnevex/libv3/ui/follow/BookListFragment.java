/*
 * Builds its view tree once per instance: a hidden header image, a sort button, a hidden sort bar,
 * a divider, and a pull-to-refresh grid with an empty message and a progress bar over it. On the
 * first onStart it starts both request managers and calls onPrepare. It then runs loadWidgets plus
 * the book or magazine loader that contentType picks, and finally onReload. Later starts only
 * restart the managers and pass on the subtitle. A pull or a RELOAD event goes through
 * refreshGrid, which raises the refresh flags and calls resetState and then onRefresh, whose
 * default repeats the first load; the subclass fills the grid through showItems and showContent
 * and marks the shown sort through the highlight helpers.
 */
package melnevex.libv3.ui.follow;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.AppConfig;
import com.bumptech.glide.Glide;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import melnevex.lib.analytics.AnalyticsEvent;
import melnevex.lib.analytics.BaseFragmentHost;
import melnevex.lib.ookbeeme.service.ApiRequestService;
import melnevex.lib.ui.custom.OnRefreshListener;
import melnevex.lib.ui.custom.SwipeRefreshHelper;
import melnevex.library.AppResources;
import melnevex.libv3.listener.BookClickListener;
import melnevex.libv3.listener.WidgetClickHandler;
import melnevex.libv3.ui.base.dialog.LoadingDialogHelper;
import melnevex.libv3.ui.base.tabs.TabCallback;

/**
 * Base of the sortable item grids (a category's books, the sortable widget tabs, the audio
 * category): a header image, a sort bar with rank, date, price and title, and a pull-to-refresh
 * grid that the subclass fills and pages.
 * <p>
 * Sort codes: 0 default, 1 rank, 2 date, 3 price, 4 title; 5 to 8 are rank to title descending.
 * Tapping a sort entry asks for its ascending code, or for the descending one when the ascending
 * order is already shown, through applySort; the default applySort hands the code to sortBooks.
 * <p>
 * The base owns the views, the request managers and the load and refresh hooks. The sort ids,
 * keys and prefixes are set and read by the subclasses, each under its own names.
 */
public abstract class BookListFragment<T> extends BaseFragmentHost {

    /**
     * A value of 1 adds loadBookWidgets and 2 adds loadMagazineWidgets to every load; any other
     * value loads through loadWidgets alone.
     */
    protected int contentType;
    /**
     * Set only by the two-argument constructor; when it is non-null, it gets the subtitle on each
     * start.
     */
    private TabCallback tabCallback;

    /** One request manager, under the names the subclasses use for it. */
    protected SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
    /**
     * requestManager and listener are the same object as spiceManager, not separate managers.
     */
    protected SpiceManager requestManager = spiceManager;
    protected SpiceManager listener = spiceManager;
    /** The manager of the audio catalog requests. */
    protected ApiRequestService audioSpiceManager = new ApiRequestService(JacksonSpringAndroidSpiceService.class);
    /** Opens and acts on the items shown in the grid; both names are the same handler. */
    protected BookClickListener menuCallback;
    /**
     * The same handler object as menuCallback.
     */
    protected BookClickListener displayMode;
    /**
     * Created in onCreate unless a subclass has already set one.
     */
    protected LoadingDialogHelper loadingDialog;

    protected View rootView;
    protected ImageView headerView;
    protected View headerDivider;
    protected TextView sortButton;
    protected LinearLayout sortBar;
    /** The first sort entry: default or rank order. */
    protected TextView sortDefaultView;
    /**
     * Each sort entry can be reached under two field names, and both are assigned the same view in
     * buildViews.
     */
    protected TextView rankSortButton;
    protected TextView sortDateView;
    protected TextView dateSortButton;
    protected TextView sortPriceView;
    protected TextView priceSortButton;
    protected TextView sortTitleView;
    protected TextView titleSortButton;
    protected GridView listView;
    protected SwipeRefreshHelper refreshHelper;
    /**
     * Visible from the moment the views are built until hideProgress or showContent runs.
     */
    private ProgressBar progressBar;
    private TextView emptyView;

    protected List<T> items = new ArrayList<T>();
    protected List<T> books = new ArrayList<T>();
    protected List<T> initialItems = new ArrayList<T>();
    protected List<T> sortOptions = new ArrayList<T>();
    protected ArrayAdapter<T> adapter;

    /**
     * Reset by showItems.
     */
    protected boolean loadingMore;
    /**
     * refreshing, refreshPending and resetPending are raised by refreshGrid; nothing in this class
     * lowers them.
     */
    protected boolean refreshing;
    protected boolean refreshPending;
    protected boolean resetPending;
    protected boolean hasLoaded;
    protected boolean itemsLoaded;
    /**
     * Makes sure the first load runs on one start only.
     */
    private boolean loadStarted;

    /**
     * Read by highlightSort and updateSortView, while currentSort is read by updateSortSelection.
     */
    protected int sortType;
    protected int currentSort;
    /** The sort code shown as selected in the sort bar. */
    private int shownSort = -1;

    protected String sortKey;
    protected String currentSortKey;
    protected String currentWidgetId;
    protected String defaultSortKey;
    protected String rankSortKey;
    protected String invertRankSortKey;
    protected String dateSortKey;
    protected String invertDateSortKey;
    protected String priceSortKey;
    protected String invertPriceSortKey;
    protected String titleSortKey;
    protected String invertTitleSortKey;

    protected String defaultSortId;
    protected String rankSortId;
    protected String dateSortId;
    protected String priceSortId;
    protected String titleSortId;
    protected String defaultWidgetId;
    protected String rankWidgetId;
    protected String dateWidgetId;
    protected String priceWidgetId;
    protected String titleWidgetId;

    protected String sortPrefixDefault;
    protected String sortPrefixRank;
    protected String sortPrefixInvertRank;
    protected String sortPrefixDate;
    protected String sortPrefixInvertDate;
    protected String sortPrefixPrice;
    protected String sortPrefixInvertPrice;
    protected String sortPrefixTitle;
    protected String sortPrefixInvertTitle;
    protected String defaultSortPrefix;
    protected String rankSortPrefix;
    protected String invertRankSortPrefix;
    protected String dateSortPrefix;
    protected String invertDateSortPrefix;
    protected String priceSortPrefix;
    protected String invertPriceSortPrefix;
    protected String titleSortPrefix;
    protected String invertTitleSortPrefix;

    /**
     * Without a tab callback, no subtitle is passed on.
     */
    public BookListFragment(int contentType) {
        this(contentType, null);
    }

    public BookListFragment(int contentType, TabCallback callback) {
        this.contentType = contentType;
        this.tabCallback = callback;
        // The handler shares spiceManager, so its requests go through the manager started in
        // onStart.
        menuCallback = new WidgetClickHandler(this, spiceManager, contentType);
        displayMode = menuCallback;
    }

    // ------------------------------------------------------------------ hooks

    /** Runs once before the first load. */
    protected void onPrepare() {
    }

    /** Loads the items of a screen that is not split into books and magazines. */
    protected void loadWidgets() {
    }

    /** Loads the items of a book screen (content type 1). */
    protected void loadBookWidgets() {
    }

    /** Loads the items of a magazine screen (content type 2). */
    protected void loadMagazineWidgets() {
    }

    /** Pull to refresh; by default the first load runs again. */
    protected void onRefresh() {
        // Runs loadWidgets and the typed loader again; anything beyond what resetState cleared is
        // left to the subclass.
        startLoading();
    }

    protected void onReload() {
    }

    protected void onReconnect() {
    }

    protected void onRetry() {
    }

    /** Called when a load leaves the grid empty. */
    protected void onEmptyState() {
    }

    /** Clears what the subclass keeps of the previous load before a refresh. */
    protected void resetState() {
    }

    /** Shows the items in the order of the given sort code. */
    protected void applySort(int type) {
        sortBooks(type);
    }

    protected void sortBooks(int type) {
    }

    protected String getTabTitle() {
        return null;
    }

    protected String getSubtitle() {
        return null;
    }

    /** Shown when the grid stays empty; null shows nothing. */
    protected String getEmptyMessage() {
        return null;
    }

    // ------------------------------------------------------------------ lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps a dialog helper that a subclass set before onCreate.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialogHelper(getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The instance is retained, so the views are built once and moved to the new parent.
        if (rootView != null) {
            // A view can have only one parent, and adding it again without removing it first would
            // throw IllegalStateException.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            return rootView;
        }
        // The first call builds the tree, and every later call returns the same one.
        rootView = buildViews();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both managers start on every start, before the first load below can send a request.
        spiceManager.start(getActivity());
        audioSpiceManager.start(getActivity());
        // getSubtitle is asked twice, and a null subtitle leaves the host's subtitle as it was.
        if (tabCallback != null && getSubtitle() != null) {
            tabCallback.setSubtitle(getSubtitle());
        }
        if (!loadStarted) {
            loadStarted = true;
            // On the first start only, onPrepare runs, then the load, then onReload; returning to
            // the screen later sends nothing new.
            onPrepare();
            startLoading();
            onReload();
        }
    }

    @Override
    public void onStop() {
        spiceManager.shouldStop();
        // Both managers are stopped before the fragment's own stop.
        audioSpiceManager.shouldStop();
        super.onStop();
    }

    @Override
    protected void createContent() {
        // The grid is built in onCreateView and kept across configuration changes.
    }

    @Override
    protected String getScreenName() {
        // Null when the subclass gives no tab title.
        return getTabTitle();
    }

    /** A reload event refreshes the grid as a pull to refresh does. */
    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof AnalyticsEvent && ((AnalyticsEvent) data).getType() == AnalyticsEvent.RELOAD) {
            if (refreshHelper != null) {
                // The spinner is switched on by hand because this refresh did not come from a
                // pull.
                refreshHelper.setRefreshing(true);
            }
            refreshGrid();
        }
    }

    private void startLoading() {
        // loadWidgets runs for every content type: contentType 2 runs loadWidgets and then
        // loadMagazineWidgets, while 3 runs loadWidgets alone.
        loadWidgets();
        if (contentType == 1) {
            loadBookWidgets();
        } else if (contentType == 2) {
            loadMagazineWidgets();
        }
    }

    private void refreshGrid() {
        // The flags are raised and resetState runs before onRefresh, so the subclass clears its
        // old state first and its load sees a refresh in progress.
        refreshing = true;
        refreshPending = true;
        resetPending = true;
        resetState();
        onRefresh();
    }

    // ------------------------------------------------------------------ views

    private View buildViews() {
        // From top to bottom: header, sort button, sort bar, divider, and then the weighted frame
        // holding the grid.
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        headerView = new ImageView(getActivity());
        headerView.setAdjustViewBounds(true);
        headerView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Hidden until loadHeaderImage gets a non-empty url.
        headerView.setVisibility(View.GONE);
        root.addView(headerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        sortButton = newSortEntry("Sort");
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sort button opens the bar with the orders an item list can be put in.
                boolean show = sortBar.getVisibility() != View.VISIBLE;
                // Each tap makes date, price and title visible and switches the bar between shown
                // and gone; the first entry's visibility is not changed here.
                sortDateView.setVisibility(View.VISIBLE);
                sortPriceView.setVisibility(View.VISIBLE);
                sortTitleView.setVisibility(View.VISIBLE);
                sortBar.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
        root.addView(sortButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        sortBar = new LinearLayout(getActivity());
        sortBar.setOrientation(LinearLayout.HORIZONTAL);
        // Stays hidden until the sort button is tapped.
        sortBar.setVisibility(View.GONE);
        // The number is each entry's ascending code, from 1 for rank to 4 for title; the entries
        // are added left to right with equal weight.
        rankSortButton = sortDefaultView = addSortEntry("Rank", 1);
        dateSortButton = sortDateView = addSortEntry("Date", 2);
        priceSortButton = sortPriceView = addSortEntry("Price", 3);
        titleSortButton = sortTitleView = addSortEntry("Title", 4);
        root.addView(sortBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        headerDivider = new View(getActivity());
        headerDivider.setBackgroundColor(Color.LTGRAY);
        headerDivider.setVisibility(View.GONE);
        // A 2 px line that is shown and hidden together with the header image.
        root.addView(headerDivider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));

        FrameLayout content = new FrameLayout(getActivity());
        SwipeRefreshLayout swipe = new SwipeRefreshLayout(getActivity());
        listView = new GridView(getActivity());
        // The id lets code that looks up the grid by id find this view.
        listView.setId(AppResources.Id.gridView);
        // Tablets take their column count from a resource, and every other device gets 2.
        listView.setNumColumns(AppConfig.isTablet ? getResources().getInteger(AppResources.IntegerRes.grid_columns) : 2);
        swipe.addView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        content.addView(swipe, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // A pull runs the same refreshGrid as a RELOAD event.
        refreshHelper = new SwipeRefreshHelper(getActivity(), swipe, new OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshGrid();
            }
        });

        emptyView = new TextView(getActivity());
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setVisibility(View.GONE);
        // Centred over the grid in the same frame, and hidden until showContent finds the grid
        // empty with a message to show.
        content.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        progressBar = new ProgressBar(getActivity());
        // Added last, so it is drawn above both the grid and the empty text.
        content.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Zero height with weight 1 gives the frame everything below the sort bar and the divider.
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return root;
    }

    private TextView newSortEntry(String label) {
        TextView entry = new TextView(getActivity());
        entry.setText(label);
        // This is 8 dp in pixels, so at density 2 the padding is 16 px.
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        entry.setPadding(pad, pad, pad, pad);
        // Every entry, the sort button included, starts hidden.
        entry.setVisibility(View.GONE);
        return entry;
    }

    private TextView addSortEntry(String label, final int ascending) {
        TextView entry = newSortEntry(label);
        entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int first = ascending;
                // When both rank ids are null, the first entry sends code 0, which never switches
                // to descending.
                if (ascending == 1 && rankSortId == null && rankWidgetId == null) {
                    // Without a rank order the first entry stands for the default order.
                    first = 0;
                }
                // Tapping the ascending order that is shown flips it: Date with shownSort 2 gives
                // 6, and tapping again with shownSort 6 gives 2; shownSort starts at -1, so the
                // first tap is always ascending.
                int code = (first != 0 && shownSort == first) ? first + 4 : first;
                applySort(code);
                // markSort stores the code in shownSort, and the next tap compares against it.
                markSort(code);
            }
        });
        sortBar.addView(entry, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return entry;
    }

    private void markSort(int code) {
        shownSort = code;
        // Descending codes 5 to 8 map back to entries 1 to 4, so code 7 marks the price entry.
        int entry = code > 4 ? code - 4 : code;
        TextView[] entries = {sortDefaultView, sortDateView, sortPriceView, sortTitleView};
        for (int i = 0; i < entries.length; i++) {
            // The entries are null before buildViews, and those are skipped.
            if (entries[i] == null) {
                continue;
            }
            // Codes 0 and 1 both select the first entry, and code 3 selects index 2, the price
            // entry.
            boolean selected = entry == i + 1 || (entry == 0 && i == 0);
            entries[i].setSelected(selected);
            // The selected entry is drawn bold and the others normal.
            entries[i].setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        }
    }

    // ------------------------------------------------------------------ helpers for subclasses

    /** Marks the order in sortType as the selected sort entry. */
    protected void highlightSort() {
        markSort(sortType);
    }

    protected void updateSortView() {
        markSort(sortType);
    }

    /** Marks the order in currentSort as the selected sort entry. */
    protected void updateSortSelection() {
        markSort(currentSort);
    }

    /** Shows the header image above the sort bar; an empty URL hides it. */
    protected void loadHeaderImage(String url) {
        // Before the views are built, there is nowhere to show the image.
        if (headerView == null) {
            return;
        }
        if (url == null || url.isEmpty()) {
            headerView.setVisibility(View.GONE);
            // The divider follows the header, so an empty url leaves neither of them on screen.
            headerDivider.setVisibility(View.GONE);
            return;
        }
        headerView.setVisibility(View.VISIBLE);
        headerDivider.setVisibility(View.VISIBLE);
        // Glide loads the image in the background and sets it on the view once it is ready.
        Glide.with(getActivity()).load(url).into(headerView);
    }

    protected void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    protected void hideLoading() {
        hideProgress();
    }

    /** Shows the grid once a load has ended, or the empty message when it stayed empty. */
    protected void showContent() {
        hideProgress();
        if (listView == null) {
            return;
        }
        listView.setVisibility(View.VISIBLE);
        // Without an adapter, the grid counts as empty.
        boolean empty = adapter == null || adapter.getCount() == 0;
        String message = getEmptyMessage();
        if (empty) {
            // onEmptyState runs for every empty result, even when there is no message to show.
            onEmptyState();
        }
        // The text is set even when the grid has items; it just stays hidden then.
        emptyView.setText(message);
        emptyView.setVisibility(empty && message != null ? View.VISIBLE : View.GONE);
    }

    /** The grid now holds these items; paging may ask for the next page again. */
    protected void showItems(List<T> list) {
        // The field now points at the given list object, and the adapter is only told to redraw.
        items = list;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        loadingMore = false;
    }

    protected void stopRefreshing() {
        if (refreshHelper != null) {
            refreshHelper.setRefreshing(false);
        }
    }

    /** Back to the top of the grid before a refreshed list replaces the items. */
    protected void resetView() {
        if (listView != null) {
            // Scrolls the grid back to its first item.
            listView.setSelection(0);
        }
        if (emptyView != null) {
            // Hides any leftover empty message until the next showContent decides again.
            emptyView.setVisibility(View.GONE);
        }
    }
}
