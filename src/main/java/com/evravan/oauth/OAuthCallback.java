/*
 * Both methods are abstract, so every implementation must write both.
 */
package com.evravan.oauth;

/**
 * Told by LoginActivity how the sign-in ended: onRequestResult when a request failed, onSuccess
 * once the tokens are saved.
 */
public interface OAuthCallback {

    void onRequestResult(OAuthRequestType type);

    void onSuccess();
}
