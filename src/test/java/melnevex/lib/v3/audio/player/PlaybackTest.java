/*
 * Drives the audiobook player end to end under Robolectric against the local server.
 * openPlayerFromMyShelf signs in, taps an audiobook on My Shelf and confirms two questions. It
 * then builds PlaybackActivity and MusicService by hand, registers the service's binder for the
 * activity's bind intent and delivers the start command. That helper fills the shared fields main,
 * screen and music, so every test calls it before touching the player, then acts through the
 * player's views, its dialogs, the Storage settings screen or the bookmark list. Media plays
 * through ShadowMediaPlayer, whose provider gives every source a length of 60000 ms, which the
 * end-of-chapter steps rely on.
 */
package melnevex.lib.v3.audio.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import melnevex.AppRun;
import melnevex.LocalServerApp;
import melnevex.library.MyShelfTest;
import melnevex.library.R;
import melnevex.lib.app.StorageConfig;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.screens.UsageItemView;
import melnevex.settings.ParentalControlTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/** An owned audiobook tapped on My Shelf plays in PlaybackActivity through MusicService. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class PlaybackTest {

    /**
     * The signed-in tab host the helper launches; the storage test reaches Settings from its
     * drawer.
     */
    private FragmentTabs main;
    /**
     * Player activity built from the intent that main started; its views are read with text() and
     * clicked directly.
     */
    private PlaybackActivity screen;
    /**
     * The service instance that received the start command; chapter index, playing state and
     * position are polled from it rather than from the views.
     */
    private MusicService music;

    /**
     * One session walked in order, each step starting from the state the last one left. Chapter
     * indexes are zero-based: getCurrentChapter() of 1 is the second chapter, titled Walking, and
     * also the last one.
     */
    @Test
    public void ownedAudiobookFromMyShelfPlaysItsChapters() throws Exception {
        openPlayerFromMyShelf();
        assertEquals("Ten Calm Minutes", text(screen, R.id.titleView));
        // The book has two chapters, which is why Next on index 1 later stays put.
        assertEquals("2", text(screen, R.id.chapterCount));
        // Reads the type field of the played file's first box; an MP4 opens with ftyp, so this
        // checks that the player was handed decrypted audio rather than the encrypted download.
        assertEquals("ftyp", playedFileType(screen));
        // The service's notification names the book.
        NotificationManager notifications = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
        // The service posts its notification asynchronously, so the test polls for it by id before
        // reading its title.
        AppRun.waitFor("the notification", () -> shadowOf(notifications).getNotification(8001) != null);
        assertEquals("Ten Calm Minutes", shadowOf(notifications).getNotification(8001).extras.getString(Notification.EXTRA_TITLE));

        // Seek to 0:20 on the bar.
        SeekBar bar = screen.findViewById(R.id.mainSeekBar);
        // setProgress alone does not seek; the player acts in onStopTrackingTouch, so the listener
        // is called by hand as when a finger lifts.
        bar.setProgress(20);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // The service value is compared with the bar's target of 20; once it reaches 20 the seek
        // has landed.
        AppRun.waitFor("the seek", () -> music.getDuration() >= 20);

        // Next: chapter 2.
        screen.findViewById(R.id.nextButton).performClick();
        // Both conditions must hold together, so a title that changed before playback resumed does
        // not pass early.
        AppRun.waitFor("chapter 2", () -> music.isAudioPlaying() && text(screen, R.id.chapterTitle).equals("Walking"));
        assertEquals(1, music.getCurrentChapter());

        // Chapter 2's download finished while the playlist was closed; picked there, it starts
        // again from its beginning.
        bar.setProgress(20);
        // Puts chapter 2 past 20 first, so the playlist pick can be seen to restart it: afterwards
        // the value drops below 20.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        AppRun.waitFor("the seek in chapter 2", () -> music.getDuration() >= 20);
        screen.findViewById(R.id.playlistButton).performClick();
        Dialog playlist = ShadowDialog.getLatestDialog();
        // The playlist is a dialog, so its RecyclerView is searched under the dialog's own window,
        // not the activity's.
        RecyclerView chapters = AppRun.find(playlist.getWindow().getDecorView(), RecyclerView.class);
        // Rows bind after the dialog shows; two rows match the two chapters.
        AppRun.waitFor("the chapter rows", () -> chapters.getChildCount() == 2);
        // Child 1 is the second row, the chapter already playing.
        chapters.getChildAt(1).performClick();
        AppRun.waitFor("chapter 2 from its start", () -> music.isAudioPlaying() && music.getDuration() < 20);
        playlist.dismiss();

        // Pause, play, and a ringing call pauses it.
        screen.findViewById(R.id.playPauseButton).performClick();
        // Play and pause share one button; the service state, not the button's look, is checked.
        AppRun.waitFor("the pause", () -> !music.isAudioPlaying());
        screen.findViewById(R.id.playPauseButton).performClick();
        AppRun.waitFor("playing again", music::isAudioPlaying);
        // The call arrives as the system phone-state broadcast with state RINGING and a caller
        // number; the test expects the service to stop playing on it.
        Intent ringing = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        ringing.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING);
        ringing.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "0812345678");
        RuntimeEnvironment.getApplication().sendBroadcast(ringing);
        AppRun.waitFor("the call's pause", () -> !music.isAudioPlaying());

        // Next on the last chapter stays there.
        screen.findViewById(R.id.nextButton).performClick();
        AppRun.waitFor("x", () -> true);
        // With index 1 the last of two chapters, Next must leave both the index and the title
        // unchanged.
        assertEquals(1, music.getCurrentChapter());
        assertEquals("Walking", text(screen, R.id.chapterTitle));

        // Played to its end, the last chapter stops there; play starts it again, and Previous and
        // Next still move.
        screen.findViewById(R.id.playPauseButton).performClick();
        AppRun.waitFor("playing again", music::isAudioPlaying);
        // Each chapter lasts 60000 ms, so running the main looper 60 seconds plays chapter 2 to
        // its end; as the last chapter it stops rather than moving on.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertFalse(music.isAudioPlaying());
        assertEquals(1, music.getCurrentChapter());
        screen.findViewById(R.id.playPauseButton).performClick();
        // Restarted from its beginning, the position is back under 60, below the chapter's full
        // length.
        AppRun.waitFor("the last chapter again", () -> music.isAudioPlaying() && music.getDuration() < 60);
        // Previous then Next move from index 1 to 0 and back to 1, showing that stopping at the
        // book's end left navigation working.
        screen.findViewById(R.id.previousButton).performClick();
        AppRun.waitFor("chapter 1 again", () -> music.isAudioPlaying() && music.getCurrentChapter() == 0);
        screen.findViewById(R.id.nextButton).performClick();
        AppRun.waitFor("chapter 2 again", () -> music.isAudioPlaying() && music.getCurrentChapter() == 1);
    }

    /**
     * Signs Ann in, taps her audiobook on My Shelf and follows it to the player, playing its
     * first chapter, decrypted with the key the server sent.
     */
    private void openPlayerFromMyShelf() throws Exception {
        // Robolectric's player stands in for the device's: each chapter plays a minute.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        Application app = RuntimeEnvironment.getApplication();
        // Storage permissions are granted first so the tap on the shelf does not stop at a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main = AppRun.launch();
        // A test account whose shelf holds the audiobook used here.
        AppRun.signIn(main, "ann.reader@example.com", "harbor-1001");
        main.findViewById(R.id.tab_fourth).performClick();
        View shelf = main.findViewById(R.id.fragment_container);
        // The shelf loads asynchronously; a known title on it marks it ready before its last
        // section is opened.
        AppRun.waitFor("Ann's shelf", () -> AppRun.texts(shelf).contains("The Quiet Harbor"));
        MyShelfTest.showLastSection(shelf, "Ten Calm Minutes");

        // The tap asks about mobile data and free space, then fetches the chapters' links and keys.
        AlertDialog[] asked = {ShadowAlertDialog.getLatestAlertDialog()};
        MyShelfTest.row(shelf, "Ten Calm Minutes").performClick();
        // Two passes, one for the mobile-data question and one for the free-space question, in the
        // order they appear.
        for (int i = 0; i < 2; i++) {
            // Each pass waits for a dialog other than the one last answered, then confirms it; the
            // one-element array lets the lambda read a value the loop updates.
            AppRun.waitFor("a question", () -> ShadowAlertDialog.getLatestAlertDialog() != asked[0]);
            asked[0] = ShadowAlertDialog.getLatestAlertDialog();
            asked[0].getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        Intent[] player = new Intent[1];
        // getNextStartedActivity takes the intent off Robolectric's queue, so the assignment
        // inside the condition keeps it on the poll that sees it.
        AppRun.waitFor("the player", () -> (player[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(PlaybackActivity.class.getName(), player[0].getComponent().getClassName());

        // The player binds and starts MusicService; Robolectric runs services only when told.
        Intent serviceIntent = new Intent(app, MusicService.class);
        // The service is created first so its binder exists; registering it for this intent makes
        // the activity's bindService connect to this very instance.
        ServiceController<MusicService> service = Robolectric.buildService(MusicService.class, serviceIntent).create();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(serviceIntent,
                new ComponentName(app, MusicService.class), service.get().onBind(serviceIntent));
        // setup() runs the activity through create, start and resume, where it binds and starts
        // the service.
        screen = Robolectric.buildActivity(PlaybackActivity.class, player[0]).setup().get();
        Intent started;
        // Earlier code may have started other services; started intents are drained until the one
        // naming MusicService comes up.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!MusicService.class.getName().equals(started.getComponent().getClassName()));
        // The activity's own start intent is delivered with startId 1, which is what starts the
        // first chapter playing.
        service.withIntent(started).startCommand(0, 1);
        music = service.get();

        // Chapter 1 is titled Breathing.
        AppRun.waitFor("chapter 1", () -> music.isAudioPlaying() && text(screen, R.id.chapterTitle).equals("Breathing"));
        // The next chapter downloads behind it; the player skips only to a chapter it holds.
        AppRun.waitFor("chapter 2's file", () -> music.getTracks().get(1).isFullyDownloaded() && !music.isLoadingChapter());
    }

    /** Settings, Storage lists the played audiobook with the space its chapters take, and deletes it. */
    @Test
    public void storageListsThePlayedAudiobookAndDeletesIt() throws Exception {
        // Plays the book first so its chapters are on disk when Storage measures them.
        openPlayerFromMyShelf();
        // Pauses the chapter that openPlayerFromMyShelf left playing before going to Settings.
        screen.findViewById(R.id.playPauseButton).performClick();
        View settings = ParentalControlTest.settingsFromDrawer(main).getView();
        ParentalControlTest.tapMenuRow(settings.findViewById(R.id.menu_list), "Storage");
        AppRun.waitFor("the audiobook's usage", () -> AppRun.texts(settings).contains("Ten Calm Minutes"));
        // The usage row's texts are its title, then its size.
        UsageItemView row = AppRun.find(settings, UsageItemView.class);
        assertEquals("Ten Calm Minutes", AppRun.texts(row).get(0));
        // The size is shown in kilobytes, with a space before kB.
        assertTrue(AppRun.texts(row).get(1).endsWith(" kB"));

        // Cancelled, the question deletes nothing; confirmed, the audiobook goes.
        row.getIconImage().performClick();
        // Cancel on the delete question; the title must still be listed afterwards.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(AppRun.texts(settings).contains("Ten Calm Minutes"));
        row.getIconImage().performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The row goes at once; the list measured again then shows none.
        AppRun.waitFor("the deletion", () -> !AppRun.texts(settings).contains("Ten Calm Minutes")
                && AppRun.texts(settings).contains("No downloaded items"));
        // The book's folder under obaudio in the storage root must be gone from disk, not only
        // from the list.
        assertFalse(new File(StorageConfig.getRootDir(), "obaudio/5002").exists());
    }

    /**
     * Moves to chapter 2, adds a bookmark with a note, steps back to chapter 1, then checks that
     * the bookmark brings the player back to chapter 2.
     */
    @Test
    public void bookmarkListTakesThePlayerBackToItsChapter() throws Exception {
        openPlayerFromMyShelf();
        screen.findViewById(R.id.nextButton).performClick();
        AppRun.waitFor("chapter 2", () -> music.isAudioPlaying() && text(screen, R.id.chapterTitle).equals("Walking"));

        // A bookmark with a note on chapter 2, then back to chapter 1.
        screen.findViewById(R.id.bookmarkAddView).performClick();
        // The add-bookmark dialog is the latest one shown; its text field takes the note.
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.bookmarkEdit)).setText("calm");
        add.findViewById(R.id.bookmarkSave).performClick();
        screen.findViewById(R.id.previousButton).performClick();
        AppRun.waitFor("chapter 1", () -> text(screen, R.id.chapterTitle).equals("Breathing"));

        // The list shows it; picking it plays chapter 2 again.
        screen.findViewById(R.id.bookmarkListView).performClick();
        // The bookmark list is its own activity; its intent is taken from the queue and the
        // activity built by hand, as Robolectric does not launch it.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(BookmarkActivity.class.getName(), next.getComponent().getClassName());
        BookmarkActivity bookmarks = Robolectric.buildActivity(BookmarkActivity.class, next).setup().get();
        ListView rows = AppRun.find(bookmarks.getWindow().getDecorView(), ListView.class);
        // Rows read as the chapter number counted from 1, a time and the note, so the bookmark on
        // index 1 reads "Chapter 2 at ... - calm"; on failure the message lists every row.
        assertTrue(AppRun.texts(rows).toString(), AppRun.texts(rows).get(0).matches("Chapter 2 at .* - calm"));
        // Picking a row finishes the list; the wait then sees index 1 and its title on the player
        // again.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        assertTrue(bookmarks.isFinishing());
        AppRun.waitFor("chapter 2 again", () -> music.getCurrentChapter() == 1 && text(screen, R.id.chapterTitle).equals("Walking"));
    }

    /** The box type that opens the file the player was handed (an MP4 file opens with ftyp). */
    private static String playedFileType(PlaybackActivity screen) throws Exception {
        // Checks decrypted.mp4, then decrypted.oba, in the app's files directory; the first one at
        // least 8 bytes long decides. A missing file has length 0 and is skipped.
        for (String name : new String[]{"decrypted.mp4", "decrypted.oba"}) {
            File file = new File(screen.getFilesDir(), name);
            if (file.length() >= 8) {
                byte[] head = new byte[8];
                try (FileInputStream in = new FileInputStream(file)) {
                    in.read(head);
                }
                // Bytes 4 to 7 of an MP4 box header hold its four-letter type: a head of size(4)
                // then f t y p gives "ftyp". Returns null when neither file is long enough.
                return new String(head, 4, 4, StandardCharsets.US_ASCII);
            }
        }
        return null;
    }

    /**
     * Reads a view's text by id; a view that is not a TextView fails with ClassCastException.
     */
    private static String text(PlaybackActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
