// Plain stand-in for Crashlytics (Fabric's crash reporter, not served by Maven Central): takes the keys and user id, reports nothing.
package com.crashlytics.android;

public class Crashlytics {

    private Crashlytics() {
    }

    public static void setString(String key, String value) {
        // crash reporting is an outside service: nothing is kept or sent
    }

    /**
     * This is empty here; Crashlytics ties the id to later crash reports.
     */
    public static void setUserIdentifier(String identifier) {
    }
}
