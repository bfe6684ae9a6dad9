/*
 * Checks that reviews and comments written on an item's detail reach the server and show up again.
 * The test signs in and opens a book's detail. It tries a review without text, then sets stars and
 * a body, and watches the ratings line and the toasts. It reopens the detail to find the review
 * listed. Last, it opens a wished magazine issue from a drawer page and posts a comment there.
 * wishedIssues and collect walk the whole fragment tree, because the page holding the grid sits
 * among nested fragments.
 */
package melnevex.libv3.ui.topseller;

import static melnevex.libv3.ui.topseller.DetailRun.text;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RatingBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import melnevex.AppRun;
import melnevex.LocalServerApp;
import melnevex.library.R;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.following.FollowingTabFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * A review written on the detail counts in the item's ratings at once and is listed
 * with its reviews the next time the detail opens; a comment on a magazine issue (opened from the
 * Favorites' Magazines page) is listed on its detail.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class ReviewTest {

    @Test
    public void reviewCountsInTheRatingsAndIsListedNextTime() throws Exception {
        FragmentTabs main = AppRun.launch();
        AppRun.signIn(main, "ben.tester@example.com", "ledger-1002");
        View ledger = DetailRun.openFromHome(main, "Ledger of Small Things", "Ledger of Small Things");
        // The publisher_view text here carries the ratings count; waiting for "0 Ratings" makes
        // sure the ratings have loaded before any input is given.
        AppRun.waitFor("the ratings", () -> "0 Ratings".equals(text(ledger, R.id.publisher_view)));

        // A review needs a title and a text.
        ((EditText) ledger.findViewById(R.id.review_title_input)).setText("Useful");
        // With only a title set, the click is refused with a toast.
        ledger.findViewById(R.id.submit_review_button).performClick();
        assertEquals("Please insert review", ShadowToast.getTextOfLatestToast());

        // The stars are sent as they are picked, then the review with its title and text.
        ((RatingBar) ledger.findViewById(R.id.review_rating_bar)).setRating(4);
        // Picking the stars alone sends them, so the count goes from 0 to 1 without the submit
        // button.
        AppRun.waitFor("the stars", () -> "1 Ratings".equals(text(ledger, R.id.publisher_view)));
        assertEquals("Review Success", ShadowToast.getTextOfLatestToast());
        ((EditText) ledger.findViewById(R.id.review_body_input)).setText("Plain advice on money.");
        // The latest toast already reads "Review Success" from the stars, so waiting on its text
        // would pass at once; waiting for the toast count to grow proves that a new toast came
        // from the submit.
        int toasts = ShadowToast.shownToastCount();
        ledger.findViewById(R.id.submit_review_button).performClick();
        AppRun.waitFor("the review", () -> ShadowToast.shownToastCount() > toasts);
        assertEquals("Review Success", ShadowToast.getTextOfLatestToast());
        // The count stays at 1 after the written review, so the review adds no second rating
        // beside the stars.
        assertEquals("1 Ratings", text(ledger, R.id.publisher_view));
        DetailRun.closeDetail(main);

        // The reopened detail loads its reviews again, and the body text is searched among all of
        // the view's texts.
        View again = DetailRun.openFromHome(main, "Ledger of Small Things", "Ledger of Small Things");
        AppRun.waitFor("the review listed", () -> AppRun.texts(again).contains("Plain advice on money."));
        DetailRun.closeDetail(main);

        // A comment on a magazine issue: the one Ben wished for, from the Favorites' Magazines page.
        AppRun.tapDrawerRow(main, 99029);
        // The Favorites page is built from nested fragments after the drawer tap, so the grid is
        // polled until the page showing the issue title exists.
        AppRun.waitForTicking("the wished issue", () -> wishedIssues(main) != null);
        GridView grid = wishedIssues(main);
        // The click on the grid's first cell opens the wished issue, and its detail is then found
        // by title.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        View issue = DetailRun.detail(main, "Home and Garden Living");
        issue.findViewById(R.id.reviews_tab).performClick();
        // Waits for the comment list to load before posting, so the new comment is looked for in a
        // list already filled from the server.
        CommentTest.waitForFirstList(main);
        ((EditText) issue.findViewById(R.id.comment_input)).setText("Good spring ideas.");
        issue.findViewById(R.id.post_comment_button).performClick();
        AppRun.waitFor("the comment", () -> AppRun.texts(issue).contains("Good spring ideas."));
    }

    /** The Favorites page's grid that shows the wished issue, once it does. */
    private static GridView wishedIssues(FragmentTabs main) {
        // Gathers every fragment, nested ones included, and returns the grid of the first
        // FollowingTabFragment whose view is laid out and lists the issue's title; null until
        // then, which is what the caller polls on.
        List<Fragment> pages = new ArrayList<>();
        collect(main.getSupportFragmentManager(), pages);
        for (Fragment page : pages) {
            if (page instanceof FollowingTabFragment && page.getView() != null
                    && AppRun.texts(page.getView()).contains("Home and Garden Living March 2024")) {
                return page.getView().findViewById(R.id.grid_view);
            }
        }
        return null;
    }

    /**
     * Depth-first: each fragment is collected, but the walk goes into the child manager only of
     * fragments that are added.
     */
    private static void collect(FragmentManager manager, List<Fragment> out) {
        for (Fragment f : manager.getFragments()) {
            out.add(f);
            if (f.isAdded()) {
                collect(f.getChildFragmentManager(), out);
            }
        }
    }
}
