/*
 * Describes an in-app store purchase option whose display price is filled in after construction
 * through setPriceText and setPrice. Until then, priceText holds its initial marker string and
 * price is zero. The onePrice flag chosen by the caller decides between INAPP_ONEPRICE and INAPP.
 */
package melnevex.libv3.ui.product.model.purchase;

import java.util.ArrayList;
import java.util.List;

import melnevex.library.AppResources;
import melnevex.libv3.servicev4.purchase.item.StorePurchase;

public class PlayStoreOption implements PurchaseOption {

    private StorePurchase purchase;
    private String title;
    private boolean onePrice;
    private boolean owned;
    /**
     * Initial text returned until setPriceText supplies a real price string.
     */
    private String priceText = "PENDINGPRICE";
    private String purchaseCode;
    private int price;

    /**
     * Title and purchase code are copied from the StorePurchase once. setTitle can later replace
     * the title, but the purchase code stays fixed.
     */
    public PlayStoreOption(StorePurchase purchase, boolean owned, boolean onePrice){
        this.purchase = purchase;
        this.owned = owned;
        this.title = purchase.getTitle();
        this.purchaseCode = purchase.getPurchaseCode();
        this.onePrice = onePrice;
    }

    public PlayStoreOption() {

    }

    @Override
    public String getPurchaseCode() {
        return purchaseCode;
    }

    @Override
    public OptionType getType() {
        if (onePrice) {
            return OptionType.INAPP_ONEPRICE;
        } else {
            return OptionType.INAPP;
        }
    }

    @Override
    public boolean isOwned() {
        return owned;
    }

    @Override
    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    @Override
    public String getDescription() {
        // Falls back to the current title, including one set by setTitle, when the description is
        // null or empty.
        return purchase.getDescription() == null || purchase.getDescription().isEmpty()
                ? title : purchase.getDescription();
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public List<Integer> getIconResIds() {
        List<Integer> ret = new ArrayList<>();
        ret.add(AppResources.DrawableRes.ic_google_play);
        return ret;
    }

    @Override
    public String getPriceText() {
        return priceText;
    }

    public void setPriceText(String priceText) {
        this.priceText = priceText;
    }

    @Override
    public String getPurchaseId() {
        // Always null, so PurchaseItemView shows the ic_google_play resource icon rather than
        // loading an image URL.
        return null;
    }

    @Override
    public String getMethod() {
        return "Google Play";
    }

    @Override
    public int getQuantity() {
        return 1;
    }

    @Override
    public String getCurrency() {
        return "FIXED_GOOGLEPLAY_getCurrencyString";
    }
}
