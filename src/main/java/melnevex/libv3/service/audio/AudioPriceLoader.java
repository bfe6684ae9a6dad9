/*
 * Fetches prices for a list of product ids with one POST through the given SpiceManager and
 * reports them as PriceInfo objects. The body is a map whose ProductIds entry holds the id array.
 * Each returned ProductItem becomes one PriceInfo with fixed id, store and flag values plus a
 * currency index, and the full list goes to the callback at once. A request failure calls onError
 * instead.
 */
package melnevex.libv3.service.audio;

import android.content.Context;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.EtagSpiceRequest;
import melnevex.lib.ookbeeme.service.product.ProductItem;
import melnevex.lib.ookbeeme.service.product.ProductList;
import melnevex.lib.ookbeeme.service.product.ProductListResponse;
import melnevex.libv3.service.shop.PriceInfo;

// loads audio prices from the api and converts them to PriceInfo
public class AudioPriceLoader {
    public interface PriceLoadCallback {
        void onPricesLoaded(ArrayList<PriceInfo> prices);
        void onError();
    }

    private Context context;
    private SpiceManager spiceManager;
    private String baseUrl = "https://prices.example/api/audio/";

    public AudioPriceLoader(Context context, SpiceManager manager){
        this.context = context;
        this.spiceManager = manager;
    }

    public void loadPrices(final ArrayList<String> productIds, final PriceLoadCallback callback){
        // A fresh list is made for each call and is filled only in the success handler, then
        // handed over as it is.
        final ArrayList<PriceInfo> prices = new ArrayList<>();

        EtagSpiceRequest request = new EtagSpiceRequest(baseUrl + "GetAudioPrice", ProductListResponse.class){

            public ProductListResponse loadProductList() throws Exception {
                Map<String,Object> params = new HashMap<String, Object>();
                params.put("ProductIds", productIds.toArray());
                return this.getRestTemplate().postForObject(this.getUrl(), params, ProductListResponse.class);
            }
            @Override
            public Object loadDataFromNetwork() throws Exception {
                return loadProductList();

            }
        };

        spiceManager.execute(request, new RequestListener() {
            @Override
            public void onRequestSuccess(Object result) {
                handleResponse((ProductListResponse)result);
            }
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                callback.onError();
            }

            public void handleResponse(ProductListResponse result) {
                for (ProductItem item : ((ProductList) result.getData()).getItems()) {
                    PriceInfo info;
                    // The currency code is passed as an int index: "USD" maps to 1, and any code
                    // outside the five known ones maps to -1. The last argument is always 0.
                    info = new PriceInfo(item.getProductCode(), currencyIndex(item.getCurrencyCode()), "id", "inappId", false, "WEB_TH", item.getPrice(), item.getPriceText(), item.getPurchaseCode(), 0);
                    prices.add(info);
                }

                callback.onPricesLoaded(prices);
            }
        });
    }

    /**
     * THB, USD, EUR, VND and PHP map to 0 through 4 in that order, and every other code gives -1.
     */
    private int currencyIndex(String currencyCode) {
        switch (currencyCode){
            case "THB": return 0;
            case "USD": return 1;
            case "EUR": return 2;
            case "VND": return 3;
            case "PHP": return 4;
        }
        return -1;
    }
}
