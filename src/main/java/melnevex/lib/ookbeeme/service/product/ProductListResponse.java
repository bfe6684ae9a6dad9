/*
 * BaseResponse whose data is a ProductList; unknown keys are ignored.
 */
package melnevex.lib.ookbeeme.service.product;

import melnevex.lib.ookbeeme.service.BaseResponse;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ProductListResponse extends BaseResponse<ProductList> {
    
}
