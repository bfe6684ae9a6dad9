/*
 * Gson fills itemUrl from the JSON field "GetItemURLResult"; getItemUrl returns it.
 */
package melnevex.lib.v3.service;

import com.google.gson.annotations.SerializedName;

public class ItemUrlResponse {
    @SerializedName(value = "GetItemURLResult")
    private String itemUrl;

    public String getItemUrl() {
       return this.itemUrl;
    }
}
