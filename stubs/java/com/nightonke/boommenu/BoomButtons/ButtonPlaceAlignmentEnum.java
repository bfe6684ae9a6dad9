// Stand-in for BoomMenu's ButtonPlaceAlignmentEnum (com.nightonke:boommenu, not served by Maven Central): where on the screen the boom buttons show.
package com.nightonke.boommenu.BoomButtons;

public enum ButtonPlaceAlignmentEnum {
    /**
     * Only Bottom is defined here, while BoomMenu's enum also has Center, Top, Left, Right and the
     * corner alignments.
     */
    Bottom
}
