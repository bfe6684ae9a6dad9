/*
 * Shows one content type's top-seller list, with a category tab strip, inside the shared
 * widget-list screen of BaseWidgetFragment; the type comes from the "KEY_TYPE" argument, where 1,
 * 2, 3, 4 and 6 select the book, magazine, newspaper, audio and Disney top-seller keys. loadData
 * fetches the category widget once and the type's first list once, storing each result in that
 * type's section, result, list and loaded fields. Scrolling to the end pages more items from the
 * stored section key into the same list. The paid/free switches rewrite the section key and
 * reload, either through a load*Paid method or through setSectionUrl and loadSection, which
 * replaces the list picked by loadType. Every hideLoading also tells the registered
 * RefreshListener.
 */
package melnevex.libv3.ui.topseller;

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
import melnevex.libv3.listener.RefreshListener;
import melnevex.libv3.listener.WidgetClickHandler;
import melnevex.libv3.service.shop.SubWidgetRequestResult;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.service.shop.WidgetRequestResult;
import melnevex.libv3.ui.feature.WidgetRankComparator;
import melnevex.libv3.ui.feature.book.BookItemView;
import melnevex.libv3.ui.feature.book.WidgetInfoItem;
import melnevex.libv3.ui.follow.BaseWidgetFragment;
import melnevex.libv3.ui.topseller.detail.TopSellerWidgetView;
import melnevex.libv3.utilities.DeepLinkHandler;

/**
 * Keeps separate state for each content type, but each instance reads and pages only the lists for
 * the contentType set in onCreate and passed into loads and paging.
 */
public class TopSellerFragment extends BaseWidgetFragment<WidgetInfo> {
    /**
     * Category entries handed to the tab strip by setupTabs; replaced as a whole by setWidgets
     * when the category fetch finishes.
     */
    private List<WidgetInfo> widgets = new ArrayList<>();

    /**
     * Per content type: the section key the list and its pages are loaded from (empty until a
     * list is loaded), the last result, the items shown and whether the first list has loaded.
     */
    private String bookPaidSection = "", magazinePaidSection = "", newspaperPaidSection = "",
            audioPaidSection = "", disneyPaidSection = "";
    /**
     * Kept from each type's first top-seller fetch; loadSection and the page loads do not update
     * these.
     */
    private WidgetRequestResult bookPaidResult, magazinePaidResult, newspaperPaidResult,
            audioPaidResult, disneyPaidResult;
    /**
     * After a first fetch, each list is the result's own sub-widget list rather than a copy, so
     * later page loads and loadSection clear or append to that same object.
     */
    private List<WidgetInfo> bookPaidWidgets = new ArrayList<>(), magazinePaidWidgets = new ArrayList<>(),
            newspaperPaidWidgets = new ArrayList<>(), audioPaidWidgets = new ArrayList<>(),
            disneyPaidWidgets = new ArrayList<>();
    /**
     * Set only after a valid first fetch, so loadData skips that fetch on later calls; a failed or
     * invalid fetch leaves the flag false and the next loadData tries again.
     */
    private boolean bookPaidLoaded, magazinePaidLoaded, newspaperPaidLoaded, audioPaidLoaded,
            disneyPaidLoaded;
    /** The content type whose list the pending section load replaces. */
    private int loadType;
    /** Carries out the taps on the rows. */
    private WidgetClickHandler clickListener;
    /** Told when a list has loaded and the loading indicator is hidden. */
    private RefreshListener refreshListener;

    public TopSellerFragment() {
    }

    /**
     * Builds the fragment with the content type stored under "KEY_TYPE"; onCreate reads it back
     * with getArguments(), so creating the fragment without this factory leaves no arguments to
     * read.
     */
    public static TopSellerFragment newInstance(int type) {
        TopSellerFragment fragment = new TopSellerFragment();
        Bundle args = new Bundle();

        args.putInt("KEY_TYPE", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // contentType has to be set before the click handler is built, because the handler gets
        // the type at construction.
        contentType = getArguments().getInt("KEY_TYPE");
        clickListener = new WidgetClickHandler(this, spiceManager, contentType);
    }

    /**
     * Optional; when it is null, hideLoading only hides the indicator.
     */
    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * Every path that ends loading passes through here, including showFetchError, so the listener
     * hears about failures too, not just successful loads.
     */
    @Override
    public void hideLoading() {
        super.hideLoading();
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    /**
     * Shows the indicator first, then starts up to two independent requests: the categories if not
     * yet loaded and the type's first list if not yet loaded. Each request hides the indicator on
     * its own success, so the first one to succeed ends it.
     */
    @Override
    protected void loadData() {
        showLoading();
        if (!categoriesLoaded) {
            loadCategories();
        }

        // Only types 1, 2, 3, 4 and 6 have a first-list fetch; for any other value only the
        // category request can run.
        if (contentType == 1) {
            if (!bookPaidLoaded) {
                loadBookPaid();
            }
        } else if (contentType == 2) {
            if (!magazinePaidLoaded) {
                loadMagazinePaid();
            }
        } else if(contentType == 3){
            if (!newspaperPaidLoaded) {
                loadNewspaperPaid();
            }
        } else if (contentType == 4) {
            if (!audioPaidLoaded) {
                loadAudioPaid();
            }
        }else if (contentType == 6) {
            if (!disneyPaidLoaded) {
                loadDisneyPaid();
            }
        }
    }

    /**
     * Fetches the first page of the "0.topseller_disney_paid" key; the same success steps appear
     * in the book, magazine, audio and newspaper loaders.
     */
    private void loadDisneyPaid() {
        ServiceHub.Companion
                .getInstance().getObServiceAPI().getWidget(
                "0.topseller_disney_paid", new ResultListener<WidgetRequestResult>() {
                    @Override
                    public void onFailure(String token) {
                        Toast.makeText(getActivity(), "token " + token, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(WidgetRequestResult result) {
                        // An invalid result has already shown the fetch error and hidden the
                        // indicator in isValidResult, so this returns without touching the stored
                        // state.
                        if (!isValidResult(result)) {
                            return;
                        }

                        hideLoading();

                        // Recording the key is what lets loadDisneyPage page the same list and
                        // lets switchToFree/switchToPaid act; while it stays empty those switches
                        // do nothing for this type.
                        disneyPaidSection = "0.topseller_disney_paid";
                        disneyPaidResult = result;
                        // Keeps the result's own list, so page appends in loadDisneyPage land in
                        // the list the screen shows.
                        disneyPaidWidgets = result.getResult().getSubListSubwidgets();
                        updateView(disneyPaidWidgets);
                        disneyPaidLoaded = true;
                    }

                    // A not-modified reply leaves the current list and indicator as they are.
                    @Override
                    public void onNotModified(WidgetRequestResult result) {

                    }

                    @Override
                    public void onApiError(ApiError error) {
                        Toast.makeText(getActivity(), error.getErrorMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
        );
    }

    /**
     * Same flow as loadDisneyPaid, for "0.topseller_book_paid"; the Log.d calls only mark the
     * request and its reply.
     */
    private void loadBookPaid() {

        Log.d("topbook","bookpaid1");
        ServiceHub.Companion
                .getInstance().getObServiceAPI().getWidget(
                "0.topseller_book_paid", new ResultListener<WidgetRequestResult>() {
                    @Override
                    public void onFailure(String token) {
                        Toast.makeText(getActivity(), "token " + token, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(WidgetRequestResult result) {
                        Log.d("topbook","bookpaid");
                        if (!isValidResult(result)) {
                            return;
                        }

                        hideLoading();

                        bookPaidSection = "0.topseller_book_paid";
                        bookPaidResult = result;
                        bookPaidWidgets = result.getResult().getSubListSubwidgets();
                        updateView(bookPaidWidgets);
                        bookPaidLoaded = true;
                    }

                    @Override
                    public void onNotModified(WidgetRequestResult result) {

                    }

                    @Override
                    public void onApiError(ApiError error) {
                        Toast.makeText(getActivity(), error.getErrorMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
        );
    }

    /**
     * Same flow as loadDisneyPaid, for "0.topseller_magazine_paid", and it also writes 2 into
     * contentType before the request.
     */
    private void loadMagazinePaid() {
        contentType = 2;
        ServiceHub.Companion
                .getInstance().getObServiceAPI().getWidget(
                "0.topseller_magazine_paid", new ResultListener<WidgetRequestResult>() {
                    @Override
                    public void onFailure(String token) {
                        Toast.makeText(getActivity(), "token " + token, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(WidgetRequestResult result) {
                        if (!isValidResult(result)) {
                            return;
                        }

                        hideLoading();

                        magazinePaidSection = "0.topseller_magazine_paid";
                        magazinePaidResult = result;
                        magazinePaidWidgets = result.getResult().getSubListSubwidgets();
                        updateView(magazinePaidWidgets);
                        magazinePaidLoaded = true;
                    }

                    @Override
                    public void onNotModified(WidgetRequestResult result) {

                    }

                    @Override
                    public void onApiError(ApiError error) {
                        Toast.makeText(getActivity(), error.getErrorMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
        );

    }

    /**
     * Same flow as loadDisneyPaid, for "0.topseller_audio_paid".
     */
    private void loadAudioPaid() {
        ServiceHub.Companion.getInstance().getObServiceAPI().getWidget("0.topseller_audio_paid", new ResultListener<WidgetRequestResult>() {
            @Override
            public void onFailure(String s) {
                Toast.makeText(getActivity(), "token " + s, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(WidgetRequestResult result) {
                if (!isValidResult(result)) {
                    return;
                }

                hideLoading();

                audioPaidSection = "0.topseller_audio_paid";
                audioPaidResult = result;
                audioPaidWidgets = result.getResult().getSubListSubwidgets();
                updateView(audioPaidWidgets);
                audioPaidLoaded = true;
            }

            @Override
            public void onApiError(ApiError error) {
                Toast.makeText(getActivity(), error.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNotModified(WidgetRequestResult result) {

            }
        });
    }

    /**
     * Uses its own service call instead of getWidget with a key, yet stores
     * "0.topseller_newspaper_paid" as the section so later paging and switching go through the
     * generic key-based calls.
     */
    private void loadNewspaperPaid() {
        ServiceHub.Companion.getInstance().getObServiceAPI().getTopsellerNewspaperPaid(new ResultListener<WidgetRequestResult>() {
            @Override
            public void onFailure(String s) {
                Toast.makeText(getActivity(), "token " + s, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(WidgetRequestResult result) {
                if (!isValidResult(result)) {
                    return;
                }

                hideLoading();

                newspaperPaidSection = "0.topseller_newspaper_paid";
                newspaperPaidResult = result;
                newspaperPaidWidgets = result.getResult().getSubListSubwidgets();
                updateView(newspaperPaidWidgets);
                newspaperPaidLoaded = true;
            }

            @Override
            public void onApiError(ApiError error) {
                Toast.makeText(getActivity(), error.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNotModified(WidgetRequestResult result) {

            }
        });
    }

    /**
     * Builds the category list for the tab strip from the "0.categories_top" widget: each child
     * whose title names a content type is sorted by rank and placed in that type's list under a
     * shared header. Only the list for the current contentType is kept through setWidgets. This
     * success path does not call hideLoading, so the indicator stays up until the type's list
     * arrives or an error hides it.
     */
    private void loadCategories() {
        ServiceHub.Companion.getInstance().getObServiceAPI().getWidget("0.categories_top", new ResultListener<WidgetRequestResult>() {
            @Override
            public void onFailure(String s) {
                Toast.makeText(getActivity(), "token " + s, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(WidgetRequestResult result) {
                Log.d("topbook","cateload");
                if (!isValidResult(result)) {
                    return;
                }
                // tmp holds the sub-list of the last matched category; it starts null so the first
                // pass has nothing to clear.
                List<WidgetInfo> tmp = null;
                List<WidgetInfo> tmpDisney = new ArrayList<>();
                List<WidgetInfo> tmpSection1 = new ArrayList<>();
                List<WidgetInfo> tmpSection2 = new ArrayList<>();
                List<WidgetInfo> tmpSection3 = new ArrayList<>();
                List<WidgetInfo> tmpSection4= new ArrayList<>();
                // One header object is put at index 0 of all five lists, so every list starts with
                // the same titled entry.
                final WidgetInfo header = new WidgetInfo();
                header.setTitle(getResources().getString(AppResources.StringRes.category_header));

                tmpDisney.add(0, header);
                tmpSection1.add(0, header);
                tmpSection2.add(0, header);
                tmpSection3.add(0, header);
                tmpSection4.add(0, header);

                // This local list shadows the widgets field; the field changes only through
                // setWidgets below.
                List<WidgetInfo> widgets = result.getResult().getSubListSubwidgets();
                for (int i = 0; i < widgets.size(); i++) {
                    // Categories with no children are skipped and never match a type, so they add
                    // nothing, not even to tmp.
                    if (widgets.get(i).getSubListSubwidgets().isEmpty()) {
                        continue;
                    }

                    String categoryName = widgets.get(i).getTitle();

                    // Empties the previously matched category's sub-list inside the fetched
                    // result; its items were already copied into a section list by addAll, so the
                    // section keeps them.
                    if (tmp != null) {
                        tmp.clear();
                    }

                    // Matching is a case-insensitive substring test, checked in this order, so a
                    // title such as "Disney Books" goes only to the Disney list because "disney"
                    // is tested before "book".
                    if(categoryName.toLowerCase().contains("disney")){
                        tmp = widgets.get(i).getSubListSubwidgets();
                        Collections.sort(tmp, new WidgetRankComparator());
                        // Inserting at index 1 keeps the header first. If two categories match the
                        // same type, the later one is inserted ahead of the earlier one: header,
                        // then B's items, then A's items.
                        tmpDisney.addAll(1, tmp);
                    } else if (categoryName.toLowerCase().contains("book")) {
                        tmp = widgets.get(i).getSubListSubwidgets();
                        Collections.sort(tmp, new WidgetRankComparator());

                        tmpSection1.addAll(1, tmp);
                    } else if (categoryName.toLowerCase().contains("magazine")) {
                        tmp = widgets.get(i).getSubListSubwidgets();
                        Collections.sort(tmp, new WidgetRankComparator());

                        tmpSection2.addAll(1, tmp);
                    }else if(categoryName.toLowerCase().contains("newspaper")){
                        tmp = widgets.get(i).getSubListSubwidgets();
                        Collections.sort(tmp, new WidgetRankComparator());

                        tmpSection3.addAll(1, tmp);
                    } else if (categoryName.toLowerCase().contains("audio")) {
                        tmp = widgets.get(i).getSubListSubwidgets();
                        Collections.sort(tmp, new WidgetRankComparator());

                        tmpSection4.addAll(1, tmp);
                    }
                }
                // The type values here match loadData; for any other contentType the widgets field
                // is left unchanged.
                if (contentType == 6) {
                    setWidgets(tmpDisney);
                }
                if (contentType == 1) {
                    setWidgets(tmpSection1);
                }
                if (contentType == 2) {
                    setWidgets(tmpSection2);
                }
                if (contentType == 3) {
                    setWidgets(tmpSection3);
                }
                if (contentType == 4) {
                    setWidgets(tmpSection4);
                }

                // Set even when no category matched, so a successful fetch is never repeated by
                // loadData.
                categoriesLoaded = true;
            }

            @Override
            public void onApiError(ApiError error) {
                Toast.makeText(getActivity(), error.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNotModified(WidgetRequestResult result) {
            }
        });
    }

    /**
     * Returns true only when the result has both a payload and a sub-widget list. Any exception
     * while reading it, such as a null result, counts as invalid. Each false return has already
     * shown the error toast and hidden the indicator, so callers just return.
     */
    private boolean isValidResult(WidgetRequestResult result) {
        try {
            if (result.getResult() == null || result.getResult().getSubListSubwidgets() == null) {
                showFetchError();
                return false;
            }

            return true;
        } catch(Exception ex) {
            showFetchError();
            return false;
        }
    }

    /**
     * Because hideLoading is called here, the RefreshListener is notified on fetch errors as well.
     */
    private void showFetchError() {
        Toast.makeText(getActivity(), "Fetch data error.", Toast.LENGTH_LONG).show();
        hideLoading();
    }

    /**
     * Rows come from the base fragment's items list, not from the ArrayAdapter's own storage. The
     * list also opens a tapped row's link and asks for another page when the last row scrolls into
     * view.
     */
    @Override
    protected void setupAdapter() {
        // Resource id 0 is never inflated, because getView below always builds its own row view.
        adapter = new ArrayAdapter<WidgetInfo>(getActivity(), 0) {
            @Override
            public int getCount() {
                // Counting items directly means the adapter follows whatever list updateView last
                // placed in items, with no add() calls needed.
                return items.size();
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // A recycled view is reused only when non-null; because AppConfig.useBookItemView
                // is read in both places, the cast below matches the class that was created.
                if (convertView == null) {
                    if (AppConfig.useBookItemView) {
                        convertView = new BookItemView(getContext(), spiceManager, clickListener, contentType);
                    } else {
                        convertView = new TopSellerWidgetView(getContext(), spiceManager, clickListener, contentType);
                    }
                }

                // BookItemView rows show ratings; TopSellerWidgetView rows get their position,
                // which they receive through setIndex.
                if (AppConfig.useBookItemView) {
                    BookItemView itemView = (BookItemView) convertView;
                    itemView.bindItem(new WidgetInfoItem(items.get(position), contentType));
                    itemView.setRatingVisible(true);
                } else {
                    TopSellerWidgetView widgetView = (TopSellerWidgetView) convertView;
                    widgetView.bind(new WidgetInfoItem(items.get(position), contentType));
                    widgetView.setIndex(position);
                }


                return convertView;
            }
        };

        listView.setAdapter(adapter);
        // The row's title text and position go to openWidgetLink together with the tapped item.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                TopSellerFragment.this.openWidgetLink(items.get(position), contentType, titleView.getText().toString(), position);
            }
        });

        // Paging is driven by scroll position: when the last visible row is the last row, the next
        // page is requested starting at the current row count.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Position just past the last visible row; for example, first visible 40 with 8
                // visible gives 48.
                int lastInScreen = firstVisibleItem + visibleItemCount;
                if ((lastInScreen == 0)) {
                    return;
                }

                // With 48 rows loaded and rows 40 to 47 visible, 48 equals the total, so a page of
                // 48 starting at position 48 is requested. loadingMore stops a second request
                // while it is set.
                if (lastInScreen == totalItemCount && !loadingMore) {
                    loadingMore = true;
                    loadNextPage(totalItemCount, 48, contentType);
                }
            }
        });
    }

    /**
     * Loads a section key into the list picked by loadType, which setSectionUrl sets just before
     * calling here; on success the list's contents are replaced, not appended.
     */
    @Override
    protected void loadSection(final String section) {
        // onFailure and onApiError show a fetch error here, which also hides the loading indicator.
        ServiceHub.Companion.getInstance().getObServiceAPI().getWidget(section, new ResultListener<WidgetRequestResult>() {
            @Override
            public void onFailure(String s) {
                showFetchError();
            }

            @Override
            public void onSuccess(WidgetRequestResult result) {
                if (!isValidResult(result)) {
                    return;
                }

                hideLoading();

                // For a loadType outside 1, 2, 3, 4 and 6 no case matches: the indicator is hidden
                // but nothing is shown.
                switch (loadType) {
                    case 1:
                        bookPaidWidgets.clear();
                        bookPaidWidgets.addAll(result.getResult().getSubListSubwidgets());
                        updateView(bookPaidWidgets);
                        refreshList();
                        break;
                    case 2:
                        magazinePaidWidgets.clear();
                        magazinePaidWidgets.addAll(result.getResult().getSubListSubwidgets());

                        updateView(magazinePaidWidgets);
                        refreshList();
                        break;
                    case 3:
                        newspaperPaidWidgets.clear();
                        newspaperPaidWidgets.addAll(result.getResult().getSubListSubwidgets());

                        updateView(newspaperPaidWidgets);
                        refreshList();
                        break;
                    case 4 :
                        audioPaidWidgets.clear();
                        audioPaidWidgets.addAll(result.getResult().getSubListSubwidgets());

                        updateView(audioPaidWidgets);
                        refreshList();
                        break;
                    case 6:
                        disneyPaidWidgets.clear();
                        disneyPaidWidgets.addAll(result.getResult().getSubListSubwidgets());

                        updateView(disneyPaidWidgets);
                        refreshList();
                        break;
                }
            }

            @Override
            public void onApiError(ApiError error) {
                showFetchError();
            }

            @Override
            public void onNotModified(WidgetRequestResult result) {

            }
        });
    }

    /**
     * Switches the type's list to the paid variant of its current key, and does nothing while no
     * key is known. A top-seller key is reset to the fixed paid key and refetched through the
     * load*Paid method. Any other key has its ".free" suffix swapped for ".paid" and is loaded
     * through setSectionUrl.
     */
    @Override
    protected void switchToPaid(int type) {

        switch (type) {
            case 1:
                if (bookPaidSection.isEmpty()) {
                    Log.d("startservice","failll");
                    return;
                } else if (bookPaidSection.toLowerCase().contains("topseller")) {
                    bookPaidSection = "0.topseller_book_paid";
                    loadBookPaid();
                } else {
                    // If the key has no ".free", nothing is loaded and the key stays unchanged.
                    int index = bookPaidSection.indexOf(".free");
                    if (index != -1) {
                        // Everything from the first ".free" on is dropped: "12.category.free"
                        // becomes "12.category.paid", and "a.free.x" becomes "a.paid".
                        bookPaidSection = bookPaidSection.substring(0, index) + ".paid";
                        setSectionUrl(bookPaidSection, 1);
                    }
                }
                break;
            case 2:
                if (magazinePaidSection.isEmpty()) {
                    return;
                } else if (magazinePaidSection.toLowerCase().contains("topseller")) {
                    magazinePaidSection = "0.topseller_magazine_paid";
                    loadMagazinePaid();
                } else {
                    int index = magazinePaidSection.indexOf(".free");
                    if (index != -1) {
                        magazinePaidSection = magazinePaidSection.substring(0, index) + ".paid";
                        setSectionUrl(magazinePaidSection, 2);
                    }
                }
                break;
            case 3:
                if (newspaperPaidSection.isEmpty()) {
                    return;
                } else if (newspaperPaidSection.toLowerCase().contains("topseller")) {
                    newspaperPaidSection = "0.topseller_newspaper_paid";
                    loadNewspaperPaid();
                } else {
                    int index = newspaperPaidSection.indexOf(".free");
                    if (index != -1) {
                        newspaperPaidSection = newspaperPaidSection.substring(0, index) + ".paid";
                        setSectionUrl(newspaperPaidSection, 3);
                    }
                }
                break;
            case 4:
                if (audioPaidSection.isEmpty()) {
                    return;
                } else if (audioPaidSection.toLowerCase().contains("topseller")) {
                    audioPaidSection = "0.topseller_audio_paid";
                    loadAudioPaid();
                } else {
                    int index = audioPaidSection.indexOf(".free");
                    if (index != -1) {
                        audioPaidSection = audioPaidSection.substring(0, index) + ".paid";
                        setSectionUrl(audioPaidSection, 4);
                    }
                }
                break;

            case 6:
                if (disneyPaidSection.isEmpty()) {
                    Log.d("startservice","failll");
                    return;
                } else if (disneyPaidSection.toLowerCase().contains("topseller")) {
                    disneyPaidSection = "0.topseller_disney_paid";
                    loadDisneyPaid();
                } else {
                    int index = disneyPaidSection.indexOf(".free");
                    if (index != -1) {
                        disneyPaidSection = disneyPaidSection.substring(0, index) + ".paid";
                        setSectionUrl(disneyPaidSection, 6);
                    }
                }
                break;
        }
    }

    /**
     * Mirror of switchToPaid, except that top-seller keys are moved to the fixed "_free" key and
     * loaded through setSectionUrl rather than a load*Paid method.
     */
    @Override
    protected void switchToFree(int type) {

        switch (type) {
            case 1:
                if (bookPaidSection.isEmpty()) {
                    return;
                } else if (bookPaidSection.toLowerCase().contains("topseller")) {
                    // For top-seller keys the free key's list is loaded at once, as switchToPaid
                    // loads the paid one; later paging reads from the free key.
                    bookPaidSection = "0.topseller_book_free";
                    setSectionUrl(bookPaidSection, 1);
                } else {
                    // Same suffix rule in reverse: "12.category.paid" becomes "12.category.free";
                    // a key without ".paid" is left as it is and nothing loads.
                    int index = bookPaidSection.indexOf(".paid");
                    if (index != -1) {
                        bookPaidSection = bookPaidSection.substring(0, index) + ".free";
                        setSectionUrl(bookPaidSection, 1);
                    }
                }
                break;
            case 2:
                if (magazinePaidSection.isEmpty()) {
                    return;
                } else if (magazinePaidSection.toLowerCase().contains("topseller")) {
                    magazinePaidSection = "0.topseller_magazine_free";
                    setSectionUrl(magazinePaidSection, 2);
                } else {
                    int index = magazinePaidSection.indexOf(".paid");
                    if (index != -1) {
                        magazinePaidSection = magazinePaidSection.substring(0, index) + ".free";
                        setSectionUrl(magazinePaidSection, 2);
                    }
                }
                break;
            case 3:
                if (newspaperPaidSection.isEmpty()) {
                    return;
                } else if (newspaperPaidSection.toLowerCase().contains("topseller")) {
                    newspaperPaidSection = "0.topseller_newspaper_free";
                    setSectionUrl(newspaperPaidSection, 3);
                } else {
                    int index = newspaperPaidSection.indexOf(".paid");
                    if (index != -1) {
                        newspaperPaidSection = newspaperPaidSection.substring(0, index) + ".free";
                        setSectionUrl(newspaperPaidSection, 3);
                    }
                }
                break;
            case 4:
                if (audioPaidSection.isEmpty()) {
                    return;
                } else if (audioPaidSection.toLowerCase().contains("topseller")) {
                    audioPaidSection = "0.topseller_audio_free";
                    setSectionUrl(audioPaidSection, 4);
                } else {
                    int index = audioPaidSection.indexOf(".paid");
                    if (index != -1) {
                        audioPaidSection = audioPaidSection.substring(0, index) + ".free";
                        setSectionUrl(audioPaidSection, 4);
                    }
                }
                break;

            case 6:
                if (disneyPaidSection.isEmpty()) {
                    return;
                } else if (disneyPaidSection.toLowerCase().contains("topseller")) {
                    disneyPaidSection = "0.topseller_disney_free";
                    setSectionUrl(disneyPaidSection, 6);
                } else {
                    int index = disneyPaidSection.indexOf(".paid");
                    if (index != -1) {
                        disneyPaidSection = disneyPaidSection.substring(0, index) + ".free";
                        setSectionUrl(disneyPaidSection, 6);
                    }
                }
                break;
        }
    }

    /**
     * Picks the paid or free top-seller key from the selected tab position: 0 sets the paid key
     * and refetches it; any other position only stores the free key, leaving the shown list
     * unchanged until something loads it.
     */
    @Override
    protected void setPaid(int topPosition, int type) {
        switch (type) {
            case 1:
                if (topPosition == 0) {
                    bookPaidSection = "0.topseller_book_paid";
                    loadBookPaid();
                } else {
                    bookPaidSection = "0.topseller_book_free";
                }
                break;
            case 2:
                if (topPosition == 0) {
                    magazinePaidSection = "0.topseller_magazine_paid";
                    loadMagazinePaid();
                } else {
                    magazinePaidSection = "0.topseller_magazine_free";
                }
                break;
            case 3:
                if (topPosition == 0) {
                    newspaperPaidSection = "0.topseller_newspaper_paid";
                    loadNewspaperPaid();
                } else {
                    newspaperPaidSection = "0.topseller_newspaper_free";
                }
                break;
            case 4:
                if (topPosition == 0) {
                    audioPaidSection = "0.topseller_audio_paid";
                    loadAudioPaid();
                } else {
                    audioPaidSection = "0.topseller_audio_free";
                }
                break;

            case 6:
                if (topPosition == 0) {
                    disneyPaidSection = "0.topseller_disney_paid";
                    loadDisneyPaid();
                } else {
                    disneyPaidSection = "0.topseller_disney_free";
                }
                break;
        }
    }

    /**
     * Creates the tab strip only on the first call and wires the base fragment's tab and section
     * listeners to it; each call, including later ones, passes the current category list and shows
     * the strip.
     */
    @Override
    protected void setupTabs(View rootView) {
        if (tabsView == null) {
            tabsView = new TopSellerTabsView(rootView, AppResources.Layout.top_seller_tabs, false);
            tabsView.setTabListener(tabListener);
            tabsView.setSectionListener(sectionListener);
        }
        // Passes whatever setWidgets last stored, so categories that arrive after this call reach
        // the strip only on a later setupTabs.
        tabsView.setWidgets(widgets);
        tabsView.show();
    }

    /**
     * Replaces the reference without copying; the tab strip sees the new list only on the next
     * setupTabs.
     */
    public void setWidgets(List<WidgetInfo> widgets) {
        this.widgets = widgets;
    }

    /**
     * Opens the item's link through DeepLinkHandler, passing the whole items list and the row
     * position with the fragment's own contentType and the item's mature-content flag.
     */
    public void openWidgetLink(WidgetInfo widget, int type, String checkType, int topPosition) {
        DeepLinkHandler.openDeepLinkDefault(
                widget.getLinkUrl(),
                items,
                topPosition,
                getActivity(),
                spiceManager,
                contentType,
                widget.isMatureContent()
        );
    }

    /**
     * Routes a page request to the loader for the given type; other type values request nothing.
     */
    public void loadNextPage(int fromPosition, int size, int type) {
        if (type == 1) {
            loadBookPage(fromPosition, size);
        } else if (type == 2) {
            loadMagazinePage(fromPosition, size);
        }else if (type == 3) {
            loadNewspaperPage(fromPosition, size);
        }else if (type == 4) {
            loadAudioPage(fromPosition, size);
        }
        else if (type == 6) {
            loadDisneyPage(fromPosition, size);
        }
    }

    /**
     * Requests `size` more entries of the current Disney section key, starting at `fromPosition`,
     * and appends them to the shown list. The same steps appear in the book, magazine, newspaper
     * and audio page loaders, each reading its own section key.
     */
    private void loadDisneyPage(int fromPosition, int size) {
        ServiceHub.Companion.getInstance().getObServiceAPI().getSubWidgets(disneyPaidSection, fromPosition, size, new ResultListener<SubWidgetRequestResult>() {
            @Override
            public void onSuccess(SubWidgetRequestResult result) {
                // A reply whose result cannot be read, is null or is empty ends the request
                // quietly, with no toast and no change to the list.
                List<WidgetInfo> page;
                try {
                    page = result.getResult();
                } catch (Exception  ex) {
                    return;
                }

                if (page == null) {
                    return;
                }

                if (result.getResult().size() == 0) {
                    return;
                }

                // Appending to the list kept from the first fetch or from loadSection keeps
                // earlier rows and their positions; the refresh comes from updateView.
                disneyPaidWidgets.addAll(result.getResult());
                updateView(disneyPaidWidgets);
            }

            @Override
            public void onFailure(String s) {
                Toast.makeText(getActivity(), "token " + s, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onApiError(ApiError error) {
                Toast.makeText(getActivity(), error.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNotModified(SubWidgetRequestResult result) {

            }
        });
    }

    /**
     * Same steps as loadDisneyPage, reading from bookPaidSection and appending to bookPaidWidgets.
     */
    private void loadBookPage(int fromPosition, int size) {
        ServiceHub.Companion.getInstance().getObServiceAPI().getSubWidgets(bookPaidSection, fromPosition, size, new ResultListener<SubWidgetRequestResult>() {
            @Override
            public void onSuccess(SubWidgetRequestResult result) {
                List<WidgetInfo> page;
                try {
                    page = result.getResult();
                } catch (Exception  ex) {
                    return;
                }

                if (page == null) {
                    return;
                }

                if (result.getResult().size() == 0) {
                    return;
                }

                bookPaidWidgets.addAll(result.getResult());
                updateView(bookPaidWidgets);
            }

            @Override
            public void onFailure(String s) {
                Toast.makeText(getActivity(), "token " + s, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onApiError(ApiError error) {
                Toast.makeText(getActivity(), error.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNotModified(SubWidgetRequestResult result) {

            }
        });
    }

    /**
     * Same steps as loadDisneyPage, reading from magazinePaidSection and appending to
     * magazinePaidWidgets.
     */
    private void loadMagazinePage(int fromPosition, int size) {
        ServiceHub.Companion.getInstance().getObServiceAPI().getSubWidgets(magazinePaidSection, fromPosition, size, new ResultListener<SubWidgetRequestResult>() {
            @Override
            public void onSuccess(SubWidgetRequestResult result) {
                List<WidgetInfo> page;
                try {
                    page = result.getResult();
                } catch (Exception  ex) {
                    return;
                }

                if (page == null) {
                    return;
                }

                if (result.getResult().size() == 0) {
                    return;
                }

                magazinePaidWidgets.addAll(result.getResult());
                updateView(magazinePaidWidgets);
            }

            @Override
            public void onFailure(String s) {
                Toast.makeText(getActivity(), "token " + s, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onApiError(ApiError error) {
                Toast.makeText(getActivity(), error.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNotModified(SubWidgetRequestResult result) {

            }
        });
    }

    /**
     * Same steps as loadDisneyPage, reading from newspaperPaidSection and appending to
     * newspaperPaidWidgets.
     */
    private void loadNewspaperPage(int fromPosition, int size) {
        ServiceHub.Companion.getInstance().getObServiceAPI().getSubWidgets(newspaperPaidSection, fromPosition, size, new ResultListener<SubWidgetRequestResult>() {
            @Override
            public void onSuccess(SubWidgetRequestResult result) {
                List<WidgetInfo> page;
                try {
                    page = result.getResult();
                } catch (Exception  ex) {
                    return;
                }

                if (page == null) {
                    return;
                }

                if (result.getResult().size() == 0) {
                    return;
                }

                newspaperPaidWidgets.addAll(result.getResult());
                updateView(newspaperPaidWidgets);
            }

            @Override
            public void onFailure(String s) {
                Toast.makeText(getActivity(), "token " + s, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onApiError(ApiError error) {
                Toast.makeText(getActivity(), error.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNotModified(SubWidgetRequestResult result) {

            }
        });
    }

    /**
     * Same steps as loadDisneyPage, reading from audioPaidSection and appending to
     * audioPaidWidgets.
     */
    private void loadAudioPage(int fromPosition, int size) {
        ServiceHub.Companion.getInstance().getObServiceAPI().getSubWidgets(audioPaidSection, fromPosition, size, new ResultListener<SubWidgetRequestResult>() {
            @Override
            public void onSuccess(SubWidgetRequestResult result) {
                List<WidgetInfo> page;
                try {
                    page = result.getResult();
                } catch (Exception  ex) {
                    return;
                }

                if (page == null) {
                    return;
                }

                if (result.getResult().size() == 0) {
                    return;
                }

                audioPaidWidgets.addAll(result.getResult());
                updateView(audioPaidWidgets);
            }

            @Override
            public void onFailure(String s) {
                Toast.makeText(getActivity(), "token " + s, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onApiError(ApiError error) {
                Toast.makeText(getActivity(), error.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNotModified(SubWidgetRequestResult result) {

            }
        });
    }
    /**
     * Adds the price suffix from priceMode to a bare section key and loads it for the current
     * type: mode 0 turns "7.catalog" into "7.catalog.paid", and any other mode gives
     * "7.catalog.free".
     */
    @Override
    protected void loadSectionByMode(final String section) {
        if (priceMode == 0) {
            setSectionUrl(section + ".paid", contentType);
        } else {
            setSectionUrl(section + ".free", contentType);
        }
    }

    /**
     * Remembers the key as the type's section, so later paging and paid/free switches use it, then
     * loads it. loadType must be set before loadSection runs, because its success handler picks
     * the list to replace from it.
     */
    public void setSectionUrl(String url, int type) {

        loadType = type;
        // Only types 1, 2, 3, 4 and 6 store the key and show the indicator; for any other type
        // nothing is stored, yet the request below is still made.
        switch(loadType) {
            case 1:
                bookPaidSection = url;
                showLoading();
                break;
            case 2:
                magazinePaidSection = url;
                showLoading();
                break;
            case 3:
                newspaperPaidSection = url;
                showLoading();
                break;
            case 4:
                audioPaidSection = url;
                showLoading();
                break;

            case 6:
                disneyPaidSection = url;
                showLoading();
                break;
        }

        // The request is made for every type; when it succeeds, loadSection hides the indicator
        // shown above.
        loadSection(url);
    }
}
