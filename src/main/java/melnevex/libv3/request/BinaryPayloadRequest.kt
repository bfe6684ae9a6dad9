/*
 * Carries a token context, an optional-parameter string and a raw byte payload as one Gson-mapped
 * JSON object.
 */
package melnevex.libv3.request

import com.google.gson.annotations.SerializedName

class BinaryPayloadRequest {

    @SerializedName("tokenContext")
    private var tokenContext: TokenContext? = null
    @SerializedName("optionalParams")
    private var optionalParams: String? = null
    /**
     * With Gson's built-in adapters, a ByteArray becomes a JSON array of numbers, not a Base64
     * string. The setter keeps the caller's array rather than copying it.
     */
    @SerializedName("type")
    private var type: ByteArray? = null

    fun setTokenContext(tokenContext: TokenContext?) {
        this.tokenContext = tokenContext
    }

    fun setOptionalParams(optionalParams: String?) {
        this.optionalParams = optionalParams
    }

    fun setType(type: ByteArray?) {
        this.type = type
    }
}
