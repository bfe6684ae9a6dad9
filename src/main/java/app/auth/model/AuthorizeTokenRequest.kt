/*
 * A request body that Gson writes as JSON, one key per property under its SerializedName.
 */
package app.auth.model

import com.google.gson.annotations.SerializedName

/**
 * Body of POST auth/v2/tkpark/authorize/token, filled by TkAccountService.requestToken.
 */
class AuthorizeTokenRequest {
    @SerializedName("authorizationToken")
    var authorizationToken: String? = null
    @SerializedName("authorizationRefreshToken")
    var authorizationRefreshToken: String? = null
    @SerializedName("deviceId")
    var deviceId: String? = null
    @SerializedName("appVersion")
    var appVersion: String? = null
    @SerializedName("platform")
    var platform: String? = null
    @SerializedName("deviceName")
    var deviceName: String? = null
    @SerializedName("appCode")
    var appCode: String? = null
    /**
     * memberId is non-null with a default of 0, so it is always sent; strings left null are
     * dropped, because Gson skips nulls by default.
     */
    @SerializedName("memberId")
    var memberId: Long = 0
}
