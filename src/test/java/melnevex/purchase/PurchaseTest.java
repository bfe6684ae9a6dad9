/*
 * Buys an issue through PlayStore, which is bound before the app launches. The detail's Play
 * option starts BuyActivity, which sends Play's PendingIntent, and the test hands BuyActivity
 * Play's result through onActivityResult. A paid result reaches the redeem service and the
 * server's library; a cancelled one reaches neither. Restore purchases then sends every purchase
 * PlayStore holds.
 */
package melnevex.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.app.AppConfig;

import java.util.List;
import java.util.concurrent.TimeUnit;

import melnevex.AppRun;
import melnevex.LocalServerApp;
import melnevex.library.R;
import melnevex.libv3.service.play.billing.BuyActivity;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.purchase.PurchaseDialogFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * An issue bought on Google Play from its purchase options (the preview's buy button on
 * the issue's detail); Play's screen left without paying buys nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class PurchaseTest {

    @Test
    public void userBuysAnIssueOnGooglePlay() throws Exception {
        // Installed before launch, so the app's bind finds the store.
        PlayStore play = PlayStore.install();
        FragmentTabs main = AppRun.launch();
        AppRun.waitFor("the home tab", () -> AppRun.texts(main.findViewById(R.id.fragment_container)).contains("The Quiet Harbor"));
        AppRun.signIn(main, "bentester", "ledger-1002");

        // The promotion "Three issues free" opens Home and Garden Living March 2024; its options:
        // the shop's web and carrier prices and the Google Play one-price product.
        Purchases.openPromotion(main, 4);
        PurchaseDialogFragment options = Purchases.options(main);
        String issue = " | Home and Garden Living March 2024 | 79.00 THB";
        // Rows 0 and 1 are the shop's two prices for the issue; row 2 is the Play product, with
        // its price in the middle column.
        assertEquals(List.of(issue, issue, " | 79.00 THB | "), Purchases.rows(options));

        // Play's screen is left without paying: nothing is sent, nothing is bought.
        BuyActivity buy = buyOnPlay(main, options, 2);
        // Cancelled with null data: no purchase is recorded in PlayStore, and the library stays
        // without the issue.
        answer(buy, Activity.RESULT_CANCELED, null);
        assertTrue(buy.isFinishing());
        assertFalse(Purchases.library(1002).contains("M3002-2403"));

        // Paid this time: the purchase goes to the redeem service and the issue to the library.
        buy = buyOnPlay(main, Purchases.options(main), 2);
        // pay records the purchase in Play and returns the data handed to the buy screen.
        answer(buy, Activity.RESULT_OK, play.pay("order-1"));
        AppRun.waitFor("the redeem", () -> "Success.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(AppConfig.purchased);
        assertTrue(Purchases.library(1002).contains("M3002-2403"));

        // Settings' Restore purchases sends Play's purchases again: the one the app bought is given
        // back; one Play sold outside the app's purchase check is refused and stays unrestored.
        play.getBuyIntent(3, main.getPackageName(), play.skus.get(0), "inapp", "");
        play.pay("order-2");
        View restore = Purchases.openSettingsPage(main, "Restore purchases");
        restore.findViewById(R.id.restoreButton).performClick();
        ListView rows = restore.findViewById(R.id.listView);
        // Both purchases are listed, and the second one's failure shows as a RequestFailure toast.
        AppRun.waitFor("the restore", () -> AppConfig.restorePurchased && rows.getChildCount() == 2
                && ShadowToast.getTextOfLatestToast().startsWith("RequestFailure"));
        // Only the first row, the purchase the app made, shows its status text.
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.statusTextView).getVisibility());
        assertEquals(View.INVISIBLE, rows.getChildAt(1).findViewById(R.id.statusTextView).getVisibility());
    }

    /** Taps the option and follows the app to its Google Play buy screen, which asks Play for the purchase. */
    private static BuyActivity buyOnPlay(FragmentTabs main, PurchaseDialogFragment options, int row) throws Exception {
        Purchases.tapRow(options, row);
        Intent[] next = new Intent[1];
        AppRun.waitFor("the buy screen", () -> {
            next[0] = shadowOf(main).getNextStartedActivity();
            // getComponent is checked for null before its class name is compared, since a started
            // intent may have no component.
            return next[0] != null && next[0].getComponent() != null
                    && BuyActivity.class.getName().equals(next[0].getComponent().getClassName());
        });
        BuyActivity buy = Robolectric.buildActivity(BuyActivity.class, next[0]).setup().get();
        // The buy screen has sent Play's PendingIntent once an intent sender request is recorded
        // for it.
        AppRun.waitFor("Play's screen", () -> shadowOf(buy).getLastIntentSenderRequest() != null);
        return buy;
    }

    /** Play's screen answers the buy screen, as the phone hands its result back. */
    private static void answer(BuyActivity buy, int resultCode, Intent data) throws Exception {
        // onActivityResult is protected, so it is called by reflection. 1001 is also the request
        // code PlayStore gives its buy PendingIntent.
        ReflectionHelpers.callInstanceMethod(Activity.class, buy, "onActivityResult",
                ClassParameter.from(int.class, 1001), ClassParameter.from(int.class, resultCode), ClassParameter.from(Intent.class, data));
        // Gives the handling of the result 100 ms of looper time.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }
}
