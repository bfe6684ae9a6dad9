package melnevex.libv3.request

import com.google.gson.annotations.SerializedName

/**
 * Targets one string id with a length/start window and a token context, as one Gson-mapped JSON
 * object.
 */
class IdPagedRequest {

    @SerializedName("tokenContext")
    private var tokenContext: TokenContext? = null
    @SerializedName("id")
    private var id: String? = null
    /**
     * Length is declared before start here, but JSON object members are matched by name, so the
     * order carries no meaning.
     */
    @SerializedName("length")
    private var length: Int? = null
    @SerializedName("start")
    private var start: Int? = null

    fun setTokenContext(tokenContext: TokenContext?) {
        this.tokenContext = tokenContext
    }

    fun setId(id: String?) {
        this.id = id
    }

    fun setLength(length: Int?) {
        this.length = length
    }

    fun setStart(start: Int?) {
        this.start = start
    }
}
