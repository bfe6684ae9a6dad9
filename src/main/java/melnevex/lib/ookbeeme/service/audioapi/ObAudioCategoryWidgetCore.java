/*
 * Concrete BaseResponse carrying ObAudioBookInfo items, used as the result type of the category
 * widget request.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import melnevex.lib.ookbeeme.service.BaseResponse;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ObAudioCategoryWidgetCore extends BaseResponse<ObAudioBookInfo> {
}
