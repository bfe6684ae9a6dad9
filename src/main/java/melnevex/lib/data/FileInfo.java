/*
 * Describes one downloadable file: its id, primary and secondary URLs, size, dimensions, local
 * path, request id and a path prefix and suffix pair. Jackson binding fills only the id and URL,
 * from keys of the same name, and skips unknown keys. The DownloadInfo constructor instead copies
 * its values from a download record. Every other field is filled afterwards through setters.
 */
package melnevex.lib.data;

import melnevex.lib.ookbeeme.service.user.DownloadInfo;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FileInfo {
    @JsonProperty("contentId")
    private String contentId;

    @JsonProperty("contentUrl")
    private String contentUrl;

    private int _fileSize;
    private String _magazineIssueCode;
    private String _secondUrl;
    private int _width;
    private int _height;
    private String _requestId;
    private String _filePath;
    private String _pp;
    private String _ps;

    public FileInfo() {

    }
    public FileInfo(String contentId) {
        this.contentId = contentId;
    }

    /**
     * Maps the download record onto this shape: the version becomes the file id, the file URL
     * becomes the primary URL, and the content type is stored as the magazine issue code. The
     * request id starts as the string "0", while width, height, second URL and file path stay
     * unset.
     */
    public FileInfo(DownloadInfo info){
         contentId =info.getVersion();
         contentUrl=info.getFileUrl();
         _fileSize=info.getFileSize();
         _magazineIssueCode=info.getContentType();
         _requestId="0";
        _pp = info.getPathPrefix();
        _ps = info.getPathSuffix();

    }

    public String getFileId() {
        return contentId;
    }

    public void setFileSize(int value) {
        _fileSize = value;
    }

    public int getFileSize() {
        return _fileSize;
    }

    /**
     * Writes the same field that the contentUrl JSON key binds, so it replaces any URL read from
     * JSON.
     */
    public void setPrimaryUrl(String url) {
        contentUrl = url;
    }

    public String getPrimaryUrl() {
        return contentUrl;
    }

    public void setMagazineIssueCode(String code) {
        _magazineIssueCode = code;
    }

    public String getMagazineIssueCode() {
        return _magazineIssueCode;
    }

    public void setSecondUrl(String url) {
        _secondUrl = url;
    }

    public String getSecondUrl() {
        return _secondUrl;
    }

    public void setWidth(int value) {
        _width = value;
    }

    public int getWidth() {
        return _width;
    }

    public void setHeight(int value) {
        _height = value;
    }

    public int getHeight() {
        return _height;
    }

    public void setRequestId(String id) {
        _requestId = id;
    }

    public String getRequestId() {
        return _requestId;
    }

    public void setFilePath(String path) {
        _filePath = path;
    }

    public String getFilePath() {
        return _filePath;
    }

    public String getPP() {
        return _pp;
    }

    public String getPS() {
        return _ps;
    }

    public void setPPPS(String pp, String ps) {
        _pp = pp;
        _ps = ps;
    }

}
