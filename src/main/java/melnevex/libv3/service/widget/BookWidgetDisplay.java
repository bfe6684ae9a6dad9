/*
 * Adapts a BookInfo to WidgetDisplay by passing its title and cover URL through.
 */
package melnevex.libv3.service.widget;

import melnevex.libv3.service.shop.BookInfo;

/**
 * Shows a shop book in a book item view: its title and its cover.
 */
public class BookWidgetDisplay implements WidgetDisplay {
    private BookInfo book;

    public BookWidgetDisplay(BookInfo book) {
        this.book = book;
    }

    /**
     * Each getter reads the book on every call, so later changes to the book show up.
     */
    @Override
    public String getTitle() {
        return book.getTitle();
    }

    @Override
    public String getImageUrl() {
        return book.getCoverUrl();
    }
}
