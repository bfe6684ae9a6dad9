/*
 * Wraps an ApiRequestService bound to the Jackson Spring Android spice service and guards its
 * lifecycle: start and stop each act only when the started flag allows, so repeated calls are
 * ignored. start records the context and the current session before starting the service, and stop
 * cancels queued requests before asking it to stop.
 */
package melnevex.lib.v3.service;

import android.content.Context;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;

import melnevex.lib.app.StorageConfig;
import melnevex.lib.ookbeeme.service.ApiClient;
import melnevex.lib.ookbeeme.service.ApiRequestService;
import melnevex.lib.ookbeeme.service.Session;
import melnevex.lib.ookbeeme.service.SessionManager;

public class SpiceHelper {
	private static final String serviceTag = StorageConfig.apiKey;
    private ApiRequestService spiceManager;

    private boolean started = false;
    private Context context;
    private Session<ApiClient> session;

    public SpiceHelper() {
        spiceManager = new ApiRequestService(JacksonSpringAndroidSpiceService.class);
    }

    public ApiRequestService getSpiceManager() {
        return spiceManager;
    }

    public void setSession(Session<ApiClient> session) {
        this.session = session;
    }

    public void start(Context context) {
        if (started)
            return;
        this.context = context;
        // Any session set earlier is replaced by the session current at start time.
        setSession(SessionManager.getInstance().getSession());
        spiceManager.start(context);
        started = true;
    }

    public void stop() {
        if (!started)
            return;
        // Requests are cancelled first so none remain queued once the service is told to stop.
        cancelRequests();
        spiceManager.shouldStop();
        started = false;

    }

    /**
     * Any exception from cancelling is printed and swallowed, so stop still goes on to shouldStop
     * and clears the started flag.
     */
    public void cancelRequests() {
        try {
            spiceManager.cancelAllRequests();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
