/*
 * Drives the cart as a signed-in reader against the local server. An issue is added by tapping the
 * first option on its detail, alerts are answered by matching their message, and the cart dialog
 * is read as its list of texts. checkOut picks the regular payment and builds the payment activity
 * from the intent the app starts. leavePage then plays the browser: it posts the page's form and
 * feeds the redirect to the WebView client, whose result intent carries purchase_result. Whether
 * anything was bought is checked in the server's library through Purchases.library(1002), not in
 * the app.
 */
package melnevex.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import melnevex.AppRun;
import melnevex.LocalServerApp;
import melnevex.library.R;
import melnevex.libv3.shop.ShopFrontTest;
import melnevex.libv3.ui.base.BuyWebMainView;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialog.CartDialogFragment;
import melnevex.libv3.ui.topseller.DetailRun;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The cart and web checkout: two issues' web prices go into the cart, which lists them
 * with the tax and the total; its checkout opens the payment page of a SMART payment. A cancelled
 * payment buys nothing; paid, both issues are in the reader's library.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class CartCheckoutTest {

    @Test
    public void readerPaysForTwoIssuesInTheCart() throws Exception {
        FragmentTabs main = AppRun.launch();
        AppRun.waitFor("the home tab", () -> AppRun.texts(main.findViewById(R.id.fragment_container)).contains("The Quiet Harbor"));
        AppRun.signIn(main, "bentester", "ledger-1002");

        // From the magazines page, each issue's web price (the options' first row) goes into the cart.
        ShopFrontTest.tapBoomButton(main, 1);
        DetailRun.openFromHome(main, "Home and Garden Living February 2024", "Home and Garden Living");
        Purchases.tapRow(Purchases.options(main), 0);
        // The negative button, button2, only dismisses the alert and leaves the detail open, so
        // the detail is closed by hand before the next issue is opened from home.
        answer("\"Home and Garden Living\" has been added to your cart.", android.R.id.button2);
        DetailRun.closeDetail(main);
        DetailRun.openFromHome(main, "Circuit Monthly March 2024", "Circuit Monthly");
        Purchases.tapRow(Purchases.options(main), 0);
        // The positive button, button1, is the answer after which the cart dialog is awaited.
        answer("\"Circuit Monthly\" has been added to your cart.", android.R.id.button1);

        // The cart: both, newest first, 138 THB and 6% VAT.
        CartDialogFragment cart = cart(main);
        // 79.00 + 59.00 = 138.00 THB, 6% of that is 8.28, and the total is 146.28. Circuit
        // Monthly, added last, is listed first.
        assertEquals(List.of("Cart (2items) ", "Circuit Monthly", "Circuit Monthly March 2024", "THB 59.00", "Home and Garden Living",
                "Home and Garden Living February 2024", "THB 79.00", "VAT 8.28THB", "146.28 THB", "Checkout"), AppRun.texts(cart.getView()));

        // Checked out and cancelled on the payment page: nothing is bought.
        BuyWebMainView page = checkOut(main, cart);
        Intent result = leavePage(page, "cancel");
        // With a default of true, a missing extra fails this check; only an explicit false passes.
        // The check at the pay step works the other way round.
        assertFalse(result.getBooleanExtra("purchase_result", true));
        assertFalse(Purchases.library(1002).contains("M3002-2402"));

        // Once more: the issue is already in the cart, which is paid for this time.
        Purchases.tapRow(Purchases.options(main), 0);
        answer("\"Circuit Monthly\" is already in your cart.", android.R.id.button1);
        // cart(main) asserts two rows again, so adding the same issue a second time made no
        // duplicate row.
        result = leavePage(checkOut(main, cart(main)), "pay");
        assertTrue(result.getBooleanExtra("purchase_result", false));
        String library = Purchases.library(1002);
        // The library text is the assertion message, shown if either id is missing.
        assertTrue(library, library.contains("M3002-2402") && library.contains("M3001-2403"));
    }

    @Test
    public void itemRemovedFromTheCartLeavesNothingToCheckOut() throws Exception {
        FragmentTabs main = AppRun.launch();
        AppRun.waitFor("the home tab", () -> AppRun.texts(main.findViewById(R.id.fragment_container)).contains("The Quiet Harbor"));
        AppRun.signIn(main, "bentester", "ledger-1002");
        // The drawer's Cart row opens the cart while it is still empty.
        AppRun.tapDrawerRow(main, 99013);
        AppRun.waitFor("the empty cart", () -> DetailRun.shown(main, CartDialogFragment.class) != null);
        View empty = DetailRun.shown(main, CartDialogFragment.class).getView();
        // The cart opens even when empty, with an adapter of zero rows.
        assertEquals(0, ((ListView) empty.findViewById(R.id.cartList)).getAdapter().getCount());
        empty.findViewById(R.id.closeButton).performClick();
        // Runs the dismissal that the close button posted before the home tab is tapped.
        ShadowLooper.idleMainLooper();
        ShopFrontTest.tapBoomButton(main, 1);
        DetailRun.openFromHome(main, "Circuit Monthly February 2024", "Circuit Monthly");
        Purchases.tapRow(Purchases.options(main), 0);
        answer("\"Circuit Monthly\" has been added to your cart.", android.R.id.button1);
        AppRun.waitFor("the cart", () -> DetailRun.shown(main, CartDialogFragment.class) != null);
        CartDialogFragment cart = DetailRun.shown(main, CartDialogFragment.class);
        // For one issue, 6% of 59.00 THB is 3.54 VAT, and the total is 62.54.
        assertEquals(List.of("Cart (1item) ", "Circuit Monthly", "Circuit Monthly February 2024", "THB 59.00",
                "VAT 3.54THB", "62.54 THB", "Checkout"), AppRun.texts(cart.getView()));

        ListView rows = cart.getView().findViewById(R.id.cartList);
        // Removing the only row asks for confirmation first; nothing is removed until the alert's
        // positive button is tapped.
        rows.getChildAt(0).findViewById(R.id.removeButton).performClick();
        answer("Remove this item from your cart?", android.R.id.button1);
        // After the removal the same view is read again without reopening it. The count line shows
        // the empty message and the total line is blank.
        assertEquals("Your cart is empty.", ((android.widget.TextView) cart.getView().findViewById(R.id.countText)).getText().toString());
        assertEquals("", ((android.widget.TextView) cart.getView().findViewById(R.id.totalText)).getText().toString());
        assertEquals(0, rows.getAdapter().getCount());
        cart.getView().findViewById(R.id.checkoutButton).performClick();
        // Checkout on an empty cart opens no payment choice; it only shows this toast.
        assertEquals("Your cart is empty.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** Taps the button of the alert that shows the message. */
    private static void answer(String message, int button) throws Exception {
        // A one-element array is used because the lambda can only capture effectively final
        // locals; the matching dialog is passed out through it.
        Dialog[] alert = new Dialog[1];
        AppRun.waitFor(message, () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // A dialog matches when its message is among all the texts of its window, and the
                // first showing match wins.
                if (d.isShowing() && AppRun.texts(d.getWindow().getDecorView()).contains(message)) {
                    alert[0] = d;
                    return true;
                }
            }
            return false;
        });
        alert[0].findViewById(button).performClick();
        // Runs what the click posted, such as the alert's dismissal or the next dialog.
        ShadowLooper.idleMainLooper();
    }

    private static CartDialogFragment cart(FragmentTabs main) throws Exception {
        AppRun.waitFor("the cart", () -> DetailRun.shown(main, CartDialogFragment.class) != null);
        CartDialogFragment cart = DetailRun.shown(main, CartDialogFragment.class);
        // This asserts exactly two rows, so the helper only serves the two-issue cart.
        assertEquals(2, ((ListView) cart.getView().findViewById(R.id.cartList)).getAdapter().getCount());
        return cart;
    }

    /** Checks out with the one payment method, the regular payment, and follows the app to its page. */
    private static BuyWebMainView checkOut(FragmentTabs main, CartDialogFragment cart) throws Exception {
        cart.getView().findViewById(R.id.checkoutButton).performClick();
        Dialog[] choice = new Dialog[1];
        AppRun.waitFor("the payment choice", () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // There is no break: if several showing dialogs have the radio button, the last
                // one in the list is taken.
                if (d.isShowing() && d.findViewById(R.id.radioRegular) != null) choice[0] = d;
            }
            return choice[0] != null;
        });
        choice[0].findViewById(R.id.radioRegular).performClick();
        choice[0].findViewById(R.id.btnOk).performClick();
        Intent[] next = new Intent[1];
        AppRun.waitFor("the payment page", () -> {
            // getNextStartedActivity removes each intent it returns, so intents for other
            // activities are dropped while polling.
            next[0] = shadowOf(main).getNextStartedActivity();
            return next[0] != null && BuyWebMainView.class.getName().equals(next[0].getComponent().getClassName());
        });
        // Once the payment page is started, the cart must be removing or no longer showing.
        assertTrue(cart.isRemoving() || cart.getDialog() == null || !cart.getDialog().isShowing());
        // The page is built from the started intent itself, so it gets the extras the app put in
        // it.
        return Robolectric.buildActivity(BuyWebMainView.class, next[0]).setup().get();
    }

    /**
     * Plays the browser for the page's WebView: fetches the page, posts its form with the action,
     * and hands the URL the page goes on to (the app's result URL) to the WebView's client.
     */
    private static Intent leavePage(BuyWebMainView page, String action) throws Exception {
        WebView web = page.findViewById(R.id.web_view);
        // The payment page URL is the one the activity last loaded into its WebView.
        URL url = new URL(shadowOf(web).getLastLoadedUrl());
        HttpURLConnection get = (HttpURLConnection) url.openConnection();
        try (InputStream in = get.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            // The served page must name Circuit Monthly March 2024.
            assertTrue(bytes.toString(StandardCharsets.UTF_8).contains("Circuit Monthly March 2024"));
        }
        HttpURLConnection post = (HttpURLConnection) url.openConnection();
        // Redirects are not followed, so the 302's Location header can be read and handed on.
        post.setInstanceFollowRedirects(false);
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = post.getOutputStream()) {
            out.write(("action=" + action).getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(302, post.getResponseCode());
        // Passing the redirect URL to onPageStarted stands in for the WebView loading it. The
        // app's client then finishes the page with its result intent.
        shadowOf(web).getWebViewClient().onPageStarted(web, post.getHeaderField("Location"), null);
        assertTrue(page.isFinishing());
        return shadowOf(page).getResultIntent();
    }
}
