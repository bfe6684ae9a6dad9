/*
 * DialogFragment base that keeps its instance across configuration changes and stays registered
 * with AdapterNotifier from onCreate to onDestroy, leaving the Observer update method to
 * subclasses. Two trackers are created lazily; lifecycle callbacks forward only to trackers that
 * already exist, so one first requested after onStart gets no start call until the next onStart.
 * The fragment's view is an empty FrameLayout that subclasses fill in createContent; on a
 * configuration change the container is swapped for a fresh one in the same parent and
 * createContent runs again.
 */
package melnevex.lib.analytics;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;

import java.util.Observer;

import melnevex.lib.AnalyticsTracker;
import melnevex.lib.app.StorageConfig;
import melnevex.lib.ookbeeme.service.SessionManager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public abstract class BaseFragment extends DialogFragment implements Observer {

    /**
     * Event tracker driven by startSession, pauseTracking, resumeTracking and endSession.
     */
    private MultiEventTracker tracker;
    /**
     * Session tracker driven by start, pause, resume and stop.
     */
    private MultiAnalyticsTracker sessionTracker;
    private boolean refreshOnConfig = true;
    private FrameLayout container;

    public BaseFragment() {
        super();

        // Set in the constructor so the instance is kept even before onCreate runs.
        setRetainInstance(true);
    }

    public MultiEventTracker getTracker() {
        if (this.tracker == null) {
            // Needs the fragment to be attached, since getActivity() supplies the context; the
            // application context is used so the tracker does not hold the activity.
            tracker = new MultiEventTracker(getActivity().getApplicationContext());
            tracker.setScreen(StorageConfig.trackingId, SessionManager.getInstance().getServicePath());
        }
        return tracker;
    }

    protected MultiAnalyticsTracker getSessionTracker() {
        if (this.sessionTracker == null) {
            sessionTracker = new MultiAnalyticsTracker(getActivity().getApplicationContext());
            sessionTracker.setScreen(StorageConfig.trackingId, SessionManager.getInstance().getServicePath());
        }

        return sessionTracker;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (this.tracker != null) {
            this.tracker.startSession();
        }

        if (this.sessionTracker != null) {
            // Started only if a subclass has already called getSessionTracker.
            this.sessionTracker.start();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (this.tracker != null) {
            tracker.endSession();
        }

        if (this.sessionTracker != null) {
            sessionTracker.stop();
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final AdapterNotifier notifier = AdapterNotifier.getInstance();
        // The singleton holds a strong reference; the matching deleteObserver in onDestroy is what
        // releases this fragment.
        notifier.addObserver(this);

        // Defaults to true when there is no saved state or no "retain" key; nothing in this class
        // writes that key.
        boolean retain = savedInstanceState != null && savedInstanceState.containsKey("retain")
                ? savedInstanceState.getBoolean("retain") : true;
        if (retain) {
            // Any exception from setRetainInstance is swallowed and the fragment carries on.
            try {
                setRetainInstance(true);
            } catch (Exception exception) {
            }
        }
    }

    @Override
    public void onDestroy() {
        AdapterNotifier notifier = AdapterNotifier.getInstance();
        notifier.deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (this.tracker != null) {
            tracker.pauseTracking();
        }

        if (this.sessionTracker != null) {
            this.sessionTracker.pause();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.tracker != null) {
            tracker.resumeTracking();
        }

        if (this.sessionTracker != null) {
            this.sessionTracker.resume();
        }

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // A retained fragment still holds the old container, which may sit in the previous
        // activity's hierarchy; it is detached before a new one is made.
        if (this.container != null) {
            final ViewGroup viewGroup = (ViewGroup) this.container.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(this.container);
            }
        }

        // Returned empty; content is only added by subclasses, for example through createContent.
        this.container = new FrameLayout(getActivity());
        return this.container;
    }

    protected abstract void createContent();

    protected abstract String getScreenName();

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (!refreshOnConfig)
            return;

        refreshContainer();

    }

    private void refreshContainer() {
        if (this.container == null)
            return;

        // The parent is captured before removal so the new container can go into the same place.
        final ViewGroup viewGroup = (ViewGroup) this.container.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(this.container);
        }

        this.container = new FrameLayout(getActivity());
        if (viewGroup != null) {
            // If the old container had no parent, the new one stays detached but createContent
            // still runs.
            viewGroup.addView(container);
        }
        createContent();
    }

    protected void trackScreenView() {
        // The application must be the imported melnevex.lib.AnalyticsTracker, or the cast throws
        // ClassCastException.
        AnalyticsTracker application = (AnalyticsTracker) getActivity().getApplication();
        Tracker tracker = application.getTracker(AnalyticsTracker.TrackerType.APP_TRACKER);

        tracker.setScreenName(getScreenName());
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
