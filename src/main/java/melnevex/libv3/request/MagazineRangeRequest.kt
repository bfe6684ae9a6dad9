/*
 * Asks for a start/length window of entries under one magazine code, with a token context and an
 * optional-parameter string.
 */
package melnevex.libv3.request

import com.google.gson.annotations.SerializedName

class MagazineRangeRequest {

    @SerializedName("tokenContext")
    private var tokenContext: TokenContext? = null
    @SerializedName("magazineCode")
    private var magazineCode: String? = null
    /**
     * This is a plain string, not the key/value list used by CategoryOptionsRequest, so any
     * structure must already be encoded in it.
     */
    @SerializedName("optionalParams")
    private var optionalParams: String? = null
    /**
     * Length and start are boxed and unchecked. Null drops the key under Gson's default settings
     * instead of sending 0.
     */
    @SerializedName("length")
    private var length: Int? = null
    @SerializedName("start")
    private var start: Int? = null

    fun setTokenContext(tokenContext: TokenContext?) {
        this.tokenContext = tokenContext
    }

    fun setMagazineCode(magazineCode: String?) {
        this.magazineCode = magazineCode
    }

    fun setOptionalParams(optionalParams: String?) {
        this.optionalParams = optionalParams
    }

    fun setLength(length: Int?) {
        this.length = length
    }

    fun setStart(start: Int?) {
        this.start = start
    }
}
