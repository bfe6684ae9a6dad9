/*
 * A LinearLayout that inflates the shared widget list layout into itself, lists widgets in a
 * sticky-header list, and offers a spinner for choosing a category. Row taps and spinner choices
 * both go to a WidgetClickListener, so setItemListener has to be called before either can happen.
 * showWidgets builds the list. setTabType fills the spinner with one label set for tab type 1 and
 * another for any other type. The index chosen in the spinner is remembered and sent with each row
 * tap.
 */
package melnevex.libv3.ui.browse;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.app.AppConfig.ComparatorHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import melnevex.library.AppResources;
import melnevex.library.LifecycleCallback;
import melnevex.libv3.listener.WidgetClickListener;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.ui.base.FragmentTabs;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class WidgetSpinnerView extends LinearLayout implements AdapterView.OnItemClickListener, StickyListHeadersListView.OnHeaderClickListener, StickyListHeadersListView.OnStickyHeaderOffsetChangedListener{
    private WidgetListAdapter adapter;
    private View rootView;
    private Spinner spinner;
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
    private List<WidgetInfo> widgets = new ArrayList<WidgetInfo>();
    /**
     * These arrays are static, so every instance shares them, and each constructor call rebuilds
     * both from the resources of its own context.
     */
    private static String[] typeLabels;
    private static String[] altTypeLabels;
    private WidgetClickListener itemListener;
    /**
     * The last position chosen in the spinner; it stays 0 until the spinner reports a choice.
     */
    private int selectedIndex;
    private int mode;
    private Context context;
    private int tabType;
    private LifecycleCallback selectionListener;
    public WidgetSpinnerView(Context context, LifecycleCallback listener, int tabType, int mode) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        typeLabels = new String[]{this.context.getResources().getString(AppResources.StringRes.type_label_book), this.context.getResources().getString(AppResources.StringRes.type_label_common)};
        altTypeLabels = new String[]{this.context.getResources().getString(AppResources.StringRes.type_label_magazine), this.context.getResources().getString(AppResources.StringRes.type_label_common)};
        // attachToRoot is true, so the layout's views become children of this view and the
        // returned root is this view itself.
        rootView = inflater.inflate(AppResources.Layout.widget_list, this, true);
        this.tabType = tabType;
        this.mode = mode;
        selectionListener = listener;
    }
    public void setItemListener(WidgetClickListener listener){
        this.itemListener = listener;
    }
    public void showWidgets(List<WidgetInfo> subWidgets, boolean flag) {
        // Sorts the caller's list in place; the row positions used in onItemClick index this
        // sorted list.
        Collections.sort(subWidgets, ComparatorHolder.comparator);
        widgets = subWidgets;
        // Each call makes a new adapter, built with the flag and then given the current tab type
        // and mode.
        adapter = new WidgetListAdapter(getContext(), widgets, selectionListener, this.tabType, mode, flag);
        adapter.updateWidgets(widgets, this.tabType, mode);


        StickyListHeadersListView stickyList = (StickyListHeadersListView) rootView.findViewById(AppResources.Id.sticky_list);
        stickyList.setOnItemClickListener((AdapterView.OnItemClickListener) this);
        stickyList.setOnHeaderClickListener((StickyListHeadersListView.OnHeaderClickListener) this);
        stickyList.setOnStickyHeaderOffsetChangedListener((StickyListHeadersListView.OnStickyHeaderOffsetChangedListener) this);
        stickyList.setEmptyView(rootView.findViewById(AppResources.Id.empty_view));
        stickyList.setDrawingListUnderStickyHeader(true);
        stickyList.setAreHeadersSticky(true);
        stickyList.setAdapter(adapter);
        try{
            // Any exception from attaching the scroll listener is swallowed; the adapter and the
            // list listeners are already set by then.
            FragmentTabs.getTabsHelper().attachScrollListener(stickyList, (AbsListView.OnScrollListener) null);
        }catch (Exception ex){

        }
    }
    /**
     * Only replaces the list that onItemClick reads; the adapter made in showWidgets is not
     * rebuilt.
     */
    public void setWidgets(List<WidgetInfo> subwidgets){
        Collections.sort(subwidgets, ComparatorHolder.comparator);
        this.widgets = subwidgets;
    }
    /**
     * Type 1 gets the book label followed by the common label, and any other value gets the
     * magazine label followed by the common label. Each call replaces both the spinner's adapter
     * and its listener.
     */
    public void setTabType(int type){
        tabType = type;

        spinner = (Spinner) findViewById(AppResources.Id.type_spinner);
        if(tabType == 1){
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, typeLabels);
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(spinnerArrayAdapter);
        }else{
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, altTypeLabels);
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(spinnerArrayAdapter);
        }

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The index is stored before the listener runs, so later row taps carry the same
                // category. itemListener must be set, or this throws.
                selectedIndex = position;
                itemListener.onIndexSelected(position, tabType);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Sends the tapped widget, the tab type, the spinner index and the row position. For
        // example, tapping the third row while the second spinner entry is chosen sends index 1
        // and position 2.
        itemListener.onWidgetClick(widgets.get(i), tabType, selectedIndex, i);
    }

    /**
     * Header events are required by the interfaces but not used here.
     */
    @Override
    public void onStickyHeaderOffsetChanged(StickyListHeadersListView stickyListHeadersListView, View view, int i) {

    }

    @Override
    public void onHeaderClick(StickyListHeadersListView stickyListHeadersListView, View view, int i, long l, boolean b) {

    }
}
