/*
 * A banner that shows a list of WidgetInfo items in a Gallery and appears endless, because the
 * adapter reports the list repeated many times over and maps each position back with a modulo. A
 * row of dot images follows the selected item through the gallery's selection listener. While the
 * view is attached to a window, a Runnable on a Handler moves the gallery one item forward every 5
 * seconds, but it skips one step after a touch. Touches also turn off the swipe layout of an
 * optional SwipeRefreshHelper until the gesture ends. Clicks pass the wrapped item to the
 * WidgetClickHandler.
 */
package melnevex.libv3.ui.feature;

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

import melnevex.lib.ui.custom.SwipeRefreshHelper;
import melnevex.library.AppResources;
import melnevex.libv3.listener.WidgetClickHandler;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.ui.feature.book.WidgetImageView;

public class BannerView extends LinearLayout{

    private Gallery gallery;
    /**
     * Number of times the item list is repeated in the adapter count. The first selection is
     * loopMultiplier / 2 = 500, a raw position; with 3 items that is item 500 % 3 = 2.
     */
    private int loopMultiplier = 1000;
    private LinearLayout dotContainer;
    private List<ImageView> dots= new ArrayList<>();
    /**
     * Index into dots of the dot now marked selected, so selectDot can clear it before marking a
     * new one.
     */
    private int selectedDot = 0;
    private Handler handler;
    private List<WidgetInfo> items = new ArrayList<>();
    private WidgetClickHandler clickHandler;
    private ArrayAdapter<WidgetInfo> adapter;

    public void setClickListener(WidgetClickHandler clickHandler) {
        this.clickHandler = clickHandler;
    }

    private SwipeRefreshHelper pagerParent;

    /**
     * Set by the touch listener and by onAttachedToWindow, then read and cleared once per
     * auto-scroll tick, so a touch holds back only the next advance.
     */
    private boolean userTouching = false;
    /**
     * Reposts itself every 5000 ms, so the loop stops only when onDetachedFromWindow removes it
     * from the handler.
     */
    private Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            if(!userTouching){
                // At the last adapter position (2999 for 3 items) it jumps back to 0. Otherwise a
                // simulated right D-pad key makes the Gallery move to the next item.
                if(gallery.getSelectedItemPosition() == (gallery.getCount()-1)){
                    gallery.setSelection(0);
                }else {
                    gallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
                }
            }

            // Cleared after every tick, so the next tick advances unless another touch happens in
            // between.
            userTouching =false;
            handler.postDelayed(autoScrollTask,5000);
        }
    };

    public BannerView(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, inflate returns the root, which is this view, so the views are
        // looked up inside this banner.
        LinearLayout view = (LinearLayout) inflater.inflate(AppResources.Layout.view_banner, this, true);

        handler = new Handler();

        dotContainer = (LinearLayout) view.findViewById(AppResources.Id.banner_dot_container);
        gallery = (Gallery) view.findViewById(AppResources.Id.banner_gallery);

        // Resource id 0 and the adapter's own empty list are never used, because getView, getItem
        // and getCount are overridden to read the items field.
        adapter = new ArrayAdapter<WidgetInfo>(context,0) {
            @Override
            public WidgetInfo getItem(int i) {
                return getWidget(i);
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                // Reuses the recycled view, which is always a WidgetImageView because this adapter
                // creates no other kind of view.
                WidgetImageView widgetView = (WidgetImageView) (view == null
                        ? new WidgetImageView(getContext()) : view);
                widgetView.bindWidget(getWidget(i));
                return widgetView;

            }

            @Override
            public int getCount() {

                // The list repeated loopMultiplier times, e.g. 4 items give 4000 positions; an
                // empty list gives 0.
                return items.size()*loopMultiplier;
            }
            public WidgetInfo getWidget(int pos) {

                // Wraps any position onto the real list, e.g. position 4001 with 4 items gives
                // item 1.
                return items.get(pos % items.size());
            }
        };

        gallery.setSpacing(1);
        gallery.setAdapter(adapter);

        // Starting in the middle of the range leaves room to scroll left as well as right.
        gallery.setSelection(loopMultiplier / 2);
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Turns the gallery position into a dot index with the same modulo used by
                // getWidget.
                selectDot(i % items.size());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // adapter.getItem goes through getWidget, so the clicked position is already
                // wrapped onto the real list.
                WidgetInfo widget = (WidgetInfo) adapter.getItem(i);
                // setClickListener needs to have been called before the first click.
                clickHandler.openWidget(widget, "BANNER_FLURRY");

            }
        });

        gallery.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {


                int action = motionEvent.getAction();
                // Every touch event turns off the parent's swipe layout, and only UP or CANCEL
                // turns it back on, so a drag inside the banner is not taken by the parent's swipe
                // gesture.
                if(pagerParent !=null){pagerParent.getSwipeLayout().setEnabled(false);}
                if( action == MotionEvent.ACTION_CANCEL || action ==MotionEvent.ACTION_UP ){
                    if(pagerParent !=null){ pagerParent.getSwipeLayout().setEnabled(true);}
                }
                if(view.getId() ==  AppResources.Id.banner_gallery) {
                    userTouching = true;
                }
                // Returning false lets the Gallery handle the event as usual.
                return false;
            }
        });

    }
    public void setPagerParent(SwipeRefreshHelper pagerParent) {
        this.pagerParent = pagerParent;
    }
    @Override
    protected void onAttachedToWindow() {
        // Counts attaching as a touch, so the tick posted at once does not advance and the first
        // real move comes 5 seconds later.
        userTouching = true;
        handler.post( autoScrollTask);
        super.onAttachedToWindow();
    }
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(autoScrollTask);
    }

    /**
     * Keeps the passed list itself. Dots are built only while none exist, so a later call with a
     * different size keeps the first dot count.
     */
    public void setItems(List<WidgetInfo> items){
        this.items = items;
        adapter.notifyDataSetChanged();
        if( dots != null && dots.size() <=0  ){
            createDots();
        }
    }

    private void createDots(){
        dotContainer.removeAllViews();
        dots.clear();
        int size = items.size();
        for (int i = 0; i < size; i++) {
            ImageView image = new ImageView(getContext());
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            image.setLayoutParams(layoutParam);
            int dpAsPixels = (int) getResources().getDimension(AppResources.DimenRes.banner_dot_padding);
            image.setPadding(dpAsPixels, dpAsPixels, dpAsPixels, dpAsPixels);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setImageResource(AppResources.DrawableRes.banner_dot);
            image.setClickable(false);
            dotContainer.addView(image);
            dots.add(image);
        }
        // Raises the dot row above its siblings so the gallery does not cover it.
        dotContainer.bringToFront();
    }
    private void selectDot(int pos){
        // Positions beyond the dot count are ignored; otherwise the previous dot is cleared before
        // the new one is marked.
        if( dots != null && pos < dots.size() ){
            dots.get(selectedDot).setSelected(false);
            dots.get(pos).setSelected(true);
            selectedDot = pos;
        }
    }
}
