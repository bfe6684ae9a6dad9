// Plain stand-in for the Facebook SDK's AppEventsLogger (Facebook's app analytics is an outside service, not rebuilt here): app activations and events are sent nowhere.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

public class AppEventsLogger {

    private AppEventsLogger() {
    }

    public static void activateApp(Context context) {
    }

    public static AppEventsLogger newLogger(Context context, String applicationId) {
        return new AppEventsLogger();
    }

    /**
     * This is empty here; the SDK queues the event for upload.
     */
    public void logEvent(String eventName) {
    }

    public void logEvent(String eventName, Bundle parameters) {
    }
}
