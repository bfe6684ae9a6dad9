package com.evravan.oauth.token

// Tokens of an authorized session.
class AuthToken(authToken: String?, authRefreshToken: String?, expiresIn: Long?)
{
    var authToken = authToken
    var refreshToken = authRefreshToken
    /**
     * Each value is null where the token response leaves it out.
     */
    var expiresIn: Long? = expiresIn
}
