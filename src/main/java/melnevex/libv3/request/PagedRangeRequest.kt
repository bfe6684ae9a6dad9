/*
 * Asks for a start/length window with a token context and no other filter.
 */
package melnevex.libv3.request

import com.google.gson.annotations.SerializedName

class PagedRangeRequest {

    @SerializedName("tokenContext")
    private var tokenContext: TokenContext? = null
    /**
     * Both window values are boxed and unchecked. Null omits the key under Gson's default
     * settings.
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
