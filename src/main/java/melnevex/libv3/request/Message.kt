/*
 * Holds the text, sender and subject of a message. MessageItemRequest nests it as a JSON object.
 */
package melnevex.libv3.request

import com.google.gson.annotations.SerializedName

class Message {

    /**
     * The keys MessageText, Messager and Subject are capitalized. Gson matches them exactly, so
     * their spelling must stay as written.
     */
    @SerializedName("MessageText")
    private var messageText: String? = null
    @SerializedName("Messager")
    private var messager: String? = null
    @SerializedName("Subject")
    private var subject: String? = null

    fun setMessageText(messageText: String?) {
        this.messageText = messageText
    }

    fun setMessager(messager: String?) {
        this.messager = messager
    }

    fun setSubject(subject: String?) {
        this.subject = subject
    }
}
