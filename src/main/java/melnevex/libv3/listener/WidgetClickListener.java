/*
 * Callbacks from a widget list: a spinner choice by index, and a widget row tap with its tab,
 * sub-tab and row positions.
 */
package melnevex.libv3.listener;

import melnevex.libv3.service.shop.WidgetInfo;

/**
 * Told when the type spinner of a widget list picks another entry, and when a widget row is
 * tapped.
 */
public interface WidgetClickListener {

    void onIndexSelected(int index, int tabType);

    void onWidgetClick(WidgetInfo widget, int tabType, int subTabIndex, int widgetPosition);
}
