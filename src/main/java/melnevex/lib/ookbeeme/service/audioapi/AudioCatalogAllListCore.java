/*
 * Envelope whose payload is AudioCatalogAllListInfo; its no-argument constructor lets Jackson
 * build it, skipping unknown keys.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import melnevex.lib.ookbeeme.service.BaseResponse;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class AudioCatalogAllListCore extends BaseResponse<AudioCatalogAllListInfo> {
	
	public AudioCatalogAllListCore() {}
}
