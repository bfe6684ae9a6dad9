/*
 * Shows a course's chapters in a vertical list and reports back which chapter the user picked.
 * onCreate reads the chapter list and the currently playing position from the intent. If the list
 * has entries, it finds the RecyclerView before building the adapter, because initValue uses that
 * view. A tap on a different chapter sets RESULT_OK with that chapter's index, while a tap on the
 * playing chapter closes the screen without setting a result.
 */
package melnevex.lib.v3.skilllane;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import melnevex.lib.AppResources;
import melnevex.lib.ookbeeme.service.libraryapi.model.SkillLaneChaptersInfoServiceV4;
import melnevex.lib.v3.skilllane.adapter.SkillLaneCourseOutlineAdapter;

public class SkillLaneCourseOutline extends AppCompatActivity {

    public static final String COURSE_OUTLINE_DATA_KEY = "COURSE_OUTLINE_DATA_KEY";
    public static final String COURSE_OUTLINE_INDEX_RESULT_KEY = "COURSE_OUTLINE_INDEX_RESULT_KEY";
    public static final String COURSE_OUTLINE_RESULT_KEY = "COURSE_OUTLINE_RESULT_KEY";
    public static final String COURSE_OUTLINE_PLAYING_POSITION_KEY = "COURSE_OUTLINE_PLAYING_POSITION_KEY";

    private ArrayList<SkillLaneChaptersInfoServiceV4> mDataArrayList;

    private SkillLaneCourseOutlineAdapter mAdapter;

    private RecyclerView mRecyclerView;

    /**
     * Compared against the tapped position to decide whether a result is returned. It stays 0 if
     * reading the extras throws before it is set.
     */
    private int mPlayingPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.Layout.activity_skill_lane_course_outline);

        // At this point the field is always null, so an empty list is created. The cast below
        // replaces it, possibly with null when the extra is missing.
        if(mDataArrayList == null){
            mDataArrayList = new ArrayList<>();
        }

        try{
            mDataArrayList = (ArrayList<SkillLaneChaptersInfoServiceV4>) getIntent().getExtras().getSerializable(COURSE_OUTLINE_DATA_KEY);
            // With -1 as the default, no tapped position can equal it, so every tap reports a
            // result.
            mPlayingPosition = getIntent().getIntExtra(COURSE_OUTLINE_PLAYING_POSITION_KEY, -1);
        }catch (Exception e){
            e.printStackTrace();
        }

        // With a null or empty list, no view lookup or adapter setup happens, and only the toast
        // appears.
        if(mDataArrayList != null && !mDataArrayList.isEmpty()){
            initView();
            initValue();
        }else{
            Toast.makeText(this, "Course outline not be found, please try again later", Toast.LENGTH_SHORT).show();
        }
    }

    private void initValue() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new SkillLaneCourseOutlineAdapter(this, mPlayingPosition);
        mAdapter.setListener(new SkillLaneCourseOutlineAdapter.SkillLaneCourseOutlineAdapterListener() {
            @Override
            public void onItemClick(SkillLaneChaptersInfoServiceV4 chapter, int position) {
                // Only report a result when a different chapter was chosen
                if(mPlayingPosition != position) {
                    Intent intent = new Intent();
                    intent.putExtra(COURSE_OUTLINE_INDEX_RESULT_KEY, position);
                    // Example: with chapter 0 playing, tapping row 2 returns RESULT_OK with index
                    // 2. Tapping row 0 finishes without a result, so the caller receives
                    // RESULT_CANCELED and no data.
                    setResult(RESULT_OK, intent);
                }

                finish();
            }
        });
        // The data is set before the adapter is attached, so the list is populated when the
        // RecyclerView first binds it.
        mAdapter.setData(mDataArrayList);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void initView() {
        // Called before initValue, which sets the layout manager and adapter on this view.
        mRecyclerView = (RecyclerView) findViewById(AppResources.Id.course_outline_recycler_view);
    }
}
