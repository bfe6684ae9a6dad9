/*
 * Retrofit interface with two GET calls. Each takes its full URL from the @Url argument and
 * decodes the body into a WidgetRequestResultServiceV4.
 */
package melnevex.libv3.servicev4.purchase.shop;

import retrofit2.http.GET;
import retrofit2.http.Url;

import melnevex.libv3.servicev4.shop.widget.model.WidgetRequestResultServiceV4;

public interface ShopWidgetApi {
    @GET
    retrofit2.Call<WidgetRequestResultServiceV4> getFeatureWidgets(@Url String url);
    @GET
    retrofit2.Call<WidgetRequestResultServiceV4> getWidgetPage(@Url String url);
}
