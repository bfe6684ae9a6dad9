/*
 * Shows a dialog of sleep-timer choices and drives one static SleepTimer shared by all instances.
 * Tapping a row stores its label, converts its duration from seconds to milliseconds and cancels
 * the timer. The timer is then restarted either for that fixed duration or until the chapter ends.
 * selectedLabel is static, so the check mark survives new dialogs, and cancelSleep releases the
 * timer and resets the choice to OFF.
 */
package melnevex.lib.v3.audio.player;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;

public class SleepTimerDialog {

    public static final String[] timerLabels = {"OFF", "30 secs", "8 mins", "15 mins", "30 mins", "45 mins", "60 mins", "End of chapter"};
    /**
     * Matched to timerLabels by index and given in seconds. 0 belongs to OFF, and -1 marks the
     * end-of-chapter choice.
     */
    public static long[] timerDurations     = {   0L,         30,    480,    900,    1800,    2700,     3600,               -1};
    protected static String selectedLabel   = "OFF";
    public static void setSelectedLabel (String label){
        selectedLabel = label;
    }

    private Context context;
    private MusicService musicService;
    private Dialog dialog;
    private ListView timerList;
    private ImageView closeButton;
    private ArrayAdapter<String> timerAdapter;
    private PlaybackActivity playbackActivity;

    private HashMap<String,String> labelCache = new HashMap<String, String>();

    private static SleepTimer sleepTimer;

    public SleepTimerDialog (Context context, MusicService service, PlaybackActivity activity){
        this.context = context;
        musicService = service;
        playbackActivity = activity;
        dialog = new Dialog(this.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Adapter for list of timer labels and checkmarks
        timerAdapter = new ArrayAdapter<String>(this.context, melnevex.lib.AppResources.Layout.sleep_timer_item, timerLabels) {

            @Override
            public View getView(int i, View view, ViewGroup viewgroup) {

                if (view == null) {
                    LayoutInflater inflater = LayoutInflater.from(getContext());
                    view = inflater.inflate(melnevex.lib.AppResources.Layout.sleep_timer_item, null);
                }

                ((TextView)view.findViewById(melnevex.lib.AppResources.Id.timer_label)).setText(timerLabels[i]);
                ((ImageView)view.findViewById(melnevex.lib.AppResources.Id.timer_check)).setColorFilter(Color.BLACK);
                // Only the row whose label equals the stored selection shows its check mark. The
                // rest are hidden but keep their space.
                if(getItem(i).equals(selectedLabel)) {
                    view.findViewById(melnevex.lib.AppResources.Id.timer_check).setVisibility(View.VISIBLE);
                }
                else{
                    view.findViewById(melnevex.lib.AppResources.Id.timer_check).setVisibility(View.INVISIBLE);
                }
                return view;
            }
        };

        // The timer is obtained here, so cancelSleep has an instance to stop even before the
        // dialog is used.
        sleepTimer = SleepTimer.getInstance(this.context, this.musicService, activity);
    }
    public void cancelSleep(){
        // The timer is null after an earlier cancelSleep, until the next selection creates a new
        // one.
        if ( sleepTimer == null ){
            // timer is off
            return;
        }
        Log.d("Audio.Sleep", "SLEEP! Cancel");
        selectedLabel = "OFF";
        sleepTimer.setDuration(0l);
        sleepTimer.cancel();
        sleepTimer.release();
        // The reference is dropped after release, so the next tap gets a fresh instance from
        // getInstance.
        sleepTimer = null;
    }

    public void setupAndShow(){
        // This wires the layout and listeners. It must run before showDialog, which only shows the
        // dialog again.
        dialog.setContentView(melnevex.lib.AppResources.Layout.sleep_timer_dialog);
        closeButton = (ImageView) dialog.findViewById(melnevex.lib.AppResources.Id.close_button);
        timerList   = (ListView) dialog.findViewById(melnevex.lib.AppResources.Id.timer_list);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        timerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                selectedLabel = timerLabels[i];
                // For example, "8 mins" gives 480 × 1000 = 480,000 ms, and "End of chapter" gives
                // −1000. A negative value selects the chapter branch below.
                long time = timerDurations[i] * 1000;

                if (sleepTimer == null) {
                    sleepTimer = SleepTimer.getInstance(context, musicService, playbackActivity);
                }
                // This will cancel any previous call
                sleepTimer.cancel();

                if (time < 0){
                    sleepTimer.setDuration(time);
                    sleepTimer.startUntilChapterEnd();
                }
                else{
                    sleepTimer.setDuration(time);
                    startTimer();
                }
                // The dialog closes right after a choice is applied.
                dialog.cancel();
            }
        });
        timerList.setAdapter(timerAdapter);

        dialog.show();
    }

    public void showDialog(){
        dialog.show();
    }

    public void startTimer(){
        // This uses the static timer, whose duration must already be set by the item click.
        sleepTimer.start();
    }
}
