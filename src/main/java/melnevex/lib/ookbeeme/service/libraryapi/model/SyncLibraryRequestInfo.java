/*
 * Describes one library change for sync: a book code, a removal flag, a timestamp string and a
 * numeric book id. Jackson 1.x writes and reads them under PascalCase keys such as BookCode and
 * IsRemove.
 */
package melnevex.lib.ookbeeme.service.libraryapi.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SyncLibraryRequestInfo
{
    @JsonProperty("BookCode") private String bookCode;
    @JsonProperty("IsRemove") private boolean isRemove;
    @JsonProperty("TimeStamp") private String timeStamp;
    @JsonProperty("BookId") private int bookId;

    public SyncLibraryRequestInfo()
    {
    }

    /**
     * Sets all four fields, so the instance is complete without any setter calls.
     */
    public SyncLibraryRequestInfo(String mBookCode, boolean mIsRemove, String mTimeStamp, int bookId)
    {
        bookCode = mBookCode;
        isRemove = mIsRemove;
        timeStamp = mTimeStamp;
        this.bookId = bookId;
    }

    /**
     * Variant for callers without a book code: bookCode stays null until setBookCode is called.
     */
    public SyncLibraryRequestInfo(boolean mIsRemove, String mTimeStamp, int bookId)
    {
        isRemove = mIsRemove;
        timeStamp = mTimeStamp;
        this.bookId = bookId;
    }

    public String getBookCode()
    {
        return bookCode;
    }

    public void setBookCode(String bookCode)
    {
        this.bookCode = bookCode;
    }

    public boolean isRemove()
    {
        return isRemove;
    }

    public void setRemove(boolean remove)
    {
        isRemove = remove;

    }
    public String getTimeStamp()
    {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp)
    {
        this.timeStamp = timeStamp;
    }

    public int getBookId()
    {
        return bookId;
    }

    public void setBookId(int bookId)
    {
        this.bookId = bookId;
    }
}
