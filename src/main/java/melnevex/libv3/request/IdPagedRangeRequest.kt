/*
 * Targets one string id with a start/length window and a token context, as one Gson-mapped JSON
 * object.
 */
package melnevex.libv3.request

import com.google.gson.annotations.SerializedName

class IdPagedRangeRequest {

    @SerializedName("tokenContext")
    private var tokenContext: TokenContext? = null
    @SerializedName("id")
    private var id: String? = null
    /**
     * The window values are plain boxed Ints with no checks. Null leaves the key out under Gson's
     * default settings.
     */
    @SerializedName("start")
    private var start: Int? = null
    @SerializedName("length")
    private var length: Int? = null

    fun setTokenContext(tokenContext: TokenContext?) {
        this.tokenContext = tokenContext
    }

    fun setId(id: String?) {
        this.id = id
    }

    fun setStart(start: Int?) {
        this.start = start
    }

    fun setLength(length: Int?) {
        this.length = length
    }
}
