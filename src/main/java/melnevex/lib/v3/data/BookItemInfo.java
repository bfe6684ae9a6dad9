/*
 * Read-only contract for a catalogue book entry: item code, image, pricing, rating, highlight text
 * and colour, link, sample flag, book type and mature-content flag.
 */
package melnevex.lib.v3.data;

public interface BookItemInfo {

    String getItemCode();

    String getImageUrl();

    String getSave();

    String getTitle();

    double getRate();

    String getHightLightText();

    String getHighLightColor();

    String getPrice();

    String getDescription();

    String getLinkUrl();

    boolean getIsGetSample();

    int getConfigurationsBookType();

    boolean isMatureContent();
}
