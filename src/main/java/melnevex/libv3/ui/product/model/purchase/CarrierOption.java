/*
 * Wraps a service-layer purchase option as a UI PurchaseOption reported as type OTHERS. Most
 * values pass through, while the description text and icons are chosen from the wrapped data. Its
 * purchase id carries the wrapped image URL, which PurchaseItemView loads in place of the resource
 * icons.
 */
package melnevex.libv3.ui.product.model.purchase;

import java.util.ArrayList;
import java.util.List;

import melnevex.library.AppResources;

public class CarrierOption implements PurchaseOption {

    private boolean owned;
    /**
     * Fully qualified because the service type shares the simple name PurchaseOption with the
     * interface implemented here.
     */
    private melnevex.libv3.servicev4.purchase.item.PurchaseOption purchase;

    public CarrierOption(melnevex.libv3.servicev4.purchase.item.PurchaseOption purchase, boolean owned){
        this.owned = owned;
        this.purchase = purchase;
    }

    @Override
    public String getDescription() {
        return purchase.getPromotionText() == null ? purchase.getTitle() : purchase.getPromotionText();
    }

    @Override
    public String getTitle() {
        return purchase.getTitle();
    }

    @Override
    public List<Integer> getIconResIds() {
        List<Integer> ret = new ArrayList<>();
        // The method string decides the icons: a single ic_carrier_ais icon when isAisCarrier
        // holds, otherwise three carrier icons in fixed order.
        if(isAisCarrier()){
            ret.add(AppResources.DrawableRes.ic_carrier_ais);
        }else {
            ret.add(AppResources.DrawableRes.ic_carrier_primary);
            ret.add(AppResources.DrawableRes.ic_carrier_secondary);
            ret.add(AppResources.DrawableRes.ic_carrier_tertiary);
        }
        return ret;
    }

    @Override
    public String getPurchaseId() {
        return purchase.getImageUrl();
    }

    @Override
    public String getPriceText() {
        return purchase.getPriceText();
    }

    @Override
    public String getPurchaseCode() {
        return purchase.getPurchaseCode();
    }

    @Override
    public OptionType getType() {
        return OptionType.OTHERS;
    }

    @Override
    public boolean isOwned() {
        return owned;
    }

    @Override
    public String getMethod() {
        return purchase.getMethod();
    }

    @Override
    public int getPrice() {
        return purchase.getPrice();
    }

    @Override
    public int getQuantity() {
        // A zero or negative issue amount counts as one, e.g. 0 gives 1 and 3 gives 3.
        return purchase.getIssueAmount() <= 0 ? 1 : purchase.getIssueAmount();
    }

    @Override
    public String getCurrency() {
        return purchase.getCurrencyCode();
    }

    public boolean isAisCarrier(){
        return purchase.getMethod().contains("AIS");
    }

}
