/*
 * Holds the subscription choices for one magazine, grouped like PurchaseOptions but with a list
 * for each channel: store, sandbox coupon, other and free.
 */
package melnevex.libv3.servicev4.purchase.item;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SubscriptionOptions {
    @JsonProperty("google")
    private List<StorePurchase> google = new ArrayList<>();
    @JsonProperty("sandbox")
    private List<CouponPurchase> sandbox = new ArrayList<>();
    @JsonProperty("others")
    private List<PurchaseOption> others = new ArrayList<>();
    @JsonProperty("free")
    private List<PurchaseItem> free = new ArrayList<>();

    public List<StorePurchase> getGoogle() {
        // Each getter returns a fresh copy, so edits by callers don't reach this object; keys
        // missing from the JSON leave the empty lists.
        return new ArrayList<>(this.google);
    }

    public List<CouponPurchase> getSandbox() {
        return new ArrayList<>(this.sandbox);
    }

    public List<PurchaseOption> getOthers() {
        return new ArrayList<>(this.others);
    }

    public List<PurchaseItem> getFree() {
        return new ArrayList<>(this.free);
    }
}
