/*
 * Wraps the widgets array of a catalog response. The list starts empty, so a body without that key
 * yields an empty list rather than null, and setList replaces the reference.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class ListAudioCatalogAllListInfo {

	@JsonProperty("widgets")
	private List<AudioCatalogAllListInfo> _list = new ArrayList<AudioCatalogAllListInfo>();

	public List<AudioCatalogAllListInfo> getList() {
		return _list;
	}

	public void setList(List<AudioCatalogAllListInfo> list) {
		_list = list;
	}
}
