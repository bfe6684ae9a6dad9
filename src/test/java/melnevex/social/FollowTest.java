package melnevex.social;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import melnevex.AppRun;
import melnevex.LocalServerApp;
import melnevex.library.R;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.follow.BaseFollowListFragment;
import melnevex.libv3.ui.follow2.FollowWidgetListFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 22: the Following tab's eBook page lists what the user's followed authors and categories publish. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class FollowTest {

    @Test
    public void followingTabListsTheBooksOfWhatTheUserFollows() throws Exception {
        FragmentTabs main = AppRun.launch();
        AppRun.signIn(main, "ann.reader@example.com", "harbor-1001");

        // Ann follows Mira Solberg and Fiction: their books are listed, Tomas Okafor's business
        // book is not.
        main.findViewById(R.id.tab_fifth).performClick();
        AppRun.waitForTicking("the eBook page", () -> books(main).contains("Paper Boats"));
        assertTrue(books(main).contains("The Quiet Harbor"));
        assertTrue(books(main).contains("Midnight Accounts"));
        assertFalse(books(main).contains("Ledger of Small Things"));
    }

    /** The titles the Following tab's eBook page (its first page) lists. */
    private static List<String> books(FragmentTabs main) {
        List<String> titles = new ArrayList<>();
        for (Fragment f : all(main.getSupportFragmentManager(), new ArrayList<>())) {
            if (f instanceof FollowWidgetListFragment) {
                try {
                    Field shown = BaseFollowListFragment.class.getDeclaredField("displayedItems");
                    shown.setAccessible(true);
                    for (Object item : (List<?>) shown.get(f)) {
                        titles.add(((WidgetInfo) item).getTitle());
                    }
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
                return titles;
            }
        }
        return titles;
    }

    private static ArrayList<Fragment> all(FragmentManager fm, ArrayList<Fragment> out) {
        for (Fragment f : fm.getFragments()) {
            out.add(f);
            if (f.isAdded()) {
                all(f.getChildFragmentManager(), out);
            }
        }
        return out;
    }
}
