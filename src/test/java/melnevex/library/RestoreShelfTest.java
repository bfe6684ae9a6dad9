/*
 * Signs in as a user whose shelf lacks some items, opens Settings, Restore shelf, and restores
 * them. Restore with nothing selected leaves the list as it is. Restoring two selected rows
 * empties them from the list, returns one to the shelf and records the item in the user's library
 * held by Purchases.
 */
package melnevex.library;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;
import android.widget.ProgressBar;

import melnevex.AppRun;
import melnevex.LocalServerApp;
import melnevex.lib.ui.shelf.ShelfListView;
import melnevex.libv3.shop.ShopFrontTest;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.screens.SettingsDialogFragment;
import melnevex.purchase.Purchases;
import melnevex.settings.ParentalControlTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** Items removed from the shelf are listed under Settings, Restore shelf, and restored. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class RestoreShelfTest {

    @Test
    public void removedItemsAreRestoredToTheShelf() throws Exception {
        FragmentTabs main = AppRun.launch();
        AppRun.signIn(main, "ben.tester@example.com", "ledger-1002");
        main.findViewById(R.id.tab_fourth).performClick();
        View shelf = main.findViewById(R.id.fragment_container);
        AppRun.waitFor("Ben's shelf", () -> AppRun.texts(shelf).contains("Spreadsheet Skills"));
        // The ledger is one of the removed items, so it must be absent from the shelf before the
        // restore.
        assertFalse(AppRun.texts(shelf).contains("The Daily Ledger"));

        SettingsDialogFragment settings = ParentalControlTest.settingsFromDrawer(main);
        ParentalControlTest.tapMenuRow(settings.getView().findViewById(R.id.menu_list), "Restore shelf");
        // The restore page lives in the settings dialog's own fragment_container, not the main
        // screen's one.
        View page = settings.getView().findViewById(R.id.fragment_container);
        AppRun.waitFor("the removed items", () -> AppRun.texts(page).contains("The Daily Ledger"));
        assertTrue(AppRun.texts(page).contains("Pip and the Cloud Kite"));
        ShelfListView list = AppRun.find(page, ShelfListView.class);
        // shown returns the first visible TextView whose whole text equals "Restore", or null.
        TextView restore = ShopFrontTest.shown(page, "Restore");

        // Restore with nothing chosen does nothing.
        restore.performClick();
        // Idling the main looper runs any work the tap posted, so the check below sees its effect,
        // if any.
        ShadowLooper.idleMainLooper();
        assertTrue(AppRun.texts(page).contains("The Daily Ledger"));

        // The two removed items, chosen and restored, leave the list and come back to the shelf.
        MyShelfTest.row(list, "Pip and the Cloud Kite").performClick();
        MyShelfTest.row(list, "The Daily Ledger").performClick();
        ShopFrontTest.shown(page, "Restore").performClick();
        // The wait also requires the progress bar to be hidden, so the restore request has
        // finished before the dialog is dismissed.
        AppRun.waitFor("the restore", () -> !AppRun.texts(page).contains("The Daily Ledger")
                && !AppRun.texts(page).contains("Pip and the Cloud Kite") && !AppRun.find(page, ProgressBar.class).isShown());
        settings.dismiss();
        // The shelf reloads after the dialog closes, so it is polled.
        AppRun.waitFor("the restored book on the shelf", () -> AppRun.texts(shelf).contains("Pip and the Cloud Kite"));
        // The user's library record must now contain the restored item's code.
        assertTrue(Purchases.library(1002).contains("N4001-240412"));
    }
}
