/*
 * A generic RoboSpice request in which the type passed in decides what the GET reply is parsed
 * into.
 */
package melnevex.libv3.service.shop;

import melnevex.lib.ookbeeme.service.TokenSpiceRequest;

/**
 * GET of a shop widget resource, parsed into the class given to the constructor. Unlike
 * ObTkGetWidgetV2 it sends no TK access token and leaves the session's token alone.
 */
public class ObGetWidgetV2<T> extends TokenSpiceRequest<T> {

    /**
     * Kept here so that loadDataFromNetwork can hand the target type to the parser.
     */
    private Class<T> clazz;

    public ObGetWidgetV2(String url, Class<T> clazz, String appCode, boolean hideMature) {
        super(url, clazz, appCode);
        this.clazz = clazz;
        this.setHideMature(hideMature);
    }

    @Override
    public T loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), clazz);
    }
}
