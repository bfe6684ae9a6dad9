/*
 * Checks carrier billing end to end against the local server while on Wi-Fi. launchOnWifi sets a
 * connected Wi-Fi network before launch, so the carrier asks for the mobile number. payByPhone
 * taps the carrier's price, enters PHONE and the code, where a null code means the last text the
 * server sent to PHONE. buy checks the confirmation's wording and confirms. The main test buys two
 * issues with one wrong code along the way and counts the texts sent. The second test checks that
 * two refused numbers get their messages and no text. shown finds the dialog currently on screen
 * that holds a given view.
 */
package melnevex.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import android.widget.TextView;

import java.util.List;

import melnevex.AppRun;
import melnevex.LocalServerApp;
import melnevex.library.R;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.shop.ShopFrontTest;
import melnevex.libv3.ui.topseller.DetailRun;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import stubs.server.LocalServer;

/**
 * Carrier billing: on Wi-Fi, a reader picks the AIS price of an issue, gives her mobile
 * number, types the code the carrier texts her (the test reads the phone's messages) and buys; the
 * carrier charges her number and the issue is redeemed into her library. A wrong code buys
 * nothing. A second issue, within the passkey's twenty minutes, goes straight to the confirmation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class CarrierPurchaseTest {

    /**
     * The mobile number used throughout; the local server records the texts it sends to it, which
     * payByPhone reads for the code.
     */
    private static final String PHONE = "0812345678";

    @Test
    public void readerBuysTwoItemsWithHerMobileNumber() throws Exception {
        FragmentTabs main = launchOnWifi();
        AppRun.signIn(main, "annreader", "harbor-1001");

        // Home and Garden Living March 2024 (the promotion "Three issues free"): its AIS price, a wrong code.
        Purchases.openPromotion(main, 4);
        // The wrong code is refused, and the issue's code is then absent from user 1001's library.
        payByPhone(main, "000000");
        AppRun.waitFor("the refusal", () -> "The code is not right.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(Purchases.library(1001).contains("M3002-2403"));

        // Again, with the code of the new text message.
        payByPhone(main, null);
        buy("Home and Garden Living March 2024");
        AppRun.waitFor("the redeem", () -> "Home and Garden Living March 2024 is now in your library.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Purchases.library(1001).contains("M3002-2403"));

        // The February issue, from the magazines page (the tab bar's centre button): the passkey still holds.
        DetailRun.closeDetail(main);
        ShopFrontTest.tapBoomButton(main, 1);
        DetailRun.openFromHome(main, "Home and Garden Living February 2024", "Home and Garden Living");
        // Row 1 of the options is the carrier price here as well; a number is not asked again, and
        // the flow goes straight to the confirmation that buy expects.
        Purchases.tapRow(Purchases.options(main), 1);
        buy("Home and Garden Living February 2024");
        AppRun.waitFor("the second redeem", () -> "Home and Garden Living February 2024 is now in your library.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Purchases.library(1001).contains("M3002-2402"));
        // Worked count: the wrong-code try sent one text and the retry another, making 2, while
        // the February issue sent none.
        assertEquals(2, LocalServer.shared().texts(PHONE).size());
    }

    /** Starts the app on Wi-Fi, where the carrier asks for the mobile number, and waits for the home tab. */
    private static FragmentTabs launchOnWifi() throws Exception {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The arguments are the detailed state, the network type Wi-Fi, subtype 0, available true
        // and state CONNECTED.
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        FragmentTabs main = AppRun.launch();
        // Waits until the home tab lists a known title before any test continues.
        AppRun.waitFor("the home tab", () -> AppRun.texts(main.findViewById(R.id.fragment_container)).contains("The Quiet Harbor"));
        return main;
    }

    @Test
    public void numbersOffTheCarrierAreRefused() throws Exception {
        FragmentTabs main = launchOnWifi();
        AppRun.signIn(main, "bentester", "ledger-1002");
        ShopFrontTest.tapBoomButton(main, 1);
        DetailRun.openFromHome(main, "Circuit Monthly February 2024", "Circuit Monthly");
        // Not a local number (ten digits from 0), then one the carrier does not serve; no text is sent.
        for (String[] wrong : new String[][]{{"12345", "invalid mobile number."}, {"0899999999", "This is not an AIS number."}}) {
            Purchases.tapRow(Purchases.options(main), 1);
            AppRun.waitFor("the number dialog", () -> shown(R.id.ais_number_edit) != null);
            Dialog number = shown(R.id.ais_number_edit);
            ((EditText) number.findViewById(R.id.ais_number_edit)).setText(wrong[0]);
            number.findViewById(R.id.ok_button).performClick();
            AppRun.waitFor(wrong[1], () -> wrong[1].equals(ShadowToast.getTextOfLatestToast()));
            // No text is recorded for a refused number, so the refusal happens before any code is
            // sent.
            assertTrue(LocalServer.shared().texts(wrong[0]).isEmpty());
        }
    }

    /** Taps the AIS price, gives the number and the code (null: the one just texted). */
    private static void payByPhone(FragmentTabs main, String code) throws Exception {
        Purchases.tapRow(Purchases.options(main), 1);
        AppRun.waitFor("the number dialog", () -> shown(R.id.ais_number_edit) != null);
        Dialog number = shown(R.id.ais_number_edit);
        ((EditText) number.findViewById(R.id.ais_number_edit)).setText(PHONE);
        number.findViewById(R.id.ok_button).performClick();
        AppRun.waitFor("the code dialog", () -> shown(R.id.ais_code_edit) != null);
        Dialog entry = shown(R.id.ais_code_edit);
        // The code dialog shows the number just given, which the check confirms before the code is
        // entered.
        assertEquals(PHONE, ((TextView) entry.findViewById(R.id.ais_phone_edit)).getText().toString());
        List<String> texts = LocalServer.shared().texts(PHONE);
        // The newest text is the last one recorded; its code is the word after its last space.
        String sms = texts.get(texts.size() - 1);
        ((EditText) entry.findViewById(R.id.ais_code_edit)).setText(code != null ? code : sms.substring(sms.lastIndexOf(' ') + 1));
        entry.findViewById(R.id.ok_button).performClick();
    }

    /** Confirms the purchase of the title. */
    private static void buy(String title) throws Exception {
        // android.R.id.button1 is an AlertDialog's positive button, so a shown dialog holding it
        // is taken as the confirmation.
        AppRun.waitFor("the confirmation", () -> shown(android.R.id.button1) != null);
        Dialog confirm = shown(android.R.id.button1);
        // The wording is matched exactly, including the two spaces before the title and the blank
        // line before the fee note.
        assertTrue(AppRun.texts(confirm.getWindow().getDecorView()).contains("Do you want to buy  " + title + "(excluded VAT)"
                + "\n\n**The content fee will be charged on your statement."));
        confirm.findViewById(android.R.id.button1).performClick();
    }

    private static Dialog shown(int id) {
        // ShadowDialog keeps dialogs shown earlier as well, so isShowing keeps the search to
        // dialogs still on screen; the first one holding the id is returned.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id) != null) {
                return d;
            }
        }
        return null;
    }
}
