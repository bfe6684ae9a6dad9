/*
 * Keeps a list of widgets sorted by WidgetOrderComparator and refreshes an adapter that a subclass
 * supplies. showItems fills the list on first load and hides the progress bar, while replaceItems
 * swaps it on refresh and hides the refresh indicator. Both call the onItemsUpdated hook before
 * notifying the adapter.
 */
package melnevex.libv3.ui.v4.feature.collectionview;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import melnevex.lib.ui.custom.SwipeRefreshHelper;
import melnevex.library.AppResources;
import melnevex.libv3.servicev4.shop.widget.model.WidgetInfoServiceV4;
import melnevex.libv3.ui.feature.WidgetOrderComparator;

public abstract class BaseRecycleView extends LinearLayout {

    /**
     * Nothing in this class assigns it; until a subclass does, showing and hiding the refresh
     * indicator has no effect.
     */
    protected SwipeRefreshHelper refreshController;
    protected int selectedPosition = RecyclerView.NO_POSITION;

    protected List<WidgetInfoServiceV4> widgets = new ArrayList<>();


    public BaseRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected abstract RecyclerView.Adapter getAdapter();

    protected abstract void onItemsUpdated();

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        hideRefresh();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }


    private void hideProgress() {
        // The layout must contain progress_bar, since the lookup result is used without a null
        // check.
        ProgressBar progressBar = (ProgressBar) findViewById(AppResources.Id.progress_bar);
        progressBar.setVisibility(INVISIBLE);
    }

    public void showItems(List<WidgetInfoServiceV4> widgets) {
        hideProgress();
        // When given its own list, the copy is skipped, because clearing first would empty the
        // source before addAll.
        if (widgets != this.widgets) {
            this.widgets.clear();
            this.widgets.addAll(widgets);
        }
        Collections.sort(this.widgets, new WidgetOrderComparator());
        onItemsUpdated();
        getAdapter().notifyDataSetChanged();
    }


    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only an existing adapter is notified, so rows rebind for the new configuration.
        if (getAdapter() != null)
            getAdapter().notifyDataSetChanged();
    }


    private void showRefresh() {
        if (refreshController != null)
            refreshController.setActive(true);
    }

    public void hideRefresh() {
        if (refreshController != null)
            refreshController.setActive(false);
    }

    public void replaceItems(List<WidgetInfoServiceV4> newItems) {
        hideRefresh();
        if (widgets != null) {
            widgets.clear();
            widgets.addAll(newItems);
        }
        // Sorted before onItemsUpdated, so the hook and the adapter both see the final order.
        Collections.sort(widgets, new WidgetOrderComparator());
        onItemsUpdated();
        getAdapter().notifyDataSetChanged();
    }


}
