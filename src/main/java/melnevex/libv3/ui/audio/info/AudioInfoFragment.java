/*
 * Shows one audio book's details inside an ActionDialogFragment: the constructor builds an
 * AudioBookDetailFragment and gives it the book info, and the base class gets that fragment
 * through createContent2. createContent and update do nothing here. refreshContainer opens a
 * search dialog rather than reloading the content.
 */
package melnevex.libv3.ui.audio.info;

import java.util.Observable;

import melnevex.lib.analytics.BaseFragmentHost;
import melnevex.lib.ookbeeme.service.audioapi.AudioCatalogBookInfoCore;
import melnevex.lib.ui.settings.ActionDialogFragment;
import melnevex.library.AppResources;
import melnevex.libv3.ui.base.dialog.SearchFragment;

public class AudioInfoFragment extends ActionDialogFragment {

    private AudioBookDetailFragment detailFragment;


    /**
     * The detail fragment is created and given the book info during construction, so
     * createContent2 returns it from then on.
     */
    public AudioInfoFragment(String prefLabel, boolean showBackIcon, AudioCatalogBookInfoCore info) {
        super(prefLabel, showBackIcon, true);
        if (detailFragment == null) {
            detailFragment = new AudioBookDetailFragment();
        }
        detailFragment.setBookData(info);
    }


    @Override
    protected BaseFragmentHost createContent2() {
        return detailFragment;
    }

    @Override
    protected void createContent() {

    }

    @Override
    protected int getBackgroundColor() {
        // The background comes from the app's shared background colour resource.
        return getResources().getColor(AppResources.ColorIds.background);
    }

    @Override
    public void update(Observable observable, Object o) {

    }

    @Override
    protected String getScreenName() {
        return null;
    }

    @Override
    public void refreshContainer() {
        // Each call opens a new SearchFragment with an empty label as a child dialog, tagged with
        // an empty string.
        SearchFragment search = new SearchFragment("", false);
        search.show(getChildFragmentManager(), "");
    }
}
