/*
 * Builds a signed GET for one user's library list and returns it as a RoboSpice request. The
 * request's loadDataFromNetwork sets the token and reads the body into LibraryResponse.
 */
package account.library;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import melnevex.lib.api.ServiceUrls;
import app.auth.SessionManager;
import melnevex.lib.ookbeeme.service.TokenSpiceRequest;
import melnevex.lib.v3.config.LibraryManager;

/**
 * Builds the request for a user's library list from the library API:
 * GET user/{userId}/app/{appKey}/library/{type}, with the signed-in TK user's token.
 */
public class LibraryRequest {

    public static LibraryRequest create() {
        return new LibraryRequest();
    }

    /** type is the list to get, e.g. "all", "book" or "magazine". */
    public SpringAndroidSpiceRequest<LibraryResponse> forUser(String userId, String type) {
        // The app key is read once and used both in the path and as the request's app key.
        final String appKey = LibraryManager.getDefault().getAppKey();
        // The caller's numeric id is the TK session's, so is the token.
        final String token = SessionManager.getInstance().getSession().getToken().getAccessToken();
        String url = ServiceUrls.getUserLibraryUrl() + "user/" + userId + "/app/" + appKey + "/library/" + type;
        // The anonymous request keeps the token read when forUser ran, so it sends that token even
        // if the session's token changes before the request executes.
        return new TokenSpiceRequest<LibraryResponse>(url, LibraryResponse.class, appKey) {
            @Override
            public LibraryResponse loadDataFromNetwork() throws Exception {
                // Both values are set on the request when it runs, just before the GET.
                setTokenVersion(2);
                setAuthorzieToken(token);
                return getCustomHeaderRest().getForObject(getUrl(), LibraryResponse.class);
            }
        };
    }
}
