/*
 * Opens a free issue's detail as a signed-in reader and takes its only option, then polls the
 * server's library through Purchases.owns until the issue appears. Taking the same option a second
 * time must end in the server's refusal toast.
 */
package melnevex.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.List;

import melnevex.AppRun;
import melnevex.LocalServerApp;
import melnevex.library.R;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.purchase.PurchaseDialogFragment;
import melnevex.libv3.ui.topseller.DetailRun;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * A free issue's Free option (its detail's preview, then the buy button) checks it out
 * for nothing (CanPurchaseProduct, then CheckOutFreeBooksEx) into the user's library; taken
 * again, the server says it is already the user's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class FreeBookTest {

    @Test
    public void freeOptionAddsIssueToLibrary() throws Exception {
        FragmentTabs main = AppRun.launch();
        AppRun.waitFor("the home tab", () -> AppRun.texts(main.findViewById(R.id.fragment_container)).contains("Circuit Monthly April 2024"));
        AppRun.signIn(main, "bentester", "ledger-1002");
        DetailRun.openFromHome(main, "Circuit Monthly April 2024", "Circuit Monthly");

        PurchaseDialogFragment options = Purchases.options(main);
        // There is a single row, with empty first and second columns and Free as its price.
        assertEquals(List.of(" |  | Free"), Purchases.rows(options));
        // Checked first, so the later wait proves that the tap added the issue.
        assertFalse(Purchases.owns(1002, "M3001-2404"));
        Purchases.tapRow(options, 0);
        // The checkout is not done when the tap returns, so the library is polled.
        AppRun.waitFor("the library", () -> Purchases.owns(1002, "M3001-2404"));

        // Taken again: the server's check refuses it as the user's already.
        Purchases.tapRow(Purchases.options(main), 0);
        // The latest toast is matched exactly against the refusal text.
        AppRun.waitFor("the refusal", () -> "Circuit Monthly April 2024 is already purchased.".equals(ShadowToast.getTextOfLatestToast()));
    }
}
