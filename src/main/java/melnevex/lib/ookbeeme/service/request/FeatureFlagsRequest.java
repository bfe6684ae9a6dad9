/*
 * Response envelope whose data is a GlobalTesterFlag; unknown JSON fields are ignored.
 */
package melnevex.lib.ookbeeme.service.request;

import melnevex.lib.ookbeeme.service.BaseResponse;

@org.codehaus.jackson.annotate.JsonIgnoreProperties(ignoreUnknown = true)
public class FeatureFlagsRequest extends BaseResponse<GlobalTesterFlag> {
}
