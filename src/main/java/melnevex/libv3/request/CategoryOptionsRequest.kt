/*
 * Sends a category code with a token context and a list of key/value entries used as optional
 * parameters.
 */
package melnevex.libv3.request

import com.google.gson.annotations.SerializedName

class CategoryOptionsRequest {

    @SerializedName("tokenContext")
    private var tokenContext: TokenContext? = null
    /**
     * Here optionalParams is a list, unlike the plain string used elsewhere. It is written as a
     * JSON array of KeyValueEntry objects, each with the keys Key and Value.
     */
    @SerializedName("optionalParams")
    private var optionalParams: ArrayList<KeyValueEntry>? = null
    @SerializedName("categoryCode")
    private var categoryCode: String? = null

    fun setTokenContext(tokenContext: TokenContext?) {
        this.tokenContext = tokenContext
    }

    fun setOptionalParams(optionalParams: ArrayList<KeyValueEntry>?) {
        this.optionalParams = optionalParams
    }

    fun setCategoryCode(categoryCode: String?) {
        this.categoryCode = categoryCode
    }
}
