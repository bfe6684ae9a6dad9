/*
 * Concrete BaseResponse whose items are RevisionInfo, used to parse a revision response.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import melnevex.lib.ookbeeme.service.BaseResponse;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RevisionCore extends BaseResponse<RevisionInfo> {}
