/*
 * A Jackson model of a free purchase entry: title, id, code and quantity, with unknown keys
 * ignored so that new server fields don't break parsing.
 */
package melnevex.libv3.servicev4.purchase.item;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A free purchase entry as sent by the server. Serializable, because the options built on it
 * travel as intent extras.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PurchaseItem implements Serializable {
    /**
     * Title, id and code are left null when their keys are absent; callers must allow for that.
     */
    @JsonProperty("title")
    private String title;
    @JsonProperty("purchaseId")
    private String purchaseId;
    @JsonProperty("purchaseCode")
    private String purchaseCode;
    /**
     * Stays 0 when absent; the options count 0 or less as 1.
     */
    @JsonProperty("quantity")
    private int quantity;

    public String getTitle() {
        return this.title;
    }

    public String getPurchaseId() {
        return this.purchaseId;
    }

    public String getPurchaseCode() {
        return this.purchaseCode;
    }

    public int getQuantity() {
        return this.quantity;
    }
}
