/*
 * A Robolectric test of parental control in the settings menu, plus helpers that other settings
 * tests reuse. openSettings signs in and opens the settings dialog, and tapMenuRow picks a page by
 * its label. submit fills and confirms the password prompt. Each helper idles the main looper, so
 * the next fragment exists before it is read. The test sets a password, turns the filter on, fails
 * to turn it off with a wrong password, and sees the home tab reload without the mature title. At
 * the end it clears both stored values, so later tests start with control off.
 */
package melnevex.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import androidx.fragment.app.DialogFragment;

import java.util.concurrent.TimeUnit;

import melnevex.AppRun;
import melnevex.LocalServerApp;
import melnevex.lib.v3.storage.ParentalControlPrefs;
import melnevex.library.R;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.screens.MenuItem2;
import melnevex.libv3.ui.base.screens.SettingsDialogFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * In the settings menu, parental control gets a password and is turned on; a wrong
 * password cannot turn it off, and the shop's lists then come without mature items (HideMature).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class ParentalControlTest {

    @Test
    public void passwordTurnsOnTheMatureFilter() throws Exception {
        FragmentTabs main = AppRun.launch();
        View home = main.findViewById(R.id.fragment_container);
        // Seeing the mature title before any filter is set shows that its later absence comes from
        // the filter.
        AppRun.waitFor("the home tab", () -> AppRun.texts(home).contains("Midnight Accounts"));

        SettingsDialogFragment settings = openSettings(main);
        tapMenuRow(settings.getView().findViewById(R.id.menu_list), "Parental control");
        View page = settings.getView().findViewById(R.id.fragment_container);

        page.findViewById(R.id.ENABLE_BUTTON).performClick();
        // Two equal four-digit entries are accepted, after which the Change button shows.
        submit(main, "1234", "1234");
        // The password is stored and read back as a number, not as text.
        assertEquals(1234, ParentalControlPrefs.getParentalControlPassword(main));
        assertEquals(View.VISIBLE, page.findViewById(R.id.CHANGE_BUTTON).getVisibility());
        page.findViewById(R.id.ON_CHECKBOX).performClick();
        assertTrue(ParentalControlPrefs.isParentalControlEnabled(main));

        // Turning it off asks for the password: a wrong one is refused, and skipping keeps it on.
        page.findViewById(R.id.OFF_CHECKBOX).performClick();
        // Only the first field is filled, since turning off asks for the password once.
        DialogFragment prompt = submit(main, "9999", null);
        assertEquals("Password not match", ShadowToast.getTextOfLatestToast());
        // The prompt is still open after the refusal, so Skip can be tapped on it.
        prompt.getDialog().findViewById(R.id.SKIP_BUTTON).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(ParentalControlPrefs.isParentalControlEnabled(main));
        assertTrue(((CheckBox) page.findViewById(R.id.ON_CHECKBOX)).isChecked());

        // Closing the menu reloads the home tab, now without the mature book.
        settings.dismiss();
        // Both conditions are needed: with the mature title gone and another title present, an
        // empty list mid-reload cannot pass.
        AppRun.waitFor("the filtered home tab", () -> !AppRun.texts(home).contains("Midnight Accounts")
                && AppRun.texts(home).contains("Paper Boats"));
        assertFalse(AppRun.texts(home).contains("Midnight Accounts"));
        // Stored preferences persist across tests, so they are reset; 0 is the password value the
        // remove flow leaves, as PasswordRulesTest checks.
        ParentalControlPrefs.setParentalControl(main, false);
        ParentalControlPrefs.setParentalControlPassword(main, 0);
    }

    /**
     * Signs in and opens the settings menu from the drawer's Account row (its Settings row is
     * disabled in the code).
     */
    public static SettingsDialogFragment openSettings(FragmentTabs main) throws Exception {
        // Sign-in comes first, since settingsFromDrawer expects a signed-in user's Account row.
        AppRun.signIn(main, "ann.reader@example.com", "harbor-1001");
        return settingsFromDrawer(main);
    }

    /** Taps the drawer's Account row of a signed-in user and returns the settings it shows. */
    public static SettingsDialogFragment settingsFromDrawer(FragmentTabs main) {
        AppRun.tapDrawerRow(main, 99044);
        // Idles so the settings dialog fragment has been added and can be found by its tag; the
        // result is null if the tap opened none.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return (SettingsDialogFragment) main.getSupportFragmentManager().findFragmentByTag("SETTINGS_DIALOG");
    }

    /** Types into the password prompt (the second field when given) and taps OK. */
    static DialogFragment submit(FragmentTabs main, String first, String second) {
        // Idles first, so the prompt opened by the previous tap has been added before it is looked
        // up by tag.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        DialogFragment prompt = (DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag("PARENTAL_CONTROL_PASSWORD_DIALOG_FRAGMENT_TAG");
        ((EditText) prompt.getDialog().findViewById(R.id.FIRST_INPUT)).setText(first);
        // A null second leaves the second field untouched.
        if (second != null) {
            ((EditText) prompt.getDialog().findViewById(R.id.SECOND_INPUT)).setText(second);
        }
        prompt.getDialog().findViewById(R.id.CONFIRM_BUTTON).performClick();
        // Idles after OK, so the toast and any saved preference are in place when the caller
        // checks them.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The prompt is returned even after confirming, so callers can still tap its other
        // buttons.
        return prompt;
    }

    /** Taps the settings menu's row of the given label. */
    public static void tapMenuRow(ExpandableListView list, String label) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            // Every group is expanded first, so child rows get flat positions in the list.
            list.expandGroup(g);
        }
        for (int flat = 0; flat < list.getCount(); flat++) {
            // Each flat position is turned into a packed group and child position; group headers
            // are skipped, and children are matched by their MenuItem2 label.
            long packed = list.getExpandableListPosition(flat);
            if (ExpandableListView.getPackedPositionType(packed) == ExpandableListView.PACKED_POSITION_TYPE_CHILD
                    && label.equals(((MenuItem2) adapter.getChild(ExpandableListView.getPackedPositionGroup(packed),
                            ExpandableListView.getPackedPositionChild(packed))).getLabel())) {
                // The view argument is null; the click goes by flat position alone.
                list.performItemClick(null, flat, flat);
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                return;
            }
        }
        // An unknown label fails at once rather than leaving the page unchanged.
        throw new AssertionError("no settings row " + label);
    }
}
