/*
 * Constants holding resource ids from the library's R class, grouped under the names LoginActivity
 * reads them by.
 */
package com.evravan.oauth;

import melnevex.library.R;

/**
 * The resources LoginActivity shows, under the names it reads them by. Each field holds the
 * resource its one caller uses it for: stringAppName the content layout, imageBack and imageLogo
 * the progress and error layers, imageClose the WebView, layoutMain the options menu.
 */
public class OAuthResources {

    public static class StringResources {
        public static final int stringAppName = R.layout.oauth_login;
    }

    public static class DrawableResources {
        /**
         * When changing these, go by the R reference on the right, not by the field name.
         */
        public static final int imageBack = R.id.oauth_progress_layout;
        public static final int imageLogo = R.id.oauth_error_layout;
        public static final int imageClose = R.id.oauth_web_view;
    }

    public static class LayoutResources {
        public static final int layoutMain = R.menu.oauth_login;
    }
}
