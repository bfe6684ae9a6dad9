/*
 * Registers a new account. It POSTs a map of credentials, name, app code, machine id, gender and
 * date of birth through the base class's custom-header RestTemplate and maps the reply to
 * RegisterResponse. The constructor only stores its arguments. register builds the body anew each
 * time it runs, and loadDataFromNetwork delegates to it.
 */
package melnevex.lib.ookbeeme.service.request;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.RegisterResponse;
import melnevex.lib.ookbeeme.service.user.MelnevexMeRequest;

public class RegisterRequest extends MelnevexMeRequest {

    // Parameters
    private String accountId;
    private String password;
    private String firstName;
    private String lastName;
    private String appCode;
    private String machineId;
    private String gender;
    private String dateOfBirth;

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return register();
    }

    /**
     * Arguments are stored as given, with no null or format checks; gender and dateOfBirth go out
     * as the caller's strings.
     */
    public RegisterRequest(String url, String accountId, String password
            , String firstName, String lastName, String appCode
            , String machineId, String gender, String dateOfBirth) {
        super(url, RegisterResponse.class);

        this.accountId = accountId;
        this.password = password;
        this.firstName = firstName;
        this.lastName = lastName;
        this.appCode = appCode;
        this.machineId = machineId;
        this.gender = gender;
        this.dateOfBirth = dateOfBirth;
    }

    /**
     * The account id is sent twice, as "melnevexId" and as "emailAddress". Keys are sent exactly as
     * written, including the capitalized "Gender", so renaming any of them changes what the server
     * receives.
     */
    public RegisterResponse register() throws Exception {
        Map<String, Object> values = new HashMap<String, Object>();

        values.put("melnevexId", accountId);
        values.put("emailAddress", accountId);
        values.put("password", password);
        values.put("firstName", firstName);
        values.put("lastName", lastName);
        values.put("appCode", appCode);
        values.put("machineId", machineId);
        values.put("Gender", gender);
        values.put("dateOfBirth", dateOfBirth);

        // A HashMap keeps no insertion order, so the keys may leave in any order; only their names
        // matter.
        return getCustomHeaderRest().postForObject(getUrl(), values
                , RegisterResponse.class);
    }
}
