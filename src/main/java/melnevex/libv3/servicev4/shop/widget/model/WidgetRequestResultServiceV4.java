package melnevex.libv3.servicev4.shop.widget.model;

import melnevex.lib.ookbeeme.service.BaseResponse;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Reply of the v4 widget requests: one titled group of widgets under "data".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WidgetRequestResultServiceV4 extends BaseResponse<WidgetInfoListServiceV4> {
}
