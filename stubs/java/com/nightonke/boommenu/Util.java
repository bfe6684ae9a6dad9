// Stand-in for BoomMenu's Util (com.nightonke:boommenu, not served by Maven Central): dp to pixels.
package com.nightonke.boommenu;

import android.content.res.Resources;

public class Util {

    private Util() {
    }

    public static int dp2px(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
