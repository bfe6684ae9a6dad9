/*
 * Base activity that ties a lazily created MultiEventTracker to the activity lifecycle and
 * rebuilds content on configuration changes through restoreCore. onStart creates the tracker
 * through getTracker, so the later onResume, onPause and onStop calls can use the field directly.
 * sendGoogleAnalytics separately sends a screen view via the application's Google Analytics
 * tracker.
 */
package melnevex.lib.analytics;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import melnevex.lib.AppResources;
import melnevex.lib.AnalyticsTracker;
import melnevex.lib.app.StorageConfig;
import melnevex.lib.ookbeeme.service.SessionManager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Nothing in this class sets it to false, so configuration changes always reach restoreCore
     * unless a subclass changes that.
     */
    private boolean _isRefreshView = true;
    private MultiEventTracker _tracker;

    public MultiEventTracker getTracker() {
        if (_tracker == null) {
            this._tracker = new MultiEventTracker(this);
            // Passes the tracking id and the session's service path as screen name and category.
            _tracker.setScreen(StorageConfig.trackingId, SessionManager.getInstance().getServicePath());
        }
        return _tracker;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Creates the tracker on first start; onPause, onResume and onStop read _tracker directly
        // and depend on this having run.
        getTracker().startSession();
    }

    @Override
    protected void onStop() {
        // Ends the session before the superclass stop.
        _tracker.endSession();
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isTablet(this);
    }

    @Override
    protected void onPause() {
        _tracker.pauseTracking();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        _tracker.resumeTracking();
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (!_isRefreshView)
            return;

        // Subclasses rebuild their views in restoreCore after rotation or other configuration
        // changes.
        restoreData();
    }

    private void restoreData() {
        restoreCore();
    }

    private boolean isTablet(Context context) {
        // Reads a boolean resource whose value varies by device configuration.
        return context.getResources().getBoolean(AppResources.ResourceIds.tablet);
    }

    protected abstract void restoreCore();

    protected void sendGoogleAnalytics() {
        // The application must be the melnevex.lib.AnalyticsTracker imported here, not the
        // abstract class in this package, or the cast throws ClassCastException.
        AnalyticsTracker application = (AnalyticsTracker) this.getApplication();
        Tracker tracker = application.getTracker(AnalyticsTracker.TrackerType.APP_TRACKER);

        // The screen name comes from the subclass and is set before the hit so the screen view is
        // attributed to it.
        tracker.setScreenName(getGoogleAnalyticsScreenName());
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    protected abstract String getGoogleAnalyticsScreenName();
}
