/*
 * Jackson reads the "GetSubscriptionOptionsResult" array into AutoSubscriptionsInfo objects and
 * skips unknown properties. The list starts empty, so getResult returns an empty list rather than
 * null when the property is absent.
 */
package melnevex.libv3.service.shop;

import java.util.ArrayList;
import java.util.List;

import melnevex.library.BaseRequestResult;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SubscriptionOptionsRequestResult extends BaseRequestResult<List<AutoSubscriptionsInfo>> {
    @JsonProperty("GetSubscriptionOptionsResult")
    private List<AutoSubscriptionsInfo> _result = new ArrayList<AutoSubscriptionsInfo>();

    @Override
    public List<AutoSubscriptionsInfo> getResult() {
        return _result;
    }

}
