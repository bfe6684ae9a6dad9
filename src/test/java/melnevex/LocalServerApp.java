/*
 * A test application that points the app at the local stub server before its own start-up runs. It
 * writes the URL switch and the billing host to the default preferences, chooses Retrofit's
 * platform under a phone's VM name, then lets the app start. It then builds the request service
 * and registers it for binding, so the app's bindService calls reach a live instance.
 */
package melnevex;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;

import melnevex.lib.AnalyticsTracker;
import melnevex.lib.api.DirectChargingHolder;
import org.robolectric.Robolectric;
import stubs.server.LocalServer;

/**
 * The app as it runs on this machine, under Robolectric as the host: before it starts, its own URL
 * switch (the setting its debug screen writes) and its carrier-billing host setting point every
 * service at the local server in stubs/;
 * and the host binds the request service the way a phone's system would, since Robolectric starts
 * no service by itself.
 */
public class LocalServerApp extends AnalyticsTracker {

    @Override
    public void onCreate() {
        try {
            // commit writes synchronously, so both values are stored before super.onCreate runs.
            // Both come from the shared local server, and any failure there stops the start-up
            // with its cause.
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putString("pref_switch_service_url_gson_info", LocalServer.shared().urlSwitchJson())
                    .putString(DirectChargingHolder.HOST_SETTING, "127.0.0.1:" + LocalServer.shared().port())
                    .commit();
        } catch (Exception e) {
            throw new IllegalStateException("the local server did not start", e);
        }
        // Runs before super.onCreate, so Retrofit's platform is already chosen when the app's
        // start-up can first build a client.
        phoneCallbacks();
        super.onCreate();
        ComponentName spice = new ComponentName(this, JacksonSpringAndroidSpiceService.class);
        JacksonSpringAndroidSpiceService service = Robolectric.setupService(JacksonSpringAndroidSpiceService.class);
        // The service's binder is registered for its component name, so a later bindService for
        // that component connects to this instance.
        shadowOf(this).setComponentNameAndServiceForBindService(spice, service.onBind(new Intent().setComponent(spice)));
    }

    /**
     * Retrofit hands its callbacks to the main thread on a phone, which it knows by the VM's name;
     * on this host's JVM it would call them on OkHttp's threads. Its platform is chosen once, here,
     * under the phone's VM name, which is then put back.
     */
    private void phoneCallbacks() {
        String vm = System.getProperty("java.vm.name");
        // The real VM name is put back in the finally, even if loading the class fails.
        System.setProperty("java.vm.name", "Dalvik");
        try {
            // Class.forName with initialisation on runs Platform's static initialiser now, while
            // the faked name is in place.
            Class.forName("retrofit2.Platform", true, getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }
}
