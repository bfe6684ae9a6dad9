/*
 * Shows a grid of back issues and loads more from the shop service whenever the grid is scrolled
 * to its end. The grid adapter reads straight from the books list, so each new page is appended
 * there and then announced with notifyDataSetChanged. Paging takes two requests. The first returns
 * issue codes: meta books for type 1, magazine issues otherwise. The second fetches full book info
 * for those codes, which is put back into code order and appended. The loadingMore flag is shared
 * by the scroll listener and every callback, so only one page is in flight at a time.
 */
package melnevex.libv3.ui.topseller;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import app.auth.SessionManager;
import melnevex.libv3.listener.BookSelectListener;
import melnevex.lib.analytics.BaseFragmentHost;
import melnevex.lib.callback.ResultListener;
import melnevex.lib.response.ApiError;
import melnevex.library.AppResources;
import melnevex.library.ContentActionListener;
import melnevex.libv3.api.ServiceHub;
import melnevex.libv3.listener.WidgetClickHandler;
import melnevex.libv3.service.shop.BookInfo;
import melnevex.libv3.service.shop.BookRequestResult;
import melnevex.libv3.service.shop.MagazineIssueRequestResult;
import melnevex.libv3.service.shop.MagazineRequestResult;
import melnevex.libv3.service.shop.MetaBookRequestResult;
import melnevex.libv3.service.shop.MetaMagazineIssueInfo;
import melnevex.libv3.service.shop.MetaMagazineIssueRequestResult;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.ui.feature.book.BookItemView;
import melnevex.libv3.ui.feature.book.BookInfoAdapter;
import melnevex.libv3.utilities.DownloadedBookManager;

/**
 * Grid of back issues that loads further pages from the shop service as the user scrolls. type 1
 * pages meta books; any other value pages magazine issues.
 */
public class BackIssueFragment extends BaseFragmentHost {
    /**
     * Backing list for the grid. The constructor replaces it with the caller's own list, so
     * appended pages also show up in that list.
     */
    private List<BookInfo> books = new ArrayList<>();
    /**
     * Issue codes from the most recent page request. Each success replaces them, and
     * loadIssueDetails reads them.
     */
    private List<MetaMagazineIssueInfo> issues = new ArrayList<>();
    /**
     * Handed to every grid cell. It is built in the constructor, so it stays null when the
     * no-argument constructor is used.
     */
    private WidgetClickHandler clickHandler;
    private View rootView;
    /**
     * A value of 1 pages meta books and resolves them with getBooksByCodes. Any other value pages
     * magazine issues. The same value is also passed to the click handler, the cells and the
     * library check.
     */
    private int type;
    /**
     * Held per instance and set by the constructor.
     */
    private String issueType;
    /**
     * True from the moment a page is requested until it is appended or a request fails.
     */
    private boolean loadingMore = false;
    private ArrayAdapter<BookInfo> adapter;
    /**
     * Started in onStart and stopped in onStop. The click handler and every grid cell share it.
     */
    private SpiceManager spiceManager = new
            SpiceManager(JacksonSpringAndroidSpiceService.class);
    private ContentActionListener emptyListener = new ContentActionListener() {
        @Override
        public void onRefresh() {

        }

        @Override
        public void onClose() {

        }

        @Override
        public void onBookSelected(BookInfo book, int position) {

        }

        @Override
        public void onWidgetClicked(WidgetInfo widget, int position) {

        }

        @Override
        public void onTagSelected(String tag, String tagCode, int position) {

        }

        @Override
        public void onCheckedChanged(String widgetCode, boolean isChecked) {

        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onScrollTop() {

        }

        @Override
        public void onScrollBottom() {

        }

        @Override
        public void onVisibilityChanged(boolean visible) {

        }

        @Override
        public void onEmpty() {

        }

        @Override
        public void onConnected() {

        }

        @Override
        public void onDisconnected() {

        }

        @Override
        public void onProgressChanged(int percentage, int it) {

        }

        @Override
        public void onLogin() {

        }

        @Override
        public void onLogout() {

        }

        @Override
        public void onSubscribe() {

        }

        @Override
        public void onUnsubscribe() {

        }

        @Override
        public void onDataLoaded() {

        }

        @Override
        public void onError() {

        }

        @Override
        public void onSearch(String query) {

        }

        @Override
        public void onPause() {

        }

        @Override
        public void onResume() {

        }

        @Override
        public void onLikeClick(View view, String code, String type, int position) {

        }

        @Override
        public void onFollowClick(View view, String code, String type, int position) {

        }

        @Override
        public void onAuthorClick(View view, String code, String type, int position) {

        }

        @Override
        public void onShareClick(View view, String code, String type, int position) {

        }

        @Override
        public void onReadClick(View view, String code, String type, int position) {

        }

        @Override
        public void onDownloadClick(View view, String code, String type, int position) {

        }

        @Override
        public void onCommentClick(View view, String code, String type, int position) {

        }

        @Override
        public void onRetry() {

        }

        @Override
        public void onHide() {

        }

        @Override
        public void onShow() {

        }

        @Override
        public void onBookClick(View view, String code, String type, int position) {

        }
    };
    private BookSelectListener bookSelectListener;
    private MagazineRequestResult magazineResult;

    /**
     * Keeps the caller's list itself rather than a copy, so later appends change it too. type is
     * assigned before the click handler is built because the handler reads it.
     */
    public BackIssueFragment(List<BookInfo> books, int type, String issueType, MagazineRequestResult magazineResult, BookSelectListener bookSelectListener) {
        this.books = books;
        this.type = type;
        this.issueType = issueType;
        this.magazineResult = magazineResult;
        clickHandler = new WidgetClickHandler(this, spiceManager, this.type);
        this.bookSelectListener = bookSelectListener;
    }

    /**
     * Leaves books empty, type 0, and clickHandler, magazineResult and bookSelectListener null.
     */
    public BackIssueFragment() {
    }

    @Override
    protected String getScreenName() {
        return null;
    }

    @Override
    protected void createContent() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.crashlytics.android.Crashlytics.setString("Current_Screen","See All Back Issue");
        getTracker().trackScreen("Screen - Back Issues");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(AppResources.Layout.back_issue_fragment, container, false);
        // initGrid looks up views in rootView, so it must run after the inflate.
        initGrid();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Binds the request manager to the hosting activity while the screen is visible; onStop
        // releases it.
        spiceManager.start(getActivity());
    }

    @Override
    public void onStop() {
        spiceManager.shouldStop();
        // Drops decoded images from the shared ImageLoader memory cache once the screen is no
        // longer visible.
        ImageLoader.getInstance().clearMemoryCache();
        super.onStop();
    }

    private void initGrid() {
        GridView gridView = (GridView) rootView.findViewById(AppResources.Id.back_issue_grid);
        // Uses resource id 0 and no backing array. getView and getCount are overridden to read the
        // books field, so the ArrayAdapter's own storage stays empty and notifyDataSetChanged
        // reflects appends to books.
        adapter = new ArrayAdapter<BookInfo>(getActivity(), 0) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View localView = convertView;

                if (localView == null) {
                    // Only builds a new cell when no recycled one is offered. A new cell gets the
                    // shared spice manager, click handler and type.
                    localView = new BookItemView(getContext(), spiceManager, clickHandler, type);
                }

                BookItemView itemView = (BookItemView) localView;
                // canOpenIssue decides, for each book, whether the signed-in user already has this
                // issue in the library.
                itemView.bindBookInfo(books.get(position), canOpenIssue(books.get(position)));
                itemView.bindItem(new BookInfoAdapter(books.get(position), type));

                return localView;
            }

            @Override
            public int getCount() {
                return books.size();
            }
        };

        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The grid position indexes books directly. Taps are ignored when no listener was
                // supplied.
                if (bookSelectListener != null) {
                    bookSelectListener.onBookSelected(books.get(i));
                }
            }
        });

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // One past the index of the last visible cell. For example, with 20 cells, the
                // first visible at 12 and 8 visible, it is 20, which equals the total, so the end
                // has been reached.
                int lastIdx = firstVisibleItem + visibleItemCount;

                // Nothing is laid out yet (for example an empty grid), so there is no end to page
                // from.
                if(lastIdx == 0){
                    return;
                }

                if (lastIdx == totalItemCount) {
                    // Blocks repeated requests while onScroll keeps firing at the bottom.
                    // appendBooks and failure callbacks clear it. An empty page leaves it set, so
                    // no later page is requested.
                    if (loadingMore == false) {
                        loadingMore = true;
                        // Asks for 29 more items starting at the current count, for example
                        // loadPage(20, 29) after 20 items.
                        loadPage(totalItemCount, 29);
                    }
                }

            }
        });
    }

    /**
     * Appends a resolved page to the shared list and refreshes the grid. It then clears
     * loadingMore so the next scroll to the end can request again. The parameter shadows the
     * field, hence this.books.
     */
    private void appendBooks(List<BookInfo> books){
        this.books.addAll(books);
        adapter.notifyDataSetChanged();
        loadingMore = false;
    }

    /**
     * First paging step. Passes index and size through to the listing request that type selects.
     */
    private void loadPage(int index, int size){
        if (type == 1) {
            loadMetaBooks(issueType, index, size);
        } else{
            loadMagazineIssues(issueType, index, size);
        }
    }

    /**
     * Second paging step. Turns the codes from the last page into full book info and appends it.
     * Returns early when there are no codes, which leaves loadingMore set.
     */
    private void loadIssueDetails(){
        final List<String> codes = new ArrayList<>();
        codes.clear();
        for(int i = 0; i < issues.size(); i++){
            codes.add(issues.get(i).getCode());
        }

        if(codes.size() == 0){
            return;
        }

        if(type == 1) {
            // Type 1 fetches meta book details by code.
            ServiceHub.Companion.getInstance().getObServiceAPI().getBooksByCodes(codes, new ResultListener<BookRequestResult>() {
                @Override
                public void onSuccess(BookRequestResult result) {
                    List<BookInfo> list = new ArrayList<>();
                    List<BookInfo> temp = result.getResult();
                    // Restores the order of codes. For each code, the first matching result is
                    // taken and removed from temp, so a repeated code matches a different entry
                    // each time and a code with no result is skipped. For example, codes [A, B]
                    // with results [B, A] give [A, B].
                    for (int i = 0; i < codes.size(); i++) {
                        for (int j = 0; j < temp.size(); j++) {
                            if (temp.get(j).getCode().equals(codes.get(i))) {
                                list.add(temp.get(j));
                                temp.remove(j);
                                break;
                            }
                        }
                    }
                    appendBooks(list);
                }

                @Override
                public void onFailure(String error) {
                    // Clears the flag so a later scroll to the end can request this page again.
                    loadingMore = false;
                }

                @Override
                public void onApiError(ApiError ApiError) {
                    loadingMore = false;
                }

                @Override
                public void onNotModified(BookRequestResult result) {

                }
            });
        } else{
            // Any other type fetches magazine issue details by code.
            ServiceHub.Companion.getInstance().getObServiceAPI().getMagazineIssues(codes, new ResultListener<MagazineIssueRequestResult>() {
                @Override
                public void onSuccess(MagazineIssueRequestResult result) {
                    List<BookInfo> list = new ArrayList<>();
                    List<BookInfo> temp = result.getResult();
                    // Same code-order matching as the meta book branch.
                    for (int i = 0; i < codes.size(); i++) {
                        for (int j = 0; j < temp.size(); j++) {
                            if (temp.get(j).getCode().equals(codes.get(i))) {
                                list.add(temp.get(j));
                                temp.remove(j);
                                break;
                            }
                        }
                    }
                    appendBooks(list);
                }

                @Override
                public void onFailure(String error) {
                    loadingMore = false;
                }

                @Override
                public void onApiError(ApiError ApiError) {
                    loadingMore = false;
                }

                @Override
                public void onNotModified(MagazineIssueRequestResult result) {

                }
            });
        }
    }

    private void loadMagazineIssues(String code, int index, int size){
        // On success, the returned codes replace issues before loadIssueDetails reads them. An
        // empty page skips the detail request.
        ServiceHub.Companion.getInstance().getObServiceAPI().getMetaMagazineIssue(code, index, size, new ResultListener<MetaMagazineIssueRequestResult>() {
            @Override
            public void onSuccess(MetaMagazineIssueRequestResult result) {
                issues = result.getResult();

                if (issues.size() != 0){
                    loadIssueDetails();
                }

            }

            @Override
            public void onFailure(String error) {
                loadingMore = false;
            }

            @Override
            public void onApiError(ApiError ApiError) {
                loadingMore = false;
            }

            @Override
            public void onNotModified(MetaMagazineIssueRequestResult result) {

            }
        });
    }

    private void loadMetaBooks(String code, int index, int size){
        // Same flow as loadMagazineIssues, but reads the meta book listing used for type 1.
        ServiceHub.Companion.getInstance().getObServiceAPI().getMetaBookDetail(code, index, size, new ResultListener<MetaBookRequestResult>() {
            @Override
            public void onSuccess(MetaBookRequestResult result) {
                issues = result.getResult();

                if (issues.size() != 0){
                    loadIssueDetails();
                }

            }

            @Override
            public void onFailure(String error) {
                loadingMore = false;
            }

            @Override
            public void onApiError(ApiError ApiError) {
                loadingMore = false;
            }

            @Override
            public void onNotModified(MetaBookRequestResult result) {

            }
        });
    }

    /**
     * Returns false for a signed-out user. Otherwise it asks DownloadedBookManager whether this
     * issue code is in the library for this type and the user's id. The login check and the user
     * id come from two different session managers.
     */
    private boolean canOpenIssue(BookInfo info) {
        boolean aValid = false;
        if (SessionManager.getInstance().isLoggedIn()) {
            getActivity().getSupportFragmentManager();

            DownloadedBookManager dbm = DownloadedBookManager.getInstance2();
            aValid = dbm.isAvailableOnLibrary2(getActivity(), type, info.getIssueCode(),
                    melnevex.lib.ookbeeme.service.SessionManager.getInstance().getSession().getUser().getToken().getUserId());
        }
        return aValid;
    }

    @Override
    public void update(Observable observable, Object o) {

    }
}
