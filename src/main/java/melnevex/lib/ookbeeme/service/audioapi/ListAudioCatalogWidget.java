/*
 * Wraps the widgets array of a widget response. The list starts empty, so a body missing that key
 * yields an empty list rather than null, and setList replaces the reference.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class ListAudioCatalogWidget {

	@JsonProperty("widgets")
	private List<AudioCatalogWidgetInfo> _list = new ArrayList<AudioCatalogWidgetInfo>();

	public void setList(List<AudioCatalogWidgetInfo> list) {
		_list = list;
	}

	public List<AudioCatalogWidgetInfo> getList() {
		return _list;
	}
}
