/*
 * Wraps the items array of a chapter list response. The list starts empty, so a body missing that
 * key yields an empty list rather than null, and setList replaces the reference.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class ListAudioChapterInfo {

  @JsonProperty("items")
  private List<AudioChapterInfo> _list = new ArrayList<AudioChapterInfo>();

  public List<AudioChapterInfo> getList() {
    return _list;
  }

  public void setList(List<AudioChapterInfo> list) {
    _list = list;
  }
}
