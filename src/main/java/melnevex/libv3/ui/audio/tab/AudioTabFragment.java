/*
 * Dialog fragment that hosts an AudioCategoriesFragment built from the passed widget data and key,
 * with a fixed 4 passed to it. A refresh opens a search dialog over it.
 */
package melnevex.libv3.ui.audio.tab;

import java.util.Observable;

import melnevex.lib.analytics.BaseFragmentHost;
import melnevex.lib.ui.settings.ActionDialogFragment;
import melnevex.libv3.service.shop.ObAudioWidgetCoreRequestResult;
import melnevex.libv3.ui.base.dialog.SearchFragment;
import melnevex.library.AppResources;

public class AudioTabFragment extends ActionDialogFragment {


    private AudioCategoriesFragment content;


    public AudioTabFragment(String menuTitle, boolean fixTitle, ObAudioWidgetCoreRequestResult data, int mode, String key) {
        super(menuTitle,fixTitle,true);
        // The content is built in the constructor so createContent2 can return it directly.
        if (content == null) {
            content = new AudioCategoriesFragment(data,4,key);
        }

    }




    @Override
    protected BaseFragmentHost createContent2() {
        return content;
    }

    @Override
    protected int getBackgroundColor() {
        return getResources().getColor(AppResources.ColorIds.background);
    }


    @Override
    public void refreshContainer() {
        // Each refresh opens a new SearchFragment dialog in the child fragment manager, with an
        // empty string as both its query and its tag.
        SearchFragment searchF = new SearchFragment("",false);
        searchF.show(this.getChildFragmentManager(),"");
    }

    @Override
    protected void createContent() {



    }

    @Override
    protected String getScreenName() {
        return null;
    }

    @Override
    public void update(Observable observable, Object data) {

    }
}
