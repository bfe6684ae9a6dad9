/*
 * Reports a tap on a promotion item with the tapped view and its position.
 */
package melnevex.libv3.ui.promotion;

import android.view.View;

public interface OnPromotionClickListener {

    public void onPromotionClick(View view, int position);
}
