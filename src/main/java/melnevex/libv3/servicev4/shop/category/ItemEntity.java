/*
 * A sort entry model that Gson or Jackson can read under the same keys; Jackson ignores unknown
 * keys.
 */
package melnevex.libv3.servicev4.shop.category;

import com.google.gson.annotations.SerializedName;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * One sort menu entry: the name shown on its tab, the widget URL that lists the category in this
 * order, and whether the order is descending.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ItemEntity {

    @SerializedName("displayName")
    @JsonProperty("displayName")
    private String displayName;

    @SerializedName("linkUrl")
    @JsonProperty("linkUrl")
    private String linkUrl;

    /**
     * Defaults to false, meaning ascending, when the key is missing.
     */
    @SerializedName("isDesc")
    @JsonProperty("isDesc")
    private boolean isDesc;

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Null when absent; the category in this order is listed from this URL.
     */
    public String getLinkUrl() {
        return linkUrl;
    }

    public boolean isDesc() {
        return isDesc;
    }
}
