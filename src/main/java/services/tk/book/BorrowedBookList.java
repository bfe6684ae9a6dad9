/*
 * Container for the items key of a borrowed-books response. The list starts empty, and Gson fills
 * it with BorrowedBook entries.
 */
package services.tk.book;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class BorrowedBookList {
    @SerializedName("items")
    private List<BorrowedBook> items = new ArrayList<BorrowedBook>();

    public List<BorrowedBook> getItems() {
        return items;
    }
}
