/*
 * Drives the app under Robolectric through a notifications session: sign in, open the drawer's
 * Notifications dialog, check titles, times and read marks, click rows, reopen the dialog, then
 * log out and reopen it as a guest. The helpers read the dialog's state on each call, without
 * caching. list finds the dialog's ListView, notes reads its adapter items, and titles maps those
 * to strings. When the dialog is not shown they return null or an empty list, so the waitFor
 * conditions simply poll again.
 */
package melnevex.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import melnevex.AppRun;
import melnevex.LocalServerApp;
import melnevex.lib.ookbeeme.services.message.NotificationsInfo;
import melnevex.library.R;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.notification.NotificationDialogFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The drawer's Notifications row lists the user's messages, marks them read and opens their links. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class NotificationListTest {

    /** The drawer's Notifications row (NavigationDrawer 99030, FragmentTabs 909). */
    private static final int NOTIFICATIONS = 99030;

    /**
     * The steps depend on their order: the read marks are checked on the same opening, and the
     * reopened dialog after the book's detail must still show them.
     */
    @Test
    public void userSeesTheirMessagesMarksThemReadAndOpensOne() throws Exception {
        FragmentTabs main = AppRun.launch();
        AppRun.signIn(main, "ann.reader@example.com", "harbor-1001");
        Links.tapDrawerRow(main, NOTIFICATIONS);

        // Ann's messages and those to everyone, newest first, with the time since each was sent.
        AppRun.waitFor("the messages", () -> titles(main).size() == 4);
        assertEquals(List.of("Free this week", "Loan due soon", "New audiobook", "Welcome"), titles(main));
        List<String> rows = AppRun.texts(list(main));
        // Each time is read as the second text after its title in AppRun.texts order, so
        // reordering a row's text views breaks these lookups.
        assertEquals("5 hour ago", rows.get(rows.indexOf("Free this week") + 2));
        assertEquals("1 day ago", rows.get(rows.indexOf("Loan due soon") + 2));

        // The shown messages are marked read.
        AppRun.waitFor("the read marks", () -> notes(main).stream().allMatch(NotificationsInfo::isRead));

        // "Welcome" has no link: the list stays open.
        shadowOf(list(main)).performItemClick(3);
        // Idling the main looper lets the click's handlers run before the dialog is checked to be
        // still shown.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(list(main).isShown());

        // "Free this week" opens its book; the list the app keeps holds the read marks.
        shadowOf(list(main)).performItemClick(0);
        // The click raises an alert, and the book's detail is awaited only after its positive
        // button is pressed.
        Links.answerAlert(AlertDialog.BUTTON_POSITIVE);
        AppRun.waitFor("the book's detail", () -> Links.detail(main).contains("Field Notes on Rain"));
        Links.tapDrawerRow(main, NOTIFICATIONS);
        AppRun.waitFor("the kept list", () -> notes(main).size() == 4);
        // Index 1 is the second note in adapter order, "Loan due soon" in the order checked above.
        assertTrue(notes(main).get(1).isRead());

        // After Logout the guest's inbox holds none of Ann's messages.
        ((NotificationDialogFragment) main.getSupportFragmentManager().findFragmentByTag("NOTIFICATION_DIALOG")).dismiss();
        AppRun.tapDrawerRow(main, 99006);
        // Waiting for the session to end makes the reopened inbox load as a guest rather than as
        // Ann.
        AppRun.waitFor("the guest session", () -> !app.auth.SessionManager.getInstance().isLoggedIn());
        Links.tapDrawerRow(main, NOTIFICATIONS);
        AppRun.waitFor("the guest's inbox", () -> list(main) != null);
        assertFalse(titles(main).contains("Loan due soon"));
    }

    /**
     * Returns the list of the first NotificationDialogFragment whose view exists. It returns null
     * while none is attached or its view is not yet created.
     */
    private static ListView list(FragmentTabs main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof NotificationDialogFragment && f.getView() != null) {
                return f.getView().findViewById(R.id.notification_list);
            }
        }
        return null;
    }

    private static List<NotificationsInfo> notes(FragmentTabs main) {
        List<NotificationsInfo> notes = new ArrayList<>();
        ListView list = list(main);
        ListAdapter adapter = list == null ? null : list.getAdapter();
        // Adapter items are cast to NotificationsInfo in adapter order; no list or no adapter
        // gives an empty list.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            notes.add((NotificationsInfo) adapter.getItem(i));
        }
        return notes;
    }

    private static List<String> titles(FragmentTabs main) {
        List<String> titles = new ArrayList<>();
        for (NotificationsInfo note : notes(main)) {
            titles.add(note.getTitle());
        }
        return titles;
    }
}
