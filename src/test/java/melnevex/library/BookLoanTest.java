package melnevex.library;

import static melnevex.libv3.shop.ShopFrontTest.clickItem;
import static melnevex.libv3.shop.ShopFrontTest.detailTexts;
import static melnevex.libv3.shop.ShopFrontTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.net.Uri;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import java.time.LocalDate;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.time.format.DateTimeFormatter;

import melnevex.AppRun;
import melnevex.LocalServerApp;
import melnevex.lib.v3.audio.player.MusicService;
import melnevex.lib.v3.audio.player.PlaybackActivity;
import melnevex.libv3.ui.base.Splashscreen;
import melnevex.libv3.ui.topseller.DetailRun;
import melnevex.libv3.ui.base.FragmentTabs;
import services.tk.ui.MyShelfFragment;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * On the book detail screen: a reader found by the drawer's Search reads a library book
 * now, a one-day loan that the borrowing history shows with its return date; read now again, the
 * server finds the book in the reader's library already. Borrow on the detail lends the copy, which
 * its Return gives back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
// The book's one copy: borrowed and returned first, then read now.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BookLoanTest {

    @Test
    public void readNowLendsTheBookForADay() throws Exception {
        FragmentTabs main = AppRun.launch();
        AppRun.signIn(main, "bentester", "ledger-1002");
        View detail = openFieldNotes(main);

        // Read now first asks for the storage the book goes to; granted, the tap again lends it.
        detail.findViewById(R.id.preview_button).performClick();
        Intent asked = shadowOf(main).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", asked.getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        detail.findViewById(R.id.preview_button).performClick();
        AppRun.waitFor("the loan", () -> "read online".equals(ShadowToast.getTextOfLatestToast()));

        // A second read-now lends no second copy: the book is in the library, and that copy opens.
        long opening = openingDialogs();
        detail.findViewById(R.id.preview_button).performClick();
        AppRun.waitFor("the copy in the library", () -> openingDialogs() > opening);

        // The reader is not opened: the question before it is cancelled.
        cancelQuestions();

        // The history shows the read-now loan, due back tomorrow.
        String due = "Return date: " + LocalDate.now().plusDays(1).format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
        AppRun.tapDrawerRow(main, 99028);
        View content = main.findViewById(R.id.fragment_container);
        AppRun.waitFor("the history", () -> {
            List<String> texts = AppRun.texts(content);
            int row = texts.indexOf("Field Notes on Rain");
            return row >= 0 && texts.subList(row, texts.size()).contains(due)
                    && Collections.frequency(texts, "Field Notes on Rain") == 2;
        });
    }

    /** A read-now audiobook, opened by a link, plays with its loan extended at once and every four minutes. */
    @Test
    public void audiobookReadNowIsExtendedWhileItPlays() throws Exception {
        List<String> calls = new CopyOnWriteArrayList<>();
        AppRun.recordingHttpCalls(calls, () -> {
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            AppRun.signIn(AppRun.launch(), "ann.reader@example.com", "harbor-1001");
            Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("melnevex://shop/audio/issue?id=5001")).setPackage(app.getPackageName());
            link.setClassName(app, app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
            Activity splash = Robolectric.buildActivity(Splashscreen.class, link).setup().get();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            FragmentTabs main = Robolectric.buildActivity(FragmentTabs.class, shadowOf(splash).getNextStartedActivity()).setup().get();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppRun.waitFor("the audiobook's detail", () -> detailTexts(main).contains("Read now"));
            DetailRun.detailView(main).findViewById(R.id.preview_button).performClick();
            AppRun.waitFor("the loan", () -> "read online".equals(ShadowToast.getTextOfLatestToast()));

            // Past the mobile-data and free-space questions, the player opens.
            Intent[] player = new Intent[1];
            AppRun.waitFor("the player", () -> confirmShown() && (player[0] = shadowOf(main).getNextStartedActivity()) != null
                    && PlaybackActivity.class.getName().equals(player[0].getComponent().getClassName()));
            Intent serviceIntent = new Intent(app, MusicService.class);
            MusicService music = Robolectric.buildService(MusicService.class, serviceIntent).create().get();
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(serviceIntent,
                    new ComponentName(app, MusicService.class), music.onBind(serviceIntent));
            Robolectric.buildActivity(PlaybackActivity.class, player[0]).setup();
            AppRun.waitFor("the extension", () -> extensions(calls) == 1);
            ShadowLooper.idleMainLooper(4, TimeUnit.MINUTES);
            AppRun.waitFor("the next extension", () -> extensions(calls) == 2);
        });
    }

    /** Confirms the question on show, if one is; true. */
    private static boolean confirmShown() {
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        if (asked != null && asked.isShowing()) {
            asked.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        return true;
    }

    private static long extensions(List<String> calls) {
        return calls.stream().filter(c -> c.startsWith("<-- 200") && c.contains("/borrow/extend")).count();
    }

    @Test
    public void borrowedOnTheDetailAndReturned() throws Exception {
        FragmentTabs main = AppRun.launch();
        AppRun.signIn(main, "ann.reader@example.com", "harbor-1001");
        // The detail returns the copy that My Shelf holds.
        main.findViewById(R.id.tab_fourth).performClick();
        View detail = openFieldNotes(main);
        detail.findViewById(R.id.read_button).performClick();
        confirm();
        AppRun.waitFor("the loan", () -> "Borrow success".equals(ShadowToast.getTextOfLatestToast()));
        // Once My Shelf has the loan, the detail opens the book; the reader's question is declined.
        AppRun.waitFor("the book opening", () -> openingDialogs() > 0);
        cancelQuestions();
        DetailRun.detailView(main).findViewById(R.id.download_button).performClick();
        confirm();
        // The opening the borrow started may toast after it: the return's own toast is looked for.
        AppRun.waitFor("the return", () -> ShadowToast.showedToast("Return success"));
        // Returned, the detail offers Borrow again.
        AppRun.waitFor("the Borrow button", () -> detailTexts(main).contains("Borrow") && !detailTexts(main).contains("Return"));
        // The library sync that follows drops the returned copy and tells of it.
        AppRun.waitFor("the copy's removal", () -> ShadowToast.showedToast("B1005"));
        // Then My Shelf is built again off the main thread; the test ends once it shows, so that
        // none of it reaches the next test's start.
        MyShelfFragment shelf = (MyShelfFragment) main.getSupportFragmentManager().findFragmentByTag("My Shelf");
        AppRun.waitFor("the shelf shown again", () -> shelf.isSyncing() && !shelf.isLoading());
    }

    private static void cancelQuestions() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing()) {
                ((AlertDialog) d).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            }
        }
    }

    /** Confirms the question the detail shows. */
    private static void confirm() throws Exception {
        AppRun.waitFor("the question", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The drawer's Search finds the library book by a word of its title and opens its detail. */
    private static View openFieldNotes(FragmentTabs main) throws Exception {
        AppRun.tapDrawerRow(main, 99040);
        AppRun.waitFor("the search", () -> main.getSupportFragmentManager().findFragmentByTag("SEARCH_DIALOG") != null);
        View search = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("SEARCH_DIALOG"))
                .getDialog().getWindow().getDecorView();
        ((EditText) search.findViewById(R.id.aX)).setText("rain");
        search.findViewById(R.id.cs).performClick();
        waitForText(search, "Field Notes on Rain");
        clickItem(search, "Field Notes on Rain");
        AppRun.waitFor("the book's detail", () -> detailTexts(main).containsAll(List.of("Read now", ": Available: 1 copies")));
        return DetailRun.detailView(main);
    }

    private static long openingDialogs() {
        return ShadowDialog.getShownDialogs().stream()
                .filter(d -> AppRun.texts(d.getWindow().getDecorView()).contains("Opening please wait...")).count();
    }
}
