package melnevex.libv3.listener;

import melnevex.lib.api.ApiClient;
import melnevex.lib.ookbeeme.service.user.PromotionItem;

/**
 * Told how the sign-up and sign-in dialogs (RegisterDialog, FacebookLoginDialog) end.
 */
public interface ContentActionListener {

    /**
     * The dialog was closed with nobody signed in.
     */
    void onDismiss();

    /**
     * The account that signed in is linked to another user: that user's id and info.
     */
    void onLoaded(String userId, PromotionItem info);

    /**
     * An account was created for this user name; signing in with it follows.
     */
    void onOpenUrl(String userName);

    /**
     * A sign-in went through, of the given type; the flag is the value the dialog reports with it.
     */
    void onPurchaseResult(ApiClient.LoginType type, boolean result);
}
