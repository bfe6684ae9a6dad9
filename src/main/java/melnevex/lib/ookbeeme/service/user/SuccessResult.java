/*
 * Success flag read from the isSuccess key, either by Jackson through the no-argument constructor
 * or from an org.json object.
 */
package melnevex.lib.ookbeeme.service.user;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SuccessResult {

    @JsonProperty("isSuccess")
    private boolean success;

    public SuccessResult() {

    }

    public SuccessResult(JSONObject jsonObject) {
        // optBoolean gives false when isSuccess is missing or not convertible to a boolean.
        this.success = jsonObject.optBoolean("isSuccess");
    }


    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
