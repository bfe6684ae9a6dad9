// Stand-in for QuickReturn's QuickReturnListViewOnScrollListener (lawloretienne's QuickReturn, not served by Maven Central):
// slides the footer view out while the list scrolls down and back in while it scrolls up, snapping to shown or hidden when
// the list stops if snappable, and passes every scroll event on to the extra listeners.
package com.etiennelawlor.quickreturn.library.listeners;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;

import com.etiennelawlor.quickreturn.library.enums.QuickReturnViewType;

import java.util.ArrayList;
import java.util.List;

public class QuickReturnListViewOnScrollListener implements AbsListView.OnScrollListener {

    private final View footer;
    private final int minFooterTranslation;
    private final boolean snappable;
    private final List<AbsListView.OnScrollListener> extraListeners = new ArrayList<>();
    private final SparseIntArray itemHeights = new SparseIntArray();
    private int prevScrollY;
    private int footerOffset; // 0 = shown, minFooterTranslation = hidden

    private QuickReturnListViewOnScrollListener(Builder builder) {
        footer = builder.footer;
        minFooterTranslation = builder.minFooterTranslation;
        snappable = builder.snappable;
    }

    public void registerExtraOnScrollListener(AbsListView.OnScrollListener listener) {
        extraListeners.add(listener);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        for (AbsListView.OnScrollListener listener : extraListeners) {
            listener.onScrollStateChanged(view, scrollState);
        }
        if (scrollState == SCROLL_STATE_IDLE && snappable && footer != null
                && footerOffset > 0 && footerOffset < minFooterTranslation) {
            footerOffset = footerOffset < minFooterTranslation / 2 ? 0 : minFooterTranslation;
            footer.animate().translationY(footerOffset).setDuration(100).start();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        for (AbsListView.OnScrollListener listener : extraListeners) {
            listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        if (footer == null || view.getChildCount() == 0) {
            return;
        }
        int scrollY = scrollY(view, firstVisibleItem);
        int diff = scrollY - prevScrollY;
        prevScrollY = scrollY;
        if (diff != 0) {
            footerOffset = Math.max(0, Math.min(minFooterTranslation, footerOffset + diff));
            footer.setTranslationY(footerOffset);
        }
    }

    /** How far the list is scrolled, from the heights of the items seen so far. */
    private int scrollY(AbsListView view, int firstVisibleItem) {
        int columns = view instanceof GridView ? Math.max(1, ((GridView) view).getNumColumns()) : 1;
        for (int i = 0; i < view.getChildCount(); i += columns) {
            itemHeights.put(firstVisibleItem + i, view.getChildAt(i).getHeight());
        }
        int above = 0;
        for (int position = 0; position < firstVisibleItem; position += columns) {
            above += itemHeights.get(position);
        }
        return above - view.getChildAt(0).getTop();
    }

    public static class Builder {
        /**
         * The view type is stored but never read, so only a footer ever moves; the library also
         * moves a header.
         */
        private final QuickReturnViewType viewType;
        private View footer;
        private int minFooterTranslation;
        private boolean snappable;

        public Builder(QuickReturnViewType viewType) {
            this.viewType = viewType;
        }

        public Builder footer(View footer) {
            this.footer = footer;
            return this;
        }

        public Builder minFooterTranslation(int minFooterTranslation) {
            this.minFooterTranslation = minFooterTranslation;
            return this;
        }

        public Builder isSnappable(boolean snappable) {
            this.snappable = snappable;
            return this;
        }

        public QuickReturnListViewOnScrollListener build() {
            return new QuickReturnListViewOnScrollListener(this);
        }
    }
}
