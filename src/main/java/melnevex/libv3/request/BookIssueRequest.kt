/*
 * Names one issue of a book, by book code and issue code, and sends it with a token context as a
 * Gson-mapped JSON object. Any field left unset stays null.
 */
package melnevex.libv3.request

import com.google.gson.annotations.SerializedName

class BookIssueRequest {

    @SerializedName("tokenContext")
    private var tokenContext: TokenContext? = null
    @SerializedName("bookCode")
    private var bookCode: String? = null
    @SerializedName("issueCode")
    private var issueCode: String? = null

    fun setTokenContext(tokenContext: TokenContext?) {
        this.tokenContext = tokenContext
    }

    fun setBookCode(bookCode: String?) {
        this.bookCode = bookCode
    }

    fun setIssueCode(issueCode: String?) {
        this.issueCode = issueCode
    }
}
