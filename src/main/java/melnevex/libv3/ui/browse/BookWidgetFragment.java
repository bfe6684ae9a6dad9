/*
 * Wraps a view handed in at construction inside the book widget layout and, on request, shows a
 * book WidgetDetailFragment in the book holder. onCreateView builds the wrapper once and caches
 * it. showDetail creates and commits the detail fragment, and popDetail removes it again.
 * setLoading forwards a flag to the detail fragment that is currently shown, so it depends on
 * showDetail having run first.
 */
package melnevex.libv3.ui.browse;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

import melnevex.library.AppResources;
import melnevex.library.LifecycleCallback;
import melnevex.libv3.service.shop.WidgetInfo;

public class BookWidgetFragment extends Fragment {
    private View hostedView;
    private View inflatedView;
    private LinearLayout container;
    private WidgetDetailFragment detailFragment;
    private LifecycleCallback selectionListener;
    public BookWidgetFragment(){

    }
    public BookWidgetFragment(View view){
        hostedView = view;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(hostedView != null) {
            // The cached wrapper is returned on later calls because the hosted view already has
            // the container as its parent, and adding it a second time would make addView throw.
            if (inflatedView != null) {
                return inflatedView;
            }
            inflatedView = inflater.inflate(AppResources.Layout.book_widget_fragment, container, false);
            addViewToContainer();
            return inflatedView;
        }else{
            return hostedView;
        }
    }
    private void addViewToContainer(){
        this.container = (LinearLayout) inflatedView.findViewById(AppResources.Id.content_container);
        this.container.addView(hostedView);
    }

    /**
     * Keeps the listener, builds a detail fragment with type 1 and false as its sixth argument,
     * and replaces whatever is in the book holder under the tag fragmentbooktag, which lets the
     * fragment manager find it by that tag.
     */
    public void showDetail(List<WidgetInfo> subwidgets, WidgetInfo widgetinfo, String id, int displayMode, int selectedIndex, int selectedPosition, LifecycleCallback listener, WidgetInfo info){
        selectionListener = listener;
        // type 1: books
        detailFragment = new WidgetDetailFragment(subwidgets, widgetinfo, id, 1, displayMode, false, selectionListener, selectedPosition);
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(AppResources.Id.book_fragment_holder, detailFragment, "fragmentbooktag");
        // 4097: open transition
        fragmentTransaction.setTransition(4097);

        fragmentTransaction.commit();
    }
    /**
     * Returns true when a detail fragment was shown and has now been removed and forgotten, and
     * false when there was none, so the caller can tell whether the call did anything.
     */
    public boolean popDetail(){
        if(detailFragment != null){
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.remove(detailFragment);
            fragmentTransaction.commit();
            detailFragment = null;
            return true;
        }else{
            return false;
        }

    }
    /**
     * detailFragment is null before showDetail and after popDetail, so calling this at those times
     * throws a NullPointerException.
     */
    public void setLoading(boolean flag){
        detailFragment.setFollowState(flag);
    }
}
