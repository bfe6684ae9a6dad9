package melnevex.libv3.servicev4.shop.category;

import melnevex.lib.ookbeeme.service.BaseResponse;

import org.b.a.a.i_2;

/**
 * BaseResponse typed to DataEntity, with no fields of its own.
 */
@i_2(ignoreUnknown = true)
public class CategorySortMenuJson extends BaseResponse<DataEntity> {
}
