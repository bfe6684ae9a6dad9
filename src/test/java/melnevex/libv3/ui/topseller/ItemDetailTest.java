/*
 * Opens a book's detail from home and checks its fields, reviews, the author's other titles and
 * its related books, and that a guest's reserve tap asks for login. It then opens a magazine
 * issue, waits for its other issues, and goes through to the back-issue grid, where picking an
 * issue switches the open detail. DetailRun opens and closes the dialogs and finds nested
 * fragments. relatedTitles reads the related widget's data from its adapter rather than from
 * laid-out views.
 */
package melnevex.libv3.ui.topseller;

import static melnevex.libv3.ui.topseller.DetailRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import melnevex.AppRun;
import melnevex.LocalServerApp;
import melnevex.library.R;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.ui.base.FragmentTabs;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** A shop tile opens the item's detail: a book, then a magazine issue and its back issues. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class ItemDetailTest {

    @Test
    public void tilesOpenBookAndIssueDetailWithReviewsAndOtherIssues() throws Exception {
        FragmentTabs main = AppRun.launch();

        // A book: its detail, its reviews and the author's other titles, from the server.
        View book = DetailRun.openFromHome(main, "The Quiet Harbor", "The Quiet Harbor");
        // containsAll keeps waiting until the reviews and the other title have all arrived,
        // whichever request ends last.
        AppRun.waitFor("the reviews and other titles", () -> AppRun.texts(book).containsAll(
                List.of("Read it in one evening.", "Slow but worth it.", "Paper Boats")));
        assertEquals("Mira Solberg", text(book, R.id.author_view));
        // The view with this id shows the rating count.
        assertEquals("2 Ratings", text(book, R.id.publisher_view));
        // The label and the link are separate views, joined before comparing.
        assertEquals("Publisher: Northwind Press", text(book, R.id.secondary_category_title) + text(book, R.id.secondary_category_link));
        // Its related books share its author or a category: not the business title.
        View details = book.findViewById(R.id.details_container);
        // The related-books widget appears after the rest of the detail, so it is waited for
        // before it is read.
        AppRun.waitFor("the related books", () -> AppRun.find(details, TopSellerView2.class) != null);
        List<String> related = relatedTitles(AppRun.find(details, TopSellerView2.class));
        assertTrue(related.toString(), related.contains("Starlight Engines") && !related.contains("Ledger of Small Things"));

        // A guest's tap on Reserve asks to log in first.
        book.findViewById(R.id.buy_now_button).performClick();
        assertEquals(main.getString(R.string.login_required_message), ShadowToast.getTextOfLatestToast());
        DetailRun.closeDetail(main);

        // A magazine issue: its magazine, the other issues, and all issues in their own list.
        View issue = DetailRun.openFromHome(main, "Circuit Monthly April 2024", "Circuit Monthly");
        assertEquals("April 2024", text(issue, R.id.author_view));
        // Exactly three texts in this container mean the other issues have loaded there.
        AppRun.waitFor("the other issues", () -> AppRun.texts(issue.findViewById(R.id.reviews_container)).size() == 3);
        // In this layout, favorite_view opens the back-issue list.
        issue.findViewById(R.id.favorite_view).performClick();
        AppRun.waitFor("the back issues", () -> DetailRun.shown(main, BackIssueFragment.class) != null
                && AppRun.texts(DetailRun.shown(main, BackIssueFragment.class).getView()).contains("March 2024"));
        GridView grid = DetailRun.shown(main, BackIssueFragment.class).getView().findViewById(R.id.back_issue_grid);
        // Each grid cell contributes three texts, so the text's index divided by 3 gives its cell:
        // index 7 is cell 2. This holds only while every earlier cell shows three texts.
        int march = AppRun.texts(grid).indexOf("March 2024") / 3;
        // A paid back issue shows its price.
        assertTrue(AppRun.texts(grid).toString(), AppRun.texts(grid.getChildAt(march)).contains("59.00 THB"));
        grid.performItemClick(grid.getChildAt(march), march, march);
        // Picking a cell switches the open detail to that issue instead of opening another dialog.
        AppRun.waitFor("the picked issue", () -> "March 2024".equals(text(issue, R.id.author_view)));
    }

    /** The titles the related-books widget holds, read from its row's adapter. */
    private static List<String> relatedTitles(TopSellerView2 widget) {
        ListView rows = widget.findViewById(R.id.row_list);
        // Only the adapter's first row is built, off screen; its horizontal list's adapter holds
        // WidgetInfo items, so the titles do not depend on how many covers are laid out.
        AdapterView<?> covers = rows.getAdapter().getView(0, null, rows).findViewById(R.id.horizontal_list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < covers.getAdapter().getCount(); i++) {
            titles.add(((WidgetInfo) covers.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }
}
