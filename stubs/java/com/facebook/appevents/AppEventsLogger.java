// Plain stand-in for the Facebook SDK's AppEventsLogger (Facebook's app analytics is an outside service, not rebuilt here): app activations are sent nowhere.
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {

    private AppEventsLogger() {
    }

    public static void activateApp(Context context) {
    }
}
