/*
 * Signs in and syncs the library through My Shelf, then opens two audiobook details from the audio
 * tab. The first, not in the library, shows buy and hides Listen; the second, owned, does the
 * reverse, and Listen starts PlaybackActivity. AudioShopTest's helpers open the shop's boom item,
 * find the list, press the filter buttons and find the shown AudioInfoFragment. detail waits in
 * two stages, first for the price and then for the ownership answer, before the visibility
 * assertions run.
 */
package melnevex.libv3.ui.audio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import melnevex.AppRun;
import melnevex.LocalServerApp;
import melnevex.library.R;
import melnevex.lib.v3.audio.player.PlaybackActivity;
import melnevex.libv3.ui.audio.info.AudioInfoFragment;
import melnevex.libv3.ui.base.FragmentTabs;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The ownership rule on the audio detail: an audiobook the user's library holds offers
 * Listen, which opens the player; one it does not hold stays locked behind its buy button.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class AudioListenTest {

    @Test
    public void detailOffersListenOnlyForAnOwnedAudiobook() throws Exception {
        FragmentTabs main = AppRun.launch();
        AppRun.signIn(main, "ann.reader@example.com", "harbor-1001");
        // My Shelf syncs Ann's library into the device's database, which the detail reads.
        main.findViewById(R.id.tab_fourth).performClick();
        View content = main.findViewById(R.id.fragment_container);
        AppRun.waitFor("Ann's shelf", () -> AppRun.texts(content).contains("The Quiet Harbor"));

        // Not hers: the paid audiobook's detail shows its buy button and no Listen.
        AudioShopTest.openBoomItem(main, 3);
        AppRun.waitForTicking("the paid audiobooks", () -> AppRun.texts(content).contains("1. The Quiet Harbor (Audio)"));
        ListView list = AudioShopTest.findList(content);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The price identifies which detail has loaded, because the fragment can exist before its
        // data is shown.
        View paid = detail(main, "179.00 THB");
        assertEquals(View.VISIBLE, paid.findViewById(R.id.buy_button).getVisibility());
        assertEquals(View.GONE, paid.findViewById(R.id.listen_button).getVisibility());
        // Closing and then waiting until no AudioInfoFragment remains keeps shown from returning
        // this detail again when the second row opens.
        paid.findViewById(R.id.CLOSE_BUTTON).performClick();
        AppRun.waitForTicking("the list again", () -> AudioShopTest.shown(main) == null);

        // Hers: the free audiobook she owns offers Listen, which opens the player.
        AudioShopTest.clickButton(content, "Free");
        AppRun.waitForTicking("the free audiobooks", () -> AppRun.texts(content).contains("1. Ten Calm Minutes"));
        // The same list reference is reused; after the Free tap its first row is the free
        // audiobook.
        list.performItemClick(list.getChildAt(0), 0, 0);
        View owned = detail(main, "Free");
        assertEquals(View.GONE, owned.findViewById(R.id.buy_button).getVisibility());
        assertEquals(View.VISIBLE, owned.findViewById(R.id.listen_button).getVisibility());
        owned.findViewById(R.id.listen_button).performClick();
        // A one-element array lets the lambda keep the intent for the assertion after the wait.
        Intent[] player = new Intent[1];
        // getNextStartedActivity removes the intent it returns from the queue, so the intent is
        // kept on the poll that finds it instead of being fetched again afterwards.
        AppRun.waitForTicking("the player", () -> (player[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(PlaybackActivity.class.getName(), player[0].getComponent().getClassName());
    }

    /**
     * Waits until the fragment exists, has a view and shows the given price, and then until either
     * the buy or the Listen button is visible. The second wait keeps the caller's visibility
     * assertions from running before the ownership check has set either button.
     */
    private static View detail(FragmentTabs main, String price) throws InterruptedException {
        AudioInfoFragment[] info = new AudioInfoFragment[1];
        // The assignment inside the condition keeps the fragment found on the successful poll.
        AppRun.waitForTicking("the detail", () -> (info[0] = AudioShopTest.shown(main)) != null && info[0].getView() != null
                && AppRun.texts(info[0].getView()).contains(price));
        View detail = info[0].getView();
        AppRun.waitForTicking("the ownership check", () -> detail.findViewById(R.id.buy_button).getVisibility() == View.VISIBLE
                || detail.findViewById(R.id.listen_button).getVisibility() == View.VISIBLE);
        return detail;
    }
}
