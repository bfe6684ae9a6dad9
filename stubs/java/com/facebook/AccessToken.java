// Plain stand-in for the Facebook SDK's AccessToken (Facebook sign-in is an outside service, not rebuilt here): holds the token string a sign-in gave.
package com.facebook;

public class AccessToken {

    private final String token;

    /**
     * The SDK constructor also needs app and user ids.
     */
    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
