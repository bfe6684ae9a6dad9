/*
 * Shows a sorted list of widgets in a sticky-header list and, when a row is tapped, fetches that
 * widget from the service and opens its subwidgets in a WidgetDetailFragment. A tap goes from
 * onItemClick to loadWidgetInfo. For type 2 in mode 0 that method shows the result at once;
 * otherwise loadWidget fetches the first subwidget, and showWidgetDetail then commits the detail.
 * selectedPosition is shared state: it blocks repeated taps on the same row, picks the item passed
 * to the detail, and is reset to -1 by showLoadError and updateWidgets so that late responses are
 * dropped.
 */
package melnevex.libv3.ui.browse;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.app.AppConfig.ComparatorHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import melnevex.lib.callback.ResultListener;
import melnevex.lib.response.ApiError;
import melnevex.library.AppResources;
import melnevex.library.LifecycleCallback;
import melnevex.libv3.api.ServiceHub;
import melnevex.libv3.service.shop.MagazineRequestResult;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.service.shop.WidgetRequestResult;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialog.LoadingDialogHelper;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class WidgetListFragment  extends Fragment implements AdapterView.OnItemClickListener, StickyListHeadersListView.OnHeaderClickListener, StickyListHeadersListView.OnStickyHeaderOffsetChangedListener {

    private View rootView;
    private String widgetId = "";
    private WidgetListAdapter adapter;
    /**
     * Started in onStart and asked to stop in onStop, which ties it to the time the fragment is
     * visible.
     */
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
    private LoadingDialogHelper progressHelper;
    private WidgetDetailFragment detailFragment;
    /**
     * -1 means nothing is selected; any other value is an index into widgets.
     */
    private int selectedPosition = -1;

    private int widgetType;
    private int displayMode;

    private List<WidgetInfo> widgets = new ArrayList<WidgetInfo>();
    private LifecycleCallback selectionListener;
    public WidgetListFragment(){

    }
    /**
     * Collections.sort reorders the caller's list in place, and that same list is kept, so row
     * indices refer to the sorted order.
     */
    public WidgetListFragment(List<WidgetInfo> subwidgets, int type, int displayMode , LifecycleCallback listener){
        Collections.sort(subwidgets, ComparatorHolder.comparator);
        this.widgets = subwidgets;
        widgetType = type;
        this.displayMode = displayMode;
        this.selectionListener = listener;
    }
    @Override
    public void onStart(){
        super.onStart();
        spiceManager.start(this.getActivity());
    }

    @Override
    public void onStop(){
        spiceManager.shouldStop();
        // Drops the bitmaps held in the image loader's memory cache each time the fragment stops
        // being visible.
        ImageLoader.getInstance().clearMemoryCache();
        super.onStop();
    }
    /**
     * Called when the fragment is first created; prepares the loading dialog.
     *
     * @see #onCreateView(android.view.LayoutInflater, ViewGroup, android.os.Bundle)
     */
    @Override
    public void onCreate(android.os.Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        initProgressHelper();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,android.view.ViewGroup container, android.os.Bundle savedInstanceState){
        rootView = inflater.inflate(AppResources.Layout.widget_list, container, false);

        // Builds the adapter over the current widgets, then pushes the type and display mode
        // through updateWidgets, the same call that later list changes use.
        adapter = new WidgetListAdapter(getActivity(), widgets, selectionListener, this.widgetType, displayMode, false);
        adapter.updateWidgets(widgets, widgetType, displayMode);
        StickyListHeadersListView stickyList = (StickyListHeadersListView) rootView.findViewById(AppResources.Id.sticky_list);
        // The fragment itself receives item, header and header-offset events, but only item clicks
        // do anything.
        stickyList.setOnItemClickListener((AdapterView.OnItemClickListener) this);
        stickyList.setOnHeaderClickListener((StickyListHeadersListView.OnHeaderClickListener) this);
        stickyList.setOnStickyHeaderOffsetChangedListener((StickyListHeadersListView.OnStickyHeaderOffsetChangedListener) this);
        stickyList.setEmptyView(rootView.findViewById(AppResources.Id.empty_view));
        stickyList.setDrawingListUnderStickyHeader(true);
        stickyList.setAreHeadersSticky(true);
        stickyList.setAdapter(adapter);
        try{
            FragmentTabs.getTabsHelper().attachScrollListener(stickyList, (AbsListView.OnScrollListener) null);
        }catch (Exception ex){
            // the tabs helper may not be available; the list works without it
        }
        return rootView;
    }

    private void loadWidgetInfo(WidgetInfo widgetInfo){
        // widgetId is set before the request so that showWidgetDetail can pass it on; loadWidget
        // may later overwrite it with a subwidget id.
        widgetId = widgetInfo.getId();
        progressHelper.showMessage(false, getActivity().getString(AppResources.StringRes.loading_message));
        ServiceHub.Companion.getInstance().getObServiceAPI().getWidget(widgetInfo.getId(), new ResultListener<WidgetRequestResult>() {
            @Override
            public void onSuccess(WidgetRequestResult result) {
                if (result == null) {

                    // Dismissing the dialog and showing the toast both need an attached fragment,
                    // hence the try block that ignores failures.
                    try {
                        progressHelper.dismiss();
                        Toast.makeText(getActivity(), getString(AppResources.StringRes.load_error_message), Toast.LENGTH_SHORT).show();
                    } catch (Exception exImage) {

                    }
                } else {
                    // type 2 in mode 0: request the magazine and show the subwidgets directly
                    if(widgetType == 2 && displayMode == 0){
                        // The dialog is closed here because no second widget request follows. The
                        // magazine request runs alongside, and the detail is built from this first
                        // result.
                        progressHelper.dismiss();
                        loadMagazine(result);
                        showWidgetDetail(result);
                    }else if (result.getResult().getSubListSubwidgets().isEmpty()) {
                        // no subwidget to fetch, reported as a load error
                        showLoadError();
                    }else {
                        // Only the first subwidget is fetched. The dialog stays up until this
                        // second request answers, and widgetId becomes that subwidget's id.
                        loadWidget(result.getResult().getSubListSubwidgets().get(0).getId());
                    }
                }
            }

            @Override
            public void onNotModified(WidgetRequestResult result) {

            }

            @Override
            public void onApiError(ApiError error) {
                showLoadError();
            }

            @Override
            public void onFailure(String requestId) {
                showLoadError();
            }
        });
    }
    private void loadWidget(String id){
        // Overwrites widgetId, so the detail fragment receives the id of the fetched subwidget
        // rather than the id of the tapped row.
        widgetId = id;
        ServiceHub.Companion.getInstance().getObServiceAPI().getWidget(id, new ResultListener<WidgetRequestResult>() {
            @Override
            public void onSuccess(WidgetRequestResult result) {
                if (result == null) {
                    // showLoadError also clears the selection, so the same row can be tapped again
                    // to retry.
                    showLoadError();
                    return;
                }
                progressHelper.dismiss();
                showWidgetDetail(result);
            }

            @Override
            public void onNotModified(WidgetRequestResult result) {

            }

            @Override
            public void onApiError(ApiError error) {
                showLoadError();
            }

            @Override
            public void onFailure(String requestId) {
                showLoadError();
            }
        });
    }
    private void loadMagazine(WidgetRequestResult result){
        String linkUrl = result.getResult().getLinkUrl();
        // Keeps everything after the first "?id=": for example, "a?id=42" gives "42", which is
        // sent as the magazine id. If the marker is missing, indexOf returns -1, the start index
        // becomes 3, and only the first three characters are cut off.
        linkUrl = linkUrl.substring(linkUrl.indexOf("?id=")+"?id=".length(), linkUrl.length());

        ServiceHub.Companion.getInstance().getObServiceAPI().getMagazine(linkUrl, new ResultListener<MagazineRequestResult>() {
            @Override
            public void onSuccess(MagazineRequestResult result) {

            }

            @Override
            public void onNotModified(MagazineRequestResult result) {

            }

            @Override
            public void onFailure(String requestId) {
                // The callback can arrive after the fragment has left its activity, and a Toast
                // needs that activity as its context.
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), "token " + requestId, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onApiError(ApiError error) {
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), error.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
    private void showWidgetDetail(WidgetRequestResult result){
        if (selectedPosition < 0) {
            // the selection was reset while the request was in flight
            return;
        }
        List<WidgetInfo> subwidgets = result.getResult().getSubListSubwidgets();
        // widgets.get(selectedPosition) is the tapped row in the current list. The detail gets
        // this fragment's type and mode, and always false as its sixth argument.
        detailFragment = new WidgetDetailFragment(subwidgets, widgets.get(selectedPosition), widgetId ,this.widgetType, displayMode, false, selectionListener, selectedPosition);
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        // type 1 is books, everything else goes to the magazine container
        if(widgetType == 1){
            fragmentTransaction.replace(AppResources.Id.book_detail_container, detailFragment);
        }else{
            fragmentTransaction.replace(AppResources.Id.magazine_detail_container, detailFragment);
        }
        // 4097: open transition
        fragmentTransaction.setTransition(4097);
        fragmentTransaction.commit();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // A tap on the row that is already selected is ignored, so its request isn't sent twice.
        // The position is recorded after the request starts, and showWidgetDetail reads it when
        // the answer arrives.
        if(selectedPosition != i){
            loadWidgetInfo(widgets.get(i));
            selectedPosition = i;
        }
    }

    private void initProgressHelper() {
        // Created once, in onCreate, and bound to the activity that holds the fragment at that
        // time.
        if (progressHelper == null) {
            progressHelper = new LoadingDialogHelper(this.getActivity());
        }
    }

    /**
     * Clears the selection so the row can be tapped again, dismisses the dialog and shows an error.
     */
    private void showLoadError() {
        selectedPosition = -1;
        try {
            progressHelper.dismiss();
            Toast.makeText(getActivity(), getString(AppResources.StringRes.load_error_message), Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            // the fragment may be detached when a late response arrives
        }
    }

    /**
     * Sorts the new list in place and stores it with the type and mode. It then clears the
     * selection, so showWidgetDetail drops a pending response for the old list, and refreshes the
     * adapter. Needs onCreateView to have run first, because the adapter is created there.
     */
    public void updateWidgets(List<WidgetInfo> subWidgets, int type, int displayMode){
        Collections.sort(subWidgets, ComparatorHolder.comparator);
        this.widgets = subWidgets;
        this.widgetType = type;
        this.displayMode = displayMode;
        selectedPosition = -1;
        adapter.updateWidgets(widgets, widgetType, this.displayMode);
    }
    /**
     * Only sorts and stores the list. Unlike updateWidgets, it leaves the selection and the
     * adapter as they are.
     */
    public void setWidgets(List<WidgetInfo> subwidgets){
        Collections.sort(subwidgets, ComparatorHolder.comparator);
        this.widgets = subwidgets;
    }

    public void setLoading(boolean flag){
        // detailFragment is set only by showWidgetDetail, so this throws a NullPointerException
        // until a detail has been shown.
        detailFragment.setFollowState(flag);
    }

    /**
     * Required by the listener interfaces; header offset changes and header clicks are not acted
     * on.
     */
    @Override
    public void onStickyHeaderOffsetChanged(StickyListHeadersListView stickyListHeadersListView, View view, int i) {

    }

    @Override
    public void onHeaderClick(StickyListHeadersListView stickyListHeadersListView, View view, int i, long l, boolean b) {

    }
}
