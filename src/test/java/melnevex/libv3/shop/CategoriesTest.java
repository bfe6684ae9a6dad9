/*
 * Checks the drawer's category and browse screens against the local server. A category lists its
 * books in the server's order and re-sorts through the sort bar. A guest's follow tap only shows a
 * login toast, while a signed-in user toggles Follow and Following. Browse lists authors on its
 * first page and magazines on its second, and tapping one lists its books or issues. The tests
 * share openBrowse and followButton, and use ShopFrontTest's lookups.
 */
package melnevex.libv3.shop;

import static melnevex.libv3.shop.ShopFrontTest.clickItem;
import static melnevex.AppRun.find;
import static melnevex.libv3.shop.ShopFrontTest.shown;
import static melnevex.libv3.shop.ShopFrontTest.shownOf;
import static melnevex.libv3.shop.ShopFrontTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import java.util.List;
import java.util.concurrent.TimeUnit;

import melnevex.AppRun;
import melnevex.LocalServerApp;
import melnevex.library.R;
import melnevex.libv3.ui.base.FragmentTabs;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The drawer's Categories and Browse open the server's categories and lists; a category
 * is followed and unfollowed from its row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class CategoriesTest {

    /**
     * These are the category's books in the order the server first lists them, and the same array
     * filters the screen's texts through shownOf.
     */
    private static final String[] FICTION = {"Starlight Engines", "The Quiet Harbor", "Midnight Accounts", "Paper Boats"};

    @Test
    public void categoryListsItsBooksInTheOrderPicked() throws Exception {
        FragmentTabs main = AppRun.launch();
        View content = main.findViewById(R.id.fragment_container);
        waitForText(content, "The Quiet Harbor");

        // The number picks the drawer row whose screen lists the categories.
        AppRun.tapDrawerRow(main, 99023);
        waitForText(content, "Business");
        clickItem(content, "Fiction");
        waitForText(content, "Paper Boats");
        assertEquals(List.of(FICTION), shownOf(content, FICTION));

        // The sort bar asks the server for the list in another order.
        shown(content, "Title").performClick();
        AppRun.waitFor("by title", () -> shownOf(content, FICTION).get(0).equals("Midnight Accounts"));
        assertEquals(List.of("Midnight Accounts", "Paper Boats", "Starlight Engines", "The Quiet Harbor"),
                shownOf(content, FICTION));
        // Price ordering gives a different first title, which the wait uses to detect the reload.
        shown(content, "Price").performClick();
        AppRun.waitFor("by price", () -> shownOf(content, FICTION).get(0).equals("Starlight Engines"));
        assertEquals(List.of("Starlight Engines", "Paper Boats", "The Quiet Harbor", "Midnight Accounts"),
                shownOf(content, FICTION));
    }

    @Test
    public void categoryIsFollowedAndUnfollowed() throws Exception {
        FragmentTabs main = AppRun.launch();
        View content = main.findViewById(R.id.fragment_container);
        waitForText(content, "The Quiet Harbor");
        AppRun.tapDrawerRow(main, 99023);
        waitForText(content, "Fiction");
        // A guest is asked to log in first.
        followButton(content, "Fiction").performClick();
        // The tap shows only a toast, and the button is not checked here.
        assertEquals("Please login first.", ShadowToast.getTextOfLatestToast());

        AppRun.signIn(main, "ben.tester@example.com", "ledger-1002");
        // Signing in reloads the screen, so the row is awaited again before its button is found.
        waitForText(content, "Fiction");
        followButton(content, "Fiction").performClick();
        // The button's own text flips between Follow and Following as the server answers.
        AppRun.waitForTicking("the follow", () -> followButton(content, "Fiction").getText().toString().equals("Following"));
        followButton(content, "Fiction").performClick();
        AppRun.waitForTicking("the unfollow", () -> followButton(content, "Fiction").getText().toString().equals("Follow"));

        // The Library lists what Ben still follows (Lena Varga's books), not the fiction.
        AppRun.tapDrawerRow(main, 99039);
        AppRun.waitForTicking("the Library", () -> AppRun.texts(content).contains("Starlight Engines"));
        // The unfollowed category's books must not appear in the Library.
        assertFalse(AppRun.texts(content).contains("The Quiet Harbor"));
    }

    private static TextView followButton(View content, String category) {
        // The button lives in the same row as the category's title, so it is looked up from the
        // title's parent. If the title is not shown, shown returns null and getParent throws
        // NullPointerException.
        return ((View) shown(content, category).getParent()).findViewById(R.id.menuButton);
    }

    @Test
    public void browseListsAnAuthorsBooks() throws Exception {
        FragmentTabs main = AppRun.launch();
        View content = main.findViewById(R.id.fragment_container);
        waitForText(content, "The Quiet Harbor");
        openBrowse(main);
        waitForText(content, "Mira Solberg");
        clickItem(content, "Mira Solberg");
        // Her books, from the list her widget holds.
        waitForText(content, "Paper Boats");
        assertTrue(AppRun.texts(content).contains("The Quiet Harbor"));
    }

    private static void openBrowse(FragmentTabs main) {
        ((DrawerLayout) main.findViewById(R.id.main_drawer)).openDrawer(GravityCompat.START, false);
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.main_drawer_list).findViewById(R.id.shortcut_browse).performClick();
        // Advancing the looper by 400 ms runs work the click posted with a delay, so the browse
        // screen is present when the test goes on.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
    }

    @Test
    public void browseListsAMagazinesIssues() throws Exception {
        FragmentTabs main = AppRun.launch();
        View content = main.findViewById(R.id.fragment_container);
        waitForText(content, "The Quiet Harbor");

        // The drawer's Browse tile: authors of books, and magazines on the second page.
        openBrowse(main);
        waitForText(content, "Mira Solberg");
        // The second page of the browse pager holds the magazines.
        find(content, ViewPager.class).setCurrentItem(1);
        waitForText(content, "Home and Garden Living");
        // Tapping the magazine lists its issues, each shown with the magazine's name.
        clickItem(content, "Circuit Monthly");
        waitForText(content, "Circuit Monthly March 2024");
        assertTrue(AppRun.texts(content).contains("Circuit Monthly April 2024"));
    }
}
