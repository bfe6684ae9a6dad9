/*
 * Read-only Jackson binding for one purchasable product: product and purchase codes, numeric
 * price, currency code and ready-made price text. Unknown keys are ignored.
 */
package melnevex.lib.ookbeeme.service.product;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ProductItem implements Serializable {

    @JsonProperty("productCode")
    private String productCode;
    @JsonProperty("purchaseCode")
    private String purchaseCode;
    /**
     * A missing price key leaves 0.0, while priceText carries the display form.
     */
    @JsonProperty("price")
    private double price;
    @JsonProperty("currencyCode")
    private String currencyCode;
    @JsonProperty("priceText")
    private String priceText;

    public String getProductCode() {
        return productCode;
    }

    public String getPurchaseCode() {
        return purchaseCode;
    }

    public double getPrice() {
        return price;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getPriceText() {
        return priceText;
    }
}
