/*
 * Declares the read-only properties of a featured content item: link, image, text, rating, price,
 * highlight, sample and mature flags, item code and ContentType.
 */
package melnevex.libv3.ui.feature;

import melnevex.lib.data.type.ContentType;

public interface FeatureItem {
    public String getLinkUrl();

    public String getImageUrl();

    public String getTitle();

    public String getDescription();

    public double getRate();

    public String getPrice();

    public String getHighlightColor();

    public String getHighlightText();

    public String getSave();

    public boolean getIsGetSample();

    public boolean isMatureContent();

    public String getItemCode();

    public ContentType getContentType();

}
