package melnevex.lib.ui.shelf;

import melnevex.lib.ui.list.SortOrder;

/**
 * A sort order the library shelf names by its key and whose choose gives the row to put first
 * (null when they are equal).
 */
public interface SortOption<T> extends SortOrder<T> {

    String getKey();

    T choose(T first, T second);

    @Override
    default String getName() {
        return getKey();
    }

    @Override
    default T select(T first, T second) {
        return choose(first, second);
    }
}
