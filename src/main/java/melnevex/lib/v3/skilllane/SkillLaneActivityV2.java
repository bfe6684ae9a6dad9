/*
 * Opens a player screen for a course. It reads the chapter list, start URL, video id and title
 * from the launching intent, and uses the id to find the chapter to start from. It then creates
 * the remote player fragment with that list and index and attaches it with the first URI. If the
 * fragment is already added, it is refreshed instead. Analytics reports the screen under the fixed
 * name "reader".
 */
package melnevex.lib.v3.skilllane;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import melnevex.lib.AppResources;
import melnevex.lib.analytics.BaseActivity;
import melnevex.lib.ookbeeme.service.libraryapi.model.SkillLaneChaptersInfoServiceV4;

public class SkillLaneActivityV2 extends BaseActivity {

    public static final String URL_VIDEO_DATA_KEY = "URL_VIDEO_DATA_KEY";
    public static final String TITLE_VIDEO_DATA_KEY = "TITLE_VIDEO_DATA_KEY";
    public static final String ID_VIDEO_DATA_KEY = "ID_VIDEO_DATA_KEY";
    public static final String COURSE_OUTLINE_DATA_KEY = "COURSE_OUTLINE_DATA_KEY";

    /**
     * Defaults to the first chapter. It changes only when a chapter id matches the requested id:
     * for chapters with ids "a", "b", "c", a requested "B" gives index 1.
     */
    private int mDefaultVideoIndex = 0;

    private SkillLaneRemotePlayer mSkillLaneRemotePlayerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.Layout.activity_skill_lane_v2);

        Intent intent = getIntent();

        String videoURI = "";
        String videoTitle = "";
        String videoId = "";
        // This empty list is the fallback if reading the extras throws. A missing extra can still
        // replace it with null at the cast below.
        ArrayList<SkillLaneChaptersInfoServiceV4> dataArrayList = new ArrayList<>();

        // Extras are read in order: list, URL, id, title. If one throws (for example when
        // getExtras() is null), the values already read are kept and the rest stay at their ""
        // defaults.
        try {
            dataArrayList = (ArrayList<SkillLaneChaptersInfoServiceV4>) intent.getExtras().getSerializable(COURSE_OUTLINE_DATA_KEY);
            videoURI = intent.getStringExtra(URL_VIDEO_DATA_KEY);
            videoId = intent.getStringExtra(ID_VIDEO_DATA_KEY);
            videoTitle = intent.getStringExtra(TITLE_VIDEO_DATA_KEY);

            // Start playback at the chapter matching the requested video id
            if (videoId != null && dataArrayList != null && !dataArrayList.isEmpty()) {
                for (int index = 0; index < dataArrayList.size(); index++) {
                    // The match ignores case, and break keeps the first match if several chapters
                    // share an id.
                    if (dataArrayList.get(index).getId().equalsIgnoreCase(videoId)) {
                        mDefaultVideoIndex = index;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mSkillLaneRemotePlayerFragment == null) {
            mSkillLaneRemotePlayerFragment = SkillLaneRemotePlayer.newInstance(dataArrayList);
            // Index 0 is not forwarded, so the player is only told the start index when it differs
            // from the first chapter.
            if(mDefaultVideoIndex != 0) {
                mSkillLaneRemotePlayerFragment.setCurrentPlayingIndex(mDefaultVideoIndex);
            }
        }
        mSkillLaneRemotePlayerFragment.setRootName(videoTitle);

        // The first URI is set only when the fragment is added here. commit() schedules the
        // transaction instead of running it at once, so setFirstURI runs before the fragment's
        // lifecycle callbacks.
        if (!mSkillLaneRemotePlayerFragment.isAdded()) {
            // Attach the player fragment to its container
            getSupportFragmentManager().beginTransaction()
                    .add(AppResources.Id.skill_lane_player_container, mSkillLaneRemotePlayerFragment)
                    .commit();
            mSkillLaneRemotePlayerFragment.setFirstURI(videoURI);
        } else {
            mSkillLaneRemotePlayerFragment.refreshPlayer();
        }
    }

    /**
     * Overrides the BaseActivity hook with no behavior.
     */
    @Override
    protected void restoreCore() {

    }

    @Override
    protected String getGoogleAnalyticsScreenName() {
        return "reader";
    }
}
