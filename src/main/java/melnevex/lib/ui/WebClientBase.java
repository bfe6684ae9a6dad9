package melnevex.lib.ui;

import android.webkit.WebViewClient;

/**
 * The web view client of the payment pages: pages open inside the web view. Screens subclass it
 * to follow page starts and ends.
 */
public class WebClientBase extends WebViewClient {
}
