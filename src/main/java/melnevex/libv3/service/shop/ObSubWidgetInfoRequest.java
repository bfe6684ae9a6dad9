package melnevex.libv3.service.shop;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.SessionManager;
import melnevex.lib.ookbeeme.service.TokenSpiceRequest;

public class ObSubWidgetInfoRequest extends TokenSpiceRequest<SubWidgetRequestResult> {

    private int _start;
    private int _length;
    private String _idCode;

    public ObSubWidgetInfoRequest(String url, String appcode, String idCode, int start, int length) {
        super(url, SubWidgetRequestResult.class, appcode);
        this._start = start;
        this._length = length;
        this._idCode = idCode;

        // Reads the access token while the request is being built. A session with a user and
        // TkAuth must already exist, and a token changed later is not picked up.
        setAuthorzieToken(SessionManager.getInstance().getSession().getUser().getTkAuth().getAccessToken());
    }

    @Override
    public SubWidgetRequestResult loadDataFromNetwork() throws Exception {
        Map<String, Object> tokenContext = ObServiceContext.getInstance().getDataTokenContext();
        Map<String , Object> parameter = new HashMap<>();
        parameter.put("tokenContext", tokenContext);
        parameter.put("id", _idCode);
        parameter.put("start", _start);
        // Start and length are passed through as given, with no range check.
        parameter.put("length", _length);
        return getCustomHeaderRest().postForObject(getUrl(), parameter, SubWidgetRequestResult.class);
    }
}
