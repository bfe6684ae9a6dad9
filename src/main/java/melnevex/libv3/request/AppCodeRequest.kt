/*
 * Holds one app code, which Gson writes under the JSON key appCode.
 */
package melnevex.libv3.request

import com.google.gson.annotations.SerializedName

class AppCodeRequest {

    @SerializedName("appCode")
    private var appCode: String? = null

    fun setAppCode(appCode: String?) {
        this.appCode = appCode
    }
}
