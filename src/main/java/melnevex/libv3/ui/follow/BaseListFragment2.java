/*
 * Each onCreateView builds a fresh frame holding two stacked auto-fit grids and runs the
 * subclass's setupViews and setupGrid. It then hides whichever grid got no adapter. The request
 * manager runs from onStart to onStop. loadPage, loadItemDetails and onItemsLoaded are empty hooks
 * for the subclass's paging, which can keep the last search page in resultItems and codes. Result
 * counts go through countListener, which by default passes them on to the audio listener.
 */
package melnevex.libv3.ui.follow;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.ApiRequestService;
import melnevex.library.R;
import melnevex.libv3.listener.AudioListener;
import melnevex.libv3.listener.BookClickListener;
import melnevex.libv3.service.shop.MetaMagazineIssueInfo;

/**
 * A grid of search results for one keyword and content type, starting with the results already
 * found and paged in by the subclass as the user scrolls. The fragment holds the grid (id
 * grid_view or searchGrid, whichever the subclass fills) and a started request manager, and tells
 * the search screen how many results show.
 */
public abstract class BaseListFragment2<T> extends Fragment {

    /** Told how many results the grid shows after each page. */
    public interface CountListener {
        void onResultCount(int count);
    }

    protected List<T> items;
    protected ArrayAdapter<T> adapter;
    protected View rootView;
    /**
     * Started in onStart with the activity and asked to stop in onStop.
     */
    protected ApiRequestService spiceManager = new ApiRequestService(JacksonSpringAndroidSpiceService.class);

    protected int contentType;
    protected String keyword;
    protected AudioListener audioListener;
    protected BookClickListener listener;
    /**
     * A subclass may replace it; the default drops the count when no audio listener was given.
     */
    protected CountListener countListener = new CountListener() {
        @Override
        public void onResultCount(int count) {
            if (audioListener != null) {
                audioListener.onResultCount(count);
            }
        }
    };

    protected boolean loading;
    protected boolean isLoading;
    /** The page found by the last keyword search, and its codes for the detail request. */
    protected List<MetaMagazineIssueInfo> resultItems = new ArrayList<>();
    protected List<String> codes = new ArrayList<>();

    public BaseListFragment2(List<T> items, int contentType, String keyword, AudioListener audioListener) {
        // A null list becomes an empty one, so items is never null after construction.
        this.items = items != null ? items : new ArrayList<T>();
        this.contentType = contentType;
        this.keyword = keyword;
        this.audioListener = audioListener;
    }

    @Override
    public void onStart() {
        super.onStart();
        spiceManager.start(getActivity());
    }

    @Override
    public void onStop() {
        spiceManager.shouldStop();
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        // Both grids fill the same frame, and the visibility pass below decides which one shows.
        root.addView(newGrid(R.id.grid_view));
        root.addView(newGrid(R.id.searchGrid));
        rootView = root;
        // Both hooks run after the grids are in rootView, so a subclass can find either one by its
        // id.
        setupViews();
        setupGrid();
        // Only the grid the subclass gave an adapter stays in view.
        for (int i = 0; i < root.getChildCount(); i++) {
            // The cast holds because only GridViews were added to this frame.
            GridView grid = (GridView) root.getChildAt(i);
            // If neither grid got an adapter, both are hidden.
            grid.setVisibility(grid.getAdapter() == null ? View.GONE : View.VISIBLE);
        }
        return root;
    }

    private GridView newGrid(int id) {
        GridView grid = new GridView(getActivity());
        grid.setId(id);
        grid.setNumColumns(GridView.AUTO_FIT);
        // Columns are 120 dp wide; at density 2 that is 240 px, and AUTO_FIT fits as many columns
        // as the width allows.
        grid.setColumnWidth((int) (120 * getResources().getDisplayMetrics().density));
        return grid;
    }

    // Hooks: each subclass overrides the names it uses.

    protected void setupViews() {
    }

    protected void setupGrid() {
    }

    /** Requests the next page from offset, limit results. */
    protected void loadPage(int offset, int limit) {
    }

    /** Turns the last search page into grid items. */
    protected void loadItemDetails() {
    }

    /** Called once a page was added to items. */
    protected void onItemsLoaded() {
    }
}
