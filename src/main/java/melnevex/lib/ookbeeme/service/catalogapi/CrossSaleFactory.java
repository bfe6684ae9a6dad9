/*
 * Builds a CrossSaleRequest for a fixed catalog host from app code, type and id as path segments.
 * For example, A, book and 9 give the path app/A/crosssale/book/9.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.v3.config.LibraryManager;

public class CrossSaleFactory {
    private static final String appPath = "app/" + LibraryManager.getDefault().getAppKey();

    public com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<CrossSaleResponse> createCrossSaleRequest(String appCode, String type, String id) {
        String url = "https://catalog.api.example/app/" + appCode + "/crosssale/" + type + "/" + id;
        return new CrossSaleRequest(url);
    }
    
}
