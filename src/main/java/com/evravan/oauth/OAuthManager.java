/*
 * Forwards to LibraryManager on every call, so it returns whatever context that holder keeps at
 * the time.
 */
package com.evravan.oauth;

import android.content.Context;

import melnevex.lib.v3.config.LibraryManager;

/**
 * Gives the OAuth screens and helpers the application context, which the app hands to
 * LibraryManager when it starts.
 */
public class OAuthManager {

    public static Context getContext() {
        return LibraryManager.getDefault().getAppContext();
    }
}
