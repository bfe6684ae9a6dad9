package melnevex.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.AppConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import melnevex.AppRun;
import melnevex.LocalServerApp;
import melnevex.library.R;
import melnevex.libv3.ui.base.FragmentTabs;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Promo codes from the drawer and from a melnevex://u/r/ link, and the promotions list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class PromoCodeTest {

    /** The drawer's Coupon row (NavigationDrawer 99048, FragmentTabs 920), shown to a signed-in user. */
    private static final int COUPON = 99048;

    @Test
    public void userRedeemsCodesAndSeesRunningPromotions() throws Exception {
        FragmentTabs main = AppRun.launch();
        AppRun.signIn(main, "annreader", "harbor-1001");

        // An unknown code: the server says so and nothing is redeemed.
        submit(main, "NOPE-1");
        await("the refusal", () -> ShadowToast.getTextOfLatestToast() != null && !"Sending...".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("The code NOPE-1 is not valid.", ShadowToast.getTextOfLatestToast());

        // The code of the promotion "A book on us" puts its book in the library.
        submit(main, "ledger-gift");
        await("the success alert", () -> alertText().contains("Ledger of Small Things is now in your library."));
        assertTrue(AppConfig.redeemed);

        // A second code through the link a promotion shares, opened as the phone opens links.
        // The app asks first, as for any link, whether to go on to content that may be mature.
        FragmentTabs linked = openLink("melnevex://u/r/GARDEN-3");
        AppRun.waitFor("the content warning", () -> alertText().contains("mature content"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await("the link's success alert", () -> alertText().contains("Your Home and Garden Living subscription has started."));
        assertTrue(AppConfig.promotionRedeemed);

        // The promotions list: the running promotions, newest first (each with the time it has
        // left); the one that ended and the one not yet begun are left out. These are the first six.
        AppRun.tapDrawerRow(linked, 99022);
        RecyclerView banners = linked.findViewById(R.id.promotion_recycler);
        AppRun.waitFor("the promotions", () -> banners.getChildCount() > 2);
        List<String> left = new ArrayList<>();
        for (String text : AppRun.texts(banners)) {
            if (text.startsWith("Ends in")) left.add(text);
        }
        assertEquals(List.of("Ends in 29 days", "Ends in 4 days", "Ends in 1 days", "Ends in 59 days", "Ends in 59 days",
                "Ends in 19 days"), left.subList(0, 6));
    }

    /** Waits as AppRun.waitFor does, four times as long: the library service answers on its own thread. */
    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; ; i++) {
            try {
                AppRun.waitFor(what, condition);
                return;
            } catch (AssertionError e) {
                if (i == 3) {
                    throw e;
                }
            }
        }
    }

    /** Opens the drawer's code dialog, types the code and the user's e-mail, and submits. */
    private static void submit(FragmentTabs main, String code) {
        ShadowToast.reset();
        AppRun.tapDrawerRow(main, COUPON);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no code dialog", dialog);
        ((EditText) dialog.findViewById(R.id.edit_id)).setText("ann.reader@example.com");
        ((EditText) dialog.findViewById(R.id.edit_code)).setText(code);
        dialog.findViewById(R.id.btn_submit).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    private static String alertText() {
        Dialog alert = ShadowDialog.getLatestDialog();
        if (alert == null || !alert.isShowing()) {
            return "";
        }
        TextView message = alert.findViewById(android.R.id.message);
        return message == null ? AppRun.texts(alert.getWindow().getDecorView()).toString() : message.getText().toString();
    }

    private static FragmentTabs openLink(String link) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(app.getPackageName());
        view.setClassName(app, app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        @SuppressWarnings("unchecked")
        Activity first = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(view.getComponent().getClassName()), view)
                .setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent next = shadowOf(first).getNextStartedActivity();
        return Robolectric.buildActivity(FragmentTabs.class, next).setup().get();
    }
}
