/*
 * Pairs a token context with a list of book codes, for Gson to write as one JSON object.
 */
package melnevex.libv3.request

import com.google.gson.annotations.SerializedName

class BookCodesRequest {

    @SerializedName("tokenContext")
    private var tokenContext: TokenContext? = null
    /**
     * The list is kept by reference, so changes the caller makes afterward appear in the JSON.
     */
    @SerializedName("bookCodes")
    private var bookCodes: List<String>? = null

    fun setTokenContext(tokenContext: TokenContext?) {
        this.tokenContext = tokenContext
    }

    fun setBookCodes(bookCodes: List<String>?) {
        this.bookCodes = bookCodes
    }
}
