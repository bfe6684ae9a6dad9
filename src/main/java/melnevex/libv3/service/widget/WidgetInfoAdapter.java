/*
 * Presents a WidgetInfo as a WidgetDisplay. The title is passed through, and the head image URL is
 * preferred, otherwise the plain image URL is returned, which may be null.
 */
package melnevex.libv3.service.widget;

import melnevex.libv3.service.shop.WidgetInfo;

public class WidgetInfoAdapter implements WidgetDisplay {
    private WidgetInfo info;

    public WidgetInfoAdapter(WidgetInfo widget) { info = widget; }

    @Override
    public String getTitle() {
        return info.getTitle();
    }

    @Override
    public String getImageUrl() {
        if (info.getHeadImageUrl() != null)
            return info.getHeadImageUrl();
        else if (info.getImageUrl() != null)
            return info.getImageUrl();
        else
            return info.getImageUrl();
    }
}
