/*
 * Drives the app under Robolectric with the local test server: it signs in, opens the shelf tab
 * and taps a book. The first test refuses the storage permission, then grants it so the tap passes
 * the mobile-data and low-storage dialogs and starts the EPUB reader, whose pages it steps
 * through. The second test stores the book the same way, opens a magazine issue in the PDF reader
 * backed by ShadowPdfProcessor, then checks the Settings Storage list and the usage check that
 * deletes both downloads. Every step that waits on the app polls a condition through
 * AppRun.waitFor.
 */
package melnevex.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import melnevex.AppRun;
import melnevex.LocalServerApp;
import melnevex.lib.api.ServiceManager;
import melnevex.lib.app.StorageConfig;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ui.EPUBActivity;
import melnevex.lib.ui.PDFActivity;
import melnevex.libv3.ui.base.screens.SettingsDialogFragment;
import melnevex.libv3.ui.base.screens.UsageItemView;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.utilities.DownloadedBookManager;
import melnevex.settings.ParentalControlTest;
import org.robolectric.shadows.ShadowActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** A book tapped on My Shelf is downloaded and opened in the reader. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class ReadBookTest {

    @Test
    public void aBookTappedOnMyShelfDownloadsAndOpensInTheReader() throws Exception {
        FragmentTabs main = AppRun.launch();
        AppRun.signIn(main, "ann.reader@example.com", "harbor-1001");
        // The fourth tab shows the shelf in fragment_container, and every later row lookup
        // searches that view.
        main.findViewById(R.id.tab_fourth).performClick();
        View shelf = main.findViewById(R.id.fragment_container);
        // The shelf fills asynchronously, so the test polls until the title appears before tapping
        // its row.
        AppRun.waitFor("Ann's shelf", () -> AppRun.texts(shelf).contains("The Quiet Harbor"));

        // Refused the storage permission, a tap only asks for it again.
        MyShelfTest.row(shelf, "The Quiet Harbor").performClick();
        // With no permission granted, the tap raises a permission request instead of a download,
        // and Robolectric records the request without answering it.
        ShadowActivity.PermissionsRequest refused = shadowOf(main).getLastRequestedPermission();
        // The request holds at least two permissions, and the write permission is the second.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, refused.requestedPermissions[1]);
        MyShelfTest.row(shelf, "The Quiet Harbor").performClick();
        // The check compares references, so a new request object proves the second tap asked again
        // instead of acting on the refusal.
        assertTrue(shadowOf(main).getLastRequestedPermission() != refused);
        // No dialog has appeared, so the download's questions never start while the permission is
        // missing.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Granted, the tap asks about mobile data and free space, then downloads the book.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // readBook answers both dialogs and returns the intent that starts the EPUB reader.
        Intent reader = readBook(main, shelf);
        // The targetFolder extra is the download folder, and its last segment is the book's code.
        File book = new File(reader.getStringExtra("targetFolder"));
        assertEquals("B1001", book.getName());

        // The reader shows the book's first chapter, decrypted, and its next button the second.
        View opened = Robolectric.buildActivity(EPUBActivity.class, reader).setup().get().getWindow().getDecorView();
        // setup() runs the activity lifecycle through resume so the first page is already loaded,
        // and the WebView is found anywhere in the decor view.
        WebView page = AppRun.find(opened, WebView.class);
        // The shadow records only the last loadDataWithBaseURL call, so each check sees the page
        // shown most recently.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<h1>Chapter 1</h1><p>The Quiet Harbor</p>"));
        // The counter reads page 1 of 3. The tap below treats the third child of the first
        // Button's parent as the next control.
        assertTrue(AppRun.texts(opened).contains("1 / 3"));
        ((ViewGroup) AppRun.find(opened, Button.class).getParent()).getChildAt(2).performClick();
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<h1>Chapter 2</h1>"));
        assertTrue(AppRun.texts(opened).contains("2 / 3"));
    }

    /** Storage lists the stored book and issue with their size, and its usage check deletes them (on a screen tall enough for every row). */
    @Test
    @Config(shadows = ShadowPdfProcessor.class, qualifiers = "w360dp-h3000dp")
    public void aMagazineIssueShowsItsPagesAndStorageListsAndDeletesItAndTheBook() throws Exception {
        FragmentTabs main = AppRun.launch();
        AppRun.signIn(main, "ann.reader@example.com", "harbor-1001");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Permissions are granted before the shelf opens, so readBook's tap goes straight to the
        // dialogs without a permission request.
        main.findViewById(R.id.tab_fourth).performClick();
        View shelf = main.findViewById(R.id.fragment_container);
        AppRun.waitFor("Ann's shelf", () -> AppRun.texts(shelf).contains("The Quiet Harbor"));
        // readBook consumes the EPUB intent here, so the queue that pageReader polls holds only
        // later activity starts.
        readBook(main, shelf);
        MyShelfTest.showLastSection(shelf, "Circuit Monthly");

        MyShelfTest.row(shelf, "Circuit Monthly").performClick();
        // pageReader drains the recorded activity starts until it reaches a PDFActivity intent.
        Intent reader = pageReader(main);
        View page = Robolectric.buildActivity(PDFActivity.class, reader).setup().get().getWindow().getDecorView();
        // The cast requires the ImageView to hold a BitmapDrawable. The shadow's renderPage draws
        // nothing, so only the bitmap's size can be checked.
        BitmapDrawable image = (BitmapDrawable) AppRun.find(page, android.widget.ImageView.class).getDrawable();
        assertEquals(420, image.getBitmap().getWidth());
        // The page shows exactly three texts in screen order, and index 1 is the counter read
        // below.
        assertEquals(List.of("<", "1 / 8", ">"), AppRun.texts(page));

        // There is no page before the first; the next is page 2.
        ArrayList<View> previous = new ArrayList<>();
        ArrayList<View> next = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the string, so "<" and ">"
        // find the arrow controls, and get(0) takes the first match.
        page.findViewsWithText(previous, "<", View.FIND_VIEWS_WITH_TEXT);
        page.findViewsWithText(next, ">", View.FIND_VIEWS_WITH_TEXT);
        // Going back from page 1 leaves the counter at 1.
        previous.get(0).performClick();
        assertEquals("1 / 8", AppRun.texts(page).get(1));
        next.get(0).performClick();
        assertEquals("2 / 8", AppRun.texts(page).get(1));

        // Tapped again, the stored issue opens on the same pages.
        MyShelfTest.row(shelf, "Circuit Monthly").performClick();
        // The second tap starts a new PDFActivity, and equal pageFiles lists show it opens the
        // same page-file paths.
        assertEquals(reader.getStringArrayListExtra("pageFiles"), pageReader(main).getStringArrayListExtra("pageFiles"));

        // A large sparse file lies among the book's files.
        File bookFiles = new File(StorageConfig.getRootDir(), "books_buffet/B1001");
        try (RandomAccessFile large = new RandomAccessFile(new File(bookFiles, "large"), "rw")) {
            // setLength extends the new file to 2 MiB without writing data. A size counted by
            // length puts the book into megabytes, which the " MB" check below relies on.
            large.setLength(2 * 1024 * 1024);
        }

        // Settings, Storage lists the stored issue among the magazines and the book among the
        // e-books, each with the size of its files.
        View settings = storage(ParentalControlTest.settingsFromDrawer(main));
        // The usage list fills asynchronously and usageRow returns null until a row exists, so the
        // test waits for both rows.
        AppRun.waitFor("the usage", () -> usageRow(settings, "Circuit Monthly") != null && usageRow(settings, "The Quiet Harbor") != null);
        assertTrue(AppRun.texts(settings).containsAll(List.of("Magazines", "eBooks")));
        // Each row's second text is its size: the small issue in kB and the book, inflated by the
        // large file, in MB.
        assertTrue(AppRun.texts(usageRow(settings, "Circuit Monthly")).get(1).endsWith(" kB"));
        assertTrue(AppRun.texts(usageRow(settings, "The Quiet Harbor")).get(1).endsWith(" MB"));

        // Past the storage limit (Robolectric's device has no free space), Check usage asks; OK
        // deletes unpinned downloads until usage is under it: the issue, too small alone, and the
        // book, with their files and information.
        String user = ServiceManager.getInstance().getStatus().getUserId();
        // The first page file's parent is the issue's page folder. The folder's own parent must be
        // obmagazines/M3001, and its name is the code used for the issue's information file.
        File pages = new File(reader.getStringArrayListExtra("pageFiles").get(0)).getParentFile();
        assertEquals(new File(StorageConfig.getRootDir(), "obmagazines/M3001"), pages.getParentFile());
        assertTrue(DownloadedBookManager.hasInformationFile(pages.getName(), ContentType.MAGAZINE, false, user)
                && DownloadedBookManager.hasInformationFile("B1001", ContentType.BOOK, true, user));
        // getLatestAlertDialog would still return the earlier low-storage dialog, so the new one
        // is detected by reference against this one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        settings.findViewById(R.id.btn_check_usage).performClick();
        AppRun.waitFor("the question", () -> ShadowAlertDialog.getLatestAlertDialog() != before);
        assertEquals("Storage limit!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The positive button confirms, and the deletion runs asynchronously until the list shows
        // its empty message.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.waitFor("the deletion", () -> AppRun.texts(settings).contains("No downloaded items"));
        // Both the files and the information file must be gone, for the issue and for the book.
        assertFalse(pages.exists() || DownloadedBookManager.hasInformationFile(pages.getName(), ContentType.MAGAZINE, false, user));
        assertFalse(bookFiles.exists() || DownloadedBookManager.hasInformationFile("B1001", ContentType.BOOK, true, user));
    }

    /** Taps the settings' Storage row; the settings' view. */
    private static View storage(SettingsDialogFragment settings) {
        // The Storage page opens inside the same settings view, which is returned for the usage
        // lookups.
        ParentalControlTest.tapMenuRow(settings.getView().findViewById(R.id.menu_list), "Storage");
        return settings.getView();
    }

    /** The Storage row showing the title, or null. */
    private static UsageItemView usageRow(View settings, String title) {
        // Rows may be wrapped, so AppRun.find searches each child for a UsageItemView. The first
        // row whose texts contain the title wins, and null lets callers keep polling.
        ViewGroup list = settings.findViewById(R.id.usageList);
        for (int i = 0; i < list.getChildCount(); i++) {
            UsageItemView row = AppRun.find(list.getChildAt(i), UsageItemView.class);
            if (row != null && AppRun.texts(row).contains(title)) {
                return row;
            }
        }
        return null;
    }

    /** Taps the book on My Shelf, past the mobile-data and free-space questions, and returns its reader. */
    private static Intent readBook(FragmentTabs main, View shelf) throws InterruptedException {
        // The order is fixed: the mobile-data question, then the low-storage warning, then the
        // reader.
        MyShelfTest.row(shelf, "The Quiet Harbor").performClick();
        // A null check is enough because no dialog is shown before this tap in either test.
        AppRun.waitFor("the mobile-data question", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        asked.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The warning is recognised as a dialog different from the one just answered.
        AppRun.waitFor("the storage warning", () -> ShadowAlertDialog.getLatestAlertDialog() != asked);
        assertEquals("Low storage!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A one-element array lets the lambda keep the intent it polls, because a lambda can
        // capture only effectively final locals.
        Intent[] reader = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so starts of other activities or
        // intents with no component are dropped while polling.
        AppRun.waitFor("the reader", () -> (reader[0] = shadowOf(main).getNextStartedActivity()) != null
                && reader[0].getComponent() != null
                && EPUBActivity.class.getName().equals(reader[0].getComponent().getClassName()));
        return reader[0];
    }

    /** The intent of the next PDFActivity the main screen starts. */
    private static Intent pageReader(FragmentTabs main) throws InterruptedException {
        // Uses the same draining poll as readBook, but matches PDFActivity.
        Intent[] started = new Intent[1];
        AppRun.waitFor("the page reader", () -> (started[0] = shadowOf(main).getNextStartedActivity()) != null
                && started[0].getComponent() != null
                && PDFActivity.class.getName().equals(started[0].getComponent().getClassName()));
        return started[0];
    }
}
