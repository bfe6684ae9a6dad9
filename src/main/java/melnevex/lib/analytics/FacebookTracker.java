/*
 * Tracker that sends session and event data to Flurry, to Crashlytics and to the Facebook app
 * events logger. start opens a Flurry session keyed by the session service path and tags
 * Crashlytics with the user path. stop ends the Flurry session, and pause and resume do nothing.
 * Each track method builds a map of string properties and hands it to logEvent2. logEvent2 logs
 * the map to Flurry and, when an app id is configured, converts it to a Bundle for Facebook.
 */
package melnevex.lib.analytics;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import melnevex.lib.app.StorageConfig;
import melnevex.lib.ookbeeme.service.SessionManager;
import melnevex.lib.ui.content.model.Issue;

public class FacebookTracker extends BaseTracker {
    private Context context;

    public FacebookTracker(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void start() {
        Context c = getContext();
        // The Flurry user id is set before onStartSession, so the session starts with it already
        // set.
        com.flurry.android.FlurryAgent.setUserId(SessionManager.getInstance().getServicePath());
        com.flurry.android.FlurryAgent.onStartSession(c);
        com.flurry.android.FlurryAgent.setLogEnabled(true);
        com.flurry.android.FlurryAgent.setCaptureUncaughtExceptions(true);
        com.crashlytics.android.Crashlytics.setUserIdentifier(SessionManager.getInstance().getUserPath());
    }

    @Override
    public void stop() {
        com.flurry.android.FlurryAgent.onEndSession(getContext());
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    /**
     * Copies every key and its string value into a Bundle, the form the Facebook logger accepts.
     */
    private Bundle toBundle(Map<String, String> props) {
        Bundle b = new Bundle();
        Set<String> keys = props.keySet();
        for (String key : keys) {
            b.putString(key, props.get(key));
        }
        return b;
    }

    private boolean hasAppId() {
        // Facebook logging is skipped while StorageConfig.facebookAppId equals the empty string.
        return !"".equals(StorageConfig.facebookAppId);
    }

    private void logEvent2(String event, Map<String, String> properties) {
        if (properties.size() > 10) {
            new IllegalAccessError("have more than 10 parameters");
        }
        com.flurry.android.FlurryAgent.logEvent(event, properties);
        if (hasAppId()) {
            // A new logger is created for each event with the configured app id, using the context
            // saved in the constructor.
            AppEventsLogger logger = AppEventsLogger.newLogger(context, StorageConfig.facebookAppId);
            logger.logEvent(event, toBundle(properties));
        }
    }

    @Override
    public void trackIssuePreviewed(Issue thisIssue, String previousScreen) {
        Map<String, String> properties = new HashMap<>();
        // The customer id is taken from the session at call time, so each event carries the
        // current session path.
        properties.put("Customer_Id", SessionManager.getInstance().getServicePath());
        properties.put("ID", thisIssue.getIssueCode());
        properties.put("Name", thisIssue.getName());
        logEvent2("Audio Opened", properties);
    }

    @Override
    public void trackViewTime(String screenCategory, String ID, String title,
                              String chapterTitle, boolean paid, String currentScreen,
                              int actualSeconds, int seconds) {
        Map<String, String> properties = new HashMap<>();
        properties.put("Customer_Id", SessionManager.getInstance().getServicePath());
        properties.put("ID", ID);
        properties.put("Name", title);
        properties.put("Chapter", chapterTitle);
        properties.put("Paid", paid ? "Yes" : "No");
        properties.put("Subscription", currentScreen);
        // The raw actualSeconds value is stored as text, while the bucket below is computed from
        // the separate seconds argument.
        properties.put("Time spent (s)", ""+actualSeconds);
        properties.put("Time spent [bucketed]", bucketListenTime(seconds));
        logEvent2("Audio Played", properties);
    }

    /**
     * Divides by 60 with truncation, then picks a range. For example, 119 s gives 1 minute and
     * "0-1", 400 s gives 6 and "6-10", 1800 s gives 30 and "16-30", and 3600 s gives 60 and
     * "60++". Minutes 31 through 59 give "31-60", and negative input falls in "0-1".
     */
    private String bucketListenTime(int seconds) {
        int minutes = seconds / 60;
        String bucketTime = minutes < 2 ? "0-1" : minutes < 6 ? "2-5" : minutes < 11 ? "6-10" : minutes < 16 ? "11-15" : minutes < 31 ? "16-30" : minutes < 60 ? "31-60" : "60++";
        return bucketTime;
    }


}
