/*
 * Wraps a widget entry from the v4 shop service as a BookActionListener so the book UI can show
 * and act on it, with the content type id supplied by the caller. Title, item code and magazine
 * code are derived from the entry's product and link. Price depends on the free flag, while the
 * save and sample fields are fixed values.
 */
package melnevex.libv3.ui.feature.book;

import android.text.TextUtils;

import melnevex.lib.data.type.ContentType;
import melnevex.libv3.servicev4.shop.widget.model.WidgetInfoServiceV4;
import melnevex.libv3.ui.book.callback.BookActionListener;

public class WidgetInfoServiceItem implements BookActionListener {

    private final WidgetInfoServiceV4 serviceInfo;
    private double rate;
    private float unsetRate = -404.0F;
    /**
     * Price text for entries that are not free; it starts as empty text.
     */
    private String price = "";
    private int contentTypeId;

    public WidgetInfoServiceItem(WidgetInfoServiceV4 serviceInfo, int contentTypeId){
        this.serviceInfo = serviceInfo;
        this.contentTypeId = contentTypeId;
    }

    @Override
    public String getLinkUrl() {
        return serviceInfo.getLinkUrl();
    }

    @Override
    public String getImageUrl() {
        return serviceInfo.getImageUrl();
    }

    @Override
    public String getTitle() {
        String result = serviceInfo.getTitle();
        // Books show the title, while magazines and newspapers show the description in the title
        // slot; any other content type keeps the title read above.
        if(contentTypeId == ContentType.BOOK.getIntValue()) {
            result = serviceInfo.getTitle();
        } else if(contentTypeId == ContentType.MAGAZINE.getIntValue() || contentTypeId == ContentType.NEWSPAPER.getIntValue()) {
            result = serviceInfo.getDescription();
        }

        return result;
    }

    @Override
    public String getDescription() {
        return serviceInfo.getDescription();
    }

    @Override
    public double getRate() {
        return rate;
    }

    @Override
    public String getHighlightText() {
        return serviceInfo.getHighlightedText();
    }

    @Override
    public String getHighlightColor() {
        return serviceInfo.getHighlightedColor();
    }

    @Override
    public String getItemCode() {
        // Prefers the product id; with no product it falls back to the link, and with neither it
        // returns empty text.
        if(serviceInfo != null) {
            if(serviceInfo.getProduct() != null) {
                return serviceInfo.getProduct().getId();
            } else if(serviceInfo.getLinkUrl() != null) {
                // Without a product the id is the last path segment of the link, minus any query
                if(TextUtils.lastIndexOf(serviceInfo.getLinkUrl(), '?') > TextUtils.lastIndexOf(serviceInfo.getLinkUrl(), '/')) {
                    // For the link "a/b/123?x=1" the last '?' (index 7) comes after the last '/'
                    // (index 3), so the text between them, "123", is returned.
                    return TextUtils.substring(serviceInfo.getLinkUrl(),
                            TextUtils.lastIndexOf(serviceInfo.getLinkUrl(), '/') + 1,
                            TextUtils.lastIndexOf(serviceInfo.getLinkUrl(), '?'));
                } else {
                    // With no query after the last '/', the rest of the link is taken: "a/b/123"
                    // gives "123", a link ending in '/' gives empty text, and a link with no '/'
                    // is returned whole because lastIndexOf gives -1 and the start becomes 0.
                    return TextUtils.substring(serviceInfo.getLinkUrl(),
                            TextUtils.lastIndexOf(serviceInfo.getLinkUrl(), '/') + 1,
                            serviceInfo.getLinkUrl().length());
                }
            }
        }
        return "";
    }

    @Override
    public boolean isWidgetItem() {
        return true;
    }

    @Override
    public String getMagazineCode() {
        // Empty text when the entry has no product; unlike the item code, there is no fallback to
        // the link.
        return (serviceInfo != null && serviceInfo.getProduct() != null) ?
                serviceInfo.getProduct().getMagazineCode() : "";
    }

    @Override
    public boolean isMatureContent() {
        return serviceInfo.isMatureContent();
    }

    @Override
    public String getPrice() {
        // Free entries show "Free"; otherwise the stored price text, with empty text when that is
        // empty or null.
        return serviceInfo.isFree() ? "Free" : (TextUtils.isEmpty(price) ? "" : price);
    }

    /** A feature widget carries no saving text. */
    @Override
    public String getSave() {
        return "";
    }

    /** A feature widget carries no sample flag. */
    @Override
    public boolean getIsGetSample() {
        return false;
    }

    @Override
    public ContentType getContentType() {
        // Converts the id given at construction back to a ContentType.
        return ContentType.parseType(contentTypeId);
    }
}
