/*
 * Holds the token key, test-user flag, app code and token version. Most request classes here embed
 * it under the key tokenContext, and its own keys are capitalized.
 */
package melnevex.libv3.request

import com.google.gson.annotations.SerializedName

class TokenContext {

    @SerializedName("TokenKey")
    private var tokenKey: String? = null
    /**
     * IsTestUser is a boxed Boolean, so it has three states. Under Gson's default settings, null
     * drops the key rather than sending false.
     */
    @SerializedName("IsTestUser")
    private var isTestUser: Boolean? = null
    @SerializedName("AppCode")
    private var appCode: String? = null
    /**
     * The token version is a plain Int, written as a JSON number exactly as set.
     */
    @SerializedName("TokenVersion")
    private var tokenVersion: Int? = null

    fun setTokenKey(tokenKey: String?) {
        this.tokenKey = tokenKey
    }

    fun setIsTestUser(isTestUser: Boolean?) {
        this.isTestUser = isTestUser
    }

    fun setAppCode(appCode: String?) {
        this.appCode = appCode
    }

    fun setTokenVersion(tokenVersion: Int?) {
        this.tokenVersion = tokenVersion
    }
}
