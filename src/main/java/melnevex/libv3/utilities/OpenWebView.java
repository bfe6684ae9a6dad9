/*
 * Opens a page in an in-app WebView, taking the address and header text from the launching
 * intent's "url" and "title" extras. The chrome client feeds load progress to a progress bar, and
 * the web client shows the bar when a page starts and hides it when the page finishes. The close
 * button finishes the activity, and Back goes through the WebView's history before leaving.
 */
package melnevex.libv3.utilities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import melnevex.library.AppResources;

public class OpenWebView extends Activity {


    private WebView webView;
    private String url = "";
    private String title = "";
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.Layout.activity_open_web_view);
        webView = ((WebView) findViewById(AppResources.Id.web_view));
        progressBar = ((ProgressBar) findViewById(AppResources.Id.progress_bar));

        WebSettings mWebSettings = webView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebSettings.setDomStorageEnabled(false);
        mWebSettings.setUseWideViewPort(true);
        // Uses any cached copy, even an expired one, and goes to the network only when nothing is
        // cached.
        mWebSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setBuiltInZoomControls(true);
        // The launching intent must carry extras; if getExtras() returns null this line throws.
        url = getIntent().getExtras().getString("url");
        title = getIntent().getExtras().getString("title");

        ((TextView) findViewById(AppResources.Id.title_text)).setText(title);
        ImageView fgXSearch = (ImageView) findViewById(AppResources.Id.close_button);

        fgXSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                OpenWebView.this.finish();
            }
        });

        webView.loadUrl(url);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int progress) {
                // Progress arrives as a value from 0 to 100 and is copied to the bar as it is.
                updateProgress(progress);
                super.onProgressChanged(webView, progress);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                // The bar is hidden when loading ends; onPageStarted shows it again at 10 so a new
                // load is visible before the first progress report.
                progressBar.setVisibility(View.GONE);
                progressBar.setProgress(100);
                super.onPageFinished(webView, url);
            }

            @Override
            public void onPageStarted(WebView webView, String url,
                                      Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(10);
                super.onPageStarted(webView, url, favicon);
            }

        });

    }

    public void updateProgress(int progress) {
        progressBar.setProgress(progress);
    }

    @Override
    public void onBackPressed() {
        // Back steps through pages visited inside the WebView and closes the screen only when
        // there is no earlier page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

}
