/*
 * An immutable pair of a row's data and its ItemType; equals is not overridden, so two rows are
 * equal only when they are the same object.
 */
package melnevex.lib.ui.list.item;

/**
 * One row of a shelf: its data (a library item, or a blank one carrying a section title) and what
 * kind of row it is.
 */
public class LibraryItem<T> {

    public enum ItemType {
        /**
         * HEADER marks a section-title row; BaseListFragment sorts each run of rows between HEADER
         * rows separately and never moves the headers.
         */
        HEADER, BOOK, MAGAZINE, NEWSPAPER, AUDIO, WRITER, DISNEY, COURSEONLINE, NONE
    }

    private final T data;
    private final ItemType type;

    public LibraryItem(T data, ItemType type) {
        this.data = data;
        this.type = type;
    }

    public T getData() {
        return data;
    }

    public ItemType getType() {
        return type;
    }
}
