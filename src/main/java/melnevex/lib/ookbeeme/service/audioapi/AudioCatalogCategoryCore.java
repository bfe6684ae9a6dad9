/*
 * Envelope whose payload is AudioCatalogCategory, built by Jackson through the empty constructor
 * with unknown keys ignored.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import melnevex.lib.ookbeeme.service.BaseResponse;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class AudioCatalogCategoryCore  extends BaseResponse<AudioCatalogCategory> {

	public AudioCatalogCategoryCore () {}

}
