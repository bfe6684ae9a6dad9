/*
 * Presents a coupon purchase as a free option. Identifiers, title, description and quantity come
 * from the CouponPurchase, while the price is zero and the price text, method and currency are
 * fixed strings.
 */
package melnevex.libv3.ui.product.model.purchase;

import java.util.ArrayList;
import java.util.List;

import melnevex.libv3.servicev4.purchase.item.CouponPurchase;

public class FreeTierOption implements PurchaseOption {

    private CouponPurchase purchase;
    private boolean owned;

    public FreeTierOption(CouponPurchase purchase, boolean owned){
        this.purchase = purchase;
        this.owned = owned;
    }

    @Override
    public String getDescription() {
        // Uses the coupon description when it is present, else the title. An empty description is
        // kept as is, whereas PlayStoreOption treats empty the same as missing.
        return purchase.getDescription() == null ? purchase.getTitle() : purchase.getDescription();
    }

    @Override
    public String getTitle() {
        return purchase.getTitle();
    }
    @Override
    public List<Integer> getIconResIds() {
        // Always an empty list, so this option shows no resource icons.
        List<Integer> ret = new ArrayList<>();
        return ret;
    }

    @Override
    public String getPurchaseId() {
        return purchase.getPurchaseId();
    }

    @Override
    public String getPurchaseCode() {
        return purchase.getPurchaseCode();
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
        // A quantity of zero or less is reported as one.
        return purchase.getQuantity() <= 0 ? 1 : purchase.getQuantity();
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
