/*
 * Builds a JSON object holding a time stamp and a BookId of 0 and hands it to setJsonObject.
 * Later, loadDataFromNetwork turns the JSONObject returned by getDefaultHttpClient into a
 * ValueBooleanCore. It extends BaseJsonRequest instead of going through the custom-header
 * template, so the reply is unpacked by hand.
 */
package melnevex.lib.ookbeeme.service.libraryapi.request;

import melnevex.lib.CommonUtil;
import melnevex.lib.ookbeeme.service.BaseJsonRequest;
import melnevex.lib.ookbeeme.service.libraryapi.model.ValueBooleanCore;
import melnevex.lib.ookbeeme.service.libraryapi.model.ValueBooleanInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteAlacarteJsonRequest extends BaseJsonRequest<ValueBooleanCore> {

    public DeleteAlacarteJsonRequest(String url, String cacheKey, String authorizeToken) {
        super(url, ValueBooleanCore.class, cacheKey);
        setAuthorzieToken(authorizeToken);
        setTokenVersion(2);
        JSONObject jsonObject = new JSONObject();
        try {
            // The time stamp is taken once, at construction, so a request built early and run
            // later carries the earlier time. A JSONException is only printed, and the object is
            // set anyway.
            jsonObject.put("TimeStamp", CommonUtil.getTimeStamp());
            jsonObject.put("BookId", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setJsonObject(jsonObject);
    }

    @Override
    public ValueBooleanCore loadDataFromNetwork() throws Exception {
        ValueBooleanCore restoreAlacarteCore = new ValueBooleanCore();
        try {
            // Any failure here, such as a missing "value" key or a non-boolean value, is printed
            // and swallowed. The caller then gets a core whose data was never set, the same as
            // when the reply has no "data" key.
            JSONObject jsonObject = getDefaultHttpClient();
            if (jsonObject.has("data")) {

                boolean value = jsonObject.getJSONObject("data").getBoolean("value");

                ValueBooleanInfo info = new ValueBooleanInfo();
                info.setValue(value);

                restoreAlacarteCore.setData(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return restoreAlacarteCore;
    }
}
