/*
 * An offer model read by two JSON libraries under the same keys; getSubListPricesByMethod filters
 * its price list by payment method.
 */
package melnevex.libv3.service.shop;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A magazine subscription offer: how many issues it covers and its prices, one per payment
 * method. Read by Gson inside MagazineInfo and by Jackson in SubscriptionOptionsRequestResult.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AutoSubscriptionsInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("IssueAmount")
    @JsonProperty("IssueAmount")
    private int _issueAmount;

    @SerializedName("Prices")
    @JsonProperty("Prices")
    private List<PriceInfo> _prices = new ArrayList<PriceInfo>();

    public int getIssueAmount() {
        return _issueAmount;
    }

    /**
     * The prices whose method equals the given one, in list order; empty when none match.
     */
    public List<PriceInfo> getSubListPricesByMethod(String method) {
        // A new list is built on each call, so callers can change it without touching the stored
        // prices.
        List<PriceInfo> matches = new ArrayList<PriceInfo>();
        if (_prices != null) {
            for (PriceInfo price : _prices) {
                // Entries with no method are skipped; a null argument matches nothing, since
                // equals(null) is false.
                if (price.getMethod() != null && price.getMethod().equals(method)) {
                    matches.add(price);
                }
            }
        }
        return matches;
    }
}
