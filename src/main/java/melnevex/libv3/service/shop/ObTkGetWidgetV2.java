package melnevex.libv3.service.shop;

import melnevex.lib.ookbeeme.service.SessionManager;
import melnevex.lib.ookbeeme.service.TokenSpiceRequest;

public class ObTkGetWidgetV2<T> extends TokenSpiceRequest<T> {

    private Class<T> clazz;

    public ObTkGetWidgetV2(String url, Class clazz, String appCode, boolean hideMature, String mTkAccessToken) {
        super(url, clazz, appCode);
        this.clazz = clazz;
        // Side effect: this token also replaces the one stored in the shared session's TkAuth.
        // Requests built afterwards that read it, such as ObSubWidgetInfoRequest, get this token.
        this.mTkAccessToken =mTkAccessToken;
        SessionManager.getInstance().getSession().getUser().getTkAuth().setAccessToken(mTkAccessToken);
        this.setHideMature(hideMature);
    }

    @Override
    public T loadDataFromNetwork() throws Exception {
        // No body is sent, and the response is parsed into the class given to the constructor.
        return getCustomHeaderRest().getForObject(getUrl() , clazz);
    }
}
