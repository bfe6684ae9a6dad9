package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.BaseResponse;

import org.b.a.a.i_2;

/**
 * BaseResponse carrying CrossSaleData; no behaviour of its own.
 */
@i_2(ignoreUnknown = true)
public class CrossSaleResponse extends BaseResponse<CrossSaleData> {
}
