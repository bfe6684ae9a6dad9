/*
 * Commits an uploaded avatar with a PUT whose JSON body holds the upload key, sent through the
 * authorized RestTemplate from the base request. The reply is read in full and decoded as UTF-8. A
 * top-level "data" object becomes a SuccessResult wrapped in a SuccessResponse. Anything else,
 * including unparsable JSON, yields a response marked unsuccessful instead of an exception.
 * loadDataFromNetwork delegates to commit.
 */
package melnevex.lib.ookbeeme.service.request;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import melnevex.lib.BookFileUtils;
import melnevex.lib.ookbeeme.service.user.AuthorInfo;
import melnevex.lib.ookbeeme.service.user.AuthorizedMelnevexMeRequest;
import melnevex.lib.ookbeeme.service.user.SuccessResponse;
import melnevex.lib.ookbeeme.service.user.SuccessResult;

public class AvatarCommitRequest extends AuthorizedMelnevexMeRequest {

    private AuthorInfo session;
    private String uploadKey;

    public AvatarCommitRequest(String url, String host, AuthorInfo session, String uploadKey) {
        super(SuccessResponse.class, url, session);
        this.session = session;
        this.uploadKey = uploadKey;
    }

    public SuccessResponse commit() throws Exception {
        final org.json.JSONObject obj = new org.json.JSONObject();
        try {
            obj.put("uploadKey", uploadKey);
        } catch (Exception e) {}

        // PUT request
        final org.springframework.http.HttpMethod method = org.springframework.http.HttpMethod.PUT;
        return buildRestTemplate().execute(getUrl(), method, new org.springframework.web.client.RequestCallback() {
            @Override
            public void doWithRequest(org.springframework.http.client.ClientHttpRequest request) throws IOException{
                OutputStream op = request.getBody();
                // Encodes the JSON text with the platform default charset and writes it straight
                // to the request body.
                op.write(obj.toString().getBytes());
            }
        }, new org.springframework.web.client.ResponseExtractor<SuccessResponse>() {
            @Override
            public SuccessResponse extractData(org.springframework.http.client.ClientHttpResponse response) throws IOException {
                InputStream is = response.getBody();
                byte[] buffer = BookFileUtils.readAllBytes(is);
                // The whole body is buffered before parsing, so a large reply is held in memory at
                // once; the stream is closed once reading is done.
                is.close();
                String json = new String(buffer, "UTF-8");
                try {
                    org.json.JSONObject o = new org.json.JSONObject(json);
                    // Only the presence of "data" is checked. A "data" value that is not an object
                    // makes getJSONObject throw, and control falls through to the failure
                    // response.
                    if(o.has("data")) {
                        // good
                        SuccessResponse resp = new SuccessResponse();
                        resp.setData(new SuccessResult(o.getJSONObject("data")));
                        return resp;
                    }
                } catch(org.json.JSONException e) {
                    e.printStackTrace();
                }
                // bad
                SuccessResponse bad = new SuccessResponse();
                // The failure result is built locally, with success false and nothing else set.
                SuccessResult result = new SuccessResult();
                result.setSuccess(false);
                bad.setData(result);
                return bad;
            }
        });

    }

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return commit();
    }
}
