/*
 * Represents a free purchase option built from a PurchaseItem. Title, ownership, ids and quantity
 * come from the item and the owned flag, while price, price text, method and currency are fixed
 * constants for the free case.
 */
package melnevex.libv3.ui.product.model.purchase;

import java.util.ArrayList;
import java.util.List;

import melnevex.libv3.servicev4.purchase.item.PurchaseItem;

public class FreeOption implements PurchaseOption {

    private PurchaseItem purchase;
    private String title;
    private boolean owned;

    public FreeOption(PurchaseItem purchase, boolean owned){
        this.purchase = purchase;
        this.owned = owned;
        this.title = purchase.getTitle();
    }

    /**
     * The no-argument form leaves purchase, title and owned at their defaults: null, null and
     * false.
     */
    public FreeOption() {

    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public OptionType getType() {
        return OptionType.FREE;
    }

    @Override
    public boolean isOwned() {
        return owned;
    }

    @Override
    public int getQuantity() {
        // A non-positive quantity becomes one, so 0 shows as 1 and 2 stays 2.
        return purchase.getQuantity() <= 0 ? 1 : purchase.getQuantity();
    }

    @Override
    public String getPurchaseId() {
        return purchase.getPurchaseId();
    }

    @Override
    public String getPurchaseCode() {
        return purchase.getPurchaseCode();
    }

    /**
     * Empty list, so when getPurchaseId is null the item view adds no icon images.
     */
    @Override
    public List<Integer> getIconResIds() {
        return new ArrayList<>();
    }

    @Override
    public String getDescription() {
        return "";
    }

    @Override
    public String getPriceText() {
        return "Free";
    }

    @Override
    public String getMethod() {
        return "FREE";
    }

    @Override
    public int getPrice() {
        return 0;
    }

    @Override
    public String getCurrency() {
        return "THB";
    }

}
