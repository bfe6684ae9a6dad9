/*
 * Lazily created singleton that builds the request for the user's current reservations. The access
 * token goes into the path under the user-service base URL.
 */
package services.tk.book;

import melnevex.lib.api.ServiceUrls;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import melnevex.lib.v3.config.LibraryManager;

public class ReserveApi {
    private static ReserveApi instance;


    /**
     * Computed once when the class loads, so LibraryManager must already have a default with its
     * app key.
     */
    private static final String basePath ="/app/" + LibraryManager.getDefault().getAppKey() + "/";

    public static ReserveApi getInstance() {
        if(instance == null) {
            instance = new ReserveApi();
        }
        return instance;
    }

    public SpringAndroidSpiceRequest<ReserveListRequest> getCurrentReserveRequest(String accessToken) {
        // For a token abc the path ends in user/abc/reserve/current after the user-service URL.
        String url = ServiceUrls.getUserUrl() + "user/" + accessToken + "/reserve/current";
        return new CurrentReserveRequest(url);
    }
    

}
