/*
 * The wish-list submit response is read like the follow response: its "d" object becomes a
 * SubmitFollowInfo, which getResult returns unchanged.
 */
package melnevex.libv3.service.shop;

import melnevex.library.BaseRequestResult;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SubmitUserWishListRequestResult extends BaseRequestResult<SubmitFollowInfo> {

    @JsonProperty("d")
    private SubmitFollowInfo _result;

    @Override
    public SubmitFollowInfo getResult() {
        return _result;
    }

}
