/*
 * Runs the search dialog end to end for a signed-in user and follows one hit through
 * SkillLaneDetailActivity into SkillLaneActivityV2 and its outline screen. Robolectric does not
 * start activities by itself, so each step reads the intent the last screen queued, builds the
 * next activity from it, and finally hands the outline's result back to the player by hand. The
 * helpers come from CoursesTest and ShopFrontTest. The tall screen qualifier gives list views room
 * to lay out every row the test taps.
 */
package melnevex.courses;

import static melnevex.libv3.shop.ShopFrontTest.clickItem;
import static melnevex.libv3.shop.ShopFrontTest.shownOf;
import static melnevex.libv3.shop.ShopFrontTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import melnevex.AppRun;
import melnevex.LocalServerApp;
import melnevex.lib.v3.skilllane.SkillLaneActivityV2;
import melnevex.lib.v3.skilllane.SkillLaneCourseOutline;
import melnevex.library.R;
import melnevex.libv3.ui.base.FragmentTabs;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Course search and authorised play: the drawer's Search finds courses by
 * keyword; a hit opens its detail, where the reader who has the course opens it in the course
 * player on their own stream and picks another chapter from its outline.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class, qualifiers = "w360dp-h3000dp")
public class CourseSearchTest {

    @After
    public void phoneSpinners() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void searchFindsCoursesAndAnEnrolledOnePlays() throws Exception {
        // The player's quality menu sets its own selection again when picked, which Robolectric's
        // spinner, unlike a phone's, answers with another pick.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // Every media source reports an 8000 ms duration with a 10 ms preparation delay, which is
        // why the player later shows 00:08.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(8000, 10));
        FragmentTabs main = AppRun.launch();
        AppRun.signIn(main, "bentester", "ledger-1002");
        // The courses tab fetches the course token that the search's course catalogue needs.
        CoursesTest.openCourses(main);
        AppRun.tapDrawerRow(main, 99040);
        // The search is a dialog fragment tagged SEARCH_DIALOG, so its views are looked up in the
        // dialog window's decor view, not in main.
        View search = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("SEARCH_DIALOG"))
                .getDialog().getWindow().getDecorView();
        search.findViewById(R.id.ah).performClick();
        // Lets the click post its popup before the latest popup window is read.
        ShadowLooper.idleMainLooper();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Chooses position 2, id 2, of the popup list without passing a row view.
        menu.performItemClick(null, 2, 2);

        // No keyword: the field says so and nothing is asked.
        EditText keyword = search.findViewById(R.id.aX);
        search.findViewById(R.id.cs).performClick();
        assertEquals("Please enter keyword", keyword.getError().toString());

        keyword.setText("skills");
        search.findViewById(R.id.cs).performClick();
        waitForText(search, "2 results");
        // shownOf is given the two titles and must return them in the order shown, with
        // Spreadsheet Skills first.
        assertEquals(List.of("Spreadsheet Skills", "Sketching Basics"), shownOf(search, "Sketching Basics", "Spreadsheet Skills"));
        clickItem(search, "Spreadsheet Skills");
        // openNext consumes the intent this click queued, so no other activity start may come
        // between the click and this call.
        Activity detail = CoursesTest.openNext(main, "Spreadsheet Skills");
        AppRun.waitFor("the chapters", () -> AppRun.texts(detail.getWindow().getDecorView()).contains("Formulas"));

        // The reader has this course: Open starts its first chapter on the reader's own stream.
        detail.findViewById(R.id.checkoutBtnB).performClick();
        AppRun.waitFor("the course player", () -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent play = shadowOf(detail).getNextStartedActivity();
        assertEquals(SkillLaneActivityV2.class.getName(), play.getComponent().getClassName());
        // u=1002 is the signed-in user's id (StoreSessionTest asserts 1002 for this account), and
        // 702/1 is the course and its first chapter. The URL itself is the failure message, so a
        // mismatch prints it in full.
        assertTrue(play.getStringExtra("URL_VIDEO_DATA_KEY"), play.getStringExtra("URL_VIDEO_DATA_KEY").contains("/course/702/1.mp4?u=1002&sig="));
        // setup runs the activity through create, start and resume, so the player starts loading
        // as soon as it is built.
        Activity player = Robolectric.buildActivity(SkillLaneActivityV2.class, play).setup().get();
        View screen = player.getWindow().getDecorView();
        AppRun.waitFor("the first chapter", () -> AppRun.texts(screen).containsAll(List.of("Cells", "00:08")));

        // The outline picks the second chapter, which plays next.
        screen.findViewById(R.id.dZ).performClick();
        // The outline is started for a result, and the intent kept here is needed again to deliver
        // that result.
        ShadowActivity.IntentForResult forOutline = shadowOf(player).getNextStartedActivityForResult();
        Activity outline = Robolectric.buildActivity(SkillLaneCourseOutline.class, forOutline.intent).setup().get();
        RecyclerView chapters = outline.findViewById(R.id.course_outline_recycler_view);
        // Child 1 is the second chapter, and the tall screen ensures the recycler view has laid
        // that row out.
        chapters.getChildAt(1).performClick();
        assertTrue(outline.isFinishing());
        // Delivers the outline's result code and intent to the player as if the outline had
        // returned, a step Robolectric does not perform on its own.
        shadowOf(player).receiveResult(forOutline.intent, shadowOf(outline).getResultCode(), shadowOf(outline).getResultIntent());
        AppRun.waitFor("the second chapter", () -> AppRun.texts(screen).contains("Formulas"));
    }
}
