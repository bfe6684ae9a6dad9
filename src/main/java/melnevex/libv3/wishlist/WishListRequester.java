/*
 * Sends the network requests behind the wishlist actions for one content type. Status checks and
 * magazine lookups go through the ServiceHub API with ResultListener callbacks, and non-audio adds
 * and removes go through ServiceManager's status object. Audio calls go through
 * ShopItemController, or through a request run on the held SpiceManager. The content type given at
 * creation steers queryWishStatus, while add and remove branch on the type they are passed.
 */
package melnevex.libv3.wishlist;

import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.request.listener.RequestListener;

import melnevex.lib.api.ServiceManager;
import melnevex.lib.api.UserDataLoader;
import melnevex.lib.app.StorageConfig;
import melnevex.lib.data.UserWishListInfo;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.callback.ResultListener;
import melnevex.lib.response.ApiError;
import melnevex.lib.ookbeeme.service.SessionManager;
import melnevex.lib.ookbeeme.service.audioapi.AudioGeneralCore;
import melnevex.lib.ui.custom.menu.ActionPopupMenu;
import melnevex.libv3.api.ServiceHub;
import melnevex.libv3.service.shop.MagazineRequestResult;
import melnevex.libv3.service.shop.ObIsUerWishRequestResult;
import melnevex.libv3.utilities.ShopItemController;

public class WishListRequester
{

    /**
     * The activity passed to create; it serves as the context for loaders, toasts and
     * ShopItemController.
     */
    private FragmentActivity fragment;
    private SpiceManager spiceManager;
    private ContentType contentType;

    private WishListRequester(SpiceManager spiceManager, FragmentActivity activity, ContentType contentType){
        this.fragment = activity;
        this.spiceManager = spiceManager;
        this.contentType = contentType;
    }

    public static WishListRequester create(SpiceManager spiceManager, FragmentActivity activity, ContentType contentType){
        return new WishListRequester(spiceManager, activity, contentType);
    }

    public void queryWishStatus(String issueCode, final ActionPopupMenu moreView){

        // A null menu returns before any request is sent.
        if (moreView == null) return;

        ServiceHub.Companion.getInstance().getObServiceAPI().checkUserWish(contentType.getIntValue(), issueCode, new ResultListener<ObIsUerWishRequestResult>() {
            @Override
            public void onSuccess(ObIsUerWishRequestResult result) {
                handleResult(result);
            }

            @Override
            public void onNotModified(ObIsUerWishRequestResult result) {
                ignoreResult(result);
            }

            // Failures, API errors and not-modified replies all leave the menu's wish flag as it
            // was.
            @Override
            public void onFailure(String message) {

            }

            @Override
            public void onApiError(ApiError error) {

            }

            public void handleResult(ObIsUerWishRequestResult result){
                // Which flag of the reply applies depends on the requester's content type, not on
                // the issue code.
                if(contentType == ContentType.MAGAZINE || contentType == ContentType.NEWSPAPER)
                    moreView.setWishListed(result.getResultMagazine());
                else
                    moreView.setWishListed(result.getResultBook());
            }
            public void ignoreResult(ObIsUerWishRequestResult result){

            }
        });

    }

    /**
     * Magazines and newspapers go through loadWishListItems, and books and novels through
     * loadWishList. AUDIO and every other type send nothing, and the callback is then never
     * called.
     */
    public void addWishList(String issueCode, final ContentType type, UserDataLoader.ResultCallback<UserWishListInfo> callback){
        if (type == ContentType.MAGAZINE || type == ContentType.NEWSPAPER){
            ServiceManager.getInstance().getStatus().loadWishListItems(fragment, callback, issueCode);
        } else if(type == ContentType.BOOK || type == ContentType.NOVEL){
            ServiceManager.getInstance().getStatus().loadWishList(fragment, callback, issueCode);
        }else if(type == ContentType.AUDIO){
        }
    }

    /**
     * Magazines and newspapers go through loadWishListSummary, and books and novels through
     * loadWishListCount. AUDIO and every other type send nothing, and the callback is never
     * called.
     */
    public void removeWishList(String issueCode, final ContentType type, UserDataLoader.ResultCallback<UserWishListInfo> callback){
        if (type == ContentType.MAGAZINE || type == ContentType.NEWSPAPER){
            ServiceManager.getInstance().getStatus().loadWishListSummary(fragment, callback, issueCode);
        } else if(type == ContentType.BOOK || type == ContentType.NOVEL){
            ServiceManager.getInstance().getStatus().loadWishListCount(fragment, callback, issueCode);
        } else if(type == ContentType.AUDIO){
        }
    }

    /**
     * The callback gets the result on success and null on an API error or a plain failure. On a
     * not-modified reply it is never called, so a caller waiting on it gets no answer.
     */
    public void loadMagazineInfo(String magazineCode, final com.async.task.TaskLoader.Callback<MagazineRequestResult> callback){
        ServiceHub.Companion.getInstance().getObServiceAPI().getMagazineByCode(magazineCode, new ResultListener<MagazineRequestResult>() {
            @Override
            public void onSuccess(MagazineRequestResult result) {
                handleResult(result);
            }

            @Override
            public void onNotModified(MagazineRequestResult result) {
                ignoreResult(result);
            }

            @Override
            public void onFailure(String message) {
                callback.onResult(null);
            }

            @Override
            public void onApiError(ApiError error) {
                callback.onResult(null);
                // The callback gets null first, so the caller goes on whether or not a toast
                // follows. The toast appears only when the error carries a non-empty message.
                if(error != null && !TextUtils.isEmpty(error.getErrorMessage()))
                    Toast.makeText(fragment,
                            error.getErrorMessage(), Toast.LENGTH_LONG).show();
            }

            public void handleResult(MagazineRequestResult result){
                callback.onResult(result);
            }
            public void ignoreResult(MagazineRequestResult result){

            }
        });
    }

    /**
     * Each call builds its own ShopItemController, so each change listener belongs to exactly one
     * removal.
     */
    public void removeAudioWish(int audioId, ShopItemController.WishListChangeListener changeListener){
        ShopItemController shopItemController = new ShopItemController(fragment, ContentType.AUDIO.getIntValue(), 4, spiceManager);
        shopItemController.removeAudioWishList(audioId);
        shopItemController.setChangeListener(changeListener);
    }

    /**
     * Same flow as removeAudioWish, with a different mode constant and the add call.
     */
    public void addAudioWish(int audioId, ShopItemController.WishListChangeListener changeListener){
        ShopItemController shopItemController = new ShopItemController(fragment, ContentType.AUDIO.getIntValue(), 3, spiceManager);
        shopItemController.addAudioWishList(audioId);
        shopItemController.setChangeListener(changeListener);
    }

    public void requestAudioWishStatus(int audioId, RequestListener<AudioGeneralCore> requestListener){
        // The access token and user id are read from the current session's user token on every
        // call, so they always reflect the signed-in user at request time.
        String senttoken = SessionManager.getInstance().getSession().getUser().getToken().getAccessToken();
        int userId = SessionManager.getInstance().getSession().getUser().getToken().getUserId();

        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = SessionManager.getInstance().getApiClient().getAudioApi()
                .requestAudioIsWishListV2(senttoken, 2, userId, StorageConfig.appName, audioId);

        // Runs on the SpiceManager held since creation, and the given listener receives the
        // success or failure.
        spiceManager.execute(request, requestListener);
    }

}
