package melnevex.lib.ookbeeme.service.libraryapi.model;

import melnevex.lib.ookbeeme.service.BaseResponse;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Response envelope carrying a single integer value under "data".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ValueIntegerCore extends BaseResponse<ValueIntegerInfo> {

}
