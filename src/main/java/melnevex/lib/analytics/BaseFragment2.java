/*
 * Base fragment that serves a fresh empty FrameLayout as its view and passes the fragment
 * lifecycle on to its trackers. getTracker builds a MultiEventTracker on demand, and the lifecycle
 * callbacks forward start, pause, resume and stop only to trackers that already exist. The
 * fragment asks to be retained across activity re-creation and joins the AdapterNotifier observers
 * between onCreate and onDestroy. On a configuration change it swaps in a new content view and
 * calls the subclass's refresh to fill it.
 */
package melnevex.lib.analytics;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import java.util.Observer;

import melnevex.lib.app.StorageConfig;
import melnevex.lib.ookbeeme.service.SessionManager;

public abstract class BaseFragment2 extends Fragment implements Observer {

    private FrameLayout contentView;
    private MultiEventTracker eventTracker;
    private MultiAnalyticsTracker analyticsTracker;
    private boolean reattachOnConfigChange = true;

    public BaseFragment2() {
        // Retention is requested as early as construction, and onCreate may request it again.
        this.setRetainInstance(true);
    }

    /**
     * Uses the activity's application context, so the fragment must be attached when this is first
     * called. Later calls return the same tracker.
     */
    public MultiEventTracker getTracker() {
        if (eventTracker == null) {
            eventTracker = new MultiEventTracker(getActivity().getApplicationContext());
            eventTracker.setScreen(StorageConfig.trackingId, SessionManager.getInstance().getServicePath());
        }
        return eventTracker;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The null checks pass lifecycle events only to trackers that have been created. A tracker
        // first made after onStart gets no startSession until the next onStart.
        if (this.eventTracker != null) {
            this.eventTracker.startSession();
        }

        if (analyticsTracker != null) {
            analyticsTracker.start();
        }

    }

    @Override
    public void onStop() {
        super.onStop();

        if (this.eventTracker != null) {
            eventTracker.endSession();
        }

        if (analyticsTracker != null) {
            analyticsTracker.stop();
        }
    }

    @Override
    public void onCreate(Bundle savedBundle) {
        super.onCreate(savedBundle);
        AdapterNotifier.getInstance().addObserver(this);

        // Reads the "retain" flag from saved state. A null bundle or a missing key yields true,
        // and a saved false skips the call below.
        boolean retain = (savedBundle != null && savedBundle.containsKey("retain")) ? savedBundle.getBoolean("retain") : true;
        if (retain) {
            // Any exception from setRetainInstance is swallowed, so onCreate still completes.
            try {
                setRetainInstance(true);
            } catch (Exception ex) {

            }
        }

    }

    @Override
    public void onDestroy() {
        AdapterNotifier.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (eventTracker != null) {
            eventTracker.pauseTracking();
        }
        if (analyticsTracker != null) {
            this.analyticsTracker.pause();
        }
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        if (eventTracker != null) {
            eventTracker.resumeTracking();
        }

        if (analyticsTracker != null) {
            analyticsTracker.resume();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedBundle) {
        // With a retained instance the previous view may still sit in an old container. It is
        // detached first, then replaced by a new empty FrameLayout for subclasses to fill.
        if (contentView != null) {
            ViewGroup existingParent = (ViewGroup) contentView.getParent();
            if (existingParent != null) {
                existingParent.removeView(contentView);
            }
        }
        contentView = new FrameLayout(getActivity());

        return contentView;
    }

    protected abstract void refresh();



    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!reattachOnConfigChange) {
            return;
        }
        rebuildLayout();
    }

    /**
     * Replaces the attached content view with a new FrameLayout in the same parent, then lets
     * refresh populate it. addView appends the new view as the parent's last child.
     */
    private void rebuildLayout() {
        if (contentView == null) {
            // no content view loaded, nothing to do here
            return;
        }

        ViewGroup parent = (ViewGroup) contentView.getParent();
        // A view that was created but never attached is left as it is, and refresh is not called.
        if (parent == null) {
            // content view is not attached, nothing to rebuild here
            return;
        }

        parent.removeView(contentView);
        contentView = new FrameLayout(getActivity());
        parent.addView(contentView);
        refresh();
    }
}
