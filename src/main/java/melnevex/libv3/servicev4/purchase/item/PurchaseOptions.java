/*
 * Groups the purchase choices for one item by channel: two store entries, a sandbox coupon entry,
 * a free entry and a list of other options, each filled by Jackson from its JSON key.
 */
package melnevex.libv3.servicev4.purchase.item;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PurchaseOptions {
    @JsonProperty("google")
    private StorePurchase google;
    @JsonProperty("googleOnePrice")
    private StorePurchase googleOnePrice;
    @JsonProperty("sandbox")
    private CouponPurchase sandbox;
    @JsonProperty("free")
    private PurchaseItem free;
    @JsonProperty("others")
    private List<PurchaseOption> others = new ArrayList<>();

    public StorePurchase getGoogle() {
        return this.google;
    }

    public CouponPurchase getSandbox() {
        return this.sandbox;
    }

    public List<PurchaseOption> getOthers() {
        // Returns a copy, so callers can change the list without touching this object; an absent
        // "others" key leaves the empty default.
        return new ArrayList<>(this.others);
    }

    public PurchaseItem getFree() {
        return this.free;
    }

    public StorePurchase getGoogleOnePrice() {
        return googleOnePrice;
    }
}
