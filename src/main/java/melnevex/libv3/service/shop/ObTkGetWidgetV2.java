package melnevex.libv3.service.shop;

import melnevex.lib.ookbeeme.service.TokenSpiceRequest;
import melnevex.lib.v3.config.LibraryManager;

public class ObTkGetWidgetV2<T> extends TokenSpiceRequest<T> {

    private Class<T> clazz;

    public ObTkGetWidgetV2(String url, Class clazz, String appCode, boolean hideMature, String mTkAccessToken) {
        super(url, clazz, appCode);
        this.clazz = clazz;
        // Side effect: this token also replaces the shared user token. Requests built afterwards
        // that read it, such as ObSubWidgetInfoRequest, get this token.
        this.mTkAccessToken =mTkAccessToken;
        LibraryManager.getDefault().setUserToken(mTkAccessToken);
        this.setHideMature(hideMature);
    }

    @Override
    public T loadDataFromNetwork() throws Exception {
        // No body is sent, and the response is parsed into the class given to the constructor.
        return getCustomHeaderRest().getForObject(getUrl() , clazz);
    }
}
