/*
 * Abstract LinearLayout base, built from a Context alone, that requires subclasses to provide
 * setupViews.
 */
package melnevex.libv3.ui.base;

import android.content.Context;
import android.widget.LinearLayout;

public abstract class BaseLinearLayout<T> extends LinearLayout {

    public BaseLinearLayout(Context context) {
        super(context);
    }

    protected abstract void setupViews();
}
