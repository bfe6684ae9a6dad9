/*
 * Shows the user's library shelf in one of two modes: RESTORE lists removed titles so they can be
 * put back and synced to the server, and READING lists titles that were read or downloaded so they
 * can be removed. Each reload runs one lazily built task loader on a single-thread executor. The
 * task reads library rows from the per-user database, fills the inherited lists bookInfos,
 * magazineInfos and displayItems, and loads completion data; its callback then runs applyFilter,
 * which picks the list to show. Restoring saves the changed rows and then sends every unsynced row
 * in one sync request. Removing resets the rows locally, deletes their downloaded files and
 * reloads.
 */
package melnevex.libv3.ui.base.shelf;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import app.auth.SessionManager;
import melnevex.lib.AnalyticsTracker;
import melnevex.lib.CommonUtil;
import melnevex.lib.DownloadManager;
import melnevex.lib.LibraryFilters;
import melnevex.lib.PlaybackListener;
import melnevex.lib.api.ServiceManager;
import melnevex.lib.app.StorageConfig;
import melnevex.lib.data.database.OrmUserLibraryDatabaseManager;
import melnevex.lib.ookbeeme.service.audioapi.ObAudioBookInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.SyncLibraryRequestIncludeAudioInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.ValueBooleanCore;
import melnevex.lib.ui.list.BaseListFragment;
import melnevex.lib.ui.list.ListSection;
import melnevex.lib.ui.list.item.LibraryItem;
import melnevex.lib.ui.list.item.ListItemHolder;
import melnevex.lib.ui.settings.AlertHelper;
import melnevex.lib.ui.settings.FragmentNavigator;
import melnevex.lib.v3.audio.AudioOfflineHelper;
import melnevex.lib.v3.audio.model.ObAudioChapterData;
import melnevex.lib.v3.audio.model.ObAudioUserData;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryGroupItemInfo;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.lib.v3.data.adapter.mylibrary.UserMatchingLibraryInfo;
import melnevex.lib.v3.data.adapter.usagestorage.UsageItemAudioBookInfoAdapter;
import melnevex.lib.v3.data.adapter.usagestorage.UsageItemUserLibraryInfo;
import melnevex.lib.v3.storage.ParentalControlPrefs;
import melnevex.library.AppResources;
import melnevex.libv3.listener.WidgetClickHandler;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialog.LoadingDialogHelper;
import melnevex.libv3.ui.base.screens.AppStateHolder;
import melnevex.libv3.ui.base.tabs.TabCallback;
import melnevex.libv3.ui.choice.ChoiceView;
import melnevex.libv3.utilities.AppContext;
import melnevex.libv3.utilities.DeepLinkHandler;
import melnevex.libv3.utilities.DownloadedBookManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

public class MyShelfTab extends ShelfBaseFragment {

    /**
     * Stays true until the first loader callback runs. While true, reload does not show the
     * progress spinner, the callback does not hide it, and createHeaderView returns no header.
     */
    private boolean initialLoad = true;
    /**
     * Set once in the constructor and read by almost every override below to choose between
     * restore and reading behaviour; a null mode would make the equals checks throw.
     */
    public TabMode mode;

    @Override
    public boolean isSelectable(Object item) {
        // These four adapter methods cast the incoming Object to LibraryItem, so passing any other
        // type throws ClassCastException.
        return isItemMarked((LibraryItem) item);
    }

    @Override
    public String getLabel(Object item) {
        return getItemSubtitle((LibraryItem) item);
    }

    @Override
    public int getItemIconRes(Object item) {
        return getItemIconType((LibraryItem) item);
    }

    @Override
    public boolean isDisabled(Object item) {
        return isItemDisabled((LibraryItem) item);
    }

    public enum TabMode {
        /**
         * RESTORE drives the restore-removed-titles screen and READING drives the reading shelf;
         * no other value exists, so the fallback branches below are reached only if mode is
         * null-safe compared.
         */
        RESTORE, READING
    }

    public MyShelfTab(TabCallback callback, TabMode mode, Activity activity) {
        // RESTORE turns off filtering and selection and turns the header on; READING only hides
        // the header and keeps the base defaults for everything else.
        super(callback, activity);
        this.mode = mode;
        if (mode.equals(TabMode.RESTORE)) {
            setFilterable(false);
            setSelectable(false);
            setHeaderEnabled(true);
        }else if (mode.equals(TabMode.READING)) {
            setHeaderVisible(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Restore list mode must be set before startRestore runs further down, so the list is
        // already in restore layout when loading begins.
        if (mode == TabMode.RESTORE) {
            this.setListMode(BaseListFragment.ListMode.RESTORE);
        }

        if(mode == TabMode.READING) {
            // This global reading flag is cleared again in onStop, so the two calls must stay
            // paired for READING.
            FragmentTabs.setReadingMode(true);
        }
        // This screen hit is sent in both modes, in addition to the mode-specific tracking below.
        getTracker().trackScreen("Screen - My Shelf Reading");

        if (mode.equals(TabMode.RESTORE)) {
            this.startRestore();
        }else if (mode.equals(TabMode.READING)) {
            this.trackScreen(this.getScreenName());
        }
    }

    @Override
    public void onStop() {

        // Cleared before super.onStop so the global flag no longer reports reading mode once this
        // tab stops.
        if(mode == TabMode.READING){
            FragmentTabs.setReadingMode(false);
        }
        super.onStop();
    }

    @Override
    protected String getScreenName() {
        // RESTORE maps to restore-library and READING to library; because trackScreen only acts on
        // library, only READING sends the second hit.
        if (mode.equals(TabMode.RESTORE)) {
            return "restore-library";
        } else if (mode.equals(TabMode.READING)) {
            return "library";
        }
        return null;
    }

    /**
     * Only the READING screen name, "library", sends this extra tracking call. Any other key does
     * nothing.
     */
    private void trackScreen(String key) {
        if ("library".equals(key)) {
            // The application object must implement AnalyticsTracker, or this cast throws
            // ClassCastException.
            com.google.android.gms.analytics.Tracker tracker = ((AnalyticsTracker) getActivity().getApplication()).getTracker(
                    AnalyticsTracker.TrackerType.APP_TRACKER);

            tracker.setScreenName(this.getScreenName());
            tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder()
                    .setCustomDimension(13, "device")
                    .build());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void refreshData() {
        // Logged-out users get no reload; the spinner is hidden so it is not left spinning.
        if (!SessionManager.getInstance().isLoggedIn()) {
            setProgressVisible(false);
            return;
        }
        reload(true);
    }

    private void resetAndReload() {
        // The loading flag is cleared first and then a full reload starts; the ChoiceView first
        // button and the sync success path both use this.
        setLoading(false);
        reload(true);
    }

    //region Loading
    private com.async.task.TaskLoader getLoader() {
        // Built only on first use and then reused, so every reload runs the same task and callback
        // on the same single-thread executor, one load after another.
        if (taskLoader == null) {
            taskLoader = new com.async.task.TaskLoader.Builder<Object>()
                    .setTask(new com.async.task.TaskLoader.Task<Object>() {
                        @Override
                        public Object call() {
                            // Runs on the executor thread; previous lists are cleared first so
                            // rows from an earlier load never mix with the new ones.
                            clearAll();

                            // data loading
                            bookInfos = new ArrayList<>(getLibraryItems());

                            // sort
                            if (mode == TabMode.READING) {
                                // In READING with the group tab selected, the list is grouped
                                // through LibraryFilters on a copy, so bookInfos stays the full
                                // ungrouped list for the calls below.
                                if (getSections().get(getSelectedIndex()).getKey().equalsIgnoreCase(groupTab)) {
                                    magazineInfos = LibraryFilters.filter(new ArrayList<>(bookInfos));
                                } else {
                                    magazineInfos = new ArrayList<>(bookInfos);
                                }
                            } else if (mode == TabMode.RESTORE) {
                                magazineInfos = new ArrayList<>(bookInfos);
                            }

                            // The loading flag is set only after the lists are rebuilt, just
                            // before group tabs and display items are built from them.
                            setLoading(true);

                            // Group tabs use the full bookInfos, while display items use
                            // magazineInfos, which may be the grouped subset.
                            updateGroupTabs(bookInfos);

                            buildDisplayItems(magazineInfos);

                            // All three completion loaders get the full list, so completion data
                            // also covers items hidden by grouping.
                            loadMagazineCompletion(bookInfos);
                            loadBookCompletion(bookInfos);
                            loadAudioCompletion(bookInfos);

                            // The value only signals that the task finished; onResult does not
                            // read it.
                            return true;
                        }
                    })
                    .setCallback(new com.async.task.TaskLoader.Callback<Object>() {
                        @Override
                        public void onResult(Object result) {
                            // On the first load the spinner was never shown by reload, so it is
                            // left alone here; later loads hide it.
                            if (!initialLoad) {
                                setProgressVisible(false);
                            }
                            initialLoad = false;

                            // applyFilter ignores the list it is given and picks its own list from
                            // mode and selected tab.
                            applyFilter(displayItems);
                        }
                    })
                    .build();
            // A single thread keeps two overlapping reload calls from building the shared lists at
            // the same time.
            taskLoader.setExecutor(Executors.newSingleThreadExecutor());
        }

        return taskLoader;
    }

    private void reload(boolean clearAll) {
        if (!initialLoad) {
            // Shown only after the first load; the loader callback hides it again.
            setProgressVisible(true);
        }
        getLoader().execute();
    }
    //endregion

    @Override
    public View createHeaderView(String key) {
        // Until the first load completes, no header is created for any mode.
        if (initialLoad)
            return null;

        if (mode.equals(TabMode.RESTORE)) {
            // RESTORE gets an inflated restore header sized to fill its parent.
            View view = LayoutInflater.from(getActivity()).inflate(AppResources.Layout.restore_header, null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            view.setLayoutParams(params);
            return view;
        }

        ChoiceView choiceView = null;
        if (mode == TabMode.READING) {
            // READING shows a choice view whose first button reloads the shelf, whose second shows
            // an info message, and whose third is hidden and does nothing.
            choiceView = new ChoiceView(getActivity(), 1,
                    new ChoiceView.ChoiceListener() {
                        @Override
                        public void onFirstButtonClick() {
                            resetAndReload();
                        }

                        @Override
                        public void onSecondButtonClick() {
                            AppStateHolder.getInstance().getDataProvider().showMessage(
                                    getActivity().getResources().getString(AppResources.StringRes.reading_info_title),
                                    getActivity().getResources().getString(AppResources.StringRes.reading_info_message));
                        }

                        @Override
                        public void onThirdButtonClick() {
                        }
                    });
            choiceView.setSecondButtonText(getResources().getString(AppResources.StringRes.reading_choice_button));
            choiceView.setThirdButtonVisibility(View.GONE);
            choiceView.setMessage(getResources().getString(AppResources.StringRes.reading_choice_message));
        }
        return choiceView;
    }

    public boolean isItemDisabled(LibraryItem item) {
        // No shelf item is ever shown as disabled.
        return false;
    }

    @Override
    public boolean isItemMarked(LibraryItem item) {
        // Null items and items without a type are never marked; others are marked only when not
        // NONE and the list is in SINGLE mode.
        if (item == null || item.getType() == null)
            return false;

        return item.getType() != LibraryItem.ItemType.NONE && getListMode() == BaseListFragment.ListMode.SINGLE;
    }

    @Override
    public boolean itemMatchesQuery(LibraryItem item, String tabKey) {
        // In RESTORE only rows flagged as removed match, so the restore list shows removed titles
        // only; items whose data is not a UserLibraryInfo, and every item in READING, match.
        if (mode.equals(TabMode.RESTORE)) {
            if (item.getData() instanceof UserLibraryInfo)
                return (((UserLibraryInfo) item.getData()).isRemove());
        } else if (mode.equals(TabMode.READING)) {
            return true;
        }
        return true;
    }

    @Override
    protected void setGroupTabs(List<String> groupTabs) {
        // Uses the shared current activity instead of getActivity; the database manager is keyed
        // by the current user id.
        OrmUserLibraryDatabaseManager dbManager = OrmUserLibraryDatabaseManager.getInstance(
                FragmentTabs.currentActivity,
                ServiceManager.getInstance().getStatus().getUserId());

        // putAll replaces entries for the same group keys and keeps other existing entries, so
        // groupInfoMap can hold groups from earlier calls.
        groupInfoMap.putAll(dbManager.getGroupUserLibraryInfos(groupTabs,
                ParentalControlPrefs.isParentalControlEnabled(getActivity()), true));

        // Every group in the map, not only the ones named in groupTabs, has its item list rebuilt
        // and stored under its group name.
        for (UserLibraryGroupItemInfo info : groupInfoMap.values()) {
            List<LibraryItem> userLibraryItems = new ArrayList<>();
            for (UserLibraryInfo itemInfo : info.getUserLibraryInfos()) {
                userLibraryItems.add(toListItem(itemInfo));
            }
            groupItemsMap.put(info.getGroupName(), userLibraryItems);
        }


    }

    @Override
    public List<String> getTabs() {
        List<String> filterTabs = new ArrayList<String>();
        // RESTORE keeps tab titles in order and drops repeats, for example [All, Book, All]
        // becomes [All, Book]; READING returns only the all tab; an unmatched mode returns an
        // empty list.
        if (mode.equals(TabMode.RESTORE)) {
            for (String title : tabTitles) {
                if (!filterTabs.contains(title)) {
                    filterTabs.add(title);
                }
            }
            return filterTabs;
        } else if (mode.equals(TabMode.READING)) {
            if (!filterTabs.contains(allTab)) {
                filterTabs.add(allTab);
            }
            return filterTabs;
        }else {
            return filterTabs;
        }
    }

    @Override
    public boolean isFilterable(){return true;}

    @Override
    public List<String> getExcludedKeys() {
        // A new empty list each call, so no keys are excluded.
        return new ArrayList<String>();
    }


    @Override
    public void onItemClick(
            View view,
            int position,
            ListItemHolder<LibraryItem> holder) {

        // Only READING reacts to taps; RESTORE taps and items of type NONE do nothing here.
        LibraryItem.ItemType type = holder.getItem().getType();
        if (mode.equals(TabMode.READING)) {
            if (type == LibraryItem.ItemType.BOOK ||
                    type == LibraryItem.ItemType.MAGAZINE ||
                    type == LibraryItem.ItemType.NEWSPAPER ||
                    type == LibraryItem.ItemType.WRITER) {
                // Readable types open through the shared item handler, which reports progress to
                // downloadListener.
                onItemClicked(view, holder, position, downloadListener);
            } else if (type == LibraryItem.ItemType.AUDIO) {
                // Audio items first go through an access check instead of opening directly.
                checkItemAccess(holder, position);
            }
        }
    }

    @Override
    public boolean onAction(String key, final List<ListItemHolder<LibraryItem>> items) {
        // An empty selection is rejected for every action key.
        if (items.size() == 0) {
            return false;
        }

        if (key.equals("Restore")) {

            // One timestamp is taken for the whole batch, so all restored rows share the same sync
            // time.
            String timestamp = CommonUtil.currentTimestamp();
            List<UserLibraryInfo> itemInfos = new ArrayList<>();

            for (ListItemHolder<LibraryItem> itemHolder : items) {

                if (itemHolder.getItem().getData() instanceof UserLibraryInfo) {

                    String issueName = "";
                    String magazineName = "";
                    String magazineCode = "";

                    UserLibraryInfo info = (UserLibraryInfo) itemHolder.getItem().getData();

                    // The tracking category is always the magazine name, while the label depends
                    // on type: books use the magazine name, magazines and newspapers use the item
                    // name, and audio and other types send an empty label.
                    String gaCategory = info.getMagazineName();
                    magazineCode = info.getMagazineCode();
                    issueName = info.getIssueCode();

                    String cat1 = "";
                    if(itemHolder.getItem().getType() == LibraryItem.ItemType.BOOK) {
                        magazineName = info.getMagazineName();
                        cat1 = "Book";
                    }else if(itemHolder.getItem().getType() == LibraryItem.ItemType.MAGAZINE){
                        magazineName = info.getName();
                        cat1 = "Magazine";
                    }else if (itemHolder.getItem().getType() == LibraryItem.ItemType.NEWSPAPER){
                        magazineName = info.getName();
                        cat1 = "Newspaper";
                    }else if(itemHolder.getItem().getType() == LibraryItem.ItemType.AUDIO){
                        cat1 = "Audio";
                    }

                    getTracker().trackIssueRestored(gaCategory, magazineName, magazineCode, cat1, issueName);

                    itemInfos.add(info);

                    // Each row is saved here because syncUnsyncedItems builds its batch from the
                    // database, not from itemInfos; the saves must happen before that call.
                    info.setTimestamp(timestamp);
                    info.setMustUpdateToServer(true);
                    info.setRemove(false);
                    // Restored rows get a fixed recent-read date and zero download progress, the
                    // same values the remove action writes.
                    info.setRecentReadDate("2010-03-01T00:00:00Z");
                    info.setDownloadQueueProgress(0);
                    info.saveToDatabase(getActivity(), ServiceManager.getInstance().getStatus().getUserId());
                }
            }

            if (itemInfos.size() > 0) {
                setProgressVisible(true);

                // Syncing is cleared first; syncUnsyncedItems sets it true again only when it
                // finds nothing to send.
                setSyncing(false);

                DownloadManager.getInstance().refreshQueue();
                // The download queue is refreshed before syncing, so restored titles can be queued
                // while the request runs.
                syncUnsyncedItems();
            }
            return true;
        } else if (key.equals(removeAction)) {

            // The remove action only opens a confirmation dialog; the rows change in onConfirm,
            // and cancelling changes nothing.
            AlertHelper.show(getActivity(), true, getString(AppResources.StringRes.remove_dialog_title), getString(AppResources.StringRes.remove_dialog_message),
                    getString(AppResources.StringRes.remove_dialog_confirm), getString(AppResources.StringRes.remove_dialog_cancel), true, true, new AlertHelper.AlertCallback() {
                        @Override
                        public void onConfirm() {
                            List<UserLibraryInfo> itemInfos = new ArrayList<>();

                            for (ListItemHolder<LibraryItem> itemHolder : items) {

                                if (itemHolder.getItem().getData() instanceof UserLibraryInfo) {
                                    UserLibraryInfo info = (UserLibraryInfo) itemHolder.getItem().getData();

                                    itemInfos.add(info);
                                    // Unlike restore, removal is not flagged for the server and is
                                    // not synced afterwards; rows are reset locally, marked
                                    // incomplete and saved.
                                    info.setMustUpdateToServer(false);
                                    info.setRecentReadDate("2010-03-01T00:00:00Z");
                                    info.setDownloadQueueProgress(0);
                                    info.setComplete(false);
                                    info.setRemove(false);
                                    info.saveToDatabase(getActivity(), ServiceManager.getInstance().getStatus().getUserId());
                                    // Clears the completion state shown for this item, to match
                                    // the complete flag saved just above.
                                    setItemComplete(info, false);

                                    // Audio rows also reset the recent-read date in their audio
                                    // user record; when no record is found or created, continue
                                    // skips only that step, because the row is already in
                                    // itemInfos.
                                    if (info.getItemType().equals("Audio")) {
                                        ObAudioUserData audioData = ObAudioUserData.findOrCreate(melnevex.lib.ookbeeme.service.SessionManager.getInstance().getSession().getUser().getToken().getUserId(),
                                                info.toAudioRetrieveLibraryInfo(),
                                                getActivity());
                                        if (audioData == null)
                                            continue;

                                        audioData.setRecentReadDate("2010-03-01T00:00:00Z");
                                        audioData.save(getActivity());
                                    }
                                }
                            }

                            if (itemInfos.size() > 0) {

                                // Each removed row becomes a usage item for deletion: audio rows
                                // wrap their audio user record, and all other rows wrap the
                                // library row itself.
                                List usageItemList = new ArrayList<>();
                                for (UserLibraryInfo aItemInfo : itemInfos) {
                                    if (aItemInfo.isAudioType()) {
                                        ObAudioUserData audioData = ObAudioUserData.find(melnevex.lib.ookbeeme.service.SessionManager.getInstance().getSession().getUser().getToken().getUserId(),
                                                aItemInfo.getAudioBookID(),
                                                getActivity());

                                        usageItemList.add(new UsageItemAudioBookInfoAdapter(audioData));
                                    } else {
                                        usageItemList.add(new UsageItemUserLibraryInfo(aItemInfo));
                                    }
                                }
                                // Downloaded files for the whole batch are deleted in one call.
                                DownloadedBookManager.getInstance2().deleteTargets(usageItemList, false);

                                setProgressVisible(true);

                                setSyncing(false);

                                DownloadManager.getInstance().refreshQueue();
                                // Reload rather than sync, so the shelf is rebuilt from the reset
                                // rows and READING drops titles that are no longer read or
                                // downloaded.
                                reload(true);
                            }
                        }
                    },
                    new AlertHelper.AlertCancelCallback() {
                        @Override
                        public void onCancel() {
                        }
                    });
            // Returns true as soon as the dialog is shown, before the user confirms or cancels.
            return true;
        }

        // Any other action key is not handled here.
        return false;
    }

    @Override
    public List<String> getActions() {
        // These strings must match the keys compared in onAction; RESTORE offers only Restore and
        // READING offers only remove.
        List<String> actions = new ArrayList<String>();
        if (mode.equals(TabMode.RESTORE)) {
            actions.add("Restore");
        } else if (mode.equals(TabMode.READING)) {
            actions.add(removeAction);
        }
        return actions;
    }

    @Override
    public void applyFilter(List<LibraryItem> items) {
        // The argument is ignored; RESTORE picks the per-type list named by the selected tab,
        // compared without case, and an unknown tab name passes an empty list to the base filter.
        List<LibraryItem> itemsFilter = new ArrayList<LibraryItem>();
        if (mode == TabMode.RESTORE) {
            if (getSelectedTab().equalsIgnoreCase(bookTab)) {
                itemsFilter = bookItems;
            } else if (getSelectedTab().equalsIgnoreCase(magazineTab)) {
                itemsFilter = magazineItems;
            } else if (getSelectedTab().equalsIgnoreCase(newspaperTab)) {
                itemsFilter = newspaperItems;
            } else if (getSelectedTab().equalsIgnoreCase(audioTab)) {
                itemsFilter = audioItems;
            } else if (getSelectedTab().equalsIgnoreCase(writerTab)) {
                itemsFilter = writerItems;
            } else if (getSelectedTab().equalsIgnoreCase(allTab)) {
                itemsFilter = displayItems;
            }
        } else if (mode == TabMode.READING) {
            // READING always filters the full display list; grouping was already applied when the
            // list was built.
            itemsFilter = displayItems;
        }
        super.applyFilter(itemsFilter);
    }

    @Override
    public int getItemIconType(LibraryItem item) {
        // Only READING gives audio rows a status icon; every other case returns -1.
        if (mode.equals(TabMode.READING)) {
            if (item == null) {
                return AppResources.DrawableRes.ic_shelf_item_default;
            }
            if ((item.getData() instanceof UserLibraryInfo)) {
                UserLibraryInfo data = ((UserLibraryInfo) item.getData());

                if (item.getType() == LibraryItem.ItemType.AUDIO) {
                    // Unread audio counts as downloaded only if at least one chapter is stored
                    // offline; the issue code is parsed as an int, so a non-numeric code throws
                    // NumberFormatException.
                    if (!data.isReaded()) {
                        List<ObAudioChapterData> chapterDataList = ObAudioChapterData.findDownloadedAll(
                                Integer.parseInt(data.getIssueCode()),
                                getActivity());
                        chapterDataList = AudioOfflineHelper.sortChaptersByNumber(chapterDataList);
                        if (chapterDataList.size() <= 0)
                            return AppResources.DrawableRes.ic_audio_not_downloaded;
                    }
                    // Audio that is read, or unread with at least one downloaded chapter, shows
                    // the ready icon.
                    return AppResources.DrawableRes.ic_audio_ready;
                }
            }
        }
        return -1;
    }

    @Override
    public int getHeaderCount() {
        // Reports no header rows to the base list.
        return 0;
    }

    @Override
    public void setSearchAction(BaseListFragment.ItemAction action, String keywordValue, String filterValue) {
    }

    @Override
    public void clearItems() {
    }

    @Override
    public String getItemSubtitle(LibraryItem item) {
        if (mode == TabMode.READING) {
            // The subtitle depends on which section is selected, so it must be recomputed whenever
            // the selected section changes.
            String key = getSections().get(this.getSelectedIndex()).getKey();
            if (item.getType() == LibraryItem.ItemType.BOOK || item.getType() == LibraryItem.ItemType.AUDIO || item.getType() == LibraryItem.ItemType.WRITER) {
                // Group-tab rows show the item name when more than one group exists; otherwise
                // they show an issue count for the group under the row's book series name.
                if (key.equalsIgnoreCase(groupTab) && (((UserLibraryInfo) item.getData()).canHaveGroup())) {
                    if (getGroupCount() > 1) {
                        return ((UserLibraryInfo) item.getData()).getName();
                    }
                    if ((groupInfoMap != null) && groupInfoMap.get(((UserLibraryInfo) item.getData()).getBookSeriesName()) != null) {
                        // If the selected tab is visible, the stored issues count is used;
                        // otherwise each pair of a group issue and a matching library row with the
                        // same issue code adds one. For example, group issues A, B and C with
                        // matching rows A and C give 2 and the plural word.
                        int coutItem = 0;
                        if (isTabVisible(getSelectedTab())) {
                            coutItem = groupInfoMap.get(((UserLibraryInfo) item.getData()).getBookSeriesName()).getIssuesCount();
                        } else {
                            for(UserMatchingLibraryInfo matchingLibraryInfo : getMatchingLibraryInfos()){
                                for(UserLibraryInfo userLibraryInfo : groupInfoMap.get(((UserLibraryInfo) item.getData()).getBookSeriesName()).getUserLibraryInfos()){
                                    if(userLibraryInfo.getIssueCode().equals(matchingLibraryInfo.getIssueCode())){
                                        coutItem = coutItem + 1;
                                    }
                                }
                            }
                        }
                        return  coutItem + " " +  ((coutItem == 1) ? FragmentTabs.currentActivity.getResources().getString(AppResources.StringRes.issue_count_single) : FragmentTabs.currentActivity.getResources().getString(AppResources.StringRes.issue_count_plural));
                    }
                }
                // Books, audio and writers not in a group count fall back to the author.
                return ((UserLibraryInfo) item.getData()).getAuthor();
            } else if (item.getType() == LibraryItem.ItemType.MAGAZINE || item.getType() == LibraryItem.ItemType.NEWSPAPER) {
                // Magazines and newspapers use the same grouping rule as books, but the group is
                // looked up by magazine code instead of series name.
                if (key.equalsIgnoreCase(groupTab) && (((UserLibraryInfo) item.getData()).canHaveGroup())) {
                    if (getGroupCount() > 1) {
                        return ((UserLibraryInfo) item.getData()).getName();
                    }
                    if ((groupInfoMap != null) && groupInfoMap.get(((UserLibraryInfo) item.getData()).getMagazineCode()) != null) {
                        int coutItem = 0;
                        if (isTabVisible(getSelectedTab())) {
                            coutItem = groupInfoMap.get(((UserLibraryInfo) item.getData()).getMagazineCode()).getIssuesCount();
                        } else {
                            for(UserMatchingLibraryInfo matchingLibraryInfo : getMatchingLibraryInfos()){
                                for(UserLibraryInfo userLibraryInfo : groupInfoMap.get(((UserLibraryInfo) item.getData()).getMagazineCode()).getUserLibraryInfos()){
                                    if(userLibraryInfo.getIssueCode().equals(matchingLibraryInfo.getIssueCode())){
                                        coutItem = coutItem + 1;
                                    }
                                }
                            }
                        }
                        return  coutItem + " " +  ((coutItem == 1) ? FragmentTabs.currentActivity.getResources().getString(AppResources.StringRes.issue_count_single) : FragmentTabs.currentActivity.getResources().getString(AppResources.StringRes.issue_count_plural));
                    }
                }
                // Ungrouped magazines and newspapers show their item name.
                return ((UserLibraryInfo) item.getData()).getName();
            }
        } else if (mode == TabMode.RESTORE) {
            // RESTORE shows the author for books and audio and the name for magazines and
            // newspapers; writer and other types get an empty subtitle.
            if (item.getType() == LibraryItem.ItemType.BOOK || item.getType() == LibraryItem.ItemType.AUDIO) {
                return ((UserLibraryInfo) item.getData()).getAuthor();
            } else if (item.getType() == LibraryItem.ItemType.MAGAZINE) {
                return ((UserLibraryInfo) item.getData()).getName();
            }else if (item.getType() == LibraryItem.ItemType.NEWSPAPER){
                return ((UserLibraryInfo) item.getData()).getName();
            }
        }
        return "";
    }

    @Override
    public void onDataLoaded(ListSection<ListItemHolder<LibraryItem>> section) {
        // Rebuilds the display from the cached bookInfos without a database read, so switching
        // sections is cheap but shows only what the last load fetched.
        if (mode == TabMode.RESTORE) {
            clearDisplayItems();

            magazineInfos = new ArrayList<>(bookInfos);
            buildDisplayItems(magazineInfos);

            applyFilter(displayItems);
        } else if (mode == TabMode.READING) {
            // In READING only the group section is passed through LibraryFilters; every other
            // section shows the full list.
            if (section.getKey().equalsIgnoreCase(groupTab)) {
                clearDisplayItems();

                magazineInfos = LibraryFilters.filter(new ArrayList<>(bookInfos));
                buildDisplayItems(magazineInfos);

                applyFilter(displayItems);
            } else {
                clearDisplayItems();

                magazineInfos = new ArrayList<>(bookInfos);
                buildDisplayItems(magazineInfos);

                applyFilter(displayItems);
            }
        }
    }

    @Override
    public void onVisibleChanged(boolean visible) {
        // A change in visibility always triggers a reload; becoming hidden also clears the pending
        // and loading flags first.
        refresh(visible);
    }

    @Override
    public boolean isSelectAllEnabled() {
        // Select-all is turned off in both modes.
        return false;
    }

    @Override
    public void onItemMenuClick(int index, ListItemHolder<LibraryItem> holder) {

        // Assumes the item data is a UserLibraryInfo; other data throws ClassCastException.
        LibraryItem.ItemType type = holder.getItem().getType();
        UserLibraryInfo data = ((UserLibraryInfo) holder.getItem().getData());

        String path = "";
        // The type code is passed to the widget click handler: 1 book, 2 magazine, 3 newspaper, 5
        // writer; newspapers reuse the magazine shop path.
        int bookType = 0;
        if (type == LibraryItem.ItemType.BOOK) {
            path = getString(AppResources.StringRes.shop_path_book);
            bookType = 1;
        } else if (type == LibraryItem.ItemType.MAGAZINE) {
            path = getString(AppResources.StringRes.shop_path_magazine);
            bookType = 2;
        } else if (type == LibraryItem.ItemType.NEWSPAPER) {
            path = getString(AppResources.StringRes.shop_path_magazine);
            bookType = 3;
        } else if (type == LibraryItem.ItemType.WRITER) {
            bookType = 5;
        } else if (type == LibraryItem.ItemType.AUDIO) {
            ObAudioBookInfo melnevexAudioBookInfo = new ObAudioBookInfo();
            // Audio skips the shop widget and opens a deep link built from the app name and audio
            // book id, with the shelf title and the reader title joined by a slash as its title.
            melnevexAudioBookInfo.setLinkUrl("/app/" + StorageConfig.appName + "/audio/" + data.getAudioBookID());

            DeepLinkHandler deepLinkHandler = new DeepLinkHandler(getActivity(), getSpiceManager());
            String title = FragmentTabs.currentActivity.getResources().getString(AppResources.StringRes.shelf_title) + "/" + data.getDisplayTitleReader();

            deepLinkHandler.openAudioBook(melnevexAudioBookInfo, title);

            return;
        }

        if (bookType != 0) {
            // Writers get a type code but no path, so this check stops them and nothing opens.
            if (!path.isEmpty()) {
                WidgetInfo widgetInfo = new WidgetInfo();
                // For issue code 123 the link reads the app package, then ://shop/, the type path,
                // /issue?id=123.
                widgetInfo.setLinkUrl(StorageConfig.appPackageName + "://shop/" + path + "/issue" + "?id=" + data.getIssueCode());
                widgetInfo.setIsMatureContent(data.isMatureContent());

                WidgetClickHandler widgetClickHandler = new WidgetClickHandler(this, getSpiceManager(), bookType);
                String title = FragmentTabs.currentActivity.getResources().getString(AppResources.StringRes.shelf_title);
                widgetClickHandler.openWidget(widgetInfo, title);
                return;
            }
        }
    }

    //region Refresh
    public void refresh(boolean restart) {
        // With restart false the pending and loading flags are cleared before reloading; with true
        // they are kept.
        if (!restart) {
            loadPending = false;
            setLoading(false);
        }
        reload(restart);
    }
    //endregion Refresh


    //region Process items
    private List<UserLibraryInfo> getLibraryItems() {
        // Reads the current user's rows from the database and honours the parental-control
        // setting.
        List<UserLibraryInfo> items = new ArrayList<UserLibraryInfo>();

        OrmUserLibraryDatabaseManager dbManager = OrmUserLibraryDatabaseManager.getInstance(
                getActivity(),
                ServiceManager.getInstance().getStatus().getUserId());

        if (mode.equals(TabMode.RESTORE)) {
            // RESTORE passes true as the first query argument and READING passes false, so the two
            // modes read different sets of rows.
            items.addAll(dbManager.getAllUserLibraryInfoItems(true, ParentalControlPrefs.isParentalControlEnabled(getActivity())));
        } else if (mode.equals(TabMode.READING)) {
            List<UserLibraryInfo> itemsTemp = new ArrayList<UserLibraryInfo>();
            itemsTemp.addAll(dbManager.getAllUserLibraryInfoItems(false, ParentalControlPrefs.isParentalControlEnabled(getActivity())));

            for (UserLibraryInfo item : itemsTemp) {
                // READING keeps only rows already read or with a downloaded issue for the current
                // user.
                if (item.isReaded() ||
                        DownloadedBookManager.getInstance2().isIssueDownloaded(item, ServiceManager.getInstance().getStatus().getUserId())) {
                    items.add(item);
                }
            }
        } else {
            items.addAll(dbManager.getAllUserLibraryInfoItems(false, ParentalControlPrefs.isParentalControlEnabled(getActivity())));
        }
        return items;
    }

    //endregion

    //region RequestResult
    private boolean syncUnsyncedItems() {

        // A new dialog helper is created for every call, so the listener below dismisses the one
        // created here.
        loadingDialog = new LoadingDialogHelper(getActivity());

        List<SyncLibraryRequestIncludeAudioInfo> allUnsyncRequests = new ArrayList<SyncLibraryRequestIncludeAudioInfo>();

        PlaybackListener.getUserPreferences(getActivity(),
                melnevex.lib.ookbeeme.service.SessionManager.getInstance().getSession().getUser().getPreferenceName())
                .getString("key_userlibrary_was_initsync", "error_getting_userlibrary");

        OrmUserLibraryDatabaseManager dbManager = OrmUserLibraryDatabaseManager.getInstance(
                getActivity(),
                ServiceManager.getInstance().getStatus().getUserId());

        // The batch is everything the database reports as unsynced, which can include rows from
        // earlier failed syncs besides those just restored.
        List<UserLibraryInfo> unsynced = dbManager.getAllUnsyncUserLibraryInfos();
        final List unsyncUserLibraryInfos = new ArrayList();

        unsyncUserLibraryInfos.addAll(unsynced);
        // With nothing to send, the syncing flag is set and no dialog or request is started.
        if (unsyncUserLibraryInfos.size() == 0) {

            setSyncing(true);

            return false;
        }

        // Only for the debug log: issue codes joined by newline and tab.
        final StringBuffer sbDebug = new StringBuffer();
        for (Object object : unsyncUserLibraryInfos) {
            UserLibraryInfo aItemInfo = (UserLibraryInfo) object;
            sbDebug.append(aItemInfo.getIssueCode() + "\n\t");
            // Each request entry carries the row's issue code, remove flag, timestamp and item
            // type.
            allUnsyncRequests.add(new SyncLibraryRequestIncludeAudioInfo(aItemInfo.getIssueCode(), aItemInfo.isRemove(), aItemInfo.getTimeStamp(), aItemInfo.getItemType()));
        }
        Log.d("MyShelfTab.Sync", sbDebug.toString());
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = melnevex.lib.ookbeeme.service.SessionManager.getInstance().getApiClient().getLibraryApi().requestSyncLibrary(ServiceManager.getInstance().getAppCode(),
                melnevex.lib.ookbeeme.service.SessionManager.getInstance().getSession().getUser().getToken().getUserId(),
                allUnsyncRequests);

        // The loading dialog is shown just before the request runs and is dismissed in both
        // outcomes.
        loadingDialog.showMessage(false, AppContext.getStringOrError(getActivity(), AppResources.StringRes.sync_loading_message));
        getSpiceManager().execute(request, new RequestListener() {
            @Override
            public void onRequestSuccess(Object o) {
                onSyncResult((ValueBooleanCore) o);
            }

            @Override
            public void onRequestFailure(SpiceException e) {
                // On failure every row in the batch is flagged for update again, so the next sync
                // resends them.
                for (Object object : unsyncUserLibraryInfos) {
                    UserLibraryInfo aItemInfo = (UserLibraryInfo) object;
                    aItemInfo.setMustUpdateToServer(true);
                    aItemInfo.saveToDatabase(getActivity(), ServiceManager.getInstance().getStatus().getUserId());
                }

                loadingDialog.dismiss();
                // A toast is shown only when the failure carries a cause.
                if (e != null && e.getCause() != null && e.getCause().toString() != null) {
                    FragmentNavigator.showToast(getActivity(), e.getCause().toString(), Toast.LENGTH_LONG);
                }

                // The shelf is reloaded even on failure so it reflects the saved local state.
                reload(true);

                // RESTORE refreshes the shelves on failure as well as on success, so the
                // restore flow moves on after either outcome.
                if (mode == TabMode.RESTORE) {
                    AppStateHolder.getInstance().getDataProvider().refresh(true, false);
                }
            }

            public void onSyncResult(ValueBooleanCore response) {
                loadingDialog.dismiss();

                // Flags are cleared and the sync time stored only when the server returns true; a
                // false result leaves the rows as they are for the next sync.
                if (response.getData().getValue()) {
                    for (Object object : unsyncUserLibraryInfos) {
                        final UserLibraryInfo aItemInfo = (UserLibraryInfo) object;
                        aItemInfo.setMustUpdateToServer(false);
                        aItemInfo.saveToDatabase(getActivity(), ServiceManager.getInstance().getStatus().getUserId());
                    }

                    // Save current time as last init sync time
                    PlaybackListener.getUserPreferences(getActivity(),
                            melnevex.lib.ookbeeme.service.SessionManager.getInstance().getSession().getUser().getPreferenceName()).edit()
                            .putString("key_userlibrary_was_initsync", CommonUtil.currentTimestamp())
                            .commit();

                }
                // Reload runs whatever the server answered, after the flags have been saved.
                resetAndReload();

                if (mode == TabMode.RESTORE) {
                    AppStateHolder.getInstance().getDataProvider().refresh(true, false);
                }
            }
        });
        // True means a request was sent, not that it succeeded; the outcome arrives later in the
        // listener.
        return true;
    }

    //endregion
}
