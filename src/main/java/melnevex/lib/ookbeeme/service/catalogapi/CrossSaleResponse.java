/*
 * BaseResponse whose data is CrossSaleData; unknown JSON keys are ignored and nothing is added.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.BaseResponse;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CrossSaleResponse extends BaseResponse<CrossSaleData> {
}
