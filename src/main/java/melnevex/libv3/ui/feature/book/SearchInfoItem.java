/*
 * Adapts a shop search result to the BookItemInfo shape used by the book lists, passing most
 * fields straight through from the wrapped SearchInfo. Rating, saving and highlight fields have no
 * source here and come back as zero or empty text. The book type is derived from the search item
 * type, and getTitle uses that derived type to choose which text fills the title slot.
 */
package melnevex.libv3.ui.feature.book;

import melnevex.lib.v3.data.BookItemInfo;
import melnevex.libv3.service.shop.SearchInfo;

public class SearchInfoItem implements BookItemInfo {
    private SearchInfo searchInfo;

    public SearchInfoItem(SearchInfo searchInfo) {
        this.searchInfo = searchInfo;
    }

    @Override
    public String getLinkUrl() {
        return searchInfo.getLinkUrl();
    }

    @Override
    public String getImageUrl() {
        return searchInfo.getImageUrl();
    }

    @Override
    public String getTitle() {
        String result = searchInfo.getTitle();
        // The title slot depends on the derived book type: type 1 shows the title, type 2 shows
        // the description, and type 0 keeps the title read above.
        if(getConfigurationsBookType() == 1) {
            result = searchInfo.getTitle();
        } else if(getConfigurationsBookType() == 2 || getConfigurationsBookType() == 3) {
            result = searchInfo.getDescription();
        }

        return result;
    }

    @Override
    public String getDescription() {
        return searchInfo.getDescription();
    }

    @Override
    public double getRate() {
        return 0;
    }

    @Override
    public String getSave() {
        return "";
    }

    @Override
    public String getPrice() {
        return searchInfo.getPrice();
    }

    @Override
    public String getHightLightText() {
        return "";
    }

    @Override
    public String getHighLightColor() {
        return "";
    }

    @Override
    public String getItemCode() {
        return searchInfo.getItemCode();
    }

    @Override
    public int getConfigurationsBookType() {
        // Only item types 1 and 2 pass through unchanged; any other value, such as 5, maps to 0.
        return (searchInfo.getItemType() == 1) ? 1 : ((searchInfo.getItemType() == 2) ? 2 : 0);
    }

    @Override
    public boolean getIsGetSample() {
        return searchInfo.getIsGetSample();
    }

    @Override
    public boolean isMatureContent() {
        return searchInfo.isMatureContent();
    }
}
