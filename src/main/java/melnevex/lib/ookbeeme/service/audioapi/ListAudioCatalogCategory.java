/*
 * Wraps the subCate array of a category response. The list starts empty, so a body missing that
 * key yields an empty list rather than null, and setList replaces the reference.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class ListAudioCatalogCategory {

	@JsonProperty("subCate")
	private List<AudioCatalogCategory> _list = new ArrayList<AudioCatalogCategory>();

	public void setList(List<AudioCatalogCategory> list) {
		_list = list;
	}

	public List<AudioCatalogCategory> getList() {
		return _list;
	}
}
