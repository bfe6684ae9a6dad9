/*
 * Asks for a window of entries under one book code. Start and length give the window, and the
 * token context travels with it.
 */
package melnevex.libv3.request

import com.google.gson.annotations.SerializedName

class BookRangeRequest {

    @SerializedName("tokenContext")
    private var tokenContext: TokenContext? = null
    @SerializedName("bookCode")
    private var bookCode: String? = null
    /**
     * Both are boxed Int. Leaving one null drops its key under Gson's default settings instead of
     * sending 0.
     */
    @SerializedName("start")
    private var start: Int? = null
    @SerializedName("length")
    private var length: Int? = null

    fun setTokenContext(tokenContext: TokenContext?) {
        this.tokenContext = tokenContext
    }

    fun setBookCode(bookCode: String?) {
        this.bookCode = bookCode
    }

    fun setStart(start: Int?) {
        this.start = start
    }

    fun setLength(length: Int?) {
        this.length = length
    }
}
