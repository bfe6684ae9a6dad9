/*
 * Signs in and opens a book's detail from home, then checks that an empty comment is refused with
 * a toast and that a typed comment is posted. It closes that detail, opens a second book and posts
 * there once the first comment page has loaded. waitForFirstList reads the detail fragment's
 * SpiceManager, item code and media type by reflection, then polls RoboSpice's cache for the key
 * of that first load. comment types the text, posts it and waits for it to appear.
 */
package melnevex.libv3.ui.topseller;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.DurationInMillis;

import java.util.concurrent.TimeUnit;

import melnevex.AppRun;
import melnevex.LocalServerApp;
import melnevex.library.R;
import melnevex.libv3.service.shop.ItemChatRequestResult;
import melnevex.libv3.ui.base.FragmentTabs;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** A signed-in user's comment on an item is posted and shows in the item's comment list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class CommentTest {

    @Test
    public void commentsArePostedAndListed() throws Exception {
        FragmentTabs main = AppRun.launch();
        AppRun.signIn(main, "ann.reader@example.com", "harbor-1001");

        View harbor = DetailRun.openFromHome(main, "The Quiet Harbor", "The Quiet Harbor");
        // The review text shows before the reviews tab is clicked, which proves the first comment
        // load has arrived for this detail.
        AppRun.waitFor("the reviews", () -> AppRun.texts(harbor).contains("Read it in one evening."));
        harbor.findViewById(R.id.reviews_tab).performClick();
        // An empty comment is not sent.
        harbor.findViewById(R.id.post_comment_button).performClick();
        assertEquals("Please review", ShadowToast.getTextOfLatestToast());
        comment(harbor, "Anyone read the sequel?");
        // closeDetail waits until no detail dialog remains, so the next openFromHome finds the new
        // dialog and not this one.
        DetailRun.closeDetail(main);

        View ledger = DetailRun.openFromHome(main, "Ledger of Small Things", "Ledger of Small Things");
        ledger.findViewById(R.id.reviews_tab).performClick();
        // On the first detail the wait for review text above already covers this; the second
        // detail has no such text to wait for.
        waitForFirstList(main);
        comment(ledger, "Clear about money.");
    }

    /**
     * Waits until the shown detail holds the first page of its item's comments: a reload with the
     * same key while that load is under way would be answered with it, so a comment posted before
     * would not be listed.
     */
    static void waitForFirstList(FragmentTabs main) throws Exception {
        ShowDetailEbookFragment detail = DetailRun.shown(main, ShowDetailEbookFragment.class);
        // The private fields are read by name, so renaming spiceManager, itemCode or mediaType in
        // the fragment breaks this helper.
        SpiceManager requests = ReflectionHelpers.getField(detail, "spiceManager");
        String itemCode = ReflectionHelpers.getField(detail, "itemCode");
        int mediaType = ReflectionHelpers.getField(detail, "mediaType");
        // Books (media type 1) use chat type 1, everything else 2.
        int chatType = mediaType == 1 ? 1 : 2;
        AppRun.waitFor("the first list", () -> {
            try {
                // The pieces are joined as strings from left to right, not added: for a book with
                // item code B7 the key ends in "B7051". ALWAYS_RETURNED accepts a cached entry of
                // any age. The get times out after 100 ms, and any exception counts as not yet, so
                // polling continues.
                return requests.isDataInCache(ItemChatRequestResult.class, "key_detail_get_review_chat" + itemCode + 0 + 5 + chatType,
                        DurationInMillis.ALWAYS_RETURNED).get(100, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                return false;
            }
        });
    }

    /** Types the comment, posts it and waits for the list, loaded again, to show it. */
    private static void comment(View detail, String text) throws InterruptedException {
        ((EditText) detail.findViewById(R.id.comment_input)).setText(text);
        // setText alone sends nothing; the post button sends the comment.
        detail.findViewById(R.id.post_comment_button).performClick();
        // The comment appears only after the list is loaded again, so this waits out the whole
        // post and reload.
        AppRun.waitFor("the comment", () -> AppRun.texts(detail).contains(text));
    }
}
