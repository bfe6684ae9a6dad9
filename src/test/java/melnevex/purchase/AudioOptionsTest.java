/*
 * Checks the purchase options that an audiobook detail's buy button shows, and the free path into
 * the library. The test signs in, opens the audio shop through AudioShopTest, and lists paid and
 * then free audiobooks. It opens the first row's AudioInfoFragment with openFirst and its options
 * dialog with buy. The server library for the user is checked before and after the Free option is
 * tapped. options searches the detail's child fragments, because the PurchaseDialogFragment is
 * shown inside the detail rather than the activity.
 */
package melnevex.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.List;

import melnevex.AppRun;
import melnevex.LocalServerApp;
import melnevex.library.R;
import melnevex.libv3.ui.audio.AudioShopTest;
import melnevex.libv3.ui.audio.info.AudioInfoFragment;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.purchase.PurchaseDialogFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * An audiobook detail's buy button shows its purchase options (PurchaseListFragment); a
 * free audiobook's Free option puts it into the library (getfree), and asked again it is already
 * the user's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class AudioOptionsTest {

    @Test
    public void buyButtonShowsOptionsAndFreeOptionAddsToLibrary() throws Exception {
        FragmentTabs main = AppRun.launch();
        // This sign-in uses a user name rather than an email address.
        AppRun.signIn(main, "bentester", "ledger-1002");
        View content = main.findViewById(R.id.fragment_container);
        AudioShopTest.openBoomItem(main, 3);
        // The list is filled from the server; the numbered label shows the paid list has arrived.
        AppRun.waitForTicking("the paid audiobooks", () -> AppRun.texts(content).contains("2. Engines of Dawn"));

        // A paid audiobook: its one option, the shop's price.
        AudioInfoFragment detail = openFirst(main, content);
        PurchaseDialogFragment options = buy(detail);
        // Each row is compared as Purchases.rows renders it, and the paid audiobook has exactly
        // one option at the shop's price.
        assertEquals(List.of(" | The Quiet Harbor (Audio) | 179.00 THB"), Purchases.rows(options));
        // The options are dismissed before the detail, so the shop list is reachable for the next
        // tap.
        options.dismiss();
        detail.dismiss();

        // The free one: its Free option (then the shop's option at no price) adds it to the library.
        AudioShopTest.clickButton(content, "Free");
        AppRun.waitForTicking("the free audiobooks", () -> AppRun.texts(content).contains("1. Ten Calm Minutes"));
        detail = openFirst(main, content);
        options = buy(detail);
        // The free audiobook lists two rows, and both read Free.
        assertEquals(List.of(" | Ten Calm Minutes | Free", " | Ten Calm Minutes | Free"), Purchases.rows(options));
        // Before the tap, the server library of user 1002 does not hold item 5002.
        assertFalse(Purchases.owns(1002, "5002"));
        Purchases.tapRow(options, 0);
        AppRun.waitForTicking("the library", () -> Purchases.owns(1002, "5002"));

        // Asked again, the server says it is already the user's, and the detail offers to listen.
        Purchases.tapRow(buy(detail), 0);
        View shown = detail.getView();
        AppRun.waitForTicking("the listen button", () -> shown.findViewById(R.id.listen_button).isShown());
        assertEquals("already purchase", ShadowToast.getTextOfLatestToast());
    }

    /** Taps the first audiobook of the list and returns its detail once its buy button shows. */
    private static AudioInfoFragment openFirst(FragmentTabs main, View content) throws Exception {
        ListView list = AudioShopTest.findList(content);
        // Clicks the first row; the poll below keeps the last AudioInfoFragment it sees with a
        // shown buy button, since the loop does not stop at the first match.
        list.performItemClick(list.getChildAt(0), 0, 0);
        AudioInfoFragment[] detail = new AudioInfoFragment[1];
        AppRun.waitForTicking("the detail", () -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof AudioInfoFragment && f.getView() != null && f.getView().findViewById(R.id.buy_button).isShown()) {
                    detail[0] = (AudioInfoFragment) f;
                }
            }
            return detail[0] != null;
        });
        return detail[0];
    }

    /** Taps the detail's buy button and returns the purchase options once listed. */
    private static PurchaseDialogFragment buy(AudioInfoFragment detail) throws Exception {
        detail.getView().findViewById(R.id.buy_button).performClick();
        PurchaseDialogFragment[] options = new PurchaseDialogFragment[1];
        // Waits for the dialog and for at least one row, since the rows arrive after the dialog
        // shows.
        AppRun.waitForTicking("the purchase options", () -> (options[0] = options(detail)) != null && !Purchases.rows(options[0]).isEmpty());
        return options[0];
    }

    private static PurchaseDialogFragment options(Fragment parent) {
        // Depth-first through child managers starting at the detail; only a resumed dialog with a
        // view counts, so one already dismissed is passed over.
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (f instanceof PurchaseDialogFragment && f.getView() != null && f.isResumed()) {
                return (PurchaseDialogFragment) f;
            }
            PurchaseDialogFragment inner = f.isAdded() ? options(f) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }
}
