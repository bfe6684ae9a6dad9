/*
 * Opens Settings, Subscriptions and checks each row's title, count and auto-download switch. The
 * switch state is saved to the signed-in user's preferences under the magazine code, so reopening
 * settings shows it again and switching off removes the key. The subscription list dialog is then
 * built directly and shows the same rows without switches. openSubscriptions is shared: it taps
 * the menu row and waits for the list.
 */
package melnevex.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;

import java.util.List;

import melnevex.AppRun;
import melnevex.LocalServerApp;
import melnevex.lib.PlaybackListener;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialog.SubscriptionListDialog;
import melnevex.libv3.ui.base.screens.SettingsDialogFragment;
import melnevex.settings.ParentalControlTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The settings' Subscriptions page and the subscription list show the user's subscriptions. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class SubscriptionsTest {

    @Test
    public void subscriptionsListTheMagazinesWithIssuesLeftAndKeepTheAutoDownloadSwitch() throws Exception {
        FragmentTabs main = AppRun.launch();
        SettingsDialogFragment settings = ParentalControlTest.openSettings(main);
        // openSubscriptions returns only after exactly two rows exist.
        ListView list = openSubscriptions(settings);
        // Circuit Monthly: 6 issues from March 2024, two of them out; the Daily Ledger: 30, none out
        // yet; each with its auto-download switch (no text).
        assertEquals(List.of("Circuit Monthly", "4", "", "The Daily Ledger", "30", ""), AppRun.texts(list));

        // The auto-download switch is kept per user, by magazine code, and shown again on the next visit.
        SharedPreferences prefs = PlaybackListener.getPreferences(main,
                melnevex.lib.ookbeeme.service.SessionManager.getInstance().getSession().getUser().getPreferenceName());
        ((Switch) list.getChildAt(0).findViewById(R.id.auto_download_switch)).performClick();
        // Switching on stores a key named by the magazine code, and the other magazine's key stays
        // absent.
        assertTrue(prefs.contains("M3001"));
        assertFalse(prefs.contains("N4001"));
        settings.dismiss();
        // Reopening from the drawer rebuilds the page, so the checked state must come from the
        // stored preferences.
        settings = ParentalControlTest.settingsFromDrawer(main);
        list = openSubscriptions(settings);
        Switch circuit = list.getChildAt(0).findViewById(R.id.auto_download_switch);
        assertTrue(circuit.isChecked());
        assertFalse(((Switch) list.getChildAt(1).findViewById(R.id.auto_download_switch)).isChecked());
        // Switching off removes the key instead of storing a false value.
        circuit.performClick();
        assertFalse(prefs.contains("M3001"));
        settings.dismiss();

        // The subscription list dialog (no screen of the app opens it) shows the same list.
        SubscriptionListDialog dialog = new SubscriptionListDialog(main);
        dialog.show();
        ListView rows = dialog.findViewById(R.id.list_subscriptions);
        // The dialog's rows load asynchronously.
        AppRun.waitFor("the subscription list", () -> rows.getChildCount() == 2);
        // These rows have no switch, so there are no empty strings.
        assertEquals(List.of("Circuit Monthly", "4", "The Daily Ledger", "30"), AppRun.texts(rows));
        dialog.findViewById(R.id.btn_close).performClick();
        assertFalse(dialog.isShowing());
    }

    /**
     * Waits for exactly two rows, so it fits only the subscriptions this server returns for the
     * session.
     */
    static ListView openSubscriptions(SettingsDialogFragment settings) throws Exception {
        ParentalControlTest.tapMenuRow(settings.getView().findViewById(R.id.menu_list), "Subscriptions");
        ListView list = settings.getView().findViewById(R.id.subscription_list);
        AppRun.waitFor("the subscriptions", () -> list.getChildCount() == 2);
        return list;
    }
}
