/*
 * A model that Gson or Jackson can read, both mapped to the same "items" key, holding the sort
 * entries.
 */
package melnevex.libv3.servicev4.shop.category;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The data of a category's sort menu: its entries, one per sort key and direction.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DataEntity {

    @SerializedName("items")
    @JsonProperty("items")
    private List<ItemEntity> items;

    /**
     * Null when the reply has no items key, rather than an empty list.
     */
    public List<ItemEntity> getItems() {
        return items;
    }
}
