package melnevex.lib.analytics;

import android.app.Activity;

import melnevex.lib.ui.settings.FragmentNavigator;

/**
 * Call setFragmentManager before showFragment. The hostActivity argument is not used.
 */
public abstract class BaseFragmentHost extends BaseFragment {
    private androidx.fragment.app.DialogFragment fragmentManager;

    public void setFragmentManager(androidx.fragment.app.DialogFragment fm) {
        this.fragmentManager = fm;
    }

    public void showFragment(Activity hostActivity) {
        FragmentNavigator.navigate(this.fragmentManager, false);
    }
}
