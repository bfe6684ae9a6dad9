/*
 * Keeps the sign-in settings as writable static fields, so the app can set them before sign-in
 * starts.
 */
package com.evravan.oauth;

import java.util.Map;

/**
 * Settings of the TK Park OAuth sign-in. authUrl is where LoginActivity opens the authorize page
 * and where the redirect back to the app ("app") is caught; OAuthHost is where AuthServiceClient
 * exchanges the code for tokens (access_token). Both end with "/". The client id and secret are
 * the app's own and ship empty; extraParams must be set before LoginActivity starts, or it loads
 * no page.
 */
public class OAuthConfig {

    public static String OAuthHost = "https://oauth.example/";

    public static String authUrl = "https://oauth.example/";

    public static String clientId = "";

    public static String clientSecret = "";

    /**
     * Null until the app assigns a map.
     */
    public static Map<String, String> extraParams;
}
