/*
 * Untyped container for the items JSON key, starting as an empty list.
 */
package services.tk.book;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ItemList {
    @SerializedName("items")
    private List<Object> items = new ArrayList<Object>();

    public List<Object> getItems() {
        return items;
    }
}
