package com.evravan.oauth;

/**
 * Told by LoginActivity how the sign-in ended: onRequestResult when a request failed, onSuccess
 * when the activity closes.
 */
public interface OAuthCallback {

    void onRequestResult(OAuthRequestType type);

    void onSuccess();
}
