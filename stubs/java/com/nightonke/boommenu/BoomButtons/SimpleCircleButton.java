// Stand-in for BoomMenu's SimpleCircleButton (com.nightonke:boommenu, not served by Maven Central): a round boom button with an image.
package com.nightonke.boommenu.BoomButtons;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;

import com.nightonke.boommenu.Util;

public class SimpleCircleButton {

    private SimpleCircleButton() {
    }

    public static class Builder extends BoomButtonBuilder<Builder> {

        private int buttonRadius = Util.dp2px(40);

        public Builder buttonRadius(int radius) {
            buttonRadius = radius;
            return this;
        }

        @Override
        public int size() {
            return 2 * buttonRadius;
        }

        @Override
        public View build(Context context) {
            // Builds a plain ImageView with only the normal colour and image, without BoomMenu's
            // shadow, highlighted colour or press feedback.
            ImageView view = new ImageView(context);
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(normalColor);
            view.setBackground(circle);
            if (normalImageRes != 0) {
                view.setImageResource(normalImageRes);
            }
            if (imageRect != null) {
                view.setScaleType(ImageView.ScaleType.FIT_XY);
                view.setPadding(imageRect.left, imageRect.top,
                        Math.max(0, size() - imageRect.right), Math.max(0, size() - imageRect.bottom));
            }
            return view;
        }
    }
}
