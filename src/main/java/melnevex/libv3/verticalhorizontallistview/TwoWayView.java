/*
 * Measures each adapter item at its natural width, lays the items left to right and scrolls the
 * whole strip through the view's own scroll offset, kept between zero and the content overflow.
 * Adapter changes only set a flag; the next measure or layout rebuilds every child, so a child's
 * index is always its adapter position. A horizontal move past the touch slop claims the gesture
 * and drives scrollTo; a release then either starts an OverScroller fling, advanced in
 * computeScroll, or, without a drag, is a tap on the child under the finger.
 */
package melnevex.libv3.verticalhorizontallistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A list that lays its adapter's views side by side and scrolls them sideways, by dragging or
 * flinging. A tap on an item goes to the OnItemClickListener; scrolling is reported to the
 * OnScrollListener with the states of AbsListView (idle 0, touch scroll 1, fling 2).
 */
public class TwoWayView extends AdapterView<ListAdapter> {

    public interface OnScrollListener {
        void onScrollStateChanged(TwoWayView view, int scrollState);

        void onScroll(TwoWayView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    private ListAdapter adapter;
    /**
     * Any change or invalidation of the adapter only marks the children stale and asks for layout;
     * populate rebuilds them during the next measure or layout pass.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            dataChanged = true;
            requestLayout();
        }
    };
    /**
     * True while the children no longer match the adapter; populate clears it, so several changes
     * before one layout cause a single rebuild.
     */
    private boolean dataChanged;
    private OnScrollListener scrollListener;
    private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    /**
     * Sum of the children's measured widths, without padding, from the last measure; maxScroll and
     * the scrollbar range depend on it.
     */
    private int contentWidth;
    /**
     * Adapter position to scroll to on the next layout, or -1 for none; pendingOffset goes with
     * it.
     */
    private int pendingPosition = -1;
    private int pendingOffset;

    private final OverScroller scroller;
    private VelocityTracker velocityTracker;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private float downX;
    private float lastX;
    private boolean dragging;

    public TwoWayView(Context context) {
        this(context, null);
    }

    public TwoWayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwoWayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new OverScroller(context);
        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        minFlingVelocity = config.getScaledMinimumFlingVelocity();
        maxFlingVelocity = config.getScaledMaximumFlingVelocity();
        setHorizontalScrollBarEnabled(true);
        setWillNotDraw(false);
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The previous adapter is unregistered so its later changes no longer relayout this view.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        dataChanged = true;
        scrollTo(0, 0);
        requestLayout();
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.scrollListener = listener;
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
        setSelectionFromOffset(position, 0);
    }

    /** Scrolls so that the item at position starts offset pixels from the left edge. */
    public void setSelectionFromOffset(int position, int offset) {
        // Only recorded here; onLayout applies it once children exist, and a position past the
        // last child stays pending until a layout has that many children.
        pendingPosition = position;
        pendingOffset = offset;
        requestLayout();
    }

    @Override
    public int getFirstVisiblePosition() {
        // Child index equals adapter position, so the first child whose right edge lies past the
        // scroll offset is the first visible item; with no children the result is 0.
        int left = getScrollX();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getRight() > left) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public int getLastVisiblePosition() {
        // Scans from the right for the first child starting before the right edge of the visible
        // window; -1 when there are no children.
        int right = getScrollX() + getWidth();
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (getChildAt(i).getLeft() < right) {
                return i;
            }
        }
        return -1;
    }

    /** Every adapter view is a child, at the index of its position; views are passed back for reuse. */
    private void populate() {
        if (!dataChanged) {
            return;
        }
        dataChanged = false;
        List<View> old = new ArrayList<View>();
        for (int i = 0; i < getChildCount(); i++) {
            old.add(getChildAt(i));
        }
        removeAllViewsInLayout();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            // Old views are offered back by index only, so adapter.getView must check the view's
            // type, as the adapters here do; surplus old views are dropped.
            View convert = i < old.size() ? old.get(i) : null;
            View child = adapter.getView(i, convert, this);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            if (lp == null) {
                lp = generateDefaultLayoutParams();
            }
            // addViewInLayout adds without requesting another layout, which matters because this
            // runs inside measure and layout.
            addViewInLayout(child, i, lp, true);
        }
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        populate();
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int innerHeight = heightSize - getPaddingTop() - getPaddingBottom();
        int total = 0;
        int tallest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            // A child without a fixed width is measured unconstrained, so it takes its natural
            // width; the strip scrolls instead of squeezing items.
            int childWidthSpec = lp.width >= 0
                    ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int childHeightSpec;
            if (lp.height >= 0) {
                childHeightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
            } else if (heightMode == MeasureSpec.UNSPECIFIED) {
                childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            } else if (lp.height == ViewGroup.LayoutParams.MATCH_PARENT && heightMode == MeasureSpec.EXACTLY) {
                childHeightSpec = MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY);
            } else {
                childHeightSpec = MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.AT_MOST);
            }
            child.measure(childWidthSpec, childHeightSpec);
            total += child.getMeasuredWidth();
            tallest = Math.max(tallest, child.getMeasuredHeight());
        }
        contentWidth = total;
        int height;
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            height = tallest + getPaddingTop() + getPaddingBottom();
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, heightSize);
            }
        }
        // For example three children 120 pixels wide and padding 8 on each side want 376; under
        // AT_MOST 300 the width is 300 and maxScroll is 376 - 300 = 76.
        int width = resolveSize(total + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        populate();
        // Children sit edge to edge from the left padding, top-aligned, at their measured sizes;
        // scrolling moves them all together through scrollX.
        int x = getPaddingLeft();
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, top, x + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        if (pendingPosition >= 0 && pendingPosition < getChildCount()) {
            // Example: children 100 wide, left padding 10, position 3 and offset 20 give 310 - 10
            // - 20 = 280, then clamped to maxScroll.
            scrollTo(clamp(getChildAt(pendingPosition).getLeft() - getPaddingLeft() - pendingOffset), 0);
            pendingPosition = -1;
        } else {
            // Re-clamping keeps the offset valid when the content has shrunk, for example after
            // fewer items arrive.
            scrollTo(clamp(getScrollX()), 0);
        }
    }

    private int maxScroll() {
        // Content plus padding minus the view width, never below zero, so a strip narrower than
        // the view cannot scroll.
        return Math.max(0, contentWidth + getPaddingLeft() + getPaddingRight() - getWidth());
    }

    private int clamp(int x) {
        return Math.max(0, Math.min(x, maxScroll()));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            int first = getFirstVisiblePosition();
            int last = getLastVisiblePosition();
            // When nothing is visible, last is -1 and the count passed is 0.
            scrollListener.onScroll(this, first, last < first ? 0 : last - first + 1, adapter == null ? 0 : adapter.getCount());
        }
    }

    private void setScrollState(int state) {
        if (scrollState != state) {
            scrollState = state;
            if (scrollListener != null) {
                scrollListener.onScrollStateChanged(this, state);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch landing on a running fling stops it and is claimed at once, so the
                // finger takes over the scroll.
                downX = lastX = ev.getX();
                dragging = !scroller.isFinished();
                if (dragging) {
                    scroller.abortAnimation();
                    setScrollState(AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
                    startDrag(ev.getX());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        // Returning true routes the rest of the gesture to onTouchEvent, and the children receive
        // a cancel.
        return dragging;
    }

    private void startDrag(float x) {
        dragging = true;
        // Moving lastX to the point where the slop was crossed keeps the first scroll step from
        // jumping by the slop distance.
        lastX = x;
        ViewParent parent = getParent();
        if (parent != null) {
            // Stops an enclosing list from taking the gesture over for its own scrolling once a
            // sideways drag has begun.
            parent.requestDisallowInterceptTouchEvent(true);
        }
        setScrollState(AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (velocityTracker == null) {
            // Obtained lazily on the first event and recycled in endTouch after every release or
            // cancel.
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
                    startDrag(ev.getX());
                }
                if (dragging) {
                    // Finger movement is inverted into scroll: moving left from x 200 to 170 adds
                    // 30 to scrollX, so the content follows the finger.
                    scrollTo(clamp(getScrollX() + (int) (lastX - ev.getX())), 0);
                    lastX = ev.getX();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int velocity = (int) velocityTracker.getXVelocity();
                    if (Math.abs(velocity) > minFlingVelocity && maxScroll() > 0) {
                        // The velocity is negated because the scroll runs opposite to the finger;
                        // the fling is bounded to 0 through maxScroll.
                        scroller.fling(getScrollX(), 0, -velocity, 0, 0, maxScroll(), 0, 0);
                        setScrollState(AbsListView.OnScrollListener.SCROLL_STATE_FLING);
                        postInvalidateOnAnimation();
                    } else {
                        setScrollState(AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
                    }
                } else {
                    // A release without a drag counts as a tap, however long the finger stayed
                    // down.
                    performTap(ev.getX());
                }
                endTouch();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    setScrollState(AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
                }
                endTouch();
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void endTouch() {
        dragging = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void performTap(float x) {
        // Converts the touch to content coordinates: x 50 with scrollX 130 hits the child spanning
        // 180.
        int contentX = (int) x + getScrollX();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (contentX >= child.getLeft() && contentX < child.getRight()) {
                // The child index is the adapter position, so it is reported as the position and
                // used to ask the adapter for the id.
                performItemClick(child, i, adapter.getItemId(i));
                return;
            }
        }
    }

    @Override
    public void computeScroll() {
        // While the fling runs each frame moves the scroll and schedules the next; once it ends, a
        // fling state drops back to idle.
        if (scroller.computeScrollOffset()) {
            scrollTo(clamp(scroller.getCurrX()), 0);
            postInvalidateOnAnimation();
        } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            setScrollState(AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        }
    }

    @Override
    protected int computeHorizontalScrollRange() {
        return contentWidth + getPaddingLeft() + getPaddingRight();
    }

    @Override
    protected int computeHorizontalScrollOffset() {
        return getScrollX();
    }
}
