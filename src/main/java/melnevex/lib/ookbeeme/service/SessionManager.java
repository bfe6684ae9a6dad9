/*
 * Process-wide holder of the current Session and the ApiClient for the catalog service. The
 * singleton is created eagerly and starts with a guest session that is not persisted. login always
 * replaces the session and attaches the shared client. With persist set and a non-null token, it
 * also pushes the token and user state to ServiceManager and writes the user name and
 * authentication flag to user.txt. getUserPath and getServicePath give a per-user path to
 * signed-in users and otherwise fall back to the BookFileUtils default path.
 */
package melnevex.lib.ookbeeme.service;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import melnevex.lib.BookFileUtils;
import melnevex.lib.api.ServiceManager;
import melnevex.lib.api.ServiceUrls;
import melnevex.lib.api.ApiClient.SessionState;
import melnevex.lib.app.StorageConfig;
import melnevex.lib.ookbeeme.service.user.AuthorInfo;
import melnevex.lib.ookbeeme.service.user.ProfileDetailInfo;
import melnevex.lib.ookbeeme.service.user.UserInfo;
import melnevex.lib.v3.config.LibraryManager;

public class SessionManager
{
    private static SessionManager INSTANCE = new SessionManager();

    private Session<ApiClient> session;

    private ApiClient apiClient;

    private SessionManager()
    {
        try
        {
            // If the URL is malformed, the guest login below is skipped as well, leaving both
            // session and apiClient null.
            apiClient = new ApiClient(new URL(ServiceUrls.getMeCatalogProdUrl()));

            login(new UserSession("Guest", false), new AuthorInfo(), false);
        }
        catch (MalformedURLException e1)
        {
            // Invalid base URL; the client stays unset.
        }
    }

    public static SessionManager getInstance()
    {
        return INSTANCE;
    }

    public ApiClient getApiClient()
    {
        return apiClient;
    }

    public void login(UserSession user, AuthorInfo info)
    {
        this.login(user, info, true);
    }

    public void login(UserSession user, AuthorInfo info, boolean persist)
    {
        // The token is stored on the user before the Session is built, because Session.isLoggedIn
        // reads it from the user.
        user.setToken(info);

        session = new Session<>(user, info);

        if (!session.isLoggedIn())
        {
            // We have no token so this is an invalid user. Reset profile to guest.
            user.setProfile(new UserInfo());
            user.setProfileDetail(ProfileDetailInfo.GUEST);
        }

        session.setClient(apiClient);

        // Save this session so the next time this session will be recovered.
        if (persist)
        {
            // A null token still replaces the session above but skips everything that persists it.
            if (info == null)
            {
                return;
            }

            ServiceManager.getInstance().getApiClient().setToken(info.getAccessToken());
            ServiceManager.getInstance().getApiClient().setState(SessionState.Active);

            StorageConfig.setUseExternal(true);

            boolean autherized = user.isAuthenticated();
            ServiceManager.getInstance().setStatus(user.getUserName(), info.getAppId(), user.isAuthenticated());

            // Stored as the name, "|||", then true or false, e.g. "reader|||true".
            String data = user.getUserName() + "|||" + autherized;

            saveUserFile(data.getBytes());
        }
    }

    /**
     * Overwrites user.txt in the app directory; failures are printed and otherwise ignored.
     */
    private void saveUserFile(byte[] information)
    {
        File file = new File(StorageConfig.getAppDir(), "user.txt");

        try
        {
            FileOutputStream stream = new FileOutputStream(file);

            try
            {
                stream.write(information);
                stream.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
    }

    public Session<ApiClient> getSession()
    {
        return session;
    }

    /**
     * True while the current session holds a signed-in user's token; the guest session does not.
     */
    public boolean isLoggedIn()
    {
        return session != null && session.isLoggedIn();
    }

    public String getUserPath()
    {
        // Builds the path from the user name, whereas getServicePath uses ids from the token.
        if (getInstance().getSession().isLoggedIn())
        {
            return "me/" + getInstance().getSession().getUser().getUserName();
        }
        else
        {
            return BookFileUtils.getDevaPath();
        }
    }

    /**
     * When the Me code equals the app key, the path uses the token's user id ("me/<id>");
     * otherwise it uses the token's app id ("melnevex/<appId>").
     */
    public String getServicePath()
    {
        // Requires a session to exist, unlike isLoggedIn, which checks for null first.
        if (session.isLoggedIn())
        {
            String me = LibraryManager.getDefault().getMeCode();
            String appId = LibraryManager.getDefault().getAppKey();

            if (me.equals(appId))
            {
                // E.g. a token user id of 42 gives "me/42".
                return "me/" + getSession().getUser().getToken().getUserId();
            }
            else
            {
                return "melnevex/" + getSession().getUser().getToken().getAppId();
            }
        }
        else
        {
            return BookFileUtils.getDevaPath();
        }
    }
}
