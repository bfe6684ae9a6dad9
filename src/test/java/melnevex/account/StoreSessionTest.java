/*
 * Checks that two session singletons stay in step: the store SessionManager imported here, and
 * app.auth.SessionManager, which is written out in full because the two names clash. A sign-in
 * through AppRun must fill both with the same user and access token. Drawer row 99006 must then
 * clear both.
 */
package melnevex.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import melnevex.AppRun;
import melnevex.LocalServerApp;
import melnevex.lib.ookbeeme.service.Session;
import melnevex.lib.ookbeeme.service.SessionManager;
import melnevex.libv3.ui.base.FragmentTabs;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The store session follows the drawer's sign-in and sign-out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class StoreSessionTest {

    @Test
    public void storeSessionFollowsTheDrawer() throws Exception {
        FragmentTabs main = AppRun.launch();
        assertFalse(SessionManager.getInstance().isLoggedIn());

        // Signed in on the TK Park page: the store session holds the user and the same token.
        AppRun.signIn(main, "ben.tester@example.com", "ledger-1002");
        Session<?> store = SessionManager.getInstance().getSession();
        assertEquals(1002, store.getUser().getToken().getUserId());
        assertEquals("bentester", store.getUser().getUserName());
        // Equal access tokens show that the store session holds the token the sign-in produced,
        // not a separate one of its own.
        assertEquals(app.auth.SessionManager.getInstance().getSession().getToken().getAccessToken(),
                store.getUser().getToken().getAccessToken());

        // The drawer's Logout: both sessions are guests again.
        AppRun.tapDrawerRow(main, 99006);
        // The wait needs both singletons to report a guest, because each one is updated on its
        // own.
        AppRun.waitFor("the guest sessions", () -> !SessionManager.getInstance().isLoggedIn()
                && !app.auth.SessionManager.getInstance().isLoggedIn());
        // After sign-out the store still has a user object, and its token's user id is -1, so the
        // guest state shows in that id rather than as a null user.
        assertEquals(-1, SessionManager.getInstance().getSession().getUser().getToken().getUserId());
    }
}
