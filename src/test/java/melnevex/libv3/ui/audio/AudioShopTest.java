/*
 * Walks the audio tab as a guest. It checks the paid and free lists, a row's author and
 * description, and a detail with its price, sale date and catalogue status. It plays and stops a
 * sample through Robolectric's MediaPlayer shadow and checks that buying sends a guest to login. A
 * second test narrows the list with the category Spinner. The static helpers (shown, openBoomItem,
 * clickButton, findList, find) are shared with AudioListenTest: they locate the shown
 * AudioInfoFragment, press the boom menu's items by position, and search view trees depth first.
 */
package melnevex.libv3.ui.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evravan.oauth.ui.LoginActivity;
import com.nightonke.boommenu.BoomMenuButton;

import java.util.List;

import melnevex.AppRun;
import melnevex.LocalServerApp;
import melnevex.library.R;
import melnevex.libv3.ui.audio.info.AudioInfoFragment;
import melnevex.libv3.ui.audio.list2.AudioBookItemView;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.utilities.MediaPlayerHolder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import stubs.server.LocalServer;

/** The audio tab lists the catalogue's audiobooks; a tile opens its detail and sample. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class AudioShopTest {

    @Test
    public void audioTabListsAudiobooksAndDetailPlaysSample() throws Exception {
        // Robolectric's player stands in for the device's: every source plays 6 seconds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(6000, 0));
        FragmentTabs main = AppRun.launch();
        View content = main.findViewById(R.id.fragment_container);
        // More than two texts means the home tab has loaded; the boom button is only pressed after
        // that.
        AppRun.waitFor("the home tab", () -> AppRun.texts(content).size() > 2);

        // The shop button's fourth item is the audio tab: its paid list, priced by the price host.
        openBoomItem(main, 3);
        // Waiting for a price rather than a title makes sure the rows have their prices before
        // they are read.
        AppRun.waitForTicking("the paid audiobooks", () -> AppRun.texts(content).contains("179.00 THB"));
        List<String> paid = AppRun.texts(content);
        // The paid list must hold both ranked paid titles and not the free audiobook, so the free
        // one is filtered out by default. On failure the message prints every text found.
        assertTrue(paid.toString(), paid.contains("1. The Quiet Harbor (Audio)") && paid.contains("2. Engines of Dawn")
                && !paid.contains("Ten Calm Minutes"));
        // A row shows its book's author and description, each in its own line.
        View first = AppRun.find(content, AudioBookItemView.class);
        assertEquals("Mira Solberg", ((TextView) first.findViewById(R.id.author)).getText().toString());
        assertEquals("The novel, read in full.", ((TextView) first.findViewById(R.id.description)).getText().toString());

        // The free tab lists the free one.
        ListView list = findList(content);
        clickButton(content, "Free");
        AppRun.waitForTicking("the free audiobooks", () -> AppRun.texts(content).contains("1. Ten Calm Minutes"));
        clickButton(content, "Paid");
        AppRun.waitForTicking("the paid audiobooks again", () -> AppRun.texts(content).contains("1. The Quiet Harbor (Audio)"));

        // A tile opens the detail: price, chapters, sample.
        list.performItemClick(list.getChildAt(0), 0, 0);
        AudioInfoFragment[] info = new AudioInfoFragment[1];
        // The one-element array hands the fragment found on the successful poll back out of the
        // lambda.
        AppRun.waitForTicking("the detail", () -> (info[0] = shown(main)) != null && info[0].getView() != null
                && AppRun.texts(info[0].getView()).contains("179.00 THB"));
        View detail = info[0].getView();
        // its sale date as the details show it, and the member catalogue's answer for its audio id
        detail.findViewById(R.id.details_tab).performClick();
        // The sale date is checked right after the tab click, with no wait, so the details are
        // expected to be filled already.
        assertTrue(AppRun.texts(detail).contains("2024-03-20"));
        // The info button turning visible is the sign that the catalogue status has arrived.
        AppRun.waitForTicking("the catalogue status", () -> detail.findViewById(R.id.info_button).getVisibility() == View.VISIBLE);

        detail.findViewById(R.id.play_sample_button).performClick();
        // The player comes from MediaPlayerHolder's shared instance; the shadow wrapped around it
        // exposes its state and data source.
        MediaPlayer player = MediaPlayerHolder.getInstance().getPlayer();
        AppRun.waitForTicking("the sample", () -> shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED);
        // The expected URL is built from the local server's port, so the sample must be requested
        // from that server under the audio id's path.
        assertEquals(DataSource.toDataSource("http://127.0.0.1:" + LocalServer.shared().port()
                + "/audiocatalog/content/sample/5001.m4a"), shadowOf(player).getDataSource());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.stop_sample_button).getVisibility());
        detail.findViewById(R.id.stop_sample_button).performClick();
        // IDLE, not STOPPED, means the stop button reset the player rather than only stopping it.
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(player).getState());

        // A guest who buys is asked to sign in.
        detail.findViewById(R.id.buy_button).performClick();
        // Both the toast and the started LoginActivity are checked, so the guest is told and
        // redirected by the same tap.
        assertEquals(main.getString(R.string.login_required), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sectionPickerListsOneCategory() throws Exception {
        FragmentTabs main = AppRun.launch();
        View content = main.findViewById(R.id.fragment_container);
        AppRun.waitFor("the home tab", () -> AppRun.texts(content).size() > 2);
        openBoomItem(main, 3);
        AppRun.waitForTicking("the paid audiobooks", () -> AppRun.texts(content).contains("1. The Quiet Harbor (Audio)"));
        ListView list = findList(content);

        // The picker holds the whole list, then each audio category: Self-help sells nothing paid.
        Spinner picker = (Spinner) find(content, v -> v instanceof Spinner);
        // The adapter fills once the categories load: three entries are the whole-list entry plus
        // two categories.
        AppRun.waitForTicking("the sections", () -> picker.getCount() == 3);
        // Index 2 is the second category; the assertion confirms its label.
        picker.setSelection(2);
        assertEquals("Self-help", picker.getSelectedItem());
        // An empty adapter, rather than a missing text, proves that the paid filter within this
        // category shows nothing.
        AppRun.waitForTicking("the empty paid list", () -> list.getAdapter().getCount() == 0);
        clickButton(content, "Free");
        AppRun.waitForTicking("the free self-help", () -> AppRun.texts(content).contains("1. Ten Calm Minutes"));

        // Audio fiction: nothing free, both paid ones.
        picker.setSelection(1);
        AppRun.waitForTicking("the empty free list", () -> list.getAdapter().getCount() == 0);
        clickButton(content, "Paid");
        AppRun.waitForTicking("the paid fiction", () -> AppRun.texts(content).contains("2. Engines of Dawn"));
        assertTrue(AppRun.texts(content).contains("1. The Quiet Harbor (Audio)"));
    }

    /**
     * Returns the first AudioInfoFragment among the activity's top-level fragments, or null;
     * nested fragments are not searched.
     */
    static AudioInfoFragment shown(FragmentTabs main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof AudioInfoFragment) return (AudioInfoFragment) f;
        }
        return null;
    }

    /** Taps the shop button of the tab bar, then its boom item at the index. */
    public static void openBoomItem(FragmentTabs main, int index) {
        // The boom button is found by type among the holder's children, so its position in the
        // holder does not matter.
        ViewGroup holder = main.findViewById(R.id.boom_holder);
        for (int i = 0; i < holder.getChildCount(); i++) {
            if (holder.getChildAt(i) instanceof BoomMenuButton) holder.getChildAt(i).performClick();
        }
        // The opened menu is taken as the decor view's last child; its first child holds rows of
        // three items. Index 3 maps to row 1, column 0, which is the fourth item.
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        ViewGroup rows = (ViewGroup) ((ViewGroup) decor.getChildAt(decor.getChildCount() - 1)).getChildAt(0);
        ((ViewGroup) rows.getChildAt(index / 3)).getChildAt(index % 3).performClick();
    }

    public static void clickButton(View root, String text) {
        // The first Button in depth-first order whose label matches exactly is clicked; if none is
        // found, find returns null and the click throws a NullPointerException.
        View b = find(root, v -> v instanceof Button && ((Button) v).getText().toString().equals(text));
        b.performClick();
    }

    public static ListView findList(View root) {
        return (ListView) find(root, v -> v instanceof ListView);
    }

    /**
     * Pre-order search: the view itself is tested before its children, and the first match in
     * child order is returned; if nothing matches, the result is null.
     */
    static View find(View v, java.util.function.Predicate<View> test) {
        if (test.test(v)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), test);
                if (f != null) return f;
            }
        }
        return null;
    }
}
