/*
 * Drives auto-download end to end against the local stub server. It turns on a magazine's
 * auto-download switch in Subscriptions, releases two issues on the server, and sets the check
 * interval in the Debug settings so that AlarmManager schedules a repeating alarm. The alarm's
 * saved intent is then handed to AutoDownloadService, whose first start posts a notice counting
 * the new issues, and replaying the notice's content intent starts the downloads, which are
 * checked on disk. The debug flag and the server's released issues outlive this test, so the
 * finally block withdraws the issues and clears the flag whatever fails.
 */
package melnevex.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import java.util.concurrent.TimeUnit;

import melnevex.AppRun;
import melnevex.LocalServerApp;
import melnevex.lib.DownloadService;
import melnevex.lib.api.ServiceManager;
import melnevex.lib.app.StorageConfig;
import melnevex.lib.data.type.ContentType;
import melnevex.libv3.autodownload.AutoDownloadService;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.screens.SettingsDialogFragment;
import melnevex.libv3.utilities.DownloadedBookManager;
import melnevex.libv3.utilities.SettingsActivity;
import melnevex.settings.ParentalControlTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import stubs.server.LocalServer;

/** The periodic check finds a new issue of a magazine with auto-download on and downloads it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class AutoDownloadTest {

    @Test
    public void theIssueCheckDownloadsTheNewIssuesOfAnAutoDownloadedMagazine() throws Exception {
        // A static flag shared with other tests; it is set before launch and cleared in the
        // finally block.
        StorageConfig.debugEnabled = true;
        FragmentTabs main = AppRun.launch();
        // Both storage permissions are granted up front, so the download path never stops at a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The first row of the Subscriptions list is the magazine the test expects. Its switch
        // time is what later decides which issues count as new.
        SettingsDialogFragment settings = ParentalControlTest.openSettings(main);
        ((Switch) SubscriptionsTest.openSubscriptions(settings).getChildAt(0).findViewById(R.id.auto_download_switch)).performClick();
        // Closing the dialog returns to the main screen so that the drawer can be tapped.
        settings.dismiss();
        // The publisher then releases two issues.
        LocalServer.shared().state().releaseIssue("M3001", "M3001-X1", "Special Edition", 8);
        LocalServer.shared().state().releaseIssue("M3001", "M3001-X2", "Winter Extra", 4);
        // Both issues are already released, so the finally block can always withdraw them.
        try {
            // The Debug row: a new check interval schedules the repeating check.
            AppRun.tapDrawerRow(main, 99019);
            // The drawer row only records a started intent, so the test builds SettingsActivity
            // from that captured intent itself.
            SettingsActivity debug = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
            ListView prefs = debug.findViewById(android.R.id.list);
            // The preference is found by its key, not by its position. If no item matches, nothing
            // is clicked and getLatestAlertDialog below finds no interval dialog.
            for (int i = 0; i < prefs.getAdapter().getCount(); i++) {
                if ("pref_new_issue_frequency_checking".equals(((Preference) prefs.getAdapter().getItem(i)).getKey())) {
                    prefs.performItemClick(prefs.getAdapter().getView(i, null, prefs), i, i);
                }
            }
            // Runs the posted main-looper work for one second so that the interval dialog is
            // showing before it is fetched.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            AlertDialog interval = ShadowAlertDialog.getLatestAlertDialog();
            // The entry is read as seconds: 600 becomes the 600_000 ms interval asserted below.
            AppRun.find(interval.getWindow().getDecorView(), EditText.class).setText("600");
            interval.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Runs the work the OK click posted, so the alarm exists before the shadow is asked
            // for it.
            ShadowLooper.idleMainLooper();
            ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
            ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
            assertEquals(600_000, alarm.getIntervalMs());

            // The alarm fires: the service syncs the library and tells of the two new issues.
            Robolectric.buildService(AutoDownloadService.class, shadowOf(alarm.operation).getSavedIntent()).create().startCommand(0, 1);
            NotificationManager notices = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
            // The check polls because the library sync is asynchronous. The text carries the count
            // of new issues found, which is 2 here.
            AppRun.waitFor("the new-issue notice", () -> shadowOf(notices).getNotification(10000) != null
                    && "there is 2 issues to update".equals(shadowOf(notices).getNotification(10000).extras.getString(Notification.EXTRA_TEXT)));

            // Tapped, the notice downloads both in the background (no reader opens); April, in the
            // library before the switch was turned on, is not downloaded.
            Intent tapped = shadowOf(shadowOf(notices).getNotification(10000).contentIntent).getSavedIntent();
            // Replays the notice's intent as start id 2; every start builds a new service
            // instance.
            Robolectric.buildService(AutoDownloadService.class, tapped).create().startCommand(0, 2);
            // The files are looked up per user, so the signed-in user's id is needed.
            String user = ServiceManager.getInstance().getStatus().getUserId();
            AppRun.waitFor("the new issues on disk", () -> stored("M3001-X1", user) && stored("M3001-X2", user));
            // This issue was in the library before the switch was turned on, so it must stay
            // undownloaded.
            assertFalse(stored("M3001-2404", user));
            // A null result means nothing was started by the notice, so no reader activity was
            // opened.
            assertNull(shadowOf(main).getNextStartedActivity());

            // Tapped again once both are in, the notice finds nothing more to download.
            AppRun.waitFor("the downloads' end", () -> DownloadService.getInstance().getDownloader() == null);
            // Started only after the downloader has gone, so this third start sees both issues
            // already stored. Nothing is asserted after it, so the test only requires that it
            // completes without throwing.
            Robolectric.buildService(AutoDownloadService.class, tapped).create().startCommand(0, 3);
        } finally {
            LocalServer.shared().state().withdrawIssue("M3001-X1");
            LocalServer.shared().state().withdrawIssue("M3001-X2");
            StorageConfig.debugEnabled = false;
        }
    }

    /** True when the issue's pages are stored and its information file written. */
    private static boolean stored(String issue, String user) {
        // Checks the information file for the issue as a magazine under that user's storage.
        return DownloadedBookManager.hasInformationFile(issue, ContentType.MAGAZINE, false, user);
    }
}
