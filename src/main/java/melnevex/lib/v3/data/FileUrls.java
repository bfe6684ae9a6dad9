/*
 * Gson-mapped pair of a file id and its primary URL, read from the JSON keys FileId and
 * PrimaryUrl; there are no setters, so only deserialization fills them.
 */
package melnevex.lib.v3.data;

import com.google.gson.annotations.SerializedName;

public class FileUrls {

    @SerializedName("FileId")
    private String fileId;
    @SerializedName("PrimaryUrl")
    private String primaryUrl;

    public String getFileId() {
        return fileId;
    }

    public String getPrimaryUrl() {
        return primaryUrl;
    }
}
