// Stand-in for the android-plist-parser library's PListObjectType (not served by Maven Central): the plist value types.
package com.longevitysoft.android.xml.plist.domain;

public enum PListObjectType {
    ARRAY, DATA, DATE, DICT, REAL, INTEGER, STRING, TRUE, FALSE
}
