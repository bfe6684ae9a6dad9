/*
 * Gson target for an "items" array of RegisteredDevice; the list starts empty, so it is non-null
 * when the key is absent.
 */
package app.auth.model;

import app.model.RegisteredDevice;

import java.util.ArrayList;
import java.util.List;

public class ItemsResponse {
    @com.google.gson.annotations.SerializedName("items")
    private List<RegisteredDevice> items = new ArrayList<RegisteredDevice>();

    public List<RegisteredDevice> getItems() {
        return items;
    }
}
