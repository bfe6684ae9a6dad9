/*
 * Holds the process-wide shop service state and builds RoboSpice requests for the shop and course
 * endpoints. A single shared instance is reached through getInstance. The Android context that
 * getContext returns is set by createInstance, so createInstance must run before getContext is
 * used. getDataTokenContext builds the token map that several request classes in this package put
 * under "tokenContext" in their POST bodies at run time. The factory methods join a base URL with
 * an endpoint name and pass the app code captured from StorageConfig when the instance was
 * created.
 */
package melnevex.libv3.service.shop;

import android.content.Context;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.api.ServiceUrls;
import melnevex.lib.app.StorageConfig;
import melnevex.lib.ookbeeme.service.SessionManager;
import melnevex.lib.v3.config.LibraryManager;
import melnevex.libv3.service.skilllane.model.SkillLaneExploreCore;
import melnevex.libv3.service.skilllane.model.SkillLaneExploreJsonRequest;

public class ObServiceContext {

    /**
     * Static, so every instance, including INSTANCE, shares one context, and each createInstance
     * call overwrites it.
     */
    private static Context mContext;
    public static ObServiceContext INSTANCE = new ObServiceContext();

    private String melnevexMeFree = "https://catalog.example/app/ME_102/magazineIssue/";
    /**
     * Read once, when INSTANCE is constructed at class load, so a later change to
     * StorageConfig.appName is not seen by these requests.
     */
    private String appcode = StorageConfig.appName;

    public void createInstance(Context context) {
        this.mContext = context;
    }

    public Context getContext() {
        return this.mContext;
    }

    public static ObServiceContext getInstance() {
        return INSTANCE;
    }

    /**
     * Builds a fresh map on each call, so a request that calls it while it runs sees the session
     * as it is at that moment. When logged in, TokenKey is the session user's access token;
     * otherwise it is the literal "Guest". IsTestUser is always false and TokenVersion is always
     * 2.
     */
    public Map<String, Object> getDataTokenContext(){
        String token = "";
        if (SessionManager.getInstance().isLoggedIn()){
            token = SessionManager.getInstance().getSession().getUser().getToken().getAccessToken();
        } else {
            token = "Guest";
        }
        Map<String, Object> tokenObj = new HashMap<>();
        tokenObj.put("TokenKey", token);
        tokenObj.put("IsTestUser", false);
        tokenObj.put("AppCode",appcode);
        tokenObj.put("TokenVersion", 2);
        return tokenObj;
    }

    /**
     * Chooses the https or http form of the categories URL from ServiceUrls.secureUrls. Both forms
     * insert LibraryManager's app code, which is read here and can differ from the appcode field.
     * With app code "X" and secure URLs on, the URL ends in app/X/widgets/categories.
     */
    public SpringAndroidSpiceRequest<SkillLaneExploreCore> requestSkillLaneExplore() {
        String urlRequest;
        if (ServiceUrls.secureUrls) {
            urlRequest = "https://courses.example/app/"
                    + LibraryManager.getDefault().getAppCode()
                    + "/widgets/categories";
        } else {
            urlRequest = "http://courses.example/app/"
                    + LibraryManager.getDefault().getAppCode()
                    + "/widgets/categories";
        }
        return new SkillLaneExploreJsonRequest(urlRequest);
    }

    /**
     * The list is handed to ObSkillLaneInfoRequest, which keeps the reference and converts it to
     * an array only when the request runs, so changes made to the list before then are sent.
     */
    public SpringAndroidSpiceRequest<SkillLaneRequestResult> requestTKSkillLaneInfos(final List<Integer> ints) {
        String urlRequest = ServiceUrls.getShopUrl() + "GetSkilllaneCourseInfos";
        return  new ObSkillLaneInfoRequest(urlRequest, appcode, ints);
    }

    /**
     * Use for get SkillLaneInfo for one skilllanecode.
     */
    public SpringAndroidSpiceRequest<SkillLaneRequestResult> requestTKSkillLaneInfos(final int inte) {
        // Wraps the single code in a one-element list and delegates, so the body carries courseIds
        // as a one-element array.
        List<Integer> ints = new ArrayList<>();
        ints.add(inte);
        return requestTKSkillLaneInfos(ints);
    }

    public SpringAndroidSpiceRequest<ItemRatingRequestResult> requestItemRating(int initType, String itemCode ) {
        String urlRequest = ServiceUrls.getShopUrl() + "GetItemRating";
        return  new ObItemRatingRequest(urlRequest, appcode, initType, itemCode);
    }

    /**
     * The caller's order (itemCode, start, length, initType) is rearranged into the constructor's
     * order (itemCode, initType, start, length).
     */
    public SpringAndroidSpiceRequest<ItemChatRequestResult> requestItemChat(String itemCode, int start, int length, int initType) {
        String urlRequest = ServiceUrls.getShopUrl() + "GetItemMessage";
        return  new ObItemChatRequest(urlRequest, appcode, itemCode, initType, start, length);
    }
}
