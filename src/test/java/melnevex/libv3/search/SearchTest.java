/*
 * Opens the search dialog from the drawer, searches the book catalogue by keyword and checks the
 * hit count, the titles in order and the message for no hits. It then switches the catalogue to
 * magazines through the popup menu, searches again and opens the hit's detail. search fills the
 * keyword field and submits, and ShopFrontTest's helpers do the waiting and lookups.
 */
package melnevex.libv3.search;

import static melnevex.libv3.shop.ShopFrontTest.clickItem;
import static melnevex.libv3.shop.ShopFrontTest.detailTexts;
import static melnevex.libv3.shop.ShopFrontTest.shownOf;
import static melnevex.libv3.shop.ShopFrontTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import java.util.List;

import melnevex.AppRun;
import melnevex.LocalServerApp;
import melnevex.library.R;
import melnevex.libv3.ui.base.FragmentTabs;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The drawer's Search finds books and magazines by keyword; a hit opens its detail. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class SearchTest {

    @Test
    public void keywordFindsBooksAndMagazines() throws Exception {
        FragmentTabs main = AppRun.launch();
        // Waits for the home screen to load before the drawer is used.
        waitForText(main.findViewById(R.id.fragment_container), "The Quiet Harbor");
        AppRun.tapDrawerRow(main, 99040);
        // The dialog is found by its fragment tag, and lookups search its window's decor view.
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("SEARCH_DIALOG");
        View search = dialog.getDialog().getWindow().getDecorView();

        // Books, the first catalogue: the books whose category, title or text hold the keyword.
        search(search, "fiction");
        waitForText(search, "4 results");
        // shownOf keeps screen order, so this also checks the order of the hits.
        assertEquals(List.of("Starlight Engines", "The Quiet Harbor", "Midnight Accounts", "Paper Boats"),
                shownOf(search, "Starlight Engines", "The Quiet Harbor", "Midnight Accounts", "Paper Boats"));

        // A keyword nothing holds shows the hint.
        search(search, "zzzz");
        // The same dialog is reused, so this new search replaces the earlier results.
        waitForText(search, "Results for \"zzzz\"");

        // Magazines, picked from the catalogue menu; the hit opens its issue.
        search.findViewById(R.id.ah).performClick();
        // Idling lets the popup menu appear before it is read.
        ShadowLooper.idleMainLooper();
        // The latest popup window's content is the catalogue menu's ListView.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Position 1, with id 1, is the menu's second entry.
        menu.performItemClick(null, 1, 1);
        search(search, "circuit");
        waitForText(search, "1 results");
        // clickItem taps the hit's row as a user would, and that opens the detail dialog.
        clickItem(search, "April 2024");
        AppRun.waitFor("the issue's detail", () -> detailTexts(main).contains("April 2024"));
    }

    /**
     * setText replaces the field's content, so each call searches only its own keyword.
     */
    private static void search(View search, String keyword) {
        ((EditText) search.findViewById(R.id.aX)).setText(keyword);
        search.findViewById(R.id.cs).performClick();
    }
}
