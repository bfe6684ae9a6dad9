/*
 * BaseResponse typed to DataEntity; unknown JSON keys are skipped when Jackson deserializes it.
 */
package melnevex.libv3.servicev4.shop.category;

import melnevex.lib.ookbeeme.service.BaseResponse;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CategorySortMenuJson extends BaseResponse<DataEntity> {
}
