/*
 * Body of the access_token POST, written by Gson under the snake_case names; Gson's default
 * settings leave null fields out.
 */
package com.evravan.oauth.network.model

import com.google.gson.annotations.SerializedName

class TokenRequest {
    @SerializedName("grant_type")
    var grantType: String? = null
    /*Application id*/
    @SerializedName("client_id")
    var clientId: String? = null
    /*Application secret*/
    @SerializedName("client_secret")
    var clientSecret: String? = null
    @SerializedName("redirect_uri")
    var redirectUri: String? = null
    @SerializedName("code")
    var code: String? = null
}
