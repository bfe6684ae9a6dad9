/*
 * Container for the items key of a reservation response. It starts as an empty list and is the
 * data type of ReserveListRequest, which CurrentReserveRequest decodes.
 */
package services.tk.book;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ReserveList {
    @SerializedName("items")
    private List<ReserveItem> items = new ArrayList<ReserveItem>();

    public List<ReserveItem> getItems() {
        return items;
    }
}
