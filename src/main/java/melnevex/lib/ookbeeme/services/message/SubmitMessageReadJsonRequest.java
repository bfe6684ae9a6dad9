package melnevex.lib.ookbeeme.services.message;

import com.l.a.l_2;
import com.l.a.m_2;
import com.l.a.o;
import com.l.a.p;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import melnevex.lib.BookFileUtils;
import melnevex.lib.ookbeeme.service.BaseGzipRequest;

import org.json.JSONObject;

/**
 * Marks a message read. The values are kept in fields here and are also passed to the base
 * setters.
 */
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
            // Nothing is put into this object before it is sent as the body. The message id
            // travels only in the URL.
            JSONObject json = new JSONObject();


            m_2 client = new m_2();

            l_2 JSON = l_2.a("application/json; charset=utf-8");

            o request =
                    addOkHttpHeaderTemplete(new o
                            .a_2()
                            .a(getUrl())
                            .a(p.a(JSON, json.toString())));

            // Anything thrown in this block, including the IOException for a failed status, is
            // printed and then replaced by the bare Exception at the end.
            com.l.a.q response = client.a(request).a();
            if (!response.d()) {
                throw new IOException("Unexpected code " + response);
            }

            InputStream is = response.g().b();

            if (isResponseGzip(response.f()) == true) {
                is = new GZIPInputStream(is);
            }

            byte[] bufferData = BookFileUtils.readAllBytes(is);
            is.close();

            String jsonData = new String(bufferData, "UTF-8");

            JSONObject subResultJson = new JSONObject(jsonData);

            // Only a reply with a "data" part returns a result. Any other reply also ends in that
            // exception.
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
        throw new Exception();
    }
}
