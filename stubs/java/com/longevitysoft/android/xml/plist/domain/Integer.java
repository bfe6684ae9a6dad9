// Stand-in for the android-plist-parser library's Integer (not served by Maven Central): a plist <integer>.
package com.longevitysoft.android.xml.plist.domain;

public class Integer extends PListObject {

    private java.lang.Integer value;

    public Integer() {
        super(PListObjectType.INTEGER);
    }

    public java.lang.Integer getValue() {
        return value;
    }

    public void setValue(java.lang.Integer value) {
        this.value = value;
    }
}
