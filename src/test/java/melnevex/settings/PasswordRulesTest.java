/*
 * A Robolectric test that takes the parental control password through set, change, turn off and
 * remove on one settings page, reusing ParentalControlTest's helpers. Each submit is judged by the
 * latest toast or by the stored number. The steps must run in order, because each accepted
 * password is the one the next step has to give.
 */
package melnevex.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;

import melnevex.AppRun;
import melnevex.LocalServerApp;
import melnevex.lib.v3.storage.ParentalControlPrefs;
import melnevex.library.R;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.screens.SettingsDialogFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The parental control password's rules: set, change, verify and remove. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class PasswordRulesTest {

    @Test
    public void setChangeVerifyAndRemove() throws Exception {
        FragmentTabs main = AppRun.launch();
        SettingsDialogFragment settings = ParentalControlTest.openSettings(main);
        ParentalControlTest.tapMenuRow(settings.getView().findViewById(R.id.menu_list), "Parental control");
        View page = settings.getView().findViewById(R.id.fragment_container);

        // Set: at least four digits, typed twice alike.
        page.findViewById(R.id.ENABLE_BUTTON).performClick();
        // Two digits are below the minimum, so the length error shows and nothing is saved.
        ParentalControlTest.submit(main, "12", "12");
        assertEquals(main.getString(R.string.PASSWORD_LENGTH_ERROR), ShadowToast.getTextOfLatestToast());
        // The length is right but the entries differ in the last digit, so the mismatch toast
        // shows.
        ParentalControlTest.submit(main, "12345", "12346");
        assertEquals("Password not match", ShadowToast.getTextOfLatestToast());
        // Too long for the stored number, a password is refused, not a crash.
        ParentalControlTest.submit(main, "12345678901", "12345678901");
        assertEquals(main.getString(R.string.PASSWORD_LENGTH_ERROR), ShadowToast.getTextOfLatestToast());
        // Five equal digits pass the set rule, unlike the change rule below, which wants exactly
        // four.
        ParentalControlTest.submit(main, "12345", "12345");
        assertEquals(12345, ParentalControlPrefs.getParentalControlPassword(main));

        // Change: the old password first, then a new one of exactly four digits.
        page.findViewById(R.id.CHANGE_BUTTON).performClick();
        // A wrong old password is refused before the new one is judged.
        ParentalControlTest.submit(main, "11111", "5678");
        assertEquals("Wrong old password", ShadowToast.getTextOfLatestToast());
        // An eleven-digit old password is beyond what the stored number holds and is reported as
        // wrong, not as a crash.
        ParentalControlTest.submit(main, "12345678901", "5678");
        assertEquals("Wrong old password", ShadowToast.getTextOfLatestToast());
        // The old password is right, but a five-digit new one fails the change's length rule.
        ParentalControlTest.submit(main, "12345", "56789");
        assertEquals(main.getString(R.string.PASSWORD_LENGTH_ERROR), ShadowToast.getTextOfLatestToast());
        ParentalControlTest.submit(main, "12345", "5678");
        assertEquals(5678, ParentalControlPrefs.getParentalControlPassword(main));

        // Off with the right password turns the filter off.
        page.findViewById(R.id.ON_CHECKBOX).performClick();
        page.findViewById(R.id.OFF_CHECKBOX).performClick();
        ParentalControlTest.submit(main, "5678", null);
        assertFalse(ParentalControlPrefs.isParentalControlEnabled(main));
        assertTrue(((CheckBox) page.findViewById(R.id.OFF_CHECKBOX)).isChecked());

        // Remove: verified, the password is cleared and Set password shows again.
        page.findViewById(R.id.DISABLE_BUTTON).performClick();
        // At remove time, eleven digits give the mismatch toast, not the length toast that setting
        // gave.
        ParentalControlTest.submit(main, "12345678901", null);
        assertEquals("Password not match", ShadowToast.getTextOfLatestToast());
        ParentalControlTest.submit(main, "5678", null);
        // A stored 0 goes with the Set password button showing again.
        assertEquals(0, ParentalControlPrefs.getParentalControlPassword(main));
        assertEquals(View.VISIBLE, page.findViewById(R.id.ENABLE_BUTTON).getVisibility());
    }
}
