/*
 * Types BaseResponse's payload as PurchaseOptions and ignores unknown JSON keys.
 */
package melnevex.libv3.servicev4.purchase.item;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

import melnevex.lib.ookbeeme.service.BaseResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PurchaseOptionsResponse extends BaseResponse<PurchaseOptions> {

}
