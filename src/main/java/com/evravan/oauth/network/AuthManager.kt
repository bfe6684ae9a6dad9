/*
 * Keeps one shared AuthServiceClient; call init before reading tkAuthServiceAPI, or the lateinit
 * access throws.
 */
package com.evravan.oauth.network

import android.content.Context

class AuthManager {
    companion object {
        val instance = AuthManager()
    }

    lateinit var tkAuthServiceAPI: AuthServiceClient
        private set

    fun init(context: Context) {
        this.tkAuthServiceAPI = AuthServiceClient(context)
    }
}
