/*
 * Seeds the per-user preferences with the magazine's switch time and an unrelated string setting.
 * It then builds an in-memory library of two issues and asks IssueOpener.findNewIssues for the new
 * ones. Only the issue added after the switch time may come back, and the string setting must not
 * be taken for a magazine.
 */
package melnevex.library;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import melnevex.LocalServerApp;
import melnevex.lib.PlaybackListener;
import melnevex.lib.ui.content.model.IssueInfo;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.libv3.utilities.IssueOpener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The rule auto-download rests on: a magazine's new issues are those added to the library
 * after its switch was turned on (the time the Subscriptions page stores under the magazine's
 * code); the other settings kept in the same per-user file are not magazines.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class NewIssueTest {

    @Test
    public void newIssuesAreThoseAddedAfterTheSwitchWasTurnedOn() {
        Context app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the values are in place before findNewIssues reads them.
        PlaybackListener.getPreferences(app, "1001").edit()
                .putLong("M3001", PlaybackListener.parseDate("2024-03-15").getTime())
                .putString("key_userlibrary_was_initsync", "2024-04-02T08:00:00Z")
                .commit();
        // The first issue's added date falls before the stored switch time and the second falls
        // after it, so only the second is new.
        Map<String, Map<String, IssueInfo>> library = Map.of("M3001",
                Map.of("M3001-2403", issue("M3001-2403", "2024-03-01"), "M3001-2404", issue("M3001-2404", "2024-04-01")));

        List<String> fresh = new ArrayList<>();
        // The user is passed as an int here, while the preferences were opened with the same id as
        // a string.
        for (IssueInfo info : new IssueOpener().findNewIssues(app, library, 1001)) {
            fresh.add(info.getIssueCode());
        }
        assertEquals(List.of("M3001-2404"), fresh);
    }

    private static IssueInfo issue(String code, String added) {
        UserLibraryInfo info = new UserLibraryInfo();
        info.setIssueCode(code);
        info.setIssueDate(added);
        // Both dates hold the same value, so the result does not depend on which field
        // findNewIssues compares.
        info.setPurchaseDate(added);
        return info;
    }
}
