package melnevex.lib;

import android.app.Application;

import com.evravan.oauth.util.DeviceIdentity;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.HashMap;

import melnevex.lib.api.ServiceManager;
import melnevex.lib.api.ServiceUrls;
import melnevex.lib.app.StorageConfig;
import melnevex.lib.net.TkAccountManager;
import melnevex.lib.ookbeeme.service.cart.CartManager;
import melnevex.lib.v3.config.LibraryManager;
import melnevex.library.DisplayOptions;
import melnevex.library.R;
import melnevex.libv3.api.ServiceHub;

/**
 * The application: sets up the app-wide holders once per process, before any screen runs, and
 * hands out the analytics tracker the screens report to.
 */
public class AnalyticsTracker extends Application {

    public enum TrackerType {
        APP_TRACKER
    }

    private final HashMap<TrackerType, Tracker> trackers = new HashMap<TrackerType, Tracker>();

    @Override
    public void onCreate() {
        super.onCreate();

        // First: ServiceUrls and the request classes read the app context through LibraryManager.
        LibraryManager.getDefault().init(this);

        // The app name names the app folder and is the app code (and app key) the requests send.
        StorageConfig.init(getString(R.string.app_name), null, null, getString(R.string.payment_service_url), null, null);
        StorageConfig.setCustomRoot(getString(R.string.payment_root));
        StorageConfig.appKey = getString(R.string.app_name);
        StorageConfig.deviceId = DeviceIdentity.generateDeviceId();
        StorageConfig.facebookAppId = getString(R.string.facebook_app_id);

        ServiceManager.init();
        ServiceManager.getInstance().setAppCode(getString(R.string.app_name));

        ServiceHub.Companion.getInstance().init(this);
        TkAccountManager.Companion.getInstance().init(this);
        com.evravan.oauth.network.AuthManager.Companion.getInstance().init(this);

        // Cart and inflow requests are added to the checkout page's query.
        CartManager.getInstance().init(ServiceUrls.getCheckoutUrl() + "?", "", StorageConfig.clientId);

        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(DisplayOptions.getDefaultOptions())
                .build());
    }

    public synchronized Tracker getTracker(TrackerType type) {
        Tracker tracker = trackers.get(type);
        if (tracker == null) {
            // The app ships no analytics id (StorageConfig.trackingId); trackers are made through
            // the Google Analytics library, which is a stand-in here and sends nothing.
            tracker = GoogleAnalytics.getInstance(this).newTracker(StorageConfig.trackingId);
            trackers.put(type, tracker);
        }
        return tracker;
    }

    /**
     * Sends the event under the given category on the app tracker.
     */
    public void trackEvent(String category, HitBuilders.EventBuilder builder) {
        getTracker(TrackerType.APP_TRACKER).send(builder.setCategory(category).build());
    }
}
