/*
 * Fragment base that keeps a DialogFragment reference for navigation and hands out audio
 * controllers built from the current activity.
 */
package melnevex.lib.analytics;

import android.app.Activity;

import melnevex.lib.ui.settings.FragmentNavigator;
import melnevex.lib.v3.audio.player.AudioController;

public abstract class BaseFragmentHost extends BaseFragment {
    private androidx.fragment.app.DialogFragment fragmentManager;

    public void setFragmentManager(androidx.fragment.app.DialogFragment fm) {
        this.fragmentManager = fm;
    }

    public void showFragment(Activity hostActivity) {
        // Passes the stored DialogFragment to FragmentNavigator.navigate with false.
        // setFragmentManager must run first, or null is passed.
        FragmentNavigator.navigate(this.fragmentManager, false);
    }

    /** Starts audio books for this screen through the player service. */
    public AudioController getAudioController() {
        // Each call creates a new controller from getActivity().
        return new AudioController(getActivity());
    }
}
