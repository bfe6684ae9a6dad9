/*
 * Adds no behaviour of its own: the one constructor passes the activity, spice manager, content
 * type and refresh listener unchanged to HorizontalMainViewServiceV4, which does all the work.
 */
package melnevex.libv3.verticalhorizontallistview;

import androidx.fragment.app.FragmentActivity;

import com.octo.android.robospice.SpiceManager;

import melnevex.lib.ui.custom.OnRefreshListener;
import melnevex.libv3.ui.v4.feature.collectionview.HorizontalMainViewServiceV4;

/**
 * The feature view of the online courses: the widget sections of HorizontalMainViewServiceV4.
 */
public class VerticalHorizontalMainView extends HorizontalMainViewServiceV4 {

    public VerticalHorizontalMainView(FragmentActivity context, SpiceManager service, int contentType, OnRefreshListener onRefreshListener) {
        super(context, service, contentType, onRefreshListener);
    }
}
