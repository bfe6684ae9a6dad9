/*
 * Concrete BaseResponse whose items are ShareInfo, used to parse a share response.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import melnevex.lib.ookbeeme.service.BaseResponse;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ShareCore extends BaseResponse<ShareInfo> {}
