/*
 * Drives RegisterDialog on the launched main screen. A mismatched retyped password is stopped with
 * a toast. An address the server already knows gets a refusal toast and no store session. A new
 * address registers and signs in to the store. The same account then signs in through the sign-in
 * page, and its device list must hold this device alone, with no remove button.
 */
package melnevex.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import java.util.List;

import melnevex.AppRun;
import melnevex.LocalServerApp;
import melnevex.lib.api.ApiClient;
import melnevex.lib.ookbeeme.service.SessionManager;
import melnevex.lib.ookbeeme.service.user.PromotionItem;
import melnevex.library.R;
import melnevex.libv3.listener.ContentActionListener;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialog.RegisterDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * RegisterDialog's checks and its sign-up chain (register, then the store sign-in with this
 * device). No first-commit code constructs the dialog, so it is shown on the main screen as a
 * host would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class RegisterTest {

    @Test
    public void signUpChecksTheFormThenRegistersAndSignsInThisDevice() throws Exception {
        FragmentTabs main = AppRun.launch();
        // A one-element array, so the anonymous listener can set a flag that the test's wait
        // reads.
        boolean[] signedIn = new boolean[1];
        RegisterDialog dialog = new RegisterDialog(main, new ContentActionListener() {
            public void onDismiss() { }
            public void onLoaded(String userId, PromotionItem info) { }
            public void onOpenUrl(String userName) { }
            // Only a successful Classic login sets the flag; the other callbacks are ignored.
            public void onPurchaseResult(ApiClient.LoginType type, boolean result) {
                signedIn[0] = type == ApiClient.LoginType.Classic && result;
            }
        });
        dialog.show();
        type(dialog, R.id.first_name_field, "Cora");
        type(dialog, R.id.last_name_field, "Newman");
        type(dialog, R.id.email_field, "ann.reader@example.com");
        type(dialog, R.id.password_field, "paper-2001");

        // The retyped password must match; nothing is sent.
        type(dialog, R.id.retype_password_field, "paper-2010");
        dialog.findViewById(R.id.register_button).performClick();
        assertEquals("Password mismatch try again", ShadowToast.getTextOfLatestToast());

        // An e-mail address already registered is refused by the server (409).
        type(dialog, R.id.retype_password_field, "paper-2001");
        dialog.findViewById(R.id.register_button).performClick();
        // String.valueOf turns a null toast text into "null", so the check never throws.
        AppRun.waitFor("the refusal", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("already registered"));
        assertFalse(SessionManager.getInstance().isLoggedIn());

        // A new address: registered, then signed in to the store account.
        type(dialog, R.id.email_field, "cora.newman@example.com");
        dialog.findViewById(R.id.register_button).performClick();
        AppRun.waitFor("the store sign-in", () -> signedIn[0]);
        // The store session's user name must be the newly registered e-mail.
        assertEquals("cora.newman@example.com", SessionManager.getInstance().getSession().getUser().getUserName());

        // That sign-in registered this device: on the TK page the new account signs in and lists
        // it, as the one device that cannot be removed.
        AppRun.signIn(main, "cora.newman@example.com", "paper-2001");
        View settings = AccountTest.openDevices(main);
        // This device is listed under the name "android", and as the only entry.
        assertEquals(List.of("android"), AccountTest.names(settings));
        View row = AccountTest.rowWith(settings.findViewById(R.id.device_list), "android");
        // GONE rather than INVISIBLE: the remove button takes no space in the row.
        assertTrue(row.findViewById(R.id.remove_button).getVisibility() == View.GONE);
    }

    private static void type(RegisterDialog dialog, int field, String text) {
        ((EditText) dialog.findViewById(field)).setText(text);
    }
}
