// Plain stand-in for the Facebook SDK's LoginResult (Facebook sign-in is an outside service, not rebuilt here): the token of a finished sign-in.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {

    private final AccessToken accessToken;

    /**
     * The SDK constructor also takes permission sets.
     */
    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
