/*
 * Builds the list of purchase options for an audio book, with one overload for each of the two
 * audio info types. Each call yields one or two anonymous PurchaseOption objects that read the
 * info whenever a getter runs. A FREE option comes first when the book is free or the current
 * session is subscribed. It is followed by exactly one paid option: INAPP if store billing is
 * enabled and the book has a product id, otherwise OTHERS. The two overloads differ only in the
 * title and description text they produce.
 */
package melnevex.libv3.ui.product.model.purchase;

import java.util.ArrayList;
import java.util.List;

import com.app.AppConfig;

import melnevex.lib.ookbeeme.service.SessionManager;
import melnevex.lib.ookbeeme.service.audioapi.AudioCatalogBookInfo;
import melnevex.lib.ookbeeme.service.audioapi.ObAudioBookInfo;
import melnevex.library.AppResources;

public class PurchaseOptionFactory {

    /**
     * For example, a free book with a product id and billing enabled gives [FREE, INAPP]. A paid
     * book without a product id, for an unsubscribed session, gives [OTHERS]. The list is never
     * empty, since the paid branch always adds one option.
     */
    public static List<PurchaseOption> createOptions(final AudioCatalogBookInfo info) {
        List<PurchaseOption> result = new ArrayList<>();

        // The session comes from the SessionManager singleton, so a subscribed user gets the free
        // option even for a paid book. When info.isFree() is true, the || stops before the session
        // is consulted.
        boolean isFree = info.isFree()
                || SessionManager.getInstance().getSession().isSubscribed()
                || SessionManager.getInstance().getSession().isSubscribed();

        if (isFree) {
            // Anonymous options capture the final info parameter and call its getters on demand,
            // so they reflect the info as it is when each getter runs, not when the option was
            // created.
            PurchaseOption freeOption = new PurchaseOption() {

                @Override
                public String getTitle() {
                    return info.getTitle();
                }

                @Override
                public List<Integer> getIconResIds() {
                    return new ArrayList<>();
                }

                @Override
                public String getPurchaseCode() {
                    // Even the free option takes its purchase code from the old price info, the
                    // same source the OTHERS option uses.
                    return info.getPaysbuyOldPriceInfo().getPurchaseCode();
                }

                @Override
                public OptionType getType() {
                    return OptionType.FREE;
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
                    // The currency passes through from the info even though the price is zero.
                    return info.getCurrency();
                }

                @Override
                public String getDescription() {
                    return info.getTitle();
                }

                @Override
                public String getPurchaseId() {
                    // A null purchase id makes PurchaseItemView draw icons from getIconResIds,
                    // which is empty here.
                    return null;
                }

                @Override
                public String getPriceText() {
                    return "Free";
                }

                @Override
                public boolean isOwned() {
                    // None of the options from this factory are marked owned, so PurchaseItemView
                    // draws each one with the available cover icon and a red price.
                    return false;
                }

                @Override
                public int getQuantity() {
                    return 1;
                }
            };
            // It is added before any paid option, so the free choice is always first in the list.
            result.add(freeOption);
        }

        // The in-app branch needs both the app-wide switch and a non-empty product id. A null or
        // empty id, or billing switched off, falls through to the OTHERS option, so the two paid
        // options never appear together.
        if(AppConfig.isGooglePlayEnabled() && info.getGooglePlayProductId() != null && !info.getGooglePlayProductId().isEmpty()){
            PurchaseOption inAppOption = new PurchaseOption() {
                @Override
                public String getTitle() {
                    return info.getTitle();
                }

                @Override
                public List<Integer> getIconResIds() {
                    List<Integer> ret = new ArrayList<>();
                    // A single ic_google_play icon, shown because getPurchaseId is null.
                    ret.add(AppResources.DrawableRes.ic_google_play);
                    return ret;
                }

                @Override
                public String getPurchaseCode() {
                    // The store product id doubles as the purchase code for in-app buys.
                    return info.getGooglePlayProductId();
                }

                @Override
                public OptionType getType() {
                    return OptionType.INAPP;
                }

                @Override
                public String getCurrency() {
                    return info.getCurrency();
                }

                @Override
                public String getDescription() {
                    return info.getTitle();
                }

                @Override
                public String getPurchaseId() {
                    return null;
                }

                @Override
                public String getPriceText() {
                    // The price text comes from the info's shopping-cart price text, which the
                    // in-app and OTHERS options share.
                    return info.getPriceTextDigitalPriceForShopingCart();
                }

                @Override
                public boolean isOwned() {
                    return false;
                }

                @Override
                public String getMethod() {
                    return "INAPP";
                }

                @Override
                public int getPrice() {
                    // The in-app option reuses the old price info for its numeric price. The (int)
                    // cast drops any fraction, e.g. 29.75 becomes 29.
                    return (int)info.getPaysbuyOldPriceInfo().getPrice();
                }

                @Override
                public int getQuantity() {
                    return 1;
                }
            };
            // Whichever paid option is built is appended last.
            result.add(inAppOption);
        }else {
            PurchaseOption otherOption = new PurchaseOption() {
                @Override
                public String getTitle() {
                    return info.getTitle();
                }

                @Override
                public List<Integer> getIconResIds() {
                    return new ArrayList<>();
                }

                @Override
                public String getPurchaseCode() {
                    return info.getPaysbuyOldPriceInfo().getPurchaseCode();
                }

                @Override
                public OptionType getType() {
                    return OptionType.OTHERS;
                }

                @Override
                public String getCurrency() {
                    return info.getCurrency();
                }

                @Override
                public String getDescription() {
                    // The description wraps the title, e.g. the title Night Tales gives "Audio
                    // Single Issue (Night Tales)".
                    return "Audio Single Issue (" + info.getTitle() + ")";
                }

                @Override
                public String getPurchaseId() {
                    return null;
                }

                @Override
                public String getPriceText() {
                    return info.getPriceTextDigitalPriceForShopingCart();
                }

                @Override
                public boolean isOwned() {
                    return false;
                }

                @Override
                public String getMethod() {
                    // The method is taken from the old price info, unlike the fixed "INAPP" and
                    // "FREE" methods of the other two options.
                    return info.getPaysbuyOldPriceInfo().getMethod();
                }

                @Override
                public int getPrice() {
                    return (int)info.getPaysbuyOldPriceInfo().getPrice();
                }

                @Override
                public int getQuantity() {
                    return 1;
                }
            };
            result.add(otherOption);
        }

        // A new list is created on each call, so a caller may change it without affecting later
        // calls.
        return result;
    }

    /**
     * Follows the same selection rules as the AudioCatalogBookInfo overload. Only the free and
     * in-app options prefix their title and description with custom text, while the OTHERS option
     * keeps the plain title.
     */
    public static List<PurchaseOption> createOptions(final ObAudioBookInfo info) {
        List<PurchaseOption> result = new ArrayList<>();

        boolean isFree = info.isFree()
                || SessionManager.getInstance().getSession().isSubscribed()
                || SessionManager.getInstance().getSession().isSubscribed();

        // Free when the book itself is free or the session is subscribed, evaluated once per call.
        if (isFree) {
            PurchaseOption freeOption = new PurchaseOption() {

                @Override
                public String getTitle() {
                    // The title is prefixed, e.g. Night Tales becomes "Custom : Night Tales".
                    return "Custom : " + info.getTitle();
                }

                @Override
                public List<Integer> getIconResIds() {
                    return new ArrayList<>();
                }

                @Override
                public String getPurchaseCode() {
                    return info.getPaysbuyOldPriceInfo().getPurchaseCode();
                }

                @Override
                public OptionType getType() {
                    return OptionType.FREE;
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
                    return info.getCurrency();
                }

                @Override
                public String getDescription() {
                    // This prefix has no space before the colon, while the in-app description
                    // below uses "Custom TextPromotion : ".
                    return "Custom TextPromotion: " + info.getTitle();
                }

                @Override
                public String getPurchaseId() {
                    return null;
                }

                @Override
                public String getPriceText() {
                    return "Free";
                }

                @Override
                public boolean isOwned() {
                    return false;
                }

                @Override
                public int getQuantity() {
                    return 1;
                }
            };
            result.add(freeOption);
        }

        // Same condition as in the first overload: billing enabled and a non-empty product id
        // select INAPP, and anything else selects OTHERS.
        if(AppConfig.isGooglePlayEnabled() && info.getGooglePlayProductId() != null && !info.getGooglePlayProductId().isEmpty()){
            PurchaseOption inAppOption = new PurchaseOption() {
                @Override
                public String getTitle() {
                    return "Custom : " + info.getTitle();
                }

                @Override
                public List<Integer> getIconResIds() {
                    List<Integer> ret = new ArrayList<>();
                    ret.add(AppResources.DrawableRes.ic_google_play);
                    return ret;
                }

                @Override
                public String getPurchaseCode() {
                    // The product id again serves as the purchase code.
                    return info.getGooglePlayProductId();
                }

                @Override
                public OptionType getType() {
                    return OptionType.INAPP;
                }

                @Override
                public String getCurrency() {
                    return info.getCurrency();
                }

                @Override
                public String getDescription() {
                    return "Custom TextPromotion : " + info.getTitle();
                }

                @Override
                public String getPurchaseId() {
                    return null;
                }

                @Override
                public String getPriceText() {
                    return info.getPriceTextDigitalPriceForShopingCart();
                }

                @Override
                public boolean isOwned() {
                    return false;
                }

                @Override
                public String getMethod() {
                    return "INAPP";
                }

                @Override
                public int getPrice() {
                    return (int)info.getPaysbuyOldPriceInfo().getPrice();
                }

                @Override
                public int getQuantity() {
                    return 1;
                }
            };
            result.add(inAppOption);
        }else {
            PurchaseOption otherOption = new PurchaseOption() {
                @Override
                public String getTitle() {
                    // Unlike the free and in-app options of this overload, the OTHERS title is not
                    // prefixed.
                    return info.getTitle();
                }

                @Override
                public List<Integer> getIconResIds() {
                    return new ArrayList<>();
                }

                @Override
                public String getPurchaseCode() {
                    return info.getPaysbuyOldPriceInfo().getPurchaseCode();
                }

                @Override
                public OptionType getType() {
                    return OptionType.OTHERS;
                }

                @Override
                public String getCurrency() {
                    return info.getCurrency();
                }

                @Override
                public String getDescription() {
                    return "Audio Single Issue (" + info.getTitle() + ")";
                }

                @Override
                public String getPurchaseId() {
                    return null;
                }

                @Override
                public String getPriceText() {
                    return info.getPriceTextDigitalPriceForShopingCart();
                }

                @Override
                public boolean isOwned() {
                    return false;
                }

                @Override
                public String getMethod() {
                    return info.getPaysbuyOldPriceInfo().getMethod();
                }

                @Override
                public int getPrice() {
                    return (int)info.getPaysbuyOldPriceInfo().getPrice();
                }

                @Override
                public int getQuantity() {
                    return 1;
                }
            };
            result.add(otherOption);
        }

        return result;
    }
}
