/*
 * Holds a Google Play product id and free-form optional parameters for Gson to write.
 */
package melnevex.libv3.request

import com.google.gson.annotations.SerializedName

class GooglePlayProductRequest {

    @SerializedName("googlePlayProductId")
    private var googlePlayProductId: String? = null
    /**
     * This field is typed Any, so Gson serializes whatever runtime value is stored, whether a
     * string, a map or an object.
     */
    @SerializedName("optionalParams")
    private var optionalParams: Any? = null

    fun setGooglePlayProductId(googlePlayProductId: String?) {
        this.googlePlayProductId = googlePlayProductId
    }

    fun setOptionalParams(optionalParams: Any?) {
        this.optionalParams = optionalParams
    }
}
