package melnevex.lib.ookbeeme.service.user;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.d.c_2;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SuccessResult {

    @JsonProperty("isSuccess")
    private boolean success;

    public SuccessResult() {

    }

    /**
     * Reads the same "isSuccess" key that the annotated field names.
     */
    public SuccessResult(c_2 jsonObject) {
        this.success = jsonObject.l("isSuccess");
    }


    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
