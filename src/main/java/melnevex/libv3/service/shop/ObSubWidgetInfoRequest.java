/*
 * Loads a page of sub-widget data for one id. The POST body pairs the shared token context with
 * the id, start offset and length, and it is sent through getCustomHeaderRest rather than the
 * plain REST template used by most of the other POST requests here.
 */
package melnevex.libv3.service.shop;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.TokenSpiceRequest;
import melnevex.lib.v3.config.LibraryManager;

public class ObSubWidgetInfoRequest extends TokenSpiceRequest<SubWidgetRequestResult> {

    private int _start;
    private int _length;
    private String _idCode;

    public ObSubWidgetInfoRequest(String url, String appcode, String idCode, int start, int length) {
        super(url, SubWidgetRequestResult.class, appcode);
        this._start = start;
        this._length = length;
        this._idCode = idCode;

        // Reads the access token while the request is being built, from where ObTkGetWidgetV2
        // stores it. A token changed later is not picked up.
        setAuthorzieToken(LibraryManager.getDefault().getUserToken());
    }

    @Override
    public SubWidgetRequestResult loadDataFromNetwork() throws Exception {
        Map<String, Object> tokenContext = ObServiceContext.getInstance().getDataTokenContext();
        Map<String , Object> parameter = new HashMap<>();
        parameter.put("tokenContext", tokenContext);
        parameter.put("id", _idCode);
        // Start and length are sent exactly as given, with no range check, so zero or negative
        // values reach the server unchanged.
        parameter.put("start", _start);
        parameter.put("length", _length);
        return getCustomHeaderRest().postForObject(getUrl(), parameter, SubWidgetRequestResult.class);
    }
}
