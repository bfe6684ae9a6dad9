/*
 * Sorts server widgets in ascending order of getOrderWidget, for any sort that takes a Comparator.
 */
package melnevex.libv3.ui.feature;

import java.util.Comparator;

import melnevex.libv3.servicev4.shop.widget.model.WidgetInfoServiceV4;

/**
 * Orders feature widgets by the widget order the server gives, lowest first.
 */
public class WidgetOrderComparator implements Comparator<WidgetInfoServiceV4> {
    @Override
    public int compare(WidgetInfoServiceV4 lhs, WidgetInfoServiceV4 rhs) {
        // Integer.compare cannot overflow the way subtracting the two orders could, and equal
        // orders give 0.
        return Integer.compare(lhs.getOrderWidget(), rhs.getOrderWidget());
    }
}
