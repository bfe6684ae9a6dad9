/*
 * Configures the shared feature screen for SkillLane content: it fixes the content type and title,
 * builds its widget request from the access token the base class fetched, and supplies a
 * VerticalHorizontalMainView as the main view. The base class does the token fetch, loading and
 * refresh.
 */
package melnevex.libv3.ui.v4.feature;

import java.util.Observable;

import androidx.fragment.app.FragmentActivity;

import com.octo.android.robospice.SpiceManager;

import melnevex.lib.data.type.ContentType;
import melnevex.lib.ui.custom.OnRefreshListener;
import melnevex.libv3.servicev4.ServiceRegistry;
import melnevex.libv3.servicev4.shop.widget.model.WidgetRequestResultServiceV4;
import melnevex.libv3.ui.v4.feature.base.BaseFeatureFragment;
import melnevex.libv3.ui.v4.feature.collectionview.HorizontalMainViewServiceV4;
import melnevex.libv3.verticalhorizontallistview.VerticalHorizontalMainView;

public class SkillLaneFeatureFragment extends BaseFeatureFragment {
    public static SkillLaneFeatureFragment newInstance() {
        return new SkillLaneFeatureFragment();
    }


    /**
     * This empty override replaces the base handler, so reload analytics events start no reload
     * here; only pull-to-refresh rebuilds the screen.
     */
    @Override
    public void update(Observable observable, Object data) {

    }

    @Override
    public ContentType getContentType() {
        // Returns a constant without reading fields, which matters because the base constructor
        // calls this before this class is initialized.
        return ContentType.SKILLLANE;
    }

    @Override
    protected void refresh() {

    }

    @Override
    protected com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<WidgetRequestResultServiceV4> createRequest() {
        return ServiceRegistry.INSTANCE.getShopService().createFeatureWidgetRequest(accessToken);
    }


    @Override
    protected HorizontalMainViewServiceV4 createMainView(FragmentActivity activity, SpiceManager spiceManager, int contentType, OnRefreshListener refreshListener) {
        return new VerticalHorizontalMainView(activity, spiceManager, contentType, refreshListener);
    }

    @Override
    public String getTitle() {
        return "CoursesOnline Featured";
    }
}
