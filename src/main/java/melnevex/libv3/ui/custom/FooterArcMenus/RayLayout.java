/*
 * Lays out child views in one row of fixed-size squares, using a child size and a leading offset
 * read from XML attributes. onMeasure fixes the height to the child size, measures every child as
 * an exact square, and works out the spacing from the width left after the offset. onLayout then
 * places each child using the bounds from itemBounds.
 */
package melnevex.libv3.ui.custom.FooterArcMenus;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import melnevex.library.AppResources;

/**
 *
 * Linearly positions child views
 *
 */
public class RayLayout extends ViewGroup {
  public RayLayout(Context context) {
    super(context);
  }

  public RayLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    if (attrs != null) {
      TypedArray ta = getContext().obtainStyledAttributes(attrs, AppResources.Styleable.ArcMenu, 0, 0);
      this.itemSize = ta.getDimensionPixelSize(AppResources.Styleable.ArcMenu_childSize, 0);
      // Negative sizes and offsets from the attributes are clamped to 0.
      if (this.itemSize < 0) {
        this.itemSize = 0;
      }
      ta.recycle();

      ta = getContext().obtainStyledAttributes(attrs, AppResources.Styleable.RayMenu, 0, 0);
      this.offset = ta.getDimensionPixelSize(AppResources.Styleable.RayMenu_offset, 0);
      if (this.offset < 0) {
        this.offset = 0;
      }
      ta.recycle();
    }
  }

  private int spacing;

  private int offset;

  private int itemSize;

  private boolean inverted = false;

  /**
   * Example: width 400 and 4 children of size 60 give 400 / 4 - 60 = 40. A result below
   * minSpacing, such as 100 - 120, is raised to minSpacing.
   */
  private static int computeSpacing(float width, int childCount, int size, int minSpacing) {
    int spacing = (int) ((width / childCount) - size);
    if (spacing < minSpacing) {
      spacing = minSpacing;
    }

    return spacing;
  }

  private static Rect itemBounds(boolean inverted, int offset, int index, int spacing, int size) {
    int x = (offset - size) / 2;
    if (inverted) {
      x = offset + (index * (spacing + size)) + spacing;
    }

    // Each square runs from top 0 to size, matching the height fixed in onMeasure.
    return new Rect(x, 0, x + size, size);
  }

  @Override
  protected int getSuggestedMinimumHeight() {
    return itemSize;
  }

  @Override
  protected int getSuggestedMinimumWidth() {
    // Example: an offset of 20 and 3 children of 60 pixels suggest a width of 200.
    return offset + (itemSize * getChildCount());
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // The height is forced to exactly itemSize whatever the parent allows, and the width spec goes
    // to super.onMeasure unchanged.
    heightMeasureSpec = MeasureSpec.makeMeasureSpec(getSuggestedMinimumHeight(), MeasureSpec.EXACTLY);

    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    int count = getChildCount();
    float w = getMeasuredWidth() - offset;
    spacing = computeSpacing(w, count, itemSize, 0);

    for (int i = 0; i < count; ++i) {
      View child = getChildAt(i);
      int spec = MeasureSpec.makeMeasureSpec(itemSize, MeasureSpec.EXACTLY);
      child.measure(spec, spec);
    }
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    // Lay out the children in a row starting at the offset
    int start = offset;

    int count = getChildCount();

    for (int i = 0; i < count; ++i) {
      Rect bounds = itemBounds(inverted, start, i, spacing, itemSize);

      View child = getChildAt(i);

      child.layout(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }
  }
}
