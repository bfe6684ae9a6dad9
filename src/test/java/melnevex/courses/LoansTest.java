/*
 * Plays out one copy of a course passing between two readers, with a fresh AppRun.launch for every
 * sign-in so each step starts from the main screen. The readers share the server's loan and queue
 * state, so the steps must run in this order: borrow, reserve, cancel, reserve again, return,
 * claim. openSketching, chapter and alert find the course screen, its play views by index, and the
 * newest showing alert with a given title.
 */
package melnevex.courses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.util.List;

import melnevex.AppRun;
import melnevex.LocalServerApp;
import melnevex.lib.v3.skilllane.SkillLaneActivityV2;
import melnevex.library.R;
import melnevex.libv3.ui.base.FragmentTabs;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * On the course screen: a signed-in reader borrows a course's only copy and plays a
 * chapter of it; a second reader finds no copy left, reserves it, cancels and reserves again, and
 * sees the reservation list; the first reader returns the course, and the second claims the copy
 * held for them from that list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class, qualifiers = "w360dp-h3000dp")
public class LoansTest {

    @Test
    public void readerBorrowsAndPlaysAnotherReserves() throws Exception {
        FragmentTabs main = AppRun.launch();
        AppRun.signIn(main, "ann.reader@example.com", "harbor-1001");
        // openSketching opens the same tile as CoursesTest (grid position 1) and waits for a
        // chapter title, so the play views exist before chapter is used.
        Activity detail = openSketching(main);

        // A locked chapter asks for a loan first; its dialog borrows the course's only copy.
        chapter(detail, 1).performClick();
        // alert is read once, without a wait, so this dialog must already be showing when the
        // click returns.
        alert("กรุณาทำการยืมเพื่อเริ่มชม").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The return layout appearing is how the screen shows an active loan.
        AppRun.waitFor("the loan", () -> detail.findViewById(R.id.layoutReturn).isShown());
        assertEquals("Success", ShadowToast.getTextOfLatestToast());

        // With the loan the chapter starts, in the course player, on the reader's own stream.
        chapter(detail, 1).performClick();
        alert("เริ่มบทเรียน").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait also stops when the latest toast is no longer Success, so a refusal ends it at
        // once and the assertions below report the refusal.
        AppRun.waitFor("the course player", () -> shadowOf(detail).peekNextStartedActivity() != null
                || !ShadowToast.getTextOfLatestToast().equals("Success"));
        // The wait only peeked, which leaves the intent queued; this call takes it.
        Intent play = shadowOf(detail).getNextStartedActivity();
        assertEquals(SkillLaneActivityV2.class.getName(), play.getComponent().getClassName());
        String stream = play.getStringExtra("URL_VIDEO_DATA_KEY");
        // Chapter index 1 gives 2.mp4 of course 701, and u=1001 is the signed-in reader's id
        // (SignInTest asserts 1001 for this account). The URL is the failure message.
        assertTrue(stream, stream.contains("/course/701/2.mp4?u=1001&sig="));

        // The drawer's History lists the new loan with the earlier one.
        AppRun.tapDrawerRow(main, 99028);
        View content = main.findViewById(R.id.fragment_container);
        // The wait needs both titles, not just the new loan.
        AppRun.waitFor("the borrowing history", () -> AppRun.texts(content).containsAll(List.of("Sketching Basics", "Paper Boats")));
        main.findViewById(R.id.tab_second).performClick();

        // Another reader: no copy is left, so the chapter asks for a reservation, and the
        // screen offers Reserve in place of Borrow.
        FragmentTabs next = AppRun.launch();
        AppRun.signIn(next, "bentester", "ledger-1002");
        Activity second = openSketching(next);
        AppRun.waitFor("the reserve button", () -> second.findViewById(R.id.layoutReserve).isShown());
        chapter(second, 2).performClick();
        // The prompt is polled because it does not show at once after the tap.
        AppRun.waitFor("the reservation prompt", () -> alert("จองคอร์สออนไลน์เพื่อเริ่มชม") != null);
        // The negative button leaves the prompt without reserving, so the reservation is made with
        // reserveBtnB, where its toast and layout can be checked.
        alert("จองคอร์สออนไลน์เพื่อเริ่มชม").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        second.findViewById(R.id.reserveBtnB).performClick();
        AppRun.waitFor("the reservation", () -> second.findViewById(R.id.layoutCancel).isShown());
        // Only the start of the toast is fixed, so startsWith is used, and the full text is the
        // failure message.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Reserved."));

        // Cancelled, the course offers Reserve again; reserved again, it is back in the queue.
        second.findViewById(R.id.cancelBtnB).performClick();
        AppRun.waitFor("the cancellation", () -> second.findViewById(R.id.layoutReserve).isShown());
        assertEquals("Cancel Reserve success", ShadowToast.getTextOfLatestToast());
        second.findViewById(R.id.reserveBtnB).performClick();
        AppRun.waitFor("the new reservation", () -> second.findViewById(R.id.layoutCancel).isShown());

        // The chapter now leads to the reservation list, which shows the course in the queue.
        chapter(second, 2).performClick();
        // This title is used for both visits to the list, which is why alert searches from the
        // newest dialog back.
        AppRun.waitFor("the reserved prompt", () -> alert("คอร์สนี้อยู่ระหว่างการจอง") != null);
        alert("คอร์สนี้อยู่ระหว่างการจอง").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.waitFor("the reservation list", () -> {
            // The list is a dialog fragment tagged ListRederveQ. It counts as shown only once its
            // dialog exists and lists the course.
            DialogFragment list = (DialogFragment) ((FragmentActivity) second).getSupportFragmentManager()
                    .findFragmentByTag("ListRederveQ");
            return list != null && list.getDialog() != null
                    && AppRun.texts(list.getDialog().getWindow().getDecorView()).contains("Sketching Basics");
        });

        // The first reader returns the course from its screen, once the shelf has synced it.
        FragmentTabs third = AppRun.launch();
        AppRun.signIn(third, "ann.reader@example.com", "harbor-1001");
        third.findViewById(R.id.tab_fourth).performClick();
        // tab_fourth shows the shelf, and the return waits until the course is listed there.
        AppRun.waitFor("the course on the shelf", () -> AppRun.texts(third.findViewById(R.id.fragment_container)).contains("Sketching Basics"));
        Activity again = openSketching(third);
        AppRun.waitFor("the return button", () -> again.findViewById(R.id.layoutReturn).isShown());
        again.findViewById(R.id.returnBtnB).performClick();
        AppRun.waitFor("the return", () -> again.findViewById(R.id.layoutBuy).isShown());
        assertEquals("Return success", ShadowToast.getTextOfLatestToast());

        // The copy is held for the second reader, whose reservation list offers it to claim.
        FragmentTabs fourth = AppRun.launch();
        AppRun.signIn(fourth, "bentester", "ledger-1002");
        Activity held = openSketching(fourth);
        chapter(held, 2).performClick();
        AppRun.waitFor("the reserved prompt", () -> alert("คอร์สนี้อยู่ระหว่างการจอง") != null);
        alert("คอร์สนี้อยู่ระหว่างการจอง").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.waitFor("the claimable course", () -> {
            DialogFragment list = (DialogFragment) ((FragmentActivity) held).getSupportFragmentManager().findFragmentByTag("ListRederveQ");
            // Checks isShown as well as presence, so a claim button that sits in the layout but is
            // hidden does not end the wait.
            return list != null && list.getDialog() != null && list.getDialog().findViewById(R.id.claim_button) != null
                    && list.getDialog().findViewById(R.id.claim_button).isShown();
        });
        ((DialogFragment) ((FragmentActivity) held).getSupportFragmentManager().findFragmentByTag("ListRederveQ"))
                .getDialog().findViewById(R.id.claim_button).performClick();
        // The claim's success is read from any showing dialog that holds both texts, not from a
        // toast.
        AppRun.waitFor("the claim", () -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
                && AppRun.texts(d.getWindow().getDecorView()).containsAll(List.of("Success", "Cancel Sketching Basics Success"))));

        // Claimed, the course is the second reader's loan, in their borrowing history.
        AppRun.tapDrawerRow(fourth, 99028);
        AppRun.waitFor("the second reader's history", () -> AppRun.texts(fourth.findViewById(R.id.fragment_container)).contains("Sketching Basics"));
        fourth.findViewById(R.id.tab_second).performClick();
    }

    private static Activity openSketching(FragmentTabs main) throws Exception {
        View content = CoursesTest.openCourses(main);
        GridView grid = CoursesTest.find(content, GridView.class, R.id.grid_view);
        grid.performItemClick(grid.getChildAt(1), 1, grid.getAdapter().getItemId(1));
        Activity detail = CoursesTest.openNext(main, "Sketching Basics");
        AppRun.waitFor("the chapters", () -> AppRun.texts(detail.getWindow().getDecorView()).contains("Shading"));
        return detail;
    }

    /**
     * Indexes the screen's play views in tree order: index 1 and 2 are the second and third
     * chapters.
     */
    private static View chapter(Activity detail, int index) {
        List<View> plays = CoursesTest.all(detail.getWindow().getDecorView(), R.id.bw);
        return plays.get(index);
    }

    /** The shown alert of the title, or null. */
    private static AlertDialog alert(String title) {
        // Scans from the newest shown dialog back, so when two alerts share a title the latest
        // showing one wins. null lets waits poll for it.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d instanceof AlertDialog && d.isShowing()
                    && AppRun.texts(d.getWindow().getDecorView()).contains(title)) {
                return (AlertDialog) d;
            }
        }
        return null;
    }
}
