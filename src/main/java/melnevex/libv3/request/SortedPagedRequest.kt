/*
 * Asks for a start/length window in an order chosen by a string sort id, sent with a token
 * context.
 */
package melnevex.libv3.request

import com.google.gson.annotations.SerializedName

class SortedPagedRequest {

    @SerializedName("tokenContext")
    private var tokenContext: TokenContext? = null
    /**
     * sortId is a string rather than a number, and it is passed through without any check.
     */
    @SerializedName("sortId")
    private var sortId: String? = null
    /**
     * The window values are boxed and unchecked. Null omits them under Gson's default settings.
     */
    @SerializedName("start")
    private var start: Int? = null
    @SerializedName("length")
    private var length: Int? = null

    fun setTokenContext(tokenContext: TokenContext?) {
        this.tokenContext = tokenContext
    }

    fun setSortId(sortId: String?) {
        this.sortId = sortId
    }

    fun setStart(start: Int?) {
        this.start = start
    }

    fun setLength(length: Int?) {
        this.length = length
    }
}
