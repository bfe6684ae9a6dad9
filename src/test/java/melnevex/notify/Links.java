/*
 * Holds the steps the notify tests take as a user or as the phone. openLink resolves a VIEW intent
 * against the app's manifest and builds that activity, and follow then builds the main screen that
 * activity started. push sends the push broadcast, runs the service the receiver started and
 * returns the intent the notification would open. answerAlert, detail and tapDrawerRow drive the
 * dialogs and the drawer, each idling or polling the main looper so results have posted before the
 * test looks.
 */
package melnevex.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import java.util.List;
import java.util.concurrent.TimeUnit;

import melnevex.AppRun;
import melnevex.library.GCMIntentServiceNewVersion;
import melnevex.library.R;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialog.DetailDialogFragment;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** What the notify tests do as a user or as the phone: links, pushes, dialogs, drawer rows. */
final class Links {

    private Links() {
    }

    /** Opens a link as the phone does (a VIEW intent the manifest resolves) and follows it to the main screen. */
    static FragmentTabs openLink(String link) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // setPackage keeps resolution to the app's own activities, and the resolved activity's
        // name then becomes the explicit component that buildActivity needs.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(app.getPackageName());
        view.setClassName(app, app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        return follow(Robolectric.buildActivity(activityClass(view), view).setup().get());
    }

    /** Builds the main screen an activity started, as the phone would. */
    static FragmentTabs follow(Activity from) throws Exception {
        // Idles for a second so that a start posted with a delay has run before the queue is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent next = shadowOf(from).getNextStartedActivity();
        // Fails right here if the link led anywhere but the main screen.
        assertEquals(FragmentTabs.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(FragmentTabs.class, next).setup().get();
    }

    /**
     * A push arrives as the phone hands it on (the ordered broadcast GCM sends, the service the
     * receiver starts); returns the intent its notification opens when tapped.
     */
    static Intent push(String message, String link) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The action and the package-name category are what the push receiver is matched on; the
        // message and link extras are what the service turns into a notification, and the link may
        // be null.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("message", message).putExtra("link", link);
        app.sendOrderedBroadcast(push, null);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent started;
        // The receiver may start other services as well, so started services are taken off the
        // queue until GCMIntentServiceNewVersion comes up; if the queue runs dry first, the
        // assertion fails.
        do {
            started = shadowOf(app).getNextStartedService();
            assertNotNull("the receiver started no service", started);
        } while (!GCMIntentServiceNewVersion.class.getName().equals(started.getComponent().getClassName()));
        // Robolectric does not run a started service by itself, so the service is built from the
        // started intent and given onStartCommand with flags 0 and start id 1.
        Robolectric.buildService(GCMIntentServiceNewVersion.class, started).create().startCommand(0, 1);
        NotificationManager notes = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification may be posted after the service returns, so its arrival is polled for.
        AppRun.waitFor("the notification", () -> !shadowOf(notes).getAllNotifications().isEmpty());
        Notification shown = shadowOf(notes).getAllNotifications().get(0);
        // getSavedIntent gives the intent inside the notification's PendingIntent, which the
        // caller starts to act as the tap.
        return shadowOf(shown.contentIntent).getSavedIntent();
    }

    /** Taps a button of the alert the app shows (e.g. the mature-content warning). */
    static void answerAlert(int button) {
        // Only the most recent alert is answered; the assertion fails if no alert was ever shown.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no alert shown", alert);
        alert.getButton(button).performClick();
        // Idles 100 ms so the click's effects have posted before the caller checks.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** The texts of the detail dialog the app shows, or an empty list. */
    static List<String> detail(FragmentTabs main) {
        // Returns the texts of the first DetailDialogFragment with a view; the empty list when
        // there is none lets callers poll with contains and assert with isEmpty.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof DetailDialogFragment && f.getView() != null) {
                return AppRun.texts(f.getView());
            }
        }
        return List.of();
    }

    /** Taps a drawer row (NavigationDrawer's item id); the drawer's closing slide is taken as done. */
    static void tapDrawerRow(FragmentTabs main, int itemId) {
        AppRun.tapDrawerRow(main, itemId);
        ((DrawerLayout) main.findViewById(R.id.main_drawer)).closeDrawer(GravityCompat.START, false);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        // The class name came from resolveActivity, so the cast to an activity class holds.
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }
}
