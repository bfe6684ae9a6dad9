/*
 * Sends a POST whose body holds only the library's app code, and converts the reply into the
 * response type passed to the constructor. The constructor also passes its login flag to
 * setHideMature.
 */
package melnevex.lib.v3.skilllane;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.TokenSpiceRequest;
import melnevex.lib.v3.config.LibraryManager;

public class ObGetSkillLaneTokenRequest<T> extends TokenSpiceRequest<T> {

    /**
     * The constructor keeps the response type here so that loadDataFromNetwork can give it to
     * postForObject.
     */
    private Class<T> clazz;

    public ObGetSkillLaneTokenRequest(String url, Class clazz, String s, boolean isLogin) {
        super(url, clazz, s);
        this.clazz = clazz;
        this.setHideMature(isLogin);
    }

    @Override
    public T loadDataFromNetwork() throws Exception {
        Map<String, Object> variables = new HashMap<>();
        variables.put("appCode", LibraryManager.getDefault().getAppCode());

        // The variables map becomes the request body, not URL template values, so the endpoint
        // receives a single "appCode" entry.
        return getCustomHeaderRest().postForObject(getUrl(), variables, clazz);
    }
}
