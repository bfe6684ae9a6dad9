/*
 * Sorts shop WidgetInfo entries in ascending order of getOrderWidget.
 */
package melnevex.libv3.ui.feature;

import java.util.Comparator;

import melnevex.libv3.service.shop.WidgetInfo;

/**
 * Orders shop widgets by their rank, the widget order the server gives, lowest first.
 */
public class WidgetRankComparator implements Comparator<WidgetInfo> {
    @Override
    public int compare(WidgetInfo lhs, WidgetInfo rhs) {
        // Equal orders give 0, so a stable sort keeps those widgets in their incoming order.
        return Integer.compare(lhs.getOrderWidget(), rhs.getOrderWidget());
    }
}
