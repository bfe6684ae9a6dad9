/*
 * Token response parsed by Gson from snake_case keys; any key missing from the body leaves its
 * field null.
 */
package com.evravan.oauth.network.model

import com.google.gson.annotations.SerializedName

data class TkAuthResponseInfo (
    @SerializedName("token_type")
    private val tokenType: String? = null,

    @SerializedName("access_token")
    val accessToken: String? = null,

    @SerializedName("refresh_token")
    val refreshToken: String? = null,

    @SerializedName("expires_in")
    val expiresIn: Long? = null
)
