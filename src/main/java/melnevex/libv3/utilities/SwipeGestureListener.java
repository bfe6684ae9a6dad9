/*
 * Feeds touch events to a GestureDetector while enabled. In mode 2 it rewrites each event's action
 * so that a recognised gesture reaches later handlers as a cancel, while an ordinary up reports
 * direction 5 to the callback. onFling reports a downward fling as direction 2 within distance
 * limits and returns false on every path.
 */
package melnevex.libv3.utilities;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

    private Context context;
    private GestureDetector gestureDetector;
    private SwipeCallback callback;
    private int minSwipeDistance = 300;
    /**
     * maxDeltaX and maxDeltaY bound the horizontal and vertical travel, in pixels, that onFling
     * accepts; setMaxDeltaX changes the first.
     */
    private int maxDeltaX = 100;
    private int maxDeltaY = 600;
    private int mode = 2;
    private boolean enabled = false;
    private boolean pendingUp = false;

    public SwipeGestureListener(Context context, SwipeCallback callback) {
        this.context = context;
        this.gestureDetector = new GestureDetector(context, this);
        this.callback = callback;
    }

    /**
     * Mutates the event in place, so it must run before the caller passes the event on; while
     * disabled the event is left untouched.
     */
    public void dispatchTouch(MotionEvent ev) {
        if (!enabled) {
            return;
        }
        boolean consumed = gestureDetector.onTouchEvent(ev);

        if (mode == 1) {
            // cancel all event
            ev.setAction(MotionEvent.ACTION_CANCEL);
        } else if (mode == 2) {

            if (ev.getAction() == -13) {

                ev.setAction(MotionEvent.ACTION_UP);
            } else if (consumed) {
                ev.setAction(MotionEvent.ACTION_CANCEL);
            } else if (pendingUp) {
                ev.setAction(MotionEvent.ACTION_DOWN);
                pendingUp = false;
            } else if (ev.getAction() == MotionEvent.ACTION_UP) {
                callback.onSwipe(5);
            }

        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setMaxDeltaX(int max) {
        this.maxDeltaX = max;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1 == null || e2 == null) {
            return false;
        }

        float deltaX = Math.abs(e1.getX() - e2.getX());
        float deltaY = Math.abs(e1.getY() - e2.getY());

        // Flings that travel more than maxDeltaY vertically or maxDeltaX horizontally are ignored;
        // with the defaults, a fling moving 150 px sideways returns false at the horizontal check.
        if (deltaY > maxDeltaY) {
            return false;
        }

        if (deltaX > maxDeltaX) {
            return false;
        }

        float deltaVelX = Math.abs(velocityY);

        if (deltaY > maxDeltaX) {
            //up to down
            if (e1.getY() < e2.getY()) {
                callback.onSwipe(2);
            }
        }

        return false;
    }

    public interface SwipeCallback {
        void onSwipe(int direction);
    }

}
