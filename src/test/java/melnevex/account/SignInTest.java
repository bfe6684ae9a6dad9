/*
 * Drives sign-in through AppRun against the LocalServerApp application: first a wrong password,
 * then a good one, then a second user on a fresh launch. Every check reads the app.auth
 * SessionManager singleton, so each assertion sees whatever the most recent sign-in left there.
 */
package melnevex.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import app.auth.SessionManager;
import com.evravan.oauth.ui.LoginActivity;
import melnevex.AppRun;
import melnevex.LocalServerApp;
import melnevex.library.R;
import melnevex.libv3.ui.base.FragmentTabs;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A guest signs in from the drawer on the TK Park sign-in page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class SignInTest {

    @Test
    public void guestSignsInOnTheTkParkPage() throws Exception {
        FragmentTabs main = AppRun.launch();

        // A wrong password: the page is shown again, the screen stays and the app stays a guest.
        LoginActivity login = AppRun.openSignIn(main);
        // The test treats a null result from submitSignIn as the refusal. The screen must not
        // finish, so the user can try again on the same page.
        assertNull(AppRun.submitSignIn(login, "ann.reader@example.com", "harbor-1002"));
        assertFalse(login.isFinishing());
        assertFalse(SessionManager.getInstance().isLoggedIn());

        AppRun.signIn(main, "ann.reader@example.com", "harbor-1001");
        // The numeric id is read from the stored token rather than from the profile, so this
        // checks the token the server issued for the first account.
        assertEquals("1001", SessionManager.getInstance().getSession().getToken().getNumericId());
        ListView drawer = main.findViewById(R.id.main_drawer_list);
        AppRun.waitFor("the name in the drawer", () -> AppRun.texts(drawer).contains("Ann"));

        // Another user, by user name, in a new start.
        main = AppRun.launch();
        // A user name works in place of an e-mail address, and the fresh launch gives a new main
        // screen for this sign-in.
        AppRun.signIn(main, "bentester", "ledger-1002");
        assertEquals("Ben", SessionManager.getInstance().getSession().getProfile().getName());
        assertTrue(SessionManager.getInstance().getSession().getToken().getAccessToken().length() > 0);
    }
}
