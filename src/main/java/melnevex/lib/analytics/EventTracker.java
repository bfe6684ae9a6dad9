package melnevex.lib.analytics;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.BookFileUtils;
import melnevex.lib.app.StorageConfig;
import melnevex.lib.ookbeeme.service.SessionManager;
import melnevex.lib.ui.content.model.Issue;

/**
 * Sends every event to the analytics library. When a Facebook app id is set, it also sends the
 * event to Facebook App Events.
 */
public class EventTracker extends AnalyticsTracker {

    private Context context;

    public EventTracker(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void startSession() {
        Context context = getContext();

        // No session starts until a screen name has been set through setScreen.
        if (screenName == null || screenName.isEmpty())
            return;

        // Identity paths are read from the current session on each start, so a new sign-in applies
        // from the next session.
        final SessionManager sessionManager = SessionManager.getInstance();
        com.flurry.android.FlurryAgent.setUserId(sessionManager.getServicePath());
        com.flurry.android.FlurryAgent.onStartSession(context);
        com.flurry.android.FlurryAgent.setLogEnabled(true);
        com.flurry.android.FlurryAgent.setCaptureUncaughtExceptions(true);

        com.crashlytics.android.Crashlytics.setUserIdentifier(sessionManager.getUserPath());
    }

    @Override
    public void endSession() {
        com.flurry.android.FlurryAgent.onEndSession(getContext());
    }

    /**
     * Pausing and resuming send nothing; only session start and end are reported.
     */
    @Override
    public void pauseTracking() {
    }

    @Override
    public void resumeTracking() {
    }

    /**
     * Each value is stored as a string extra under its own key.
     */
    private Bundle toBundle(Map<String, String> params) {
        Bundle bundle = new Bundle();
        for (String key : params.keySet()) {
            bundle.putString(key, params.get(key));
        }

        return bundle;
    }

    private boolean isFacebookEnabled() {
        // An empty app id turns Facebook logging off.
        return !"".equals(StorageConfig.facebookAppId);
    }

    public void trackEvent(String eventName) {
        com.flurry.android.FlurryAgent.logEvent(eventName);

        if (isFacebookEnabled()) {
            // A new logger is created for every event.
            AppEventsLogger logger = AppEventsLogger.newLogger(context, StorageConfig.facebookAppId);
            logger.logEvent(eventName);
        }
    }

    /**
     * Uses the same dual dispatch as trackEvent, with params copied into a Bundle for Facebook.
     */
    private void trackEventWithParams(String eventName, Map<String, String> params) {
        if (params.size() > 10)
            new IllegalAccessError("have more than 10 parameters");

        com.flurry.android.FlurryAgent.logEvent(eventName, params);

        if (isFacebookEnabled()) {
            AppEventsLogger logger = AppEventsLogger.newLogger(context, StorageConfig.facebookAppId);
            logger.logEvent(eventName, toBundle(params));
        }
    }

    @Override
    public void trackScreen(String screenName) {
        // Screens are reported as plain events named "Screen - " followed by the screen name.
        trackEvent("Screen - " + screenName);
    }

    @Override
    public void trackIssuePreviewed(Issue issue, String source) {
        Map<String, String> params = new HashMap<>();
        // Name joins magazine and issue as "magazine|issue".
        params.put("Name", issue.getMagazineName() + "|" + issue.getName());
        params.put("Issue", issue.getName());
        // Customer_Id is the session's service path at the time of the call.
        params.put("Customer_Id", SessionManager.getInstance().getServicePath());
        params.put("HeadCode", issue.getMagazineCode());
        params.put("Type", source);
        params.put("Code", issue.getIssueCode());

        trackEventWithParams("Issue Previewed", params);
    }

    @Override
    public void trackSignedOut() {
        trackEvent("Signed out");
    }

    @Override
    public void trackMyDevicesViewed() {
        trackEvent("My Devices Viewed");
    }

    @Override
    public void trackBannerClicked(final String name, final String id) {
        Map<String, String> params = new HashMap<>();
        params.put("Customer_Id", SessionManager.getInstance().getServicePath());
        params.put("Name", name);
        params.put("ID", id);
        trackEventWithParams("Banner Clicked", params);
    }

    @Override
    public void trackMagazineOpened(final String id, final String name, final String headCode, final String issueName, final String issueCode, final String customerId) {
        Map<String, String> params = new HashMap<>();
        params.put("Name", name);
        params.put("ID", id);
        params.put("Issue", issueName);
        // Here Customer_Id comes from the caller instead of the session.
        params.put("Customer_Id", customerId);
        // This is the last event recorded before this call.
        params.put("Last event", getLastEvent());
        params.put("HeadCode", headCode);

        trackEventWithParams("Magazine Opened", params);
    }

    @Override
    public void trackMagazineViewedPaid(final String id, final String name, final String headCode, final String issue, int pageIndex, String source, SubscriptionType subscriptionType, int timeSpentMinutes, int timeSpentSeconds, String orientation) {
        // These keys are shared with trackMagazineViewed, trackBookViewedPaid and trackPageExit.
        final String timeSpent = "Time spent (s)";
        final String timeSpentBucketed = "Time spent [bucketed]";

        String result;
        // Buckets whole minutes. For example, 1 gives "0-1", 5 gives "2-5", 30 gives "16-30", 59
        // gives "31-60", and 60 or more gives "60++". Negative values land in "0-1".
        if (timeSpentMinutes < 2) {
            result = "0-1";
        } else if (timeSpentMinutes < 6) {
            result = "2-5";
        } else if (timeSpentMinutes < 11) {
            result = "6-10";
        } else if (timeSpentMinutes < 16) {
            result = "11-15";
        } else if (timeSpentMinutes < 31) {
            result = "16-30";
        } else if (timeSpentMinutes < 60) {
            result = "31-60";
        } else {
            result = "60++";
        }

        SessionManager manager = SessionManager.getInstance();
        String paid = "No";
        // Paid reflects the current session's subscription, regardless of the subscriptionType
        // argument.
        if (manager.getSession().getSubscription().isPaid()) {
            paid = "Yes";
        }

        Map<String, String> params = new HashMap<>();
        // Seconds are sent as a decimal string.
        params.put(timeSpent, timeSpentSeconds + "");
        params.put("Name", name);
        params.put("Issue", issue);
        params.put("HeadCode", headCode);
        // Sends the enum constant's name, such as "Premium".
        params.put("Subscription", subscriptionType.name());
        params.put("Customer_Id", SessionManager.getInstance().getServicePath());
        params.put("ID", id);
        params.put("Last event", getLastEvent());
        params.put(timeSpentBucketed, result);
        params.put("Paid", paid);

        // Uses the same event name as the unpaid variant; the extra Subscription and Paid keys
        // tell the two apart.
        trackEventWithParams("Magazine Viewed", params);
    }

    @Override
    public void trackMagazineViewed(final String id, final String name, final String headCode, final String issue, int pageIndex, String source, int timeSpentMinutes, int timeSpentSeconds) {
        final String timeSpent = "Time spent (s)";
        final String timeSpentBucketed = "Time spent [bucketed]";

        // Same minute buckets as trackMagazineViewedPaid.
        String result;
        if (timeSpentMinutes < 2) {
            result = "0-1";
        } else if (timeSpentMinutes < 6) {
            result = "2-5";
        } else if (timeSpentMinutes < 11) {
            result = "6-10";
        } else if (timeSpentMinutes < 16) {
            result = "11-15";
        } else if (timeSpentMinutes < 31) {
            result = "16-30";
        } else if (timeSpentMinutes < 60) {
            result = "31-60";
        } else {
            result = "60++";
        }

        HashMap<String, String> params = new HashMap<>();
        params.put(timeSpent, timeSpentSeconds + "");
        params.put("Name", name);
        params.put("Issue", issue);
        params.put("HeadCode", headCode);
        params.put("Customer_Id", SessionManager.getInstance().getServicePath());
        params.put("ID", id);
        params.put("Last event", getLastEvent());
        params.put(timeSpentBucketed, result);

        trackEventWithParams("Magazine Viewed", params);
    }

    @Override
    public void resetIdentity() {
        Context context = getContext();
        com.flurry.android.FlurryAgent.onEndSession(getContext());
        // Uses BookFileUtils.getDevaPath() where startSession uses the session's service and user
        // paths.
        com.flurry.android.FlurryAgent.setUserId(BookFileUtils.getDevaPath());
        com.flurry.android.FlurryAgent.onStartSession(context);

        com.crashlytics.android.Crashlytics.setUserIdentifier(BookFileUtils.getDevaPath());
    }

    @Override
    public void trackPageEntered(final String id, final String name, final String issueName, String orientation, final String headCode, String pageIndex) {
        Map<String, String> params = new HashMap<>();
        params.put("Name", name);
        params.put("Issue", issueName);
        params.put("Orientation", orientation);
        params.put("Customer_Id", SessionManager.getInstance().getServicePath());
        params.put("HeadCode", headCode);
        params.put("ID", id);
        params.put("Page Index", pageIndex);
        trackEventWithParams("Page Entered", params);
    }

    @Override
    public void trackPageExit(final String id, final String name, int timeSpentSeconds, String issueName, String orientation, final String headCode, String pageIndex) {
        final String timeSpent = "Time spent (s)";
        final String timeSpentBucketed = "Time spent [bucketed]";

        HashMap<String, String> params = new HashMap<>();
        params.put("Name", name);
        params.put(timeSpent, timeSpentSeconds + "");
        params.put("Issue", issueName);
        params.put("Orientation", orientation);
        params.put("HeadCode", headCode);
        params.put("Customer_Id", SessionManager.getInstance().getServicePath());
        params.put("ID", id);
        params.put("Page Index", pageIndex);
        // Unlike the viewed events, the bucket here is derived from seconds.
        params.put(timeSpentBucketed, bucketTime(timeSpentSeconds));
        trackEventWithParams("Page Exit", params);
    }

    @Override
    public void trackBookOpened(final String id, final String name, final String headCode, final String issueName, final String issueCode, final String customerId) {
        Map<String, String> params = new HashMap<>();
        params.put("Name", name);
        params.put("ID", id);
        params.put("Issue", issueName);
        params.put("Customer_Id", customerId);
        params.put("Last event", getLastEvent());
        params.put("HeadCode", headCode);

        trackEventWithParams("Book Opened", params);
    }

    @Override
    public void trackBookViewedPaid(final String id, final String name, final String headCode, final String issue, int pageIndex, String source, SubscriptionType subscriptionType, int timeSpentMinutes, int timeSpentSeconds, String orientation) {
        final String timeSpent = "Time spent (s)";
        final String timeSpentBucketed = "Time spent [bucketed]";

        String result;
        if (timeSpentMinutes < 2) {
            result = "0-1";
        } else if (timeSpentMinutes < 6) {
            result = "2-5";
        } else if (timeSpentMinutes < 11) {
            result = "6-10";
        } else if (timeSpentMinutes < 16) {
            result = "11-15";
        } else if (timeSpentMinutes < 31) {
            result = "16-30";
        } else if (timeSpentMinutes < 60) {
            result = "31-60";
        } else {
            result = "60++";
        }

        SessionManager manager = SessionManager.getInstance();
        String paid = "No";
        if (manager.getSession().getSubscription().isPaid()) {
            paid = "Yes";
        }

        Map<String, String> params = new HashMap<>();
        params.put(timeSpent, timeSpentSeconds + "");
        params.put("Name", name);
        params.put("Issue", issue);
        params.put("HeadCode", headCode);
        params.put("Subscription", subscriptionType.name());
        params.put("Customer_Id", SessionManager.getInstance().getServicePath());
        params.put("ID", id);
        params.put("Last event", getLastEvent());
        params.put(timeSpentBucketed, result);
        params.put("Paid", paid);

        trackEventWithParams("Book Viewed", params);
    }

    @Override
    public void trackCategorySelected(final String categoryName, final String categoryId) {
        Map<String, String> params = new HashMap<>();
        params.put("Customer_Id", SessionManager.getInstance().getServicePath());
        params.put("Name", categoryName);
        params.put("ID", categoryId);

        trackEventWithParams("Category Selected", params);
    }

    @Override
    public void trackSubscriberCodeRedeemed(String mobile, String code) {
        Map<String, String> params = new HashMap<>();
        params.put("Customer_Id", SessionManager.getInstance().getServicePath());
        params.put("Mobile", mobile);
        params.put("Code", code);

        trackEventWithParams("Subscriber Code Redeemed", params);
    }

    @Override
    public void trackPurchase(final String name, final String issue, final String headCode, final String source, final String code) {
        Map<String, String> params = new HashMap<>();
        // Name is "name|issue", matching the format of trackIssuePreviewed.
        params.put("Name", name + "|" + issue);
        params.put("Issue", issue);
        params.put("Customer_Id", SessionManager.getInstance().getServicePath());
        params.put("HeadCode", headCode);
        params.put("Type", source);
        params.put("ID", code);

        trackEventWithParams("Purchased", params);
    }

    @Override
    public void trackSampleRequested(final String name, final String issue, final String headCode, final String source, final String code) {
        Map<String, String> params = new HashMap<>();
        params.put("Name", name);
        // Optional fields are left out when null instead of being sent empty.
        if (issue != null)
            params.put("Issue", issue);
        params.put("Customer_Id", SessionManager.getInstance().getServicePath());
        if (headCode != null)
            params.put("HeadCode", headCode);
        if (source != null)
            params.put("Type", source);
        params.put("ID", code);

        trackEventWithParams("Get Sample", params);
    }

    @Override
    public void trackSignInSkipped() {
        Map<String, String> params = new HashMap<>();
        params.put("UUID", StorageConfig.deviceId);
        params.put("Customer_Id", SessionManager.getInstance().getServicePath());

        trackEventWithParams("Sign-in Skipped", params);
    }

    @Override
    public void trackIssueRestored(final String magazineName, final String issueName, final String headCode, final String source, final String code) {
        Map<String, String> params = new HashMap<>();
        params.put("Name", magazineName + "|" + issueName);
        params.put("Issue", issueName);
        params.put("Customer_Id", SessionManager.getInstance().getServicePath());
        params.put("HeadCode", headCode);
        params.put("Type", source);
        params.put("ID", code);

        trackEventWithParams("Issue Restored", params);
    }

    @Override
    public void trackSubscriptionPurchased(final String name, final String id) {
        Map<String, String> params = new HashMap<>();
        params.put("Customer_Id", SessionManager.getInstance().getServicePath());
        params.put("Name", name);
        params.put("ID", id);

        trackEventWithParams("Subscription Purchased", params);
    }

    @Override
    public void trackBackIssueViewed(final String name, final String id) {
        Map<String, String> params = new HashMap<>();
        params.put("Customer_Id", SessionManager.getInstance().getServicePath());
        params.put("Name", name);
        params.put("ID", id);

        trackEventWithParams("Back issue Viewed", params);
    }

    @Override
    public void trackIssueShared(final String id) {
        Map<String, String> params = new HashMap<>();
        params.put("Customer_Id", SessionManager.getInstance().getServicePath());
        // The id is sent under the "Name" key.
        params.put("Name", id);

        trackEventWithParams("Issue Shared", params);
    }

    @Override
    public void trackDeviceRemoved(final String deviceId) {
        Map<String, String> params = new HashMap<>();
        params.put("Customer_Id", SessionManager.getInstance().getServicePath());
        params.put("Device ID", deviceId);

        trackEventWithParams("Device Removed", params);
    }

    @Override
    public void trackAppLaunch(String uri, String param, String update, List<ProductInfo> productList) {
        Map<String, String> params = new HashMap<>();
        params.put("URI", uri);
        // Added only when both are present; param becomes the key and update the value.
        if (param != null && update != null)
            params.put(param, update);

        // Each product adds a key named by its title. Products with the same title overwrite each
        // other.
        for (ProductInfo product : productList) {
            params.put(product.getTitle(), product.getCode());
        }

        trackEventWithParams("App launch", params);
    }

    /**
     * Integer division drops the remainder. For example, 119 s is 1 min, giving "0-1"; 120 s gives
     * "2-5"; 3600 s gives "60++".
     */
    private String bucketTime(int timeSpentSeconds) {
        int timeSpentMinutes = timeSpentSeconds / 60;
        String result;
        if (timeSpentMinutes < 2) {
            result = "0-1";
        } else if (timeSpentMinutes < 6) {
            result = "2-5";
        } else if (timeSpentMinutes < 11) {
            result = "6-10";
        } else if (timeSpentMinutes < 16) {
            result = "11-15";
        } else if (timeSpentMinutes < 31) {
            result = "16-30";
        } else if (timeSpentMinutes < 60) {
            result = "31-60";
        } else {
            result = "60++";
        }
        return result;
    }
}
