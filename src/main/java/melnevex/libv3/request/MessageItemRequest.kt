/*
 * Attaches a Message to an item id, together with a token context. Gson writes the message as a
 * nested JSON object under the key message.
 */
package melnevex.libv3.request

import com.google.gson.annotations.SerializedName

class MessageItemRequest {

    /**
     * The Message is held by reference, so changes made to it before serialization show up in the
     * output.
     */
    @SerializedName("message")
    private var message: Message? = null
    @SerializedName("tokenContext")
    private var tokenContext: TokenContext? = null
    @SerializedName("itemId")
    private var itemId: String? = null

    fun setMessage(message: Message?) {
        this.message = message
    }

    fun setTokenContext(tokenContext: TokenContext?) {
        this.tokenContext = tokenContext
    }

    fun setItemId(itemId: String?) {
        this.itemId = itemId
    }
}
