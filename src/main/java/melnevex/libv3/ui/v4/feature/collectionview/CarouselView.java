/*
 * Shows feature items as an endlessly looping image carousel with a row of dot indicators beneath
 * it. The adapter reports the item list repeated loopMultiplier times and maps every position back
 * to a real item by modulo, and the selection listener uses the same modulo to light the matching
 * dot. While the view is attached to a window, a Handler runnable advances the gallery every five
 * seconds; a touch cancels the next step. Touches also turn off an optional swipe layout until the
 * finger lifts. Clicking an item passes its link to an optional listener. loadItems fills the
 * list, and dots are built only while the dot list is empty.
 */
package melnevex.libv3.ui.v4.feature.collectionview;

import android.content.Context;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.data.type.ContentType;
import melnevex.lib.ui.custom.SwipeRefreshHelper;
import melnevex.library.AppResources;
import melnevex.libv3.wishlist.WishListActions;
import melnevex.libv3.servicev4.shop.widget.model.WidgetInfoServiceV4;
import melnevex.libv3.ui.feature.book.GlideImageView;
import melnevex.libv3.ui.feature.book.WidgetInfoServiceItem;
import melnevex.libv3.ui.feature.FeatureItem;

public class CarouselView extends LinearLayout {

    // the items are repeated this many times so the gallery appears endless
    private int loopMultiplier = 1000;
    private List<ImageView> indicatorViews = new ArrayList<ImageView>();
    private LinearLayout indicatorContainer;
    /**
     * Position of the dot that is currently marked selected; selectIndicator clears this dot
     * before it marks the new one.
     */
    private int currentIndex = 0;
    private List<FeatureItem> items = new ArrayList<FeatureItem>();
    private Gallery gallery;
    private ArrayAdapter<FeatureItem> adapter;
    private Handler handler;
    private WishListActions.WishListHandler clickListener;
    /**
     * Set by touches and on attach. The next autoScrollTask run skips its step when this is set,
     * then clears it.
     */
    private boolean autoScrollSuppressed;
    // moves the gallery one item forward every 5 seconds unless the user touched it meanwhile
    private Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            if (!autoScrollSuppressed) {
                // At the last adapter position it jumps back to 0; otherwise a simulated right
                // d-pad press animates one step. With 3 items the count is 3 * 1000 = 3000, so the
                // jump happens at position 2999.
                if (gallery.getSelectedItemPosition() == gallery.getCount() - 1) {
                    gallery.setSelection(0);
                } else {
                    gallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
                }
            }
            // Cleared after every run, so each touch skips at most the one pending tick.
            autoScrollSuppressed = false;
            // Reschedules itself, so the loop runs until onDetachedFromWindow removes the
            // callback.
            handler.postDelayed(this, 5000);
        }
    };
    private SwipeRefreshHelper pagerLock;

    public CarouselView(Context ctx) {
        super(ctx);
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true the layout is added to this view and the returned root is this
        // view.
        LinearLayout v = (LinearLayout) inflater.inflate(AppResources.Layout.carousel_view, this, true);
        // The no-argument Handler is bound to the looper of the thread that builds the view, so
        // autoScrollTask runs on that thread.
        handler = new Handler();
        indicatorContainer = (LinearLayout) v.findViewById(AppResources.Id.indicator_container);
        gallery = (Gallery) v.findViewById(AppResources.Id.carousel_gallery);
        adapter = new ArrayAdapter<FeatureItem>(ctx, 0) {
            @Override
            public FeatureItem getItem(int position) {
                return getFeature(position);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                GlideImageView imageView = convertView == null ? new GlideImageView(getContext()) : (GlideImageView) convertView;
                imageView.bind(getFeature(position));
                return imageView;
            }

            @Override
            public int getCount() {
                // Reports the real list many times over so the gallery can keep scrolling in both
                // directions; the count is 0 while no items are loaded.
                return items.size() * loopMultiplier;
            }

            public FeatureItem getFeature(int position) {
                // Maps a repeated position to a real item: with 3 items, position 1501 gives 1501
                // % 3 = 1, the second item.
                return items.get(position % items.size());
            }
        };
        gallery.setSpacing(1);
        gallery.setAdapter(adapter);
        // Starts in the middle of the repeated range (1000 / 2 = 500), leaving room to scroll
        // backwards.
        gallery.setSelection(loopMultiplier / 2);
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int index, long l) {
                // Adapter positions grow far past the item count, so the same modulo as getFeature
                // turns them into a dot index.
                selectIndicator(index % items.size());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                FeatureItem s = adapter.getItem(index);
                s.getLinkUrl();
                if (clickListener != null) {
                    // The click is passed on only when a listener was set through
                    // setClickListener; otherwise it does nothing.
                    clickListener.openUrl("", "", adapter.getItem(index).getLinkUrl(), 2);
                }
            }


        });
        gallery.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                // keep the surrounding swipe layout from reacting while the gallery is dragged
                if (pagerLock != null) {
                    // Runs for every touch event, so the swipe layout stays off for the whole
                    // drag. It is turned back on only by UP or CANCEL.
                    pagerLock.getSwipeLayout().setEnabled(false);
                }
                if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                    if (pagerLock != null) {
                        pagerLock.getSwipeLayout().setEnabled(true);
                    }
                }
                if (v.getId() == AppResources.Id.carousel_gallery) {
                    // Cancels the next auto-scroll step, so the carousel does not move under the
                    // user's finger.
                    autoScrollSuppressed = true;
                }
                // Returning false leaves the event unconsumed, so the gallery still handles flings
                // and clicks itself.
                return false;
            }
        });
    }

    public void setClickListener(WishListActions.WishListHandler listener) {
        this.clickListener = listener;
    }

    public void setPagerLock(SwipeRefreshHelper lock) {
        pagerLock = lock;
    }

    @Override
    protected void onAttachedToWindow() {
        // The task is posted to run at once, so this flag makes that first run skip its step and
        // the first move comes five seconds later.
        autoScrollSuppressed = true;
        handler.post(autoScrollTask);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Without this the runnable would keep posting itself after the view is gone.
        handler.removeCallbacks(autoScrollTask);
    }

    public void loadItems(List<WidgetInfoServiceV4> items) {

        // Replaces the list in place, because the adapter reads this same list for its count and
        // items.
        this.items.clear();
        for (WidgetInfoServiceV4 f : items) {
            this.items.add(new WidgetInfoServiceItem(f,ContentType.NONE.getIntValue()));
        }
        adapter.notifyDataSetChanged();
        // Dots are built only when none exist yet, so a later load with a different item count
        // keeps the earlier dots.
        if (indicatorViews != null && indicatorViews.size() <= 0) {
            buildIndicators();
        }
    }

    /**
     * Adds one padded dot per current item, then brings the container to the front so the dots
     * draw over the gallery.
     */
    private void buildIndicators() {
        indicatorContainer.removeAllViews();
        indicatorViews.clear();
        int len = items.size();
        for (int i = 0; i < len; i++) {
            ImageView indView = new ImageView(getContext());
            indView
                    .setLayoutParams(new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
            int indicatorPadding = (int) getResources().getDimension(
                    AppResources.DimenRes.indicator_padding);
            indView.setPadding(indicatorPadding, indicatorPadding,
                    indicatorPadding, indicatorPadding);
            indView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            indView.setImageResource(AppResources.DrawableRes.indicator_dot);
            indView.setClickable(false);
            indicatorContainer.addView(indView);
            indicatorViews.add(indView);
        }
        indicatorContainer.bringToFront();
    }

    private void selectIndicator(int index) {
        if (indicatorViews != null) {
            // Dot indexes outside the built dots are ignored, for example when more items were
            // loaded after the dots were made.
            if (index >= indicatorViews.size()) {
                return;
            }
            indicatorViews.get(currentIndex).setSelected(false);
            indicatorViews.get(index).setSelected(true);
            currentIndex = index;
        }
    }


}
