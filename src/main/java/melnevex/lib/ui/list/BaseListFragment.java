/*
 * Builds a shelf screen entirely in code and keeps it in step with the items a subclass hands
 * over. setItems stores the items. refreshList takes the innermost open group's children (or the
 * items), sorts each section between header rows, drops hidden items on the group tab and wraps
 * each item in a ListItemHolder. On the UI thread it then swaps these into rows and redraws the
 * header and the RESTORE-mode action buttons. The ShelfListView reads rows only through rowSource,
 * whose tap handler pushes a group's children onto openGroups or toggles the RESTORE choice. A tab
 * tap calls selectTab, which asks the subclass through onDataLoaded to load the tab and call
 * setItems.
 */
package melnevex.lib.ui.list;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Observable;

import melnevex.lib.analytics.BaseFragment;
import melnevex.lib.ookbeeme.service.ApiRequestService;
import melnevex.lib.ui.list.item.LibraryItem;
import melnevex.lib.ui.list.item.ListItemHolder;
import melnevex.lib.ui.shelf.ShelfListView;
import melnevex.lib.v3.config.LibraryManager;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;

/**
 * A shelf screen: a row of tabs, an optional header, and the list of the selected tab's items,
 * sorted by the chosen sort order. A group row (a series or a magazine title) opens its issues in
 * place. The subclass loads the items, hands them over with setItems or applyFilter, says how each
 * item is shown (title, subtitle, icon...) and handles taps.
 */
public abstract class BaseListFragment extends BaseFragment {

    /** SINGLE and MULTIPLE choose rows; RESTORE lists removed items to be restored. */
    public enum ListMode {
        /**
         * Only RESTORE changes behaviour here: it turns taps into choice toggles and shows the
         * action buttons; SINGLE and MULTIPLE are treated alike.
         */
        SINGLE, MULTIPLE, RESTORE
    }

    /** A search the shelf runs on its items. */
    public interface ItemAction {
    }

    public static String sortByPurchaseDate = "Purchase date";
    public static String sortByIssueDate = "Issue date";
    public static String sortByName = "Name";
    public static String sortByRecentRead = "Recently read";

    protected String defaultTabTitle = "";
    protected String searchHint = "";
    protected String searchTitle = "";
    protected String sortTitle = "";
    protected String cancelLabel = "";
    /** The key of the tab that lists whole groups (series, magazine titles), if the shelf has one. */
    protected String groupTab;
    /** The key of the tab that marks unread items, if the shelf has one. */
    protected String readingTab;
    /** True while the shelf is in edit mode (rows chosen for an action such as return). */
    protected boolean editing;
    protected String removeAction = "Remove";
    /** Set while a load is waiting to run. */
    protected boolean loadPending;

    /**
     * The last list handed to setItems, in the order given; refreshList builds its rows from it
     * without changing it.
     */
    private final List<LibraryItem> items = new ArrayList<>();
    /**
     * The holders the view shows, read by position through rowSource. refreshList replaces them
     * all at once (on the UI thread once the view exists), so a position stays valid only until
     * the next refresh.
     */
    private final List<ListItemHolder<LibraryItem>> rows = new ArrayList<>();
    /**
     * A stack of the children of opened groups; its last entry is what the list shows, and
     * setItems empties it to return to the top level.
     */
    private final List<List<LibraryItem>> openGroups = new ArrayList<>();
    /** The rows chosen for an action in RESTORE mode. */
    private final List<LibraryItem> chosen = new ArrayList<>();
    /**
     * SINGLE until setListMode or startRestore changes it.
     */
    private ListMode listMode = ListMode.SINGLE;
    /**
     * Position in getTabs(); getSelectedTab returns an empty key when this is past the end.
     */
    private int selectedIndex;
    /**
     * Position in getSortOrders(), starting at the first order; sorted() leaves the items unsorted
     * when this is past the end or there are no orders.
     */
    private int selectedSortIndex;
    /**
     * -1 until a row is tapped; after that, the tapped position in rows, which may point to
     * another item once the rows are rebuilt.
     */
    private int currentIndex = -1;
    private boolean filterable = true;
    private boolean selectable = true;
    /**
     * hasHeader is true when either flag is set; headerVisible starts true, so the header shows
     * unless it is set false while headerEnabled is also false.
     */
    private boolean headerEnabled;
    private boolean headerVisible = true;
    private boolean loading;
    private boolean editEnabled = true;
    private boolean groupingEnabled = true;
    private boolean syncing;

    /**
     * These views are null until onCreateView. Each method that touches them checks for null
     * first, except showActions, which runs only from refreshList's UI step after the view exists.
     */
    private ShelfListView listView;
    private LinearLayout tabBar;
    private FrameLayout headerFrame;
    private LinearLayout actionBar;
    private ProgressBar progressBar;

    public BaseListFragment() {
    }

    /**
     * The activity argument is not kept; the fragment uses getActivity() once it is attached.
     */
    public BaseListFragment(Activity activity) {
    }

    /**
     * Lays out, top to bottom, the scrolling tab row, the header frame, the action bar, the hidden
     * progress bar and the list, which takes the remaining height through weight 1 and zero
     * height.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        HorizontalScrollView tabScroll = new HorizontalScrollView(getActivity());
        tabBar = new LinearLayout(getActivity());
        tabScroll.addView(tabBar);
        root.addView(tabScroll);
        headerFrame = new FrameLayout(getActivity());
        root.addView(headerFrame);
        actionBar = new LinearLayout(getActivity());
        root.addView(actionBar);
        progressBar = new ProgressBar(getActivity());
        progressBar.setVisibility(View.GONE);
        root.addView(progressBar);
        listView = new ShelfListView(getActivity());
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        // The row source is set before showItems, so rows handed over during showItems can be
        // drawn at once.
        listView.setRowSource(rowSource);
        listView.setRowSpacing(getItemSpacing());
        // With a null listener the base version adds nothing; an override in a subclass can attach
        // its own scroll handling.
        setupRecyclerView(listView, null);
        showTabs();
        showItems();
        return root;
    }

    @Override
    protected void createContent() {
        // Redraws the tab buttons and rebuilds the rows from the items already held, without
        // reloading them.
        showTabs();
        refreshList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume tells the subclass that the shelf is visible.
        onVisibleChanged(true);
    }

    /** An app event from AdapterNotifier (e.g. parental control changed): the rows are shown again. */
    @Override
    public void update(Observable observable, Object data) {
        // Rebuilds the rows from the items already held; nothing is reloaded.
        refreshList();
    }

    // Hooks: what the subclass says about its items

    public abstract List<String> getTabs();

    public String getTitle(Object item) {
        return "";
    }

    public String getSubtitle(Object item) {
        return "";
    }

    public String getLabel(Object item) {
        return "";
    }

    public String getCoverUrl(Object item) {
        return null;
    }

    public boolean isGroup(Object item) {
        return false;
    }

    public List getChildren(Object item) {
        return new ArrayList();
    }

    public boolean isDownloaded(Object item) {
        return false;
    }

    public boolean isSample(Object item) {
        return false;
    }

    public boolean isMarked(Object item) {
        return false;
    }

    public boolean isDisabled(Object item) {
        return false;
    }

    public boolean isSelectable(Object item) {
        // Defaults to the shelf-wide flag set by setSelectable, which is true unless changed.
        return selectable;
    }

    public boolean matchesQuery(Object item, String query) {
        return true;
    }

    public int getIconType(Object item) {
        return 0;
    }

    public int getItemIconRes(Object item) {
        return -1;
    }

    /** The title of a section (HEADER) row. */
    public String getHeaderSection(LibraryItem header) {
        // Only a HEADER row that carries UserLibraryInfo has a title; any other row gives null,
        // and that null becomes the section row's title.
        if (header.getType() == LibraryItem.ItemType.HEADER && header.getData() instanceof UserLibraryInfo) {
            return ((UserLibraryInfo) header.getData()).getTkHeaderLibrarySection();
        }
        return null;
    }

    /** True to leave the item out of the list. */
    public boolean shouldHideItem(LibraryItem item) {
        // Consulted only while the group tab is selected; on the other tabs every item is listed.
        return false;
    }

    /** A due-date line shown under the subtitle; empty for none. */
    public String getDueDateText(LibraryItem item) {
        return "";
    }

    /** Whether the header view (createHeaderView) is shown above a list that has rows. */
    public boolean hasHeader() {
        return headerVisible || headerEnabled;
    }

    /** Space in pixels below each row. */
    public int getItemSpacing() {
        return 0;
    }

    public List<SortOrder<ListItemHolder<LibraryItem>>> getSortOrders() {
        // An empty list leaves the items in the order they were handed over.
        return new ArrayList<>();
    }

    public List<String> getActions() {
        return new ArrayList<>();
    }

    /** Runs the action on the chosen rows; true when it was handled. */
    public boolean onAction(String key, List<ListItemHolder<LibraryItem>> holders) {
        // RESTORE mode's buttons call this with holders made fresh from the chosen items; the
        // result is not used there.
        return false;
    }

    public List<String> getExcludedKeys() {
        return new ArrayList<>();
    }

    public boolean isFilterable() {
        return filterable;
    }

    public boolean isSelectAllEnabled() {
        return false;
    }

    public int getHeaderCount() {
        return 0;
    }

    /** The view shown above the list for the tab (also when the tab is empty), or null for none. */
    public View createHeaderView(String key) {
        // Called again on every refresh, after the previous view has been removed from the frame.
        return null;
    }

    public void setSearchAction(ItemAction action, String keywordValue, String filterValue) {
    }

    /** A tab was chosen: its items are to be loaded and handed over. */
    public void onDataLoaded(ListSection<ListItemHolder<LibraryItem>> section) {
    }

    public void onItemClick(View view, int position, ListItemHolder<LibraryItem> holder) {
    }

    /** A long press on a row. */
    public void onItemMenuClick(int index, ListItemHolder<LibraryItem> holder) {
    }

    public void onItemOpened(ListItemHolder holder) {
    }

    public void queueDownload(int position, ListItemHolder holder) {
    }

    public void onVisibleChanged(boolean visible) {
    }

    /** Loads the items again. */
    public void refreshData() {
    }

    protected void reloadData() {
    }

    public void clearItems() {
    }

    /** Shows the items the subclass holds; called when the list is made. */
    public void showItems() {
    }

    // What the subclass calls

    /** Shows the items (the selected tab's, or a group's), sorted by the chosen sort order. */
    public void setItems(List items) {
        // Copies the references, so later changes to the caller's list are not seen until setItems
        // runs again.
        this.items.clear();
        this.items.addAll(items);
        // Closes any opened group, so new items always show at the top level.
        openGroups.clear();
        refreshList();
    }

    /** Shows the given items of the selected tab. */
    public void applyFilter(List<LibraryItem> items) {
        setItems(items);
    }

    public void setupRecyclerView(RecyclerView recyclerView, RecyclerView.OnScrollListener scrollListener) {
        if (scrollListener != null) {
            recyclerView.addOnScrollListener(scrollListener);
        }
    }

    /** The row last tapped. */
    public int getCurrentIndex() {
        return currentIndex;
    }

    public void refreshList() {
        // The innermost open group's children take the place of the top-level items.
        List<LibraryItem> shown = openGroups.isEmpty() ? items : openGroups.get(openGroups.size() - 1);
        final List<ListItemHolder<LibraryItem>> fresh = new ArrayList<>();
        // The subclass's hiding rule is the group tab's (series and downloaded items); the
        // other tabs list every item, which a tap then downloads or opens.
        boolean onGroupTab = groupTab != null && groupTab.equals(getSelectedTab());
        // Hiding is decided per item after sorting; a null groupTab turns hiding off on every tab.
        for (LibraryItem item : sorted(shown)) {
            if (!onGroupTab || !shouldHideItem(item)) {
                fresh.add(new ListItemHolder<>(item));
            }
        }
        // Before the view exists (or once it is detached), rows are swapped directly with nothing
        // to redraw; onCreateView later reads them through rowSource.
        if (getActivity() == null || listView == null) {
            rows.clear();
            rows.addAll(fresh);
            return;
        }
        // The rows are built on the calling thread; only the swap and the redraw run on the UI
        // thread, so the view never reads a half-filled rows list there.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rows.clear();
                rows.addAll(fresh);
                listView.refreshRows();
                showHeader();
                showActions();
            }
        });
    }

    public void refreshItem(final int position) {
        // Redraws one row from its existing holder and does nothing before the view exists; the
        // position indexes the current rows.
        if (getActivity() == null || listView == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listView.refreshRow(position);
            }
        });
    }

    public List<ListSection<ListItemHolder<LibraryItem>>> getSections() {
        // Each call returns new, empty sections, one per tab, keyed by the tab's title; no rows
        // are filled in here.
        List<ListSection<ListItemHolder<LibraryItem>>> sections = new ArrayList<>();
        for (String tab : getTabs()) {
            sections.add(new ListSection<ListItemHolder<LibraryItem>>(tab));
        }
        return sections;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public String getSelectedTab() {
        List<String> tabs = getTabs();
        // Example: with two tabs and selectedIndex 2 the key is empty, so no tab counts as the
        // group tab.
        return selectedIndex < tabs.size() ? tabs.get(selectedIndex) : "";
    }

    public void selectTab(String title) {
        int index = getTabs().indexOf(title);
        // An unknown title changes nothing and loads nothing.
        if (index < 0) {
            return;
        }
        selectedIndex = index;
        showTabs();
        // The subclass gets a new empty section for the tab and is expected to load its items and
        // call setItems.
        onDataLoaded(getSections().get(index));
    }

    public int getSelectedSortIndex() {
        return selectedSortIndex;
    }

    /** 1 at the shelf's top level, one more for each group opened. */
    public int getGroupLevel() {
        // Example: after a series is opened from the top level, the level is 2.
        return openGroups.size() + 1;
    }

    /** How many group rows the shelf shows. */
    public int getGroupCount() {
        int count = 0;
        // Counts the top-level items, not the children of an opened group.
        for (LibraryItem item : items) {
            if (isGroup(item)) {
                count++;
            }
        }
        return count;
    }

    /** Says how each item is shown; the shelf itself. */
    public BaseListFragment getItemDelegate() {
        return this;
    }

    /** The items the list holds now (the selected tab's), before sorting and hiding. */
    public List<LibraryItem> getCurrentItems() {
        // Returns a copy, so callers cannot change the held items.
        return new ArrayList<>(items);
    }

    /** Whether the shelf may enter edit mode at all. */
    public void setEditEnabled(boolean editEnabled) {
        this.editEnabled = editEnabled;
        if (!editEnabled) {
            // Leaving edit mode this way does not rebuild the rows; setEditMode does.
            editing = false;
        }
    }

    /** Enters or leaves edit mode; stays off while editing is not enabled. */
    public void setEditMode(boolean editMode) {
        // Example: setEditMode(true) after setEditEnabled(false) leaves editing false, but the
        // rows are still rebuilt.
        editing = editMode && editEnabled;
        refreshList();
    }

    /** Records whether series and titles may be shown as groups; kept for the subclass to read. */
    public void setGroupingEnabled(boolean groupingEnabled) {
        this.groupingEnabled = groupingEnabled;
    }

    public boolean isGroupingEnabled() {
        return groupingEnabled;
    }

    public ListMode getListMode() {
        return listMode;
    }

    public void setListMode(ListMode listMode) {
        // Only stores the mode; the action buttons follow the new mode at the next refreshList.
        this.listMode = listMode;
    }

    public void setFilterable(boolean filterable) {
        this.filterable = filterable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setHeaderEnabled(boolean headerEnabled) {
        this.headerEnabled = headerEnabled;
    }

    public void setHeaderVisible(boolean headerVisible) {
        this.headerVisible = headerVisible;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isSyncing() {
        return syncing;
    }

    /** Marks the library sync as done (true) or still to do (false). */
    public void setSyncing(boolean syncing) {
        this.syncing = syncing;
    }

    public void setProgressVisible(final boolean visible) {
        // Does nothing before the view exists; otherwise the visibility is changed on the UI
        // thread, whatever thread calls this.
        if (getActivity() == null || progressBar == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        });
    }

    /** Lists the removed items to be restored. */
    public void startRestore() {
        // The mode is set before the reload, so the subclass can load the removed items; the
        // action buttons appear at the next refreshList.
        setListMode(ListMode.RESTORE);
        refreshData();
    }

    public ApiRequestService getSpiceManager() {
        // Fetched from the default LibraryManager's API session on each call; nothing is cached
        // here.
        return LibraryManager.getDefault().getApiSession().getSpiceManager();
    }

    private List<LibraryItem> sorted(List<LibraryItem> shown) {
        List<SortOrder<ListItemHolder<LibraryItem>>> orders = getSortOrders();
        // With no orders, or with an index out of range, the list is returned as it is, with the
        // header rows in place.
        if (orders.isEmpty() || selectedSortIndex >= orders.size()) {
            return shown;
        }
        final SortOrder<ListItemHolder<LibraryItem>> order = orders.get(selectedSortIndex);
        List<LibraryItem> result = new ArrayList<>();
        List<ListItemHolder<LibraryItem>> section = new ArrayList<>();
        // Header rows split the items into sections that are sorted on their own while the headers
        // stay where they are. Example by name: [H1, b, a, H2, d, c] becomes [H1, a, b, H2, c, d].
        // Items before the first header form a section too.
        for (LibraryItem item : shown) {
            if (item.getType() == LibraryItem.ItemType.HEADER) {
                addSorted(result, section, order);
                result.add(item);
            } else {
                // These holders only wrap the items for the comparator; refreshList makes new
                // holders for the rows.
                section.add(new ListItemHolder<>(item));
            }
        }
        // Adds the items after the last header, or all the items when there is no header.
        addSorted(result, section, order);
        return result;
    }

    /** Sorts one section between headers; the sort order names the row to put first. */
    private static void addSorted(List<LibraryItem> result, List<ListItemHolder<LibraryItem>> section,
                                  final SortOrder<ListItemHolder<LibraryItem>> order) {
        Collections.sort(section, new Comparator<ListItemHolder<LibraryItem>>() {
            @Override
            public int compare(ListItemHolder<LibraryItem> a, ListItemHolder<LibraryItem> b) {
                // select returns a, b or null. a first gives -1, null gives 0 and anything else
                // gives 1. Collections.sort is stable, so rows that compare equal keep the order
                // they were handed over in.
                ListItemHolder<LibraryItem> first = order.select(a, b);
                return first == null ? 0 : first == a ? -1 : 1;
            }
        });
        for (ListItemHolder<LibraryItem> holder : section) {
            result.add(holder.getItem());
        }
        // Emptied so the same list can collect the next section.
        section.clear();
    }

    private void showTabs() {
        if (tabBar == null || getActivity() == null) {
            return;
        }
        tabBar.removeAllViews();
        List<String> tabs = getTabs();
        for (int i = 0; i < tabs.size(); i++) {
            final String title = tabs.get(i);
            Button tab = new Button(getActivity());
            tab.setText(title);
            // The selected tab is shown selected and disabled, so tapping it again does not reload
            // it.
            tab.setSelected(i == selectedIndex);
            tab.setEnabled(i != selectedIndex);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Goes through selectTab, which redraws these buttons and asks the subclass to
                    // load the tab.
                    selectTab(title);
                }
            });
            tabBar.addView(tab);
        }
    }

    private void showHeader() {
        if (headerFrame == null) {
            return;
        }
        // The previous header view is always removed before the new one is asked for.
        headerFrame.removeAllViews();
        // An empty tab always gets the view (the shelves put their empty-shelf choices there).
        View header = hasHeader() || rows.isEmpty() ? createHeaderView(getSelectedTab()) : null;
        if (header != null) {
            headerFrame.addView(header);
        }
    }

    /** In RESTORE mode, a button for each of the shelf's actions runs it on the chosen rows. */
    private void showActions() {
        // Cleared on every refresh, so outside RESTORE mode the bar stays empty.
        actionBar.removeAllViews();
        if (listMode != ListMode.RESTORE) {
            return;
        }
        for (final String key : getActions()) {
            Button action = new Button(getActivity());
            action.setText(key);
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<ListItemHolder<LibraryItem>> holders = new ArrayList<>();
                    // The chosen items are wrapped in new holders and the choice is cleared before
                    // onAction runs, so the next choice starts empty whatever onAction returns.
                    for (LibraryItem item : chosen) {
                        holders.add(new ListItemHolder<>(item));
                    }
                    chosen.clear();
                    onAction(key, holders);
                }
            });
            actionBar.addView(action);
        }
    }

    /**
     * The view reads rows only through these callbacks; each position indexes rows as last swapped
     * in on the UI thread.
     */
    private final ShelfListView.RowSource rowSource = new ShelfListView.RowSource() {
        @Override
        public int getRowCount() {
            return rows.size();
        }

        @Override
        public ListItemHolder<?> getRow(int position) {
            return rows.get(position);
        }

        @Override
        public boolean isSectionRow(int position) {
            // A HEADER item is drawn as a section row and titled through getHeaderSection instead
            // of getTitle.
            return rows.get(position).getItem().getType() == LibraryItem.ItemType.HEADER;
        }

        @Override
        public String getRowTitle(int position) {
            LibraryItem item = rows.get(position).getItem();
            if (item.getType() == LibraryItem.ItemType.HEADER) {
                return getHeaderSection(item);
            }
            return getTitle(item);
        }

        @Override
        public String getRowSubtitle(int position) {
            LibraryItem item = rows.get(position).getItem();
            String subtitle = getSubtitle(item);
            String due = getDueDateText(item);
            // Example: subtitle "Vol. 2" with due line "Due in 3 days" gives both, joined by a
            // newline. An empty subtitle gives only the due line. An empty or null due line leaves
            // the subtitle as it is, null included.
            if (due == null || due.isEmpty()) {
                return subtitle;
            }
            return subtitle == null || subtitle.isEmpty() ? due : subtitle + "\n" + due;
        }

        @Override
        public int getRowIcon(int position) {
            ListItemHolder<LibraryItem> row = rows.get(position);
            // A positive holder icon wins; new holders carry -1, so the item's own icon is used
            // until setIconRes is called on that row.
            return row.getIconRes() > 0 ? row.getIconRes() : getItemIconRes(row.getItem());
        }

        @Override
        public void onRowClicked(View view, int position) {
            ListItemHolder<LibraryItem> row = rows.get(position);
            // Recorded before the group check, so it also holds a tapped group's position in the
            // list that the group's children replace.
            currentIndex = position;
            if (isGroup(row.getItem())) {
                // The children are copied and pushed, so the list shows them one level deeper;
                // onItemClick is not called for a group.
                openGroups.add(new ArrayList<LibraryItem>(getChildren(row.getItem())));
                refreshList();
                return;
            }
            // In RESTORE mode a tap chooses the row or lets it go again.
            if (listMode == ListMode.RESTORE) {
                // remove returns false when the item was not chosen, and then the item is added;
                // LibraryItem does not override equals, so items match by identity.
                if (!chosen.remove(row.getItem())) {
                    chosen.add(row.getItem());
                }
                // The row's activated state mirrors whether it is chosen.
                view.setActivated(chosen.contains(row.getItem()));
            }
            // Called for every tap on a row that is not a group; in RESTORE mode it comes after
            // the choice is toggled.
            onItemClick(view, position, row);
        }

        @Override
        public void onRowLongClicked(int position) {
            // Long presses go straight to the subclass; a group is not opened here.
            onItemMenuClick(position, rows.get(position));
        }
    };
}
