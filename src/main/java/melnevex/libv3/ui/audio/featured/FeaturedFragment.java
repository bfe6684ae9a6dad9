/*
 * A fragment whose whole view is an empty FrameLayout hosting one AudioBookListFragment, which is
 * added as a child the first time the view is made. The container id is kept across state saves so
 * that a restored child finds its container again.
 */
package melnevex.libv3.ui.audio.featured;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import melnevex.libv3.ui.audio.list2.AudioBookListFragment;
import melnevex.libv3.ui.base.tabs.TabCallback;

/**
 * The featured page of the audio shop tab: the audio catalog's books under its paid and free
 * tabs, shown by an AudioBookListFragment.
 */
public class FeaturedFragment extends Fragment {

    private final TabCallback tabListener;
    private int containerId = View.generateViewId();

    /**
     * The framework recreates fragments through the no-argument constructor, which leaves the tab
     * listener null.
     */
    public FeaturedFragment() {
        this(null);
    }

    public FeaturedFragment(TabCallback tabListener) {
        this.tabListener = tabListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Reusing the saved id lets the restored child fragment attach to this new view.
            containerId = savedInstanceState.getInt("containerId", containerId);
        }
        FrameLayout root = new FrameLayout(getActivity());
        root.setId(containerId);
        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("containerId", containerId);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After a restore the child already exists, and adding it again would stack a second list.
        if (getChildFragmentManager().findFragmentById(containerId) == null) {
            AudioBookListFragment list = new AudioBookListFragment();
            Bundle args = new Bundle();
            args.putInt("KEY_TYPE", 0);
            list.setArguments(args);
            getChildFragmentManager().beginTransaction().add(containerId, list).commit();
        }
    }
}
