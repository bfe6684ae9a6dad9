// Plain stand-in for the Facebook SDK's ShareDialog (Facebook sharing is an outside service, not rebuilt here): no Facebook app or
// web dialog is reachable, so it can show no content, and a share asked for anyway ends with an error to the registered callback.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {

    private FacebookCallback<Sharer.Result> callback;

    /**
     * The activity is dropped; the SDK launches the dialog from it.
     */
    public ShareDialog(Activity activity) {
    }

    public static boolean canShow(Class<?> contentType) {
        return false;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(ShareLinkContent content) {
        if (callback != null) {
            callback.onError(new FacebookException("Facebook sharing is not available"));
        }
    }
}
