/*
 * Robolectric tests of the debug settings screen, which is reached through the intent fired by a
 * drawer row. The first test opens the URL switcher. It checks that Save is ignored until the shop
 * row's environment spinner is on its custom entry, then saves a local address. It then rebuilds
 * the service clients and relaunches, to see the first shop request go there. The second test
 * opens three preference dialogs and reads their texts; tapPreference finds a preference by key
 * and idles the looper, so the dialog it opens exists when the caller reads it.
 */
package melnevex.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.preference.Preference;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import melnevex.AppRun;
import melnevex.LocalServerApp;
import melnevex.lib.api.ServiceUrls;
import melnevex.lib.app.StorageConfig;
import melnevex.libv3.api.ServiceHub;
import melnevex.library.R;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.utilities.SettingsActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import stubs.server.LocalServer;

/** The drawer's Debug row, where a developer points the shop service at another URL. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class DebugUrlTest {

    @Test
    public void customShopUrlTakesTheNextCall() throws Exception {
        // The Debug row follows the app's debug switch.
        StorageConfig.debugEnabled = true;
        FragmentTabs main = AppRun.launch();
        AppRun.tapDrawerRow(main, 99019);
        // The drawer row starts SettingsActivity by intent; Robolectric records it without
        // launching, so the test builds the activity from that intent.
        Intent next = shadowOf(main).getNextStartedActivity();
        SettingsActivity debug = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
        ListView prefs = debug.findViewById(android.R.id.list);
        tapPreference(prefs, "pref_switch_url");
        DialogFragment dialog = null;
        // Keeps the last DialogFragment in the framework fragment manager, the one the switch
        // preference just showed.
        for (Fragment f : debug.getFragmentManager().getFragments()) {
            if (f instanceof DialogFragment) {
                dialog = (DialogFragment) f;
            }
        }
        RecyclerView rows = dialog.getDialog().findViewById(R.id.urlList);
        // Child 1 of the URL list is the shop row, the one whose save changes
        // ServiceUrls.getShopUrl.
        View shop = rows.getChildAt(1);
        EditText url = shop.findViewById(R.id.customUrlEdit);
        // The local server's shop path on its own port, so the later request can be matched by
        // prefix.
        String custom = "http://localhost:" + LocalServer.shared().port() + "/shop/";

        // Save does nothing before Custom is chosen.
        String before = ServiceUrls.getShopUrl();
        shop.findViewById(R.id.saveUrlText).performClick();
        // No toast and an unchanged URL together show the click had no effect.
        assertNull(ShadowToast.getLatestToast());
        assertEquals(before, ServiceUrls.getShopUrl());

        ((Spinner) shop.findViewById(R.id.environmentSpinner)).setSelection(2);
        // The spinner's selection is delivered through the looper, so it is idled before typing;
        // selection 2 is the Custom entry that Save needs.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        url.setText(custom);
        shop.findViewById(R.id.saveUrlText).performClick();
        // The toast text is the saved address followed by " has saved".
        assertEquals(custom + " has saved", ShadowToast.getTextOfLatestToast());
        assertEquals(custom, ServiceUrls.getShopUrl());
        dialog.dismiss();

        // The app builds its shop client with the address when it starts (AnalyticsTracker.onCreate):
        // as at the next start, the clients are built again, and the main screen's first shop call
        // goes to the new address.
        List<String> calls = new CopyOnWriteArrayList<>();
        // The debug flag is static and outlives this test, so it is reset in finally even if the
        // wait gives up.
        try {
            // calls is a CopyOnWriteArrayList, so the wait can stream over it while entries are
            // still being added.
            AppRun.recordingHttpCalls(calls, () -> {
                ServiceHub.Companion.getInstance().init(RuntimeEnvironment.getApplication());
                AppRun.launch();
                // Only a logged line starting with "--> POST " and the custom address ends the
                // wait; requests to any other host leave it polling.
                AppRun.waitFor("a shop call to " + custom, () -> calls.stream().anyMatch(c -> c.startsWith("--> POST " + custom)));
            });
        } finally {
            StorageConfig.debugEnabled = false;
        }
    }

    @Test
    public void debugScreenShowsSettingsPurchasesAndLog() throws Exception {
        FragmentTabs main = AppRun.launch();
        AppRun.tapDrawerRow(main, 99019);
        SettingsActivity debug = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView prefs = debug.findViewById(android.R.id.list);

        // The app's settings, with the shop address the switch gives.
        tapPreference(prefs, "pref_verify_appsettings");
        // Collects every text under the dialog's decor view into one string, so contains can look
        // for the SHOPSERVICE line.
        String info = AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString();
        // The expected address is read from ServiceUrls at check time, so the check holds for
        // whatever address the switch currently gives.
        assertTrue(info, info.contains("SHOPSERVICE: " + ServiceUrls.getShopUrl()));
        ShadowDialog.getLatestDialog().dismiss();

        // The billing stand-in owns nothing, and no purchase has left a log step.
        tapPreference(prefs, "pref_set_inapp_product_to_consumable");
        assertTrue(AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("No owned products."));
        ShadowDialog.getLatestDialog().dismiss();
        tapPreference(prefs, "pref_show_cache_purchase_log");
        assertTrue(AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("No purchase log entries."));
    }

    static void tapPreference(ListView prefs, String key) {
        // Searches adapter items, not child views, so a preference below the visible rows is still
        // found by key.
        for (int i = 0; i < prefs.getAdapter().getCount(); i++) {
            if (key.equals(((Preference) prefs.getAdapter().getItem(i)).getKey())) {
                // The adapter builds a fresh row view for the click; the index serves as both
                // position and id.
                prefs.performItemClick(prefs.getAdapter().getView(i, null, prefs), i, i);
                // Advances a second of main-looper time, so the dialog the preference opens is
                // showing when this returns.
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                return;
            }
        }
        // A missing key fails at once instead of letting the next step read a stale dialog.
        throw new AssertionError("no preference " + key);
    }
}
