/*
 * Enum singleton whose one constant builds a shop request factory and a cache holder when the enum
 * is first initialized; getShopService hands out that factory.
 */
package melnevex.libv3.servicev4;

import melnevex.libv3.servicev4.cache.CacheHolder;
import melnevex.libv3.servicev4.purchase.request.RequestBase;
import melnevex.libv3.servicev4.purchase.shop.ShopWidgetRequestFactory;

public enum ServiceRegistry {
    INSTANCE;
    private RequestBase requestBase = new RequestBase();
    private ShopWidgetRequestFactory shopService;
    private CacheHolder cacheHolder;

    private ServiceRegistry() {
        shopService = new ShopWidgetRequestFactory();
        cacheHolder = new CacheHolder();
    }

    public ShopWidgetRequestFactory getShopService() {
        // If the field is ever null, a new factory is created on demand so callers still get one.
        if (shopService == null) {
            shopService = new ShopWidgetRequestFactory();
        }
        return shopService;
    }
}
