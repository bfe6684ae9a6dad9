/*
 * Carries a single string id together with a token context, for Gson to write as one JSON object.
 */
package melnevex.libv3.request

import com.google.gson.annotations.SerializedName

class IdRequest {

    @SerializedName("tokenContext")
    private var tokenContext: TokenContext? = null
    @SerializedName("id")
    private var id: String? = null

    fun setTokenContext(tokenContext: TokenContext?) {
        this.tokenContext = tokenContext
    }

    fun setId(id: String?) {
        this.id = id
    }
}
