/*
 * Fetches the current reservations with a GET on the URL given to the constructor and decodes the
 * body as a ReserveListRequest; loadDataFromNetwork just delegates to loadCurrentReserve.
 */
package services.tk.book;

import app.auth.ApiRequest;

public class CurrentReserveRequest extends ApiRequest {

    public CurrentReserveRequest(String url) {
        super(url, ReserveListRequest.class);
    }

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return loadCurrentReserve();
    }

    public ReserveListRequest loadCurrentReserve() throws Exception {
        // An empty URI-variable array means the path is used exactly as built.
        return createRestTemplate().getForObject(getPath(), ReserveListRequest.class, new Object[0]);
    }
}
