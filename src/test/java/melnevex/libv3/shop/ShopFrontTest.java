/*
 * Tests the shop front's books page against the local server and provides static view helpers that
 * other tests import. Both tests launch the main tabs and open the books page through the tab
 * bar's boom menu. One follows a banner's See all to a book's detail; the other forces a refresh
 * while the server's shop handler is removed and checks that the spinner stops. The helpers walk
 * the view tree depth-first: shown finds a visible TextView with the exact text, tryClickItem
 * clicks the visible list row holding it, and detailTexts reads the open detail dialog's texts.
 */
package melnevex.libv3.shop;

import static melnevex.AppRun.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.nightonke.boommenu.BoomMenuButton;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import melnevex.AppRun;
import melnevex.LocalServerApp;
import melnevex.lib.analytics.AdapterNotifier;
import melnevex.lib.analytics.AnalyticsEvent;
import melnevex.library.R;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.feature.book.BookFeaturedFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import stubs.server.LocalServer;

/** The shop front's pages list the server's widgets; a list and an item open from them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class ShopFrontTest {

    @Test
    public void booksPageListsItsSectionsAndOpensAnItem() throws Exception {
        FragmentTabs main = AppRun.launch();
        View content = main.findViewById(R.id.fragment_container);
        AppRun.waitFor("the home tab", () -> AppRun.texts(content).contains("The Quiet Harbor"));

        // Books, from the tab bar's centre button: the featured page's banner and rows.
        tapBoomButton(main, 0);
        // Highlights is the text that marks the featured page as loaded.
        AppRun.waitFor("the books page", () -> AppRun.texts(content).contains("Highlights"));
        List<String> page = AppRun.texts(content);
        assertTrue(page.toString(), page.containsAll(List.of("The Quiet Harbor", "Starlight Engines", "New releases")));

        // The banner's "See all" lists its two books; the second opens its detail.
        shown(content, "See all").performClick();
        // The list has replaced the page once Highlights is gone and the book's title is still
        // shown.
        AppRun.waitFor("the list", () -> !AppRun.texts(content).contains("Highlights")
                && AppRun.texts(content).contains("Starlight Engines"));
        clickItem(content, "Starlight Engines");
        AppRun.waitFor("the detail", () -> detailTexts(main).contains("Starlight Engines"));
        // The detail also shows the book's author, not only the title tapped.
        assertTrue(detailTexts(main).toString(), detailTexts(main).contains("Lena Varga"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void booksPageEndsARefreshThatFails() throws Exception {
        FragmentTabs main = AppRun.launch();
        View content = main.findViewById(R.id.fragment_container);
        AppRun.waitFor("the home tab", () -> AppRun.texts(content).contains("The Quiet Harbor"));
        tapBoomButton(main, 0);
        AppRun.waitFor("the books page", () -> AppRun.texts(content).containsAll(List.of("Featured", "Highlights")));
        // The featured fragment is fetched so that its update can be called directly and its
        // refresh layout found.
        BookFeaturedFragment featured = (BookFeaturedFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof BookFeaturedFragment).findFirst().get();
        SwipeRefreshLayout spinner = find(featured.getView(), SwipeRefreshLayout.class);

        // A refresh while the shop service is down: its failure takes the spinner away.
        Field field = LocalServer.class.getDeclaredField("services");
        field.setAccessible(true);
        Map<String, Object> services = (Map<String, Object>) field.get(LocalServer.shared());
        Object shop = services.remove("shop");
        List<String> calls = new CopyOnWriteArrayList<>();
        try {
            AppRun.recordingHttpCalls(calls, () -> {
                // Sends the fragment a RELOAD event, which starts the refresh under test.
                featured.update(AdapterNotifier.getInstance(), new AnalyticsEvent(AnalyticsEvent.RELOAD, null));
                // Both must hold, the spinner stopped and a 404 for GetWidgetInfo recorded, so a
                // refresh that never reached the server cannot pass.
                AppRun.waitFor("the failed refresh's end", () -> !spinner.isRefreshing()
                        && calls.stream().anyMatch(c -> c.startsWith("<-- 404") && c.contains("/shop/GetWidgetInfo")));
            });
        } finally {
            // Restores the shop handler even when the wait fails, so the shared server is whole
            // for later tests.
            services.put("shop", shop);
        }
    }

    /**
     * Opens the boom menu and taps its button at index. The menu's views are the decor view's last
     * child; its first child holds the rows, and buttons are children of the first row. Index 0
     * opens the books page.
     */
    public static void tapBoomButton(FragmentTabs main, int index) {
        find(main.findViewById(R.id.main_tab_bar), BoomMenuButton.class).performClick();
        ViewGroup root = (ViewGroup) main.getWindow().getDecorView();
        ViewGroup rows = (ViewGroup) ((ViewGroup) root.getChildAt(root.getChildCount() - 1)).getChildAt(0);
        ViewGroup row = (ViewGroup) rows.getChildAt(0);
        row.getChildAt(index).performClick();
    }

    /** The texts of the item detail dialog shown, or none. */
    public static List<String> detailTexts(FragmentTabs main) {
        // Takes the first dialog fragment whose class name starts with Detail and whose dialog
        // exists; an empty list means none is open.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && f.getClass().getSimpleName().startsWith("Detail")
                    && ((DialogFragment) f).getDialog() != null) {
                return AppRun.texts(((DialogFragment) f).getDialog().getWindow().getDecorView());
            }
        }
        return List.of();
    }

    /** Waits until the view shows the text, and names what it shows if it never does. */
    public static void waitForText(View view, String text) throws InterruptedException {
        // waitFor's message names only the text; rethrowing adds the view's texts, showing what
        // was there instead.
        try {
            AppRun.waitFor(text, () -> AppRun.texts(view).contains(text));
        } catch (AssertionError e) {
            throw new AssertionError("no " + text + " in " + AppRun.texts(view));
        }
    }

    /** The texts shown under the view that are among the given ones, in their order on screen. */
    public static List<String> shownOf(View view, String... texts) {
        // Works on a copy since retainAll changes the list; screen order and repeats are kept, so
        // shownOf(v, "B", "A") on a screen of A, C, B gives [A, B].
        List<String> shown = new ArrayList<>(AppRun.texts(view));
        shown.retainAll(List.of(texts));
        return shown;
    }


    /** The first shown TextView with the text. */
    public static TextView shown(View v, String text) {
        // Invisible or gone views are skipped with their whole subtree, so a hidden match is never
        // returned; children are tried in order, and the first match wins.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = shown(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the row of the first shown list holding the text, as a user's tap on it does. */
    public static void clickItem(View v, String text) {
        // Fails the test with the missing text when no visible row holds it.
        assertTrue("no row " + text, tryClickItem(v, text));
    }

    private static boolean tryClickItem(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return false;
        }
        // In a list, a child row holding the text is clicked through performItemClick with its
        // adapter position, first visible position plus child index: child 2 with 5 first visible
        // is position 7. Without a matching row, its children are searched below as plain groups.
        if (v instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v;
            for (int i = 0; i < list.getChildCount(); i++) {
                if (shown(list.getChildAt(i), text) != null) {
                    int position = list.getFirstVisiblePosition() + i;
                    return list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
                }
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (tryClickItem(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
