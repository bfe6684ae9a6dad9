package melnevex.lib.ookbeeme.service;

import melnevex.lib.ookbeeme.service.user.AuthorInfo;
import melnevex.lib.v3.crypto.EncryptionKeys;

/**
 * A user plus the client it talks through. It counts as logged in only with a token whose user id
 * is not -1.
 */
public class Session<CS>
{
    private CS client;

    private UserSession user;

    private EncryptionKeys encryptionKeys;

    public UserSession getUser()
    {
        return user;
    }

    /**
     * The token argument is ignored; isLoggedIn reads the token from the user instead.
     */
    public Session(UserSession userSession, AuthorInfo token)
    {
        this(userSession);
    }

    public Session(UserSession user)
    {
        this.user = user;
        // The encryption keys' machine id is taken from the user name at construction.
        this.encryptionKeys = new EncryptionKeys();
        this.encryptionKeys.setMachineId(this.user.getUserName());
    }

    public void setClient(CS client)
    {
        this.client = client;
    }

    public CS getClient()
    {
        return client;
    }

    public boolean isLoggedIn()
    {
        AuthorInfo info = user.getToken();

        if (info == null)
        {
            return false;
        }

        return info.getUserId() != -1;
    }

    /**
     * A logged-in user whose token carries a paid permission level (1 and up; 0 is Free).
     */
    public boolean isSubscribed()
    {
        return isLoggedIn() && user.getToken().getPermissionLevel() > 0;
    }
}
