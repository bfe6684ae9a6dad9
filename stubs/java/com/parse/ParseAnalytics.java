// Plain stand-in for the Parse SDK's ParseAnalytics (outside the project's own com.parse code): the app-opened event is sent nowhere.
package com.parse;

import android.content.Intent;

public class ParseAnalytics {

    private ParseAnalytics() {
    }

    public static void trackAppOpened(Intent intent) {
    }
}
