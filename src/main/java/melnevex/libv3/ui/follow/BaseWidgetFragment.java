/*
 * onCreateView builds a vertical column with a title and a weighted list, and lays a hidden
 * progress bar over it. It then runs the setup hooks and the two load hooks in a fixed order. The
 * base keeps one item list, one request manager and one pair of listeners, each reachable under
 * several field names. A price tab change records the index in every price field and then calls
 * the paid or the free hooks, while a section pick passes its url to four load hooks. The fragment
 * is a registered observer from onCreate to onDestroy, and updateView and clearItems change the
 * contents of items rather than replacing it.
 */
package melnevex.libv3.ui.follow;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import melnevex.lib.analytics.AdapterNotifier;
import melnevex.lib.ookbeeme.service.ApiRequestService;
import melnevex.libv3.ui.base.tabs.TabCallback;
import melnevex.libv3.ui.topseller.TopSellerTabsView;

/**
 * A list of widget items (books, magazines, audio books) under paid/free tabs and a section
 * picker. The fragment builds a title, the list and a loading indicator, then asks the subclass to
 * set up its tabs, its list and to load its data; a change of price tab or section goes to the
 * subclass's hooks. Each subclass overrides the hook names it uses; the others stay empty.
 * Analytics events reach update() while the fragment exists.
 */
public abstract class BaseWidgetFragment<T> extends Fragment implements Observer {

    /** Told when the paid (0) or free (1) tab is chosen. */
    public interface PriceTabListener {
        void onPriceTabSelected(int index);
    }

    /** Told when a section or category is picked, with the url of its list. */
    public interface SectionListener {
        void onSectionSelected(String url);
    }

    /**
     * One instance for the fragment's whole life; only its contents change.
     */
    protected List<T> items = new ArrayList<>();
    protected List<T> widgets = new ArrayList<>();
    protected ArrayAdapter<T> adapter;
    protected ListView listView;
    protected TextView titleView;
    protected TopSellerTabsView tabsView;

    /** The request manager, under the names the subclasses use. */
    protected ApiRequestService requestManager = new ApiRequestService(JacksonSpringAndroidSpiceService.class);
    /**
     * The same object as requestManager, so starting or stopping it under one name affects the
     * other.
     */
    protected ApiRequestService spiceManager = requestManager;

    /** The url of the list shown. */
    protected String currentUrl;
    /** The item type from the arguments' "KEY_TYPE", under the names the subclasses use. */
    protected int mode;
    protected int itemType;
    protected int contentType;
    /** The price tab chosen: 0 paid, 1 free. */
    protected int priceMode;
    /**
     * priceTab, pricingMode and tabIndex always receive the same index as priceMode when a tab is
     * picked.
     */
    protected int priceTab;
    protected int pricingMode;
    protected int tabIndex;
    protected int selectedPosition;
    /** The host's hooks, handed in by the tab screen. */
    protected TabCallback callback;

    protected boolean loaded;
    protected boolean loading;
    protected boolean loadingMore;
    protected boolean isLoadingMore;
    protected boolean defaultLoaded;
    protected boolean defaultBooksLoaded;
    protected boolean categoriesLoaded;

    /**
     * The overlay progress bar; it is null before onCreateView, which is why showLoading and
     * hideLoading check for it.
     */
    private View loadingView;

    private final PriceTabListener priceTabListener = new PriceTabListener() {
        @Override
        public void onPriceTabSelected(int index) {
            // All four fields take the index before the hooks run, so a hook reading any of them
            // sees the new tab.
            priceMode = index;
            priceTab = index;
            pricingMode = index;
            tabIndex = index;
            // Only 0 counts as paid; any other index, such as 1, calls switchToFree and then
            // onFreeSelected.
            if (index == 0) {
                switchToPaid(contentType);
                onPaidSelected(index);
            } else {
                switchToFree(contentType);
                onFreeSelected(index);
            }
        }
    };

    private final SectionListener sectionPickListener = new SectionListener() {
        @Override
        public void onSectionSelected(String url) {
            // The url goes to the four hooks in this order; the base keeps no copy, so currentUrl
            // changes only if a subclass sets it.
            onUrlChanged(url);
            loadCategory(url);
            loadSectionByMode(url);
            loadTabWithPricing(url);
        }
    };

    /** The price tab listeners and the section listeners, under the names the subclasses use. */
    protected PriceTabListener clickListener = priceTabListener;
    /**
     * clickListener and the two fields from here on all hold the one price tab listener, and the
     * four section names all hold the one section listener.
     */
    protected PriceTabListener tabListener = priceTabListener;
    protected PriceTabListener tabSelectListener = priceTabListener;
    protected SectionListener scrollListener = sectionPickListener;
    protected SectionListener filterListener = sectionPickListener;
    protected SectionListener sectionListener = sectionPickListener;
    protected SectionListener tabChangeListener = sectionPickListener;

    public void setCallback(TabCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Undone in onDestroy, so the shared notifier stops calling update once the fragment is
        // gone.
        AdapterNotifier.getInstance().addObserver(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        LinearLayout content = new LinearLayout(getActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(getActivity());
        // The padding is in raw pixels and is not scaled by density.
        titleView.setPadding(24, 16, 24, 16);
        content.addView(titleView);
        listView = new ListView(getActivity());
        // Zero height with weight 1 gives the list all the height left under the title and any
        // tabs.
        content.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        root.addView(content);
        loadingView = new ProgressBar(getActivity());
        // Centred over the content, because the frame stacks its children on top of each other.
        root.addView(loadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        loadingView.setVisibility(View.GONE);

        // The subclass's tabs go at the top of the content column, above the title.
        setupView(content);
        // The hooks get the content column, and every setup hook runs before loadInitialData and
        // loadData, so a load already finds whatever the setup hooks made.
        setupTabs(content);
        setupViews(content);
        setupList();
        setupAdapter();
        loadInitialData();
        loadData();
        return root;
    }

    @Override
    public void onDestroy() {
        AdapterNotifier.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void update(Observable observable, Object data) {
    }

    public void showLoading() {
        // Before onCreateView there is no indicator, and the call does nothing.
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    public void hideProgress() {
        hideLoading();
    }

    public void refreshList() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the given list: a new list (a first page) replaces the items, the items list itself
     * (grown by a next page) is redrawn.
     */
    protected void updateView(List<T> list) {
        // The check is by identity, not equality, so passing items itself only redraws; a null
        // list empties items, as updateView(null) clears and then refreshes.
        if (list != items) {
            items.clear();
            if (list != null) {
                items.addAll(list);
            }
        }
        refreshList();
    }

    protected void displayItems(List<T> list) {
        updateView(list);
    }

    public void clearItems() {
        // Cleared in place, so the list instance stays the same.
        items.clear();
        refreshList();
    }

    /** Shows the price tabs and sections again. */
    public void updateTabs() {
        // tabsView is set by a subclass; while it is null, nothing happens.
        if (tabsView != null) {
            tabsView.show();
        }
    }

    // Hooks: each subclass overrides the names it uses.

    protected void setupView(View view) {
    }

    protected void setupTabs(View view) {
    }

    protected void setupViews(View view) {
    }

    protected void setupList() {
    }

    protected void setupAdapter() {
    }

    protected void loadInitialData() {
    }

    protected void loadData() {
    }

    protected void loadUrl(String url) {
    }

    protected void loadWidgets(String url) {
    }

    protected void loadSection(String section) {
    }

    protected void loadSectionByMode(String section) {
    }

    protected void loadCategory(String url) {
    }

    protected void onUrlChanged(String url) {
    }

    protected void loadTabWithPricing(String key) {
    }

    protected void loadTabService(int tab, int pricing) {
    }

    protected void switchToPaid(int type) {
    }

    protected void switchToFree(int type) {
    }

    protected void onPaidSelected(int position) {
    }

    protected void onFreeSelected(int position) {
    }

    protected void setPaid(int position, int type) {
    }
}
