/*
 * Identifies one item by its string id and pairs it with a token context for Gson serialization.
 */
package melnevex.libv3.request

import com.google.gson.annotations.SerializedName

class ItemTokenRequest {

    @SerializedName("tokenContext")
    private var tokenContext: TokenContext? = null
    @SerializedName("itemId")
    private var itemId: String? = null

    fun setTokenContext(tokenContext: TokenContext?) {
        this.tokenContext = tokenContext
    }

    fun setItemId(itemId: String?) {
        this.itemId = itemId
    }
}
