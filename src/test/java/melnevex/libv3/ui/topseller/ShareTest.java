/*
 * Checks that the detail's share buttons pass the link from the server for the item. The test
 * opens a book and reads the link from the chooser the app starts. It opens an issue and reads the
 * link from the intent addressed to a single app's package. Then it makes unresolvable activities
 * fail, taps the third button and checks the alert that follows. The helper next polls the
 * activities the main screen has started, because each one starts only after the link arrives from
 * the server.
 */
package melnevex.libv3.ui.topseller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import melnevex.AppRun;
import melnevex.LocalServerApp;
import melnevex.library.R;
import melnevex.libv3.ui.base.FragmentTabs;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The detail's share buttons hand the item's link from the server to the share targets. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class ShareTest {

    @Test
    public void shareButtonsSendTheItemsLink() throws Exception {
        FragmentTabs main = AppRun.launch();

        // A book, shared to the apps that take text.
        View book = DetailRun.openFromHome(main, "The Quiet Harbor", "The Quiet Harbor");
        // On this detail the bookmark_icon view starts the general share, a chooser that wraps a
        // SEND intent.
        book.findViewById(R.id.bookmark_icon).performClick();
        Intent chooser = next(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual SEND intent in EXTRA_INTENT, and the link is that
        // intent's EXTRA_TEXT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://www.bookstore.example/info.aspx?pid=B1001", send.getStringExtra(Intent.EXTRA_TEXT));
        DetailRun.closeDetail(main);

        // A magazine issue is shared by its magazine's link, here to Twitter.
        View issue = DetailRun.openFromHome(main, "Circuit Monthly April 2024", "Circuit Monthly");
        issue.findViewById(R.id.share_icon).performClick();
        Intent tweet = next(main);
        assertEquals("com.twitter.android", tweet.getPackage());
        // The link ends in the magazine's code, M3001, rather than the issue's own.
        assertEquals("http://www.bookstore.example/info.aspx?pid=M3001", tweet.getStringExtra(Intent.EXTRA_TEXT));

        // No LINE app on this phone: the app says so.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        issue.findViewById(R.id.favorite_icon).performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You don't have Line application!", shadowOf(alert).getTitle().toString());
    }

    /** The next activity the app starts, once the link has come from the server. */
    private static Intent next(FragmentTabs main) throws InterruptedException {
        // A one-element array lets the lambda keep what it found. getNextStartedActivity takes the
        // intent off the queue, so the intent from the poll that succeeds has to be kept rather
        // than asked for again.
        Intent[] started = new Intent[1];
        AppRun.waitFor("the share", () -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
        return started[0];
    }
}
