/*
 * POSTs a JSON object to the request URL with Apache HttpClient and parses the reply into a
 * JSONObject. getDefaultHttpClient builds the POST through getHttpData, which adds auth, app code,
 * token version and device headers from the inherited token fields. When isResultGzip sees a gzip
 * encoding, the body is unwrapped with GZIPInputStream. setJsonObject must be called before
 * getDefaultHttpClient, because the body is built from mObj.
 */
package melnevex.lib.ookbeeme.service;

import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

import melnevex.lib.BookFileUtils;

public abstract class BaseJsonRequest<Result> extends TokenSpiceRequest<Result> {

    /**
     * The body to send, null until setJsonObject runs; each getDefaultHttpClient call serializes
     * its current value.
     */
    private org.json.JSONObject mObj;

    public BaseJsonRequest(String url, Class<Result> clazz, String token) {
        super(url, clazz, token);
    }

    protected void setJsonObject(org.json.JSONObject obj) {
        mObj = obj;
    }

    protected org.json.JSONObject getDefaultHttpClient() throws Exception {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpRequest = getHttpData(new StringEntity(mObj.toString(), "UTF-8"));
        HttpResponse response = httpClient.execute(httpRequest);
        // Any status other than 200 fails with a bare Exception before the body is read, including
        // other 2xx codes.
        if(response.getStatusLine().getStatusCode() != 200) {
            throw new Exception();
        }
        HttpEntity entity = response.getEntity();
        InputStream is = entity.getContent();
        // getHttpData asks for gzip through Accept-Encoding, so the server may compress the reply;
        // the stream is wrapped only when the entity says so.
        if(isResultGzip(entity)) {
            is = new GZIPInputStream(is);
        }
        byte[] utf8 = BookFileUtils.readAllBytes(is);
        is.close();
        String json = new String(utf8,"UTF-8");
        org.json.JSONObject val = new org.json.JSONObject(json);

        return val;
    }

    private boolean isResultGzip(HttpEntity entity){
        Header h = entity.getContentEncoding();
        if(h == null) return false;
        String v = h.getValue();
        if(v == null) return false;
        return v.equals("gzip");
    }

    private HttpPost getHttpData(HttpEntity entity) {
        HttpPost httpPost = new HttpPost(getUrl());
        // for token
        if(mAuthorizeToken != null){
            httpPost.addHeader("Authorization", "Token token=\""+mAuthorizeToken+"\"");
        }

        // for app code
        if(mAppCode != null){
            httpPost.addHeader("Melnevex-AppCode", mAppCode);
        }

        // for token version
        if(mTokenVersion > 0){
            httpPost.addHeader("TokenVersion", ""+mTokenVersion);
        }

        if(mDeviceId != null) {
            httpPost.addHeader("DeviceId", mDeviceId);
        }

        // setHeader replaces any earlier value of the same name, while the conditional headers
        // above use addHeader.
        httpPost.setHeader("Accept", "application/json");
        httpPost.setHeader("Content-type", "application/json");
        httpPost.setHeader("Accept-Encoding", "gzip");

        httpPost.setEntity(entity);
        return httpPost;
    }

}
