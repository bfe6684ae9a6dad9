package melnevex.lib.ookbeeme.service.libraryapi.model;

import org.b.a.a.i_2;
import org.b.a.a.m_2;

/**
 * Keys are BookCode and BookId, capitalised unlike the other models here.
 */
@i_2(ignoreUnknown = true)
public class RemovedItemInfo {

    @m_2("BookCode")
    private String bookCode;

    @m_2("BookId")
    private int bookId;

    public RemovedItemInfo(String bookCode, int bookId) {
        this.bookCode = bookCode;
        this.bookId = bookId;
    }

    /**
     * Leaves bookCode null and bookId 0.
     */
    public RemovedItemInfo() { }

    public String getBookCode() {
        return bookCode;
    }

    public void setBookCode(String bookCode) {
        this.bookCode = bookCode;
    }

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }
}
