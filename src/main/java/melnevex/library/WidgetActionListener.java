/*
 * Callbacks for a widget being selected, its item count changing, and an item at an index being
 * removed or updated.
 */
package melnevex.library;

import melnevex.libv3.service.shop.WidgetInfo;

public interface WidgetActionListener {
    public void onWidgetSelected(WidgetInfo g);
    public void onWidgetCountChanged(WidgetInfo g, int imageCount);
    public void onWidgetItemRemoved(int gIndex, WidgetInfo g, int iIndex);
    public void onWidgetItemUpdated(int gIndex, WidgetInfo g, int iIndex);
}
