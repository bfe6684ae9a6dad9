/*
 * Drives the app from launch to its second tab and checks the ranked rows against the local
 * server's order. It then checks that the Free and Paid buttons swap the list, that the audio page
 * inside the ViewPager swaps its own list the same way, and that a tapped row opens the item's
 * detail. The shared helpers come from ShopFrontTest (waitForText, shown, detailTexts) and AppRun
 * (launch, find, texts, waitFor). Every step waits for a text to appear rather than sleeping,
 * because the lists load asynchronously and settle on the main looper.
 */
package melnevex.libv3.shop;

import static melnevex.libv3.shop.ShopFrontTest.detailTexts;
import static melnevex.libv3.shop.ShopFrontTest.shown;
import static melnevex.AppRun.find;
import static melnevex.libv3.shop.ShopFrontTest.waitForText;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import melnevex.AppRun;
import melnevex.LocalServerApp;
import melnevex.library.R;
import melnevex.libv3.ui.base.FragmentTabs;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The top charts tab ranks the server's best sellers per type; a row opens its item. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class TopChartsTest {

    @Test
    public void topChartsRankBestSellersAndOpenOne() throws Exception {
        FragmentTabs main = AppRun.launch();
        View content = main.findViewById(R.id.fragment_container);
        // The second tab is pressed only after the home tab has shown its first item, so the app's
        // first load has finished before the tab changes.
        waitForText(content, "The Quiet Harbor");

        main.findViewById(R.id.tab_second).performClick();
        waitForText(content, "1. The Quiet Harbor");
        // Both the book ranking and the magazine ranking must show a first row before the list is
        // read, so the scroll below does not count a list that is still filling.
        waitForText(content, "1. Circuit Monthly March 2024");
        // AppRun.find returns the first ListView in the tree, which is the book ranking; later
        // steps reuse this reference after the filter buttons change.
        ListView books = find(content, ListView.class);
        // The rows, scrolled through: paid books by sales, best first.
        List<String> ranked = new ArrayList<>();
        // A ListView only builds the rows that fit on screen, so each position is selected and the
        // looper idled until that row becomes child 0. Only texts shaped like "N. title" are kept,
        // which drops prices and authors. For the four paid books this gathers the four ranked
        // titles in order.
        for (int i = 0; i < books.getCount(); i++) {
            books.setSelection(i);
            ShadowLooper.idleMainLooper();
            for (String text : AppRun.texts(books.getChildAt(0))) {
                if (text.matches("\\d+\\. .*")) {
                    ranked.add(text);
                }
            }
        }
        assertEquals(List.of("1. The Quiet Harbor", "2. Ledger of Small Things", "3. Midnight Accounts", "4. Paper Boats"), ranked);

        // Free lists the free books by sales; Paid the paid ones again.
        books.setSelection(0);
        // The buttons are looked for under the list's parent, so the book page's own Free and Paid
        // are pressed and not the audio page's.
        shown((View) books.getParent(), "Free").performClick();
        waitForText(books, "1. Starlight Engines");
        shown((View) books.getParent(), "Paid").performClick();
        waitForText(books, "1. The Quiet Harbor");

        // The audio page too: Free lists the free audiobooks, Paid the paid ones again.
        shown(content, "Audio").performClick();
        waitForText(content, "1. The Quiet Harbor (Audio)");
        ViewPager pages = find(content, ViewPager.class);
        // The audio page is taken as the pager's last child, so its Free and Paid buttons are the
        // ones pressed below.
        View audio = pages.getChildAt(pages.getChildCount() - 1);
        shown(audio, "Free").performClick();
        waitForText(audio, "1. Ten Calm Minutes");
        shown(audio, "Paid").performClick();
        waitForText(audio, "1. The Quiet Harbor (Audio)");
        // The click goes to the book list kept from earlier, whose first row is the paid top
        // seller again; the detail must then show that title.
        books.performItemClick(books.getChildAt(0), 0, 0);
        AppRun.waitFor("the detail", () -> detailTexts(main).contains("The Quiet Harbor"));
    }
}
