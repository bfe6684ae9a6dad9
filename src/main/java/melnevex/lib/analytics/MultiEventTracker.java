/*
 * Composite event tracker that repeats each call to every AnalyticsTracker in its array, which the
 * constructor fills with one EventTracker. The session methods, trackScreen and resetIdentity only
 * forward. Each event method forwards its arguments unchanged, then stores a fixed event name in
 * lastEvent and passes it to setLastEvent. trackSignedOut also resets identity on every tracker
 * after they have all logged the sign-out.
 */
package melnevex.lib.analytics;

import android.content.Context;

import java.util.List;

import melnevex.lib.ui.content.model.Issue;

public class MultiEventTracker extends AnalyticsTracker {
    private Context context;
    /**
     * Fixed name of the most recent event sent through this instance, which stays "Empty" before
     * any event.
     */
    private String lastEvent = "Empty";
    private AnalyticsTracker[] trackers = new AnalyticsTracker[0];

    public MultiEventTracker(Context context){
        super(context);
        this.context = context;
        // The order of this array is the order in which trackers receive every call.
        this.trackers = new AnalyticsTracker[] {
                new EventTracker(context)
        };
    }

    @Override
    public void setScreen(String screenCategory, String screenName) {
        // Only the base class receives the screen values; the member trackers never get setScreen.
        super.setScreen(screenCategory, screenName);
    }

    @Override
    public void startSession() {
        // Session calls record no event name, so lastEvent keeps pointing at the last tracked
        // event.
        for (AnalyticsTracker t : trackers) {
            t.startSession();
        }
    }

    @Override
    public void endSession() {
        for (AnalyticsTracker t: trackers) {
            t.endSession();
        }
    }

    @Override
    public void resumeTracking() {
        for (AnalyticsTracker t: trackers) {
            t.resumeTracking();
        }
    }

    @Override
    public void trackScreen(String screenName) {
        for (AnalyticsTracker t: trackers) {
            t.trackScreen(screenName);
        }
    }

    @Override
    public void pauseTracking() {
        for (AnalyticsTracker t: trackers) {
            t.pauseTracking();
        }
    }

    @Override
    public void trackIssuePreviewed(Issue thisIssue, String previousScreen) {
        for (AnalyticsTracker t: trackers) {
            t.trackIssuePreviewed(thisIssue, previousScreen);
        }
        // This composite records "Issue Previewed" for the same call that MultiAnalyticsTracker
        // records as "Audio Opened".
        lastEvent = "Issue Previewed";
        setLastEvent(lastEvent);
    }

    @Override
    public void trackSignedOut() {
        for (AnalyticsTracker t: trackers) {
            t.trackSignedOut();
        }
        lastEvent = "Signed out";
        setLastEvent(lastEvent);
        // This runs after every tracker has received trackSignedOut and after the name is
        // recorded. Each tracker therefore clears its identity only after logging the sign-out.
        this.resetIdentity();
    }

    /**
     * Reported to each tracker as the "About" screen.
     */
    public void trackAboutOpened() {
        // This is not an override. It sends a screen view named "About" through trackScreen rather
        // than a dedicated event, yet still records "About Opened" as the last event.
        for (AnalyticsTracker t: trackers) {
            t.trackScreen("About");
        }
        lastEvent = "About Opened";
        setLastEvent(lastEvent);
    }

    @Override
    public void trackMyDevicesViewed() {
        for (AnalyticsTracker t: trackers) {
            t.trackMyDevicesViewed();
        }
        lastEvent = "My Devices Viewed";
        setLastEvent(lastEvent);
    }

    @Override
    public void trackBannerClicked(String bannerType, String bannerPosition) {
        for (AnalyticsTracker t: trackers) {
            t.trackBannerClicked(bannerType, bannerPosition);
        }
        lastEvent = "Banner Clicked";
        setLastEvent(lastEvent);
    }

    @Override
    public void trackMagazineOpened(String magazineTitle, String magazineID, String screenName, String magazineCategory, String pageHierarchy,
                                    String emailAddress) {
        for (AnalyticsTracker t: trackers) {
            // The email address is passed through as given; this class neither checks nor stores
            // it.
            t.trackMagazineOpened(magazineTitle, magazineID, screenName, magazineCategory, pageHierarchy, emailAddress);
        }
        lastEvent = "Magazine Opened";
        setLastEvent(lastEvent);
    }

    @Override
    public void trackMagazineViewedPaid(String magazineTitle, String magazineID, String screenName, String magazineCategory,
                                        int timeSpentLowerCap, String pageHierarchy, SubscriptionType subscriptionType, int lastPageHitIndex, int magazineTotalPages,
                                        String subscriptionName) {
        for (AnalyticsTracker t: trackers) {
            t.trackMagazineViewedPaid(magazineTitle, magazineID, screenName, magazineCategory, timeSpentLowerCap, pageHierarchy, subscriptionType,
                    lastPageHitIndex, magazineTotalPages, subscriptionName);
        }
        lastEvent = "Magazine Viewed";
        // Qualified call to BaseTracker's static setLastEvent. Paid and unpaid magazine views both
        // record "Magazine Viewed", so the stored name does not tell them apart.
        BaseTracker.setLastEvent(lastEvent);
    }

    @Override
    public void trackMagazineViewed(String magazineTitle, String magazineID, String screenName, String magazineCategory,
                                    int timeSpentLowerCap, String pageHierarchy, int lastPageHitIndex, int magazineTotalPages) {
        for (AnalyticsTracker t: trackers) {
            t.trackMagazineViewed(magazineTitle, magazineID, screenName, magazineCategory, timeSpentLowerCap, pageHierarchy, lastPageHitIndex, magazineTotalPages);
        }
        lastEvent = "Magazine Viewed";
        // Same name as the paid variant above.
        setLastEvent(lastEvent);
    }

    @Override
    public void resetIdentity() {
        for (AnalyticsTracker t: trackers) {
            t.resetIdentity();
        }
    }

    @Override
    public void trackPageEntered(String pageName, String pageID, String magazineTitle, String screenName, String magazineID,
                                 String emailAddress) {
        for (AnalyticsTracker t: trackers) {
            // Page entry and page exit are separate calls and record separate names. The dwell
            // time for a page arrives only with trackPageExit.
            t.trackPageEntered(pageName, pageID, magazineTitle, screenName, magazineID, emailAddress);
        }
        lastEvent = "Page Entered";
        setLastEvent(lastEvent);
    }

    @Override
    public void trackPageExit(String pageName, String pageID, int dwelltime, String magazineTitle, String screenName, String magazineID,
                              String emailAddress) {
        for (AnalyticsTracker t: trackers) {
            // dwelltime is forwarded as given, with no unit conversion here.
            t.trackPageExit(pageName, pageID, dwelltime, magazineTitle, screenName, magazineID, emailAddress);
        }
        lastEvent = "Page Exit";
        setLastEvent(lastEvent);
    }

    @Override
    public void trackBookOpened(String bookTitle, String bookID, String screenName, String bookCategory, String pageHierarchy,
                                String emailAddress) {
        for (AnalyticsTracker t: trackers) {
            t.trackBookOpened(bookTitle, bookID, screenName, bookCategory, pageHierarchy, emailAddress);
        }
        lastEvent = "Book Opened";
        setLastEvent(lastEvent);
    }

    @Override
    public void trackBookViewedPaid(String bookTitle, String bookID, String screenName, String bookCategory, int timeSpentLowerCap,
                                    String pageHierarchy, SubscriptionType subscriptionType, int lastPageHitIndex, int bookTotalPages, String subscriptionName) {
        for (AnalyticsTracker t: trackers) {
            t.trackBookViewedPaid(bookTitle, bookID, screenName, bookCategory, timeSpentLowerCap, pageHierarchy, subscriptionType, lastPageHitIndex, bookTotalPages, subscriptionName);
        }
        lastEvent = "Book Viewed";
        // Paid book views record "Book Viewed" through the same static method as paid magazine
        // views. No unpaid book view method is present.
        BaseTracker.setLastEvent(lastEvent);
    }

    @Override
    public void trackCategorySelected(String pageHierarchy, String screenName) {
        for (AnalyticsTracker t: trackers) {
            t.trackCategorySelected(pageHierarchy, screenName);
        }
        lastEvent = "Category Selected";
        setLastEvent(lastEvent);
    }

    @Override
    public void trackSubscriberCodeRedeemed(String subscriptionProducts, String pageHierarchy) {
        for (AnalyticsTracker t: trackers) {
            t.trackSubscriberCodeRedeemed(subscriptionProducts, pageHierarchy);
        }
        lastEvent = "Subscriber Code Redeemed";
        // The products string is forwarded as a single value and is not split here.
        setLastEvent(lastEvent);
    }

    @Override
    public void trackPurchase(String magazineTitle, String magazineID, String screenName, String magazineCategory, String pageHierarchy) {
        for (AnalyticsTracker t: trackers) {
            t.trackPurchase(magazineTitle, magazineID, screenName, magazineCategory, pageHierarchy);
        }
        lastEvent = "Purchased";
        setLastEvent(lastEvent);
    }

    @Override
    public void trackSampleRequested(String magazineTitle, String magazineID, String screenName, String magazineCategory, String pageHierarchy) {
        for (AnalyticsTracker t: trackers) {
            t.trackSampleRequested(magazineTitle, magazineID, screenName, magazineCategory, pageHierarchy);
        }
        // Records "Get Sample" rather than a name derived from the method.
        lastEvent = "Get Sample";
        setLastEvent(lastEvent);
    }

    @Override
    public void trackSignInSkipped() {
        for (AnalyticsTracker t: trackers) {
            t.trackSignInSkipped();
        }
        // Sign-in skipping records an event but, unlike sign-out, does not reset identity.
        lastEvent = "Sign-in Skipped";
        setLastEvent(lastEvent);
    }

    @Override
    public void trackIssueRestored(String screenName, String issueName, String issueId, String screenCategory, String currentScreen) {
        for (AnalyticsTracker t: trackers) {
            t.trackIssueRestored(screenName, issueName, issueId, screenCategory, currentScreen);
        }
        lastEvent = "Issue Restored";
        setLastEvent(lastEvent);
    }

    @Override
    public void trackSubscriptionPurchased(String subscriptionType, String userAction) {
        for (AnalyticsTracker t: trackers) {
            t.trackSubscriptionPurchased(subscriptionType, userAction);
        }
        lastEvent = "Subscription Purchased";
        setLastEvent(lastEvent);
    }

    @Override
    public void trackBackIssueViewed(String ID, String screentName) {
        for (AnalyticsTracker t: trackers) {
            t.trackBackIssueViewed(ID, screentName);
        }
        lastEvent = "Back issue Viewed";
        setLastEvent(lastEvent);
    }

    @Override
    public void trackIssueShared(String screenName) {
        for (AnalyticsTracker t: trackers) {
            t.trackIssueShared(screenName);
        }
        lastEvent = "Issue Shared";
        setLastEvent(lastEvent);
    }

    @Override
    public void trackDeviceRemoved(String screenName) {
        for (AnalyticsTracker t: trackers) {
            t.trackDeviceRemoved(screenName);
        }
        lastEvent = "Device Removed";
        setLastEvent(lastEvent);
    }

    @Override
    public void trackAppLaunch(String customerPath, String version, String platformVersion, List<ProductInfo> products) {
        for (AnalyticsTracker t: trackers) {
            // The launch data, including the ProductInfo list, is handed to each tracker as the
            // same reference and is not copied or checked here.
            t.trackAppLaunch(customerPath, version, platformVersion, products);
        }
        lastEvent = "App launch";
        setLastEvent(lastEvent);
    }

}
