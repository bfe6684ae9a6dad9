// Stand-in for the android-plist-parser library's Real (not served by Maven Central): a plist <real>.
package com.longevitysoft.android.xml.plist.domain;

public class Real extends PListObject {

    private Float value;

    public Real() {
        super(PListObjectType.REAL);
    }

    public Float getValue() {
        return value;
    }

    public void setValue(Float value) {
        this.value = value;
    }
}
