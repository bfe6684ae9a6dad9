/*
 * Builds, without sending, the RoboSpice requests for a user library service. Each public method
 * joins a base URL with path segments and wraps the result in a request class, together with the
 * app key and an access token where the method takes one. The caller then executes the returned
 * request. Most base URLs come from getUrlapiPath(), which is read afresh on each call. The
 * corporate SkillLane streaming URL uses getUserUrl(), which picks a base from a debug setting,
 * and two other course URLs use a fixed host. Plain string joins leave ids unescaped, while the
 * SkillLane builders pass each segment through Uri.Builder, which encodes it, and those requests
 * also carry a parental-control flag read from LibraryManager's app context.
 */
package melnevex.lib.ookbeeme.service.libraryapi;

import android.net.Uri;
import android.text.TextUtils;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.util.List;

import melnevex.lib.api.ServiceUrls;
import melnevex.lib.debugurl.dialog.model.DebugUrlItem;
import melnevex.lib.ookbeeme.service.SuccessResponse;
import melnevex.lib.ookbeeme.service.TokenSpiceRequest;
import melnevex.lib.ookbeeme.service.libraryapi.model.CollectionLibraryCore;
import melnevex.lib.ookbeeme.service.libraryapi.model.GetMagazineLibraryCore;
import melnevex.lib.ookbeeme.service.libraryapi.model.RemovedItemInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.SkillLaneChapterStreamingUrlResult;
import melnevex.lib.ookbeeme.service.libraryapi.model.SkillLaneCourseResult;
import melnevex.lib.ookbeeme.service.libraryapi.model.SubmitSyncBookMarkRequestInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.SyncLibraryRequestIncludeAudioInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.SyncLibraryRequestInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.UpdateSyncBookmarkRequestInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.UserSyncBookMarkCore;
import melnevex.lib.ookbeeme.service.libraryapi.model.UserSyncLastPageCore;
import melnevex.lib.ookbeeme.service.libraryapi.model.ValueBooleanCore;
import melnevex.lib.ookbeeme.service.libraryapi.model.ValueIntegerCore;
import melnevex.lib.ookbeeme.service.libraryapi.request.CollectionLibraryGetInfoRequest;
import melnevex.lib.ookbeeme.service.libraryapi.request.CollectionLibraryRenameRequest;
import melnevex.lib.ookbeeme.service.libraryapi.request.CollectionLibrarySyncRequest;
import melnevex.lib.ookbeeme.service.libraryapi.request.ContentRevisionRequest;
import melnevex.lib.ookbeeme.service.libraryapi.request.DeleteAlacarteJsonRequest;
import melnevex.lib.ookbeeme.service.libraryapi.request.GetMagazineLibraryJsonRequest;
import melnevex.lib.ookbeeme.service.libraryapi.request.InitSyncLibraryRequest;
import melnevex.lib.ookbeeme.service.libraryapi.request.RestoreAlacarteJsonRequest;
import melnevex.lib.ookbeeme.service.libraryapi.request.SkillLaneChapterStreamingUrlRequest;
import melnevex.lib.ookbeeme.service.libraryapi.request.SkillLaneCourseInfoRequest;
import melnevex.lib.ookbeeme.service.libraryapi.request.SkillLanePreviewChapterStreamingUrlRequest;
import melnevex.lib.ookbeeme.service.libraryapi.request.SyncBookmarkDeleteRequest;
import melnevex.lib.ookbeeme.service.libraryapi.request.SyncBookmarkGetInfoRequest;
import melnevex.lib.ookbeeme.service.libraryapi.request.SyncBookmarkSubmitRequest;
import melnevex.lib.ookbeeme.service.libraryapi.request.SyncBookmarkUpdateRequest;
import melnevex.lib.ookbeeme.service.libraryapi.request.SyncLatestPageGetInfoRequest;
import melnevex.lib.ookbeeme.service.libraryapi.request.SyncLatestPageSubmitRequest;
import melnevex.lib.ookbeeme.service.libraryapi.request.SyncLibraryRequest;
import melnevex.lib.ookbeeme.service.libraryapi.request.SyncLibraryRequest_Deprecated;
import melnevex.lib.ookbeeme.service.user.GenericResponse;
import melnevex.lib.v3.config.LibraryManager;
import melnevex.lib.v3.data.adapter.mylibrary.UserMatchingLibraryInfo;
import melnevex.lib.v3.storage.AppPrefs;
import melnevex.lib.v3.storage.ParentalControlPrefs;

/**
 * Holds no instance state, so every method builds a new request from its arguments and static
 * settings alone.
 */
public class ClientLibraryAPIService {

    // LIBRARY
    private static final String PATH_USR = "user/";

    /**
     * ACTION_APP ends with a slash while the ACTION_* paths below begin with one, so "app/" +
     * appKey + "/library" keeps single separators, e.g. "app/k1/library".
     */
    private static final String ACTION_APP = "app/";

    /**
     * Used on its own only by restore and delete, which append an item id after it.
     */
    private static final String ACTION_LIBRARY = "/library";

    private static final String ACTION_GET_ALL_LIBRARY = "/library/all";

    private static final String ACTION_GET_ALL_INCLUDE_AUDIO_LIBRARY = "/library/include/audio/all";

    private static final String ACTION_GET_MAGAZINE_LIBRARY = "/library/magazine";

    private static final String ACTION_GET_BOOK_LIBRARY = "/library/book";

    private static final String ACTION_GET_DELETE_ITEM = "/library/remove";

    private static final String ACTION_CHECK_USER_TEST = "/flags";

    /**
     * Read on every call rather than cached, so a change in ServiceUrls affects only requests
     * built afterwards.
     */
    private String getUrlapiPath() {
        return ServiceUrls.getUserLibraryUrl();
    }

    /**
     * Unlike the other methods, this builds an anonymous TokenSpiceRequest whose token settings
     * are applied inside loadDataFromNetwork, that is, each time the request runs rather than when
     * it is built. For userId "42" and appKey "k1" the URL is the base plus
     * "user/42/app/k1/flags".
     */
    public SpringAndroidSpiceRequest<GenericResponse> requestCheckIsUserTest(final String userId, final String appKey,
                                                                             final String accessToken) {
        return new TokenSpiceRequest<GenericResponse>(getUrlapiPath() + PATH_USR + userId + "/" +
                ACTION_APP + appKey + ACTION_CHECK_USER_TEST, GenericResponse.class, appKey) {

            @Override
            public GenericResponse loadDataFromNetwork() throws Exception {
                setTokenVersion(2);
                setAuthorzieToken(accessToken);
                // Performs a GET mapped to GenericResponse; the empty array supplies no URI
                // template variables.
                return getCustomHeaderRest().getForObject(getUrl(), GenericResponse.class, new Object[0]);
            }
        };
    }

    /**
     * Get All User Book Library
     */
    public SpringAndroidSpiceRequest<GetMagazineLibraryCore> requestGetBookLibrary(final String userId,
                                                                                   final String appKey,
                                                                                   final String accessToken) {
        // The book, magazine, all-items and removed-items listings share
        // GetMagazineLibraryJsonRequest and its response type and differ only in the last path,
        // e.g. base + "user/42/app/k1/library/book".
        return new GetMagazineLibraryJsonRequest(getUrlapiPath() + PATH_USR + userId + "/" +
                ACTION_APP + appKey + ACTION_GET_BOOK_LIBRARY, appKey, accessToken);
    }

    /**
     * Get All User Magazine Library
     */
    public SpringAndroidSpiceRequest<GetMagazineLibraryCore> requestGetMagazineLibrary(final String userId, final String appKey,
                                                                                       final String accessToken) {
        return new GetMagazineLibraryJsonRequest(getUrlapiPath() + PATH_USR + userId + "/" +
                ACTION_APP + appKey + ACTION_GET_MAGAZINE_LIBRARY, appKey, accessToken);
    }

    /**
     * Get All User Library
     */
    public SpringAndroidSpiceRequest<GetMagazineLibraryCore> requestGetAllLibrary(final String userId, final String appKey,
                                                                                  final String accessToken) {
        return new GetMagazineLibraryJsonRequest(getUrlapiPath() + PATH_USR + userId + "/" +
                ACTION_APP + appKey + ACTION_GET_ALL_LIBRARY, appKey, accessToken);
    }

    /**
     * Restore Delete Item
     */
    public SpringAndroidSpiceRequest<ValueBooleanCore> requestRestoreItem(final String bookId, final String userId,
                                                                             final String appKey, final String accessToken) {
        // Here the app segment comes before the user segment, the reverse of the listing URLs:
        // bookId "7" gives base + "app/k1/user/42/library/7". Restore and delete build the same
        // URL and differ only in the request class.
        return new RestoreAlacarteJsonRequest(getUrlapiPath() + ACTION_APP + appKey + "/user/" + userId +
                ACTION_LIBRARY + "/" + bookId, appKey, accessToken);
    }

    /**
     * Delete Item
     */
    public SpringAndroidSpiceRequest<ValueBooleanCore> requestDeleteItem(final String bookId, final String userId,
                                                                            final String appKey,
                                                                            final String accessToken) {
        return new DeleteAlacarteJsonRequest(getUrlapiPath() + ACTION_APP + appKey + "/user/" + userId +
                ACTION_LIBRARY + "/" + bookId, appKey, accessToken);
    }

    public SpringAndroidSpiceRequest<GetMagazineLibraryCore> requestGetDeleteItem(final String userId, final String appKey,
                                                                                  final String accessToken) {
        return new GetMagazineLibraryJsonRequest(getUrlapiPath() + PATH_USR + userId + "/" +
                ACTION_APP + appKey + ACTION_GET_DELETE_ITEM, appKey, accessToken);
    }

    /**
     * Takes no access token; the request gets only the URL, the app id and the removed-item list,
     * e.g. base + "app/k1/user/42/initsync".
     */
    public SpringAndroidSpiceRequest<ValueBooleanCore> requestInitSyncLibrary(String appId, int melnevexId,
                                                                              List<RemovedItemInfo> removeItems) {
        String url = getUrlapiPath() + ACTION_APP + appId + "/user/" + melnevexId + "/initsync";
        return new InitSyncLibraryRequest(url, appId, removeItems);
    }

    /**
     * The older sync endpoint ends in "/sync" and takes SyncLibraryRequestInfo items, whereas
     * requestSyncLibrary sends SyncLibraryRequestIncludeAudioInfo items to "/sync/library".
     */
    @Deprecated
    public SpringAndroidSpiceRequest<ValueBooleanCore> requestSyncLibrary_Deprecated(String appId, int melnevexId,
                                                                                     List<SyncLibraryRequestInfo> libInfoList) {
        String url = getUrlapiPath() + ACTION_APP + appId + "/user/" + melnevexId + "/sync";
        return new SyncLibraryRequest_Deprecated(url, appId, libInfoList);
    }


    public SpringAndroidSpiceRequest<ValueBooleanCore> requestSyncLibrary(String appId, int melnevexId,
                                                                          List<SyncLibraryRequestIncludeAudioInfo> libInfoList) {
        String url = getUrlapiPath() + ACTION_APP + appId + "/user/" + melnevexId + "/sync/library";
        return new SyncLibraryRequest(url, appId, libInfoList);
    }


    /**
     * The list value is appended verbatim as the last path segment, so any separators it holds
     * become part of the path.
     */
    public SpringAndroidSpiceRequest<ValueIntegerCore> requestContentRevision(String appId, int melnevexId,
                                                                              String list) {
        String url = getUrlapiPath() + ACTION_APP + appId + "/user/" + melnevexId + "/content/revision/" + list;
        return new ContentRevisionRequest(url, appId);
    }

    /**
     * Collection endpoints use the user-first order, e.g. base + "user/42/app/k1/collection". The
     * two calls below add "/sync" and "/rename/sync" to this path and each sends infoList.
     */
    public SpringAndroidSpiceRequest<CollectionLibraryCore> requestGetCollectionLibrary(int userId,
                                                                                        String appKey, String accessToken) {
        String url = getUrlapiPath() + PATH_USR + userId + "/" + ACTION_APP + appKey + "/collection";
        return new CollectionLibraryGetInfoRequest(url, appKey, accessToken);
    }

    public SpringAndroidSpiceRequest<CollectionLibraryCore> requestSyncCollectionLibrary(int userId,
                                                                                         String appKey, String accessToken, List<UserMatchingLibraryInfo> infoList) {
        String url = getUrlapiPath() + PATH_USR + userId + "/" + ACTION_APP + appKey + "/collection/sync";
        return new CollectionLibrarySyncRequest(url, appKey, accessToken, infoList);
    }


    public SpringAndroidSpiceRequest<ValueBooleanCore> requestRenameCollection(int userId,
                                                                               String appKey, String accessToken, List<UserMatchingLibraryInfo> infoList) {
        String url = getUrlapiPath() + PATH_USR + userId + "/" + ACTION_APP + appKey + "/collection/rename/sync";
        return new CollectionLibraryRenameRequest(url, appKey, accessToken, infoList);
    }

    /**
     * Bookmark and latest-page endpoints hard-code "app/", which equals ACTION_APP, and identify
     * the user by melnevexId. For example, libraryId "L5" gives base +
     * "app/k1/user/42/usersync/bookmark/L5".
     */
    public SpringAndroidSpiceRequest<UserSyncBookMarkCore> requestGetSyncBookmarkInfo(String appKey, int melnevexId,
                                                                                      String accessToken, String libraryId) {
        String url = getUrlapiPath() + "app/" + appKey + "/user/" + melnevexId + "/usersync/bookmark/" + libraryId;
        return new SyncBookmarkGetInfoRequest(url, appKey, accessToken);
    }


    /**
     * Adds "/sync" to the get-info URL and sends bookMarkRequestInfo.
     */
    public SpringAndroidSpiceRequest<ValueBooleanCore> requestSubmitSyncBookmark(String appKey, int melnevexId,
                                                                                 String accessToken,
                                                                                 String libraryId,
                                                                                 SubmitSyncBookMarkRequestInfo bookMarkRequestInfo) {
        String url = getUrlapiPath() + "app/" + appKey + "/user/" + melnevexId + "/usersync/bookmark/" + libraryId + "/sync";
        return new SyncBookmarkSubmitRequest(url, appKey, accessToken, bookMarkRequestInfo);
    }

    /**
     * Adds "/update" to the get-info URL and sends requestInfo.
     */
    public SpringAndroidSpiceRequest<ValueBooleanCore> requestUpdateSyncBookmark(String appKey, int melnevexId,
                                                                                 String accessToken,
                                                                                 String libraryId,
                                                                                 UpdateSyncBookmarkRequestInfo requestInfo) {
        String url = getUrlapiPath() + "app/" + appKey + "/user/" + melnevexId + "/usersync/bookmark/" + libraryId + "/update";
        return new SyncBookmarkUpdateRequest(url, appKey, accessToken, requestInfo);
    }

    /**
     * Uses the same prefix as the get-info URL but ends in a numeric bookmarkId rather than a
     * libraryId, e.g. ".../usersync/bookmark/9". The request class is what sets this call apart
     * from get-info.
     */
    public SpringAndroidSpiceRequest<ValueBooleanCore> requestDeleteSyncBookmark(String appKey, int melnevexId,
                                                                                 String accessToken,
                                                                                 int bookmarkId) {
        String url = getUrlapiPath() + "app/" + appKey + "/user/" + melnevexId + "/usersync/bookmark/" + bookmarkId;
        return new SyncBookmarkDeleteRequest(url, appKey, accessToken);
    }

    /**
     * Both latest-page calls use the path segment "lastestpage" exactly as written.
     */
    public SpringAndroidSpiceRequest<UserSyncLastPageCore> requestGetSyncLatestPage(String appKey, int melnevexId,
                                                                                    String accessToken, String bookId) {
        String url = getUrlapiPath() + "app/" + appKey + "/user/" + melnevexId + "/usersync/lastestpage/" + bookId;
        return new SyncLatestPageGetInfoRequest(url, appKey, accessToken);
    }

    public SpringAndroidSpiceRequest<SuccessResponse> requestSubmitSyncLatestPage(String appKey, int melnevexId,
                                                                                  String accessToken,
                                                                                  String bookId, String itemId, int page) {
        // Every value travels in the path and no body is passed: bookId "b1", itemId "i2" and page
        // 5 give ".../usersync/lastestpage/b1/i2/page/5".
        String url = getUrlapiPath() + "app/" + appKey + "/user/" + melnevexId + "/usersync/lastestpage/" + bookId + "/" + itemId + "/page/" + page;
        return new SyncLatestPageSubmitRequest(url, appKey, accessToken);
    }

    public SpringAndroidSpiceRequest<SkillLaneChapterStreamingUrlResult> requestSkillLaneStreamingUrl(
            final String appKey, final String courseId, final int chapterId, final int userId) {
        // Uri.Builder appends each segment after the base's existing path and encodes it, so a
        // courseId containing '/' stays one segment. For appKey "k1", user 42, course "c9" and
        // chapter 3 this gives the base path followed by
        // "app/k1/user/42/skilllane/course/c9/chapter/3".
        Uri uri = Uri.parse(getUrlapiPath()).buildUpon()
                .appendPath("app")
                .appendPath(appKey)
                .appendPath("user")
                .appendPath(String.valueOf(userId))
                .appendPath("skilllane")
                .appendPath("course")
                .appendPath(courseId)
                .appendPath("chapter")
                .appendPath(String.valueOf(chapterId)).build();

        // Safe mode stays false while LibraryManager has no app context, so requests built before
        // then never carry the parental-control flag; the same block recurs in three other
        // methods.
        boolean isSafeMode = false;
        if (LibraryManager.getDefault().getAppContext() != null) {
            isSafeMode = ParentalControlPrefs.isParentalControlEnabled(LibraryManager.getDefault().getAppContext());
        }

        String url = uri.toString();
        return new SkillLaneChapterStreamingUrlRequest(url, appKey, isSafeMode);
    }

    /**
     * Chooses the base for the corporate streaming URL from a debug entry in AppPrefs. With no
     * entry, or an entry with an empty key, it falls back to production. Otherwise env type 0
     * gives production, 1 gives UAT, 2 gives the entry's own custom URL, and any other type gives
     * production.
     */
    public String getUserUrl() {
        DebugUrlItem item = (DebugUrlItem) AppPrefs.SwitchServiceUrls.getServiceUrlMap().get("key_debug_url_user_tk_park");

        String url;
        if (item != null && !TextUtils.isEmpty(item.getKey())) {
            int type = item.getEnvType();
            switch (type) {
                case 0: {
                    url = ServiceUrls.getUserProdUrl();
                    break;
                }
                case 1: {
                    url = ServiceUrls.getUserUatUrl();
                    break;
                }
                case 2: {
                    url = item.getCustomUrl();
                    break;
                }
                default: {
                    url = ServiceUrls.getUserProdUrl();
                    break;
                }
            }
        } else {
            url = ServiceUrls.getUserProdUrl();
        }

        return url;
    }

    /**
     * In this corporate variant the base comes from getUserUrl() and the user segment comes before
     * the app segment. The app segment is LibraryManager's getTkCode() rather than appKey, which
     * goes only to the request. User 42, course "c9" and chapter 3 give
     * ".../user/42/app/<getTkCode()>/skilllane/course/c9/chapter/3".
     */
    public SpringAndroidSpiceRequest<SkillLaneChapterStreamingUrlResult> requestCorpSkillLaneStreamingUrl(
            final String appKey, final String courseId, final int chapterId, final int userId) {
        String url = getUserUrl();
        Uri uri = Uri.parse(url).buildUpon()
                .appendPath("user")
                .appendPath("" + userId)
                .appendPath("app")
                .appendPath(LibraryManager.getDefault().getTkCode())
                .appendPath("skilllane")
                .appendPath("course")
                .appendPath(courseId)
                .appendPath("chapter")
                .appendPath(String.valueOf(chapterId)).build();

        boolean isSafeMode = false;
        if (LibraryManager.getDefault().getAppContext() != null) {
            isSafeMode = ParentalControlPrefs.isParentalControlEnabled(LibraryManager.getDefault().getAppContext());
        }

        url = uri.toString();
        return new SkillLaneChapterStreamingUrlRequest(url, appKey, isSafeMode);
    }

    /**
     * This preview variant has no user segment. It uses a fixed host, takes the app segment from
     * getMeCode(), and builds SkillLanePreviewChapterStreamingUrlRequest with safe mode passed as
     * false whatever the parental-control setting.
     */
    public SpringAndroidSpiceRequest<SkillLaneChapterStreamingUrlResult> requestCorpSkillLaneStreamingUrlUnAuthorize(
            final String appKey, final String courseId, final int chapterId, final int userId) {

        String url = "http://courses-api.example/";
        Uri uri = Uri.parse(url).buildUpon()
                .appendPath("app")
                .appendPath(LibraryManager.getDefault().getMeCode())
                .appendPath("course")
                .appendPath(courseId)
                .appendPath("chapter")
                .appendPath(String.valueOf(chapterId)).build();


        url = uri.toString();
        return new SkillLanePreviewChapterStreamingUrlRequest(url, appKey, false);
    }

    /**
     * Uses the same path and safe-mode lookup as requestSkillLaneStreamingUrl but stops at the
     * course id, e.g. ".../skilllane/course/c9", and builds a SkillLaneCourseInfoRequest.
     */
    public SpringAndroidSpiceRequest<SkillLaneCourseResult> requestSkillLaneCourse(
            final String appKey, final String courseId, final int userId) {
        Uri uri = Uri.parse(getUrlapiPath()).buildUpon()
                .appendPath("app")
                .appendPath(appKey)
                .appendPath("user")
                .appendPath(String.valueOf(userId))
                .appendPath("skilllane")
                .appendPath("course")
                .appendPath(courseId).build();

        boolean isSafeMode = false;
        if (LibraryManager.getDefault().getAppContext() != null) {
            isSafeMode = ParentalControlPrefs.isParentalControlEnabled(LibraryManager.getDefault().getAppContext());
        }

        String url = uri.toString();
        return new SkillLaneCourseInfoRequest(url, appKey, isSafeMode);

    }

    /**
     * Fetches course info from the fixed course host, with getTkCode() as the app segment and no
     * user segment. The scheme switches to https when ServiceUrls.secureUrls is set.
     */
    public SpringAndroidSpiceRequest<SkillLaneCourseResult> requestCorpSkillLaneCourse(
            final String appKey, final String courseId, final int userId) {

        String url = "http://courses-api.example/";
        if (ServiceUrls.secureUrls) {
            url = "https://courses-api.example/";
        }
        Uri uri = Uri.parse(url).buildUpon()
                .appendPath("app")
                .appendPath(LibraryManager.getDefault().getTkCode())
                .appendPath("course")
                .appendPath(courseId).build();

        boolean isSafeMode = false;
        if (LibraryManager.getDefault().getAppContext() != null) {
            isSafeMode = ParentalControlPrefs.isParentalControlEnabled(LibraryManager.getDefault().getAppContext());
        }

        url = uri.toString();
        return new SkillLaneCourseInfoRequest(url, appKey, isSafeMode);
    }

}
