/*
 * Jackson binding for where a downloadable file lives: fileUrl plus a path prefix and suffix read
 * from the short keys pp and ps. Unknown keys are ignored.
 */
package melnevex.lib.ookbeeme.service.user;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DownloadInfo {
    @JsonProperty("pp")
    private String pathPrefix;
    @JsonProperty("ps")
    private String pathSuffix;
    @JsonProperty("fileUrl")
    private String fileUrl;

    private String contentType;

    private int fileSize;

    public int getFileSize() {
        return fileSize;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getContentType() {
        return contentType;
    }

    public String getPathPrefix() {
        return pathPrefix;
    }

    public String getPathSuffix() {
        return pathSuffix;
    }

    /**
     * Returns "0" whatever the JSON holds.
     */
    public String getVersion() {
        return "0";
    }
}
