package melnevex.libv3.servicev4.purchase.shop;

import k.c.f_2;
import k.c.x;

import melnevex.libv3.servicev4.shop.widget.model.WidgetRequestResultServiceV4;

/**
 * Both calls take the complete target URL from the caller.
 */
public interface ShopWidgetApi {
    @f_2
    k.b_2<WidgetRequestResultServiceV4> getFeatureWidgets(@x String url);
    @f_2
    k.b_2<WidgetRequestResultServiceV4> getWidgetPage(@x String url);
}
