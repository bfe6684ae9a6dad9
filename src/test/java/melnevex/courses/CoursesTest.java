/*
 * Walks a guest through the courses tab: a feature-page tile, its detail screen, the preview
 * player fragment and a sorted see-all list. The class also holds static helpers used by LoansTest
 * and CourseSearchTest. openCourses reaches the tab through the bottom menu. openNext builds the
 * detail activity from the intent the last tap queued. all, find and collect search the view tree
 * depth-first by id. The helpers only read views and queued intents, so callers must perform the
 * tap before calling openNext.
 */
package melnevex.courses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import com.nightonke.boommenu.BoomMenuButton;
import melnevex.AppRun;
import melnevex.LocalServerApp;
import melnevex.lib.v3.skilllane.SkillLaneMinimalRemotePlayer;
import melnevex.library.R;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.skilllane.SkillLaneDetailActivity;
import melnevex.libv3.ui.v4.widget.SkillLaneFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** A guest browses the online courses, opens a course and plays its preview chapter. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class, qualifiers = "w360dp-h3000dp")
public class CoursesTest {

    @Test
    public void guestBrowsesCoursesAndPlaysAPreview() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(8000, 10));
        FragmentTabs main = AppRun.launch();
        View content = openCourses(main);

        // A course tile of the feature page opens its detail: description, instructor, chapters.
        GridView grid = find(content, GridView.class, R.id.grid_view);
        // Position 1 is the second tile, and the adapter's item id is passed so the grid's
        // listener gets the same id a real tap would.
        grid.performItemClick(grid.getChildAt(1), 1, grid.getAdapter().getItemId(1));
        Activity detail = openNext(main, "Sketching Basics");
        AppRun.waitFor("the course's instructor and chapters", () -> {
            List<String> texts = AppRun.texts(detail.getWindow().getDecorView());
            return texts.contains("Priya Nair") && texts.contains("Shading");
        });

        // The preview chapter plays for a guest.
        List<View> plays = all(detail.getWindow().getDecorView(), R.id.bw);
        plays.get(0).performClick();
        // player returns null until the fragment exists and has a view, so the wait checks it
        // before reading its texts.
        AppRun.waitFor("the preview player", () -> player(detail) != null
                && AppRun.texts(player(detail).getView()).contains("Tools"));

        // Another chapter needs a signed-in user: the guest is told so and sent back.
        plays.get(1).performClick();
        AppRun.waitFor("the refusal", () -> detail.isFinishing());
        // The toast is compared with the app's own string resource rather than a literal text.
        assertEquals(main.getString(R.string.bz), ShadowToast.getTextOfLatestToast());

        // A second course, from a list's "see all" page sorted by title.
        all(content, R.id.see_all).get(0).performClick();
        AppRun.waitFor("the list page", () -> AppRun.texts(listPage(main)).contains("Sketching Basics"));
        View page = listPage(main);
        List<View> sorts = all(page, R.id.sort_button);
        // Index 3 of the sort buttons sorts by title. The first tap gives descending order and the
        // second ascending, which the two index comparisons check in turn.
        sorts.get(3).performClick();
        AppRun.waitFor("sorted by title, descending", () -> AppRun.texts(page).indexOf("Sketching Basics")
                > AppRun.texts(page).indexOf("Spreadsheet Skills"));
        sorts.get(3).performClick();
        AppRun.waitFor("sorted by title", () -> AppRun.texts(page).indexOf("Sketching Basics")
                < AppRun.texts(page).indexOf("Spreadsheet Skills"));
        ((View) all(page, R.id.imgCover).get(1).getParent()).performClick();
        openNext(main, "From the first cell to a budget.");
    }

    /** Opens the courses tab through the bottom bar's menu (its fifth button) and waits for it. */
    public static View openCourses(FragmentTabs main) throws Exception {
        ViewGroup holder = main.findViewById(R.id.boom_holder);
        // Every BoomMenuButton in the holder is clicked, whichever child position it has.
        for (int i = 0; i < holder.getChildCount(); i++) {
            if (holder.getChildAt(i) instanceof BoomMenuButton) {
                holder.getChildAt(i).performClick();
            }
        }
        ViewGroup root = (ViewGroup) main.getWindow().getDecorView().getRootView();
        // Relies on the opened menu's buttons being the last child of the window's root view; rows
        // is that child's first child.
        ViewGroup rows = (ViewGroup) ((ViewGroup) root.getChildAt(root.getChildCount() - 1)).getChildAt(0);
        ((ViewGroup) rows.getChildAt(1)).getChildAt(1).performClick();
        View content = main.findViewById(R.id.fragment_container);
        // The tab counts as open once a known course title appears in the fragment container.
        AppRun.waitFor("the courses tab", () -> AppRun.texts(content).contains("Sketching Basics"));
        return content;
    }

    /** Starts the activity the last tap asked for and waits until it shows the text. */
    public static Activity openNext(Activity from, String text) throws Exception {
        // getNextStartedActivity removes the intent from Robolectric's queue, so a second call
        // would not see it.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing opened", next);
        // Every tap this helper follows must open SkillLaneDetailActivity; any other target fails
        // the test here.
        assertEquals(SkillLaneDetailActivity.class.getName(), next.getComponent().getClassName());
        Activity detail = Robolectric.buildActivity(SkillLaneDetailActivity.class, next).setup().get();
        AppRun.waitFor(text, () -> AppRun.texts(detail.getWindow().getDecorView()).contains(text));
        return detail;
    }

    /**
     * Returns the first SkillLaneMinimalRemotePlayer fragment whose view exists, or null, so
     * callers can poll it.
     */
    static SkillLaneMinimalRemotePlayer player(Activity detail) {
        for (Fragment f : ((FragmentActivity) detail).getSupportFragmentManager().getFragments()) {
            if (f instanceof SkillLaneMinimalRemotePlayer && f.getView() != null) {
                return (SkillLaneMinimalRemotePlayer) f;
            }
        }
        return null;
    }

    /**
     * Returns the decor view of the first showing SkillLaneFragment dialog. Until one shows it
     * returns a new empty View, so waits on its texts keep waiting instead of failing on null.
     */
    private static View listPage(FragmentTabs main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof SkillLaneFragment && ((DialogFragment) f).getDialog() != null) {
                return ((DialogFragment) f).getDialog().getWindow().getDecorView();
            }
        }
        return new View(main);
    }

    /**
     * Collects matches depth-first, parent before children, so the list follows the order views
     * appear in the layout; an empty list means no view has the id.
     */
    public static List<View> all(View view, int id) {
        List<View> found = new ArrayList<>();
        collect(view, id, found);
        return found;
    }

    private static void collect(View view, int id, List<View> found) {
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    /**
     * Returns the first view with the id that is also of the given type, and fails the test when
     * there is none.
     */
    public static <T extends View> T find(View view, Class<T> type, int id) {
        for (View v : all(view, id)) {
            if (type.isInstance(v)) {
                return type.cast(v);
            }
        }
        throw new AssertionError("no view " + id);
    }
}
