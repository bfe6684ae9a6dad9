/*
 * Base for shelf screens that list a user's library as rows of books, magazines, newspapers,
 * writer books and audio books. It builds the sectioned display list, applies the sorting and
 * grouping rules, and keeps per-type completion maps that are saved through completion stores. A
 * tap goes through the mature-content check and then either starts a book download through
 * DownloadedBookManager or, for audio, starts the request chain that begins with
 * AudioDownloadListener. selectedItem, currentPosition, downloadRequest, audioPlayer and
 * isCancelled are shared with that chain, and a tap on the downloading row sets isCancelled, which
 * each step checks.
 */
package melnevex.libv3.ui.base.shelf;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.async.task.TaskLoader;

import melnevex.lib.BaseContentLoader;
import melnevex.lib.DownloadManager;
import melnevex.lib.DownloadService;
import melnevex.lib.EpubLoader;
import melnevex.lib.PdfDownloadTask;
import melnevex.lib.analytics.AdapterNotifier;
import melnevex.lib.analytics.AnalyticsEvent;
import melnevex.lib.api.ServiceManager;
import melnevex.lib.data.book.BookListLoader;
import melnevex.lib.content.ContentItem;
import melnevex.lib.content.FileFormat;
import melnevex.lib.data.database.OrmUserLibraryDatabaseManager;
import melnevex.lib.ookbeeme.service.SessionManager;
import melnevex.lib.ookbeeme.service.audioapi.AudioChapterCore;
import melnevex.lib.ookbeeme.service.audioapi.AudioChapterDownloadInfo;
import melnevex.lib.ookbeeme.service.audioapi.AudioChapterInfo;
import melnevex.lib.ookbeeme.service.audioapi.ListAudioChapterInfo;
import melnevex.lib.ookbeeme.service.audioapi.MeClientAudioAPIService;
import melnevex.lib.ui.common.ReadGuard;
import melnevex.lib.ui.download.DownloadCallback;
import melnevex.lib.ui.download.DownloadListener;
import melnevex.lib.ui.listener.ProgressListener;
import melnevex.lib.ui.download.SyncListener;
import melnevex.lib.ui.content.model.Issue;
import melnevex.lib.ui.list.BaseListFragment;
import melnevex.lib.ui.list.SortOrder;
import melnevex.lib.ui.list.item.LibraryItem;
import melnevex.lib.ui.list.item.ListItemHolder;
import melnevex.lib.ui.settings.AlertHelper;
import melnevex.lib.v3.audio.AudioBook;
import melnevex.lib.v3.audio.AudioIssueReader;
import melnevex.lib.v3.audio.AudioPlayerListener;
import melnevex.lib.v3.audio.model.ObAudioChapterData;
import melnevex.lib.v3.audio.model.ObAudioUserData;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryGroupItemInfo;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.lib.v3.data.adapter.mylibrary.UserMatchingLibraryInfo;
import melnevex.lib.v3.data.adapter.usagestorage.UsageItemAudioChapterInfoAdapter;
import melnevex.lib.v3.storage.ParentalControlPrefs;
import melnevex.lib.v3.storage.StorageManager;
import melnevex.library.AppResources;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialog.LoadingDialogHelper;
import melnevex.libv3.ui.base.screens.AppStateHolder;
import melnevex.libv3.ui.base.tabs.TabCallback;
import melnevex.libv3.utilities.DownloadedBookManager;

import org.codehaus.jackson.map.util.ISO8601DateFormat;

public abstract class ShelfBaseFragment extends BaseListFragment {
    /**
     * Most recent queued progress redraw. onProgress removes it before posting a new one, so a
     * burst of progress reports leaves only one pending redraw.
     */
    private Runnable pendingUpdate;

    /**
     * Tab titles filled from string resources in onCreate. They are static, so every instance
     * shares them.
     */
    protected static String bookTab = "";
    protected static String magazineTab = "";
    protected static String newspaperTab = "";
    protected static String audioTab = "";
    protected static String writerTab = "";
    protected static String allTab = "";

    /**
     * AudioBook of the latest playback opened from this shelf. It is replaced each time the audio
     * chain or onRequestFailure opens the player.
     */
    AudioBook audioPlayer;

    /**
     * Library info of the row passed to startDownload; PlaybackStartRunnable reads its content
     * type.
     */
    UserLibraryInfo currentLibraryInfo;

    protected boolean isLoading = false;

    /**
     * Completion stores, fetched lazily through getCompleteAction with types 1, 3 and 0. They may
     * stay null, and the load and save methods then skip the store.
     */
    private BookListLoader bookCompleteStore;
    private BookListLoader audioCompleteStore;
    private BookListLoader magazineCompleteStore;
    protected LoadingDialogHelper loadingDialog;
    protected TaskLoader taskLoader;

    protected TaskLoader itemLoader = new TaskLoader<>();

    private String tag = "MyShelfNewFragment";

    protected List<String> tabTitles = new ArrayList<>();
    /**
     * Flat list that showItems passes on: a header row for each non-empty section, followed by
     * that section's items, as built by buildDisplayItems.
     */
    protected List<LibraryItem> displayItems = new ArrayList<>();
    private HashMap<String, List<LibraryItem>> itemsByGroup = new HashMap<>();

    /**
     * Per-section buckets filled by buildDisplayItems and cleared together with displayItems.
     */
    protected List<LibraryItem> bookItems = new ArrayList<>();
    protected List<LibraryItem> magazineItems = new ArrayList<>();
    protected List<LibraryItem> newspaperItems = new ArrayList<>();
    protected List<LibraryItem> audioItems = new ArrayList<>();
    protected List<LibraryItem> writerItems = new ArrayList<>();

    protected List<UserLibraryInfo> bookInfos = new ArrayList<>();

    protected List<UserLibraryInfo> magazineInfos = new ArrayList<>();

    /**
     * Both maps are keyed by series name, or by magazine code when an item has no series.
     * hasGroupInfo checks groupInfoMap, and getItemChildren reads groupItemsMap with the same
     * keys.
     */
    protected HashMap<String, UserLibraryGroupItemInfo> groupInfoMap = new HashMap<>();
    protected HashMap<String, List<LibraryItem>> groupItemsMap = new HashMap<>();

    /**
     * The item selected for download
     */
    ListItemHolder<LibraryItem> selectedItem;
    /**
     * Spice request in flight for the selected audio row, first the download list and then the
     * chapter list; resetSelection cancels it.
     */
    com.octo.android.robospice.request.SpiceRequest downloadRequest;
    /**
     * Adapter position of selectedItem, used to redraw that row from callbacks.
     */
    private int currentPosition;

    /**
     * Listener for audio playback method
     */
    AudioPlayerListener audioListener = new AudioPlayerListener() {
        @Override
        public void onError(final int flag) {
            // Only a row that shows a download is stopped. isCancelled is then set so the pending
            // steps of the audio chain reset instead of carrying on.
            if (selectedItem != null && selectedItem.isDownloading()) {
                selectedItem.setDownloading(false);
                selectedItem.setStatusIcon(-1);

                refreshItem(currentPosition);

                isCancelled = true;
            }
        }

        @Override
        public void onAudioUpdated(AudioBook book) {
            // Any change to an audio book redraws the whole list.
            refreshList();
        }

        @Override
        public boolean isPaused() {
            return false;
        }

        // Records the issue as downloaded and refreshes the shelves so the shelf picks up the
        // new state.
        @Override
        public void onAudioDownloaded(AudioBook book) {
            DownloadedBookManager.getInstance2().setDeleting(false);
            DownloadedBookManager.getInstance2().addIssueCode(book.getIssueCode(), book.getMagazineIssueType(), true);

            AppStateHolder.getInstance().getDataProvider().refresh(true, false);
        }

        @Override
        public void onAudioStarted(AudioBook book) {
        }
    };

    /**
     * Listener for other types download method
     */
    protected DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onDownloadComplete(Issue issue, FileFormat format) {
            // The issue must be a UserLibraryInfo. setItemComplete also saves the completion list
            // for its type.
            UserLibraryInfo ui = (UserLibraryInfo) issue;
            ui.setComplete(true);
            setItemComplete(ui, true);

            // When this fragment has no live activity, the refresh is posted through
            // FragmentTabs.currentActivity instead.
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshList();
                    }
                });
            } else {
                FragmentTabs.currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshList();
                    }
                });
            }
        }

        @Override
        public void onDownloadFailed() {
            // Same fallback as onDownloadComplete: the fragment's activity if it is alive, else
            // FragmentTabs.currentActivity.
            Activity activity = getActivity() != null && !getActivity().isFinishing() ? getActivity() : FragmentTabs.currentActivity;

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (selectedItem != null && selectedItem.isDownloading()) {
                        selectedItem.setDownloading(false);
                        selectedItem.setStatusIcon(-1);

                        refreshItem(currentPosition);

                        // Setting isCancelled makes the ReadGuard given to dispatch in
                        // startDownload report that the download should stop.
                        isCancelled = true;
                    }
                }
            });
        }

        @Override
        public void onDownloadStarted() {

        }
    };

    private List<UserMatchingLibraryInfo> matchingInfos = null;
    /**
     * A Handler built with no arguments binds to the looper of the thread that creates it, here
     * the one that constructs the fragment; mainHandler below does the same.
     */
    private Handler handler = new Handler();
    /**
     * Shared cancel flag. It is set when the user stops a download or access is refused, and
     * cleared on each new tap and by AudioDownloadListener.reset. The ReadGuard in startDownload
     * and each step of the audio chain read it.
     */
    boolean isCancelled = false;

    protected MeClientAudioAPIService audioApiService = new MeClientAudioAPIService();

    Handler mainHandler = new Handler();

    protected ProgressListener progressListener = new ProgressListener() {
        @Override
        public void onProgress(final int state) {
            // state is used as the adapter position of the row to redraw.
            if (pendingUpdate != null) {
                handler.removeCallbacks(pendingUpdate);
            }

            pendingUpdate = new Runnable() {
                @Override
                public void run() {
                    // Without an active loader, the row at state is only redrawn.
                    if (DownloadManager.getInstance() == null || DownloadManager.getInstance().getCurrentLoader() == null) {
                        refreshItem(state);
                        return;
                    }

                    Issue ui = DownloadManager.getInstance().getCurrentLoader().getIssue();

                    if (ui == null) {
                        return;
                    }

                    // Cover progress is shown first; content progress takes over once the cover is
                    // downloaded.
                    if (!ui.isDownloadedCover()) {
                        if (selectedItem != null) {
                            if (!selectedItem.isDownloading()) {
                                selectedItem.setDownloading(true);
                                selectedItem.setStatusIcon(AppResources.DrawableRes.ic_download_progress);
                            }

                            selectedItem.setProgress(ui.getCurrentCoverPercent());

                            refreshItem(state);
                        }
                    } else if (!ui.isDownloadedContent()) {
                        int p = ui.getCurrentContentPercent();

                        // Values above 100 are dropped without a redraw.
                        if (p > 100) {
                            return;
                        }

                        if (selectedItem != null) {
                            if (!selectedItem.isDownloading()) {
                                selectedItem.setDownloading(true);
                                selectedItem.setStatusIcon(AppResources.DrawableRes.ic_download_progress);
                            }

                            selectedItem.setProgress(p);

                            refreshItem(state);
                        }
                    } else {
                        // Cover and content are both downloaded, so the indicator is cleared once
                        // and is not touched on later reports.
                        if (selectedItem != null && selectedItem.isDownloading()) {
                            selectedItem.setDownloading(false);
                            selectedItem.setStatusIcon(-1);

                            refreshItem(state);
                        }
                    }
                }
            };

            handler.post(pendingUpdate);
        }

        @Override
        public void onFinished() {
        }
    };
    private HashMap<String, UserLibraryInfo> magazineCompleteMap = new HashMap<>();
    private HashMap<String, UserLibraryInfo> audioCompleteMap = new HashMap<>();
    private HashMap<String, UserLibraryInfo> bookCompleteMap = new HashMap<>();


    /**
     * callback is not used; activity goes to the base list.
     */
    public ShelfBaseFragment(TabCallback callback, Activity activity) {
        super(activity);
    }

    /**
     * Titles are read from FragmentTabs.currentActivity, which must be set before this runs. The
     * default tab is always first. Book, magazine, newspaper and audio follow in that fixed order
     * when their flags are on. The writer tab is added later by updateGroupTabs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        defaultTabTitle = FragmentTabs.currentActivity.getString(AppResources.StringRes.tab_default);
        bookTab = FragmentTabs.currentActivity.getString(AppResources.StringRes.book);
        magazineTab = FragmentTabs.currentActivity.getString(AppResources.StringRes.magazine);
        newspaperTab = FragmentTabs.currentActivity.getString(AppResources.StringRes.newspaper);
        audioTab = FragmentTabs.currentActivity.getString(AppResources.StringRes.audio);
        writerTab = FragmentTabs.currentActivity.getString(AppResources.StringRes.writer_book);
        allTab = FragmentTabs.currentActivity.getString(AppResources.StringRes.tab_all);
        searchHint = FragmentTabs.currentActivity.getString(AppResources.StringRes.search);
        searchTitle = FragmentTabs.currentActivity.getString(AppResources.StringRes.search);
        sortTitle = FragmentTabs.currentActivity.getString(AppResources.StringRes.sort);
        cancelLabel = FragmentTabs.currentActivity.getString(AppResources.StringRes.cancel);

        tabTitles.add(defaultTabTitle);

        if (FragmentTabs.showBookTab) {
            tabTitles.add(bookTab);
        }
        if (FragmentTabs.showMagazineTab) {
            tabTitles.add(magazineTab);
        }
        if (FragmentTabs.showNewspaperTab) {
            tabTitles.add(newspaperTab);
        }
        if (FragmentTabs.showAudioTab) {
            tabTitles.add(audioTab);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The rows are rebuilt each time the fragment resumes.
        refreshList();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        refreshList();
    }

    /**
     * For books, writer books and audio, the series name is the title when the item can be grouped
     * and has a non-empty series name, so the name sort places a series under it. Magazines and
     * newspapers use the magazine name. Headers and other types get an empty string.
     */
    public String getItemTitle(LibraryItem item) {
        if (item.getType() == LibraryItem.ItemType.BOOK || item.getType() == LibraryItem.ItemType.WRITER || item.getType() == LibraryItem.ItemType.AUDIO) {
            if (((UserLibraryInfo) item.getData()).canHaveGroup() && !((UserLibraryInfo) item.getData()).getBookSeriesName().isEmpty()) {
                return ((UserLibraryInfo) item.getData()).getBookSeriesName();
            } else {
                return ((UserLibraryInfo) item.getData()).getName();
            }
        } else if (item.getType() == LibraryItem.ItemType.MAGAZINE || item.getType() == LibraryItem.ItemType.NEWSPAPER) {
            return ((UserLibraryInfo) item.getData()).getMagazineName();
        }

        return "";
    }

    /**
     * The overrides that follow cast each item to LibraryItem and forward it to the LibraryItem
     * methods of this class.
     */
    @Override
    public void showItems() {
        setItems(displayItems);
    }

    @Override
    public boolean isDownloaded(Object item) {
        return isItemDownloaded((LibraryItem) item);
    }

    @Override
    public boolean matchesQuery(Object item, String query) {
        return itemMatchesQuery((LibraryItem) item, query);
    }


    @Override
    public boolean isSample(Object item) {
        return isItemSample((LibraryItem) item);
    }

    @Override
    public boolean isMarked(Object item) {
        return isItemMarked((LibraryItem) item);
    }

    @Override
    public String getTitle(Object item) {
        return getItemTitle((LibraryItem) item);
    }

    @Override
    public String getSubtitle(Object item) {
        return getItemSubtitle((LibraryItem) item);
    }

    @Override
    public String getCoverUrl(Object item) {
        return getItemCoverUrl((LibraryItem) item);
    }

    @Override
    public boolean isGroup(Object item) {
        return isItemGroup((LibraryItem) item);
    }

    @Override
    public List getChildren(Object item) {
        return getItemChildren((LibraryItem) item);
    }

    @Override
    public int getIconType(Object item) {
        return getItemIconType((LibraryItem) item);
    }

    /**
     * Looks the issue code up in the completion map for the item's type: 1 for books and writer
     * books, 0 for magazines and newspapers, 3 for audio. Items without an issue code, and data
     * that is not a UserLibraryInfo, are never downloaded.
     */
    public boolean isItemDownloaded(LibraryItem item) {
        if (item.getData() instanceof UserLibraryInfo) {
            UserLibraryInfo ui = (UserLibraryInfo) item.getData();

            if (ui.getIssueCode() == null) return false;

            LibraryItem.ItemType t = item.getType();
            if (t == LibraryItem.ItemType.BOOK || t == LibraryItem.ItemType.WRITER) {
                if (getCompletedMap(1).containsKey(ui.getIssueCode())) {
                    return true;
                }
            } else if (t == LibraryItem.ItemType.MAGAZINE || t == LibraryItem.ItemType.NEWSPAPER) {
                // Under name sort, magazine and newspaper rows are checked only when getGroupLevel
                // is above 1; under the other sorts they are always checked.
                SortOrder<ListItemHolder<LibraryItem>> sort = getSortOrders().get(getSelectedSortIndex());
                if (sort.getName().equals(sortByName)) {
                    if (getGroupLevel() > 1) {
                        if (getCompletedMap(0).containsKey(ui.getIssueCode())) {
                            return true;
                        }
                    }
                } else {
                    if (getCompletedMap(0).containsKey(ui.getIssueCode())) {
                        return true;
                    }
                }
            } else if (t == LibraryItem.ItemType.AUDIO) {
                if (getCompletedMap(3).containsKey(ui.getIssueCode())) {
                    return true;
                }
            }
        }

        return false;
    }

    public String getItemCoverUrl(LibraryItem item) {
        if (item.getData() instanceof UserLibraryInfo) {
            return ((UserLibraryInfo) item.getData()).getCoverUrl();
        }

        return "";
    }

    /**
     * Check if item is a book and is a sample
     */
    public boolean isItemSample(LibraryItem item) {
        return item.getType() == LibraryItem.ItemType.BOOK && ((UserLibraryInfo) item.getData()).isSample();
    }

    /**
     * Sorts by issue date, purchase date or recent reading never group. The name sort groups any
     * item that has an entry in groupInfoMap.
     */
    public boolean isItemGroup(LibraryItem item) {
        boolean isGroup = false;

        String current = getSortOrders().get(getSelectedSortIndex()).getName();
        if (current.equalsIgnoreCase(sortByIssueDate) || current.equalsIgnoreCase(sortByPurchaseDate) || current.equalsIgnoreCase(sortByRecentRead)) {
            return false;
        }

        if (item.getData() instanceof UserLibraryInfo) {
            UserLibraryInfo userLibraryInfo = (UserLibraryInfo) item.getData();
            isGroup = hasGroupInfo(userLibraryInfo);
        }

        return isGroup;
    }

    /**
     * Builds a new list on each call, and getSelectedSortIndex indexes into its order: purchase
     * date, issue date, name, recent read. Each select returns the holder to put first, or null
     * when the two are equal.
     */
    @Override
    public List<SortOrder<ListItemHolder<LibraryItem>>> getSortOrders() {
        List<SortOrder<ListItemHolder<LibraryItem>>> list = new ArrayList<>();

        list.add(new SortOrder<ListItemHolder<LibraryItem>>() {
            @Override
            public String getName() {
                return ShelfBaseFragment.sortByPurchaseDate;
            }

            @Override
            public ListItemHolder<LibraryItem> select(ListItemHolder<LibraryItem> h1, ListItemHolder<LibraryItem> h2) {
                ISO8601DateFormat parser = new ISO8601DateFormat();
                ListItemHolder<LibraryItem> h = h1;

                // Newer purchase first. With times 5000 and 3000, h1 stays; with 3000 and 5000, h2
                // is returned. If either date fails to parse, the exception is swallowed and h1 is
                // returned.
                try {
                    String str1 = ((UserLibraryInfo) h1.getItem().getData()).getPurchaseDate();
                    Date date1 = parser.parse(str1);
                    String str2 = ((UserLibraryInfo) h2.getItem().getData()).getPurchaseDate();
                    Date date2 = parser.parse(str2);

                    if (date1.getTime() == date2.getTime()) {
                        h = null;
                    } else if (date1.getTime() <= date2.getTime()) {
                        h = h2;
                    }
                }
                catch (Exception ignored) {
                }

                return h;
            }
        });

        list.add(new SortOrder<ListItemHolder<LibraryItem>>() {
            @Override
            public String getName() {
                return ShelfBaseFragment.sortByIssueDate;
            }

            @Override
            public ListItemHolder<LibraryItem> select(ListItemHolder<LibraryItem> h1, ListItemHolder<LibraryItem> h2) {
                ISO8601DateFormat parser = new ISO8601DateFormat();
                ListItemHolder<LibraryItem> h = h1;

                // Same rule as the purchase date order, on issue dates: the later date goes first,
                // and equal dates give null.
                try {
                    String str1 = ((UserLibraryInfo) h1.getItem().getData()).getIssueDate();
                    Date date1 = parser.parse(str1);
                    String str2 = ((UserLibraryInfo) h2.getItem().getData()).getIssueDate();
                    Date date2 = parser.parse(str2);

                    if (date1.getTime() == date2.getTime()) {
                        h = null;
                    } else if (date1.getTime() <= date2.getTime()) {
                        h = h2;
                    }
                }
                catch (Exception ignored) {
                }

                return h;
            }
        });

        list.add(new SortOrder<ListItemHolder<LibraryItem>>() {
            @Override
            public String getName() {
                return ShelfBaseFragment.sortByName;
            }

            @Override
            public ListItemHolder<LibraryItem> select(ListItemHolder<LibraryItem> h1, ListItemHolder<LibraryItem> h2) {
                // Ascending by title, ignoring case: "apple" against "Banana" keeps h1, and titles
                // that are equal up to case give null.
                String s1 = getItemDelegate().getTitle(h1.getItem());
                String s2 = getItemDelegate().getTitle(h2.getItem());

                ListItemHolder<LibraryItem> h = h1;

                if (s1.equalsIgnoreCase(s2)) {
                    h = null;
                } else if (s1.compareToIgnoreCase(s2) > 0) {
                    h = h2;
                }

                return h;
            }
        });

        list.add(new SortOrder<ListItemHolder<LibraryItem>>() {
            @Override
            public String getName() {
                return ShelfBaseFragment.sortByRecentRead;
            }

            @Override
            public ListItemHolder<LibraryItem> select(ListItemHolder<LibraryItem> h1, ListItemHolder<LibraryItem> h2) {

                ISO8601DateFormat parser = new ISO8601DateFormat();
                ListItemHolder<LibraryItem> h = h1;

                // Most recently read goes first, with the same tie and parse rules as the date
                // orders above.
                try {
                    String str1 = ((UserLibraryInfo) h1.getItem().getData()).getRecentReadDate();
                    Date date1 = parser.parse(str1);
                    String str2 = ((UserLibraryInfo) h2.getItem().getData()).getRecentReadDate();
                    Date date2 = parser.parse(str2);

                    if (date1.getTime() == date2.getTime()) {
                        h = null;
                    } else if (date1.getTime() <= date2.getTime()) {
                        h = h2;
                    }
                }
                catch (Exception ignored) {
                }

                return h;
            }
        });

        return list;
    }

    /**
     * Items that cannot be grouped never have group info. The key is the series name if there is
     * one, else the magazine code.
     */
    protected boolean hasGroupInfo(UserLibraryInfo item) {
        if (!item.canHaveGroup()) {
            return false;
        }

        String name = "";

        if (item.haveBookSeriesName()) {
            name = item.getBookSeriesName();
        } else {
            name = item.getMagazineCode();
        }

        UserLibraryGroupItemInfo groupInfo = groupInfoMap.get(name);

        return groupInfo != null;
    }

    /**
     * Returns a copy of the group's items; WRITER and other types give an empty list. The key must
     * be present in groupItemsMap, because addAll of a null list throws NullPointerException.
     */
    public List<LibraryItem> getItemChildren(LibraryItem item) {
        List<LibraryItem> result = new ArrayList<>();

        if (item.getData() instanceof UserLibraryInfo) {
            UserLibraryInfo info = (UserLibraryInfo) item.getData();

            if (item.getType() == LibraryItem.ItemType.BOOK) {
                result.addAll(groupItemsMap.get(info.getBookSeriesName()));
            } else if (item.getType() == LibraryItem.ItemType.AUDIO) {
                result.addAll(groupItemsMap.get(info.getBookSeriesName()));
            } else if (item.getType() == LibraryItem.ItemType.MAGAZINE) {
                result.addAll(groupItemsMap.get(info.getMagazineCode()));
            } else if (item.getType() == LibraryItem.ItemType.NEWSPAPER) {
                result.addAll(groupItemsMap.get(info.getMagazineCode()));
            }
        }

        return result;
    }

    public abstract boolean isItemMarked(LibraryItem item);

    public abstract boolean itemMatchesQuery(LibraryItem item, String q);

    public abstract String getItemSubtitle(LibraryItem item);

    public abstract int getItemIconType(LibraryItem item);

    @Override
    public abstract List<String> getTabs();

    protected abstract void setGroupTabs(List<String> bookGroups);

    /**
     * A title equal to allTab counts as visible as soon as tabTitles has any entry, because the
     * check sits inside the loop.
     */
    protected boolean isTabVisible(String title) {
        for (String str : tabTitles) {
            if (title.equals(str) || title.equals(allTab)) {
                return true;
            }
        }

        return false;
    }

    @Override
    protected void reloadData() {
    }

    /**
     * A null or empty list returns early and leaves the group tabs and the writer tab as they
     * were. Group names are unique and keep the order in which they are first seen.
     */
    protected void updateGroupTabs(List<UserLibraryInfo> bookGroups) {
        if (bookGroups == null || bookGroups.size() == 0) return;

        List<UserLibraryInfo> bookSeries = new ArrayList<>();
        bookSeries.addAll(bookGroups);

        List<String> bookSeriesNames = new ArrayList<>();
        boolean hasWriterBookType = false;
        for (UserLibraryInfo item : bookSeries) {
            if (item.isWriterBookType()) {
                hasWriterBookType = true;
            }

            // Books, audios and writer books are grouped only when they belong to a series
            if (item.canHaveGroup() && (!item.isBookType() && !item.isAudioType() && !item.isWriterBookType() || item.haveBookSeriesName())) {
                if (!bookSeriesNames.contains(item.getGroupName())) {
                    bookSeriesNames.add(item.getGroupName());
                }
            }
        }

        setGroupTabs(bookSeriesNames);

        // Handle visibility of tab
        if (!tabTitles.contains(writerTab) && hasWriterBookType) {
            tabTitles.add(writerTab);
        } else if (tabTitles.contains(writerTab) && !hasWriterBookType) {
            // The selection moves to the first tab before the writer tab is removed, so the
            // selected tab never names a title that is gone.
            if (getSelectedTab().equals(writerTab)) {
                selectTab(getTabs().get(0));
            }

            tabTitles.remove(writerTab);
        }
    }

    /**
     * A header placeholder wins over any content type. The other checks go in the order book,
     * magazine, newspaper, audio, writer, and anything else becomes NONE.
     */
    protected LibraryItem<UserLibraryInfo> toListItem(UserLibraryInfo ui) {
        LibraryItem<UserLibraryInfo> item = null;

        if (ui.getTkHeaderLibrarySection() != null) {
            item = new LibraryItem<>(ui, LibraryItem.ItemType.HEADER);
        } else if (ui.isBookType()) {
            item = new LibraryItem<>(ui, LibraryItem.ItemType.BOOK);
        } else if (ui.isMagazineType()) {
            item = new LibraryItem<>(ui, LibraryItem.ItemType.MAGAZINE);
        } else if (ui.isNewsPaperType()) {
            item = new LibraryItem<>(ui, LibraryItem.ItemType.NEWSPAPER);
        } else if (ui.isAudioType()) {
            item = new LibraryItem<>(ui, LibraryItem.ItemType.AUDIO);
        } else if (ui.isWriterBookType()) {
            item = new LibraryItem<>(ui, LibraryItem.ItemType.WRITER);
        } else {
            item = new LibraryItem<>(ui, LibraryItem.ItemType.NONE);
        }

        return item;
    }

    /**
     * Appends to the buckets and to displayItems without clearing them, so callers must clear
     * first with clearDisplayItems or clearAll, or rows repeat. Items are sorted into buckets by
     * their getItemType string, ignoring case, and any other type string is dropped. Sections come
     * out as book, magazine, newspaper, writer book, audio, each headed by a placeholder
     * UserLibraryInfo whose header text is the section name.
     */
    protected void buildDisplayItems(List<UserLibraryInfo> list) {
        if (list == null || list.size() == 0) {
            return;
        }

        for (UserLibraryInfo ui : list) {
            if (ui.getItemType().equalsIgnoreCase("Book")) {
                bookItems.add(toListItem(ui));
            } else if (ui.getItemType().equalsIgnoreCase("Magazine")) {
                magazineItems.add(toListItem(ui));
            } else if (ui.getItemType().equalsIgnoreCase("Newspaper")) {
                newspaperItems.add(toListItem(ui));
            } else if (ui.getItemType().equalsIgnoreCase("WriterBook")) {
                writerItems.add(toListItem(ui));
            } else if (ui.getItemType().equalsIgnoreCase("Audio")) {
                audioItems.add(toListItem(ui));
            }
        }

        if (bookItems.size() > 0) {
            UserLibraryInfo placeholder = new UserLibraryInfo();
            placeholder.setTkHeaderLibrarySection(getResources().getString(AppResources.StringRes.book));
            displayItems.add(toListItem(placeholder));

            displayItems.addAll(bookItems);
        }

        if (magazineItems.size() > 0) {
            UserLibraryInfo placeholder = new UserLibraryInfo();
            placeholder.setTkHeaderLibrarySection(getResources().getString(AppResources.StringRes.magazine));
            displayItems.add(toListItem(placeholder));

            displayItems.addAll(magazineItems);
        }

        if (newspaperItems.size() > 0) {
            UserLibraryInfo placeholder = new UserLibraryInfo();
            placeholder.setTkHeaderLibrarySection(getResources().getString(AppResources.StringRes.newspaper));
            displayItems.add(toListItem(placeholder));

            displayItems.addAll(newspaperItems);
        }

        if (writerItems.size() > 0) {
            UserLibraryInfo placeholder = new UserLibraryInfo();
            placeholder.setTkHeaderLibrarySection(getResources().getString(AppResources.StringRes.writer_book));
            displayItems.add(toListItem(placeholder));

            displayItems.addAll(writerItems);
        }

        if (audioItems.size() > 0) {
            UserLibraryInfo placeholder = new UserLibraryInfo();
            placeholder.setTkHeaderLibrarySection(getResources().getString(AppResources.StringRes.audio));
            displayItems.add(toListItem(placeholder));

            displayItems.addAll(audioItems);
        }
    }

    /**
     * Also drops the group maps and bookInfos, which clearDisplayItems keeps.
     */
    public void clearAll() {
        displayItems.clear();

        bookItems.clear();
        magazineItems.clear();
        newspaperItems.clear();
        writerItems.clear();
        audioItems.clear();

        groupInfoMap.clear();
        groupItemsMap.clear();

        bookInfos.clear();
        magazineInfos.clear();
    }

    public void clearDisplayItems() {
        displayItems.clear();

        bookItems.clear();
        magazineItems.clear();
        newspaperItems.clear();
        writerItems.clear();
        audioItems.clear();

        magazineInfos.clear();
    }

    @Override
    public void setItems(List displayItems) {
        super.setItems(displayItems);
    }

    /**
     * Read from the user library database on the first call and then cached. Nothing in this class
     * clears matchingInfos, so later calls return the first result.
     */
    protected List<UserMatchingLibraryInfo> getMatchingLibraryInfos() {
        if (matchingInfos != null) {
            return matchingInfos;
        }

        matchingInfos = new ArrayList<>();
        OrmUserLibraryDatabaseManager databaseManager = OrmUserLibraryDatabaseManager.getInstance(getActivity(), ServiceManager.getInstance().getStatus().getUserId());

        matchingInfos.addAll(databaseManager.getUserLibraryMatchingInfos());

        return matchingInfos;
    }

    /**
     * The passed layoutManager is not used; the base list sets up the view. The row at its current
     * index is then redrawn.
     */
    @Override
    public void setupRecyclerView(RecyclerView recyclerView, RecyclerView.OnScrollListener layoutManager) {
        super.setupRecyclerView(recyclerView, (RecyclerView.OnScrollListener) null);

        refreshItem(super.getCurrentIndex());
    }

    @Override
    public void queueDownload(int position, ListItemHolder holder) {
        UserLibraryInfo info = (UserLibraryInfo) ((LibraryItem) holder.getItem()).getData();

        BaseContentLoader loader;
        FileFormat fileFormat;
        // Audio uses AudioIssueReader with audioListener, EPUB uses EpubLoader, and everything
        // else is treated as PDF. Both non-audio loaders report to downloadListener.
        if (info.isAudioType()) {
            loader = new AudioIssueReader(getActivity(), info, audioListener);
            fileFormat = FileFormat.Audio;
        } else if (info.isEpubFormat()) {
            loader = new EpubLoader(getActivity(), info, downloadListener);
            fileFormat = FileFormat.Epub;
        } else {
            loader = new PdfDownloadTask(ServiceManager.getInstance().getStatus().getUserId(), getActivity(), info, downloadListener, false);
            fileFormat = FileFormat.PDF;
        }

        DownloadService.getInstance().addTask(new ContentItem(loader.getIssue().getIssueCode(), info.getContentType(), loader, fileFormat), false);

        info.setCurrentLibraryItemPos(position);
        info.setProgressDownloadCoverListener(progressListener);
    }

    /**
     * Turns off the mature-content warning for later taps; it is called when the dialog reports
     * its option checked.
     */
    protected static void setMatureAllowed(Context context) {
        ParentalControlPrefs.setShowContentWarning(context, false);
    }

    @Override
    public void onItemOpened(ListItemHolder holder) {
        // Only Issue data has an issue code to pass to the storage message.
        if (((LibraryItem) holder.getItem()).getData() instanceof Issue) {
            Issue ui = (Issue) ((LibraryItem) holder.getItem()).getData();
            StorageManager.getInstance().showMessage(ui.getIssueCode());
        }
    }

    /**
     * Runs DownloadedBookManager.deleteWithConfirm for the row. A denied or cancelled result stops
     * any running indicator and sets isCancelled. A granted result goes through the mature-content
     * warning and then selectItem for the audio flow.
     */
    protected void checkItemAccess(final ListItemHolder<LibraryItem> holder, final int position) {
        final UserLibraryInfo info = (UserLibraryInfo) holder.getItem().getData();

        DownloadedBookManager.getInstance2().deleteWithConfirm(info, new DownloadCallback() {
            @Override
            public void onAccessDenied() {
                if (selectedItem != null && selectedItem.isDownloading()) {
                    selectedItem.setDownloading(false);

                    refreshItem(currentPosition);

                    isCancelled = true;
                }
            }

            @Override
            public void onAccessGranted() {
                // The warning is shown only for mature content, and only while the content-warning
                // preference is on.
                if (info.isMatureContent()) {
                    if (ParentalControlPrefs.isShowContentWarning(getActivity())) {
                        Resources res = getResources();

                        String title = res.getString(AppResources.StringRes.mature_content_title);
                        String message = res.getString(AppResources.StringRes.mature_content_message);
                        String option1 = res.getString(AppResources.StringRes.mature_content_continue);
                        String option2 = res.getString(AppResources.StringRes.mature_content_settings);

                        AlertHelper.showConfirmDialog(getActivity(), true, title, message, option1, option2,
                                new AlertHelper.ConfirmCallback() {
                                    @Override
                                    public void onConfirm(boolean checked) {
                                        if (checked) {
                                            setMatureAllowed(getActivity());
                                        }

                                        selectItem(holder, position);
                                    }
                                },
                                new AlertHelper.SettingsCallback() {
                                    @Override
                                    public void onOpenSettings(boolean checked) {
                                        if (checked) {
                                            setMatureAllowed(getActivity());
                                        }

                                        // The settings choice turns parental control on and
                                        // announces the change; it does not select the item.
                                        ParentalControlPrefs.setParentalControl(getActivity(), true);
                                        AdapterNotifier.getInstance().notifyChanged(new AnalyticsEvent(AnalyticsEvent.PARENTAL_CONTROL_CHANGED, null));
                                    }
                                }
                        );
                    } else {
                        selectItem(holder, position);
                    }
                } else {
                    selectItem(holder, position);
                }
            }

            @Override
            public void onAccessCancelled() {
                if (selectedItem != null && selectedItem.isDownloading()) {
                    selectedItem.setDownloading(false);

                    refreshItem(currentPosition);

                    isCancelled = true;
                }
            }
        });
    }

    /**
     * A tap on the row that is downloading cancels it. Any other tap clears the old selection and,
     * after the mature-content check, starts a download for this row.
     */
    protected void onItemClicked(View v, ListItemHolder<LibraryItem> holder, int position, DownloadListener listener) {
        UserLibraryInfo ui = (UserLibraryInfo) holder.getItem().getData();

        if (selectedItem != null && selectedItem == holder) {
            if (selectedItem.isDownloading()) {
                selectedItem.setDownloading(false);
                selectedItem.setStatusIcon(-1);

                refreshItem(currentPosition);

                // Remove the running download task of this issue
                if (DownloadService.getInstance().getCurrentTask() != null && DownloadService.getInstance().getCurrentTask().getLoader().getIssue().getIssueCode().equals(ui.getIssueCode())) {
                    // A new loader with a null listener is built only to describe the task for
                    // removeTask; only EPUB and PDF loaders are built here.
                    BaseContentLoader loader;
                    FileFormat fileFormat;
                    if (ui.isEpubFormat()) {
                        loader = new EpubLoader(DownloadedBookManager.activity, ui, null);
                        fileFormat = FileFormat.Epub;
                    } else {
                        loader = new PdfDownloadTask(ServiceManager.getInstance().getStatus().getUserId(), DownloadedBookManager.appContext, ui, null, false);
                        fileFormat = FileFormat.PDF;
                    }

                    DownloadService.getInstance().removeTask(new ContentItem(ui.getIssueCode(), ui.getContentType(), loader, fileFormat), true);
                }

                resetSelection();
                // Set after resetSelection so the ReadGuard of the running dispatch stops.
                isCancelled = true;

                return;
            }

            // The same row while idle: a retap starts the download over.
            isCancelled = false;
        } else {
            if (selectedItem != null && selectedItem.isDownloading()) {
                selectedItem.setDownloading(false);

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshItem(currentPosition);
                    }
                });
            }

            isCancelled = false;
        }

        // Clears the old row's visuals and cancels any audio request and the current loader before
        // the new download starts.
        resetSelection();

        if (ui.isMatureContent()) {
            if (ParentalControlPrefs.isShowContentWarning(getActivity())) {
                Resources res = getResources();

                String title = res.getString(AppResources.StringRes.mature_content_title);
                String message = res.getString(AppResources.StringRes.mature_content_message);
                String option1 = res.getString(AppResources.StringRes.mature_content_continue);
                String option2 = res.getString(AppResources.StringRes.mature_content_settings);

                AlertHelper.showConfirmDialog(getActivity(), true, title, message, option1, option2,
                        new AlertHelper.ConfirmCallback() {
                            @Override
                            public void onConfirm(boolean checked) {
                                if (checked) {
                                    setMatureAllowed(getActivity());
                                }

                                // Only the confirm choice goes on to the download; the settings
                                // choice does not.
                                startDownload(v, holder, position, listener);
                            }
                        },
                        new AlertHelper.SettingsCallback() {
                            @Override
                            public void onOpenSettings(boolean checked) {
                                if (checked) {
                                    setMatureAllowed(getActivity());
                                }

                                ParentalControlPrefs.setParentalControl(getActivity(), true);
                                AdapterNotifier.getInstance().notifyChanged(new AnalyticsEvent(AnalyticsEvent.PARENTAL_CONTROL_CHANGED, null));
                            }
                        }
                );
            } else {
                startDownload(v, holder, position, listener);
            }
        } else {
            startDownload(v, holder, position, listener);
        }
    }

    /**
     * Makes holder the selection and hands the item to DownloadedBookManager.dispatch. The
     * ReadGuard reads isCancelled each time it is asked, so a later cancel tap stops the dispatch
     * without needing a handle to it.
     */
    protected void startDownload(View v, ListItemHolder<LibraryItem> holder, int position, DownloadListener listener) {
        selectedItem = holder;
        currentPosition = position;
        currentLibraryInfo = (UserLibraryInfo) holder.getItem().getData();
        currentLibraryInfo.setCurrentLibraryItemPos(position);
        currentLibraryInfo.setProgressDownloadCoverListener(progressListener);

        // Only an idle row gets the progress icon and a redraw; a row that is already downloading
        // keeps its progress.
        if (!selectedItem.isDownloading()) {
            selectedItem.setDownloading(true);
            selectedItem.setStatusIcon(AppResources.DrawableRes.ic_download_progress);

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshItem(currentPosition);
                }
            });
        }

        final UserLibraryInfo ul = (UserLibraryInfo) holder.getItem().getData();

        DownloadedBookManager.getInstance2().dispatch(new ReadGuard() {

            @Override
            public boolean shouldContinue() {
                return !isCancelled;
            }

        }, ul, listener, false);
    }

    /**
     * Audio counterpart of onItemClicked. A retap on the downloading row cancels it; otherwise the
     * old selection is cleared, the row shows the audio loading icon and requestAudioDownload
     * starts the request chain.
     */
    protected void selectItem(ListItemHolder<LibraryItem> holder, int position) {
        if (selectedItem != null && selectedItem == holder) {
            if (selectedItem.isDownloading()) {
                selectedItem.setDownloading(false);

                refreshItem(currentPosition);

                resetSelection();
                isCancelled = true;

                return;
            }

            isCancelled = false;
        } else if (selectedItem != null && selectedItem.isDownloading()) {
            selectedItem.setDownloading(false);

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshItem(currentPosition);
                }
            });
        }

        isCancelled = false;

        // resetSelection nulls selectedItem and cancels downloadRequest, so it must run before the
        // new holder and request are set.
        resetSelection();

        selectedItem = holder;
        currentPosition = position;
        selectedItem.setDownloading(true);
        selectedItem.setStatusIcon(AppResources.DrawableRes.ic_audio_loading);

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshItem(position);
            }
        });

        requestAudioDownload(holder, position);
    }

    private void requestAudioDownload(ListItemHolder<LibraryItem> holder, int position) {
        // downloadRequest is set before execute so resetSelection can cancel it;
        // AudioDownloadListener later replaces it with the chapter request.
        downloadRequest = audioApiService.requestListAudioDownload(SessionManager.getInstance().getSession().getUser().getToken(), ((UserLibraryInfo) holder.getItem().getData()).getAudioBookID(), 2);

        getSpiceManager().execute((com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest) downloadRequest, new AudioDownloadListener(this, holder, position));
    }

    /**
     * Decides whether the stored chapter records match the server's download list. They count as
     * in sync when there are no local chapters, or when the counts are equal and every server
     * chapter has a local record with the same revision; onInSync is then called directly.
     * Otherwise a dialog asks to update. Confirming deletes the files of changed chapters, moves
     * those records to the new revision, marks the book synced and calls onRevisionUpdated.
     */
    final void confirmChapterUpdate(
            final ListItemHolder<LibraryItem> holder,
            final List<AudioChapterDownloadInfo> downloadInfos,
            AudioChapterCore chapterCore,
            final List<AudioChapterDownloadInfo> mediaDownloadInfos,
            final SyncListener syncListener
    ) {
        //check for revision change
        final ObAudioUserData data = ObAudioUserData.find(
                SessionManager.getInstance().getSession().getUser().getToken().getUserId(),
                ((UserLibraryInfo) holder.getItem().getData()).getAudioBookID(),
                getActivity()
        );
        final UserLibraryInfo info = (UserLibraryInfo) holder.getItem().getData();
        List<ObAudioChapterData> chapters = data.getChapters(getActivity());
        boolean placeholderSync = false;

        // Example: local chapters 1 and 2 at revision 3, and server chapter 1 at revision 3 and
        // chapter 2 at revision 4. Chapter 2 clears revisionSync and the dialog is shown. A server
        // chapter with no local match breaks out of the block with placeholderSync still false.
        check: {
            // With no local records at all, syncChapterData creates them, so no dialog is needed.
            if (chapters.size() == 0) {
                placeholderSync = true;
            } else if (downloadInfos.size() == chapters.size()) {
                boolean revisionSync = true;

                for (int i = 0; i < downloadInfos.size(); i++) {
                    AudioChapterDownloadInfo downloadInfo = downloadInfos.get(i);
                    boolean foundChapter = false;

                    for (ObAudioChapterData chapterData : chapters) {
                        if (chapterData.getChapter() == downloadInfo.getNo()) {
                            foundChapter = true;
                            if (chapterData.getRevision() != downloadInfo.getContentRevision()) {
                                revisionSync = false;
                            }
                        }

                        if (foundChapter || !revisionSync) {
                            break;
                        }
                    }

                    if (!foundChapter) {
                        break check;
                    }
                }

                placeholderSync = revisionSync;
            }
        }

        if (placeholderSync) {
            syncListener.onInSync();
        } else {
            AlertHelper.showMessageDialog(
                    getActivity(),
                    false, DownloadedBookManager.appContext.getString(AppResources.StringRes.audio_update_title),
                    DownloadedBookManager.appContext.getString(AppResources.StringRes.audio_update_message),
                    DownloadedBookManager.appContext.getString(AppResources.StringRes.audio_update_confirm),
                    "",
                    true,
                    false,
                    new AlertHelper.AlertCallback() {
                        @Override
                        public void onPositiveClick() {
                            // The records are read again when the user confirms, so the update
                            // acts on their current state.
                            List<ObAudioChapterData> chapters = data.getChapters(getActivity());

                            for (ObAudioChapterData chapter : chapters) {
                                for (AudioChapterDownloadInfo downloadInfo : downloadInfos) {
                                    if (chapter.getChapter() == downloadInfo.getNo()) {
                                        if (chapter.getRevision() != downloadInfo.getContentRevision()) {
                                            DownloadedBookManager.getInstance2().deleteTarget(
                                                    new UsageItemAudioChapterInfoAdapter(chapter),
                                                    false
                                            );

                                            chapter.updateToNewRevision(getActivity());
                                        }
                                    }
                                }
                            }

                            // The book is marked synced only after every changed chapter has been
                            // moved to its new revision.
                            DownloadedBookManager.getInstance2().markRevisionSynced(info, getActivity());

                            syncListener.onRevisionUpdated();
                        }
                    },
                    null
            );
        }
    }

    /**
     * With local records, each of the first min records is paired with the download info that has
     * the same chapter number, then updated from it and from the chapter info at the same index.
     * With no records, one is created for every download info. downloadInfos and the chapter list
     * must line up by index.
     */
    void syncChapterData(
            ListItemHolder<LibraryItem> holder,
            AudioChapterCore core,
            List<ObAudioChapterData> chapters,
            List<AudioChapterDownloadInfo> downloadInfos
    ) {
        List<AudioChapterInfo> chapterList = ((ListAudioChapterInfo) core.getData()).getList();

        if (chapters.size() > 0) {
            int min = chapters.size() < downloadInfos.size() ? chapters.size() : downloadInfos.size();

            // j starts from the previous match and wraps around, so ordered lists take one step
            // each: local 2, 3 against server 1, 2, 3 match at j=1 and then j=2. Every local
            // number checked must be present in downloadInfos, or the search never ends.
            for (int i = 0, j = 0; i < min; i++) {
                while (chapters.get(i).getChapter() != downloadInfos.get(j).getNo()) {
                    j++;

                    j %= downloadInfos.size();
                }

                chapters.get(i).update(
                        downloadInfos.get(j),
                        chapterList.get(j),
                        getActivity()
                );
                chapters.get(i).save(getActivity());
            }
        } else {
            ObAudioUserData audioUserData = ObAudioUserData.find(
                    SessionManager.getInstance().getSession().getUser().getToken().getUserId(),
                    ((UserLibraryInfo) holder.getItem().getData()).getAudioBookID(),
                    getActivity()
            );
            List<ObAudioChapterData> data = new ArrayList<>();

            for (int i = 0; i < downloadInfos.size(); i++) {
                data.add(new ObAudioChapterData(audioUserData, downloadInfos.get(i), chapterList.get(i)));
                data.get(i).save(getActivity());
            }
        }
    }

    /**
     * Clears the selected row's visuals and drops it, cancels any pending spice request and clears
     * the download manager's current loader. isCancelled is left to the caller.
     */
    protected void resetSelection() {
        if (selectedItem != null) {
            selectedItem.setDownloading(false);
            selectedItem.setProgress(0);
            selectedItem.setSecondaryProgress(0);
            selectedItem.setStatusIcon(-1);

            selectedItem = null;
        }

        if (downloadRequest != null) {
            getSpiceManager().cancel(downloadRequest);
            downloadRequest = null;
        }

        DownloadManager.getInstance().clearCurrentLoader();
    }

    /**
     * Type 1 is books, 0 and 2 are magazines and 3 is audio; any other value falls back to the
     * book map.
     */
    protected Map<String, UserLibraryInfo> getCompletedMap(int magazineIssueType) {
        if (magazineIssueType == 1) {
            return bookCompleteMap;
        } else if (magazineIssueType == 0 || magazineIssueType == 2) {
            return magazineCompleteMap;
        } else if (magazineIssueType == 3) {
            return audioCompleteMap;
        }

        return bookCompleteMap;
    }

    /**
     * Updates the item's flag and the map for its type, then saves the whole list for that type.
     * Other types change nothing.
     */
    protected void setItemComplete(UserLibraryInfo ui, boolean completePurchase) {
        if (ui.getMagazineIssueType() == 1) {
            ui.setComplete(completePurchase);

            if (completePurchase) {
                bookCompleteMap.put(ui.getIssueCode(), ui);
            } else {
                bookCompleteMap.remove(ui.getIssueCode());
            }

            saveBookCompletion();
        } else if (ui.getMagazineIssueType() == 0 || ui.getMagazineIssueType() == 2) {
            ui.setComplete(completePurchase);

            if (completePurchase) {
                magazineCompleteMap.put(ui.getIssueCode(), ui);
            } else {
                magazineCompleteMap.remove(ui.getIssueCode());
            }

            saveMagazineCompletion();
        } else if (ui.getMagazineIssueType() == 3) {
            ui.setComplete(completePurchase);

            if (completePurchase) {
                audioCompleteMap.put(ui.getIssueCode(), ui);
            } else {
                audioCompleteMap.remove(ui.getIssueCode());
            }

            saveAudioCompletion();
        }
    }

    /**
     * Rebuilds the map from the store's issue codes, matching library entries by issue code while
     * ignoring case and marking them complete. The key is the stored code, so when one code
     * matches several entries, the last one is kept. Null entries are skipped, and with no store
     * the map stays empty.
     */
    protected void loadMagazineCompletion(List<UserLibraryInfo> source) {
        if (magazineCompleteStore == null) {
            magazineCompleteStore = ServiceManager.getInstance().getStatus().getCompleteAction(0);
        }

        magazineCompleteMap.clear();

        if (magazineCompleteStore != null) {
            List<String> temp = magazineCompleteStore.request().getValue();

            for (String issueCode : temp) {
                for (UserLibraryInfo info : source) {
                    if (info == null) continue;

                    if (info.getIssueCode().equalsIgnoreCase(issueCode)) {
                        info.setComplete(true);
                        magazineCompleteMap.put(issueCode, info);
                    }
                }
            }
        }
    }

    /**
     * Same as loadMagazineCompletion, for books with store type 1.
     */
    protected void loadBookCompletion(List<UserLibraryInfo> source) {
        if (bookCompleteStore == null) {
            bookCompleteStore = ServiceManager.getInstance().getStatus().getCompleteAction(1);
        }

        bookCompleteMap.clear();

        if (bookCompleteStore != null) {
            List<String> temp = bookCompleteStore.request().getValue();

            for (String issueCode : temp) {
                for (UserLibraryInfo info : source) {
                    if (info == null) continue;

                    if (info.getIssueCode().equalsIgnoreCase(issueCode)) {
                        info.setComplete(true);
                        bookCompleteMap.put(issueCode, info);
                    }
                }
            }
        }
    }

    /**
     * Same as loadMagazineCompletion, for audio with store type 3.
     */
    protected void loadAudioCompletion(List<UserLibraryInfo> source) {
        if (audioCompleteStore == null) {
            audioCompleteStore = ServiceManager.getInstance().getStatus().getCompleteAction(3);
        }

        audioCompleteMap.clear();

        if (audioCompleteStore != null) {
            List<String> temp = audioCompleteStore.request().getValue();

            for (String issueCode : temp) {
                for (UserLibraryInfo info : source) {
                    if (info == null) continue;

                    if (info.getIssueCode().equalsIgnoreCase(issueCode)) {
                        info.setComplete(true);
                        audioCompleteMap.put(issueCode, info);
                    }
                }
            }
        }
    }

    /**
     * Overwrites the store's value list in place with the map's issue codes and then saves it. The
     * codes come out in HashMap order, so the saved order is not fixed.
     */
    protected void saveMagazineCompletion() {
        if (magazineCompleteStore == null) {
            magazineCompleteStore = ServiceManager.getInstance().getStatus().getCompleteAction(0);
        }

        if (magazineCompleteStore != null) {
            List<String> list = magazineCompleteStore.request().getValue();
            list.clear();

            for (UserLibraryInfo info : magazineCompleteMap.values()) {
                list.add(info.getIssueCode());
            }

            magazineCompleteStore.save();
        }
    }

    /**
     * Same as saveMagazineCompletion, for the book map and store.
     */
    protected void saveBookCompletion() {
        if (bookCompleteStore == null) {
            bookCompleteStore = ServiceManager.getInstance().getStatus().getCompleteAction(1);
        }

        if (bookCompleteStore != null) {
            List<String> list = bookCompleteStore.request().getValue();
            list.clear();

            for (UserLibraryInfo info : bookCompleteMap.values()) {
                list.add(info.getIssueCode());
            }

            bookCompleteStore.save();
        }
    }

    /**
     * Same as saveMagazineCompletion, for the audio map and store.
     */
    protected void saveAudioCompletion() {
        if (audioCompleteStore == null) {
            audioCompleteStore = ServiceManager.getInstance().getStatus().getCompleteAction(3);
        }

        if (audioCompleteStore != null) {
            List<String> list = audioCompleteStore.request().getValue();
            list.clear();

            for (UserLibraryInfo info : audioCompleteMap.values()) {
                list.add(info.getIssueCode());
            }

            audioCompleteStore.save();
        }
    }
}
