// Stand-in for the android-plist-parser library's PListObject (not served by Maven Central): a plist value and its type.
package com.longevitysoft.android.xml.plist.domain;

public class PListObject {

    private final PListObjectType type;

    public PListObject(PListObjectType type) {
        this.type = type;
    }

    public PListObjectType getType() {
        return type;
    }
}
