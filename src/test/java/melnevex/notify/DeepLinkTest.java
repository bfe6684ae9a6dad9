/*
 * Checks that links, push taps and banner taps open what they name, against the local server. Some
 * tests enter through helpers of Links; routesOpenTheirTabOrScreen hands links straight to
 * DeepLinkHandler with open(), which then runs the main looper for 100 ms. Results are read from
 * what appears afterwards: a detail dialog's texts, which fragment is visible, the next started
 * activity, a toast, a preference, or nothing at all. The promotions category test reads the
 * fragment's private fields by reflection to see its popup and the list it pages into.
 */
package melnevex.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

import melnevex.AppRun;
import melnevex.LocalServerApp;
import melnevex.lib.v3.storage.ParentalControlPrefs;
import melnevex.library.R;
import melnevex.libv3.service.shop.GetPromotionInfo;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.NotificationActivity;
import melnevex.libv3.ui.base.tabs.TopChartsFragment;
import melnevex.libv3.ui.notification.NotificationDialogFragment;
import melnevex.libv3.ui.promotion.PromotionFragment;
import melnevex.libv3.ui.skilllane.SkillLaneDetailActivity;
import melnevex.libv3.utilities.DeepLinkHandler;
import melnevex.libv3.utilities.SchemeExecutor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** melnevex: links, push messages and banner taps open what they name. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class DeepLinkTest {

    /**
     * Three entries in one run: a known book code, a push naming an audiobook, and an unknown
     * code; each answers the warning dialog with its positive button before the result is checked.
     */
    @Test
    public void linkAndPushOpenTheItemTheyName() throws Exception {
        // A link through the launcher: the mature-content warning, then the book's detail.
        FragmentTabs main = Links.openLink("melnevex://shop/book/issue?id=B1005");
        Links.answerAlert(AlertDialog.BUTTON_POSITIVE);
        AppRun.waitFor("the book's detail", () -> Links.detail(main).contains("Field Notes on Rain"));

        // A push whose notification is tapped: the audiobook's detail.
        Intent tap = Links.push("New audiobook", "melnevex://shop/audio/issue?id=5001");
        NotificationActivity note = Robolectric.buildActivity(NotificationActivity.class, tap).setup().get();
        // The notification activity is finished as soon as it is set up; the screen it starts is
        // built next.
        assertTrue(note.isFinishing());
        FragmentTabs next = Links.follow(note);
        Links.answerAlert(AlertDialog.BUTTON_POSITIVE);
        AppRun.waitFor("the audiobook's detail", () -> Links.detail(next).contains("The Quiet Harbor (Audio)"));

        // A link to a code the shop does not know: the app says so and opens nothing.
        FragmentTabs third = Links.openLink("melnevex://shop/book/issue?id=B9999");
        Links.answerAlert(AlertDialog.BUTTON_POSITIVE);
        AppRun.waitFor("the unknown code's message", () -> "Can't get info.".equals(ShadowToast.getTextOfLatestToast()));
        // With the unknown code, no detail dialog is open, so the detail texts are empty.
        assertTrue(Links.detail(third).isEmpty());
    }

    @Test
    public void bannerTapsOpenTheListAndTheItemTheyName() throws Exception {
        FragmentTabs main = AppRun.launch();
        Links.tapDrawerRow(main, 99022);
        RecyclerView banners = main.findViewById(R.id.promotion_recycler);
        // More than two banners are needed, since children 1 and 2 are tapped below.
        AppRun.waitFor("the promotions", () -> banners.getChildCount() > 2);

        // Newest first: "Free this week" lists the free books.
        banners.getChildAt(1).performClick();
        AppRun.waitFor("the free books", () -> AppRun.texts(main.findViewById(R.id.fragment_container))
                .containsAll(java.util.List.of("Starlight Engines", "Field Notes on Rain")));

        // Back to the banners; "Listen free" opens its audiobook.
        main.onBackPressed();
        // After Back, the recycler is looked up again rather than reused from before the list was
        // opened.
        AppRun.waitFor("the promotions again", () -> main.findViewById(R.id.promotion_recycler) != null
                && ((RecyclerView) main.findViewById(R.id.promotion_recycler)).getChildCount() > 2);
        ((RecyclerView) main.findViewById(R.id.promotion_recycler)).getChildAt(2).performClick();
        AppRun.waitFor("the audiobook's detail", () -> Links.detail(main).contains("Ten Calm Minutes"));
    }

    /** Picked on the banners' category menu, "Ending soon" orders the next pages too. */
    @Test
    public void pickedCategoryOrdersTheNextPages() throws Exception {
        FragmentTabs main = AppRun.launch();
        Links.tapDrawerRow(main, 99022);
        AppRun.waitFor("the promotions", () -> shown(main, PromotionFragment.class));
        // Keeps the last PromotionFragment found; its private fields are read by reflection below.
        PromotionFragment banners = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof PromotionFragment) banners = (PromotionFragment) f;
        }
        RecyclerView[] list = {null};
        // An adapter count of nine marks the first page as loaded.
        AppRun.waitFor("the promotions' first page", () -> (list[0] = main.findViewById(R.id.promotion_recycler)) != null
                && list[0].getAdapter().getItemCount() == 9);

        main.findViewById(R.id.promotion_category).performClick();
        Field popup = PromotionFragment.class.getDeclaredField("categoryPopup");
        popup.setAccessible(true);
        ((ListPopupWindow) popup.get(banners)).performItemClick(1);
        Field shownList = PromotionFragment.class.getDeclaredField("promotions");
        shownList.setAccessible(true);
        // The list reference is read once, so the waits below rely on the fragment filling this
        // same list as pages arrive.
        List<?> promotions = (List<?>) shownList.get(banners);
        // The first page holds nine, ending soonest first; scrolled to its end, the list adds the
        // tenth.
        AppRun.waitFor("the ending-soon page", () -> promotions.size() == 9
                && "Last day".equals(((GetPromotionInfo) promotions.get(0)).getTitle()));
        // Scrolling far past the end asks for the next page, which adds one promotion, for ten in
        // all.
        list[0].scrollBy(0, 100000);
        AppRun.waitFor("the next page", () -> promotions.size() == 10);
        assertEquals("Three issues free", ((GetPromotionInfo) promotions.get(9)).getTitle());
    }

    /** The routes DeepLinkHandler hands to the main screen; it lowercases the code they carry. */
    @Test
    public void routesOpenTheirTabOrScreen() throws Exception {
        FragmentTabs main = AppRun.launch();
        // Each route runs through open(), then the wait checks which fragment or dialog became
        // visible.
        open(main, "melnevex://topcharts/");
        AppRun.waitFor("the top charts tab", () -> shown(main, TopChartsFragment.class));

        open(main, "melnevex://u/sp/ABC123");
        AppRun.waitFor("the promotions tab", () -> shown(main, PromotionFragment.class));

        open(main, "melnevex://book/B1001");
        AppRun.waitFor("the book's detail", () -> Links.detail(main).contains("The Quiet Harbor"));

        open(main, "melnevex://message/inbox/3");
        AppRun.waitFor("the notification list", () -> shown(main, NotificationDialogFragment.class));

        // A widget link that is neither a list nor a sorted list opens nothing.
        Fragment tab = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        open(main, "melnevex://widget?id=0.feature_book");
        assertEquals(tab, main.getSupportFragmentManager().findFragmentById(R.id.fragment_container));

        // A bare web address, with no scheme, opens in the browser.
        open(main, "www.example.com/help");
        assertEquals("http://www.example.com/help", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void declinedWarningOpensNothingAndTurnsParentalControlOn() throws Exception {
        FragmentTabs main = Links.openLink("melnevex://shop/book/issue?id=B1005");
        Links.answerAlert(AlertDialog.BUTTON_NEGATIVE);
        // Two seconds of looper time let any queued opening run before the checks.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        assertTrue(Links.detail(main).isEmpty());
        // Declining the warning also switches parental control on in preferences.
        assertTrue(ParentalControlPrefs.isParentalControlEnabled(main));
    }

    @Test
    public void pushWithoutLinkOpensNothing() throws Exception {
        // A push with no link: the notification activity finishes and starts nothing.
        Intent tap = Links.push("Hello", null);
        NotificationActivity note = Robolectric.buildActivity(NotificationActivity.class, tap).setup().get();

        assertTrue(note.isFinishing());
        assertNull(shadowOf(note).getNextStartedActivity());
    }

    /** Course links: only the hint "skilllane" opens the course's detail screen. */
    @Test
    public void courseSchemeOpensTheCourseForItsHintOnly() throws Exception {
        FragmentTabs main = AppRun.launch();
        String course = "https://widgets.example/app/x/course/701";
        // The course address goes URI-encoded as the url parameter; the hint decides whether it
        // opens.
        SchemeExecutor.handleSchemeUri("melnevex://open?hint=skilllane&url=" + Uri.encode(course), main);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(SkillLaneDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(course, opened.getStringExtra("LINK_URL_KEY"));

        // A hint with a suffix and a missing hint are both tried; the one null check covers both
        // calls, since the first call's intent was already taken from the queue.
        SchemeExecutor.handleSchemeUri("melnevex://open?hint=skilllane.x&url=" + Uri.encode(course), main);
        SchemeExecutor.handleSchemeUri("melnevex://open?url=" + Uri.encode(course), main);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    private static void open(FragmentTabs main, String link) {
        // Passes only the link and the activity; every other argument is empty, null, zero or
        // false.
        DeepLinkHandler.openDeepLink(link, "", null, 0, main, null, 0, false);
        // 100 ms of main-looper time let posted navigation run before the caller checks.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /**
     * True only for a fragment of the type that is visible; one that is hidden or not added does
     * not count.
     */
    private static boolean shown(FragmentTabs main, Class<? extends Fragment> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isVisible()) {
                return true;
            }
        }
        return false;
    }
}
