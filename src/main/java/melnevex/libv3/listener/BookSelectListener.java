/*
 * A single callback taking the chosen BookInfo.
 */
package melnevex.libv3.listener;

import melnevex.libv3.service.shop.BookInfo;

/**
 * Told which book or issue was picked from a list.
 */
public interface BookSelectListener {
    void onBookSelected(BookInfo book);
}
