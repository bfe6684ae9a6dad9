package melnevex.lib.ookbeeme.service.user;

import org.b.a.a.i_2;
import org.b.a.a.m_2;

/**
 * contentType and fileSize have no annotation and no setter here, so they keep null and 0.
 */
@i_2(ignoreUnknown = true)
public class DownloadInfo {
    @m_2("pp")
    private String pathPrefix;
    @m_2("ps")
    private String pathSuffix;
    @m_2("fileUrl")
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
     * Always "0", whatever the response holds.
     */
    public String getVersion() {
        return "0";
    }
}
