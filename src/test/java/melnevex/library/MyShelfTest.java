/*
 * Opens the My Shelf tab for the signed-in user and checks the shelf's visible texts, in order,
 * for an owned book, a borrowed book with its due date, and a magazine issue in a later section.
 * showLastSection and row are public static helpers that other tests use on the same
 * ShelfListView.
 */
package melnevex.library;

import static melnevex.AppRun.find;

import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.List;

import melnevex.AppRun;
import melnevex.LocalServerApp;
import melnevex.lib.ui.shelf.ShelfListView;
import melnevex.libv3.ui.base.FragmentTabs;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The My Shelf tab lists what the signed-in user owns and borrows, by type. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class MyShelfTest {

    @Test
    public void myShelfListsOwnedAndBorrowedItemsByType() throws Exception {
        FragmentTabs main = AppRun.launch();
        AppRun.signIn(main, "ann.reader@example.com", "harbor-1001");
        main.findViewById(R.id.tab_fourth).performClick();
        View shelf = main.findViewById(R.id.fragment_container);

        // All: the book Ann owns and the one she borrows, with its due date.
        AppRun.waitFor("Ann's shelf", () -> AppRun.texts(shelf).contains("The Quiet Harbor"));
        List<String> all = AppRun.texts(shelf);
        int loan = all.indexOf("Paper Boats");
        // The text right after the borrowed title must end in "Due date" and a dd-MM-yyyy-shaped
        // date. (?s) lets .* cross line breaks, and the whole text list is the failure message.
        assertTrue(all.toString(), loan >= 0 && all.get(loan + 1).matches("(?s).*Due date \\d\\d-\\d\\d-\\d{4}"));

        // Further down, under its section, her magazine issue.
        showLastSection(shelf, "Circuit Monthly");
    }

    /** Scrolls the shelf to its end, where its last section lists the title, also while the list grows as it loads. */
    public static void showLastSection(View shelf, String title) throws InterruptedException {
        ShelfListView list = (ShelfListView) find(shelf, ShelfListView.class);
        AppRun.waitFor(title + " on the shelf", () -> {
            // The item count is reread on every poll, so items appended while the shelf loads are
            // scrolled to as well.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return AppRun.texts(shelf).contains(title);
        });
    }

    /** The shown row of the title on the shelf (or its list). */
    public static View row(View shelf, String title) {
        ShelfListView list = (ShelfListView) find(shelf, ShelfListView.class);
        // Only children currently attached to the list are searched, so the row must already be
        // scrolled into view. If no child holds the title, an AssertionError is thrown.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppRun.texts(list.getChildAt(i)).contains(title)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }
}
