/*
 * Exercises the refresh path reached through AppStateHolder's data provider. Each onUnauthorized
 * call must either trade the stored refresh token for a new token pair, or, when the server
 * refuses it, drop the session and start LoginActivity from main. The second half depends on the
 * first, because it reuses the refresh token that the first refresh consumed.
 */
package melnevex.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import app.auth.SessionManager;
import app.auth.model.Token;
import com.evravan.oauth.ui.LoginActivity;
import melnevex.AppRun;
import melnevex.LocalServerApp;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.screens.AppStateHolder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A refused request (the screens call the data provider's onUnauthorized) refreshes the TK token
 * and keeps the user; a refresh token the server no longer knows ends the session and asks for the
 * sign-in again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class TokenRefreshTest {

    @Test
    public void refusedRequestRefreshesTheTokenOrSignsOut() throws Exception {
        FragmentTabs main = AppRun.launch();
        AppRun.signIn(main, "ann.reader@example.com", "harbor-1001");
        // Kept so the wait below can tell when the session's access token differs from this one.
        Token first = SessionManager.getInstance().getSession().getToken();

        AppStateHolder.getInstance().getDataProvider().onUnauthorized();
        AppRun.waitFor("a new token", () -> !first.getAccessToken().equals(
                SessionManager.getInstance().getSession().getToken().getAccessToken()));
        Token second = SessionManager.getInstance().getSession().getToken();
        // The refresh token changes as well as the access token, so the old refresh token counts
        // as used up, which the second half of the test relies on.
        assertNotEquals(first.getRefreshToken(), second.getRefreshToken());
        assertEquals("Ann", SessionManager.getInstance().getSession().getProfile().getName());

        // The first refresh token was used up: refused, so back to a guest and the sign-in screen.
        second.setRefreshToken(first.getRefreshToken());
        AppStateHolder.getInstance().getDataProvider().onUnauthorized();
        AppRun.waitFor("the guest session", () -> !SessionManager.getInstance().isLoggedIn());
        // The sign-in screen must be the activity that main queued, which proves the refused
        // refresh also asked the user to sign in again.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
