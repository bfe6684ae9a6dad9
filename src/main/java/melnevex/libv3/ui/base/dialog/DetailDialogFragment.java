/*
 * Configurable shell whose setters must all be called before the view is created. onCreateView
 * reads the title and search flag once, and the superclass obtains the content through
 * createContent2 and the colour through getBackgroundColor. A later call to setTitle or
 * setSearchEnabled has no effect on a view that is already shown. A tap on the action button
 * reaches the caller only through refreshContainer.
 */
package melnevex.libv3.ui.base.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Observable;

import melnevex.lib.AppResources;
import melnevex.lib.analytics.BaseFragmentHost;
import melnevex.lib.ui.settings.ActionDialogFragment;

/**
 * Framed dialog around a content fragment: one shop item's detail view opened from a deep link, or
 * the list of an item's other issues. Its title bar shows the given title, and its right action
 * button, shown when search is enabled, runs the search listener.
 */
public class DetailDialogFragment extends ActionDialogFragment {

    private BaseFragmentHost detailView;
    /**
     * Starts empty, so the title view gets an empty string when setTitle is never called.
     */
    private String title = "";
    private int color;
    private boolean colorIsResource;
    private boolean searchEnabled;
    private View.OnClickListener searchClickListener;

    public static DetailDialogFragment newInstance() {
        return new DetailDialogFragment();
    }

    /**
     * Background colour of the content; when isResource is true, color is a colour resource id.
     */
    public void setColor(int color, boolean isResource) {
        this.color = color;
        this.colorIsResource = isResource;
    }

    public void setDetailView(BaseFragmentHost detailView) {
        this.detailView = detailView;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSearchEnabled(boolean searchEnabled) {
        this.searchEnabled = searchEnabled;
    }

    public void setOnSearchClickListener(View.OnClickListener listener) {
        this.searchClickListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass builds the frame that holds the TITLE and ACTION_BUTTON views; both are
        // set here from the current fields.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        ((TextView) rootView.findViewById(AppResources.Id.TITLE)).setText(title);
        rootView.findViewById(AppResources.Id.ACTION_BUTTON).setVisibility(searchEnabled ? View.VISIBLE : View.GONE);
        return rootView;
    }

    @Override
    protected BaseFragmentHost createContent2() {
        // Hands back whatever setDetailView stored, which is null if it was never called.
        return detailView;
    }

    @Override
    protected int getBackgroundColor() {
        // For setColor(someColorRes, true) the resource is resolved against this fragment's
        // resources; for setColor(0xFFFFFFFF, false) the int is used as an ARGB value as is. Left
        // unset, this returns 0, which is fully transparent.
        return colorIsResource ? getResources().getColor(color) : color;
    }

    /**
     * The right action button: the search the caller set.
     */
    @Override
    public void refreshContainer() {
        // Passes this fragment's root view to the listener; without a listener a tap does nothing.
        if (searchClickListener != null) {
            searchClickListener.onClick(getView());
        }
    }

    @Override
    protected void createContent() {
    }

    @Override
    protected String getScreenName() {
        // Fixed name reported for every instance, whatever content it shows.
        return "detail";
    }

    @Override
    public void update(Observable observable, Object data) {
    }
}
