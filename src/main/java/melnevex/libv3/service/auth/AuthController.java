package melnevex.libv3.service.auth;

import android.content.Context;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;

import melnevex.lib.app.StorageConfig;
import melnevex.lib.ookbeeme.service.ApiClient;
import melnevex.lib.ookbeeme.service.ApiRequestService;
import melnevex.lib.ookbeeme.service.Session;
import melnevex.lib.ookbeeme.service.SessionManager;

/**
 * Owns its AuthManager and passes on the session and the start and stop calls to it.
 */
public class AuthController {
    private final static String serviceKey = StorageConfig.apiKey;

    private ApiRequestService spiceManager = new ApiRequestService(JacksonSpringAndroidSpiceService.class);
    private Context context;

    private Session<ApiClient> session;
    private AuthManager authManager;

    public AuthController() {
        authManager = new AuthManager(this);
    }

    public void setSession(Session<ApiClient> session) {
        this.session = session;

        authManager.setSession(this.session);
    }

    public void start(Context context) {
        this.context = context;

        // Takes the current session before any service starts, so both controller and manager hold
        // the session before a request can run.
        setSession(SessionManager.getInstance().getSession());
        spiceManager.start(context);

        authManager.start(context);
    }

    public void stop() {
        // Pending requests are cancelled while the service is still running. Only then are both
        // services stopped.
        cancel();

        spiceManager.shouldStop();

        authManager.stop();
    }

    public void cancel() {
        // A failure to cancel is only printed, so stop() always goes on to stop both services.
        try {
            spiceManager.cancelAllRequests();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


}
