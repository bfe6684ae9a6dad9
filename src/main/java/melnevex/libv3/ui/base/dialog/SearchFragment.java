/*
 * Search dialog that places a SearchFragment2 as the content of an ActionDialogFragment. Each time
 * it starts, it sends a screen view and a SEARCH_OPENED event. Its header colour comes from a
 * resource, and refreshContainer shows a fresh instance on top as a child dialog.
 */
package melnevex.libv3.ui.base.dialog;

import java.util.Observable;

import melnevex.lib.analytics.AdapterNotifier;
import melnevex.lib.analytics.AnalyticsEvent;
import melnevex.lib.analytics.BaseFragmentHost;
import melnevex.lib.ui.settings.ActionDialogFragment;
import melnevex.library.AppResources;

public class SearchFragment extends ActionDialogFragment {
    
    public SearchFragment() {
        // The no-argument form uses an empty id and no close button.
        this("", false);
    }

    /**
     * The field has no initializer, so it is created here and createContent2 returns it.
     */
    public SearchFragment(String bookId, boolean showCloseButton) {
        super(bookId, showCloseButton, true);
        if (contentFragment == null) {
            contentFragment = new SearchFragment2();
        }
    }

    @Override
    public void update(Observable observable, Object o) {

    }

    @Override
    public void onStart() {
        super.onStart();
        trackScreenView();
        AdapterNotifier.getInstance().notifyChanged(new AnalyticsEvent(AnalyticsEvent.SEARCH_OPENED, null));
    }

    @Override
    protected void createContent() {

    }

    private SearchFragment2 contentFragment;

    @Override
    protected BaseFragmentHost createContent2() {
        return contentFragment;
    }

    @Override
    protected int getBackgroundColor() {
        return getResources().getColor(AppResources.ColorIds.search_header);
    }

    @Override
    public void refreshContainer() {
        // Uses the same empty id and no close button as the default constructor, shown with an
        // empty tag.
        SearchFragment fragment = new SearchFragment("", false);
        fragment.show(getChildFragmentManager(), "");
    }

    @Override
    protected String getScreenName() {
        return "search";
    }
}
