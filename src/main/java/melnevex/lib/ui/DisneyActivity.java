package melnevex.lib.ui;

import android.webkit.WebView;

/**
 * The reader for a fixed-layout picture book: one spine item at a time, each page scaled to fit
 * the screen.
 */
public class DisneyActivity extends EPUBActivity {

    @Override
    protected void setupWebView(WebView view) {
        view.getSettings().setUseWideViewPort(true);
        view.getSettings().setLoadWithOverviewMode(true);
    }
}
