/*
 * A Robolectric test that taps the drawer's information rows and checks what each opens. Dialog
 * rows are found by fragment tag. Rows that start OpenWebView are caught as the next started
 * activity and built from that intent. No browser runs, so page reads the URL the WebView was last
 * told to load and fetches it over HTTP from the local server.
 */
package melnevex.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import melnevex.AppRun;
import melnevex.LocalServerApp;
import melnevex.library.R;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.utilities.OpenWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The drawer's About, Contact, Website and Terms rows, the web pages served locally. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class WebPagesTest {

    @Test
    public void drawerOpensAboutHelpAndWebPages() throws Exception {
        FragmentTabs main = AppRun.launch();

        // About: the version, and the open source licences listed with their websites.
        AppRun.tapDrawerRow(main, 99045);
        DialogFragment about = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("ABOUT_DIALOG");
        assertEquals("1.0 (1)", ((TextView) about.getView().findViewById(R.id.version_text)).getText().toString());
        about.getView().findViewById(R.id.licenses_row).performClick();
        // The licences are an AlertDialog list; items 0 and 1 are checked by prefix, so their
        // order matters.
        AlertDialog licences = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(licences.getListView().getAdapter().getItem(0).toString().startsWith("Crashlytics"));
        assertTrue(licences.getListView().getAdapter().getItem(1).toString().startsWith("AttributionPresenter"));
        about.getView().findViewById(R.id.policy_row).performClick();
        // The policy row starts an activity whose data is the policy_url string resource, rather
        // than opening a dialog.
        assertEquals(main.getString(R.string.policy_url), shadowOf(main).getNextStartedActivity().getDataString());
        about.dismiss();

        // Contact: the help screen with the support address.
        AppRun.tapDrawerRow(main, 99036);
        DialogFragment help = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("HELP_DIALOG");
        assertTrue(AppRun.texts(help.getView()).contains("support@example.com"));
        help.dismiss();

        // Website and terms: each opens the web page screen on its page of the local web site.
        OpenWebView website = openWebPage(main, 99033, "Website");
        assertTrue(page(website).contains("Ebooks, magazines, audiobooks and online courses"));
        OpenWebView terms = openWebPage(main, 99046, "Terms of use");
        assertTrue(page(terms).contains("<h1>Terms of use</h1>"));
        // Back with no page history closes the screen.
        terms.onBackPressed();
        assertTrue(terms.isFinishing());
    }

    private static OpenWebView openWebPage(FragmentTabs main, int row, String title) {
        AppRun.tapDrawerRow(main, row);
        // Robolectric records the started intent without launching, so the screen is built from it
        // to read its title and WebView.
        Intent next = shadowOf(main).getNextStartedActivity();
        OpenWebView screen = Robolectric.buildActivity(OpenWebView.class, next).setup().get();
        // Each row's screen must show its own title, which catches a row opening the wrong page.
        assertEquals(title, ((TextView) screen.findViewById(R.id.title_text)).getText().toString());
        return screen;
    }

    /** Plays the browser, which Robolectric lacks: fetches the page the screen's WebView loaded. */
    private static String page(OpenWebView screen) throws Exception {
        WebView web = screen.findViewById(R.id.web_view);
        // getLastLoadedUrl is only what the WebView was asked to load; the fetch itself happens
        // here.
        HttpURLConnection get = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        // Any status other than 200 fails before the body is read.
        assertEquals(200, get.getResponseCode());
        try (InputStream in = get.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
