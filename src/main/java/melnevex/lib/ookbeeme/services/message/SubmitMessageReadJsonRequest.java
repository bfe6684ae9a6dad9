/*
 * Marks a message as read by sending a PUT with OkHttp and turning the JSON reply into a
 * SubmitMessageReadCore. loadDataFromNetwork builds the request with the base class's header
 * template and checks the status. It unzips the body when the base class reports gzip, then wraps
 * the reply's "data" object in SubmitMessageReadInfo. Every failure, including a reply without
 * "data", is logged and ends in a plain Exception.
 */
package melnevex.lib.ookbeeme.services.message;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import melnevex.lib.BookFileUtils;
import melnevex.lib.ookbeeme.service.BaseGzipRequest;

import org.json.JSONObject;

public class SubmitMessageReadJsonRequest  extends BaseGzipRequest<SubmitMessageReadCore> {

    private String mToken;
    private String mAppCode;
    private String mDeviceId;
    private int mTokenVersion;

    public SubmitMessageReadJsonRequest(String url, String appCode, String token, int tokenVersion, String deviceId) {
        super(url, SubmitMessageReadCore.class, appCode);
        this.mAppCode = appCode;
        this.mToken = token;
        this.mTokenVersion = tokenVersion;
        this.mDeviceId = deviceId;

        setAuthorzieToken(token);
        setTokenVersion(tokenVersion);
        setDeviceId(deviceId);
    }

    @Override
    public SubmitMessageReadCore loadDataFromNetwork() throws Exception {
        try{
            // This object stays empty, so the PUT body is always "{}" and the message id travels
            // only in the URL.
            JSONObject json = new JSONObject();


            OkHttpClient client = new OkHttpClient();

            MediaType JSON = MediaType.parse("application/json; charset=utf-8");

            Request request =
                    addOkHttpHeaderTemplete(new Request
                            .Builder()
                            .url(getUrl())
                            .put(RequestBody.create(JSON, json.toString())));

            com.squareup.okhttp.Response response = client.newCall(request).execute();
            // isSuccessful accepts codes 200 to 299. Any other code is thrown here and then turned
            // into the plain Exception at the end.
            if (!response.isSuccessful()) {
                throw new IOException("Unexpected code " + response);
            }

            InputStream is = response.body().byteStream();

            // Decompression depends on the base class's check of the response headers, and the
            // bytes are then decoded as UTF-8.
            if (isResponseGzip(response.headers()) == true) {
                is = new GZIPInputStream(is);
            }

            byte[] bufferData = BookFileUtils.readAllBytes(is);
            is.close();

            String jsonData = new String(bufferData, "UTF-8");

            JSONObject subResultJson = new JSONObject(jsonData);

            // A reply without a "data" key leaves the try block and reaches the final throw. A
            // "data" value that is not an object makes getJSONObject throw, and that is caught the
            // same way.
            if(subResultJson.has("data")){
                SubmitMessageReadCore submitMessageReadCore = new SubmitMessageReadCore();

                org.json.JSONObject objjson = subResultJson.getJSONObject("data");

                SubmitMessageReadInfo info = new SubmitMessageReadInfo(objjson);

                submitMessageReadCore.setData(info);


                return submitMessageReadCore;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // This line is reached after any caught failure or a missing "data" key, so the caller
        // never receives null.
        throw new Exception();
    }
}
