/*
 * One chapter's streaming details as read from JSON: id, name, duration in whole units, and up to
 * four HLS stream URLs. Callers usually take a single URL through getFirstAvailableUrl rather than
 * picking a quality themselves.
 */
package melnevex.lib.ookbeeme.service.libraryapi.model;

import android.text.TextUtils;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SkillLaneChapterStreamingUrlInfo {

    @JsonProperty("id")
    private int id;

    @JsonProperty("name")
    private String name;

    @JsonProperty("duration")
    private int duration;

    @JsonProperty("hls_streaming_url_480")
    private String hls_streaming_url_480;

    @JsonProperty("hls_streaming_url_720")
    private String hls_streaming_url_720;

    @JsonProperty("hls_streaming_url_1080")
    private String hls_streaming_url_1080;

    @JsonProperty("hls_streaming_url")
    private String hls_streaming_url;

    public SkillLaneChapterStreamingUrlInfo() { }

    public String getHls_streaming_url() {
        return hls_streaming_url;
    }

    public String getHls_streaming_url_480() {
        return hls_streaming_url_480;
    }

    public String getHls_streaming_url_720() {
        return hls_streaming_url_720;
    }

    public String getHls_streaming_url_1080() {
        return hls_streaming_url_1080;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * Tries the plain URL, then 480, 720 and 1080, and takes the first that is neither null nor
     * empty; e.g. plain "" and 480 null with 720 "x" gives "x". Returns "" when none is set, never
     * null.
     */
    public String getFirstAvailableUrl(){
        String url = "";
        if(!TextUtils.isEmpty(hls_streaming_url)){
            url = hls_streaming_url;
        }else if(!TextUtils.isEmpty(hls_streaming_url_480)){
            url = hls_streaming_url_480;
        }else if(!TextUtils.isEmpty(hls_streaming_url_720)){
            url = hls_streaming_url_720;
        }else if(!TextUtils.isEmpty(hls_streaming_url_1080)){
            url = hls_streaming_url_1080;
        }
        return url;
    }
}
