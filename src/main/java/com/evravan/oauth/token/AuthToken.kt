package com.evravan.oauth.token

// Tokens of an authorized session.
class AuthToken(authToken: String, authRefreshToken: String, expiresIn: Long)
{
    var authToken = authToken
    var refreshToken = authRefreshToken
    /**
     * expiresIn is nullable here even though the constructor takes a non-null Long.
     */
    var expiresIn: Long? = expiresIn
}
