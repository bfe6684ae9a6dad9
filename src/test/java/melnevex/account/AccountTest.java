/*
 * Takes one signed-in user through the profile, the device list, removing a device and logout, all
 * against the local server. The static helpers are shared with RegisterTest. openDevices goes from
 * the drawer's Account row to the settings dialog, opens its first menu group and then the devices
 * page. dialog idles, then finds a fragment by tag that has a view. rowWith finds a row by any of
 * its shown texts. Device names are read from laid-out rows only.
 */
package melnevex.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The signed-in user's profile and registered devices, then sign out to a guest. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class AccountTest {

    @Test
    public void profileDevicesAndSignOut() throws Exception {
        FragmentTabs main = AppRun.launch();
        AppRun.signIn(main, "ann.reader@example.com", "harbor-1001");

        // The drawer's profile header opens the profile with the current subscription.
        ((DrawerLayout) main.findViewById(R.id.main_drawer)).openDrawer(GravityCompat.START, false);
        ListView drawer = main.findViewById(R.id.main_drawer_list);
        AppRun.waitFor("the drawer header", () -> drawer.findViewById(R.id.profile_row) != null);
        drawer.findViewById(R.id.profile_row).performClick();
        // 400 ms of looper time lets the tap's work run before the dialog is looked up by tag.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        View profile = dialog(main, "USER_PROFILE_DIALOG_FRAGMENT_TAG").getView();
        AppRun.waitFor("the subscription", () -> AppRun.texts(profile).contains("Email: ann.reader@example.com"));
        assertTrue(AppRun.texts(profile).contains("Username: annreader"));
        profile.findViewById(R.id.closeButton).performClick();

        // The drawer's Account row opens the account settings; its devices page lists two.
        View settings = openDevices(main);
        assertEquals(List.of("Ann's tablet", "Ann's phone"), names(settings));

        // Removing the phone asks first; once confirmed, the server no longer lists it.
        ListView devices = settings.findViewById(R.id.device_list);
        rowWith(devices, "Ann's phone").findViewById(R.id.remove_button).performClick();
        // The latest alert dialog is the removal's confirmation; its positive button confirms.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ((DialogFragment) dialog(main, "SETTINGS_DIALOG")).dismiss();
        assertEquals(List.of("Ann's tablet"), names(openDevices(main)));
        ((DialogFragment) dialog(main, "SETTINGS_DIALOG")).dismiss();

        // Logout returns the app to a guest: the Account row asks to log in again.
        AppRun.tapDrawerRow(main, 99006);
        AppRun.waitFor("the guest session", () -> !SessionManager.getInstance().isLoggedIn());
        // Takes the activity the logout started off Robolectric's record, so openSignIn then reads
        // the intent from its own tap.
        shadowOf(main).getNextStartedActivity();
        AppRun.openSignIn(main);
        // The tap as a guest is expected to show this toast as well as opening the sign-in screen.
        assertEquals("Please Login first.", ShadowToast.getTextOfLatestToast());
    }

    static View openDevices(FragmentTabs main) throws Exception {
        AppRun.tapDrawerRow(main, 99044);
        View settings = dialog(main, "SETTINGS_DIALOG").getView();
        ExpandableListView menu = settings.findViewById(R.id.menu_list);
        // Group 0 is expanded so its child rows exist before the devices row is searched for.
        menu.expandGroup(0);
        ShadowLooper.idleMainLooper();
        tapRow(menu, "Registered devices");
        ListView devices = settings.findViewById(R.id.device_list);
        // Waits for an adapter and at least one laid-out row, so an empty device list times out
        // here.
        AppRun.waitFor("the devices", () -> devices.getAdapter() != null && devices.getChildCount() > 0);
        return settings;
    }

    static List<String> names(View settings) {
        List<String> names = new ArrayList<>();
        ListView devices = settings.findViewById(R.id.device_list);
        // Reads child views rather than the adapter, so the names are those laid out, top to
        // bottom.
        for (int i = 0; i < devices.getChildCount(); i++) {
            names.add(((TextView) devices.getChildAt(i).findViewById(R.id.device_name)).getText().toString());
        }
        return names;
    }

    static androidx.fragment.app.Fragment dialog(FragmentTabs main, String tag) {
        ShadowLooper.idleMainLooper();
        androidx.fragment.app.Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
        // The tag is the failure message when the fragment is missing or has no view yet.
        assertTrue(tag, f != null && f.getView() != null);
        return f;
    }

    /**
     * Scans laid-out children only and returns the first whose shown texts contain the exact text;
     * throws AssertionError if none does.
     */
    static View rowWith(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppRun.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static void tapRow(ListView list, String text) {
        View row = rowWith(list, text);
        // The adapter position is the first visible position plus the child index; for example,
        // child 1 with the first visible at 3 is position 4. In an ExpandableListView this is a
        // flat position that counts both group and child rows.
        int position = list.getFirstVisiblePosition() + list.indexOfChild(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        ShadowLooper.idleMainLooper();
    }
}
