/*
 * A Jackson model of a store-sold entry with only a title, a description and a product code; it
 * does not extend PurchaseItem, so it has no id or quantity.
 */
package melnevex.libv3.servicev4.purchase.item;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A Google Play entry. The purchase code is the store's product id; the price comes from the
 * store, not from this entry.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StorePurchase implements Serializable {
    @JsonProperty("title")
    private String title;
    @JsonProperty("description")
    private String description;
    /**
     * Null when the reply has no purchaseCode key.
     */
    @JsonProperty("purchaseCode")
    private String purchaseCode;

    public String getTitle() {
        return this.title;
    }

    public String getDescription() {
        return this.description;
    }

    public String getPurchaseCode() {
        return this.purchaseCode;
    }
}
