package app.auth.model;

import java.util.ArrayList;
import java.util.List;

public class ItemsResponse {
    /**
     * Starts as an empty list, so a new instance returns an empty list, not null.
     */
    @com.google.gson.annotations.SerializedName("items")
    private List<Item> items = new ArrayList<Item>();

    public List<Item> getItems() {
        return items;
    }
}
