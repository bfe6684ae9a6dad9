/*
 * Shows keyword search results in a grid and loads them page by page in two steps. A page request
 * searches book or magazine metadata for the keyword and keeps the returned entries in
 * resultItems. It then looks up full details for their codes and appends one SearchInfoItem for
 * each matched detail to the shared items list. The inherited isLoading flag links the grid's
 * scroll listener to these callbacks: reaching the end sets it and starts the next page, and the
 * detail success callbacks and the error callbacks clear it. Tapping a result opens its link
 * through the scheme executor for content type 7 and the deep-link handler otherwise.
 */
package melnevex.libv3.ui.base.dialog;

import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.Toast;

import java.util.List;

import androidx.fragment.app.FragmentActivity;
import melnevex.lib.callback.ResultListener;
import melnevex.lib.response.ApiError;
import melnevex.lib.v3.data.BookItemInfo;
import melnevex.library.AppResources;
import melnevex.libv3.api.ServiceHub;
import melnevex.libv3.listener.AudioListener;
import melnevex.libv3.service.shop.BookInfo;
import melnevex.libv3.service.shop.BookRequestResult;
import melnevex.libv3.service.shop.MagazineInfo;
import melnevex.libv3.service.shop.MagazineRequestResult;
import melnevex.libv3.service.shop.MetaBookRequestResult;
import melnevex.libv3.service.shop.MetaMagazineRequestResult;
import melnevex.libv3.service.shop.SearchInfo;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.feature.book.BookItemView;
import melnevex.libv3.ui.feature.book.SearchInfoItem;
import melnevex.libv3.ui.follow.BaseListFragment2;
import melnevex.libv3.utilities.DeepLinkHandler;
import melnevex.libv3.utilities.SchemeExecutor;

public class SearchListFragment extends BaseListFragment2<BookItemInfo> {

    /**
     * The activity is taken from FragmentTabs.currentActivity at construction and is used to build
     * item views and run link schemes.
     */
    private FragmentActivity parentFragment;
    private int selectedPosition = -1;

    public SearchListFragment(List<BookItemInfo> paramList, int paramInt, String keyword, AudioListener paramAudioListener) {
        super(paramList, paramInt, keyword, paramAudioListener);
        this.parentFragment = FragmentTabs.currentActivity;
    }

    @Override
    protected void setupGrid() {
        GridView gridView = (GridView) this.rootView.findViewById(AppResources.Id.searchGrid);
        // Only content type 7 takes its column count from the integer resource; other types keep
        // the count set in the layout.
        if (this.contentType == 7) {
            int i = getResources().getInteger(AppResources.IntegerRes.searchColumns);
            gridView.setNumColumns(i);
        }
        // The adapter has no backing array: getCount and getView read the inherited items list, so
        // appended results appear after notifyDataSetChanged.
        this.adapter = new ArrayAdapter<BookItemInfo>(getActivity(), 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                BookItemView bookItemView;
                if (convertView == null) {
                    bookItemView = new BookItemView(parentFragment, spiceManager, SearchListFragment.this.listener,
                            SearchListFragment.this.contentType);
                } else {
                    // Recycled views are assumed to be BookItemView, which holds because this
                    // adapter creates only that view type.
                    bookItemView = (BookItemView) convertView;
                }
                bookItemView.bindItem(SearchListFragment.this.items.get(position));
                return bookItemView;
            }

            @Override
            public int getCount() {
                return SearchListFragment.this.items.size();
            }
        };
        gridView.setAdapter(this.adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Type 7 results go through the scheme executor with the arguments as written; all
                // other types open through the deep-link handler with the search title, the book
                // type and the mature-content flag.
                if (contentType == 7) {
                    SchemeExecutor.executeScheme(parentFragment, 801,
                            items.get(position).getLinkUrl(), items.get(position).getTitle(), 8, false);
                } else {
                    DeepLinkHandler.openDeepLink(items.get(position).getLinkUrl(),
                            FragmentTabs.currentActivity.getResources().getString(AppResources.StringRes.searchResultTitle), null,
                            0, getActivity(), spiceManager,
                            items.get(position).getConfigurationsBookType(), items.get(position).isMatureContent());
                }
            }
        });
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // With first visible item 10 and 10 visible items, the count is 20; when the grid
                // holds 20 items, page loading starts at offset 20.
                int visibleTotalItem = firstVisibleItem + visibleItemCount;
                // An empty grid reports 0 visible out of 0 total, which would otherwise count as
                // reaching the end and trigger a load.
                if (visibleTotalItem != 0) {
                    // Loads the next page once the last item is visible
                    if ((visibleTotalItem == totalItemCount) && (!SearchListFragment.this.isLoading)) {
                        // The flag is set before the request so that further scroll events during
                        // the fetch do not start the same page again.
                        SearchListFragment.this.isLoading = true;
                        // The offset is the number of items already shown, and each page asks for
                        // 20.
                        SearchListFragment.this.loadPage(totalItemCount, 20);
                    }
                }
            }
        });
    }

    @Override
    protected void onItemsLoaded() {
        // Clearing isLoading here lets the next page be requested once the detail lookup has
        // appended items.
        this.adapter.notifyDataSetChanged();
        this.isLoading = false;
        // The listener receives the total number of results appended so far, not the size of this
        // page.
        this.countListener.onResultCount(this.items.size());
    }

    @Override
    protected void loadPage(int offset, int limit) {
        // resultItems is emptied before the request, and a successful search replaces it with the
        // response list.
        this.resultItems.clear();
        // Content type 1 searches books, type 7 sends no request here, and any other type searches
        // magazines.
        if (this.contentType == 1) {
            ServiceHub.Companion.getInstance().getObServiceAPI().searchMetaBooks(this.keyword, offset, limit, new ResultListener<MetaBookRequestResult>() {
                @Override
                public void onSuccess(MetaBookRequestResult result) {
                    onBooksLoaded(result);
                }

                @Override
                public void onApiError(ApiError error) {
                    SearchListFragment.this.isLoading = false;
                    Toast.makeText(SearchListFragment.this.getActivity(), "Fail", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailure(String errorCode) {
                    SearchListFragment.this.isLoading = false;
                    Toast.makeText(SearchListFragment.this.getActivity(), "token " + errorCode, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onNotModified(MetaBookRequestResult result) {
                    onBooksNotModified(result);
                }

                private void onBooksLoaded(MetaBookRequestResult result) {
                    if (result != null) {
                        if (result.getResult() != null && result.getResult().size() > 0) {
                            // The response list itself becomes resultItems, which loadItemDetails
                            // reads next.
                            resultItems = result.getResult();
                            if (resultItems.size() != 0) {
                                loadItemDetails();
                            }
                        }
                    }
                }

                private void onBooksNotModified(MetaBookRequestResult result) {
                }
            });
        } else if (this.contentType != 7) {
            ServiceHub.Companion.getInstance().getObServiceAPI().searchMetaMagazines(this.keyword, offset, limit, new ResultListener<MetaMagazineRequestResult>() {
                @Override
                public void onSuccess(MetaMagazineRequestResult result) {
                    onMagazinesLoaded(result);
                }

                @Override
                public void onApiError(ApiError error) {
                    SearchListFragment.this.isLoading = false;
                    Toast.makeText(SearchListFragment.this.getActivity(), error.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailure(String errorMessage) {
                    SearchListFragment.this.isLoading = false;
                    Toast.makeText(SearchListFragment.this.getActivity(), "token " + errorMessage, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onNotModified(MetaMagazineRequestResult result) {
                    onMagazinesNotModified(result);
                }

                private void onMagazinesLoaded(MetaMagazineRequestResult result) {
                    if (result != null) {
                        if (result.getResult() != null && result.getResult().size() > 0) {
                            resultItems = result.getResult();
                            if (resultItems.size() != 0) {
                                loadItemDetails();
                            }
                        }
                    }
                }

                private void onMagazinesNotModified(MetaMagazineRequestResult result) {
                }
            });
        }
    }

    @Override
    protected void loadItemDetails() {
        // The detail lookup codes are rebuilt from this page's search entries only.
        this.codes.clear();
        for (int i = 0; i < this.resultItems.size(); i++) {
            this.codes.add(this.resultItems.get(i).getCode());
        }
        // With no codes there is nothing to look up, and isLoading is left as it is.
        if (this.codes.size() == 0) {
            return;
        }
        if (this.contentType == 1) {
            ServiceHub.Companion.getInstance().getObServiceAPI().getBooksByCodes(this.codes, new ResultListener<BookRequestResult>() {
                @Override
                public void onSuccess(BookRequestResult result) {
                    onBookCodesLoaded(result);
                }

                @Override
                public void onApiError(ApiError error) {
                    SearchListFragment.this.isLoading = false;
                }

                @Override
                public void onFailure(String errorCode) {
                    SearchListFragment.this.isLoading = false;
                    Toast.makeText(SearchListFragment.this.getActivity(), "token " + errorCode, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onNotModified(BookRequestResult result) {
                    onBookCodesNotModified(result);
                }

                private void onBookCodesLoaded(BookRequestResult result) {
                    SearchListFragment.this.isLoading = false;
                    if (result != null && result.getResult() != null &&
                            result.getResult().size() > 0) {
                        // Results are added in the order the detail response lists them. Each
                        // detail adds at most one item because of the break, and details whose
                        // code matches no requested code are skipped.
                        for (BookInfo book : result.getResult()) {
                            for (String code : codes) {
                                if (code.equals(book.getCode())) {
                                    SearchInfo searchInfo = new SearchInfo();
                                    searchInfo.setItemCode(book.getCode());
                                    searchInfo.setImageUrl(book.getCoverUrl());
                                    searchInfo.setItemType(1);
                                    searchInfo.setTitle(book.getTitle());
                                    searchInfo.setDescription(book.getAuthor());
                                    // Each item is built with a price of "0" and a link formed
                                    // from the book code.
                                    searchInfo.setPrice("0");
                                    String linkUrl = "melnevex.tk://shop/book/issue?id=" + book.getCode();
                                    searchInfo.setLinkUrl(linkUrl);
                                    items.add(new SearchInfoItem(searchInfo));
                                    break;
                                }
                            }
                        }
                        // Runs only when the detail result is non-empty. A null or empty result
                        // has already cleared isLoading above.
                        onItemsLoaded();
                    }
                }

                private void onBookCodesNotModified(BookRequestResult result) {
                }
            });
        } else {
            ServiceHub.Companion.getInstance().getObServiceAPI().getMagazines(this.codes, new ResultListener<MagazineRequestResult>() {
                @Override
                public void onSuccess(MagazineRequestResult result) {
                    onMagazineCodesLoaded(result);
                }

                @Override
                public void onApiError(ApiError error) {
                    SearchListFragment.this.isLoading = false;
                    Toast.makeText(SearchListFragment.this.getActivity(), "Fail", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onNotModified(MagazineRequestResult result) {
                    onMagazineCodesNotModified(result);
                }

                @Override
                public void onFailure(String errorCode) {
                    SearchListFragment.this.isLoading = false;
                }

                private void onMagazineCodesLoaded(MagazineRequestResult result) {
                    // The flag is cleared before the result is checked, so an empty or null reply
                    // still allows the next page to load.
                    SearchListFragment.this.isLoading = false;
                    if (result != null && result.getResult() != null &&
                            result.getResult().size() > 0) {
                        for (MagazineInfo magazine : result.getResult()) {
                            for (String code : codes) {
                                if (code.equals(magazine.getCode())) {
                                    SearchInfo searchInfo = new SearchInfo();
                                    // A magazine is shown through its latest issue: the issue's
                                    // code, cover, name and issue name fill the item, and the link
                                    // points at that issue.
                                    BookInfo issueInfo = magazine.getLatestIssueInfo();
                                    searchInfo.setItemCode(issueInfo.getCode());
                                    searchInfo.setImageUrl(issueInfo.getCoverUrl());
                                    searchInfo.setItemType(2);
                                    searchInfo.setTitle(issueInfo.getName());
                                    searchInfo.setDescription(issueInfo.getIssueName());
                                    searchInfo.setPrice("0");
                                    String linkUrl = "melnevex.tk://shop/magazines/issue?id=" + issueInfo.getCode();
                                    searchInfo.setLinkUrl(linkUrl);
                                    items.add(new SearchInfoItem(searchInfo));
                                    break;
                                }
                            }
                        }
                        onItemsLoaded();
                    }
                }

                private void onMagazineCodesNotModified(MagazineRequestResult result) {

                }
            });
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilding the grid after a configuration change re-reads the column count and attaches
        // a new adapter over the same items list, without loading anything again.
        this.setupGrid();
    }
}
