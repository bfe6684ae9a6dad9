/*
 * Shares a link through the Facebook share dialog. The constructor stores the context and a
 * message type. Each shareLink call creates a new callback manager and dialog bound to the
 * caller's callback, and builds a default description from string resources chosen by that type.
 * It shows the dialog only if the dialog can show link content.
 */
package melnevex.lib.share;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import melnevex.lib.AppResources;

public class FacebookShareHelper {
    private CallbackManager shareCallbackManager;
    private Context context;
    private ShareDialog shareDialog;

    public FacebookShareHelper(Context context,int type) {
        this.context = context;
        messageType = type;
    }

    private int messageType;

    public void shareLink(String contenttitle, String contentdescription, String pimagelink, Uri contenturl,
                          FacebookCallback<Sharer.Result> callback) {
        shareCallbackManager = CallbackManager.Factory.create();
        // The context must be an Activity, because it is cast to one for the dialog.
        shareDialog = new ShareDialog((Activity) context);
        shareDialog.registerCallback(shareCallbackManager, callback);

        // Example: type 1 with the title Dune gives the rate intro, then " Dune ", then the title
        // suffix and message end joined with no space between them, then a newline; types other
        // than 1 or 3 use the default intro.
        String messageContent = context.getResources().getString(AppResources.StringResources.shareIntroDefault) + " "+contenttitle+" "+context.getResources().getString(AppResources.StringResources.shareTitleSuffix) +
                context.getResources().getString(AppResources.StringResources.shareMessageEnd) + "\n";
        // 1 = rate message, 3 = comment message
        if (messageType == 1)
            messageContent =
                    context.getResources().getString(AppResources.StringResources.shareIntroRate) + " "+contenttitle+" "+context.getResources().getString(AppResources.StringResources.shareTitleSuffix) +
                            context.getResources().getString(AppResources.StringResources.shareMessageEnd) + "\n";
        else if (messageType == 3)
            messageContent =
                    context.getResources().getString(AppResources.StringResources.shareIntroComment) + " "+contenttitle+" "+context.getResources().getString(AppResources.StringResources.shareTitleSuffix) +
                            context.getResources().getString(AppResources.StringResources.shareMessageEnd) + "\n";

        // The built message is used only when no description is passed.
        if (contentdescription == null)
            contentdescription = messageContent;

        // When link content cannot be shown, the method returns without displaying anything.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentTitle(contenttitle)
                    .setImageUrl(Uri.parse(pimagelink))
                    .setContentDescription(contentdescription)
                    .setContentUrl(contenturl)
                    .build();
            shareDialog.show(linkContent);
        }
    }
}
