/*
 * Shows a sorted list of audio books in a sticky-header list, and opens a BookSampleFragment for
 * whichever row is tapped. A tap calls loadWidgets, which asks the catalog service for the first
 * page of entries under that book's link. On success, showWidgetList hands those entries to a
 * BookSampleFragment. With AppConfig.DEBUG set, one fragment fills detail_container and is reused
 * for later taps; otherwise a new fragment is added over overlay_container on each tap.
 * selectedPosition is the state shared by the click handler, the reply and showWidgetList. The
 * spice manager is started in onStart and stopped in onStop.
 */
package melnevex.libv3.ui.audio;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.app.AppConfig;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import melnevex.lib.callback.ResultListener;
import melnevex.lib.response.ApiError;
import melnevex.lib.ookbeeme.service.audioapi.ObAudioBookInfo;
import melnevex.library.LifecycleCallback;
import melnevex.library.R;
import melnevex.libv3.api.ServiceHub;
import melnevex.libv3.service.shop.ObAudioWidgetCoreRequestResult;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialog.LoadingDialogHelper;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class AudioBrowseFragment extends Fragment implements AdapterView.OnItemClickListener
        ,StickyListHeadersListView.OnHeaderClickListener, StickyListHeadersListView.OnStickyHeaderOffsetChangedListener {
    private View rootView;
    private String category = "";
    private AudioBookListAdapter listAdapter;
    /**
     * Started in onStart and stopped in onStop, so requests made through it only run while the
     * fragment is started.
     */
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
    /**
     * Index into books of the row being opened, or -1 when none is.
     */
    private int selectedPosition = -1;
    /**
     * In DEBUG mode this fragment stays in place and gets new data on later taps; otherwise it
     * holds only the most recent overlay.
     */
    private BookSampleFragment detailFragment;
    private LoadingDialogHelper loadingDialog;
    private FragmentManager fragmentManager;
    private List<ObAudioBookInfo> books = new ArrayList<>();
    private int viewMode;
    private int columnCount;
    private LinearLayout bottomLayout;
    private LifecycleCallback callback;

    public AudioBrowseFragment(List<ObAudioBookInfo> books, int viewMode, int columnCount, LifecycleCallback callback) {
       // Sorts the caller's list in place and keeps that same instance. Row positions from the
       // list view therefore index straight into books.
       Collections.sort(books, AppConfig.ComparatorHolder.COMPARATOR);
        this.books = books;
        this.viewMode = viewMode;
        this.columnCount = columnCount;
        this.callback = callback;
    }
    @Override
    public void onStart() {
        super.onStart();
        spiceManager.start(getActivity());
    }

    @Override
    public void onStop() {
        spiceManager.shouldStop();
        // Clears the memory cache of the shared ImageLoader singleton, so other screens lose their
        // cached images too.
        ImageLoader.getInstance().clearMemoryCache();
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ensureLoadingDialog();
        fragmentManager = getFragmentManager();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_audio_browse, container, false);
            listAdapter = new AudioBookListAdapter(getActivity(), books, callback, viewMode, columnCount, false);
            // Pushes the same books, mode and column count again right after the adapter is
            // constructed.
            listAdapter.updateBooks(books, viewMode, columnCount);
            StickyListHeadersListView headerListView = (StickyListHeadersListView) rootView.findViewById(R.id.sticky_list);

            headerListView.setOnItemClickListener((AdapterView.OnItemClickListener) this);
            headerListView.setOnHeaderClickListener((StickyListHeadersListView.OnHeaderClickListener)this);
            headerListView.setOnStickyHeaderOffsetChangedListener((StickyListHeadersListView.OnStickyHeaderOffsetChangedListener)this);
            headerListView.setEmptyView(rootView.findViewById(R.id.empty_view));
            headerListView.setDrawingListUnderStickyHeader(true);
            headerListView.setAreHeadersSticky(true);
            headerListView.setAdapter(listAdapter);
            try {
                // Passing a null scroll listener lets the tabs helper attach with nothing of its
                // own to chain.
                FragmentTabs.getTabsHelper().attachScrollListener(headerListView ,(AbsListView.OnScrollListener) null);
            } catch (Exception e) {
                // the tabs host may not be available
            }
        // The bottom bar's visibility is only set outside DEBUG mode; a viewMode of 4 hides it.
        if (!AppConfig.DEBUG) {
            bottomLayout = (LinearLayout) rootView.findViewById(R.id.bottom_layout);
            if (viewMode==4) {
                bottomLayout.setVisibility(View.GONE);
            } else {
                bottomLayout.setVisibility(View.VISIBLE);
            }

        }
        return rootView;
    }

    /**
     * Loads up to 100 widgets from index 0 for the tapped book's link. The loading dialog is
     * dismissed on success or error.
     */
    private void loadWidgets(ObAudioBookInfo book) {
        // Captures the index this request is for, so the reply can put it back even if
        // selectedPosition has changed since.
        final int position = selectedPosition;
        loadingDialog.showMessage(false, getActivity().getString(R.string.loading_store));
        ServiceHub.Companion.getInstance().getObAudioCatalogService().fetchAudioWidgetPage(book.getLinkUrl(), 0, 100, new ResultListener<ObAudioWidgetCoreRequestResult>() {
            @Override
            public void onSuccess(ObAudioWidgetCoreRequestResult requestResult) {
                onWidgetsLoaded(requestResult);
            }

            private void onWidgetsLoaded(ObAudioWidgetCoreRequestResult response) {
                loadingDialog.dismiss();
                // Must run before showWidgetList, which reads books.get(selectedPosition) to pick
                // the header book.
                selectedPosition = position;
                showWidgetList(response);
            }

            @Override
            public void onNotModified(ObAudioWidgetCoreRequestResult requestResult) {
              handleNotModified(requestResult);
            }
            private void handleNotModified(ObAudioWidgetCoreRequestResult response) {

            }

            @Override
            public void onApiError(ApiError apiError) {
                loadingDialog.dismiss();
                // Resetting to -1 lets the same row be tapped again to retry, since onItemClick
                // ignores a tap on the selected row.
                selectedPosition = -1;
            }

            @Override
            public void onFailure(String msg) {
                loadingDialog.dismiss();
                selectedPosition = -1;
            }
        });
    }
    private void showWidgetList(ObAudioWidgetCoreRequestResult result) {
        List<ObAudioBookInfo> widgetData = result.getResult().getWidgets();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // In DEBUG mode the detail fragment is built once. Later taps only stop its sample and
        // swap the grid contents, keeping the values it was built with.
        if (AppConfig.DEBUG) {
            if (detailFragment==null) {
                detailFragment = new BookSampleFragment(widgetData,
                        books.get(selectedPosition),category, viewMode,columnCount,false, callback, selectedPosition);
                transaction.replace(R.id.detail_container, detailFragment);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // Allowing state loss keeps the commit from throwing IllegalStateException when
                // the reply arrives after the activity has saved its state.
                transaction.commitAllowingStateLoss();
            } else {
                detailFragment.stopSample();
                detailFragment.setBooks(widgetData);
            }
        } else {
            detailFragment = new BookSampleFragment(widgetData,
                    books.get(selectedPosition),category, viewMode,columnCount,false, callback, selectedPosition);
            transaction.add(R.id.overlay_container,detailFragment);
            // Reset only after the constructor above has read selectedPosition, so the next tap on
            // the same row opens another overlay.
            selectedPosition = -1;
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.commitAllowingStateLoss();
        }



    }
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Repeated taps on the selected row are ignored. selectedPosition is set before the request
        // is started, and the reply restores the position it was made for before showWidgetList reads it.
        if (selectedPosition!=i) {
            selectedPosition = i;
            loadWidgets(books.get(i));
        }
    }

    @Override
    public void onStickyHeaderOffsetChanged(StickyListHeadersListView stickyListHeadersListView, View view, int i) {

    }

    @Override
    public void onHeaderClick(StickyListHeadersListView stickyListHeadersListView, View view, int i, long l, boolean sticky) {

    }



    @Override
    public void onDetach() {
        super.onDetach();
        Log.d("browselist", "2");
    }

    private void ensureLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialogHelper(getActivity());
        }
    }

    /**
     * Needs onCreateView to have run first, because listAdapter is only created there.
     */
    public void updateList(List<ObAudioBookInfo> books, int viewMode, int columnCount) {
        Collections.sort(books, AppConfig.ComparatorHolder.COMPARATOR);
        this.books = books;
        this.viewMode = viewMode;
        this.columnCount = columnCount;
        // Clears the selection because positions in the new list no longer match the old ones.
        this.selectedPosition = -1;
        listAdapter.updateBooks(this.books, this.viewMode,this.columnCount);
    }

    /**
     * Returns true when a detail fragment was removed, and false when there was none to remove.
     */
    public boolean popDetail() {
         if (detailFragment !=null) {
             FragmentTransaction transaction = fragmentManager.beginTransaction();
             transaction.remove(detailFragment);
             transaction.commit();
             detailFragment = null;
             return true;
         }
        return false;
    }
    /**
     * Only stops any playing sample; the detail fragment stays on screen.
     */
    public void refreshDetail() {
        if (detailFragment !=null) {
            detailFragment.stopSample();
        }

    }


}
