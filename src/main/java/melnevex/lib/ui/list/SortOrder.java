/*
 * select must return first, second or null; BaseListFragment puts a row last for any other value.
 */
package melnevex.lib.ui.list;

/**
 * One way of sorting a shelf: its name, and for two rows the one to put first (null when they
 * are equal).
 */
public interface SortOrder<T> {

    String getName();

    T select(T first, T second);
}
