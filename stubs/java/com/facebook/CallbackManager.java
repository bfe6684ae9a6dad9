// Plain stand-in for the Facebook SDK's CallbackManager (Facebook sharing is an outside service, not rebuilt here): the token a share dialog's callback is registered under.
package com.facebook;

/**
 * This has no onActivityResult, unlike the SDK's interface.
 */
public interface CallbackManager {

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
            };
        }
    }
}
