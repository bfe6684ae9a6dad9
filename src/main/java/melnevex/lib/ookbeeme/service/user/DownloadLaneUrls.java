/*
 * Holds a base URL and two lane path formats whose %s slots take app, book and, in the private
 * form, content id.
 */
package melnevex.lib.ookbeeme.service.user;

public class DownloadLaneUrls {
    private String baseUrl;
    private String laneUrlFormat = "app/%s/book/%s/download/lane/index";
    private String privateLaneUrlFormat = "app/%s/book/%s/download/lane/private?contentId=%s";

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }
}
