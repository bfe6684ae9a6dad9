/*
 * A Jackson model that adds a coupon description and an issue count to the PurchaseItem fields;
 * unknown JSON keys are skipped.
 */
package melnevex.libv3.servicev4.purchase.item;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A sandbox coupon: a purchase entry with a description and the number of issues it covers.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CouponPurchase extends PurchaseItem {
    @JsonProperty("description")
    private String description;
    /**
     * Stays 0 when the reply has no issueAmount key.
     */
    @JsonProperty("issueAmount")
    private int issueAmount;

    public String getDescription() {
        return this.description;
    }

    public int getIssueAmount() {
        return this.issueAmount;
    }
}
