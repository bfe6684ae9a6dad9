/*
 * Holds one purchasable choice as read from the options service: its price and display text,
 * purchase code, method, promotion text, currency, title, issue amount and image URL. Jackson maps
 * each annotated JSON key to its field and skips unknown keys. With getters only, values come from
 * deserialization alone.
 */
package melnevex.libv3.servicev4.purchase.item;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PurchaseOption implements Serializable {
    @JsonProperty("price")
    private int price;
    @JsonProperty("priceText")
    private String priceText;
    @JsonProperty("purchaseCode")
    private String purchaseCode;
    @JsonProperty("method")
    private String method;
    @JsonProperty("promotionText")
    private String promotionText;
    @JsonProperty("currencyCode")
    private String currencyCode;
    @JsonProperty("title")
    private String title;
    @JsonProperty("issueAmount")
    private int issueAmount;
    @JsonProperty("imageUrl")
    private String imageUrl;

    public int getPrice() {
        return this.price;
    }

    public String getPriceText() {
        return this.priceText;
    }

    public String getPurchaseCode() {
        return this.purchaseCode;
    }

    public String getMethod() {
        return this.method;
    }

    public String getPromotionText() {
        return this.promotionText;
    }

    public String getTitle() {
        return this.title;
    }

    public String getCurrencyCode() {
        return this.currencyCode;
    }

    public int getIssueAmount() {
        return this.issueAmount;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }
}
