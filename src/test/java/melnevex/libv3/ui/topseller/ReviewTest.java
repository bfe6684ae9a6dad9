package melnevex.libv3.ui.topseller;

import static melnevex.libv3.ui.topseller.DetailRun.text;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import melnevex.AppRun;
import melnevex.LocalServerApp;
import melnevex.library.R;
import melnevex.libv3.ui.base.FragmentTabs;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Issue 8: a review written on the detail counts in the item's ratings at once and is listed
 * with its reviews the next time the detail opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class ReviewTest {

    @Test
    public void reviewCountsInTheRatingsAndIsListedNextTime() throws Exception {
        FragmentTabs main = AppRun.launch();
        AppRun.signIn(main, "ben.tester@example.com", "ledger-1002");
        View ledger = DetailRun.openFromHome(main, "Ledger of Small Things", "Ledger of Small Things");
        AppRun.waitFor("the ratings", () -> "0 Ratings".equals(text(ledger, R.id.publisher_view)));

        // A review needs a title and a text.
        ((EditText) ledger.findViewById(R.id.review_title_input)).setText("Useful");
        ledger.findViewById(R.id.submit_review_button).performClick();
        assertEquals("Please insert review", ShadowToast.getTextOfLatestToast());

        // The stars are sent as they are picked, then the review with its title and text.
        ((RatingBar) ledger.findViewById(R.id.review_rating_bar)).setRating(4);
        AppRun.waitFor("the stars", () -> "1 Ratings".equals(text(ledger, R.id.publisher_view)));
        assertEquals("Review Success", ShadowToast.getTextOfLatestToast());
        ((EditText) ledger.findViewById(R.id.review_body_input)).setText("Plain advice on money.");
        int toasts = ShadowToast.shownToastCount();
        ledger.findViewById(R.id.submit_review_button).performClick();
        AppRun.waitFor("the review", () -> ShadowToast.shownToastCount() > toasts);
        assertEquals("Review Success", ShadowToast.getTextOfLatestToast());
        assertEquals("1 Ratings", text(ledger, R.id.publisher_view));
        DetailRun.closeDetail(main);

        View again = DetailRun.openFromHome(main, "Ledger of Small Things", "Ledger of Small Things");
        AppRun.waitFor("the review listed", () -> AppRun.texts(again).contains("Plain advice on money."));
    }
}
