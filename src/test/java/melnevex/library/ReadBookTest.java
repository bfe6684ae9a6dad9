package melnevex.library;

import static org.junit.Assert.assertEquals;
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
import java.util.ArrayList;
import java.util.List;

import melnevex.AppRun;
import melnevex.LocalServerApp;
import melnevex.lib.ui.EPUBActivity;
import melnevex.lib.ui.PDFActivity;
import melnevex.lib.ui.shelf.ShelfListView;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.settings.ParentalControlTest;
import org.robolectric.shadows.ShadowActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 17: a book tapped on My Shelf is downloaded and opened in the reader. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class ReadBookTest {

    @Test
    public void aBookTappedOnMyShelfDownloadsAndOpensInTheReader() throws Exception {
        FragmentTabs main = AppRun.launch();
        AppRun.signIn(main, "ann.reader@example.com", "harbor-1001");
        main.findViewById(R.id.tab_fourth).performClick();
        View shelf = main.findViewById(R.id.fragment_container);
        AppRun.waitFor("Ann's shelf", () -> AppRun.texts(shelf).contains("The Quiet Harbor"));

        // Refused the storage permission, a tap only asks for it again.
        row(shelf, "The Quiet Harbor").performClick();
        ShadowActivity.PermissionsRequest refused = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, refused.requestedPermissions[1]);
        row(shelf, "The Quiet Harbor").performClick();
        assertTrue(shadowOf(main).getLastRequestedPermission() != refused);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Granted, the tap asks about mobile data and free space, then downloads the book.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        row(shelf, "The Quiet Harbor").performClick();
        AppRun.waitFor("the mobile-data question", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        asked.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.waitFor("the storage warning", () -> ShadowAlertDialog.getLatestAlertDialog() != asked);
        assertEquals("Low storage!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Intent[] reader = new Intent[1];
        AppRun.waitFor("the reader", () -> (reader[0] = shadowOf(main).getNextStartedActivity()) != null
                && reader[0].getComponent() != null
                && EPUBActivity.class.getName().equals(reader[0].getComponent().getClassName()));
        File book = new File(reader[0].getStringExtra("targetFolder"));
        assertEquals("B1001", book.getName());

        // The reader shows the book's first chapter, decrypted, and its next button the second.
        View opened = Robolectric.buildActivity(EPUBActivity.class, reader[0]).setup().get().getWindow().getDecorView();
        WebView page = AppRun.find(opened, WebView.class);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<h1>Chapter 1</h1><p>The Quiet Harbor</p>"));
        assertTrue(AppRun.texts(opened).contains("1 / 3"));
        ((ViewGroup) AppRun.find(opened, Button.class).getParent()).getChildAt(2).performClick();
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<h1>Chapter 2</h1>"));
        assertTrue(AppRun.texts(opened).contains("2 / 3"));
    }

    @Test
    @Config(shadows = ShadowPdfProcessor.class)
    public void aMagazineIssueTappedOnMyShelfDownloadsAndShowsItsPages() throws Exception {
        FragmentTabs main = AppRun.launch();
        AppRun.signIn(main, "ann.reader@example.com", "harbor-1001");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.findViewById(R.id.tab_fourth).performClick();
        View shelf = main.findViewById(R.id.fragment_container);
        AppRun.waitFor("Ann's shelf", () -> AppRun.texts(shelf).contains("The Quiet Harbor"));
        MyShelfTest.showLastSection(shelf, "Circuit Monthly");

        row(shelf, "Circuit Monthly").performClick();
        Intent reader = pageReader(main);
        View page = Robolectric.buildActivity(PDFActivity.class, reader).setup().get().getWindow().getDecorView();
        BitmapDrawable image = (BitmapDrawable) AppRun.find(page, android.widget.ImageView.class).getDrawable();
        assertEquals(420, image.getBitmap().getWidth());
        assertEquals(List.of("<", "1 / 8", ">"), AppRun.texts(page));

        // There is no page before the first; the next is page 2.
        ArrayList<View> previous = new ArrayList<>();
        ArrayList<View> next = new ArrayList<>();
        page.findViewsWithText(previous, "<", View.FIND_VIEWS_WITH_TEXT);
        page.findViewsWithText(next, ">", View.FIND_VIEWS_WITH_TEXT);
        previous.get(0).performClick();
        assertEquals("1 / 8", AppRun.texts(page).get(1));
        next.get(0).performClick();
        assertEquals("2 / 8", AppRun.texts(page).get(1));

        // Tapped again, the stored issue opens on the same pages.
        row(shelf, "Circuit Monthly").performClick();
        assertEquals(reader.getStringArrayListExtra("pageFiles"), pageReader(main).getStringArrayListExtra("pageFiles"));

        // Settings, Storage lists the stored issue among the magazines.
        View settings = ParentalControlTest.settingsFromDrawer(main).getView();
        ParentalControlTest.tapMenuRow(settings.findViewById(R.id.menu_list), "Storage");
        AppRun.waitFor("the issue's usage", () -> AppRun.texts(settings).contains("Circuit Monthly"));
        assertTrue(AppRun.texts(settings).contains("Magazines"));
    }

    /** The intent of the next PDFActivity the main screen starts. */
    private static Intent pageReader(FragmentTabs main) throws InterruptedException {
        Intent[] started = new Intent[1];
        AppRun.waitFor("the page reader", () -> (started[0] = shadowOf(main).getNextStartedActivity()) != null
                && started[0].getComponent() != null
                && PDFActivity.class.getName().equals(started[0].getComponent().getClassName()));
        return started[0];
    }

    /** The shelf row showing the title. */
    private static View row(View shelf, String title) {
        ShelfListView list = (ShelfListView) AppRun.find(shelf, ShelfListView.class);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppRun.texts(list.getChildAt(i)).contains(title)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }
}
