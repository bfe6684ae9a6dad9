/*
 * Checks the launcher path end to end against the local server. After launch, the home tab shows a
 * server-supplied title, the tab bar's second button swaps in top charts, and the open drawer
 * lists Account, Search and About. shownFragment looks again each time it is called, so the waits
 * see the tab change.
 */
package melnevex;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import melnevex.library.R;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.TabItem;
import melnevex.libv3.ui.base.tabs.TopChartsFragment;
import melnevex.libv3.ui.home2.HomeFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The launcher opens the main screen with its tab bar, its default tab and the drawer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class StartTest {

    @Test
    public void launcherOpensMainScreenWithTabsAndDrawer() throws Exception {
        FragmentTabs main = AppRun.launch();
        View content = main.findViewById(R.id.fragment_container);

        // The default tab is home, listing the server's feature widget.
        AppRun.waitFor("the home tab's items", () -> AppRun.texts(content).contains("The Quiet Harbor"));
        assertTrue(shownFragment(main) instanceof HomeFragment);

        // A second tab picked through the tab bar.
        main.findViewById(R.id.tab_second).performClick();
        AppRun.waitFor("the top charts tab", () -> shownFragment(main) instanceof TopChartsFragment);

        // The drawer opens and lists its rows.
        ((DrawerLayout) main.findViewById(R.id.main_drawer)).openDrawer(GravityCompat.START, false);
        ListView drawer = main.findViewById(R.id.main_drawer_list);
        AppRun.waitFor("the drawer", () -> drawer.getVisibility() == View.VISIBLE);
        // Labels are gathered both from the drawer's shown texts and from the adapter's TabItem
        // titles, so a label counts whether or not its row is laid out. indexOf matches
        // substrings.
        StringBuilder rows = new StringBuilder(AppRun.texts(drawer).toString());
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            Object row = drawer.getAdapter().getItem(i);
            if (row instanceof TabItem) {
                rows.append(((TabItem) row).getTitle()).append(' ');
            }
        }
        for (String label : new String[] {"Account", "Search", "About"}) {
            assertTrue(label + " in " + rows, rows.indexOf(label) >= 0);
        }
    }

    private static Fragment shownFragment(FragmentTabs main) {
        // Only a visible fragment in fragment_container counts. The null returned while none is
        // shown fails the instanceof checks, which keeps the wait going.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isVisible() && f.getId() == R.id.fragment_container) {
                return f;
            }
        }
        return null;
    }
}
