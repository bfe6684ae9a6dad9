/*
 * Builds TokenSpiceRequest objects for category sort menus, SkillLane course details and feature
 * widgets, each tagged with StorageConfig.appName as the app code. The category request takes its
 * hideMature flag from the caller. The detail and feature requests read the parental control
 * setting through LibraryManager's app context.
 */
package melnevex.libv3.servicev4.purchase.shop;

import android.net.Uri;

import melnevex.lib.app.StorageConfig;
import melnevex.lib.ookbeeme.service.TokenSpiceRequest;
import melnevex.lib.v3.config.LibraryManager;
import melnevex.lib.v3.storage.ParentalControlPrefs;
import melnevex.libv3.service.shop.ObGetWidgetV2;
import melnevex.libv3.service.shop.ObTkGetWidgetV2;
import melnevex.libv3.servicev4.purchase.shop.skillane.DetailSkillLaneRequest;
import melnevex.libv3.servicev4.purchase.shop.skillane.model.DetailSkillLaneRequestResultServiceV4;
import melnevex.libv3.servicev4.shop.category.CategorySortMenuJson;
import melnevex.libv3.servicev4.shop.widget.model.WidgetRequestResultServiceV4;

public class ShopWidgetRequestFactory {

    private String bookType = "book";
    private String magazineType = "magazine";
    private String audioType = "audio";
    private String disneyType = "disney";
    private String skillLaneType = "skilllane";
    private String allType = "all";
    private String hideMatureParam = "&hideMature=";

    /**
     * Read when the factory is constructed, so a later change to StorageConfig.appName reaches
     * only factories built afterwards.
     */
    private String apiKey = StorageConfig.appName;

    public ShopWidgetRequestFactory()
    {
    }
    public TokenSpiceRequest<CategorySortMenuJson> createCategorySortMenuRequest(String url, boolean hideMature) {
        // The flag goes into the URL as a hideMature query parameter and is also passed to the
        // ObGetWidgetV2 constructor. For false, the URL gains hideMature=false.
        Uri.Builder builder = Uri.parse(url).buildUpon()
                .appendQueryParameter("hideMature", String.valueOf(hideMature));
        return new ObGetWidgetV2<>(
                builder.build().toString(),
                CategorySortMenuJson.class,
                apiKey,
                hideMature);
    }
    public TokenSpiceRequest<DetailSkillLaneRequestResultServiceV4> createSkillLaneDetailRequest(String url, String accessToken) {
        // With no app context, the detail request is built with the flag false instead of querying
        // the parental control setting.
        boolean isAuth = LibraryManager.getDefault().getAppContext() != null ? ParentalControlPrefs.isParentalControlEnabled(LibraryManager.getDefault().getAppContext()) : false;
        return new DetailSkillLaneRequest(url,apiKey, isAuth , accessToken);
    }
    public TokenSpiceRequest<WidgetRequestResultServiceV4> createFeatureWidgetRequest(String url) {
        final String _url = "https://widgets.example/";
        // Builds the same feature URL as ShopApiManager.fetchFeatureWidgets: the fixed host, then
        // app, the tk code, widgets and feature as encoded path segments.
        String featureUrl = Uri
                .parse(_url)
                .buildUpon()
                .appendPath("app")
                .appendPath(LibraryManager.getDefault().getTkCode())
                .appendPath("widgets")
                .appendPath("feature")
                .build()
                .toString();
        return new ObTkGetWidgetV2<>( featureUrl,WidgetRequestResultServiceV4.class,apiKey, isTokenValid(), LibraryManager.getDefault().getUserToken());
    }
    private boolean isTokenValid()
    {
        return ParentalControlPrefs.isParentalControlEnabled(LibraryManager.getDefault().getAppContext());

    }

}
