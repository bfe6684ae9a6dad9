/*
 * Pairs a book code with a numeric book id under the capitalized JSON keys BookCode and BookId.
 * The no-argument constructor lets Jackson build it; the other sets both fields directly.
 */
package melnevex.lib.ookbeeme.service.libraryapi.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RemovedItemInfo {

    @JsonProperty("BookCode")
    private String bookCode;

    @JsonProperty("BookId")
    private int bookId;

    public RemovedItemInfo(String bookCode, int bookId) {
        this.bookCode = bookCode;
        this.bookId = bookId;
    }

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
