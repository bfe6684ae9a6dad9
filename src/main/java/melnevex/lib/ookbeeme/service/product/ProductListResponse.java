package melnevex.lib.ookbeeme.service.product;

import melnevex.lib.ookbeeme.service.BaseResponse;

import org.b.a.a.i_2;

/**
 * All behaviour comes from BaseResponse; only the ProductList payload type is fixed here.
 */
@i_2(ignoreUnknown = true)
public class ProductListResponse extends BaseResponse<ProductList> {
    
}
