// Stand-in for the android-plist-parser library's PList (not served by Maven Central): a parsed plist document.
package com.longevitysoft.android.xml.plist.domain;

public class PList {

    private PListObject root;

    public PListObject getRootElement() {
        return root;
    }

    public void setRootElement(PListObject root) {
        this.root = root;
    }
}
