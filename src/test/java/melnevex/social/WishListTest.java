/*
 * Robolectric tests of wishes, in the Following tab and the audiobook detail. The first test signs
 * in and opens the tab's Audio page. It removes and re-adds the wished audiobook from its detail,
 * adds a mature one from the shop's audio list after its warning, and removes that one again. The
 * second checks a guest's empty eBook page, then a signed-in user's two wished books. Fragments
 * are found by class through a depth-first walk; detail and books return null until their fragment
 * has a view, so polling lambdas never dereference a missing view.
 */
package melnevex.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.GridView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import melnevex.AppRun;
import melnevex.LocalServerApp;
import melnevex.library.R;
import melnevex.libv3.ui.audio.info.AudioBookDetailFragment;
import melnevex.libv3.ui.audio.info.AudioInfoFragment;
import melnevex.libv3.ui.audiowishlist.AudioWishListFragment;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.TabItem;
import melnevex.libv3.ui.following.FollowingTabFragment;
import melnevex.libv3.ui.base.screens.AppStateHolder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The Following tab (the drawer's Favorites) lists the user's wished books and audio; the
 * audio detail shows and changes the wish.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class WishListTest {

    @Test
    public void userListsAudioWishesAndRemovesAndAddsOneFromItsDetail() throws Exception {
        FragmentTabs main = AppRun.launch();
        AppRun.signIn(main, "ann.reader@example.com", "harbor-1001");

        // The Following tab, its Audio page: Ann's wish list.
        main.findViewById(R.id.tab_fifth).performClick();
        // The Audio title exists only once the strip is built, so page is polled before it is
        // clicked.
        AppRun.waitForTicking("the Following tab's pages", () -> page(main, "Audio") != null);
        page(main, "Audio").performClick();
        AppRun.waitForTicking("the audio wish list", () -> AppRun.texts(grid(main)).toString().contains("The Quiet Harbor (Audio)"));
        // Exactly one wished audiobook before the test changes anything.
        assertEquals(1, grid(main).getAdapter().getCount());
        // Its price, asked of the price host by its product id.
        assertTrue(AppRun.texts(grid(main)).toString(), AppRun.texts(grid(main)).contains("179.00 THB"));

        // Its detail shows the wish: the remove button.
        grid(main).performItemClick(grid(main).getChildAt(0), 0, 0);
        // Polls until the detail has a view and shows the remove button, which marks the book as
        // wished.
        AppRun.waitForTicking("the audiobook's detail", () -> detail(main) != null && shown(main, R.id.remove_wishlist_button));
        // Checking the add button as well shows the detail is in exactly one state.
        assertTrue(!shown(main, R.id.add_wishlist_button));

        // Removed from the detail: the add button comes back.
        detail(main).getView().findViewById(R.id.remove_wishlist_button).performClick();
        AppRun.waitForTicking("the removal", () -> shown(main, R.id.add_wishlist_button));
        // The toast text is checked once the buttons have swapped.
        assertEquals("Remove Wishlist Success", ShadowToast.getTextOfLatestToast());

        // Added again from the detail.
        detail(main).getView().findViewById(R.id.add_wishlist_button).performClick();
        AppRun.waitForTicking("the wish", () -> shown(main, R.id.remove_wishlist_button));
        assertEquals("Add Wishlist Success", ShadowToast.getTextOfLatestToast());
        // The detail is a DialogFragment and is dismissed so the tab bar can be tapped again.
        closeDetail(main);

        // A second one, from its detail in the shop's audio list (a mature one: the warning first).
        openBoomItem(main, 3);
        View content = main.findViewById(R.id.fragment_container);
        // The shop list's second row reads "2. ..." in its text, so child 1 is the audiobook to
        // open.
        AppRun.waitForTicking("the paid audiobooks", () -> AppRun.texts(content).contains("2. Engines of Dawn"));
        ListView shop = (ListView) AppRun.find(content, ListView.class);
        // The child index equals the adapter position only while the list is scrolled to its top.
        shop.performItemClick(shop.getChildAt(1), 1, 1);
        // A mature item shows an alert first; its positive button goes on to the detail.
        AppRun.waitForTicking("the warning", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.waitForTicking("its detail", () -> shown(main, R.id.add_wishlist_button));
        detail(main).getView().findViewById(R.id.add_wishlist_button).performClick();
        AppRun.waitForTicking("the second wish", () -> shown(main, R.id.remove_wishlist_button));
        closeDetail(main);

        // Both are listed; the second one is removed again from its detail.
        main.findViewById(R.id.tab_fifth).performClick();
        AppRun.waitForTicking("the two wishes", () -> AppRun.texts(grid(main)).toString().contains("Engines of Dawn"));
        // The grid now holds both wishes, the earlier one and the new one.
        assertEquals(2, grid(main).getAdapter().getCount());
        grid(main).performItemClick(grid(main).getChildAt(1), 1, 1);
        // Checks isShowing rather than non-null, because the earlier, dismissed warning stays the
        // latest dialog until a new one opens.
        AppRun.waitForTicking("the warning again", () -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.waitForTicking("its detail again", () -> shown(main, R.id.remove_wishlist_button));
        detail(main).getView().findViewById(R.id.remove_wishlist_button).performClick();
        AppRun.waitForTicking("the second removal", () -> shown(main, R.id.add_wishlist_button));
    }

    @Test
    public void favoritesListTheWishedBooks() throws Exception {
        FragmentTabs main = AppRun.launch();
        // A guest's Favorites: the eBook page shows that nothing is there.
        AppRun.tapDrawerRow(main, 99029);
        // A guest's eBook page shows its empty text rather than a list.
        AppRun.waitForTicking("the guest's eBook page", () -> books(main) != null
                && books(main).getView().findViewById(R.id.empty_text).getVisibility() == View.VISIBLE);

        // Signed in, the drawer's Favorites opens the Following screen: Ann's two wished books.
        AppRun.tapDrawerRow(main, 99039);
        AppRun.signIn(main, "ann.reader@example.com", "harbor-1001");
        ((DrawerLayout) main.findViewById(R.id.main_drawer)).openDrawer(GravityCompat.START, false);
        ListView drawer = main.findViewById(R.id.main_drawer_list);
        // Idles so the drawer list has laid out its rows before they are read.
        ShadowLooper.idleMainLooper();
        // Finds the row by its TabItem id among the adapter items, whether or not the row is on
        // screen.
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            Object row = drawer.getAdapter().getItem(i);
            if (row instanceof TabItem && ((TabItem) row).getId() == 99029) {
                // getChildAt needs a child index, so the adapter position is shifted by the first
                // visible position.
                drawer.performItemClick(drawer.getChildAt(i - drawer.getFirstVisiblePosition()), i, i);
            }
        }
        // (Its Audio page's rows tick: the looper is run as waitForTicking runs it.)
        AppRun.waitForTicking("the wished books", () -> books(main) != null
                && AppRun.texts(books(main).getView()).contains("Ledger of Small Things"));
        // The data provider's title tells which screen the Following tab is showing.
        assertEquals("Favorites", AppStateHolder.getInstance().getDataProvider().getTitle());
        assertTrue(AppRun.texts(books(main).getView()).contains("Field Notes on Rain"));
        // Exactly two wished books are in the grid.
        assertEquals(2, ((GridView) books(main).getView().findViewById(R.id.grid_view)).getAdapter().getCount());
    }

    /** The Following screen's eBook page: the wished books. */
    private static Fragment books(FragmentTabs main) {
        Fragment page = find(main.getSupportFragmentManager(), FollowingTabFragment.class);
        // Null until the fragment has a view, so polling lambdas can call getView on the result.
        return page == null || page.getView() == null ? null : page;
    }

    /** Closes the audiobook's detail dialog. */
    private static void closeDetail(FragmentTabs main) {
        ((DialogFragment) find(main.getSupportFragmentManager(), AudioInfoFragment.class)).dismiss();
    }

    /** Taps the shop button of the tab bar, then its boom item at the index. */
    private static void openBoomItem(FragmentTabs main, int index) {
        // After the tap, the boom menu is taken as the decor view's last child.
        AppRun.find(main.findViewById(R.id.boom_holder), com.nightonke.boommenu.BoomMenuButton.class).performClick();
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        // The menu's first child holds the buttons in rows of three: index 3 is row 1, column 0,
        // and index 5 would be row 1, column 2.
        ViewGroup rows = (ViewGroup) ((ViewGroup) decor.getChildAt(decor.getChildCount() - 1)).getChildAt(0);
        ((ViewGroup) rows.getChildAt(index / 3)).getChildAt(index % 3).performClick();
    }


    /** The tab strip's page title of the Following tab. */
    private static View page(FragmentTabs main, String title) {
        View strip = main.findViewById(R.id.tab_strip);
        // The strip may not exist before the tab has loaded; null lets the wait keep polling.
        if (strip == null) {
            return null;
        }
        java.util.ArrayList<View> views = new java.util.ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the title, ignoring case.
        strip.findViewsWithText(views, title, View.FIND_VIEWS_WITH_TEXT);
        return views.isEmpty() ? null : views.get(0);
    }

    private static GridView grid(FragmentTabs main) {
        Fragment list = find(main.getSupportFragmentManager(), AudioWishListFragment.class);
        // Reached only once the Audio page is open, since the fragment and its view must already
        // exist here.
        return list.getView().findViewById(R.id.gridView);
    }

    private static Fragment detail(FragmentTabs main) {
        Fragment f = find(main.getSupportFragmentManager(), AudioBookDetailFragment.class);
        return f == null || f.getView() == null ? null : f;
    }

    private static boolean shown(FragmentTabs main, int id) {
        Fragment f = detail(main);
        View v = f == null ? null : f.getView().findViewById(id);
        // Only VISIBLE counts; INVISIBLE and GONE both read as not shown.
        return v != null && v.getVisibility() == View.VISIBLE;
    }

    private static Fragment find(FragmentManager fm, Class<?> type) {
        for (Fragment f : fm.getFragments()) {
            // A matching fragment is returned before its children are searched, depth-first in
            // manager order.
            if (type.isInstance(f)) {
                return f;
            }
            // Child managers are searched only for added fragments.
            Fragment inner = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }
}
