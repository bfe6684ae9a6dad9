/*
 * Changes the account password with an authorized PUT. Its JSON body names the old-password method
 * and carries the old and new passwords. The reply body is buffered, decoded as UTF-8 and parsed.
 * A top-level "data" object becomes an ApiStatus inside a SuccessResponse. A missing "data" or
 * malformed JSON returns a SuccessResponse whose ApiStatus has success false.
 */
package melnevex.lib.ookbeeme.service.request;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import melnevex.lib.BookFileUtils;
import melnevex.lib.ookbeeme.service.ApiStatus;
import melnevex.lib.ookbeeme.service.SuccessResponse;
import melnevex.lib.ookbeeme.service.user.AuthorInfo;
import melnevex.lib.ookbeeme.service.user.AuthorizedMelnevexMeRequest;

public class ChangePasswordRequest extends AuthorizedMelnevexMeRequest {

    private String oldPassword;
    private String password;

    public ChangePasswordRequest(String url, String host, String oldPassword, String password, AuthorInfo session) {
        super(SuccessResponse.class, url, session);
        this.oldPassword = oldPassword;
        this.password = password;
    }

    public SuccessResponse changePassword() throws Exception {
        final org.json.JSONObject obj = new org.json.JSONObject();
        // These puts are not wrapped in a try, so a JSONException here escapes changePassword
        // before any network call. The lower-case key "oldpassword" serves both as the method
        // value and as a field name, and the server gets it exactly as written.
        obj.put("authorizationMethod", "oldpassword");
        obj.put("oldpassword", oldPassword);
        obj.put("password", password);

        // PUT request
        final org.springframework.http.HttpMethod method = org.springframework.http.HttpMethod.PUT;
        return buildRestTemplate().execute(getUrl(), method, new org.springframework.web.client.RequestCallback() {
            @Override
            public void doWithRequest(org.springframework.http.client.ClientHttpRequest request) throws IOException{
                OutputStream op = request.getBody();
                // Writes the default-charset bytes of the JSON text, so any non-ASCII characters
                // in a password are encoded in the platform charset.
                op.write(obj.toString().getBytes());
            }
        }, new org.springframework.web.client.ResponseExtractor<SuccessResponse>() {
            @Override
            public SuccessResponse extractData(org.springframework.http.client.ClientHttpResponse response) throws IOException {
                InputStream is = response.getBody();
                byte[] buffer = BookFileUtils.readAllBytes(is);
                is.close();
                String json = new String(buffer, "UTF-8");
                try {
                    org.json.JSONObject o = new org.json.JSONObject(json);
                    // A "data" value that is not an object makes getJSONObject throw. The catch
                    // takes it, and control falls through to the failure response.
                    if(o.has("data")) {
                        // good
                        SuccessResponse resp = new SuccessResponse();
                        resp.setData(new ApiStatus(o.getJSONObject("data")));
                        return resp;
                    }
                } catch(org.json.JSONException e) {
                    e.printStackTrace();
                }
                // bad
                SuccessResponse bad = new SuccessResponse();
                ApiStatus status = new ApiStatus();
                status.setSuccess(false);
                bad.setData(status);
                return bad;
            }
        });
    }

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return changePassword();
    }
}
