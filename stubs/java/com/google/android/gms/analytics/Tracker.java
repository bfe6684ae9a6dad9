// Plain stand-in for Google Analytics' Tracker (play-services-analytics, not served by Maven Central): takes the screen name and hits, sends nothing.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    private String screenName;

    Tracker() {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        // analytics is an outside service: the hit goes nowhere
    }
}
