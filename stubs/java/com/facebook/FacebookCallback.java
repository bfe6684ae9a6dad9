// Plain stand-in for the Facebook SDK's FacebookCallback (Facebook sign-in and sharing are outside services, not rebuilt here): how a dialog reports its outcome.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
