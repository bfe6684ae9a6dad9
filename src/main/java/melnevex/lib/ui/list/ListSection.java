/*
 * Pairs a tab key with a mutable row list that starts empty; getItems returns the list itself, so
 * callers fill it in place.
 */
package melnevex.lib.ui.list;

import java.util.ArrayList;
import java.util.List;

/**
 * A tab of a shelf: its key (the title it shows) and the rows it holds.
 */
public class ListSection<T> {
    private final String key;
    private final List<T> items = new ArrayList<>();

    public ListSection(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public List<T> getItems() {
        return items;
    }
}
