/*
 * Touch listener that lets a list row be dragged sideways to reveal an icon and then snaps it open
 * or closed. A down event records raw coordinates and the touched row. Moves of more than 10
 * pixels horizontally drag the row with setX between 0 and the icon's width and stop the ListView
 * from intercepting. Up or cancel may then animate the row's translation. setListView and
 * setContentProvider must be called before any touch, since both fields are used without null
 * checks. openedLayout remembers the last row opened so that opening another closes it first.
 */
package melnevex.library;

import android.animation.ObjectAnimator;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import melnevex.libv3.ui.base.screens.UsageItemView;

public class SwipeDetector extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {

    public enum SwipeDirection {
        LR, RL, TB, BT, Scroll, None
    }

    /**
     * Raw screen coordinates of the down event and of the latest move event.
     */
    private float downX, downY, moveX, moveY;
    private SwipeDirection swipeDirection = SwipeDirection.None;
    private LinearLayout openedLayout;
    private UsageItemView contentProvider;
    private ListView listView;
    private LinearLayout touchedLayout;

    public SwipeDetector() {
        super();
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {


        // Signed comparison: velocityX 800 with velocityY 100 is consumed, while velocityX -800 is
        // not, since it is smaller.
        if (velocityX > velocityY)
            return true;
        else
            return super.onFling(e1, e2, velocityX, velocityY);
    }

    @Override
    public boolean onTouch(final View v, MotionEvent event) {


        int eventAction = event.getActionMasked();
        if (eventAction != MotionEvent.ACTION_MOVE)
            Log.i("SwipeDetector", "Action " + event.toString());

        switch (eventAction) {

            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                swipeDirection = SwipeDirection.None;
                touchedLayout = (LinearLayout) v;
                return true;

            case MotionEvent.ACTION_MOVE:
                moveX = event.getRawX();
                moveY = event.getRawY();
                float deltaX = downX - moveX;
                float deltaY = downY - moveY;

                // Horizontal movement is checked first, so a diagonal drag past 10 pixels on both
                // axes counts as a horizontal swipe. Example: downX 100 and moveX 160 give deltaX
                // -60, direction LR and a slide distance of 60.
                if (Math.abs(deltaX) > 10) {
                    listView.requestDisallowInterceptTouchEvent(true);
                    if (deltaX < 0) {
                        swipeDirection = SwipeDirection.LR;
                        slideLayout(touchedLayout, -deltaX, true);
                        return false;

                    } else if (deltaX > 0) {
                        swipeDirection = SwipeDirection.RL;
                        slideLayout(touchedLayout, -deltaX, false);
                        return false;
                    }
                } else if (Math.abs(deltaY) > 10) {
                    if (deltaY < 0) {
                        swipeDirection = SwipeDirection.TB;
                        return false;
                    } else if (deltaY > 0) {
                        swipeDirection = SwipeDirection.BT;
                        return false;
                    }
                }

                return true;

            // No break: after closing the open row, cancel runs the up handling as well.
            case MotionEvent.ACTION_CANCEL:
                if (openedLayout != null) {
                    animateClose(openedLayout, contentProvider.getIconImage());
                }

            case MotionEvent.ACTION_UP:
                deltaX = downX - moveX;
                // Lets the ListView intercept touches again once the gesture ends.
                listView.requestDisallowInterceptTouchEvent(false);
                if (isOpened(v)) {
                    if (Math.abs(deltaX) > 10) {
                        if (deltaX < 0) {
                            animateOpen(v, contentProvider.getIconImage());
                        } else if (deltaX > 0) {
                            animateClose(v, contentProvider.getIconImage());
                        }
                    }
                }


                return true;

            default:
                return false;
        }
    }

    /**
     * margin is the icon's width. When opening, a position outside 0..margin is clamped; otherwise
     * the row moves to dist when 0 <= dist <= margin. When closing, dist is negative and the row
     * moves to margin + dist, so with margin 120 and deltaX 30 it lands at 90. Distances outside
     * these ranges leave the row where it is.
     */
    private void slideLayout(View v, float dist, boolean isOpening) {

        LinearLayout l = touchedLayout;
        int margin = this.contentProvider.getIconImage().getWidth();
        if (isOpening) {
            if (l.getX() == margin) {

                return;
            }
            if (l.getX() < 0) {
                l.setX(0);
            } else if (l.getX() > margin) {
                l.setX(margin);
            } else if (dist < 0 || dist > margin) {

            } else {

                l.setX(dist);
            }
        } else {
            if (l.getX() == 0) {
                return;
            }
            if (l.getX() < 0) {
                l.setX(0);
            } else if (l.getX() > margin) {
                l.setX(margin);
            } else if (dist > 0 || (l.getX() + dist < -margin)) {

            } else {

                l.setX(margin + dist);
            }
        }

    }

    /**
     * A row counts as closed at x 0 or when its x equals the icon's x.
     */
    public boolean isOpened(View v) {
        LinearLayout l = (LinearLayout) v;
        if (l.getX() == 0) {
            return false;
        } else if (l.getX() == contentProvider.getIconImage().getX()) {
            return false;
        }
        return true;
    }

    /**
     * Animates translationX from the row's current x to the icon's width over 250 ms, doing
     * nothing if the row is already there or beyond.
     */
    public void animateOpen(View v, View openImage) {
        float start = v.getX();
        float end = openImage.getWidth();

        if (start >= end) {
            return;
        }

        if (openedLayout != null) {
            if (openedLayout != v) {
                if (openedLayout.getX() != 0) {
                    animateClose(openedLayout, contentProvider.getIconImage());
                }
                openedLayout = (LinearLayout) v;
            }
        } else {
            openedLayout = (LinearLayout) v;
        }

        ObjectAnimator mover = ObjectAnimator.ofFloat(v, "translationX", start, end);
        mover.setDuration(250);
        mover.start();

    }

    /**
     * Animates translationX back to 0 over 250 ms; a row at or left of 0 is left alone.
     */
    public void animateClose(View v, View openImage) {
        float start = v.getX();

        float end = 0;

        if (start <= 0) {

            return;
        }

        ObjectAnimator mover = ObjectAnimator.ofFloat(v, "translationX", start, end);
        mover.setDuration(250);
        mover.start();

    }

    public void setListView(ListView listV) {
        this.listView = listV;
    }

    public void setContentProvider(UsageItemView contentProvider) {
        this.contentProvider = contentProvider;
    }
}
