/*
 * ORMLite row in "DownloadQueueCacheInfo" keeping one queued download's issue code, content type,
 * file format, progress, status and queue timestamp. Content type, format and status are stored as
 * ints and turned back into enums by the getters. New objects start with the default timestamp,
 * progress 0 and status None. getId and getSharePreferencesKey build underscore-joined string keys
 * for the same entry from different parts.
 */
package melnevex.lib.ookbeeme.service.libraryapi.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import melnevex.lib.content.FileFormat;
import melnevex.lib.data.type.ContentType;

@DatabaseTable(tableName = "DownloadQueueCacheInfo")
public class DownloadQueueCacheInfo {

    /**
     * Default value for downloadQueueTimeStamp, in the same yyyy-MM-dd'T'HH:mm:ss'Z' format the
     * accessors use.
     */
    public static final String dummyTimeStamp = "2010-03-01T00:00:00Z";

    @DatabaseField(allowGeneratedIdInsert = true, generatedId = true)
    private int downloadQueueCacheId;

    @DatabaseField
    private String downloadQueueTimeStamp = dummyTimeStamp;

    @DatabaseField
    private int contentTypeIntValue;

    @DatabaseField
    private int formatIntValue;

    @DatabaseField
    private String issueCode;

    @DatabaseField
    private int downloadQueueProgress = 0;

    @DatabaseField
    private int downloadQueueStatusIntValue = DownloadQueueStatus.None.getValue();

    /**
     * 
     * @return string , format : yyyy-MM-dd'T'HH:mm:ss'Z' eg. "2009-10-02T09:00:00Z"
     */
    public String getDownloadQueueTimeStamp() {
        return downloadQueueTimeStamp;
    }

    public int getDownloadQueueProgress() {
        return downloadQueueProgress;
    }

    /**
     * Maps the stored int back to a status; any value other than Pause or Queue, including None's
     * own value, yields None.
     */
    public DownloadQueueStatus getDownloadQueueStatus() {
        if (DownloadQueueStatus.Pause.getValue() == downloadQueueStatusIntValue) {
            return DownloadQueueStatus.Pause;
        } else if (DownloadQueueStatus.Queue.getValue() == downloadQueueStatusIntValue) {
            return DownloadQueueStatus.Queue;
        } else {
            return DownloadQueueStatus.None;
        }
    }

    public ContentType getContentType() {
        return ContentType.parseType(contentTypeIntValue);
    }

    public FileFormat getFormat() {
        return FileFormat.fromCode(formatIntValue);
    }

    /**
     * Joins generated row id, content-type int and format code. For example, row 5 with type 2 and
     * format 1 gives "5_2_1". Before the row is saved the id part is 0.
     */
    public String getId() {
        return downloadQueueCacheId + "_" + contentTypeIntValue + "_" + formatIntValue;
    }

    public String getIssueCode() {
        return issueCode;
    }

    /**
     * 
     * @param _downloadQueueTimeStamp
     *            , format : yyyy-MM-dd'T'HH:mm:ss'Z' eg. "2009-10-02T09:00:00Z"
     */
    public void setDownloadQueueTimeStamp(String _downloadQueueTimeStamp) {
        downloadQueueTimeStamp = _downloadQueueTimeStamp;
    }

    public void setDownloadQueueProgress(int _downloadQueueProgress) {
        downloadQueueProgress = _downloadQueueProgress;
    }

    public void setDownloadQueueStatus(DownloadQueueStatus _downloadQueueStatus) {
        downloadQueueStatusIntValue = _downloadQueueStatus.getValue();
    }

    public void setContentType(ContentType _contentType) {
        contentTypeIntValue = _contentType.getIntValue();
    }

    public void setFormat(FileFormat _format) {
        formatIntValue = _format.getCode();
    }

    public void setIssueCode(String _issueCode) {
        issueCode = _issueCode;
    }

    /**
     * Joins issue code, content type and format code, taking the last two back through the enum
     * lookups. For example, "ABC" with type 2 and format 1 gives "ABC_2_1". Unlike getId it does
     * not depend on the database row id.
     */
    public String getSharePreferencesKey() {
        return getIssueCode() + "_" + getContentType().getIntValue() + "_" + getFormat().getCode();
    }

}
