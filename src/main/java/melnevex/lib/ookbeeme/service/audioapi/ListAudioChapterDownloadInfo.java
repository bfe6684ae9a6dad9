/*
 * Wraps the items array of a chapter download response. The list starts empty, so a body missing
 * that key yields an empty list rather than null, and setList replaces the reference.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class ListAudioChapterDownloadInfo {

  @JsonProperty("items")
  private List<AudioChapterDownloadInfo> _list = new ArrayList<AudioChapterDownloadInfo>();

  public List<AudioChapterDownloadInfo> getList() {
    return _list;
  }

  public void setList(List<AudioChapterDownloadInfo> list) {
    _list = list;
  }
}
