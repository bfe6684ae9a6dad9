// Stand-in for BoomMenu's OnBMClickListener (com.nightonke:boommenu, not served by Maven Central): told which boom button was clicked.
package com.nightonke.boommenu.BoomButtons;

public interface OnBMClickListener {
    void onBoomButtonClick(int index);
}
