/*
 * Adapts a shop WidgetInfo to BookItemInfo by forwarding its text and flag fields to the wrapped
 * widget. The rating is copied once when the item is built. The book type is supplied by the
 * caller rather than read from the widget, so one widget can be shown as different book types.
 */
package melnevex.libv3.ui.feature.book;

import melnevex.lib.v3.data.BookItemInfo;
import melnevex.libv3.service.shop.WidgetInfo;

public class WidgetInfoCopyItem implements BookItemInfo {
    private double rate;
    private int bookType;
    private WidgetInfo widgetInfo;

    public WidgetInfoCopyItem(WidgetInfo widgetInfo, int bookType){
        this.widgetInfo = widgetInfo;
        // Reads the widget at once, so a null widget fails here, and later changes to the widget's
        // rating are not seen by getRate.
        this.rate = this.widgetInfo.getRate();
        this.bookType = bookType;
    }

    @Override
    public String getLinkUrl() {
        return widgetInfo.getLinkUrl();
    }

    @Override
    public String getImageUrl() {
        return widgetInfo.getImageUrl();
    }

    @Override
    public String getTitle() {
        return widgetInfo.getTitle();
    }

    @Override
    public String getDescription() {
        return widgetInfo.getDescription();
    }

    @Override
    public String getPrice() {
        return widgetInfo.getPrice();
    }

    @Override
    public String getSave() {
        return widgetInfo.getSave();
    }

    @Override
    public double getRate() {
        return rate;
    }

    @Override
    public String getHightLightText() {
        return widgetInfo.getHightLightText();
    }

    @Override
    public String getHighLightColor() {
        return widgetInfo.getHighLightColor();
    }

    @Override
    public String getItemCode() {
        return widgetInfo.getItemCode();
    }

    @Override
    public int getConfigurationsBookType() {
        // Returns the value passed to the constructor unchanged, with no mapping or range check.
        return bookType;
    }

    @Override
    public boolean getIsGetSample() {
        return widgetInfo.getIsGetSample();
    }

    @Override
    public boolean isMatureContent() {
        return widgetInfo.isMatureContent();
    }
}
