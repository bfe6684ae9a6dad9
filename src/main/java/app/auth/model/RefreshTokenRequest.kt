/*
 * A request body that Gson writes as JSON; properties left null are dropped, because Gson skips
 * nulls unless configured otherwise.
 */
package app.auth.model

import com.google.gson.annotations.SerializedName

/**
 * Body of POST auth/v2/tkpark/authorize/refresh, filled by TkAccountService.refreshToken.
 */
class RefreshTokenRequest {
    @SerializedName("appVersion")
    var appVersion: String? = null
    @SerializedName("platform")
    var platform: String? = null
    @SerializedName("appCode")
    var appCode: String? = null
    @SerializedName("refreshToken")
    var refreshToken: String? = null
}
