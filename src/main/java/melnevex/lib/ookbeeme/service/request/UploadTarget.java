/*
 * Jackson-mapped upload target that holds the upload post URL and the upload key, read from JSON
 * fields of the same names. Unknown fields are ignored, and absent ones stay null.
 */
package melnevex.lib.ookbeeme.service.request;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Upload target for avatar images
 *
 */
@org.codehaus.jackson.annotate.JsonIgnoreProperties(ignoreUnknown = true)
public class UploadTarget {

    public UploadTarget() {
    }

    @JsonProperty("uploadPostUrl")
    private String uploadPostUrl;
    @JsonProperty("uploadKey")
    private String uploadKey;

    public String getUploadPostUrl() {
        return uploadPostUrl;
    }

    public String getUploadKey() {
        return uploadKey;
    }
}
