/*
 * Base activity that ties screen lifecycle to a lazily built MultiAnalyticsTracker and to the
 * AdapterNotifier observer list. onStart creates the tracker through getTracker and starts it.
 * onResume, onPause and onStop then forward to that same instance. The activity registers itself
 * with AdapterNotifier in onCreate and removes itself in onDestroy. On a configuration change it
 * calls the subclass's refresh.
 */
package melnevex.lib.analytics;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Observer;

import melnevex.lib.AppResources;
import melnevex.lib.app.StorageConfig;
import melnevex.lib.ookbeeme.service.SessionManager;

public abstract class BaseActivity2 extends AppCompatActivity implements Observer {

    protected abstract String getScreenName();

    private MultiAnalyticsTracker analyticsTracker;
    private boolean reattachOnConfigChange = true;

    public BaseActivity2() {
    }

    /**
     * Builds the tracker on the first call and reuses it afterwards, so the screen setup below
     * runs once per activity instance.
     */
    public MultiAnalyticsTracker getTracker() {
        if (analyticsTracker == null) {
            analyticsTracker = new MultiAnalyticsTracker(this);
            // Stores the session service path under the tracking id.
            analyticsTracker.setScreen(StorageConfig.trackingId, SessionManager.getInstance().getServicePath());
        }
        return analyticsTracker;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Going through getTracker here creates the field before onResume, onPause and onStop run,
        // and those callbacks read the field directly without a null check.
        getTracker().start();
    }

    @Override
    protected void onStop() {
        super.onStop();
            analyticsTracker.stop();
    }

    @Override
    protected void onCreate(Bundle savedBundle) {
        super.onCreate(savedBundle);
        // This registration is paired with deleteObserver in onDestroy. Concrete subclasses must
        // implement Observer.update, because this abstract class does not.
        AdapterNotifier.getInstance().addObserver(this);

        isTablet(this);

    }

    @Override
    protected void onDestroy() {
        AdapterNotifier.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        this.analyticsTracker.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        analyticsTracker.resume();
    }

    protected abstract void refresh();

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // reattachOnConfigChange starts true and nothing in this class changes it, so every
        // configuration change delivered here reaches refresh.
        if (!reattachOnConfigChange) {
            return;
        }
        reload();
    }

    private void reload() {
        refresh();
    }

    private boolean isTablet(Context context) {
        return context.getResources().getBoolean(AppResources.ResourceIds.tablet);
    }

}
