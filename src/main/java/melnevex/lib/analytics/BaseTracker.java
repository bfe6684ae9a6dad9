/*
 * Another abstract tracker base using the same pattern as AnalyticsTracker, with its own static
 * screen name, category and last event, and lifecycle methods named start, stop, pause and resume.
 * Its abstract tracking methods are view time and issue preview.
 */
package melnevex.lib.analytics;

import android.content.Context;

import melnevex.lib.ui.content.model.Issue;

public abstract class BaseTracker {

    private Context context;
    protected static String screenName;
    protected static String screenCategory;
    private static String lastEvent = "Empty";

    /**
     * Leaves context null, so getContext returns null for instances built this way.
     */
    protected BaseTracker() {
    }

    public BaseTracker(Context context) {
        this.context = context;
    }

    protected void setScreen(String name, String category) {
        screenName = name;
        screenCategory = category;
    }

    protected Context getContext() {
        return context;
    }

    public static void setLastEvent(String lastEvent) {
        BaseTracker.lastEvent = lastEvent;
    }

    /**
     * time and timeRaw are both ints; the abstract contract does not say how they differ.
     */
    public abstract void trackViewTime(String id, String name, String issue, String headCode, boolean archived, String orientation, int time, int timeRaw);
    public abstract void trackIssuePreviewed(Issue issue, String type);

    public abstract void start();
    public abstract void stop();
    public abstract void pause();
    public abstract void resume();

}
