/*
 * Robolectric tests of following, across the drawer's Library and Browse screens. The first test
 * signs in and waits for the Library's eBook page to list the followed titles. The second opens
 * Browse, follows an author and a publisher from their detail pages, unfollows the author, then
 * checks the Library. toggleFollow opens a row's detail and waits for the follow label to change
 * and its progress view to hide. books reads the listed items from a private field by reflection,
 * in a fragment found by a depth-first walk.
 */
package melnevex.social;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static melnevex.AppRun.find;
import static melnevex.libv3.shop.ShopFrontTest.clickItem;
import static melnevex.libv3.shop.ShopFrontTest.waitForText;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import melnevex.AppRun;
import melnevex.LocalServerApp;
import melnevex.library.R;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.follow.BaseFollowListFragment;
import melnevex.libv3.ui.follow2.FollowWidgetListFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The drawer's Library (LibraryTabsFragment) lists on its eBook page what the user's
 * followed authors and categories publish; Browse's author and publisher details follow and
 * unfollow.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class FollowTest {

    @Test
    public void libraryListsTheBooksOfWhatTheUserFollows() throws Exception {
        FragmentTabs main = AppRun.launch();
        AppRun.signIn(main, "ann.reader@example.com", "harbor-1001");

        // Ann follows Mira Solberg and Fiction: their books are listed, Tomas Okafor's business
        // book is not.
        AppRun.tapDrawerRow(main, 99039);
        // Waits on one title, then checks the rest: books by the followed author and the followed
        // category are present, and one by an unfollowed author is not.
        AppRun.waitForTicking("the eBook page", () -> books(main).contains("Paper Boats"));
        assertTrue(books(main).contains("The Quiet Harbor"));
        assertTrue(books(main).contains("Midnight Accounts"));
        assertFalse(books(main).contains("Ledger of Small Things"));
    }

    @Test
    public void browseFollowsAnAuthorAndAPublisherAndUnfollows() throws Exception {
        FragmentTabs main = AppRun.launch();
        View content = main.findViewById(R.id.fragment_container);
        AppRun.signIn(main, "ben.tester@example.com", "ledger-1002");
        ((DrawerLayout) main.findViewById(R.id.main_drawer)).openDrawer(GravityCompat.START, false);
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.main_drawer_list).findViewById(R.id.shortcut_browse).performClick();
        // Advances the main looper 400 ms after the tap, so the Browse screen is in place before
        // waiting on its texts.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);

        // An author on the Books page, then a publisher: each row opens its detail, whose button
        // follows it.
        waitForText(content, "Tomas Okafor");
        // The same list view serves both authors and publishers; the spinner switches what it
        // shows.
        View list = find(content, StickyListHeadersListView.class);
        toggleFollow(content, list, "Tomas Okafor", "Ledger of Small Things", "Unfollow");
        // Selection 1 lists publishers and 0 lists authors, as the waits that follow confirm.
        find(content, Spinner.class).setSelection(1);
        AppRun.waitForTicking("the publishers", () -> AppRun.texts(list).contains("Blue Harbor Books"));
        toggleFollow(content, list, "Blue Harbor Books", "Paper Boats", "Unfollow");
        // Tomas Okafor again: unfollowed. (The server keeps what users do for the whole run; no
        // other test reads Ben's follows.)
        find(content, Spinner.class).setSelection(0);
        AppRun.waitForTicking("the authors", () -> AppRun.texts(list).contains("Tomas Okafor"));
        // Tapping follow on an author already followed unfollows it, so the label goes back to
        // Follow.
        toggleFollow(content, list, "Tomas Okafor", "Ledger of Small Things", "Follow");

        // The Library: the publisher's books; the unfollowed author's other book is not.
        AppRun.tapDrawerRow(main, 99039);
        AppRun.waitForTicking("the eBook page", () -> books(main).contains("Paper Boats"));
        // The unfollowed author's other title must be absent, which shows the unfollow took effect
        // in the Library.
        assertFalse(books(main).contains("Midnight Accounts"));
    }

    /** Opens the row's detail and taps its follow button; waits for the button to read the label. */
    private static void toggleFollow(View content, View list, String row, String book, String label) throws Exception {
        clickItem(list, row);
        // The title must match the row and the book must appear, so a stale detail from the
        // previous row is never tapped.
        AppRun.waitForTicking(row + "'s detail", () -> {
            View detail = content.findViewById(R.id.widgetTitle);
            return detail != null && ((TextView) detail).getText().toString().equals(row)
                    && AppRun.texts(content).contains(book);
        });
        content.findViewById(R.id.followButton).performClick();
        // Both a matching label and a hidden progress view are required, so the request has
        // finished before the next step.
        AppRun.waitForTicking(label, () -> ((TextView) content.findViewById(R.id.followLabel)).getText().toString().equals(label)
                && content.findViewById(R.id.followProgress).getVisibility() != View.VISIBLE);
    }

    /** The titles the Library's eBook page (its first page) lists. */
    private static List<String> books(FragmentTabs main) {
        List<String> titles = new ArrayList<>();
        for (Fragment f : all(main.getSupportFragmentManager(), new ArrayList<>())) {
            // Exact class match rather than instanceof, so subclasses are not read.
            if (f.getClass() == FollowWidgetListFragment.class) {
                try {
                    // displayedItems is private in BaseFollowListFragment, so it is read by
                    // reflection from the declaring class; a missing field fails as an
                    // AssertionError.
                    Field shown = BaseFollowListFragment.class.getDeclaredField("displayedItems");
                    shown.setAccessible(true);
                    for (Object item : (List<?>) shown.get(f)) {
                        titles.add(((WidgetInfo) item).getTitle());
                    }
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
                // Only the first matching fragment in walk order is read.
                return titles;
            }
        }
        // Empty when no list fragment is present yet, so the waits keep polling.
        return titles;
    }

    private static ArrayList<Fragment> all(FragmentManager fm, ArrayList<Fragment> out) {
        for (Fragment f : fm.getFragments()) {
            out.add(f);
            // Child managers are walked only for added fragments.
            if (f.isAdded()) {
                all(f.getChildFragmentManager(), out);
            }
        }
        return out;
    }
}
