package melnevex.lib.ookbeeme.service.user;

import org.b.a.a.i_2;
import org.b.a.a.m_2;
import org.json.JSONObject;

@i_2(ignoreUnknown = true)
public class SuccessResult {

    @m_2("isSuccess")
    private boolean success;

    public SuccessResult() {

    }

    /**
     * Reads the same "isSuccess" key that the annotated field names.
     */
    public SuccessResult(JSONObject jsonObject) {
        this.success = jsonObject.optBoolean("isSuccess");
    }


    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
