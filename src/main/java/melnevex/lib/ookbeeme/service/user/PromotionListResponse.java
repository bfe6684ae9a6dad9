/*
 * Serves as the Jackson target for a promotion list, binding BaseResponse to PromotionItem and
 * ignoring unknown fields.
 */
package melnevex.lib.ookbeeme.service.user;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

import melnevex.lib.ookbeeme.service.BaseResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PromotionListResponse extends BaseResponse<PromotionItem> {
}
