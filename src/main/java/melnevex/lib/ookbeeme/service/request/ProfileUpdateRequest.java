/*
 * Updates profile fields with an HTTP PATCH sent through a new OkHttp client, with headers added
 * by addOkHttpHeaderTemplete. The JSON body holds first and last name, gender, date of birth and
 * mobile number. The reply is unzipped when its headers say gzip and must carry a top-level "data"
 * object, which becomes an ApiStatus inside a SuccessResponse. Every failure reaches the caller as
 * a bare Exception.
 */
package melnevex.lib.ookbeeme.service.request;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import melnevex.lib.BookFileUtils;
import melnevex.lib.ookbeeme.service.ApiStatus;
import melnevex.lib.ookbeeme.service.SuccessResponse;
import melnevex.lib.ookbeeme.service.user.MelnevexMeRequest;

public class ProfileUpdateRequest extends MelnevexMeRequest {

    String firstName;
    String lastName;
    String gender;
    String dateOfBirth;
    String mobilePhoneNumber;

    public ProfileUpdateRequest(String url, String firstName, String lastName,
                              String gender, String dateOfBirth, String mobileNumber) {
        super(url, SuccessResponse.class);
        this.firstName = firstName;
        this.lastName = lastName;
        this.gender = gender;
        this.dateOfBirth = dateOfBirth;
        this.mobilePhoneNumber = mobileNumber;
    }

    public SuccessResponse updateProfile() throws Exception {
        try {
            final org.json.JSONObject json = new org.json.JSONObject();

            try {
                json.put("firstName", firstName);
                json.put("lastName", lastName);
                json.put("gender", gender);
                json.put("dateOfBirth", dateOfBirth);
                json.put("mobilePhoneNumber", mobilePhoneNumber);
            } catch (Exception e) {}

            com.squareup.okhttp.OkHttpClient client = new com.squareup.okhttp.OkHttpClient();

            com.squareup.okhttp.MediaType mediaType = com.squareup.okhttp.MediaType.parse("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(mediaType, json.toString());

            Request request = addOkHttpHeaderTemplete(new Request.Builder().url(getUrl())
                    .patch(body));

            Response response = client.newCall(request).execute();

            // isSuccessful covers codes 200 to 299. Any other code throws here, and the catch
            // below takes it.
            if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);

            InputStream is = null;
            is = response.body().byteStream();
            // The check reads Content-Encoding; an absent header leaves the raw stream in place.
            if(isResponseGzip(response.headers())) {
                is = new GZIPInputStream(is);
            }

            byte[] buffer = BookFileUtils.readAllBytes(is);
            is.close();

            String responseBody = new String(buffer,"UTF-8");

            final org.json.JSONObject response2 = new org.json.JSONObject(responseBody);

            if(response2.has("data")) {
                SuccessResponse resp = new SuccessResponse();
                resp.setData(new ApiStatus(response2.getJSONObject("data")));

                return resp;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        // Reached both after a caught failure and when the reply lacks "data". The exception
        // carries no cause, so the caller cannot tell the two cases apart.
        throw new Exception();
    }

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return updateProfile();
    }
}
