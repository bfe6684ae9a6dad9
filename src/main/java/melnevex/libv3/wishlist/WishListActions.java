/*
 * Routes user actions on shop feature items either to links, through SchemeExecutor or
 * DeepLinkHandler, or to wishlist add, remove and status requests. WishListActions.create returns
 * a WishListHandler bound to one service and one activity. Each wishlist call builds a fresh
 * WishListRequester for the item's content type. Magazines without an issue code, and every
 * newspaper, first load the latest issue code through fetchLatestIssueCode and go on only when
 * that code is non-empty. Audio items take a separate path keyed by a numeric id, with their own
 * listener. The isAdding field is written just before a non-audio add or remove request and read
 * later by wishListCallback to pick its toast text.
 */
package melnevex.libv3.wishlist;

import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import melnevex.lib.analytics.BaseActivity;
import melnevex.lib.api.RequestResult;
import melnevex.lib.api.ServiceManager;
import melnevex.lib.api.UserDataLoader;
import melnevex.lib.app.StorageConfig;
import melnevex.lib.data.UserWishListInfo;
import melnevex.lib.data.database.OrmUserLibraryDatabaseManager;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.ApiRequestService;
import melnevex.lib.ookbeeme.service.audioapi.AudioGeneralCore;
import melnevex.lib.ui.custom.menu.ActionPopupMenu;
import melnevex.lib.v3.config.LibraryManager;
import melnevex.library.AppResources;
import melnevex.libv3.service.shop.MagazineRequestResult;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.servicev4.shop.widget.model.WidgetInfoServiceV4;
import melnevex.libv3.ui.base.dialog.LoadingDialogHelper;
import melnevex.libv3.ui.feature.FeatureItem;
import melnevex.libv3.utilities.DeepLinkHandler;
import melnevex.libv3.utilities.FollowManager;
import melnevex.libv3.utilities.SchemeExecutor;
import melnevex.libv3.utilities.ShopItemController;

/**
 * Holds only the factory; all behavior lives in the nested WishListHandler.
 */
public class WishListActions
{

    public static WishListHandler create(ApiRequestService apiRequestService, FragmentActivity activity){
        return new WishListHandler(apiRequestService, activity);
    }

    public static  class WishListHandler {

        private ApiRequestService service;
        private FragmentActivity context;
        /**
         * Set to true before an add request and false before a remove request so that
         * wishListCallback can name the action that finished. When the callback runs, it holds the
         * value from the most recent write.
         */
        private boolean isAdding;

        private WishListHandler(ApiRequestService service, FragmentActivity context){
            this.service = service;
            this.context = context;
        }

        /**
         * A new requester per call, so the requester's content type always matches the item being
         * handled.
         */
        private WishListRequester createRequester(FeatureItem featureItem){
           return WishListRequester.create(service, context, featureItem.getContentType());
        }

        public void openUrl(String contentType, String typeComic, final String id, int position){
            if (context instanceof BaseActivity){
                BaseActivity baseActivity = (BaseActivity) context;
            }
            // The id argument is handed over as the scheme URI; the other parameters do not affect
            // what is opened.
            SchemeExecutor.handleSchemeUri(id, context);
        }

        public void openWidget(FeatureItem featureItem, String title){
            openWidgetWithInfo(featureItem, title, null, 0);
        }

        public void openWidgetWithInfo(FeatureItem featureItem, String title, WidgetInfoServiceV4 widgetInfoServiceV4, int position){

            // External items go straight to SchemeExecutor with the item's own link. The item's
            // link is not used by the other branch.
            if (isExternalShopContent(featureItem.getContentType(), featureItem.getLinkUrl())){

                SchemeExecutor.executeScheme(context, 801, featureItem.getLinkUrl(),
                        title, featureItem.getContentType().getIntValue(),
                        featureItem.isMatureContent());

            } else if (! TextUtils.isEmpty(featureItem.getHighlightText())) {

                // Reached only for non-external items with highlight text, which serves as the
                // issue code. For example, a BOOK item with code 123 gives a shop issue link built
                // by buildIssueUrl. An item that is neither external nor has highlight text opens
                // nothing.
                String linkUrl = buildIssueUrl(featureItem.getContentType(), featureItem.getHighlightText());

                // buildIssueUrl returns an empty string for types without a shop path, such as
                // AUDIO or NONE, and then nothing is opened.
                if (! TextUtils.isEmpty(linkUrl)){

                    WidgetInfo widgetInfo = new WidgetInfo();
                    widgetInfo.setLinkUrl(linkUrl);
                    widgetInfo.setIsMatureContent(featureItem.isMatureContent());

                    // Open destination
                    DeepLinkHandler.openDeepLink(linkUrl, title, null, position, context, service,
                            featureItem.getContentType().getIntValue(), featureItem.isMatureContent());
                }
            }
        }

        public void openMagazineIssue(FeatureItem featureItem, String magazineName){

            if (isExternalShopContent(featureItem.getContentType(), featureItem.getLinkUrl())){

                SchemeExecutor.executeScheme(context, 802, featureItem.getLinkUrl(),
                        magazineName, featureItem.getContentType().getIntValue(),
                        false);

            } else {
                // Check isNavigate exists or not exists
                String deepLink = featureItem.getLinkUrl();

                // A link whose host is navigate is opened as given. Any other link, including an
                // empty one, is replaced by the magazine list deep link keyed by the highlight
                // text.
                if (! isNavigateLink(featureItem.getLinkUrl()))
                {
                    deepLink = "exampleapp.exampleapp://widget/magazine/list?id=" + featureItem.getHighlightText();
                }

                DeepLinkHandler.openDeepLink(deepLink, magazineName, null,
                        0, context, service, featureItem.getContentType().getIntValue(),
                        false);
            }

        }

        public void onItemClicked(FeatureItem featureItem){
            onViewEvent(featureItem);
        }

        private void onViewEvent(FeatureItem featureItem){

        }

        /**
         * Shared by every non-audio add and remove. It runs once per request and reads isAdding at
         * that moment, not at the time the request was sent.
         */
        private UserDataLoader.ResultCallback<UserWishListInfo> wishListCallback
                = new UserDataLoader.ResultCallback<UserWishListInfo>() {
            @Override
            public void onResult(RequestResult<UserWishListInfo> result) {
                if (result.isSuccess()) {
                    String text = isAdding ? "Add Wishlist " : "Remove Wishlist ";
                    // Posted on every successful result, whatever message the service returns, so
                    // followers refresh even when the message is not Success.
                    FollowManager.getInstance().postRefreshEvent();

                    // A message of exactly Success shows fixed text, for example Add Wishlist
                    // Success; any other message from the service is shown as it is.
                    if(result.getValue().getMessage().equals("Success"))
                        Toast.makeText(context, text + "Success", Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(context, result.getValue().getMessage(), Toast.LENGTH_SHORT).show();
                } else {

                    Toast.makeText(context, "Connect to service not success.", Toast.LENGTH_SHORT).show();

                }

            }
        };

        /**
         * Shows fixed toasts only. Unlike wishListCallback it posts no refresh event and does not
         * read isAdding.
         */
        private ShopItemController.WishListChangeListener audioWishCallback = new ShopItemController.WishListChangeListener() {
            @Override
            public void onWishRemoved() {
                Toast.makeText(context, "Remove Wishlist Success", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onWishAdded() {
                Toast.makeText(context, "Add Wishlist Success", Toast.LENGTH_SHORT).show();
            }
        };

        /**
         * Java's && binds tighter than ||, so the fetch branch covers a MAGAZINE with empty
         * highlight text and every NEWSPAPER, whatever its highlight text. AUDIO items need
         * numeric highlight text, because Integer.parseInt throws NumberFormatException otherwise.
         * All other types, including a MAGAZINE that has a code, use the highlight text directly
         * as the issue code.
         */
        public void addWish(final FeatureItem featureItem){
            // Invalid issue code
           if (TextUtils.isEmpty(featureItem.getHighlightText()) && featureItem.getContentType() == ContentType.MAGAZINE
            || featureItem.getContentType() == ContentType.NEWSPAPER){

                //  Fetch the latest issue code first
                fetchLatestIssueCode(featureItem, true, new com.async.task.TaskLoader.Callback<String>() {
                    @Override
                    public void onResult(String issueCode) {
                        // An empty code means the magazine lookup failed or had no latest issue,
                        // so no request is sent and no toast appears.
                        if(! TextUtils.isEmpty(issueCode)){

                            // Set only once the code is known, right before the request, so that
                            // the callback's text matches this add.
                            isAdding = true;
                            // Add to wishlist
                            createRequester(featureItem).addWishList(issueCode, featureItem.getContentType(),
                                    wishListCallback);
                        }
                    }
                });

            } else if (featureItem.getContentType() == ContentType.AUDIO) {
                // Add Audio wish..
                createRequester(featureItem).addAudioWish(Integer.parseInt(featureItem.getHighlightText()),
                        audioWishCallback);
            } else {
               isAdding = true;
               // Add to wishlist
               createRequester(featureItem).addWishList(featureItem.getHighlightText(), featureItem.getContentType(),
                       wishListCallback);
            }
        }

        /**
         * Mirrors addWish branch for branch, with isAdding set to false. The issue lookup also
         * passes true, so the loading dialog appears for removals as well.
         */
        public void removeWish(final FeatureItem featureItem, final int position){
            // Invalid issue code
            if (TextUtils.isEmpty(featureItem.getHighlightText()) && featureItem.getContentType() == ContentType.MAGAZINE
                    || featureItem.getContentType() == ContentType.NEWSPAPER){

                //  Fetch the latest issue code first
                fetchLatestIssueCode(featureItem, true, new com.async.task.TaskLoader.Callback<String>() {
                    @Override
                    public void onResult(String issueCode) {
                        if(! TextUtils.isEmpty(issueCode)){

                            isAdding = false;
                            // Remove from wishlist
                            createRequester(featureItem).removeWishList(issueCode, featureItem.getContentType(),
                                    wishListCallback);
                        }
                    }
                });

            } else  if (featureItem.getContentType() == ContentType.AUDIO) {

                // Remove audio wish..
                createRequester(featureItem).removeAudioWish(Integer.parseInt(featureItem.getHighlightText()),
                        audioWishCallback);
            } else {
                isAdding = false;
                // Remove from wishlist
                createRequester(featureItem).removeWishList(featureItem.getHighlightText(), featureItem.getContentType(),
                        wishListCallback);
            }
        }

        /**
         * Sets the popup menu's wish flag. NOVEL and DISNEYBOOK return before any request, so
         * their menu keeps its current state. The branching matches addWish, but the issue lookup
         * passes false, so no loading dialog is shown here.
         */
        public void checkWishStatus(final FeatureItem featureItem, final ActionPopupMenu actionPopupMenu){

            // Novel and disney novel is default not show more
            if(featureItem.getContentType() == ContentType.NOVEL || featureItem.getContentType() == ContentType.DISNEYBOOK){
                return;
            }

            // Query issue code
            if (TextUtils.isEmpty(featureItem.getHighlightText()) && featureItem.getContentType() == ContentType.MAGAZINE
            || featureItem.getContentType() == ContentType.NEWSPAPER){

                //  Fetch the latest issue code first
                fetchLatestIssueCode(featureItem, false, new com.async.task.TaskLoader.Callback<String>() {
                    @Override
                    public void onResult(String issueCode) {
                        if(! TextUtils.isEmpty(issueCode)){

                            // Check wish status
                            createRequester(featureItem).queryWishStatus(issueCode, actionPopupMenu);
                        }
                    }
                });

            } else if (featureItem.getContentType() == ContentType.AUDIO) {

                // Fetch status of audio wish
                createRequester(featureItem).requestAudioWishStatus(Integer.parseInt(featureItem.getHighlightText()), new RequestListener<AudioGeneralCore>() {
                    // A failed audio status request leaves the menu's wish flag unchanged.
                    @Override
                    public void onRequestFailure(SpiceException spiceException) {

                    }

                    @Override
                    public void onRequestSuccess(AudioGeneralCore audioGeneralCore) {
                        onAudioLoaded(audioGeneralCore);
                    }

                    public void onAudioLoaded(final AudioGeneralCore info){
                        // The audio status comes back as a boolean inside the response data and is
                        // copied into the menu as is.
                        boolean audioWish = info.getData().getValue();
                        actionPopupMenu.setWishListed(audioWish);
                    }
                });

            } else {
                // Check wish status
                createRequester(featureItem).queryWishStatus(featureItem.getHighlightText(), actionPopupMenu);
            }
        }

        /**
         * Looks up the library entry whose issue code is the item's highlight text, in the
         * database scoped to the current user id from ServiceManager.
         */
        public void queryLibraryIssue(FeatureItem featureItem){
            OrmUserLibraryDatabaseManager
                    .getInstance(context, ServiceManager.getInstance().getStatus().getUserId())
                    .getUserLibraryInfoByIssueCode(featureItem.getHighlightText());
        }

        /**
         * The isAdding parameter shadows the field and only decides whether a loading dialog is
         * shown and dismissed. The item's getSave value is sent as the magazine code, and the
         * latest issue code of the first result is passed on. A null reply, an empty result list
         * or a missing latest issue yields an empty string, so callers can skip.
         */
        private void fetchLatestIssueCode(final FeatureItem featureItem, final boolean isAdding, final com.async.task.TaskLoader.Callback<String> callback){

            final LoadingDialogHelper loadingDialog = new LoadingDialogHelper(context);

            if(isAdding)
                loadingDialog.showMessage(true, context.getString(AppResources.StringRes.loadingMessage));

            // Start requesting...
            createRequester(featureItem).loadMagazineInfo(featureItem.getSave(), new com.async.task.TaskLoader.Callback<MagazineRequestResult>() {
                @Override
                public void onResult(MagazineRequestResult info) {

                    // Dismissed before the callback runs, so the follow-up wishlist request starts
                    // with no dialog on screen.
                    if (loadingDialog.isShowing() && isAdding)
                        loadingDialog.dismiss();
                    if(info != null && ! org.springframework.util.CollectionUtils.isEmpty(info.getResult())
                            && info.getResult().get(0).getLatestIssueInfo() != null){

                        String latestIssueCode = info.getResult().get(0).getLatestIssueInfo().getIssueCode();
                        callback.onResult(latestIssueCode);

                    } else {
                        callback.onResult("");
                    }
                }
            });
        }

        /**
         * An empty link is never external, even for SKILLLANE or ARTICLE. Otherwise those two
         * types, or a link containing either of the two shop hosts, count as external.
         */
        private boolean isExternalShopContent(ContentType contentType, String linkUrl){
            if (! TextUtils.isEmpty(linkUrl)){
                return contentType == ContentType.SKILLLANE || linkUrl.contains("servicev4-shop-dev.example")
                        || linkUrl.contains("shop-api.example") || contentType == ContentType.ARTICLE;
            }
            return false;
        }

        private boolean isNavigateLink(String actionLink){
            if (TextUtils.isEmpty(actionLink)){
                return false;
            } else {
                Uri uri = Uri.parse(actionLink);
                if (uri == null){
                    return false;
                } else {
                    String host = uri.getHost();
                    if (host == null || TextUtils.isEmpty(host)){
                        return false;
                    } else {
                        return TextUtils.equals(host, "navigate");
                    }
                }
            }
        }


        private String buildIssueUrl(ContentType contentType, String issueCode){

            String param = "";

            if (contentType == ContentType.BOOK){
                param = LibraryManager.getDefault().getAppContext().getString(AppResources.StringRes.shopPathBook);
            } else if (contentType == ContentType.MAGAZINE){
                param = LibraryManager.getDefault().getAppContext().getString(AppResources.StringRes.shopPathMagazine);
            } else if (contentType == ContentType.NEWSPAPER){
                param = LibraryManager.getDefault().getAppContext().getString(AppResources.StringRes.shopPathMagazine);
            } else if (contentType == ContentType.DISNEYBOOK){
                param = LibraryManager.getDefault().getAppContext().getString(AppResources.StringRes.shopPathDisneyBook);
            }

            if (contentType == ContentType.NONE || param.isEmpty()){
                return "";
            }

            return StorageConfig.appPackageName + "://shop/" +  param + "/issue?id=" + issueCode;
        }

        /**
         * The lifecycle hooks from here down take an item but have empty bodies, so calling them
         * changes nothing.
         */
        public void onCreate(FeatureItem featureItem){

        }

        public void onDestroy(FeatureItem featureItem){

        }

        public void onStop(FeatureItem featureItem){

        }

        public void onPause(FeatureItem featureItem){

        }

        public void onResume(FeatureItem featureItem){

        }

        public void onAttach(FeatureItem featureItem){

        }

        public void onDetach(FeatureItem featureItem){

        }

    }

}
