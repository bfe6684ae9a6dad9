package com.parse;

import org.json.JSONObject;

/**
 * A way of signing a user in (anonymous, or a third-party account), named by its auth type.
 */
interface AuthProvider
{
    /**
     * The key this provider's auth data is stored under, e.g. "anonymous".
     */
    String getAuthType();

    /**
     * Whether the given auth data can still be used to sign in.
     */
    boolean isValid(JSONObject authData);

    /**
     * Clears whatever this provider keeps for the signed-in user.
     */
    void deauthenticate();
}
