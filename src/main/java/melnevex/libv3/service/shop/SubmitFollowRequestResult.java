/*
 * Jackson reads the response's "d" object into a SubmitFollowInfo, and getResult returns it. The
 * result is null when "d" is absent.
 */
package melnevex.libv3.service.shop;

import melnevex.library.BaseRequestResult;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SubmitFollowRequestResult extends BaseRequestResult<SubmitFollowInfo> {

    @JsonProperty("d")
    private SubmitFollowInfo _result;

    @Override
    public SubmitFollowInfo getResult() {
        return _result;
    }

}
