package melnevex.libv3.ui.custom.FooterArcMenus;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import melnevex.library.AppResources;

// This is a container that will arrange its child views in an arc.
public class ArcLayout extends ViewGroup {
    /**
     * Without attributes the field defaults apply: angles 270 to 360 and a child size of 0.
     */
    public ArcLayout(Context context) {
        super(context);
    }

    /**
     * Missing angles fall back to 270 and 360, the same as the field defaults. A negative child
     * size is clamped to 0.
     */
    public ArcLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, AppResources.Styleable.ArcMenu, 0, 0);
            this.startAngle = ta.getFloat(AppResources.Styleable.ArcMenu_startAngle, 270.0f);
            this.endAngle = ta.getFloat(AppResources.Styleable.ArcMenu_endAngle, 360.0f);
            this.childSize = ta.getDimensionPixelSize(AppResources.Styleable.ArcMenu_childSize, 0);
            if (this.childSize < 0) {
                this.childSize = 0;
            }
            // Recycle only after every attribute has been read; the array can't be used
            // afterwards.
            ta.recycle();
        }
    }

    private int radius;

    private int childSize;

    private int childMargin = 5;

    private int padding = 10;

    private float startAngle = 270;

    private float endAngle = 360;

    private boolean expanded = false;

    private ArcListener listener;

    public static interface ArcListener {

    }

    /**
     * Computes the minimum radius the parent must have so that children do not
     * overlap.
     *
     * @param arcDegrees
     *            the arc size in degrees
     * @param childCount
     *            no of children on the arc
     * @param childSize
     *            child view size in pixels
     * @param childMargin
     *            margin between children in pixels
     * @param minRadius
     *            minimum radius allowed
     * @return the computed radius
     */
    private static int computeRadius(float arcDegrees, int childCount, int childSize, int childMargin, int minRadius) {
        // With fewer than two children there is no gap between neighbours to size, and the divisor
        // childCount - 1 below would be zero.
        if (childCount < 2) {
            return minRadius;
        }

        // Adjacent centers are a chord of childSize + childMargin apart, and half a chord is r *
        // sin(step / 2). The half chord uses integer division. Example: size 40, margin 5, 90
        // degrees, 4 children: 45 / 2 = 22, step 30, sin 15 ≈ 0.259, r ≈ 85, then raised to
        // minRadius.
        double radius = (childSize + childMargin) / 2 / Math.sin(Math.toRadians(arcDegrees / (childCount - 1) / 2.0f));
        int r = (int) radius;

        if (r < minRadius) {
            r = minRadius;
        }

        return r;
    }

    /**
     * Takes the center point of a circle and computes the top left and bottom
     * right coordinates of a square bounding that circle.
     *
     * @param centerX
     *            x coordinate of the center
     * @param centerY
     *            y coordinate of the center
     * @param radius
     *            radius of the circle
     * @param angle
     *            the angle describing where in the circle to compute the point
     * @param size
     *            the size of the square
     * @return Rect
     */
    private static Rect childBounds(int centerX, int centerY, int radius, float angle, int size) {
        // Angles are degrees from the positive x axis, and screen y grows downward. Example:
        // center (150, 150), radius 100, angle 0, size 40 gives Rect(230, 130, 270, 170). The int
        // casts truncate, so floating error just under a whole number can shift an edge by a
        // pixel.
        double cosv = Math.cos(Math.toRadians(angle));
        double sinv = Math.sin(Math.toRadians(angle));

        double r = radius;

        double centerPointX = centerX + r * cosv;
        double centerPointY = centerY + r * sinv;

        double childTopLeftX = centerPointX - size / 2;
        double childTopLeftY = centerPointY - size / 2;
        double childBottomRightX = centerPointX + size / 2;
        double childBottomRightY = centerPointY + size / 2;

        return new Rect((int) childTopLeftX, (int) childTopLeftY, (int) childBottomRightX, (int) childBottomRightY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The absolute sweep gives the same radius whichever angle is larger.
        float angle = Math.abs(endAngle - startAngle);
        radius = computeRadius(angle, getChildCount(), childSize, childMargin, 100);

        // Room for the circle, half a child beyond it on each side, the margin, and padding on
        // both edges. The parent's measure specs are ignored. Example: radius 100, child 40,
        // margin 5, padding 10 gives 265.
        int d = (radius * 2) + childSize + childMargin + padding * 2;

        setMeasuredDimension(d, d);

        int count = getChildCount();
        for (int i = 0; i < count; ++i) {
            View child = getChildAt(i);
            // Every child is forced to exactly childSize, whatever its own layout params say.
            int spec = MeasureSpec.makeMeasureSpec(childSize, MeasureSpec.EXACTLY);
            child.measure(spec, spec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Layout the children along the arc beginning at start angle
        final int centerX = getWidth() / 2;
        final int centerY = getHeight() / 2;

        // Unless expanded, every child is placed on the center point with radius 0.
        int radius = expanded ? this.radius : 0;

        int childCount = getChildCount();

        float angle = this.startAngle;
        // With one child this divides by zero in float arithmetic, which gives infinity or NaN
        // instead of throwing. The only child is placed at startAngle before the step is used.
        float angleAnimInterval = (this.endAngle - this.startAngle) / (childCount - 1);

        for (int i = 0; i < childCount; ++i) {
            Rect bounds = childBounds(centerX, centerY, radius, angle, childSize);
            angle += angleAnimInterval;

            View child = getChildAt(i);

            child.layout(bounds.left, bounds.top, bounds.right, bounds.bottom);
        }
    }

    /**
     * Sets the start and end angle that children will be placed between on an
     * arc
     *
     * @param startAngle
     *            in degrees
     * @param endAngle
     *            in degrees
     */
    public void setAngles(float startAngle, float endAngle) {
        if (this.startAngle == startAngle && this.endAngle == endAngle) {
            return;
        }

        this.startAngle = startAngle;
        this.endAngle = endAngle;

        // Position children at the new angles.
        requestLayout();
    }

    /**
     * Change the size of the child views added to this container.
     *
     * @param size
     *            the new size of child views in pixels.
     */
    public void setChildSize(int size) {
        // Negative sizes are ignored here, while the constructor clamps them to 0.
        if (this.childSize == size || size < 0) {
            return;
        }

        this.childSize = size;

        // Reposition children based on the new child size.
        requestLayout();
    }

    public int getChildSize() {
        return childSize;
    }

    public void setListener(ArcListener listener) {
        this.listener = listener;
    }
}
