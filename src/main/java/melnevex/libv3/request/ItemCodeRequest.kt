/*
 * Identifies an item by type and code, sent with a token context as a Gson-mapped JSON object.
 */
package melnevex.libv3.request

import com.google.gson.annotations.SerializedName

class ItemCodeRequest {

    @SerializedName("tokenContext")
    private var tokenContext: TokenContext? = null
    /**
     * itemType is a free string, and nothing here limits it to a fixed set of values.
     */
    @SerializedName("itemType")
    private var itemType: String? = null
    @SerializedName("itemCode")
    private var itemCode: String? = null

    fun setTokenContext(tokenContext: TokenContext?) {
        this.tokenContext = tokenContext
    }

    fun setItemType(itemType: String?) {
        this.itemType = itemType
    }

    fun setItemCode(itemCode: String?) {
        this.itemCode = itemCode
    }
}
