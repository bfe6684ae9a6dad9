package melnevex.lib.ookbeeme.service.product;

import java.io.Serializable;

import org.b.a.a.i_2;
import org.b.a.a.m_2;

/**
 * Serializable; every field is a String or a double, so nothing extra is needed to serialize it.
 */
@i_2(ignoreUnknown = true)
public class ProductItem implements Serializable {

    @m_2("productCode")
    private String productCode;
    @m_2("purchaseCode")
    private String purchaseCode;
    /**
     * A primitive, so it reads 0.0 when never set; 0 does not by itself mean a free item.
     */
    @m_2("price")
    private double price;
    @m_2("currencyCode")
    private String currencyCode;
    @m_2("priceText")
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
