/*
 * Issues an HTTP DELETE to the given URL and reduces the JSON reply to a ValueBooleanCore. The
 * request callback writes nothing to the request. A hand-written ResponseExtractor reads the whole
 * body as UTF-8, parses it, and falls back to a false value whenever the reply lacks a usable
 * "data" object.
 */
package melnevex.lib.ookbeeme.service.libraryapi.request;

import java.io.IOException;
import java.io.InputStream;

import melnevex.lib.BookFileUtils;
import melnevex.lib.ookbeeme.service.TokenSpiceRequest;
import melnevex.lib.ookbeeme.service.libraryapi.model.ValueBooleanCore;
import melnevex.lib.ookbeeme.service.libraryapi.model.ValueBooleanInfo;

import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.http.HttpMethod;
import org.springframework.http.client.ClientHttpRequest;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.web.client.RequestCallback;
import org.springframework.web.client.ResponseExtractor;

public class SyncBookmarkDeleteRequest extends TokenSpiceRequest<ValueBooleanCore> {
    public SyncBookmarkDeleteRequest(String url, String cacheKey, String authorzieToken) {
        super(url, ValueBooleanCore.class, cacheKey);
        setAuthorzieToken(authorzieToken);
        setTokenVersion(2);
    }

    @Override
    public ValueBooleanCore loadDataFromNetwork() throws Exception {
        // execute is used because it lets a ResponseExtractor read the reply body, which the
        // template's void delete helper does not return. Whatever the extractor returns becomes
        // this method's result.
        ValueBooleanCore valueBooleanCore = getCustomHeaderRest().execute(getUrl(), HttpMethod.DELETE, new RequestCallback() {
            // Left empty, so nothing is added to the request here beyond what the template itself
            // sets up.
            @Override
            public void doWithRequest(ClientHttpRequest clientHttpRequest) throws IOException {

            }
        }, new ResponseExtractor<ValueBooleanCore>() {
            @Override
            public ValueBooleanCore extractData(ClientHttpResponse clientHttpResponse) throws IOException {
                // The body is read in full and closed before parsing, and an IOException while
                // reading propagates out of execute.
                InputStream inputStream = clientHttpResponse.getBody();
                byte[] data = BookFileUtils.readAllBytes(inputStream);
                inputStream.close();
                String response = new String(data, "UTF-8");
                JSONObject jsonObject = null;
                try {
                    // Only a well-formed object with a "data" key takes the early return, building
                    // the info from that nested object. Parse errors, a missing key, and a "data"
                    // value that is not an object all throw or skip, and fall through to the
                    // default below.
                    jsonObject = new JSONObject(response);
                    ValueBooleanCore valueBooleanCore = new ValueBooleanCore();
                    if (jsonObject.has("data")) {
                        valueBooleanCore.setData(new ValueBooleanInfo(jsonObject.getJSONObject("data")));
                        return valueBooleanCore;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The fallback core holds an explicit false value, so both paths set data. This
                // differs from DeleteAlacarteJsonRequest, which can return a core with no data.
                ValueBooleanCore valueBooleanCore = new ValueBooleanCore();
                ValueBooleanInfo valueBooleanInfo = new ValueBooleanInfo();
                valueBooleanInfo.setValue(false);
                valueBooleanCore.setData(valueBooleanInfo);
                return valueBooleanCore;
            }
        });
        return valueBooleanCore;
    }
}
