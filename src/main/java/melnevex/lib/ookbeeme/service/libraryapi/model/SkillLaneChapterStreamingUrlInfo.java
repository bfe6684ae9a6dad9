package melnevex.lib.ookbeeme.service.libraryapi.model;

import android.text.TextUtils;

import org.b.a.a.i_2;
import org.b.a.a.m_2;

@i_2(ignoreUnknown = true)
public class SkillLaneChapterStreamingUrlInfo {

    @m_2("id")
    private int id;

    @m_2("name")
    private String name;

    @m_2("duration")
    private int duration;

    @m_2("hls_streaming_url_480")
    private String hls_streaming_url_480;

    @m_2("hls_streaming_url_720")
    private String hls_streaming_url_720;

    @m_2("hls_streaming_url_1080")
    private String hls_streaming_url_1080;

    @m_2("hls_streaming_url")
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
     * Picks the first non-empty URL in the order plain, 480, 720, 1080, so a lower resolution is
     * chosen over a higher one. Null and "" both count as empty. Returns "" when none is set,
     * never null.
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
