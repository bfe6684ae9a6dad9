/*
 * Holds the app's current Session and records it whenever it changes. getInstance lazily creates
 * one shared manager, which starts as a guest with no token. save swaps in a new session, reports
 * the user's status to ServiceManager and writes a user key to user.txt; for a session with a
 * token it also writes the access token to token.txt. ApiRequest reads the session from here to
 * decide whether to send an Authorization header.
 */
package app.auth;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import app.auth.model.Profile;
import app.auth.model.Session;

import melnevex.lib.api.ServiceManager;
import melnevex.lib.app.StorageConfig;

public class SessionManager {

    private static SessionManager instance;

    private Session session;

    public SessionManager() {
        // Starts with a guest session that has no token.
        session = new Session(null, new Profile());
    }

    public static SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    public Session getSession() {
        return this.session;
    }

    /**
     * Being logged in means only that the session carries a token; the profile is not checked.
     */
    public boolean isLoggedIn() {
        return session.getToken() != null;
    }

    public void save(Session session, boolean isAnonymous) {
        this.session = session;
        // Example: the username alice saved as non-anonymous gives "alice|||false", and the guest
        // profile gives "Guest|||true".
        String savedKey = session.getProfile().getUsername() + "|||" + isAnonymous;
        if (session.getToken() == null) {
            // With no token the status id is fixed at -404. No token file is written and no client
            // token is set, so token.txt keeps whatever it held before.
            ServiceManager.getInstance().setStatus(session.getProfile().getUsername(), -404, isAnonymous);
        } else {
            // The numeric id must be an int in text form. A non-numeric string throws
            // NumberFormatException after the session field is replaced but before either file is
            // written.
            ServiceManager.getInstance().setStatus(session.getProfile().getUsername(), Integer.parseInt(session.getToken().getNumericId()), isAnonymous);
            saveToken(session.getToken().getAccessToken().getBytes());
            ServiceManager.getInstance().getApiClient().setToken(session.getToken().getAccessToken());
        }
        saveUser(savedKey.getBytes());
    }

    /**
     * Overwrites user.txt rather than appending. Open and write failures are printed and ignored,
     * so save never reports them.
     */
    private void saveUser(byte[] data) {
        File file = new File(StorageConfig.getAppDir(), "user.txt");
        try {
            final FileOutputStream fs;
            fs = new FileOutputStream(file);
            try {
                fs.write(data);
                fs.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Writes token.txt the same way, overwriting it and ignoring errors.
     */
    private void saveToken(byte[] data) {
        File file = new File(StorageConfig.getAppDir(), "token.txt");
        try {
            final FileOutputStream fs;
            fs = new FileOutputStream(file);
            try {
                fs.write(data);
                fs.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }
    }
}
