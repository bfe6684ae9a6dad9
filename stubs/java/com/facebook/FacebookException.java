// Plain stand-in for the Facebook SDK's FacebookException (Facebook sign-in and sharing are outside services, not rebuilt here).
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
