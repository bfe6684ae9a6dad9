/*
 * Contract for one way of buying an item, as rendered by PurchaseItemView. OptionType classifies
 * the option as free, in-app (with a one-price variant) or other.
 */
package melnevex.libv3.ui.product.model.purchase;

import java.io.Serializable;
import java.util.List;

public interface PurchaseOption extends Serializable{

    enum OptionType{
        FREE, OTHERS, INAPP_ONEPRICE, INAPP
    }

    String getTitle();

    String getDescription();

    List<Integer> getIconResIds();

    String getPurchaseId();

    int getPrice();

    String getPriceText();

    String getCurrency();

    String getMethod();

    int getQuantity();

    String getPurchaseCode();

    OptionType getType();

    boolean isOwned();

}
