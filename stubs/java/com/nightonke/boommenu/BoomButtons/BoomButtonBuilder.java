// Stand-in for BoomMenu's BoomButtonBuilder (com.nightonke:boommenu, not served by Maven Central): what one boom button shows and whom it tells.
package com.nightonke.boommenu.BoomButtons;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;

public abstract class BoomButtonBuilder<T extends BoomButtonBuilder<T>> {

    protected int normalColor = Color.GRAY;
    protected int normalImageRes;
    protected Rect imageRect;
    protected OnBMClickListener listener;

    @SuppressWarnings("unchecked")
    public T normalColor(int color) {
        normalColor = color;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T normalImageRes(int imageRes) {
        normalImageRes = imageRes;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T imageRect(Rect rect) {
        imageRect = rect;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T listener(OnBMClickListener listener) {
        this.listener = listener;
        return (T) this;
    }

    public int getNormalColor() {
        return normalColor;
    }

    public OnBMClickListener getListener() {
        return listener;
    }

    /** The button's view; the menu button sizes it and handles its clicks. */
    public abstract View build(Context context);

    /** Width and height of the built view, in pixels. */
    public abstract int size();
}
