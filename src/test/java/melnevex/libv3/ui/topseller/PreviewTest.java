/*
 * Checks that an issue and a book each open their preview pages, and only for a signed-in user.
 * The test launches the main screen and confirms that a guest's tap brings up the login toast. It
 * then signs in and calls previewPages once per item. previewPages opens the detail from the home
 * tiles, taps the button and waits for BookPreviewDialog. It checks the gallery's spread count and
 * polls until the last spread has an image, then dismisses the dialog and closes the detail, so
 * the next item opens from the home screen again.
 */
package melnevex.libv3.ui.topseller;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;

import melnevex.AppRun;
import melnevex.LocalServerApp;
import melnevex.library.R;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialog.BookPreviewDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The detail's Preview button shows the item's preview pages from the server, to a signed-in user. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class PreviewTest {

    @Test
    public void previewShowsThePagesOfIssueAndBook() throws Exception {
        FragmentTabs main = AppRun.launch();

        // A guest's tap on Preview asks to log in first.
        View issue = DetailRun.openFromHome(main, "Circuit Monthly April 2024", "Circuit Monthly");
        // On this detail the view with id add_to_cart_button opens the preview; for a guest the
        // click yields only the toast and no dialog.
        issue.findViewById(R.id.add_to_cart_button).performClick();
        assertEquals(main.getString(R.string.login_required_message), ShadowToast.getTextOfLatestToast());
        // Closing the detail first lets openFromHome find the next tile, and signing in only
        // afterwards keeps the guest check ahead of the previews.
        DetailRun.closeDetail(main);

        AppRun.signIn(main, "ann.reader@example.com", "harbor-1001");
        // The issue's 8 pages as a cover and spreads of two; the last spread holds page 7.
        previewPages(main, "Circuit Monthly April 2024", "Circuit Monthly", 5);
        // A book of 12 pages.
        previewPages(main, "The Quiet Harbor", "The Quiet Harbor", 7);
    }

    /** Opens the tile's detail, taps Preview and waits for the last spread's pages to show. */
    private static void previewPages(FragmentTabs main, String tile, String title, int spreads) throws Exception {
        View detail = DetailRun.openFromHome(main, tile, title);
        detail.findViewById(R.id.add_to_cart_button).performClick();
        // The dialog appears only after its data comes from the server, so shown returns null
        // until then; the call on the next line runs after the wait and gets the dialog.
        AppRun.waitFor("the preview", () -> DetailRun.shown(main, BookPreviewDialog.class) != null);
        BookPreviewDialog preview = DetailRun.shown(main, BookPreviewDialog.class);
        Gallery gallery = preview.getView().findViewById(R.id.gallery_preview);
        // The adapter counts spreads, not pages.
        assertEquals(spreads, gallery.getAdapter().getCount());
        // The pages come one request after another; the gallery's view of the last spread is
        // drawn again until its page has come and shows.
        View last = gallery.getAdapter().getView(spreads - 1, null, gallery);
        AppRun.waitFor("the last spread", () -> ((ImageView) gallery.getAdapter().getView(spreads - 1, last, gallery)
                .findViewById(R.id.img_left)).getDrawable() != null);
        // The dialog is dismissed before the detail closes, so it does not stay over the next
        // item's detail.
        preview.dismiss();
        DetailRun.closeDetail(main);
    }
}
