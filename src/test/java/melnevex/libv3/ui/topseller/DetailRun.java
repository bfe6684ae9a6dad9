/*
 * Shared steps for the detail tests: find a tile by its title and click it through its
 * AdapterView, then wait for the DetailDialogFragment whose Showdetailebook shows the expected
 * title. It can also close those dialogs and find a shown fragment even when it is nested in
 * another fragment. Every lookup walks a view or fragment tree and returns null when nothing
 * matches, so callers poll through AppRun.waitFor until a match exists.
 */
package melnevex.libv3.ui.topseller;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import melnevex.AppRun;
import melnevex.library.R;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialog.DetailDialogFragment;
import melnevex.libv3.ui.feature.book.BookItemView;

/** Steps of the item-detail tests: a tile tapped on a shop screen, the detail dialog it opens. */
public final class DetailRun {

    private DetailRun() {
    }

    /** Taps the tile of the title in the screen's horizontal item rows. */
    static void tapTile(View screen, String title) {
        // The tile is the first BookItemView whose texts include the title as an exact entry.
        BookItemView tile = find(screen, BookItemView.class, title);
        AdapterView<?> row = (AdapterView<?>) tile.getParent();
        // indexOfChild counts only visible children, so the first visible position is added to get
        // the adapter position; a tile at child 2 with first visible position 4 is item 6.
        int position = row.indexOfChild(tile) + row.getFirstVisiblePosition();
        // Going through performItemClick runs the row's item click listener, with the position
        // also passed as the id.
        row.performItemClick(tile, position, position);
    }

    /** The home tab once its items show, then the detail of the tile of the title. */
    public static Showdetailebook openFromHome(FragmentTabs main, String tile, String title) throws InterruptedException {
        View home = main.findViewById(R.id.fragment_container);
        AppRun.waitFor("the home tab", () -> AppRun.texts(home).contains(tile));
        tapTile(home, tile);
        return detail(main, title);
    }

    /** The detail dialog once it shows the item's title. */
    static Showdetailebook detail(FragmentTabs main, String title) throws InterruptedException {
        AppRun.waitFor("the detail of " + title, () -> {
            Showdetailebook view = detailView(main);
            // The title_view text must equal the expected title, so a dialog still showing another
            // item does not end the wait.
            return view != null && title.equals(text(view, R.id.title_view));
        });
        // The view is looked up again because the lambda cannot hand its result back.
        return detailView(main);
    }

    /** Closes the detail dialogs with their close button. */
    public static void closeDetail(FragmentTabs main) throws InterruptedException {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof DetailDialogFragment) {
                // Every DetailDialogFragment is closed, not only the topmost one.
                f.getView().findViewById(R.id.CLOSE_BUTTON).performClick();
            }
        }
        // The wait ends only when no dialog holding a Showdetailebook view remains.
        AppRun.waitFor("the detail closed", () -> detailView(main) == null);
    }

    public static Showdetailebook detailView(FragmentTabs main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Dialogs whose view is not created yet are skipped.
            if (f instanceof DetailDialogFragment && f.getView() != null) {
                Showdetailebook view = find(f.getView(), Showdetailebook.class, null);
                if (view != null) {
                    return view;
                }
            }
        }
        return null;
    }

    /** The shown fragment of the type, looked for in the activity and in the fragments' own. */
    public static <T extends Fragment> T shown(FragmentTabs main, Class<T> type) {
        for (Fragment f : fragments(main.getSupportFragmentManager())) {
            // A fragment without a view does not count, so one that exists but is not shown is
            // passed over.
            if (type.isInstance(f) && f.getView() != null) {
                return type.cast(f);
            }
        }
        return null;
    }

    /**
     * Pre-order over all depths: each fragment is listed before the fragments of its child
     * manager.
     */
    private static List<Fragment> fragments(FragmentManager manager) {
        List<Fragment> all = new ArrayList<>();
        for (Fragment f : manager.getFragments()) {
            all.add(f);
            all.addAll(fragments(f.getChildFragmentManager()));
        }
        return all;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The first view of the type under root, holding the text when one is given. */
    static <T extends View> T find(View root, Class<T> type, String text) {
        // With a null text any view of the type matches; otherwise AppRun.texts of that view must
        // contain the text as one exact entry.
        if (type.isInstance(root) && (text == null || AppRun.texts(root).contains(text))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
