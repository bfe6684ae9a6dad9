package melnevex.lib.ookbeeme.service.request;

import org.b.a.a.m_2;

/**
 * Upload target for avatar images
 *
 */
@org.b.a.a.i_2(ignoreUnknown = true)
public class UploadTarget {

    /**
     * There are no setters. Fields are filled only through the annotated names, and unknown keys
     * are ignored per the class annotation.
     */
    public UploadTarget() {
    }

    @m_2("uploadPostUrl")
    private String uploadPostUrl;
    @m_2("uploadKey")
    private String uploadKey;

    public String getUploadPostUrl() {
        return uploadPostUrl;
    }

    /**
     * Stays null until a response has filled it.
     */
    public String getUploadKey() {
        return uploadKey;
    }
}
