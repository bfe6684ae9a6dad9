/*
 * Builds, without sending, the spice requests for the user-side audio API: chapter lists,
 * downloads, library listing, delete and restore, free-book claims, wishlist, purchase checks,
 * revisions and library sync. Most methods choose a URL shape and request class by library API
 * version. Version 2 puts the user's app id in the path and passes the access token with token
 * version 2. Version 3 puts the user id in the path and hands the whole AuthorInfo to the request.
 * Chapter and download lookups first check the Honeycomb override, then whether the library's Me
 * code equals the app name, and only then the version.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.util.List;

import app.auth.SessionManager;
import app.auth.token.TokenRequestFactory;

import melnevex.lib.api.ServiceUrls;
import melnevex.lib.app.StorageConfig;
import melnevex.lib.ookbeeme.service.SuccessResponse;
import melnevex.lib.ookbeeme.service.TokenSpiceRequest;
import melnevex.lib.ookbeeme.service.user.AuthorInfo;
import melnevex.lib.ookbeeme.service.user.AuthorizedRequest;
import melnevex.lib.ookbeeme.service.user.UserRequestFactory;
import melnevex.lib.v3.config.LibraryManager;
import melnevex.lib.ookbeeme.service.libraryapi.model.ValueBooleanCore;

public class MeClientAudioAPIService {
    public static final int VERSION_2 = 2;
    public static final int VERSION_3 = 3;

    /**
     * Base URL for every user audio path here; callers append "app/..." straight after it with no
     * separator of their own.
     */
    private String getUrlapiPath() {
        return ServiceUrls.getAuUserUrl();
    }

    /**
     * Routes chapter listing to the token factory when the Honeycomb override is on; otherwise the
     * general builder decides by Me code and version.
     */
    public SpringAndroidSpiceRequest<AudioChapterCore> requestListAudioChapters(AuthorInfo _info, int _audioBookId, int version) {
        if (StorageConfig.isHoneycombOverride()) return requestTkListAudioChapters(_audioBookId);
        return requestGeneralListAudioChapters(_info, _audioBookId, version);
    }


    public SpringAndroidSpiceRequest<AudioChapterCore> requestTkListAudioChapters(int _audioBookId) {
        // The session token's numeric id is parsed as an int, so a non-numeric id throws
        // NumberFormatException here, before any request exists.
        return TokenRequestFactory.getInstance().createAudioChapterRequest(Integer.parseInt(SessionManager.getInstance().getSession().getToken().getNumericId()), _audioBookId);
    }

    public SpringAndroidSpiceRequest<AudioChapterCore> requestGeneralListAudioChapters(AuthorInfo _info, int _audioBookId, int version) {
        String _url;
        SpringAndroidSpiceRequest<AudioChapterCore> request = null;

        // When the library's Me code equals the app name, the version argument is ignored and the
        // audio chapters path off the user request factory's base URL is used instead.
        if (LibraryManager.getDefault().getMeCode().equals(StorageConfig.appName)) {
            _url = UserRequestFactory.getBaseUrl() + "app/" + StorageConfig.appName
                    + "/audio/" + _audioBookId + "/chapters";
            return new AudioChapterListRequestV2(_url, StorageConfig.appName, _info.getAccessToken(), 2);
        }

        // Example with app id 5 and book 42 under version 2: base +
        // "app/{appName}/user/5/library/42/chapters". Version 3 swaps in the user id but, unlike
        // the other version 3 paths here, still uses StorageConfig.appName rather than the library
        // app key.
        if (version == VERSION_2) {
            // v2 library API
            _url = getUrlapiPath() + "app/" + StorageConfig.appName
                    + "/user/" + _info.getAppId() + "/library/" + _audioBookId + "/chapters";
            request = new AudioChapterListRequestV2(_url, StorageConfig.appName, _info.getAccessToken(), 2);

        } else if (version == VERSION_3) {
            // v3 library API
            _url = getUrlapiPath() + "app/" + StorageConfig.appName
                    + "/user/" + _info.getUserId() + "/library/" + _audioBookId + "/chapters";
            request = new AudioChapterListRequest(_url, _info);
        }
        // Null for any version other than 2 or 3.
        return request;
    }

    public SpringAndroidSpiceRequest<AudioBookCore> requestListAudioBook(String appKey, String userId, int _audioBookId) {
        String _url = getUrlapiPath() + "app/" + appKey + "/user/" + userId + "/library/" + _audioBookId;
        return new AudioBookRequest(_url);
    }

    /**
     * Lists the user's audio library. Version 2 keys the path by app id and the static app name;
     * version 3 uses the library manager's app key and the user id.
     */
    public SpringAndroidSpiceRequest<AudioRetrieveLibraryCore> requestListAudioLibrary(AuthorInfo _info, int version) {
        SpringAndroidSpiceRequest<AudioRetrieveLibraryCore> request = null;
        String _url;
        if (version == VERSION_2) {
            // v2 library API
            _url = getUrlapiPath() + "app/" + StorageConfig.appName + "/user/" + _info.getAppId() + "/library";
            request = new AudioRetrieveLibraryRequestV2(_url, StorageConfig.appName, _info.getAccessToken(), 2);
        } else if (version == VERSION_3) {
            // v3 library API
            _url = getUrlapiPath() + "app/" + LibraryManager.getDefault().getAppKey() + "/user/" + _info.getUserId() + "/library";
            request = new AudioRetrieveLibraryRequest(_url, _info);
        } else
            new IllegalAccessException("VERSION(/TOKEN) NOT SUPPORT");
        // Null for any version other than 2 or 3.
        return request;
    }

    /**
     * retrieve a list of audio library (libraryapi v2)
     */
    public SpringAndroidSpiceRequest<AudioRetrieveLibraryCore> requestListAudioLibraryV2(AuthorInfo _info) {
        // Same URL and request that requestListAudioLibrary builds for VERSION_2.
        String _url = getUrlapiPath() + "app/" + StorageConfig.appName + "/user/" + _info.getAppId() + "/library";
        return new AudioRetrieveLibraryRequestV2(_url, StorageConfig.appName, _info.getAccessToken(), 2);
    }

    /**
     * The user's plans endpoint; appKey and userId are placed into the path exactly as given.
     */
    public SpringAndroidSpiceRequest<AudioRetrievePackagesCore> requestListAudioPackages(String appKey, String userId) {
        String _url = getUrlapiPath() + "app/" + appKey + "/user/" + userId + "/plans";
        SpringAndroidSpiceRequest<AudioRetrievePackagesCore> request = new AudioRetrievePackagesRequest(_url);
        return request;
    }

    /**
     * Delete and restore below build the same library/{bookId} URL for a given version and differ
     * only in the request class, which decides the action.
     */
    public SpringAndroidSpiceRequest<SuccessResponse> requestDeleteAudioBook(AuthorInfo _info, int _audioBookId, int version) {
        String _url;
        SpringAndroidSpiceRequest<SuccessResponse> request = null;

        if (version == VERSION_2) {
            _url = getUrlapiPath() + "app/" + StorageConfig.appName + "/user/" + _info.getAppId() + "/library/" + _audioBookId;
            request = new AudioDeleteBookRequestV2(_url, StorageConfig.appName, _info.getAccessToken(), 2);
        } else if (version == VERSION_3) {
            _url = getUrlapiPath() + "app/" + LibraryManager.getDefault().getAppKey() + "/user/" + _info.getUserId() + "/library/" + _audioBookId;

            request = new AudioDeleteBookRequest(_url, _info);
        } else
            new IllegalAccessException("VERSION(/TOKEN) NOT SUPPORT");
        // Null for any version other than 2 or 3.
        return request;
    }

    public SpringAndroidSpiceRequest<SuccessResponse> requestRestoreAudioBook(AuthorInfo _info, int _audioBookId, int version) {
        String _url;
        SpringAndroidSpiceRequest<SuccessResponse> request = null;

        if (version == VERSION_2) {
            _url = getUrlapiPath() + "app/" + StorageConfig.appName + "/user/" + _info.getAppId() + "/library/" + _audioBookId;
            request = new AudioRestoreBookRequestV2(_url, StorageConfig.appName, _info.getAccessToken(), 2);
        } else if (version == VERSION_3) {
            _url = getUrlapiPath() + "app/" + LibraryManager.getDefault().getAppKey() + "/user/" + _info.getUserId() + "/library/" + _audioBookId;

            request = new AudioRestoreBookRequest(_url, _info);
        } else
            new IllegalAccessException("VERSION(/TOKEN) NOT SUPPORT");
        // Null for any version other than 2 or 3.
        return request;
    }

    /**
     * Same routing as requestListAudioChapters, but for chapter download info.
     */
    public SpringAndroidSpiceRequest<AudioChapterDownloadCore> requestListAudioDownload(AuthorInfo _info, int _audioBookId, int version) {
        if (StorageConfig.isHoneycombOverride()) return requestTkListAudioDownload(_audioBookId);
        return requestGeneralListAudioDownload(_info, _audioBookId, version);
    }

    public SpringAndroidSpiceRequest<AudioChapterDownloadCore> requestTkListAudioDownload(int _audioBookId) {
        return TokenRequestFactory.getInstance().createAudioDownloadRequest(Integer.parseInt(SessionManager.getInstance().getSession().getToken().getNumericId()), _audioBookId);
    }

    public SpringAndroidSpiceRequest<AudioChapterDownloadCore> requestGeneralListAudioDownload(AuthorInfo _info, int _audioBookId, int version) {
        String _url;
        SpringAndroidSpiceRequest<AudioChapterDownloadCore> _request = null;

        // As for chapters, a matching Me code bypasses the version and targets the "/download/mp4"
        // path.
        if (LibraryManager.getDefault().getMeCode().equals(StorageConfig.appName)) {
            _url = UserRequestFactory.getBaseUrl() + "app/" + StorageConfig.appName
                    + "/audio/" + _audioBookId + "/download/mp4";
            return new AudioChapterDownloadListRequestV2(_url, StorageConfig.appName, _info.getAccessToken(), 2);
        }

        if (version == VERSION_2) {
            _url = getUrlapiPath() + "app/" + StorageConfig.appName + "/user/" + _info.getAppId() + "/library/" + _audioBookId + "/download";
            _request = new AudioChapterDownloadListRequestV2(_url, StorageConfig.appName, _info.getAccessToken(), 2);

        } else if (version == VERSION_3) {
            _url = getUrlapiPath() + "app/" + LibraryManager.getDefault().getAppKey() + "/user/" + _info.getUserId() + "/library/" + _audioBookId + "/download";
            _request = new AudioChapterDownloadListRequest(_url, _info);
        } else
            new IllegalAccessException("VERSION(/TOKEN) NOT SUPPORT");
        // Null for any version other than 2 or 3.
        return _request;
    }

    /**
     * Claims a free book with a POST that has no body. Version 2 returns early with a token
     * request; version 3 falls through to the AuthorizedRequest below, which posts through its
     * author rest template.
     */
    public SpringAndroidSpiceRequest<AudioGeneralCore> requestAddFreeBook(final AuthorInfo _info, String bookId, int version) {
        String _url;

        if (version == VERSION_2) {
            _url = getUrlapiPath() + "app/" + StorageConfig.appName + "/user/" + _info.getAppId() + "/getfree/" + bookId;
            return new TokenSpiceRequest<AudioGeneralCore>(_url, AudioGeneralCore.class, StorageConfig.appName) {
                @Override
                public AudioGeneralCore loadDataFromNetwork() throws Exception {
                    // The token and its version are set inside loadDataFromNetwork, so they are
                    // applied when the request runs, not when it is built.
                    setAuthorzieToken(_info.getAccessToken());
                    setTokenVersion(2);
                    return getCustomHeaderRest().postForObject(getUrl(), null, AudioGeneralCore.class);
                }
            };
        } else if (version == VERSION_3)
            _url = getUrlapiPath() + "app/" + LibraryManager.getDefault().getAppKey() + "/user/" + _info.getUserId() + "/getfree/" + bookId;
        else {
            new IllegalAccessException("VERSION(/TOKEN) NOT SUPPORT");
            _url = null;
        }

        return new AuthorizedRequest<AudioGeneralCore>(AudioGeneralCore.class, _url, _info) {
            @Override
            public AudioGeneralCore loadDataFromNetwork() throws Exception {
                return getAuthorRest().postForObject(getUrl(), null, AudioGeneralCore.class);
            }
        };
    }

    public SpringAndroidSpiceRequest<SuccessResponse> requestAudioremoveWishListV2(String _acToken, final int version, final int userId, final String appName, final String bookPath) {
        // Takes the last "/" segment of bookPath as the numeric book id: "audio/book/123" gives
        // 123. Trailing empty segments are dropped by split, so "audio/123/" also gives 123; a
        // non-numeric last segment throws NumberFormatException.
        String[] splits = bookPath.split("/");
        return requestAudioremoveWishListV2(_acToken, version, userId, appName, Integer.parseInt(bookPath.split("/")[splits.length - 1]));
    }

    public SpringAndroidSpiceRequest<SuccessResponse> requestAudioremoveWishListV2(String _token, final int version, final int userId, final String appName, final int bookId) {
        // The version argument is passed on to the request as its token version, unlike the
        // library methods that fix it at 2.
        final String url = getUrlapiPath() + "app/" + appName + "/user/" + userId + "/wishlist/delete/" + bookId;
        return new AudioRemoveWisListRequestV2(url, StorageConfig.appName, _token, version);
    }

    public SpringAndroidSpiceRequest<AudioGeneralCore> requestAudioIsWishListV2(String _acToken, final int version, final int userId, final String appName, final String bookPath) {
        // Same last-segment parsing as requestAudioremoveWishListV2: "x/77" resolves to book 77.
        String[] splits = bookPath.split("/");

        return requestAudioIsWishListV2(_acToken, version, userId, appName, Integer.parseInt(bookPath.split("/")[splits.length - 1]));
    }

    public SpringAndroidSpiceRequest<AudioGeneralCore> requestAudioIsWishListV2(String _acToken, final int version, final int userId, final String appName, final int bookId) {
        final String url = getUrlapiPath() + "app/" + appName + "/user/" + userId + "/wishlist/status/" + bookId;
        return new AudioIsWisListRequestV2(url, StorageConfig.appName, _acToken, version);
    }

    /**
     * Same last-segment parsing as the other wishlist overloads.
     */
    public SpringAndroidSpiceRequest<AudioGeneralCore> requestAudioAddWishListV2(String _acToken, final int version, final int userId, final String appName, final String bookPath) {
        String[] splits = bookPath.split("/");

        return requestAudioAddWishListV2(_acToken, version, userId, appName, Integer.parseInt(bookPath.split("/")[splits.length - 1]));
    }

    public SpringAndroidSpiceRequest<AudioGeneralCore> requestAudioAddWishListV2(String _acToken, final int version, final int userId, final String appName, final int bookId) {
        final String url = getUrlapiPath() + "app/" + appName + "/user/" + userId + "/wishlist/add/" + bookId;
        return new AudioAddWisListRequestV2(url, StorageConfig.appName, _acToken, version);
    }

    /**
     * Fetches the whole wishlist; the boolean is passed straight to the request class.
     */
    public SpringAndroidSpiceRequest<ObAudioBookInfoCore> requestAudioWidgetWishListV2(String _acToken, final int version, final int userId, final String appName, boolean bool) {
        final String url = getUrlapiPath() + "app/" + appName + "/user/" + userId + "/wishlist";
        return new AudioGetWidgetWisListCoreV2(url, StorageConfig.appName, _acToken, version, bool);
    }

    public SpringAndroidSpiceRequest<AudioGeneralCore> requestCanPurchase(final AuthorInfo _info, final String bookName, final String bookId, int version) {
        // Unlike the other paths, this URL has no "app/{name}/" segment: base +
        // "user/{appId}/canpurchase/{bookId}". The request always uses token version 2, whatever
        // version is passed.
        final String _url1 = getUrlapiPath() + "user/" + _info.getAppId() + "/canpurchase/" + bookId;

        return new TokenSpiceRequest<AudioGeneralCore>(_url1, AudioGeneralCore.class, StorageConfig.appName) {
            @Override
            public AudioGeneralCore loadDataFromNetwork() throws Exception {
                setAuthorzieToken(_info.getAccessToken());
                setTokenVersion(2);
                return getCustomHeaderRest().getForObject(getUrl(), AudioGeneralCore.class);
            }
        };
    }

    public SpringAndroidSpiceRequest<RevisionCore> requestAudioRevision(AuthorInfo _info, int bookId) {
        // Always the version 2 path shape keyed by app id, while the request itself is given the
        // whole AuthorInfo.
        String _url1 = getUrlapiPath() + "app/" + StorageConfig.appName
                + "/user/" + _info.getAppId() + "/library/" + bookId
                + "/revision";

        return new AudioRevisionRequest(_url1, _info);
    }


    /**
     * The _source value takes the user segment of the sync URL; the list of audio items is handed
     * to the request to send.
     */
    public SpringAndroidSpiceRequest<ValueBooleanCore> requestSyncAudioLibrary(int _source, List<SyncLibraryAudioRequestInfo> listAudio) {
        String _url1 = getUrlapiPath() + "app/" + StorageConfig.appName + "/user/" + _source + "/sync";
        return new SyncLibraryAudioRequest(_url1, StorageConfig.appName, listAudio);
    }

}
