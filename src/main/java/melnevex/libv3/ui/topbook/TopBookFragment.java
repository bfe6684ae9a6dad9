/*
 * Shows a ranked list of items for one content type, where 1 selects books, 2 magazines and 3
 * newspapers, with category tabs above the list. The type is stored in the fragment arguments by
 * newInstance and read back in onCreate. loadInitialData then fetches the categories for the tabs
 * and the first paid new-release list. Each type keeps its own widget key, item list and loaded
 * flag. Paid/free switches and category choices rewrite that key and reload, and scrolling to the
 * end pages more items into the same list using that key. A response changes state only after it
 * passes isValidResult.
 */
package melnevex.libv3.ui.topbook;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.app.AppConfig;
import melnevex.lib.callback.ResultListener;
import melnevex.lib.response.ApiError;
import melnevex.library.AppResources;
import melnevex.libv3.api.ServiceHub;
import melnevex.libv3.listener.WidgetClickHandler;
import melnevex.libv3.service.shop.SubWidgetRequestResult;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.service.shop.WidgetRequestResult;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.feature.WidgetRankComparator;
import melnevex.libv3.ui.feature.book.BookItemView;
import melnevex.libv3.ui.feature.book.WidgetInfoItem;
import melnevex.libv3.ui.follow.BaseWidgetFragment;
import melnevex.libv3.ui.topseller.TopSellerTabsView;
import melnevex.libv3.ui.topseller.detail.TopSellerWidgetView;
import melnevex.libv3.utilities.DeepLinkHandler;

/**
 * Reads and writes fields it does not declare, such as items, adapter, listView, tabIndex,
 * pricingMode, isLoadingMore and tabsView; these come from BaseWidgetFragment.
 */
public class TopBookFragment extends BaseWidgetFragment<WidgetInfo> {

    /**
     * Category entries for the tabs. The list stays empty until loadCategories picks the one for
     * the current type, and setupViews passes it to tabsView.
     */
    private List<WidgetInfo> widgets = new ArrayList<>();

    /**
     * Per content type: the widget key the list and its pages are loaded from (empty until a list
     * is loaded), the last result, the items shown and whether the first list has loaded.
     */
    private String bookKey = "", magazineKey = "", newspaperKey = "";
    private WidgetRequestResult bookResult, magazineResult, newspaperResult;
    private List<WidgetInfo> bookWidgets = new ArrayList<>(), magazineWidgets = new ArrayList<>(),
            newspaperWidgets = new ArrayList<>();
    private boolean bookPaidLoaded, magazinePaidLoaded, newspaperPaidLoaded;
    /** Carries out the taps on the rows. */
    private WidgetClickHandler clickHandler;

    /**
     * Stores the content type under KEY_TYPE, and onCreate reads it back. A fragment built with
     * the plain constructor has no arguments, so getArguments() returns null and onCreate fails.
     */
    public static TopBookFragment newInstance(int contentType) {
        TopBookFragment fragment = new TopBookFragment();
        Bundle args = new Bundle();
        args.putInt("KEY_TYPE", contentType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.contentType = getArguments().getInt("KEY_TYPE");
        // Built after contentType is read, because the handler is given the type at construction.
        // The adapter passes this same handler to every row view it creates.
        clickHandler = new WidgetClickHandler(this, spiceManager, contentType);
    }

    @Override
    protected void loadInitialData() {
        // The loaded flags are set only inside a valid response. A later call therefore skips what
        // has already loaded and retries what failed or is still pending.
        if (!categoriesLoaded) {
            loadCategories();
        }

        // Only the list for this fragment's own type is fetched. A type outside 1 to 3 loads the
        // categories alone.
        if (contentType == 1) {
            if(!bookPaidLoaded)loadBookPaid();
        }else if (contentType == 2) {
            if(!magazinePaidLoaded)loadMagazinePaid();
        }else if(contentType == 3){
            if(!newspaperPaidLoaded)loadNewspaperPaid();
        }
    }
    /**
     * First paid load for books. Unlike loadBookPaidService, it also hides the progress indicator,
     * sets bookKey and marks the list as loaded.
     */
    private void loadBookPaid() {
        Log.d("topbook","bookpaid1");
        ServiceHub.Companion.getInstance().getObServiceAPI()
            .getNewReleaseBookPaid(new ResultListener<WidgetRequestResult>() {
                @Override
                public void onSuccess(WidgetRequestResult data) {
                    handleResult(data);
                }

                @Override public void onNotModified(WidgetRequestResult data) {
                    handleNotModified(data);
                }

                // A failure of the request itself only shows a toast with the given message.
                // Unlike an invalid result, it does not hide the progress indicator.
                @Override
                public void onFailure(String message) {
                    Toast.makeText(getActivity(), "token " + message, Toast.LENGTH_SHORT).show();
                }

                public void handleResult(WidgetRequestResult result) {
                    Log.d("topbook","bookpaid");
                    // An invalid result has already shown the fetch error and hidden progress
                    // inside isValidResult, so this method just returns.
                    if (!isValidResult(result)) {
                        return;
                    }

                    hideProgress();
                    // The key is set only after success. Until then bookKey stays empty, so
                    // switchToPaid and switchToFree return early for books.
                    bookKey = "0.newrelease_book_paid";
                    bookResult = result;
                    // bookWidgets is replaced by the list the result returns rather than filled
                    // in. Later paging and loadWidgets add to and clear whatever list this is.
                    bookWidgets = result.getResult().getSubListSubwidgets();
                    updateView(bookWidgets);
                    bookPaidLoaded = true;
                }

                public void handleNotModified(WidgetRequestResult result) {

                }

                @Override
                public void onApiError(ApiError apiError) {
                    Toast.makeText(getActivity(), apiError.getErrorMessage(),
                        Toast.LENGTH_SHORT).show();
                }
            });
    }

    /**
     * Magazine counterpart of loadBookPaid. It also sets the contentType field to 2 before the
     * request is sent.
     */
    private void loadMagazinePaid() {
        contentType = 2;
        ServiceHub.Companion.getInstance().getObServiceAPI()
            .getNewReleaseMagazinePaid(new ResultListener<WidgetRequestResult>() {
                @Override
                public void onSuccess(WidgetRequestResult data) {
                    handleResult(data);
                }

                @Override public void onNotModified(WidgetRequestResult data) {
                    handleNotModified(data);
                }

                @Override
                public void onFailure(String message) {
                    Toast.makeText(getActivity(), "token " + message, Toast.LENGTH_SHORT).show();
                }

                public void handleResult(WidgetRequestResult result) {
                    if (!isValidResult(result)) {
                        return;
                    }

                    hideProgress();
                    magazineKey = "0.newrelease_magazine_paid";
                    magazineResult = result;
                    magazineWidgets = result.getResult().getSubListSubwidgets();
                    updateView(magazineWidgets);
                    magazinePaidLoaded = true;
                }

                public void handleNotModified(WidgetRequestResult result) {

                }

                @Override
                public void onApiError(ApiError apiError) {
                    Toast.makeText(getActivity(), apiError.getErrorMessage(),
                        Toast.LENGTH_SHORT).show();
                }
            });
    }
    /**
     * Newspaper counterpart of loadBookPaid, in the same order: validate, hide progress, set the
     * key, show the list, then mark it loaded.
     */
    private void loadNewspaperPaid() {
        ServiceHub.Companion.getInstance().getObServiceAPI()
            .getNewReleaseNewspaperPaid(new ResultListener<WidgetRequestResult>() {
                @Override
                public void onSuccess(WidgetRequestResult data) {
                    handleResult(data);
                }

                @Override
                public void onNotModified(WidgetRequestResult data) {
                    handleNotModified(data);
                }

                @Override
                public void onFailure(String message) {
                    Toast.makeText(getActivity(), "token " + message, Toast.LENGTH_SHORT).show();
                }

                public void handleResult(WidgetRequestResult result) {
                    if (!isValidResult(result)) {
                        return;
                    }

                    hideProgress();
                    newspaperKey = "0.newrelease_newspaper_paid";
                    newspaperResult = result;
                    newspaperWidgets = result.getResult().getSubListSubwidgets();
                    updateView(newspaperWidgets);
                    newspaperPaidLoaded = true;
                }

                public void handleNotModified(WidgetRequestResult result) {

                }

                @Override
                public void onApiError(ApiError apiError) {
                    Toast.makeText(getActivity(), apiError.getErrorMessage(),
                        Toast.LENGTH_SHORT).show();
                }
            });
    }

    /**
     * Fetches the category tree and builds tab entries for all three types, keeping only the
     * entries for this fragment's contentType.
     */
    private void loadCategories() {
        Log.d("topbook","catload1");
        ServiceHub.Companion.getInstance().getObServiceAPI()
            .getCategoriesTop(new ResultListener<WidgetRequestResult>() {
                @Override
                public void onSuccess(WidgetRequestResult data) {
                    handleResult(data);
                }

                @Override
                public void onNotModified(WidgetRequestResult data) {
                    handleNotModified(data);
                }

                @Override
                public void onFailure(String message) {
                    Toast.makeText(getActivity(), "token " + message, Toast.LENGTH_SHORT).show();
                }

                public void handleResult(WidgetRequestResult result) {
                    Log.d("topbook","cateload");
                    if (!isValidResult(result)) {
                        return;
                    }

                    // All three lists are built, although only one of them is kept by setWidgets
                    // below.
                    List<WidgetInfo> listBook = new ArrayList<>();
                    List<WidgetInfo> listMagazine = new ArrayList<>();
                    List<WidgetInfo> listNewspaper = new ArrayList<>();

                    // Each list starts with an "All" entry, followed by the sorted categories
                    WidgetInfo mWidgetInfoAll = new WidgetInfo();
                    // The same "All" instance is shared by all three lists, and only its title is
                    // set.
                    mWidgetInfoAll.setTitle("All");
                    listBook.add(0,mWidgetInfoAll);
                    listMagazine.add(0, mWidgetInfoAll);
                    listNewspaper.add(0, mWidgetInfoAll);
                    List<WidgetInfo> categoryList = new ArrayList<>();
                    List<WidgetInfo> categories = result.getResult().getSubListSubwidgets();


                    // A top-level category is used only if it has children. Its lowercased title
                    // picks the type by substring, tested in the order book, magazine, newspaper.
                    // A title such as "Books and Magazines" therefore goes to books only, and
                    // titles matching none of the three are dropped.
                    for (int i = 0; i < categories.size(); i++) {
                        if (!categories.get(i).getSubListSubwidgets().isEmpty()) {
                            String key = categories.get(i).getTitle();
                            categoryList.clear();
                            if (key.toLowerCase().contains("book")) {
                                categoryList = categories.get(i).getSubListSubwidgets();
                                Collections.sort(categoryList,new WidgetRankComparator());
                                // Inserting at index 1 keeps "All" first. When two categories
                                // match the same type, the later category's sorted children land
                                // before the earlier one's: [All], then A1, A2, then B1 gives
                                // [All, B1, A1, A2].
                                listBook.addAll(1, categoryList);
                            } else if (key.toLowerCase().contains("magazine")) {
                                categoryList = categories.get(i).getSubListSubwidgets();
                                Collections.sort(categoryList,new WidgetRankComparator());
                                listMagazine.addAll(1, categoryList);
                            } else if (key.toLowerCase().contains("newspaper")) {
                                categoryList = categories.get(i).getSubListSubwidgets();
                                Collections.sort(categoryList,new WidgetRankComparator());
                                listNewspaper.addAll(1, categoryList);
                            }
                        }
                    }

                    // Only the list for the current type is kept. For a type outside 1 to 3,
                    // widgets stays as it was.
                    if(contentType == 1)setWidgets(listBook);
                    if(contentType == 2)setWidgets(listMagazine);
                    if(contentType == 3)setWidgets(listNewspaper);

                    // Set only after a valid response, so loadInitialData fetches the categories
                    // again after a failure.
                    categoriesLoaded = true;
                }

                public void handleNotModified(WidgetRequestResult result) {

                }

                @Override
                public void onApiError(ApiError apiError) {
                    Toast.makeText(getActivity(), apiError.getErrorMessage(),
                        Toast.LENGTH_SHORT).show();
                }
            });
    }

    /**
     * Accepts a result only when both its body and its child list are non-null. A null result, or
     * any exception thrown by the getters, is treated like missing data: the error toast is shown,
     * progress is hidden and false is returned, so every caller simply returns.
     */
    private boolean isValidResult(WidgetRequestResult result) {
        try {
            if (result.getResult() != null && result.getResult().getSubListSubwidgets() != null) {
                return true;
            } else {
                showFetchError();
                return false;
            }
        } catch (Exception e) {
            showFetchError();
            return false;
        }
    }

    /**
     * Used by every invalid-response path. It also hides the progress indicator, so the screen
     * stops showing a load after an error.
     */
    private void showFetchError() {
        Toast.makeText(getActivity(), "Fetch data error.", Toast.LENGTH_LONG).show();
        hideProgress();
    }

    @Override
    protected void setupAdapter() {
        // Resource id 0 is passed because getView builds its rows itself instead of inflating a
        // layout. getCount reads items rather than the adapter's own storage, so the rows always
        // reflect the inherited items list.
        adapter = new ArrayAdapter<WidgetInfo>(getActivity(), 0) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // A recycled row is reused as it is. The cast below assumes the row was built
                // under the same AppConfig.useBookItemView setting as the current one.
                if (convertView == null) {
                    if (AppConfig.useBookItemView) {
                        convertView =
                            new BookItemView(getContext(), spiceManager, clickHandler, contentType);
                    } else {
                        convertView =
                            new TopSellerWidgetView(getContext(), spiceManager, clickHandler,
                                contentType);
                    }
                }

                if (AppConfig.useBookItemView) {
                    BookItemView itemView = (BookItemView) convertView;
                    // Each bind wraps the item and contentType in a new WidgetInfoItem.
                    itemView.bindItem(new WidgetInfoItem(items.get(position), contentType));
                    itemView.setRatingVisible(true);
                } else {
                    TopSellerWidgetView itemView = (TopSellerWidgetView) convertView;
                    itemView.bind(new WidgetInfoItem(items.get(position), contentType));
                    // setIndex receives the 0-based list position of the row.
                    itemView.setIndex(position);
                }
                // selectedPosition ends up as the last position the list rendered, which is not
                // necessarily the row that was tapped.
                selectedPosition = position;
                return convertView;
            }

            @Override
            public int getCount() {
                return items.size();
            }
        };

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
                // Passes the tapped item and its position, along with the current title text, to
                // openWidget.
                openWidget(items.get(position), contentType, titleView.getText().toString(),
                    position);
            }
        });


        // Scroll events reach this listener through the tabs helper of FragmentTabs, and paging is
        // driven from here.
        FragmentTabs.getTabsHelper().attachScrollListener(listView, new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {

                // lastItem is one past the last visible row. A value of 0 means nothing is laid
                // out yet.
                int lastItem = firstVisibleItem + visibleItemCount;

                if (lastItem == 0) {
                    return;
                }
                // Reached the end of the list: request the next page
                if (lastItem == totalItemCount && !isLoadingMore) {
                    // Example: with 40 rows above, 8 visible and 48 in total, lastItem is 48 and
                    // equals totalItemCount. The next 48 items are then requested starting at
                    // offset 48. isLoadingMore is set first so that scroll callbacks arriving
                    // before the response do not send the same request again.
                    isLoadingMore = true;
                    int limit = 48;
                    loadMoreWidgets(totalItemCount, limit, contentType);
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
        });
    }

    @Override
    protected void loadWidgets(String widgetKey) {
        ServiceHub.Companion.getInstance().getObServiceAPI()
            .getWidget(widgetKey, new ResultListener<WidgetRequestResult>() {
                @Override
                public void onSuccess(WidgetRequestResult data) {
                    handleResult(data);
                }

                @Override
                public void onNotModified(WidgetRequestResult data) {
                    handleNotModified(data);
                }

                public void handleResult(WidgetRequestResult result) {
                    if (!isValidResult(result)) {
                        return;
                    }

                    switch (tabIndex) {
                        case 1:
                            bookWidgets.clear();
                            bookWidgets.addAll(result.getResult().getSubListSubwidgets());
                            updateView(bookWidgets);
                            refreshList();
                            break;

                        case 2:
                            magazineWidgets.clear();
                            magazineWidgets.addAll(result.getResult().getSubListSubwidgets());
                            updateView(magazineWidgets);
                            refreshList();
                            break;
                        case 3:
                            newspaperWidgets.clear();
                            newspaperWidgets.addAll(result.getResult().getSubListSubwidgets());
                            updateView(newspaperWidgets);
                            refreshList();
                            break;
                        // A tabIndex outside 1 to 3 discards the result.
                        default:
                            break;
                    }
                }

                @Override
                public void onFailure(String message) {
                }

                @Override
                public void onApiError(ApiError apiError) {
                }

                public void handleNotModified(WidgetRequestResult result) {

                }
            });
    }

    /**
     * Turns the current list of the given type to its paid form by rewriting its key. Keys
     * containing "newrelease" go back to the fixed paid key and load directly. Other keys have
     * ".new.free" replaced: for "12.new.free" the index is 2, giving "12.new.paid", which is
     * loaded through setTabAndLoad. An empty key, or a key with neither form, leaves everything
     * unchanged.
     */
    @Override
    protected void switchToPaid(int index) {

        switch (index) {
            case 1:
                if(bookKey.isEmpty()){
                    Log.d("startservice","failll");
                    return;
                }
                // The "newrelease" test lowercases the key first, so it ignores case; the
                // ".new.free" search below is case-sensitive.
                if (bookKey.toLowerCase().contains("newrelease")) {
                    bookKey = "0.newrelease_book_paid";
                    loadBookPaidService();
                } else {
                    int index_ = bookKey.indexOf(".new.free");
                    if(index_!=-1){
                        String key_ = bookKey.substring(0,index_)+".new.paid";
                        bookKey = key_;
                        setTabAndLoad(bookKey, 1);
                    }
                }
                break;

            case 2:
                if(magazineKey.isEmpty()){
                    return;
                }
                if (magazineKey.toLowerCase().contains("newrelease")) {
                    magazineKey = "0.newrelease_magazine_paid";
                    loadMagazinePaidService();
                } else {
                    int index_ = magazineKey.indexOf(".new.free");
                    if(index_!=-1){
                        String key_ = magazineKey.substring(0,index_)+".new.paid";
                        magazineKey = key_;
                        setTabAndLoad(magazineKey, 2);
                    }
                }
                break;
            case 3:
                if(newspaperKey.isEmpty()){
                    return;
                }
                if (newspaperKey.toLowerCase().contains("newrelease")) {
                    newspaperKey = "0.newrelease_newspaper_paid";
                    loadNewspaperPaidService();
                } else {
                    int index_ = newspaperKey.indexOf(".new.free");
                    if(index_!=-1){
                        String key_ = newspaperKey.substring(0,index_)+".new.paid";
                        newspaperKey = key_;
                        setTabAndLoad(newspaperKey, 3);
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Mirror of switchToPaid. Keys containing "newrelease" become the fixed free key and load
     * through loadBookFree, loadMagazineFree or loadNewspaperFree. Other keys have ".new.paid"
     * replaced by ".new.free", so "12.new.paid" becomes "12.new.free".
     */
    @Override
    protected void switchToFree(int index) {
        switch (index) {
            case 1:
                if(bookKey.isEmpty()){
                    return;
                }
                if (bookKey.toLowerCase().contains("newrelease")) {
                    bookKey = "0.newrelease_book_free";
                    loadBookFree();
                } else {
                    int index_ = bookKey.indexOf(".new.paid");
                    if(index_!=-1){
                        String key_ = bookKey.substring(0,index_)+".new.free";
                        bookKey = key_;
                        setTabAndLoad(bookKey, 1);
                    }
                }
                break;

            case 2:
                if(magazineKey.isEmpty()){
                    return;
                }
                if (magazineKey.toLowerCase().contains("newrelease")) {
                    magazineKey = "0.newrelease_magazine_free";
                    loadMagazineFree();
                } else {
                    int index_ = magazineKey.indexOf(".new.paid");
                    if(index_!=-1){
                        String key_ = magazineKey.substring(0,index_)+".new.free";
                        magazineKey = key_;
                        setTabAndLoad(magazineKey, 2);
                    }
                }
                break;
            case 3:
                if(newspaperKey.isEmpty()){
                    return;
                }
                if (newspaperKey.toLowerCase().contains("newrelease")) {
                    newspaperKey = "0.newrelease_newspaper_free";
                    loadNewspaperFree();
                } else {
                    int index_ = newspaperKey.indexOf(".new.paid");
                    if(index_!=-1){
                        String key_ = newspaperKey.substring(0,index_)+".new.free";
                        newspaperKey = key_;
                        setTabAndLoad(newspaperKey, 3);
                    }
                }
                break;
            default:
                break;
        }
    }

    // pricing 0 selects the paid list, anything else the free one
    @Override protected void loadTabService(int pricing,int index) {
        // The key is set before the request, so paging and later paid/free switches read the new
        // key even while the response is pending. An index outside 1 to 3 does nothing.
        switch (index) {
            case 1:
                if (pricing == 0) {
                    bookKey = "0.newrelease_book_paid";
                    loadBookPaidService();
                    break;
                }
                bookKey = "0.newrelease_book_free";
                loadBookFree();
                break;
            case 2:
                if (pricing == 0) {
                    magazineKey = "0.newrelease_magazine_paid";
                    loadMagazinePaidService();
                    break;
                }
                magazineKey = "0.newrelease_magazine_free";
                loadMagazineFree();
                break;
            case 3:
                if (pricing == 0) {
                    newspaperKey = "0.newrelease_newspaper_paid";
                    loadNewspaperPaidService();
                    break;
                }
                newspaperKey = "0.newrelease_newspaper_free";
                loadNewspaperFree();
                break;
            default:
                break;
        }
    }

    /**
     * Free new-release books. Unlike loadBookPaid, it neither hides progress nor sets the key or
     * the loaded flag.
     */
    private void loadBookFree() {
        ServiceHub.Companion.getInstance().getObServiceAPI()
            .getNewReleaseBookFree(new ResultListener<WidgetRequestResult>() {
                @Override
                public void onSuccess(WidgetRequestResult data) {
                    handleResult(data);
                }

                @Override public void onNotModified(WidgetRequestResult data) {
                    handleNotModified(data);
                }

                @Override
                public void onFailure(String message) {
                    Toast.makeText(getActivity(), "token " + message, Toast.LENGTH_SHORT).show();
                }

                public void handleResult(WidgetRequestResult result) {
                    Log.d("startservice","freesuccess");
                    if (!isValidResult(result)) {
                        return;
                    }
                    // bookKey is not touched here, because both callers, loadTabService and
                    // switchToFree, set it before calling.
                    bookResult = result;
                    bookWidgets = result.getResult().getSubListSubwidgets();
                    updateView(bookWidgets);

                }

                public void handleNotModified(WidgetRequestResult result) {

                }

                @Override
                public void onApiError(ApiError apiError) {
                    Log.d("startservice","fail2"+apiError.getErrorMessage());
                }
            });
    }


    /**
     * Paid new-release reload used by switchToPaid and loadTabService. It handles the response
     * like loadBookFree and leaves bookPaidLoaded unchanged.
     */
    private void loadBookPaidService() {
        ServiceHub.Companion.getInstance().getObServiceAPI()
            .getNewReleaseBookPaid(new ResultListener<WidgetRequestResult>() {
                @Override public void onSuccess(final WidgetRequestResult data) {
                    handleResult(data);
                }

                @Override public void onNotModified(WidgetRequestResult data) {
                    handleNotModified(data);
                }

                @Override
                public void onFailure(String message) {
                    Toast.makeText(getActivity(), "token " + message, Toast.LENGTH_SHORT).show();
                }

                public void handleResult(WidgetRequestResult result) {
                    Log.d("startservice","paidsuccess");
                    if (!isValidResult(result)) {
                        return;
                    }
                    bookResult = result;
                    bookWidgets = result.getResult().getSubListSubwidgets();
                    updateView(bookWidgets);
                }

                public void handleNotModified(WidgetRequestResult result) {

                }

                @Override
                public void onApiError(ApiError apiError) {
                    Toast.makeText(getActivity(), apiError.getErrorMessage(),
                        Toast.LENGTH_SHORT).show();
                }
            });
    }

    /**
     * Magazine counterpart of loadBookPaidService; magazineKey is set by the caller.
     */
    private void loadMagazinePaidService() {
        ServiceHub.Companion.getInstance().getObServiceAPI()
            .getNewReleaseMagazinePaid(new ResultListener<WidgetRequestResult>() {
                @Override public void onSuccess(final WidgetRequestResult data) {
                    handleResult(data);
                }

                @Override public void onNotModified(WidgetRequestResult data) {
                    handleNotModified(data);
                }

                @Override
                public void onFailure(String message) {
                    Toast.makeText(getActivity(), "token " + message, Toast.LENGTH_SHORT).show();
                }

                public void handleResult(WidgetRequestResult result) {
                    if (!isValidResult(result)) {
                        return;
                    }
                    magazineResult = result;
                    magazineWidgets = result.getResult().getSubListSubwidgets();
                    updateView(magazineWidgets);
                }

                public void handleNotModified(WidgetRequestResult result) {

                }

                @Override
                public void onApiError(ApiError apiError) {
                    Toast.makeText(getActivity(), apiError.getErrorMessage(),
                        Toast.LENGTH_SHORT).show();
                }
            });
    }

    /**
     * Magazine counterpart of loadBookFree; magazineKey is set by the caller.
     */
    private void loadMagazineFree() {
        ServiceHub.Companion.getInstance().getObServiceAPI()
            .getNewReleaseMagazineFree(new ResultListener<WidgetRequestResult>() {
                @Override public void onSuccess(WidgetRequestResult data) {
                    handleResult(data);
                }

                @Override public void onNotModified(WidgetRequestResult data) {
                    handleNotModified(data);
                }

                @Override
                public void onFailure(String message) {
                    Toast.makeText(getActivity(), "token " + message, Toast.LENGTH_SHORT).show();
                }

                public void handleResult(WidgetRequestResult result) {
                    if (!isValidResult(result)) {
                        return;
                    }
                    magazineResult = result;
                    magazineWidgets = result.getResult().getSubListSubwidgets();
                    updateView(magazineWidgets);

                }

                public void handleNotModified(WidgetRequestResult result) {

                }

                @Override
                public void onApiError(ApiError apiError) {
                    Toast.makeText(getActivity(), apiError.getErrorMessage(),
                        Toast.LENGTH_SHORT).show();
                }
            });
    }

    /**
     * Newspaper counterpart of loadBookPaidService; newspaperKey is set by the caller.
     */
    private void loadNewspaperPaidService() {
        ServiceHub.Companion.getInstance().getObServiceAPI()
            .getNewReleaseNewspaperPaid(new ResultListener<WidgetRequestResult>() {
                @Override public void onSuccess(final WidgetRequestResult data) {
                    handleResult(data);
                }

                @Override public void onNotModified(WidgetRequestResult data) {
                    handleNotModified(data);
                }

                @Override
                public void onFailure(String message) {
                    Toast.makeText(getActivity(), "token " + message, Toast.LENGTH_SHORT).show();
                }

                public void handleResult(WidgetRequestResult result) {
                    if (!isValidResult(result)) {
                        return;
                    }
                    newspaperResult = result;
                    newspaperWidgets = result.getResult().getSubListSubwidgets();
                    updateView(newspaperWidgets);
                }

                public void handleNotModified(WidgetRequestResult result) {

                }

                @Override
                public void onApiError(ApiError apiError) {
                    Toast.makeText(getActivity(), apiError.getErrorMessage(),
                        Toast.LENGTH_SHORT).show();
                }
            });
    }

    /**
     * Newspaper counterpart of loadBookFree, with an extra message when the free list is empty.
     */
    private void loadNewspaperFree() {
        ServiceHub.Companion.getInstance().getObServiceAPI()
            .getNewReleaseNewspaperFree(new ResultListener<WidgetRequestResult>() {
                @Override public void onSuccess(WidgetRequestResult data) {
                    handleResult(data);
                }

                @Override public void onNotModified(WidgetRequestResult data) {
                    handleNotModified(data);
                }

                @Override
                public void onFailure(String message) {
                    Toast.makeText(getActivity(), "token " + message, Toast.LENGTH_SHORT).show();
                }

                public void handleResult(WidgetRequestResult result) {
                    if (!isValidResult(result)) {
                        return;
                    }
                    newspaperResult = result;
                    newspaperWidgets = result.getResult().getSubListSubwidgets();
                    // An empty free list shows a message but is still passed to updateView.
                    if(newspaperWidgets.size()==0){
                        Toast.makeText(getActivity(), "Non of Free Newspaper",
                                Toast.LENGTH_SHORT).show();
                    }
                    updateView(newspaperWidgets);

                }

                public void handleNotModified(WidgetRequestResult result) {

                }

                @Override
                public void onApiError(ApiError apiError) {
                    Toast.makeText(getActivity(), apiError.getErrorMessage(),
                            Toast.LENGTH_SHORT).show();
                }
            });
    }

    @Override
    protected void setupViews(View rootView) {
        // tabsView is built and given its listeners only once. Each later call only passes the
        // current widgets and shows the tabs again. setWidgets just stores the list, so this is
        // where the list reaches tabsView.
        if (tabsView == null) {
            tabsView = new TopSellerTabsView(rootView,AppResources.Layout.top_seller_tabs,false);
            tabsView.setTabListener(tabSelectListener);
            tabsView.setSectionListener(tabChangeListener);
        }
        tabsView.setWidgets(widgets);
        tabsView.show();
    }

    public void setWidgets(List<WidgetInfo> widgets) {
        this.widgets = widgets;
    }

    /**
     * A contentType outside 1 to 3 opens nothing.
     */
    public void openWidget(WidgetInfo widget, int contentType, String title,
        int selectedItem) {
        // The contentType parameter only picks the branch. The field this.contentType is what gets
        // forwarded, along with that type's list and the tapped position.
        if (contentType == 1) {
            // The whole list of the matching type is passed together with the tapped position, the
            // field contentType and the item's mature flag.
            DeepLinkHandler.openDeepLinkDefault(widget.getLinkUrl(), bookWidgets, selectedItem, getActivity(),spiceManager,this.contentType,widget.isMatureContent());
        } else if (contentType == 2) {
            DeepLinkHandler.openDeepLinkDefault(widget.getLinkUrl(), magazineWidgets, selectedItem, getActivity(),spiceManager,this.contentType,widget.isMatureContent());
        }else if (contentType == 3) {
            DeepLinkHandler.openDeepLinkDefault(widget.getLinkUrl(), newspaperWidgets, selectedItem, getActivity(),spiceManager,this.contentType,widget.isMatureContent());
        }
    }

    /**
     * Routes a page request to the list of the given type. Each branch reads that type's current
     * key, so paging continues whichever paid, free or category list was last set.
     */
    public void loadMoreWidgets(int offset, int limit, int contentType) {
        if (contentType == 1) {
            loadMoreBookWidgets(offset, limit);
        } else if (contentType == 2) {
            loadMoreMagazineWidgets(offset, limit);
        }else if (contentType == 3) {
            loadMoreNewspaperWidgets(offset, limit);
        }
    }

    private void loadMoreBookWidgets(int offset, int limit) {
        ServiceHub.Companion.getInstance().getObServiceAPI().getSubWidgets(bookKey, offset, limit, new ResultListener<SubWidgetRequestResult>() {
            @Override public void onSuccess(SubWidgetRequestResult data) {
                handleResult(data);
            }

            @Override public void onNotModified(SubWidgetRequestResult data) {
                handleNotModified(data);
            }

            @Override public void onFailure(String message) {
                Toast.makeText(getActivity(), "token " + message, Toast.LENGTH_SHORT).show();
            }

            // A page is appended only when the result's list can be read and is non-empty. An
            // exception, a null list or an empty page returns without any change.
            public void handleResult(SubWidgetRequestResult result) {
                List<WidgetInfo> updateWidgets;
                try {
                    updateWidgets = result.getResult();
                } catch (Exception e) {
                    return;
                }

                if (updateWidgets == null) {
                    return;
                }

                if (result.getResult().size() == 0) {
                    return;
                }

                // Appended after the rows already shown, which matches the offset: the offset was
                // the row count when the page was requested.
                bookWidgets.addAll(result.getResult());
                updateView(bookWidgets);

            }

            public void handleNotModified(SubWidgetRequestResult result) {

            }

            @Override public void onApiError(ApiError apiError) {
                Toast.makeText(getActivity(), apiError.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Magazine counterpart of loadMoreBookWidgets, using magazineKey.
     */
    private void loadMoreMagazineWidgets(int offset, int limit) {
        ServiceHub.Companion.getInstance().getObServiceAPI().getSubWidgets(magazineKey, offset, limit, new ResultListener<SubWidgetRequestResult>() {
            @Override public void onSuccess(SubWidgetRequestResult data) {
                handleResult(data);
            }

            @Override public void onNotModified(SubWidgetRequestResult data) {
                handleNotModified(data);
            }

            @Override public void onFailure(String message) {
                Toast.makeText(getActivity(), "token " + message, Toast.LENGTH_SHORT).show();
            }

            public void handleResult(SubWidgetRequestResult result) {
                List<WidgetInfo> updateWidgets;
                try {
                    updateWidgets = result.getResult();
                } catch (Exception e) {
                    return;
                }

                if (updateWidgets == null) {
                    return;
                }

                if (result.getResult().size() == 0) {
                    return;
                }

                magazineWidgets.addAll(result.getResult());
                updateView(magazineWidgets);

            }

            public void handleNotModified(SubWidgetRequestResult result) {

            }

            @Override public void onApiError(ApiError apiError) {
                Toast.makeText(getActivity(), apiError.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Newspaper counterpart of loadMoreBookWidgets, using newspaperKey.
     */
    private void loadMoreNewspaperWidgets(int offset, int limit) {
        ServiceHub.Companion.getInstance().getObServiceAPI().getSubWidgets(newspaperKey, offset, limit, new ResultListener<SubWidgetRequestResult>() {
            @Override public void onSuccess(SubWidgetRequestResult data) {
                handleResult(data);
            }

            @Override public void onNotModified(SubWidgetRequestResult data) {
                handleNotModified(data);
            }

            @Override public void onFailure(String message) {
                Toast.makeText(getActivity(), "token " + message, Toast.LENGTH_SHORT).show();
            }

            public void handleResult(SubWidgetRequestResult result) {
                List<WidgetInfo> updateWidgets;
                try {
                    updateWidgets = result.getResult();
                } catch (Exception e) {
                    return;
                }

                if (updateWidgets == null) {
                    return;
                }

                if (result.getResult().size() == 0) {
                    return;
                }

                newspaperWidgets.addAll(result.getResult());
                updateView(newspaperWidgets);

            }

            public void handleNotModified(SubWidgetRequestResult result) {

            }

            @Override public void onApiError(ApiError apiError) {
                Toast.makeText(getActivity(), apiError.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds a category key from the pricing mode. With pricingMode 0 and key "7" it loads
     * "7.new.paid"; any other mode loads "7.new.free". The index passed is contentType, so the key
     * is stored for this fragment's own type.
     */
    @Override protected void loadTabWithPricing(String key) {
        if (pricingMode == 0) {
            setTabAndLoad(key+".new.paid", contentType);
        } else {
            setTabAndLoad(key+".new.free", contentType);
        }
    }

    /**
     * Stores the key for the given type and sets tabIndex, so the response from loadWidgets lands
     * in that type's list. It then updates the tabs and starts the load. For an index outside 1 to
     * 3, no key is stored and loadWidgets drops the response in its default case.
     */
    public void setTabAndLoad(String key,int index){
        tabIndex = index;
        switch (tabIndex) {
            case 1:
                bookKey = key;
                updateTabs();
                break;
            case 2:
                magazineKey = key;
                updateTabs();
                break;
            case 3:
                newspaperKey = key;
                updateTabs();
                break;
            default:
                break;
        }
        // Reached from every branch, including the default one, so the request is always sent.
        loadWidgets(key);
    }
}
