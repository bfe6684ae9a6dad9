/*
 * A LinearLayoutManager that answers canScrollVertically from a boolean flag, which starts as
 * true. RecyclerView checks this before it scrolls vertically.
 */
package melnevex.libv3.ui.custom.switch_compat;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;

public class CustomLinearLayoutManager extends LinearLayoutManager {

  private boolean scrollEnabled = true;

  public CustomLinearLayoutManager(Context context) {
    super(context);
  }

  public CustomLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  @Override
  public boolean canScrollVertically() {
    return scrollEnabled ? true : false;
  }
}
