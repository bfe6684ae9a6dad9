/*
 * Shows the session user's borrowing history in a frameless dialog and loads it page by page as
 * the list scrolls. Each start requests the first page. handleResponse then either builds the list
 * through showBooks or, when the loadingMore flag marks a scroll-triggered request, appends to the
 * shared books list and refreshes the adapter. showBooks installs an adapter that reads rows
 * straight from books, plus a scroll listener that asks for the next page once the last row is
 * visible. The callbacks touch views set up in onCreateView, which runs before the load that
 * onStart begins.
 */
package services.tk.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.callback.ResultListener;
import melnevex.lib.ookbeeme.service.ApiRequestService;
import melnevex.lib.response.ApiError;
import melnevex.lib.v3.config.LibraryManager;
import melnevex.library.AppResources;
import melnevex.libv3.api.ServiceHub;
import melnevex.libv3.ui.base.screens.AppStateHolder;

import app.auth.SessionManager;

import org.joda.time.DateTimeZone;

import services.tk.book.BorrowedBook;
import services.tk.book.BorrowedBookListRequest;

public class BorrowedBookListFragment extends DialogFragment {


    private ArrayAdapter<BorrowedBook> adapter;
    private ListView listView;
    private ProgressBar progressBar;
    private ImageView closeButton;
    private LinearLayout loadingView;
    private TextView titleView;
    /**
     * Shared Universal Image Loader instance, taken in onStart and paused and resumed along with
     * the fragment.
     */
    private ImageLoader imageLoader;
    /**
     * True from a scroll-triggered request until its response, failure or API error arrives;
     * handleResponse also reads it to choose between appending and rebuilding.
     */
    private boolean loadingMore;
    /**
     * The rows the adapter reads. showBooks replaces it with the first page's list, and later
     * pages are appended to it in place.
     */
    private List<BorrowedBook> books = new ArrayList<BorrowedBook>();
    /**
     * Started in onStart and told to stop in onStop, tying it to the visible part of the
     * lifecycle.
     */
    private ApiRequestService spiceManager = new ApiRequestService(
            JacksonSpringAndroidSpiceService.class);
    /**
     * Passed as the second argument of every page request, the first one included.
     */
    private final int pageSize = 20;


    @Override
    public void onStart() {
        super.onStart();

        spiceManager.start(getActivity());
        imageLoader = ImageLoader.getInstance();
        // The first page starts at 0; a restart reloads it and, unless a scroll load is still
        // pending, rebuilds the list.
        loadPage(0, pageSize);
    }

    @Override
    public void onPause() {
        // Pausing holds back new image-loading tasks until onResume resumes the loader.
        imageLoader.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        imageLoader.resume();
    }

    /**
     * Requests one page for the session's numeric user id, sending both bounds as decimal strings,
     * so loadPage(0, 20) sends "0" and "20"; the result comes back through the listener.
     */
    private void loadPage(int limitFrom, int limitTo) {
        ServiceHub.Companion.getInstance().getTkShopAPI().getBorrowHistory(SessionManager.getInstance().getSession().getToken().getNumericId()
                , "" + limitFrom, "" + limitTo, new ResultListener() {

            @Override
            public void onSuccess(Object object) {
                handleResponse((BorrowedBookListRequest) object);
            }

            @Override
            public void onNotModified(Object object) {
                handleNotModified((BorrowedBookListRequest) object);
            }

            @Override
            public void onFailure(String message) {
                // Clearing the flag lets the next scroll to the end send the page request again.
                loadingMore = false;
                loadingView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onApiError(ApiError apiError) {
                // Only a 401 is passed on, and it goes to the data provider as unauthorized. Any
                // API error ends the current load so the next page can be requested again.
                loadingMore = false;
                loadingView.setVisibility(View.INVISIBLE);
                if (apiError.getCode() == 401) {
                    AppStateHolder.getInstance().getDataProvider().onUnauthorized();
                }
            }
        });

    }

    public void handleNotModified(BorrowedBookListRequest object) {

    }

    /**
     * Hides the loading row, then picks a path from loadingMore: a scroll-triggered page is
     * appended to books in place, and an initial page replaces everything through showBooks.
     */
    public void handleResponse(BorrowedBookListRequest result) {

        loadingView.setVisibility(View.INVISIBLE);

        if (loadingMore)

        {
            loadingMore = false;
            // A later page with no data or no items only clears the flag and leaves the list
            // unchanged.
            if (result.getData() != null && result.getData().getItems().size() > 0) {
                books.addAll(result.getData().getItems());
                adapter.notifyDataSetChanged();
            }
        } else {
            Log.d("load", "create new");
            showBooks(result.getData().getItems());
        }
    }

    @Override
    public void onStop() {
        // please stop the service in the appropriate place for you
        spiceManager.shouldStop();
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // setStyle has to run before the dialog is built, so both show variants apply the
        // frameless theme first.
        setStyle(DialogFragment.STYLE_NO_FRAME, AppResources.StyleIds.dialog_theme);
        super.show(manager, tag);
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        setStyle(DialogFragment.STYLE_NO_FRAME, AppResources.StyleIds.dialog_theme);
        return super.show(transaction, tag);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates through the activity's inflater with no parent, ignoring the inflater and
        // container passed in.
        View view = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(AppResources.Layout.dialog_book_list, null);
        loadingView = (LinearLayout) view.findViewById(AppResources.Id.layout_loading_more);
        titleView = (TextView) view.findViewById(AppResources.Id.text_title);
        titleView.setText(getResources().getString(AppResources.StringRes.borrowed_books));
        listView = (ListView) view.findViewById(AppResources.Id.list_books);
        this.closeButton = (ImageView) view.findViewById(AppResources.Id.image_close);
        this.progressBar = (ProgressBar) view.findViewById(AppResources.Id.progress_bar);
        this.closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // No previous-page control is shown; more rows come only by scrolling.
        Button prev = (Button) view.findViewById(AppResources.Id.button_prev);
        prev.setVisibility(View.GONE);
        return view;
    }


    /**
     * Parses the string through Joda's object conversion into the default zone and prints it
     * day-month-year; an empty string returns an empty result without parsing.
     */
    private String formatDate(String date) {

        String result = "";
        if (!date.isEmpty()) {
            org.joda.time.DateTime dateTime = new org.joda.time.DateTime(date, DateTimeZone.getDefault());
            result = dateTime.toString("dd-MM-yyyy");
        }
        return result;

    }


    private void showBooks(List<BorrowedBook> books) {
        // Keeps the response's own list, so the addAll calls in handleResponse later grow this
        // same list.
        this.books = books;


        // The resource id 0 is not used for rows, because getView, getCount and getItem are
        // overridden to read the fragment's books field; the adapter's own array stays empty, and
        // notifyDataSetChanged just redraws from books.
        this.adapter = new ArrayAdapter(getActivity(), 0) {
            public Object getItem(int position) {
                return getBookAt(position);
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are recycled: a new one is inflated only when the list has none to reuse,
                // and with a null root the attach flag has no effect.
                if (convertView == null) {
                    convertView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                            .inflate(AppResources.Layout.item_borrowed_book, null,
                                    true);
                }
                TextView tvBookHeader = (TextView) convertView.findViewById(AppResources.Id.text_book_header);
                TextView tvBookName = (TextView) convertView.findViewById(AppResources.Id.text_book_name);
                TextView tvBookType = (TextView) convertView.findViewById(AppResources.Id.text_book_type);
                ImageView imgCover = (ImageView) convertView.findViewById(AppResources.Id.image_cover);
                TextView tvReturnDate = (TextView) convertView.findViewById(AppResources.Id.text_return_date);
                BorrowedBook book = getBookAt(position);
                tvBookType.setText(book.getBookType() + "");
                imageLoader.displayImage(book.getCoverUrl(), imgCover, LibraryManager.getDefault().getImageOptions().getDefaultOptions());
                tvBookHeader.setText(book.getBookHeaderName());
                tvBookName.setText(book.getBookName());
                // Prefixes the localized return-date label; formatDate turns the raw string into
                // dd-MM-yyyy.
                tvReturnDate.setText(getResources().getString(AppResources.StringRes.return_date) + ": " + formatDate(book.getReturnDateTime()));

                return convertView;
            }

            public int getCount() {
                // Reads through the outer field, so the count follows whichever list showBooks
                // last stored.
                return BorrowedBookListFragment.this.books.size();
            }

            public BorrowedBook getBookAt(int position) {
                return (BorrowedBook) BorrowedBookListFragment.this.books.get(position);
            }
        };


        this.listView.setAdapter(this.adapter);
        // The spinner stays until the first page arrives and is hidden here; later pages show
        // loadingView instead.
        this.progressBar.setVisibility(View.GONE);

        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            // The test holds when the last row is on screen, e.g. rows 10 to 19 visible of 20
            // gives 10 + 10 == 20; with an empty list 0 + 0 == 0 also holds. Setting loadingMore
            // before the request stops repeated scroll callbacks from sending it twice.
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                Log.d("load", "isLoad" + loadingMore);
                if (firstVisibleItem + visibleItemCount == totalItemCount && !loadingMore) {
                    Log.d("load", "Load");
                    loadingView.setVisibility(View.VISIBLE);
                    Log.d("load", "totalitemcount " + totalItemCount);
                    loadingMore = true;
                    // The next offset is totalItemCount + 1, so with 20 rows shown the call is
                    // loadPage(21, 20).
                    loadPage(totalItemCount + 1, pageSize);
                }
            }
        });
    }


}
