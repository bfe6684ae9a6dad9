/*
 * Drives the app's purchase screens as a user would, and asks the local server what a user owns.
 * Screen lookups walk every fragment of the main activity, nested child fragments included, so
 * pages and dialogs hosted inside other fragments are found. options chains the detail, the
 * preview and the options dialog by waiting on each in turn. library and owns skip the UI and read
 * the server's library over HTTP with the signed-in session's token, so a sign-in must come first.
 */
package melnevex.purchase;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import melnevex.AppRun;
import melnevex.library.R;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.purchase.PurchaseDialogFragment;
import org.robolectric.shadows.ShadowLooper;
import stubs.server.LocalServer;

/** What the purchase tests do as a user: open an item, its purchase options, a row. */
public final class Purchases {

    private Purchases() {
    }

    /** The user's library as the server lists it (the item codes it holds, as JSON text), asked with the session's token. */
    public static String library(int userId) throws Exception {
        // Needs a signed-in session, since the request is authorised with that user's access
        // token.
        String token = melnevex.lib.ookbeeme.service.SessionManager.getInstance().getSession().getUser().getToken().getAccessToken();
        HttpURLConnection get = (HttpURLConnection) new URL(LocalServer.shared().baseUrl("userlibrary") + "user/" + userId
                + "/app/Melnevex/library/all").openConnection();
        // The token goes in quotes after token=, in one Authorization header.
        get.setRequestProperty("Authorization", "Token token=\"" + token + "\"");
        // getInputStream throws for an error status, so a refused request surfaces as an exception
        // rather than as an empty library.
        try (InputStream in = get.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return bytes.toString(StandardCharsets.UTF_8);
        }
    }

    /** Whether the server's library of the user holds the code. */
    static boolean owns(int userId, String code) {
        try {
            // A plain substring search of the JSON text: the code appearing anywhere in the body
            // counts as owned.
            return library(userId).contains(code);
        } catch (Exception e) {
            // A failed request fails the test as an assertion error rather than returning false.
            throw new AssertionError(e);
        }
    }

    /** Opens the promotions from the drawer and taps the banner at the index (newest first). */
    static void openPromotion(FragmentTabs main, int index) throws Exception {
        AppRun.tapDrawerRow(main, 99022);
        RecyclerView banners = main.findViewById(R.id.promotion_recycler);
        // Rows arrive after the promotions load, so this waits until there are more children than
        // the index; index 2 needs at least three laid-out banners.
        AppRun.waitFor("the promotions", () -> banners.getChildCount() > index);
        banners.getChildAt(index).performClick();
    }

    /**
     * On an issue's detail, taps Add to cart, then in the preview that opens the buy button once
     * a page has come, and returns the purchase options shown.
     */
    static PurchaseDialogFragment options(FragmentTabs main) throws Exception {
        // Each step waits for a visible view with the id in any fragment, because the detail, the
        // preview and the dialog appear asynchronously and each tap needs the previous screen's
        // view.
        AppRun.waitFor("the detail's Add to cart", () -> shown(main, R.id.add_to_cart_button) != null);
        shown(main, R.id.add_to_cart_button).performClick();
        AppRun.waitFor("the preview's buy button", () -> shown(main, R.id.trial_button) != null);
        shown(main, R.id.trial_button).performClick();
        // The dialog alone is not enough: its list must hold at least one row, or callers reading
        // or tapping rows would find none.
        AppRun.waitFor("the purchase options", () -> dialog(main) != null && rows(dialog(main)).size() > 0);
        return dialog(main);
    }

    static PurchaseDialogFragment dialog(FragmentTabs main) {
        for (Fragment f : fragments(main.getSupportFragmentManager().getFragments())) {
            // Only a resumed dialog with a view counts, so one still being torn down after a
            // dismiss is skipped.
            if (f instanceof PurchaseDialogFragment && f.getView() != null && f.isResumed()) {
                return (PurchaseDialogFragment) f;
            }
        }
        return null;
    }

    /** The rows of the options list, each its texts joined by " | ". */
    static List<String> rows(PurchaseDialogFragment dialog) {
        ListView list = dialog.getView().findViewById(R.id.purchase_list);
        List<String> rows = new ArrayList<>();
        // Uses the list's current children, so only rows laid out on screen are returned.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(String.join(" | ", AppRun.texts(list.getChildAt(i))));
        }
        return rows;
    }

    /** Taps the cover of the option's row, as a user picks an option. */
    static void tapRow(PurchaseDialogFragment dialog, int row) {
        ListView list = dialog.getView().findViewById(R.id.purchase_list);
        // The row is a child index of the ListView, counted from the first visible row, not an
        // adapter position.
        list.getChildAt(row).findViewById(R.id.purchase_cover).performClick();
    }

    /** Opens the settings from the drawer's Account row and taps the page of the title in its Account group. */
    static View openSettingsPage(FragmentTabs main, String title) {
        AppRun.tapDrawerRow(main, 99044);
        // Runs pending main-looper tasks so the settings dialog fragment is attached before it is
        // looked up by its tag.
        ShadowLooper.idleMainLooper();
        View settings = main.getSupportFragmentManager().findFragmentByTag("SETTINGS_DIALOG").getView();
        ExpandableListView menu = settings.findViewById(R.id.menu_list);
        // Only group 0 is expanded, so titles in other groups are never matched.
        menu.expandGroup(0);
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (AppRun.texts(menu.getChildAt(i)).contains(title)) {
                // performItemClick needs a flat list position, so the child index is offset by the
                // first visible position; child 2 with the first visible at 0 gives position 2.
                int position = menu.getFirstVisiblePosition() + i;
                menu.performItemClick(menu.getChildAt(i), position, menu.getItemIdAtPosition(position));
            }
        }
        ShadowLooper.idleMainLooper();
        return settings;
    }

    private static View shown(FragmentTabs main, int id) {
        for (Fragment f : fragments(main.getSupportFragmentManager().getFragments())) {
            // Fragments without a view yet are skipped rather than dereferenced.
            View v = f.getView() == null ? null : f.getView().findViewById(id);
            // isShown requires the view and every ancestor to be visible, so a hidden button in a
            // background fragment is passed over.
            if (v != null && v.isShown()) {
                return v;
            }
        }
        return null;
    }

    private static List<Fragment> fragments(List<Fragment> top) {
        List<Fragment> all = new ArrayList<>();
        for (Fragment f : top) {
            all.add(f);
            // Child managers are read only for added fragments; the walk is depth-first, with each
            // parent listed before its children.
            if (f.isAdded()) {
                all.addAll(fragments(f.getChildFragmentManager().getFragments()));
            }
        }
        return all;
    }
}
