/*
 * Abstract contract for an analytics backend: session hooks (start, pause, resume, end) plus one
 * method per tracked user action, each taking the raw strings a backend needs. The screen name,
 * screen category and last event are static, so every tracker instance in the process shares them
 * and a setScreen call on any instance changes what all of them see. Subclasses read these statics
 * when building events, for example to attach the last event to open and view events.
 */
package melnevex.lib.analytics;

import android.content.Context;

import java.util.List;

import melnevex.lib.ui.content.model.Issue;

public abstract class AnalyticsTracker {

    /**
     * EventTracker reports name() of these constants as the "Subscription" value, so renaming a
     * constant changes the reported value.
     */
    public enum SubscriptionType {
        Free,
        Basic,
        Premium,
        Backissue
    }

    public enum ZoomMode {
        Panning,
        ZoomedOut,
        ZoomedIn
    }

    private Context context;
    /**
     * Static, so it is shared by all instances; EventTracker skips starting a session while this
     * is null or empty.
     */
    protected static String screenName;
    protected static String screenCategory;
    /**
     * "Empty" is reported as the last event until setLastEvent is first called.
     */
    private static String lastEvent = "Empty";

    public AnalyticsTracker(Context context) {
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
        AnalyticsTracker.lastEvent = lastEvent;
    }

    public static String getLastEvent() {
        return lastEvent;
    }

    /**
     * BaseActivity calls these from onStart, onPause, onResume and onStop, in that lifecycle
     * order.
     */
    public abstract void startSession();
    public abstract void pauseTracking();
    public abstract void endSession();
    public abstract void resumeTracking();

    public abstract void trackDeviceRemoved(final String deviceId);
    /**
     * In EventTracker each product contributes one title-to-code pair, and the param/forceUpgrade
     * pair is added only when both are non-null.
     */
    public abstract void trackAppLaunch(String source, String param, String forceUpgrade, List<ProductInfo> products);

    public abstract void trackIssuePreviewed(Issue issue, String type);
    public abstract void trackScreen(String screenName);
    public abstract void trackMyDevicesViewed();
    public abstract void trackSignInSkipped();
    public abstract void trackSignedOut();
    public abstract void trackIssueRestored(final String name, final String issue, final String headCode, final String type, final String id);
    public abstract void trackIssueShared(final String id);
    public abstract void trackBannerClicked(final String name, final String id);
    public abstract void trackMagazineOpened(final String id, final String name, final String headCode, final String issueName, final String issueCode, final String customerId);
    public abstract void trackSampleRequested(final String name, final String issue, final String headCode, final String type, final String id);
    public abstract void trackPurchase(final String name, final String issue, final String headCode, final String type, final String id);
    public abstract void trackSubscriptionPurchased(final String name, final String id);
    /**
     * Minutes and seconds are passed separately; EventTracker picks the bucket from the minutes
     * and reports the seconds verbatim.
     */
    public abstract void trackMagazineViewed(final String id, final String name, final String headCode, final String issue, int pageIndex, String source, int timeSpentMinutes, int timeSpentSeconds);
    /**
     * Same data as trackMagazineViewed plus the subscription type and orientation.
     */
    public abstract void trackMagazineViewedPaid(final String id, final String name, final String headCode, final String issue, int pageIndex, String source, SubscriptionType subscriptionType, int timeSpentMinutes, int timeSpentSeconds, String orientation);

    public abstract void trackBookOpened(final String id, final String name, final String headCode, final String issueName, final String issueCode, final String customerId);
    public abstract void trackBookViewedPaid(final String id, final String name, final String headCode, final String issue, int pageIndex, String source, SubscriptionType subscriptionType, int timeSpentMinutes, int timeSpentSeconds, String orientation);

    public abstract void trackSubscriberCodeRedeemed(final String name, final String code);

    public abstract void trackCategorySelected(final String name, final String id);
    /**
     * EventTracker restarts its session under a device-based identity here.
     */
    public abstract void resetIdentity();
    public abstract void trackBackIssueViewed(final String name, final String id);

    /**
     * pageIndex is a String here, unlike the int pageIndex in the viewed events.
     */
    public abstract void trackPageEntered(final String id, final String name, final String issueName, final String orientation, final String headCode, String pageIndex);
    public abstract void trackPageExit(final String id, final String name, int timeSpentSeconds, String issueName, String orientation, final String headCode, String pageIndex);

}
