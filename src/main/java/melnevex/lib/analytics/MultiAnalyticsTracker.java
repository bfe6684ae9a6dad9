/*
 * Composite tracker that forwards each lifecycle and tracking call to every tracker in its array,
 * which the constructor fills with a single FacebookTracker. After each tracking call it records
 * the event name through setLastEvent. start, stop, pause and resume record nothing.
 */
package melnevex.lib.analytics;

import android.content.Context;

import melnevex.lib.ui.content.model.Issue;

public class MultiAnalyticsTracker extends BaseTracker {
    private Context context;
    /**
     * Name of the most recent event sent through this instance, which stays "Empty" until one is
     * tracked.
     */
    private String lastEvent = "Empty";
    private BaseTracker[] trackers = new BaseTracker[0];

    public MultiAnalyticsTracker(Context context){
        super(context);
        this.context = context;
        // Replaces the empty default array. A tracker added here receives every call forwarded by
        // the methods below.
        this.trackers = new BaseTracker[] {
                new FacebookTracker(context)
        };
    }

    @Override
    public void setScreen(String screenCategory, String screenName) {
        super.setScreen(screenCategory, screenName);
    }

    @Override
    public void start() {
        for (BaseTracker t : trackers) {
            t.start();
        }
    }

    @Override
    public void stop() {
        for (BaseTracker t: trackers) {
            t.stop();
        }
    }

    @Override
    public void pause() {
        for (BaseTracker t: trackers) {
            t.pause();
        }
    }

    @Override
    public void resume() {
        for (BaseTracker t: trackers) {
            t.resume();
        }
    }

    @Override
    public void trackIssuePreviewed(Issue thisIssue, String previousScreen) {
        for (BaseTracker t: trackers) {
            t.trackIssuePreviewed(thisIssue, previousScreen);
        }
        // Recorded only after all trackers have returned, so an exception from a tracker leaves
        // the previous name in place.
        lastEvent = "Audio Opened";
        setLastEvent(lastEvent);
    }

    @Override
    public void trackViewTime(String screenCategory, String ID, String title,
                              String chapterTitle, boolean paid, String currentScreen,
                              int actualSeconds, int seconds) {
        for (BaseTracker t: trackers) {
            t.trackViewTime(screenCategory, ID, title, chapterTitle, paid, currentScreen,
                    actualSeconds, seconds);
        }
        // The bucketed and raw times pass through unchanged; each member tracker does its own
        // formatting.
        lastEvent = "Audio Played";
        setLastEvent(lastEvent);
    }

}
