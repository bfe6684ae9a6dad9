/*
 * Holds one borrowed-book record read from JSON by Gson. Each private field is filled from the key
 * in its SerializedName annotation and is read only through its getter. The return date stays a
 * raw string, and the borrowed-books dialog parses and reformats it for display.
 */
package services.tk.book;

import com.google.gson.annotations.SerializedName;

public class BorrowedBook {
    @SerializedName("bookName")
    private String bookName;
    @SerializedName("bookType")
    private String bookType;
    @SerializedName("bookHeaderName")
    private String bookHeaderName;
    @SerializedName("returnDateTime")
    private String returnDateTime;
    @SerializedName("coverUrl")
    private String coverUrl;

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getBookName() {
        return bookName;
    }

    public String getBookType() {
        return bookType;
    }

    public String getBookHeaderName() {
        return bookHeaderName;
    }

    public String getReturnDateTime() {
        return returnDateTime;
    }
}
