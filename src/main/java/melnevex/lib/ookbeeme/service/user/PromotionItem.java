/*
 * Jackson model for one promotion entry: the title, subtitle, detail, cover and share link map
 * from the same-named JSON keys. Extra keys are ignored, and each getter returns null when its key
 * was absent.
 */
package melnevex.lib.ookbeeme.service.user;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PromotionItem {

    @JsonProperty("title")
    private String title;

    @JsonProperty("subTitle")
    private String subTitle;

    @JsonProperty("detail")
    private String detail;

    @JsonProperty("coverUrl")
    private String coverUrl;

    @JsonProperty("shareLink")
    private String shareLink;

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getDetail() {
        return detail;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getShareLink() {
        return shareLink;
    }
}
