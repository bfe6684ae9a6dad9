/*
 * Backs a library shelf. It turns UserLibraryInfo records into typed LibraryItem rows grouped
 * under section headers, answers the base list's per-item questions (title, cover, downloaded,
 * grouping), and supplies four sort orders. Tapping a row starts or cancels a download through
 * DownloadedBookManager and DownloadService. progressHolder, selectedPosition and cancelled track
 * a single active row at a time, and the progress and failure callbacks update or clear that row.
 * Completed downloads are kept in per-type maps keyed by issue code, which are restored from and
 * saved to lists held by ServiceManager's status. Audio rows go through a chain of callbacks: the
 * download-info request, then the chapter request, then a revision check against saved chapter
 * records, then a sync, and finally PlaybackActivity.
 */
package services.tk.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import org.codehaus.jackson.map.util.ISO8601DateFormat;

import melnevex.lib.BaseContentLoader;
import melnevex.lib.DownloadManager;
import melnevex.lib.DownloadService;
import melnevex.lib.EpubLoader;
import melnevex.lib.LibResources;
import melnevex.lib.PdfDownloadTask;
import melnevex.lib.analytics.AdapterNotifier;
import melnevex.lib.analytics.AnalyticsEvent;
import melnevex.lib.api.ServiceManager;
import melnevex.lib.data.book.BookListLoader;
import melnevex.lib.app.StorageConfig;
import melnevex.lib.content.ContentItem;
import melnevex.lib.content.FileFormat;
import melnevex.lib.data.database.OrmUserLibraryDatabaseManager;
import melnevex.lib.ookbeeme.service.SessionManager;
import melnevex.lib.ookbeeme.service.audioapi.AudioChapterCore;
import melnevex.lib.ookbeeme.service.audioapi.AudioChapterDownloadCore;
import melnevex.lib.ookbeeme.service.audioapi.AudioChapterDownloadInfo;
import melnevex.lib.ookbeeme.service.audioapi.AudioChapterInfo;
import melnevex.lib.ookbeeme.service.audioapi.ListAudioChapterDownloadInfo;
import melnevex.lib.ookbeeme.service.audioapi.ListAudioChapterInfo;
import melnevex.lib.ookbeeme.service.audioapi.MeClientAudioAPIService;
import melnevex.lib.ui.settings.AlertHelper;
import melnevex.lib.ui.common.ReadGuard;
import melnevex.lib.ui.download.DownloadCallback;
import melnevex.lib.ui.download.DownloadListener;
import melnevex.lib.ui.listener.ProgressListener;
import melnevex.lib.ui.download.SyncCallback;
import melnevex.lib.ui.content.model.Issue;
import melnevex.lib.ui.shelf.ShelfListView;
import melnevex.lib.ui.list.SortOrder;
import melnevex.lib.ui.list.BaseListFragment;
import melnevex.lib.ui.list.item.LibraryItem;
import melnevex.lib.ui.list.item.ListItemHolder;
import melnevex.lib.v3.audio.AudioBook;
import melnevex.lib.v3.audio.AudioIssueReader;
import melnevex.lib.v3.audio.AudioPlayerListener;
import melnevex.lib.v3.audio.model.ObAudioChapterData;
import melnevex.lib.v3.audio.model.ObAudioUserData;
import melnevex.lib.v3.audio.player.PlaybackActivity;
import melnevex.lib.v3.config.LibraryManager;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryGroupItemInfo;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.lib.v3.data.adapter.mylibrary.UserMatchingLibraryInfo;
import melnevex.lib.v3.data.adapter.usagestorage.UsageItemAudioChapterInfoAdapter;
import melnevex.lib.v3.storage.ParentalControlPrefs;
import melnevex.lib.v3.storage.StorageManager;
import melnevex.library.AppResources;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.screens.AppStateHolder;
import melnevex.libv3.ui.base.tabs.TabCallback;
import melnevex.libv3.utilities.DownloadedBookManager;
import melnevex.libv3.utilities.AppContext;

public abstract class LibraryShelfFragment extends BaseListFragment {
    /**
     * Completion stores for issue types 0, 3, 1 and 5. Each is fetched from ServiceManager's
     * status the first time a restore or save needs it. clearCompletion sets them back to null, so
     * the next use fetches them again.
     */
    private BookListLoader bookCompletionStore;
    private BookListLoader newspaperCompletionStore;
    private BookListLoader magazineCompletionStore;
    private BookListLoader specialCompletionStore;
    protected boolean isSelecting = false;
    /**
     * Cancelled by resetShelf, together with activeLoader.
     */
    protected com.async.task.TaskLoader selectionTracker = new com.async.task.TaskLoader<>();
    private String tag = "MyShelfNewFragment";
    /**
     * Static, so these titles are shared by every instance of this class and its subclasses.
     * onCreate fills them, and tab selection compares against these exact strings.
     */
    protected static String uncategorizedTitle = "";

    protected static String bookTitle = "";
    protected static String magazineTitle = "";
    protected static String newspaperTitle = "";
    protected static String audioTitle = "";
    protected static String writerTitle = "";

    /**
     * Tab titles in display order. onCreate appends the all tab first, then only the tabs whose
     * FragmentTabs flag is set.
     */
    protected List<String> tabTitles = new ArrayList<String>();
    /**
     * The flat list that showItems displays. Each non-empty section adds one HEADER row followed
     * by its items, in the order buildSections writes them.
     */
    protected List<LibraryItem> allItems = new ArrayList<LibraryItem>();
    protected HashMap<String , List<LibraryItem>> seriesItemsByKey = new HashMap<String, List<LibraryItem>>();
    /**
     * Per-section buckets. buildSections fills them by UserLibraryInfo.getItemType and then copies
     * them into allItems.
     */
    protected List<LibraryItem> bookItems = new ArrayList<LibraryItem>();
    protected List<LibraryItem> magazineItems = new ArrayList<LibraryItem>();
    protected List<LibraryItem> newspaperItems = new ArrayList<LibraryItem>();
    protected List<LibraryItem> audioItems = new ArrayList<LibraryItem>();
    protected List<LibraryItem> writerBookItems = new ArrayList<LibraryItem>();
    protected List<LibraryItem> disneyItems = new ArrayList<LibraryItem>();
    protected List<LibraryItem> skillLaneItems = new ArrayList<LibraryItem>();
    protected List<UserLibraryInfo> allLibraryInfos = new ArrayList<UserLibraryInfo>();
    protected List<UserLibraryInfo> filteredLibraryInfos = new ArrayList<UserLibraryInfo>();
    /**
     * Series lookups keyed by book series name or magazine code. hasSeries checks
     * seriesLibraryInfos, while getItemGroupItems reads the children from seriesGroups, so both
     * maps need the same keys for a group row to expand.
     */
    protected HashMap<String , UserLibraryGroupItemInfo> seriesLibraryInfos = new HashMap<String, UserLibraryGroupItemInfo>();
    protected HashMap<String , List<LibraryItem>> seriesGroups = new HashMap<String, List<LibraryItem>>();

    /**
     * Completed downloads keyed by issue code, with one map per issue-type family.
     * isItemDownloaded reads them through getCompletedItems, and setCompleted and the restore
     * methods write them.
     */
    private HashMap<String, UserLibraryInfo> defaultLibraryInfos = new HashMap<String, UserLibraryInfo>();
    private HashMap<String, UserLibraryInfo> newspaperLibraryInfos = new HashMap<String, UserLibraryInfo>();
    private HashMap<String, UserLibraryInfo> magazineLibraryInfos = new HashMap<String, UserLibraryInfo>();
    private HashMap<String, UserLibraryInfo> specialLibraryInfos = new HashMap<String, UserLibraryInfo>();

    public LibraryShelfFragment(TabCallback context, Activity activity)
    {
        super(activity);
    }
    public LibraryShelfFragment(){
    }

    /**
     * Each of these overrides casts the base list's Object to LibraryItem and forwards it to the
     * typed method. The list must therefore hold only LibraryItem values, or the cast throws
     * ClassCastException.
     */
    @Override
    public boolean isDownloaded(Object item) {
        return isItemDownloaded((LibraryItem) item);
    }

    @Override
    public boolean matchesQuery(Object item, String code) {
        return itemMatchesFilter((LibraryItem) item, code);
    }

    @Override
    public boolean isSample(Object item) {
        return isSampleItem((LibraryItem) item);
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
        return getItemGroupItems((LibraryItem) item);
    }

    /**
     * The icon type comes from the subclass's getItemStatus.
     */
    @Override
    public int getIconType(Object item) {
        return getItemStatus((LibraryItem) item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every label here is read from the static FragmentTabs.activity, which must already be
        // set when this fragment is created.
        defaultTabTitle = FragmentTabs.activity.getString(AppResources.StringRes.allTab);

        bookTitle = FragmentTabs.activity.getString(AppResources.StringRes.book);
        magazineTitle = FragmentTabs.activity.getString(AppResources.StringRes.magazine);
        newspaperTitle = FragmentTabs.activity.getString(AppResources.StringRes.newspaper);
        audioTitle = FragmentTabs.activity.getString(AppResources.StringRes.audio);
        writerTitle = FragmentTabs.activity.getString(AppResources.StringRes.writerBook);
        uncategorizedTitle = FragmentTabs.activity.getString(AppResources.StringRes.uncategorized);

        removeLabel = FragmentTabs.activity.getString(AppResources.StringRes.remove);
        moveLabel = FragmentTabs.activity.getString(AppResources.StringRes.move);
        copyLabel = FragmentTabs.activity.getString(AppResources.StringRes.copy);

        // The all tab is always first. Book, magazine, newspaper and audio follow in that fixed
        // order, each only when its FragmentTabs flag is set. The writer tab is not added here,
        // though resetShelf removes it if present.
        tabTitles.add(defaultTabTitle);
        if (FragmentTabs.hasBookTab)
        {
            tabTitles.add(bookTitle);
        }
        if (FragmentTabs.hasMagazineTab)
        {
            tabTitles.add(magazineTitle);
        }
        if (FragmentTabs.hasNewspaperTab)
        {
            tabTitles.add(newspaperTitle);
        }
        if (FragmentTabs.hasAudioTab)
        {
            tabTitles.add(audioTitle);
        }
    }
    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The list is rebuilt on each resume, and again on each configuration change below.
        refreshList();
    }
    @Override
    public void onStart()
    {
        super.onStart();
    }
    @Override
    public void onStop()
    {
        super.onStop();
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        refreshList();
    }

    @Override
    protected void createContent() {

    }

    public String getItemTitle(LibraryItem item)
    {
        // Books, writer books, audio and Disney rows that can form a group show the magazine name,
        // and the rest show their own name. Magazines and newspapers always show the magazine
        // name, and course rows show their own name. HEADER and NONE rows get an empty string. The
        // casts assume the data is UserLibraryInfo for the listed types.
        String title = "";
        if (item.getType() == LibraryItem.ItemType.DISNEY || item.getType() == LibraryItem.ItemType.BOOK || item.getType() == LibraryItem.ItemType.WRITER || item.getType() == LibraryItem.ItemType.AUDIO)
        {
            if (((UserLibraryInfo) item.getData()).canHaveGroup())
                title = ((UserLibraryInfo) item.getData()).getMagazineName();
            else
                title = ((UserLibraryInfo) item.getData()).getName();
        } else if (item.getType() == LibraryItem.ItemType.MAGAZINE || item.getType() == LibraryItem.ItemType.NEWSPAPER)
        {
            title = ((UserLibraryInfo)item.getData()).getMagazineName();
        } else if (item.getType() == LibraryItem.ItemType.COURSEONLINE)
        {
            title = ((UserLibraryInfo)item.getData()).getName();
        }
        return title;
    }

    @Override
    public void showItems()
    {
        setItems(allItems);
    }

    public boolean isItemDownloaded(LibraryItem item)
    {
        // Only UserLibraryInfo rows with an issue code can count as downloaded. Any other data, or
        // a null issue code, returns false.
        if (item.getData() instanceof UserLibraryInfo)
        {
            UserLibraryInfo i = (UserLibraryInfo) item.getData();
            if (i.getIssueCode()==null) return false;
            LibraryItem.ItemType type = item.getType();
            // Each type checks its own completion map. Books and writer books use
            // getCompletedItems(1), magazines and newspapers use type 0, and audio uses type 3.
            // For example, a book whose issue code setCompleted stored under issue type 1 reports
            // true.
            if (type == LibraryItem.ItemType.BOOK || type == LibraryItem.ItemType.WRITER)
            {
                if (getCompletedItems(1).containsKey(i.getIssueCode()))
                {
                    return true;
                }
            } else if (type == LibraryItem.ItemType.MAGAZINE || type == LibraryItem.ItemType.NEWSPAPER)
            {
                if (getSortOrders().get(getSelectedSortIndex()).getName().equals(sortByName))
                {
                    // Under name sort, a magazine or newspaper is reported as downloaded only when
                    // getGroupLevel() is above 1. At the top level it shows as not downloaded.
                    if (getGroupLevel() > 1)
                    {
                        if (getCompletedItems(0).containsKey(i.getIssueCode()))
                        {
                            return true;
                        }
                    }
                } else {
                    if (getCompletedItems(0).containsKey(i.getIssueCode()))
                    {
                        return true;
                    }
                }
            } else if (type == LibraryItem.ItemType.AUDIO)
            {
                if (getCompletedItems(3).containsKey(i.getIssueCode()))
                {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isSampleItem(LibraryItem item)
    {
        // Only BOOK rows can be samples; every other type returns false.
        if (item.getType() == LibraryItem.ItemType.BOOK)
        {
            return ((UserLibraryInfo) item.getData()).isSample();
        }

        return false;
    }

    public boolean isItemGroup(LibraryItem item)
    {
        // Under purchase date, issue date or recent read, no row acts as a group. Any other sort
        // name, such as sortByName, lets a row with a known series expand. For example, with name
        // sort selected, a book whose series name is a key in seriesLibraryInfos returns true.
        String sortBy = getSortOrders().get(getSelectedSortIndex()).getName();
        if (sortBy.equalsIgnoreCase(sortByIssueDate)||sortBy.equalsIgnoreCase(sortByPurchaseDate) || sortBy.equalsIgnoreCase(sortByRecentRead))
        {
            return false;
        }else if (item.getData() instanceof UserLibraryInfo)
            return hasSeries(((UserLibraryInfo)item.getData()));
        return false;
    }

    @Override
    public List<SortOrder<ListItemHolder<LibraryItem>>> getSortOrders()
    {
        // The list is rebuilt on every call. getSelectedSortIndex indexes into it, so the order purchase
        // date, issue date, name, recent read must not change.
        List<SortOrder<ListItemHolder<LibraryItem>>> sortOptions = new ArrayList<SortOrder<ListItemHolder<LibraryItem>>>();
        sortOptions.add(new SortOrder<ListItemHolder<LibraryItem>>() {
            @Override
            public String getName() {
                return LibraryShelfFragment.sortByPurchaseDate;
            }

            @Override
            public ListItemHolder<LibraryItem> select(ListItemHolder<LibraryItem> src, ListItemHolder<LibraryItem> target) {
                // For the date options, select returns the holder with the later date and null
                // when both dates are equal. If either parse throws, src is returned.
                ISO8601DateFormat dateParser = new ISO8601DateFormat();
                try {
                    Date creatDate1 = dateParser.parse(((UserLibraryInfo) src.getItem().getData()).getPurchaseDate());
                    Date creatDate2 = dateParser.parse(((UserLibraryInfo) target.getItem().getData()).getPurchaseDate());
                    if (creatDate1.getTime() == creatDate2.getTime()) {
                        return null;
                    } else if (creatDate1.getTime() > creatDate2.getTime()) {
                        return src;
                    } else {
                        return target;
                    }
                } catch (Exception ex) {
                    return src;
                }
            }
        });
        // The issue date option, second in the list. It compares getIssueDate with the same
        // later-wins rule as the purchase date option.
        sortOptions.add(new SortOrder<ListItemHolder<LibraryItem>>() {
            @Override
            public String getName() {
                return LibraryShelfFragment.sortByIssueDate;
            }

            @Override
            public ListItemHolder<LibraryItem> select(ListItemHolder<LibraryItem> src, ListItemHolder<LibraryItem> target) {
                ISO8601DateFormat dateParser = new ISO8601DateFormat();
                try {
                    Date creatDate1 = dateParser.parse(((UserLibraryInfo) src.getItem().getData()).getIssueDate());
                    Date creatDate2 = dateParser.parse(((UserLibraryInfo) target.getItem().getData()).getIssueDate());
                    if (creatDate1.getTime() == creatDate2.getTime()) {
                        return null;
                    } else if (creatDate1.getTime() > creatDate2.getTime()) {
                        return src;
                    } else {
                        return target;
                    }
                } catch (Exception ex) {
                    return src;
                }
            }
        });
        // The name option, third in the list. It is the only sort under which isItemGroup can
        // report a group.
        sortOptions.add(new SortOrder<ListItemHolder<LibraryItem>>() {

            @Override
            public String getName() {
                return LibraryShelfFragment.sortByName;
            }

            @Override
            public ListItemHolder<LibraryItem> select(ListItemHolder<LibraryItem> src, ListItemHolder<LibraryItem> target) {
                // Returns the row whose title comes first, ignoring case, and null when the titles
                // are equal. For example, src "apple" against target "Banana" compares below zero,
                // so src is returned; src "Cherry" against "banana" returns target. Titles come
                // through the item delegate.
                if (LibraryShelfFragment.this.getItemDelegate().getTitle(src.getItem()).equalsIgnoreCase(LibraryShelfFragment.this.getItemDelegate().getTitle(target.getItem()))) {
                    return null;
                } else if (LibraryShelfFragment.this.getItemDelegate().getTitle(src.getItem()).compareToIgnoreCase(LibraryShelfFragment.this.getItemDelegate().getTitle(target.getItem())) > 0) {
                    return target;
                } else {
                    return src;
                }
            }
        });
        // The recent read option, last in the list. It compares getRecentReadDate with the same
        // later-wins rule.
        sortOptions.add(new SortOrder<ListItemHolder<LibraryItem>>() {
            @Override
            public String getName() {
                return LibraryShelfFragment.sortByRecentRead;
            }

            @Override
            public ListItemHolder<LibraryItem> select(ListItemHolder<LibraryItem> src, ListItemHolder<LibraryItem> target) {
                ISO8601DateFormat dateParser = new ISO8601DateFormat();
                try {
                    Date creatDate1 = dateParser.parse(((UserLibraryInfo) src.getItem().getData()).getRecentReadDate());
                    Date creatDate2 = dateParser.parse(((UserLibraryInfo) target.getItem().getData()).getRecentReadDate());
                    if (creatDate1.getTime() == creatDate2.getTime()) {
                        return null;
                    } else if (creatDate1.getTime() > creatDate2.getTime()) {
                        return src;
                    } else {
                        return target;
                    }
                } catch (Exception ex) {
                    return src;
                }
            }
        });
        return sortOptions;
    }

    public String getItemCoverUrl(LibraryItem item)
    {
        // Any data other than UserLibraryInfo yields an empty string rather than null.
        if (item.getData() instanceof UserLibraryInfo)
        {
            return ((UserLibraryInfo)item.getData()).getCoverUrl();
        }
        return "";
    }

    protected boolean hasSeries(UserLibraryInfo item)
    {
        boolean result = false;
        if (item.canHaveGroup())
        {
            // The group key prefers the book series name and falls back to the magazine code. For
            // example, a magazine with no series name uses its magazine code, and it counts as a
            // series only if seriesLibraryInfos holds that code. Items that cannot have a group
            // are never series.
            String code = item.haveBookSeriesName()?item.getBookSeriesName():item.getMagazineCode();
            result = seriesLibraryInfos.get(code)!=null;
        }

        return result;
    }

    public abstract boolean isItemMarked(LibraryItem item);

    public abstract boolean itemMatchesFilter(LibraryItem item , String code);

    public List<LibraryItem> getItemGroupItems(LibraryItem item) {
        // A new list is built on each call, so callers may change it without touching
        // seriesGroups.
        List<LibraryItem> itemList = new ArrayList<LibraryItem>();

        if(item.getData() instanceof UserLibraryInfo){
            UserLibraryInfo itemInfo = (UserLibraryInfo) item.getData();

            // Books and audio look up their series name, while magazines and newspapers look up
            // their magazine code. Other types get an empty list. For the four listed types the
            // key must be present in seriesGroups, because its value goes straight to addAll.
            if(item.getType() == LibraryItem.ItemType.BOOK){
                itemList.addAll(seriesGroups.get(itemInfo.getBookSeriesName()));
            }else if(item.getType() == LibraryItem.ItemType.AUDIO){
                itemList.addAll(seriesGroups.get(itemInfo.getBookSeriesName()));
            }else if(item.getType() == LibraryItem.ItemType.MAGAZINE){
                itemList.addAll(seriesGroups.get(itemInfo.getMagazineCode()));
            }else if(item.getType() == LibraryItem.ItemType.NEWSPAPER){
                itemList.addAll(seriesGroups.get(itemInfo.getMagazineCode()));
            }
        }

        return itemList;
    }

    public abstract String getItemSubtitle(LibraryItem item);

    public abstract int getItemStatus(LibraryItem item);

    /**
     * The given layout manager is not used; setup is passed to the base list, and its current items
     * are shown.
     */
    @Override
    public void setupRecyclerView(RecyclerView recyclerView, RecyclerView.OnScrollListener layoutManager) {
        super.setupRecyclerView(recyclerView, null);
        setItems(super.getCurrentItems());
    }

    @Override
    public void queueDownload(int position, ListItemHolder item) {
        // The casts assume the row holds a LibraryItem that wraps a UserLibraryInfo.
        ListItemHolder<LibraryItem> listItem = (ListItemHolder<LibraryItem>) item;
        UserLibraryInfo bookInfo = (UserLibraryInfo) listItem.getItem().getData();
        BaseContentLoader contentLoader = null;
        FileFormat format = FileFormat.PDF;
        // The loader is chosen by content: audio first, then EPUB, and anything else downloads as
        // PDF for the signed-in user's id. The FileFormat set alongside each loader is recorded in
        // the ContentItem.
        if (bookInfo.isAudioType()) {
            contentLoader = new AudioIssueReader(getActivity(), bookInfo, audioPlayerListener);
            format = FileFormat.Audio;
        } else if (bookInfo.isEpubFormat()) {
            contentLoader = new EpubLoader(getActivity(), bookInfo, downloadListener);
            format = FileFormat.Epub;
        } else {
            contentLoader = new PdfDownloadTask(ServiceManager.getInstance().getStatus().getUserId(), getActivity(), bookInfo, downloadListener, false);
            format = FileFormat.PDF;
        }
        ContentItem contentItem = new ContentItem(contentLoader.getIssue().getIssueCode(), bookInfo.getContentType(), contentLoader, format);
        DownloadService.getInstance().enqueue(contentItem , false);

        // Storing the row position and progressListener on the info lets later progress callbacks
        // redraw the right row.
        bookInfo.setCurrentLibraryItemPos(position);
        bookInfo.setProgressDownloadCoverListener(progressListener);
    }

    @Override
    public void onItemOpened(ListItemHolder item) {
        // Only Issue data is handled: its issue code is passed to StorageManager.showMessage.
        // Other rows do nothing.
        if (((LibraryItem) item.getItem()).getData() instanceof Issue) {
            Issue issue = (Issue)((LibraryItem) item.getItem()).getData();
            StorageManager.getInstance();
            StorageManager.showMessage(issue.getIssueCode());
        }
    }

    protected LibraryItem<UserLibraryInfo> toLibraryItem(UserLibraryInfo item) {
        // The header check comes first, so a synthetic header built by buildSections never becomes
        // a content row. After that, the first matching is*Type check decides the type, and NONE
        // is the fallback.
        if (item.getTkHeaderLibrarySection()!=null){
            return new LibraryItem<UserLibraryInfo>(item ,LibraryItem.ItemType.HEADER);
        }else if (item.isBookType()){
            return new LibraryItem<UserLibraryInfo>(item ,LibraryItem.ItemType.BOOK);
        }else if (item.isMagazineType()){
            return new LibraryItem<UserLibraryInfo>(item ,LibraryItem.ItemType.MAGAZINE);
        }else if (item.isNewsPaperType()){
            return new LibraryItem<UserLibraryInfo>(item ,LibraryItem.ItemType.NEWSPAPER);
        }else if (item.isAudioType()){
            return new LibraryItem<UserLibraryInfo>(item ,LibraryItem.ItemType.AUDIO);
        }else if (item.isWriterBookType()){
            return new LibraryItem<UserLibraryInfo>(item ,LibraryItem.ItemType.WRITER);
        }else if (item.isDisneyType()){
            return new LibraryItem<UserLibraryInfo>(item ,LibraryItem.ItemType.DISNEY);
        }else if (item.isSkillLaneType()){
            return new LibraryItem<UserLibraryInfo>(item ,LibraryItem.ItemType.COURSEONLINE);
        }
        return new LibraryItem<UserLibraryInfo>(item ,LibraryItem.ItemType.NONE);
    }

    protected void buildSections(List<UserLibraryInfo> list)
    {
        // A null or empty list leaves every item list untouched.
        if (list == null || list.size() == 0) return;

        // The bucket is chosen by the getItemType string, compared ignoring case, while the row's
        // ItemType comes from toLibraryItem. Records with any other type string are dropped.
        for (UserLibraryInfo item : list){
            if (item.getItemType().equalsIgnoreCase("Book")){
                bookItems.add(toLibraryItem(item));
            }else if (item.getItemType().equalsIgnoreCase("Magazine")){
                magazineItems.add(toLibraryItem(item));
            }else if (item.getItemType().equalsIgnoreCase("Newspaper")){
                newspaperItems.add(toLibraryItem(item));
            }else if (item.getItemType().equalsIgnoreCase("WriterBook")){
                writerBookItems.add(toLibraryItem(item));
            }else if (item.getItemType().equalsIgnoreCase("Audio")){
                audioItems.add(toLibraryItem(item));
            }else if (item.getItemType().equalsIgnoreCase("Disney")){
                disneyItems.add(toLibraryItem(item));
            }else if (item.getItemType().equalsIgnoreCase("Skilllane")){
                skillLaneItems.add(toLibraryItem(item));
            }
        }
        // allItems is only appended to, so callers must clear it first, with clearAll or
        // clearItems, or the sections repeat. Sections run in the order book, magazine, newspaper,
        // writer, audio, Disney, SkillLane, each after a header row titled with the localized
        // section name. For example, two books and one audio item give header, book, book, header,
        // audio.
        if (bookItems.size() > 0){
            UserLibraryInfo headerLibrary = new UserLibraryInfo();
            headerLibrary.setTkHeaderLibrarySection(getResources().getString(AppResources.StringRes.book));
            allItems.add(toLibraryItem(headerLibrary));
            allItems.addAll(bookItems);
        }
        if (magazineItems.size() > 0){
            UserLibraryInfo headerLibrary = new UserLibraryInfo();
            headerLibrary.setTkHeaderLibrarySection(getResources().getString(AppResources.StringRes.magazine));
            allItems.add(toLibraryItem(headerLibrary));
            allItems.addAll(magazineItems);
        }
        if (newspaperItems.size() > 0){
            UserLibraryInfo headerLibrary = new UserLibraryInfo();
            headerLibrary.setTkHeaderLibrarySection(getResources().getString(AppResources.StringRes.newspaper));
            allItems.add(toLibraryItem(headerLibrary));
            allItems.addAll(newspaperItems);
        }
        if (writerBookItems.size() > 0){
            UserLibraryInfo headerLibrary = new UserLibraryInfo();
            headerLibrary.setTkHeaderLibrarySection(getResources().getString(AppResources.StringRes.writerBook));
            allItems.add(toLibraryItem(headerLibrary));
            allItems.addAll(writerBookItems);
        }
        if (audioItems.size() > 0){
            UserLibraryInfo headerLibrary = new UserLibraryInfo();
            headerLibrary.setTkHeaderLibrarySection(getResources().getString(AppResources.StringRes.audio));
            allItems.add(toLibraryItem(headerLibrary));
            allItems.addAll(audioItems);
        }
        if (disneyItems.size() > 0){
            UserLibraryInfo headerLibrary = new UserLibraryInfo();
            headerLibrary.setTkHeaderLibrarySection(getResources().getString(AppResources.StringRes.disney));
            allItems.add(toLibraryItem(headerLibrary));
            allItems.addAll(disneyItems);
        }

        if (skillLaneItems.size() > 0){
            UserLibraryInfo headerLibrary = new UserLibraryInfo();
            headerLibrary.setTkHeaderLibrarySection(getResources().getString(AppResources.StringRes.skillLane));
            allItems.add(toLibraryItem(headerLibrary));
            allItems.addAll(skillLaneItems);
        }
    }

    /**
     * Empties every item list, both series maps and both library info lists. The completion maps
     * are left for clearCompletion.
     */
    public void clearAll()
    {
        allItems.clear();
        bookItems.clear();
        magazineItems.clear();
        newspaperItems.clear();
        writerBookItems.clear();
        disneyItems.clear();
        skillLaneItems.clear();
        audioItems.clear();
        seriesLibraryInfos.clear();
        seriesGroups.clear();
        allLibraryInfos.clear();
        filteredLibraryInfos.clear();
    }

    public void resetShelf()
    {
        // The running download is stopped before the lists are emptied. Then edit mode, the cached
        // matching infos and both loaders are reset, and the now-empty list is shown in single
        // mode.
        DownloadManager.getInstance().stop();
        clearAll();
        clearCompletion();

        editing = false;
        setEditMode(false);
        // Clearing the cache makes the next getMatchingLibraryInfos call reload from the database
        // for the current user id.
        matchingLibraryInfos = null;
        if (selectionTracker!=null) this.selectionTracker.cancel();
        if (activeLoader!=null) this.activeLoader.cancel();
        setListMode(BaseListFragment.ListMode.SINGLE);
        setItems(allItems);
        // If a writer tab is present, it is removed and the first shelf name from the subclass is
        // selected in its place.
        if (tabTitles.contains(writerTitle)) {
            tabTitles.remove(writerTitle);
            selectTab(getShelfNames().get(0));
        }
    }

    /**
     * Unlike clearAll, this keeps the Disney and SkillLane lists, both series maps and
     * allLibraryInfos.
     */
    public void clearItems(){
        allItems.clear();
        bookItems.clear();
        magazineItems.clear();
        newspaperItems.clear();
        writerBookItems.clear();
        audioItems.clear();
        filteredLibraryInfos.clear();
    }

    /**
     * English defaults, replaced by localized strings in onCreate.
     */
    protected static String removeLabel = "Remove" , moveLabel = "Move", copyLabel = "Copy";
    public void showTabByTitle(String title)
    {
        // The title is compared, ignoring case, with localized strings. The all title selects the
        // default tab, and a title that matches no section selects nothing.
        if (title.equalsIgnoreCase(FragmentTabs.activity.getResources().getString(AppResources.StringRes.all)))
        {
            selectTab(defaultTabTitle);
        } else {

            if (title.equalsIgnoreCase(AppContext.getStringOrError(getActivity(), AppResources.StringRes.book)))
            {
                selectTab(bookTitle);
            } else if (title.equalsIgnoreCase(AppContext.getStringOrError(getActivity(), AppResources.StringRes.magazine)))
            {
                selectTab(magazineTitle);
            } else if (title.equalsIgnoreCase(AppContext.getStringOrError(getActivity(), AppResources.StringRes.newspaper)))
            {
                selectTab(newspaperTitle);
            } else if (title.equalsIgnoreCase(AppContext.getStringOrError(getActivity(), AppResources.StringRes.audio)))
            {
                selectTab(audioTitle);
            }
        }
    }
    @Override
    public void setItems(List items)
    {
        super.setItems(items);
    }

    private List<UserMatchingLibraryInfo> matchingLibraryInfos = null;
    protected List<UserMatchingLibraryInfo> getMatchingLibraryInfos() {
        // The list is loaded once from the user library database for the user id current at the
        // first call. It stays cached until resetShelf sets it back to null.
        if (matchingLibraryInfos != null) return matchingLibraryInfos;
        matchingLibraryInfos = new ArrayList<UserMatchingLibraryInfo>();
        OrmUserLibraryDatabaseManager libDB = OrmUserLibraryDatabaseManager.getInstance(getActivity(), ServiceManager.getInstance().
                getStatus().getUserId());
        matchingLibraryInfos.addAll(libDB.getUserLibraryMatchingInfos());
        return matchingLibraryInfos;
    }
    protected String getDefaultMode()
    {
        // Returns the mode string of the first enabled tab, in the order book, magazine,
        // newspaper, audio. With no tab enabled it returns an empty string.
        String defaultMode = "";
        if (FragmentTabs.hasBookTab)
        {
            defaultMode = FragmentTabs.activity.getResources().getString(AppResources.StringRes.defaultBookMode);
        } else if (FragmentTabs.hasMagazineTab)
        {
            defaultMode = FragmentTabs.activity.getResources().getString(AppResources.StringRes.defaultMagazineMode);
        } else if (FragmentTabs.hasNewspaperTab)
        {
            defaultMode = FragmentTabs.activity.getResources().getString(AppResources.StringRes.defaultNewspaperMode);
        } else if (FragmentTabs.hasAudioTab)
        {
            defaultMode = FragmentTabs.activity.getResources().getString(AppResources.StringRes.defaultAudioMode);
        }
        return defaultMode;
    }

    public abstract List<String> getShelfNames();

    protected abstract void loadGroupedLibrary(List<String> series);

    /**
     * Cancelled by resetShelf.
     */
    protected com.async.task.TaskLoader activeLoader;
    /**
     * Set by the audio callbacks to the book last prepared for playback.
     */
    AudioBook audioPlayer;

    /**
     * Listens to the AudioIssueReader built in queueDownload and in the playback paths.
     */
    AudioPlayerListener audioPlayerListener = new AudioPlayerListener() {
        @Override
        public void onClosed(AudioBook audioBook) {

        }

        @Override
        public void onUpdated(AudioBook audioBook) {
            refreshList();
        }

        @Override
        public void onDownloaded(AudioBook audioBook) {
            // The issue code and issue type are recorded with DownloadedBookManager, and then the
            // shared data provider refreshes.
            DownloadedBookManager.getInstance2().setDeleting(false);
            DownloadedBookManager.getInstance2().addIssueCode(audioBook.getIssueCode(), audioBook.getMagazineIssueType(), true);

            AppStateHolder.getInstance().getDataProvider().refresh(true, false);
        }

        @Override
        public void onError(int viewMode) {
            // An error resets the active row and sets cancelled. The ReadGuard given out in
            // startDownload then reports that the dispatch should not continue.
            if (progressHolder!=null&&progressHolder.isDownloading())
            {
                progressHolder.setDownloading(false);
                progressHolder.setIconRes(-1);

                refreshItem(selectedPosition);
                cancelled = true;
            }
        }

        @Override
        public boolean shouldStop() {
            return false;
        }
    };

    protected DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onComplete(Issue issue, FileFormat format) {
            // The issue is cast to UserLibraryInfo, so this listener suits only loaders that were
            // given a UserLibraryInfo. setCompleted then files and saves its issue code by issue
            // type.
            UserLibraryInfo fullInfo = (UserLibraryInfo) issue;
            fullInfo.setComplete(true);
            setCompleted(fullInfo , true);
            // The refresh runs through runOnUiThread. When the fragment has no activity, or its
            // activity is finishing, the static FragmentTabs.activity is used instead.
            if(getActivity()!=null&&!getActivity().isFinishing()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshList();
                    }
                });
            }else{
                FragmentTabs.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshList();
                    }
                });
            }
        }

        @Override
        public void onStarted() {

        }

        @Override
        public void onFailed() {
            Activity content = null;
            // Picks the activity to run on with the same fallback as onComplete.
            if (getActivity()==null||getActivity().isFinishing()) {
                content = FragmentTabs.activity;
            }else{
                content = getActivity();
            }
            content.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only a row still marked as downloading is reset. Setting cancelled makes the
                    // startDownload ReadGuard stop the dispatch.
                    if (progressHolder!=null&&progressHolder.isDownloading())
                    {
                        progressHolder.setDownloading(false);
                        progressHolder.setIconRes(-1);
                        refreshItem(selectedPosition);
                        cancelled = true;
                    }
                }
            });
        }
    };

    /**
     * A tap on the row that is already downloading cancels that download and returns. A tap on
     * another row clears the old row's downloading flag and carries on. The carry-on path then
     * passes the mature-content check before startDownload.
     */
    protected void onItemClick(final View view, final ListItemHolder<LibraryItem> holder, final int position , final DownloadListener downloadListener) {
        final UserLibraryInfo book = (UserLibraryInfo) holder.getItem().getData();
        if (progressHolder!=null && progressHolder==holder){
            if (progressHolder.isDownloading()){
                progressHolder.setDownloading(false);
                progressHolder.setIconRes(-1);
                refreshItem(selectedPosition);

                // The queued item is removed only when it is the current one and has this book's
                // issue code. The loader built here has no listener; it only serves to form a
                // ContentItem matching the queued one.
                if(DownloadService.getInstance().getCurrent()!=null&&DownloadService.getInstance().getCurrent().getLoader().getIssue().getIssueCode().equals(book.getIssueCode())){
                    BaseContentLoader contentLoader = null;
                    FileFormat format = FileFormat.PDF;
                    if (book.isEpubFormat()) {
                        contentLoader = new EpubLoader(DownloadedBookManager.activity, book, null);
                        format = FileFormat.Epub;
                    }else {
                        contentLoader = new PdfDownloadTask(ServiceManager.getInstance().getStatus().getUserId(), DownloadedBookManager.activity, book, null, false);
                        format = FileFormat.PDF;
                    }
                    DownloadService.getInstance().remove(new ContentItem(book.getIssueCode() , book.getContentType(), contentLoader, format), true);
                }
                cancelActiveDownload();
                cancelled = true;
                return;
            }else{
                cancelled = false;
            }
        }else{
            // When switching rows, the old row's redraw is posted to the UI thread, and cancelled
            // is cleared for the new download.
            if (progressHolder!=null&&progressHolder.isDownloading()) {
                progressHolder.setDownloading(false);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshItem(selectedPosition);
                    }
                });
            }
            cancelled = false;
        }

        // Mature content asks for confirmation while the content warning is on. Confirming starts
        // the download, and if the ignore option was chosen it also turns the warning off.
        // Dismissing turns parental control on, broadcasts MATURE_CHANGED and starts nothing.
        if (book.isMatureContent()){
            if (ParentalControlPrefs.isShowContentWarning(getActivity())){
                Resources resources = getResources();
                AlertHelper.showConfirm(getActivity(), true, resources.getString(AppResources.StringRes.matureTitle), resources.getString(AppResources.StringRes.matureMessage),
                        resources.getString(AppResources.StringRes.matureAccept), resources.getString(AppResources.StringRes.matureDecline),
                        new AlertHelper.ConfirmCallback() {
                            @Override
                            public void onConfirm(boolean ignore) {
                                if (ignore){
                                    setMatureDisplay(getActivity());
                                }
                                startDownload(view, holder, position , downloadListener);
                            }
                        }, new AlertHelper.DismissCallback() {
                    @Override
                    public void onDismiss(boolean update) {
                        if (update){
                            setMatureDisplay(getActivity());
                        }
                        ParentalControlPrefs.setParentalControl(getActivity() , true);
                        AdapterNotifier.getInstance().notifyChanged(new AnalyticsEvent(AnalyticsEvent.MATURE_CHANGED, null));
                    }
                }
                );
            }else{
                startDownload(view, holder, position , downloadListener);
            }
        }else{
            startDownload(view, holder, position , downloadListener);
        }
    }

    /**
     * Once the warning is off, later mature items skip the dialog in both onItemClick and
     * openAudio.
     */
    static protected void setMatureDisplay(final Context context)
    {
        ParentalControlPrefs.setShowContentWarning(context, false);
    }

    protected void startDownload(View view, final ListItemHolder<LibraryItem> holder, final int position , DownloadListener downloadListener){
        // This row becomes the single tracked download. From now on, progressListener, the failure
        // callbacks and selectedPosition refer to it.
        progressHolder = holder;
        selectedPosition = position;
        selectedLibraryInfo = (UserLibraryInfo) holder.getItem().getData();
        selectedLibraryInfo.setCurrentLibraryItemPos(position);
        selectedLibraryInfo.setProgressDownloadCoverListener(progressListener);
        // The downloading flag and icon are set only when the row was not already marked.
        if (!progressHolder.isDownloading()) {
            progressHolder.setDownloading(true);
            progressHolder.setIconRes(AppResources.DrawableRes.downloadingIcon);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshItem(selectedPosition);
                }
            });
        }

        final UserLibraryInfo libraryInfo = (UserLibraryInfo) holder.getItem().getData();
        // The ReadGuard reads cancelled each time it is asked. Setting cancelled later, from a tap
        // or a failure, therefore stops this dispatch.
        DownloadedBookManager.getInstance2().dispatch(new ReadGuard() {
            @Override
            public boolean shouldContinue() {
                return !cancelled;
            }
        }, libraryInfo, downloadListener, false);
    }

    protected ProgressListener progressListener = new ProgressListener() {

        // The position tells the posted update which row to redraw. The values shown come from
        // DownloadManager's active loader, not from the caller.
        @Override
        public void onProgress(final int position) {
            // Any update that has not run yet is removed before the new one is posted, so a burst
            // of progress events collapses to the latest. uiHandler posts to the looper of the
            // thread that created this fragment.
            if (pendingRunnable!=null) uiHandler.removeCallbacks(pendingRunnable);
            pendingRunnable = new Runnable() {
                @Override
                public void run() {
                    // With no active loader, the row is only redrawn.
                    if(DownloadManager.getInstance()!=null&&DownloadManager.getInstance().getActiveLoader()!=null) {
                        Issue downloadingIssue = DownloadManager.getInstance().getActiveLoader().getIssue();
                        if (downloadingIssue!=null){
                            // Progress has two phases: cover percent until the cover is
                            // downloaded, then content percent until the content is. Once both are
                            // done, the row's downloading flag and icon are cleared.
                            if (!downloadingIssue.isDownloadedCover()) {
                                if (progressHolder!=null) {
                                    if (!progressHolder.isDownloading()) {
                                        progressHolder.setDownloading(true);
                                        progressHolder.setIconRes(AppResources.DrawableRes.downloadingIcon);
                                    }
                                    progressHolder.setProgress(downloadingIssue.getCurrentCoverPercent());
                                    refreshItem(position);
                                }
                            }else if (!downloadingIssue.isDownloadedContent()){
                                int currentContentPercent = downloadingIssue.getCurrentContentPercent();
                                // Content percentages above 100 are ignored and nothing is
                                // redrawn; for example, 101 returns at once.
                                if(currentContentPercent>100) return;
                                if (progressHolder!=null) {
                                    if (!progressHolder.isDownloading()) {
                                        progressHolder.setDownloading(true);
                                        progressHolder.setIconRes(AppResources.DrawableRes.downloadingIcon);
                                    }
                                    progressHolder.setProgress(currentContentPercent);
                                    refreshItem(position);
                                }
                            }else{
                                if (progressHolder!=null&&progressHolder.isDownloading()) {
                                    progressHolder.setDownloading(false);
                                    progressHolder.setIconRes(-1);
                                    refreshItem(position);
                                }
                            }
                        }
                    } else{
                        refreshItem(position);
                    }
                }
            };
            uiHandler.post(pendingRunnable);
        }

        @Override
        public void onFinished() {

        }
    };

    /**
     * Shared stop flag. Cancels and failures set it, and the next tap or resetState clears it. The
     * startDownload ReadGuard and the audio request callbacks read it.
     */
    boolean cancelled = false;

    protected void openAudio(final ListItemHolder<LibraryItem> holder, final int position) {
        final UserLibraryInfo book = (UserLibraryInfo) holder.getItem().getData();
        // The book first goes through deleteWithConfirm. Only onProceed continues toward playback,
        // while onCancel and onError reset the active row and set cancelled.
        DownloadedBookManager.getInstance2().deleteWithConfirm(book, new DownloadCallback() {
            @Override
            public void onCancel() {
                if (progressHolder!=null&&progressHolder.isDownloading()) {
                    progressHolder.setDownloading(false);
                    refreshItem(selectedPosition);
                    cancelled = true;
                }
            }

            @Override
            public void onProceed() {
                // Non-mature audio starts at once. Mature audio follows the same dialog rules as
                // onItemClick, starting playback only on confirm.
                if (!book.isMatureContent()) {
                    startAudio(holder, position);
                    return;
                }
                if (ParentalControlPrefs.isShowContentWarning(getActivity())) {
                    Resources resources = LibraryShelfFragment.this.getResources();
                    AlertHelper.showConfirm(getActivity(), true, resources.getString(AppResources.StringRes.matureTitle),
                            resources.getString(AppResources.StringRes.matureMessage), resources.getString(AppResources.StringRes.matureAccept),
                            resources.getString(AppResources.StringRes.matureDecline), new AlertHelper.ConfirmCallback() {
                                @Override
                                public void onConfirm(boolean ignore) {
                                    if (ignore) {
                                        setMatureDisplay(getActivity());
                                    }
                                    startAudio(holder, position);
                                }
                            }, new AlertHelper.DismissCallback() {
                                @Override
                                public void onDismiss(boolean update) {
                                    if (update) {
                                        setMatureDisplay(getActivity());
                                    }
                                    ParentalControlPrefs.setParentalControl(getActivity(), true);
                                    AdapterNotifier.getInstance().notifyChanged(new AnalyticsEvent(AnalyticsEvent.MATURE_CHANGED, null));
                                }
                            });
                } else {
                    startAudio(holder, position);
                }
            }

            @Override
            public void onError() {
                if (progressHolder!=null&&progressHolder.isDownloading()) {
                    progressHolder.setDownloading(false);
                    refreshItem(selectedPosition);
                    cancelled = true;
                }
            }
        });
    }

    public void openCourse(final ListItemHolder<LibraryItem> holder, final int position) {
        final UserLibraryInfo book = (UserLibraryInfo) holder.getItem().getData();
        // Without a network, a not-ready alert is shown instead of opening the course.
        if (StorageConfig.isNetworkAvailable(LibraryManager.getInstance().getApplication(), true)){
            DownloadedBookManager.getInstance2().deleteWithConfirm(book, new DownloadCallback() {
                @Override
                public void onProceed() {
                    // On proceed, the course request is sent with the app name, issue code and
                    // user id. A cancelable please-wait dialog then shows until
                    // openSkillLaneCourse reports back, and it is dismissed whatever the Boolean
                    // result.
                    SessionManager.getInstance().getApiClient().getLibraryApi().requestSkillLaneCourse(StorageConfig.appName, book.getIssueCode(), SessionManager.getInstance().getSession().getUser().getToken().getUserId());
                    final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "", LibraryShelfFragment.this.getString(AppResources.StringRes.pleaseWait)
                            , false,true);
                    DownloadedBookManager.getInstance2().openSkillLaneCourse(String.valueOf(book.getIdFromServer()), book.getTitle(), LibraryShelfFragment.this.getActivity(), LibraryShelfFragment.this.getSpiceManager() , new com.async.task.TaskLoader.Callback<Boolean>() {
                        @Override
                        public void onResult(Boolean result) {
                            progressDialog.dismiss();
                        }
                    });
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onError() {

                }
            });

        }else{
            AlertHelper.showAlert(getActivity(), false, getActivity().getResources().getString(LibResources.StringRes.notReadyTitle),
                    getActivity().getResources().getString(LibResources.StringRes.notReadyMessage),
                    getActivity().getResources().getString(LibResources.StringRes.notReadyButton), null, true, true, null, null);
        }
    }

    protected void startAudio(final ListItemHolder<LibraryItem> holder, final int position) {
        // Works the same way as onItemClick. A tap on the row being prepared cancels it and
        // returns, and a tap on another row clears the old row's flag.
        if (this.progressHolder!=null&&this.progressHolder==holder) {
            if(this.progressHolder.isDownloading()){
                this.progressHolder.setDownloading(false);
                refreshItem(selectedPosition);
                cancelActiveDownload();
                cancelled = true;
                return;
            } else{
                cancelled = false;
            }
        }else if (this.progressHolder!=null&&this.progressHolder.isDownloading()) {
            this.progressHolder.setDownloading(false);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshItem(selectedPosition);
                }
            });
        }
        // cancelActiveDownload also sets progressHolder to null, so it must run before the new
        // holder is assigned below.
        cancelActiveDownload();

        this.progressHolder = holder;
        this.selectedPosition = position;
        this.progressHolder.setDownloading(true);
        // The preparing icon stays while the audio API requests run.
        this.progressHolder.setIconRes(AppResources.DrawableRes.preparingIcon);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshItem(position);
            }
        });

        requestAudioDownload(holder, position);
    }

    private void requestAudioDownload(final ListItemHolder<LibraryItem> holder, final int position)
    {
        // The request is kept in pendingRequest so cancelActiveDownload can cancel it. The result
        // goes to AudioDownloadCallback, which starts the callback chain.
        pendingRequest = audioApiService.requestListAudioDownload(SessionManager.getInstance().getSession().getUser().getToken(), ((UserLibraryInfo) holder.getItem().getData()).getAudioBookID(), 2);

        getSpiceManager().execute((com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest) pendingRequest, new AudioDownloadCallback(this, holder, position));
    }

    com.octo.android.robospice.request.SpiceRequest pendingRequest;
    protected MeClientAudioAPIService audioApiService = new MeClientAudioAPIService();

    UserLibraryInfo selectedLibraryInfo;

    protected void cancelActiveDownload()
    {
        // Resets the tracked row's progress, secondary progress and icon, then forgets the row. It
        // also cancels any pending audio request and stops DownloadManager. With nothing active,
        // only the stop call runs.
        if (progressHolder!=null) {
            progressHolder.setDownloading(false);
            progressHolder.setProgress(0);
            progressHolder.setSecondaryProgress(0);
            progressHolder.setIconRes(-1);
            progressHolder = null;
        }
        if (pendingRequest!=null)
        {
            getSpiceManager().cancel(pendingRequest);
            pendingRequest = null;
        }
        DownloadManager.getInstance().stop();
    }

    protected void clearCompletion()
    {
        // Clears the completion maps and drops the stores, so the next restore or save fetches the
        // stores again from ServiceManager.
        defaultLibraryInfos.clear();
        magazineLibraryInfos.clear();
        newspaperLibraryInfos.clear();
        specialLibraryInfos.clear();
        bookCompletionStore = null;
        newspaperCompletionStore = null;
        magazineCompletionStore = null;
        specialCompletionStore = null;

    }

    // Types 0 and 2 share one map; unknown types fall back to type 1's map
    protected Map<String , UserLibraryInfo> getCompletedItems(int type)
    {
        Map<String , UserLibraryInfo> libraryInfoMap = magazineLibraryInfos;
        if (type == 0 || type == 2)
        {
            libraryInfoMap = defaultLibraryInfos;
        } else if (type == 3)
        {
            libraryInfoMap = newspaperLibraryInfos;
        } else if (type == 5)
        {
            libraryInfoMap = specialLibraryInfos;
        } else if (type == 1)
        {
            libraryInfoMap = magazineLibraryInfos;
        }
        return libraryInfoMap;
    }

    protected void setCompleted(UserLibraryInfo currentLibraryInfo , boolean available)
    {
        // The map is chosen by getMagazineIssueType: 1 goes to the magazine map, 5 to special, 0
        // or 2 to default, and 3 to newspaper. Other issue types change nothing, not even the
        // complete flag. For example, a type 3 newspaper with available set to true goes into
        // newspaperLibraryInfos, and saveNewspaperCompletion then stores every code in that map.
        if (currentLibraryInfo.getMagazineIssueType() == 1)
        {
            currentLibraryInfo.setComplete(available);
            if (available) {
                magazineLibraryInfos.put(currentLibraryInfo.getIssueCode(), currentLibraryInfo);
            } else {
                magazineLibraryInfos.remove(currentLibraryInfo.getIssueCode());
            }
            saveMagazineCompletion();
        } else if (currentLibraryInfo.getMagazineIssueType() == 5) {
            currentLibraryInfo.setComplete(available);
            if (available) {
                specialLibraryInfos.put(currentLibraryInfo.getIssueCode(), currentLibraryInfo);
            } else {
                specialLibraryInfos.remove(currentLibraryInfo.getIssueCode());
            }
            saveSpecialCompletion();
        } else if (currentLibraryInfo.getMagazineIssueType() == 0 || currentLibraryInfo.getMagazineIssueType() == 2)
        {
            currentLibraryInfo.setComplete(available);
            if (available) {
                defaultLibraryInfos.put(currentLibraryInfo.getIssueCode() , currentLibraryInfo);
            } else {
                defaultLibraryInfos.remove(currentLibraryInfo.getIssueCode());
            }
            saveBookCompletion();
        }else if(currentLibraryInfo.getMagazineIssueType() == 3){
            currentLibraryInfo.setComplete(available);
            if (available) {
                newspaperLibraryInfos.put(currentLibraryInfo.getIssueCode() , currentLibraryInfo);
            } else {
                newspaperLibraryInfos.remove(currentLibraryInfo.getIssueCode());
            }
            saveNewspaperCompletion();
        }
    }

    protected void restoreMagazineCompletion(List<UserLibraryInfo> downloadItems)
    {
        // The map is emptied first, then rebuilt. Each stored key is compared, ignoring case, with
        // every given item, and each match is flagged complete and stored under the stored key's
        // spelling. Null items are skipped, and without a store the map stays empty.
        if (magazineCompletionStore==null)
        {
            magazineCompletionStore = ServiceManager.getInstance().getStatus().getCompleteAction(1);
        }

        magazineLibraryInfos.clear();
        if (magazineCompletionStore!=null) {
            List<String> items2 = (List<String>) (List) magazineCompletionStore.request().getValue();

            for (String key : items2) {
                for (UserLibraryInfo item : downloadItems) {
                    if (item != null && item.getIssueCode().equalsIgnoreCase(key)) {
                        item.setComplete(true);
                        magazineLibraryInfos.put(key , item);
                    }
                }
            }
        }
    }

    protected void restoreBookCompletion(List<UserLibraryInfo> downloadItems)
    {
        // Follows restoreMagazineCompletion, using the type 0 store and the default map.
        if(bookCompletionStore==null)
        {
            bookCompletionStore = ServiceManager.getInstance().getStatus().getCompleteAction(0);
        }
        defaultLibraryInfos.clear();
        if (bookCompletionStore!=null) {
            List<String> books = (List<String>) (List) bookCompletionStore.request().getValue();

            for (String key : books) {
                for (UserLibraryInfo item : downloadItems) {
                    if (item != null && item.getIssueCode().equalsIgnoreCase(key)) {
                        item.setComplete(true);
                        defaultLibraryInfos.put(key , item);
                    }
                }
            }
        }
    }

    protected void restoreNewspaperCompletion(List<UserLibraryInfo> downloadItems){
        // Follows restoreMagazineCompletion, using the type 3 store and the newspaper map.
        if (newspaperCompletionStore==null){
            newspaperCompletionStore = ServiceManager.getInstance().getStatus().getCompleteAction(3);
        }
        newspaperLibraryInfos.clear();
        if (newspaperCompletionStore!=null) {
            List<String > books = (List<String>) (List) newspaperCompletionStore.request().getValue();

            for (String  key: books) {
                for (UserLibraryInfo item : downloadItems) {
                    if (item != null && item.getIssueCode().equalsIgnoreCase(key)) {
                        item.setComplete(true);
                        newspaperLibraryInfos.put(key , item);
                    }
                }
            }
        }
    }

    protected void saveMagazineCompletion()
    {
        // The store's list is cleared and refilled in place from the map's issue codes, then
        // saved, so the stored list matches the map. The map's iteration order sets the list
        // order.
        if (magazineCompletionStore==null)
        {
            magazineCompletionStore = ServiceManager.getInstance().getStatus().getCompleteAction(1);
        }
        if (magazineCompletionStore!=null) {
            List<String > magazines = (List) magazineCompletionStore.request().getValue();
            magazines.clear();
            for (UserLibraryInfo libraryInfo : magazineLibraryInfos.values())
            {
                magazines.add(libraryInfo.getIssueCode());
            }
            magazineCompletionStore.save();
        }
    }

    protected void saveSpecialCompletion()
    {
        // The same in-place rewrite, for the type 5 store and the special map.
        if(specialCompletionStore==null)
        {
            specialCompletionStore = ServiceManager.getInstance().getStatus().getCompleteAction(5);
        }
        if (specialCompletionStore!=null){
            List<String  > list = (List) specialCompletionStore.request().getValue();
            list.clear();
            for(UserLibraryInfo libraryInfo : specialLibraryInfos.values()){
                list.add(libraryInfo.getIssueCode());
            }
            specialCompletionStore.save();
        }
    }

    protected void saveBookCompletion()
    {
        // The same in-place rewrite, for the type 0 store and the default map.
        if (bookCompletionStore==null)
        {
            bookCompletionStore = ServiceManager.getInstance().getStatus().getCompleteAction(0);
        }
        if (bookCompletionStore!=null) {
            List<String > books = (List) bookCompletionStore.request().getValue();
            books.clear();
            for (UserLibraryInfo libraryInfo : defaultLibraryInfos.values()) {
                books.add(libraryInfo.getIssueCode());
            }
            bookCompletionStore.save();
        }
    }

    protected void saveNewspaperCompletion()
    {
        // The same in-place rewrite, for the type 3 store and the newspaper map.
        if (newspaperCompletionStore == null)
        {
            newspaperCompletionStore = ServiceManager.getInstance().getStatus().getCompleteAction(3);
        }
        if (newspaperCompletionStore!=null){
            List<String > newspaperItems = (List) newspaperCompletionStore.request().getValue();
            newspaperItems.clear();
            for (UserLibraryInfo libraryInfo : newspaperLibraryInfos.values()){
                newspaperItems.add(libraryInfo.getIssueCode());
            }
            newspaperCompletionStore.save();
        }
    }

    private void updateSavedChapters(final ListItemHolder<LibraryItem> holder, final AudioChapterCore core, final List<ObAudioChapterData> savedChapters, final List<AudioChapterDownloadInfo> downloadInfos) {
        // Brings the saved chapter records in line with the server lists. When records exist, each
        // record among the first ones is updated from the download info with the same chapter
        // number and then saved. With no records, one new record is created and saved per download
        // info.
        List<AudioChapterInfo> chapters = ((ListAudioChapterInfo) core.getData()).getList();

        if (savedChapters.size() > 0){
            // Only the shorter of the two lists is walked. For example, 3 saved records and 2
            // download infos update only the first 2 records.
            int downloadSize = savedChapters.size()<downloadInfos.size()?savedChapters.size():downloadInfos.size();

            // j carries over between records and wraps by modulo, so each search starts from the
            // last match. For example, saved chapters 1,2 against download numbers 2,1: chapter 1
            // moves j from 0 to 1, and chapter 2 moves j to 2, which wraps to 0. chapters.get(j)
            // relies on the chapter list being in the same order as the download list.
            for(int j=0,i=0;i<downloadSize;i++){
                while(savedChapters.get(i).getChapter()!=downloadInfos.get(j).getNo()){
                    j++;
                    j=j%downloadInfos.size();
                }
                savedChapters.get(i).update(downloadInfos.get(j), chapters.get(j), getActivity());
                savedChapters.get(i).save(getActivity());
            }
            return;
        }else{
            // New records pair download info i with chapter i, so both server lists must be
            // index-aligned and the chapter list at least as long.
            ObAudioUserData audioUser = ObAudioUserData.find(SessionManager.getInstance().getSession().getUser().getToken().getUserId(),
                    ((UserLibraryInfo) holder.getItem().getData()).getAudioBookID(), getActivity());

            List<ObAudioChapterData> newChapterDatas = new ArrayList<ObAudioChapterData>();

            for(int i=0;i<downloadInfos.size();i++){
                newChapterDatas.add(new ObAudioChapterData(audioUser, downloadInfos.get(i) , chapters.get(i)));
                newChapterDatas.get(i).save(getActivity());
            }
        }
    }

    /**
     * Position of progressHolder, used by redraws that are not given a position of their own.
     */
    private int selectedPosition;
    /**
     * The row currently downloading or being prepared, or null. The callbacks compare against it
     * to check that a finished request still belongs to the active row.
     */
    ListItemHolder<LibraryItem> progressHolder;
    /**
     * First step of the audio chain. It receives the download info list, sets progress to 50 and
     * requests the chapter list. It keeps the shelf, row and position for the later steps.
     */
    private class AudioDownloadCallback implements RequestListener {
        final LibraryShelfFragment shelf;
        final ListItemHolder holder;
        final int position;

        AudioDownloadCallback(LibraryShelfFragment shelf, ListItemHolder holder, int position)
        {
            this.shelf = shelf;
            this.holder = holder;
            this.position = position;
        }
        @Override
        public void onRequestSuccess(Object result) {
            onChaptersReceived((AudioChapterDownloadCore) result);
        }

        final void resetState()
        {
            shelf.cancelled = false;
            holder.setDownloading(false);
            holder.setIconRes(-1);
            holder.setProgress(0);
            shelf.getActivity().runOnUiThread(new SelectionResetRunnable(this));
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // A failure after a cancel only resets. Otherwise, if the chapters are already ready
            // locally and this row is still the active one, playback starts from them; if not, an
            // error alert shows.
            if (shelf.cancelled)
            {
                resetState();
            } else{
                final UserLibraryInfo libraryInfo = (UserLibraryInfo) ((LibraryItem)holder.getItem()).getData();
                shelf.audioPlayer = new AudioBook(shelf.getActivity(), libraryInfo);
                if(shelf.audioPlayer.isChaptersReady()&& holder == shelf.progressHolder) {
                    shelf.audioPlayer.setAsCurrent();
                    final Intent intent = new Intent(shelf.getActivity() , PlaybackActivity.class);
                    shelf.getActivity().startActivity(intent);
                    shelf.progressHolder.setIconRes(AppResources.DrawableRes.playingIcon);
                }else {
                    AlertHelper.showAlert(shelf.getActivity(), false, DownloadedBookManager.activity.getString(AppResources.StringRes.audioErrorTitle), DownloadedBookManager.activity.getString(AppResources.StringRes.audioErrorMessage),
                            DownloadedBookManager.activity.getString(AppResources.StringRes.audioErrorButton), "", true, false, new NoOpDialogListener(this), null);
                }
                // The reset goes through a Handler for the current thread's looper, so it runs
                // after this callback returns.
                new Handler().post(new FailureResetRunnable(this));
            }
        }

        public void onChaptersReceived(AudioChapterDownloadCore downloadCore)
        {
            if (shelf.cancelled)
            {
                resetState();
                return;
            }

            // The chapter request replaces pendingRequest, so a cancel during this step cancels
            // the second request instead.
            holder.setProgress(50);
            final List<AudioChapterDownloadInfo> downloadInfos = ((ListAudioChapterDownloadInfo)downloadCore.getData()).getList();

            com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = shelf.audioApiService.requestListAudioChapters(SessionManager.getInstance().getSession().getUser().getToken(),
                    ((UserLibraryInfo) ((LibraryItem) holder.getItem()).getData()).getAudioBookID(), 2);
            shelf.pendingRequest = request;

            shelf.getSpiceManager().execute(request, new ChapterRequestCallback(this, downloadCore, downloadInfos));
        }
    }

    /**
     * Redraws the callback's row; posted from resetState.
     */
    private class SelectionResetRunnable implements Runnable {
        final AudioDownloadCallback downloadCallback;

        SelectionResetRunnable(AudioDownloadCallback callback)
        {
            this.downloadCallback = callback;
        }
        @Override
        public void run() {
            downloadCallback.shelf.refreshItem(downloadCallback.position);
        }
    }

    /**
     * Runs resetState after the failure path has finished.
     */
    private class FailureResetRunnable implements Runnable {
        final AudioDownloadCallback downloadCallback;

        FailureResetRunnable(AudioDownloadCallback callback)
        {
            this.downloadCallback = callback;
        }
        @Override
        public void run() {
            downloadCallback.resetState();
        }
    }

    /**
     * Bound to the looper of the thread that builds this fragment; progress updates are posted to
     * it.
     */
    private Handler uiHandler = new Handler();
    /**
     * The last posted progress update, kept so that a newer one can remove it.
     */
    private Runnable pendingRunnable;

    /**
     * Second step of the chain. It receives the chapter list, sets progress to 100 and posts the
     * sync. core here is the first step's download core, and downloadInfos is its list.
     */
    private class ChapterRequestCallback implements RequestListener {
        final AudioDownloadCallback downloadCallback;
        final AudioChapterDownloadCore core;
        final List downloadInfos;

        ChapterRequestCallback(AudioDownloadCallback callback, AudioChapterDownloadCore core, List downloadInfos)
        {
            this.downloadCallback = callback;
            this.core = core;
            this.downloadInfos = downloadInfos;
        }
        @Override
        public void onRequestSuccess(Object result) {
            onAudioCoreReceived((AudioChapterCore) result);
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // Failure resets the row without showing an alert.
            downloadCallback.resetState();
        }


        public void onAudioCoreReceived(final AudioChapterCore chapterCore)
        {
           if (downloadCallback.shelf.cancelled)
           {
               downloadCallback.resetState();
               return;
           }

            downloadCallback.holder.setProgress(100);
            downloadCallback.shelf.backgroundHandler.post(new Thread(new ChapterSyncRunnable(this, chapterCore)));
        }
    }

    /**
     * Third step of the chain. It loads the user's saved chapter records, then either reports that
     * no media exists or runs checkChapterRevisions with a ChapterSyncListener.
     */
    private class ChapterSyncRunnable implements Runnable {
        final ChapterRequestCallback requestCallback;
        final AudioChapterCore core;

        ChapterSyncRunnable(ChapterRequestCallback callback, AudioChapterCore core)
        {
            this.requestCallback = callback;
            this.core = core;
        }

        @Override
        public void run() {
            // Posted through backgroundHandler, this runs on the main thread, which keeps its
            // priority.
            if (android.os.Looper.myLooper() != android.os.Looper.getMainLooper()) {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            }
            // requestCallback.core is the first step's download core, while this.core is the
            // chapter core from the second step.
            final List<AudioChapterDownloadInfo> downloadInfos = ((ListAudioChapterDownloadInfo)requestCallback.core.getData()).getList();
            final ObAudioUserData audioUser = ObAudioUserData.find(SessionManager.getInstance().getSession().getUser().getToken().getUserId(),
                    ((UserLibraryInfo) ((LibraryItem) requestCallback.downloadCallback.holder.getItem()).getData()).getAudioBookID(), requestCallback.downloadCallback.shelf.getActivity());
            final List<ObAudioChapterData> chapters = audioUser.getChapters(requestCallback.downloadCallback.shelf.getActivity());
            // An empty download list resets the row and shows a short toast.
            if (downloadInfos.size()<=0) {
                requestCallback.downloadCallback.resetState();
                Toast.makeText(requestCallback.downloadCallback.shelf.getActivity(), "No media not found, Please contact support" , Toast.LENGTH_SHORT).show();
            }else {
                requestCallback.downloadCallback.shelf.checkChapterRevisions(requestCallback.downloadCallback.holder, requestCallback.downloadInfos, core, downloadInfos, new ChapterSyncListener(this, audioUser, downloadInfos, chapters));
            }
        }
    }

    /**
     * Receives the result of the revision check. chapterInfos holds the saved chapter records read
     * before the check.
     */
    private class ChapterSyncListener implements SyncCallback {
        final ChapterSyncRunnable syncRunnable;
        final ObAudioUserData audioUser;
        final List downloadInfos;
        final List chapterInfos;

        ChapterSyncListener(ChapterSyncRunnable runnable, ObAudioUserData audioUser, List downloadInfos, List chapterInfos)
        {
            this.syncRunnable = runnable;
            this.audioUser = audioUser;
            this.downloadInfos = downloadInfos;
            this.chapterInfos = chapterInfos;
        }

        @Override
        public void onRevisionsUpdated() {
            // After an update, the record work continues on a new thread, and playback returns to
            // the UI thread through PlaybackStartRunnable.
            new Thread(new ChapterUpdateRunnable(this)).start();
        }

        @Override
        public void onUpToDate() {
            // Up to date: the saved records are synced first. An AudioBook is built, enqueued,
            // made current and PlaybackActivity opened with request code 100 only if this row is
            // still the active one. The row's downloading flag is cleared in either case.
            syncRunnable.requestCallback.downloadCallback.shelf.updateSavedChapters(syncRunnable.requestCallback.downloadCallback.holder, syncRunnable.core, chapterInfos, downloadInfos);
            if (syncRunnable.requestCallback.downloadCallback.holder == syncRunnable.requestCallback.downloadCallback.shelf.progressHolder) {
                final AudioBook audioPlayer = new AudioBook(((UserLibraryInfo) ((LibraryItem) syncRunnable.requestCallback.downloadCallback.holder.getItem()).getData()).toAudioRetrieveLibraryInfo(),
                        ((ListAudioChapterDownloadInfo) syncRunnable.requestCallback.core.getData()).getList(), ((ListAudioChapterInfo) syncRunnable.core.getData()).getList());
                syncRunnable.requestCallback.downloadCallback.shelf.audioPlayer = audioPlayer;
                AudioIssueReader reader = new AudioIssueReader(syncRunnable.requestCallback.downloadCallback.shelf.getActivity(), audioPlayer, syncRunnable.requestCallback.downloadCallback.shelf.audioPlayerListener);
                ContentItem item = new ContentItem(reader.getIssue().getIssueCode() , syncRunnable.requestCallback.downloadCallback.shelf.audioPlayer.getContentType(), reader, FileFormat.Audio);
                DownloadService.getInstance().enqueue(item, true);
                audioPlayer.setAsCurrent();
                Intent intent = new Intent(syncRunnable.requestCallback.downloadCallback.shelf.getActivity(), PlaybackActivity.class);
                syncRunnable.requestCallback.downloadCallback.shelf.startActivityForResult(intent, 100);
                syncRunnable.requestCallback.downloadCallback.shelf.progressHolder.setIconRes(AppResources.DrawableRes.playingIcon);
            }
            syncRunnable.requestCallback.downloadCallback.holder.setDownloading(false);
        }
    }

    /**
     * Adds missing chapter records and removes extra ones, then syncs them and starts playback if
     * the row is still active.
     */
    private class ChapterUpdateRunnable implements Runnable {
        final ChapterSyncListener syncListener;

        ChapterUpdateRunnable(ChapterSyncListener listener)
        {
            this.syncListener = listener;
        }
        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            List<ObAudioChapterData> audioUserChapters = syncListener.audioUser.getChapters(syncListener.syncRunnable.requestCallback.downloadCallback.shelf.getActivity());
            List<AudioChapterInfo> chapters = ((ListAudioChapterInfo) syncListener.syncRunnable.core.getData()).getList();
            // Each server chapter whose number has no saved record gets a new record, built from
            // download info i and chapter i and inserted at index i. For example, server chapters
            // 1,2,3 against saved 1,3 insert chapter 2 at index 1, giving 1,2,3.
            for (int i = 0; i < chapters.size(); i++) {
                AudioChapterInfo chapter = chapters.get(i);
                boolean contains = false;
                for (ObAudioChapterData userChapter : audioUserChapters) {
                    if (userChapter.getChapter() == chapter.getNo()) {
                        contains = true;
                    }
                    if (contains) break;
                }
                if (!contains) {
                    audioUserChapters.add(i, new ObAudioChapterData(syncListener.audioUser, (AudioChapterDownloadInfo) syncListener.downloadInfos.get(i), chapters.get(i)));
                    audioUserChapters.get(i).save(syncListener.syncRunnable.requestCallback.downloadCallback.shelf.getActivity());
                }
            }
            // This runs only when the saved records outnumber the server chapters. A record past
            // the server's length, or whose number differs from the server chapter at the same
            // index, has its file deleted and its record removed. i steps back so the record that
            // moves into that slot is checked. For example, saved 1,2,3,4 against server 1,2,3
            // removes chapter 4.
            if (audioUserChapters.size() > chapters.size()) {
                for (int i = 0; i<audioUserChapters.size(); i++){
                    if (i >= chapters.size() || chapters.get(i).getNo() != audioUserChapters.get(i).getChapter()){
                        DownloadedBookManager.getInstance2().deleteTarget(new UsageItemAudioChapterInfoAdapter(audioUserChapters.get(i)), false);
                        audioUserChapters.get(i).delete(syncListener.syncRunnable.requestCallback.downloadCallback.shelf.getActivity());
                        audioUserChapters.remove(i);
                        i--;
                    }
                }

            }
            syncListener.syncRunnable.requestCallback.downloadCallback.shelf.updateSavedChapters(syncListener.syncRunnable.requestCallback.downloadCallback.holder, syncListener.syncRunnable.core, audioUserChapters, syncListener.downloadInfos);

            // Playback starts only if this row is still progressHolder; otherwise the records are
            // synced and nothing else happens.
            if (syncListener.syncRunnable.requestCallback.downloadCallback.holder == syncListener.syncRunnable.requestCallback.downloadCallback.shelf.progressHolder) {
                syncListener.syncRunnable.requestCallback.downloadCallback.shelf.getActivity().runOnUiThread(new PlaybackStartRunnable(this));
            }
        }
    }

    /**
     * Builds the AudioBook from the row's info, the download infos and the chapter list. It then
     * enqueues it as audio, makes it current, opens PlaybackActivity with request code 100 and
     * marks the row as playing.
     */
    private class PlaybackStartRunnable implements Runnable {
        final ChapterUpdateRunnable updateRunnable;

        PlaybackStartRunnable(ChapterUpdateRunnable updateRunnable)
        {
            this.updateRunnable = updateRunnable;
        }

        @Override
        public void run() {
            final AudioBook audioPlayer = new AudioBook(((UserLibraryInfo) ((LibraryItem) updateRunnable.syncListener.syncRunnable.requestCallback.downloadCallback.holder.getItem()).getData()).toAudioRetrieveLibraryInfo(),
                    ((ListAudioChapterDownloadInfo) updateRunnable.syncListener.syncRunnable.requestCallback.core.getData()).getList(), ((ListAudioChapterInfo) updateRunnable.syncListener.syncRunnable.core.getData()).getList());
            updateRunnable.syncListener.syncRunnable.requestCallback.downloadCallback.shelf.audioPlayer = audioPlayer;
            final AudioIssueReader reader = new AudioIssueReader(updateRunnable.syncListener.syncRunnable.requestCallback.downloadCallback.shelf.getActivity(), audioPlayer, updateRunnable.syncListener.syncRunnable.requestCallback.downloadCallback.shelf.audioPlayerListener);
            // The content type is taken from the player, as in the up-to-date path in onUpToDate.
            final ContentItem item = new ContentItem(reader.getIssue().getIssueCode() , audioPlayer.getContentType(), reader, FileFormat.Audio);
            DownloadService.getInstance().enqueue(item, true);
            audioPlayer.setAsCurrent();
            final Intent intent = new Intent(updateRunnable.syncListener.syncRunnable.requestCallback.downloadCallback.shelf.getActivity(), PlaybackActivity.class);
            updateRunnable.syncListener.syncRunnable.requestCallback.downloadCallback.shelf.startActivityForResult(intent, 100);
            updateRunnable.syncListener.syncRunnable.requestCallback.downloadCallback.shelf.progressHolder.setIconRes(AppResources.DrawableRes.playingIcon);
            updateRunnable.syncListener.syncRunnable.requestCallback.downloadCallback.holder.setDownloading(false);
        }
    }

    /**
     * Bound to the constructing thread's looper; ChapterSyncRunnable runs through it.
     */
    Handler backgroundHandler = new Handler();

    /**
     * The button only closes the alert; FailureResetRunnable resets the row.
     */
    private class NoOpDialogListener implements AlertHelper.AlertCallback {
        final AudioDownloadCallback downloadCallback;

        NoOpDialogListener(AudioDownloadCallback callback)
        {
            this.downloadCallback = callback;
        }
        @Override
        public void onClick() {
        }
    }

    // Plays at once when the saved chapters match the server's revisions, otherwise asks before updating them
    final void checkChapterRevisions(ListItemHolder<LibraryItem> holder, final List<AudioChapterDownloadInfo> downloadInfos, AudioChapterCore core, List<AudioChapterDownloadInfo> chapterDownloads, final SyncCallback callback) {
        // The check matches the server download infos against the saved records by chapter number.
        final ObAudioUserData audioUser = ObAudioUserData.find(SessionManager.getInstance().getSession().getUser().getToken().getUserId(),
                ((UserLibraryInfo) holder.getItem().getData()).getAudioBookID(), getActivity());
        final UserLibraryInfo libraryInfo = (UserLibraryInfo) holder.getItem().getData();
        List<ObAudioChapterData> audioChapters = audioUser.getChapters(getActivity());
        boolean equals = false;
        // With no saved records, the book counts as up to date. With equal counts, each server
        // chapter must find a saved record with the same number and revision. A count mismatch, or
        // any missing or changed chapter, makes it out of date; for example, saved 1 rev 3 and 2
        // rev 3 against server 1 rev 3 and 2 rev 4.
        if (audioChapters.size() == 0) {
            equals = true;
        } else if (downloadInfos.size() == audioChapters.size()) {
            equals = true;
            for (int j2 = 0; j2 < downloadInfos.size(); j2++) {
                boolean revisionChanged = false;
                AudioChapterDownloadInfo downloadInfo = downloadInfos.get(j2);
                for (ObAudioChapterData chapter : audioChapters) {
                    if (chapter.getChapter() != downloadInfo.getNo()) continue;
                    if (chapter.getRevision()!=downloadInfo.getContentRevision()) {
                        equals = false; revisionChanged = true;  break;
                    } else {
                        revisionChanged = true; break;
                    }
                }
                if (!revisionChanged) {
                    equals = false; break;
                }
            }
        }
            final boolean isEqual = equals;
            if (isEqual) {
                callback.onUpToDate();
            }else {
                // The alert's button runs the update. Each saved record whose number matches a
                // server chapter with a different revision has its file deleted and is moved to
                // the new revision. onRevisionsUpdated then continues the chain. No callback is
                // given for the alert's second argument.
                AlertHelper.showAlert(getActivity(), false, DownloadedBookManager.activity.getString(AppResources.StringRes.chapterUpdateTitle), DownloadedBookManager.activity.getString(AppResources.StringRes.chapterUpdateMessage),
                        DownloadedBookManager.activity.getString(AppResources.StringRes.chapterUpdateButton), "", true, false, new AlertHelper.AlertCallback() {
                            @Override
                            public void onClick() {
                                for (ObAudioChapterData audioChapterData : audioUser.getChapters(getActivity())) {
                                    for (AudioChapterDownloadInfo downloadInfo : downloadInfos) {
                                        if (audioChapterData.getChapter() != downloadInfo.getNo() || audioChapterData.getRevision() == downloadInfo.getContentRevision())
                                            continue;
                                        DownloadedBookManager.getInstance2().deleteTarget(new UsageItemAudioChapterInfoAdapter(audioChapterData), false);
                                        audioChapterData.updateToNewRevision(getActivity());
                                    }
                                }
                                // The item is marked as synced to its revision once, after all the
                                // chapters have been updated.
                                DownloadedBookManager.getInstance2().markRevisionSynced(libraryInfo, getActivity());
                                callback.onRevisionsUpdated();
                            }
                        }, null);
            }
    }
}
