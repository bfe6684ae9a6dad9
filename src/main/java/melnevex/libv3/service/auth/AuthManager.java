/*
 * Keeps an AuthState that starts at Idle, a pending item list and its own request service, next to
 * a back-reference to the controller that built it. start stores the context and starts the
 * service, while stop only asks the service to stop.
 */
package melnevex.libv3.service.auth;

import android.content.Context;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.ApiClient;
import melnevex.lib.ookbeeme.service.ApiRequestService;
import melnevex.lib.ookbeeme.service.Session;

/**
 * Holds the same session as its AuthController. Its own request service is started and
 * stopped together with the controller's.
 */
public class AuthManager {
    public enum AuthState {
        Authorize,
        Refresh,
        Idle
    }

    private List<Object> pendingItems = new ArrayList<Object>();
    private ApiRequestService spiceManager = new ApiRequestService(JacksonSpringAndroidSpiceService.class);

    private Context context;

    /**
     * Being static, one value is shared by every instance and caller. None of the shown methods
     * change it.
     */
    public static AuthState state = AuthState.Idle;

    private AuthController controller;
    private Session<ApiClient> session;

    public AuthManager(AuthController controller) {
        this.controller = controller;
    }

    public void setSession(Session<ApiClient> session) {
        this.session = session;
    }

    public void start(Context context) {
        this.context = context;

        spiceManager.start(context);
    }

    public void stop() {
        spiceManager.shouldStop();
    }
}
