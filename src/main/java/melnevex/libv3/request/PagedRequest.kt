/*
 * Asks for a start/length window with a token context. Its keys and types match those of
 * PagedRangeRequest.
 */
package melnevex.libv3.request

import com.google.gson.annotations.SerializedName

class PagedRequest {

    @SerializedName("tokenContext")
    private var tokenContext: TokenContext? = null
    /**
     * Start and length pass through unchecked, so negative or oversized values reach the JSON
     * unchanged.
     */
    @SerializedName("start")
    private var start: Int? = null
    @SerializedName("length")
    private var length: Int? = null

    fun setTokenContext(tokenContext: TokenContext?) {
        this.tokenContext = tokenContext
    }

    fun setStart(start: Int?) {
        this.start = start
    }

    fun setLength(length: Int?) {
        this.length = length
    }
}
