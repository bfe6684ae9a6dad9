/*
 * Holds one key/value pair written under the capitalized JSON keys Key and Value. The value is
 * typed Any, so Gson writes it according to its runtime type.
 */
package melnevex.libv3.request

import com.google.gson.annotations.SerializedName

class KeyValueEntry {

    @SerializedName("Key")
    private var key: String? = null
    @SerializedName("Value")
    private var value: Any? = null

    fun setKey(key: String?) {
        this.key = key
    }

    fun setValue(value: Any?) {
        this.value = value
    }
}
