// Stand-in for the android-plist-parser library's Array (not served by Maven Central): a plist <array>.
package com.longevitysoft.android.xml.plist.domain;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Array extends PListObject implements Iterable<PListObject> {

    private final List<PListObject> items = new ArrayList<>();

    public Array() {
        super(PListObjectType.ARRAY);
    }

    public boolean add(PListObject item) {
        return items.add(item);
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    public Iterator<PListObject> iterator() {
        return items.iterator();
    }
}
