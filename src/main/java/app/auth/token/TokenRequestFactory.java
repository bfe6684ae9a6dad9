/*
 * Builds the chapter-list and chapter-download requests for one book in a user's audio library.
 * Both use the same library URL and are signed with the access token the session holds at that
 * moment. The factory keeps no state beyond its single instance.
 */
package app.auth.token;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import app.auth.SessionManager;
import melnevex.lib.api.ServiceUrls;
import melnevex.lib.app.StorageConfig;
import melnevex.lib.ookbeeme.service.audioapi.AudioChapterCore;
import melnevex.lib.ookbeeme.service.audioapi.AudioChapterDownloadCore;
import melnevex.lib.ookbeeme.service.audioapi.AudioChapterDownloadListRequestV2;
import melnevex.lib.ookbeeme.service.audioapi.AudioChapterListRequestV2;

/**
 * Audio library requests signed with the access token of the token login (app.auth), for apps
 * that sign in that way: a book's chapter list and its chapter downloads.
 */
public class TokenRequestFactory {

    private static TokenRequestFactory instance;

    /**
     * The instance is made on the first call and reused afterwards.
     */
    public static TokenRequestFactory getInstance() {
        if (instance == null) {
            instance = new TokenRequestFactory();
        }
        return instance;
    }

    public SpringAndroidSpiceRequest<AudioChapterCore> createAudioChapterRequest(int userId, int audioBookId) {
        String url = getLibraryUrl(userId, audioBookId) + "/chapters";
        // The token is read now, so a request built before a token renewal carries the older
        // token.
        return new AudioChapterListRequestV2(url, StorageConfig.appName, getAccessToken(), 2);
    }

    public SpringAndroidSpiceRequest<AudioChapterDownloadCore> createAudioDownloadRequest(int userId, int audioBookId) {
        String url = getLibraryUrl(userId, audioBookId) + "/download/mp4";
        return new AudioChapterDownloadListRequestV2(url, StorageConfig.appName, getAccessToken(), 2);
    }

    /** e.g. <audio user url>app/x/user/7/library/12 */
    private static String getLibraryUrl(int userId, int audioBookId) {
        return ServiceUrls.getAuUserUrl() + "app/" + StorageConfig.appName + "/user/" + userId + "/library/" + audioBookId;
    }

    private static String getAccessToken() {
        // The token is read from the session on every call, so each new request takes the token
        // the session holds at that time.
        return SessionManager.getInstance().getSession().getToken().getAccessToken();
    }
}
