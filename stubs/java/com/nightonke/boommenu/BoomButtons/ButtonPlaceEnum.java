// Stand-in for BoomMenu's ButtonPlaceEnum (com.nightonke:boommenu, not served by Maven Central): in how many rows the boom buttons show.
package com.nightonke.boommenu.BoomButtons;

public enum ButtonPlaceEnum {
    /**
     * Only two of BoomMenu's many places are defined here, each with the row count this stub's
     * BoomMenuButton lays its buttons in.
     */
    Horizontal(1), SC_6_2(2);

    public final int rows;

    ButtonPlaceEnum(int rows) {
        this.rows = rows;
    }
}
