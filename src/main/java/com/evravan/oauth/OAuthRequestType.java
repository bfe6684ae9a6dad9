/*
 * A single constant, for the login request.
 */
package com.evravan.oauth;

/**
 * The OAuth request a result is about.
 */
public enum OAuthRequestType {
    OAuthRequestLogin
}
