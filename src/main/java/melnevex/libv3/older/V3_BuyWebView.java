/*
 * Loads a payment page in a WebView, either with GET or with POST data from the starting intent,
 * and shows load progress in a window progress bar and a ProgressBar. A chrome client watches page
 * titles and keeps one that contains a result marker. Pressing back finishes the activity and
 * returns that title, or "noresult", to the caller.
 */
package melnevex.libv3.older;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import melnevex.lib.ui.WebClientBase;
import melnevex.library.AppResources;

import org.apache.http.util.EncodingUtils;

public class V3_BuyWebView extends Activity {

	private String resultText;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window progress feature has to be requested before setContentView, or Android
		// throws.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		setContentView(AppResources.Layout.buy_web_view);
		getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);

		// After recreation the saved WebView state is restored instead of loading the URL again,
		// so the payment page is not requested a second time.
		if (savedInstanceState != null) {
			initWebView();
			webView.restoreState(savedInstanceState);
		} else {
			initWebView();
			// Get the URL and the optional post data from the extras
			String url = getIntent().getExtras().getString("url");
			String postData = getIntent().getExtras().getString("postData");

			webView.requestFocus(View.FOCUS_DOWN);
			// Null or empty postData loads the URL with GET, and anything else posts the string's
			// bytes as the request body.
			if (postData == null) {
				webView.loadUrl(url);
			} else if (postData.isEmpty()) {
				webView.loadUrl(url);
			} else {
				webView.postUrl(url, EncodingUtils.getBytes(postData, "BASE64"));
			}

		}
	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the WebView history so that onCreate can restore it.
		webView.saveState(outState);
	}

	// Member variables
	private WebView webView;
	private ProgressBar progressBar;

	class TitleChromeClient extends WebChromeClient {
		@Override
		public void onReceivedTitle(WebView view, String title) {
			// Only titles that contain the marker text are kept; the last matching title wins and
			// is returned by onBackPressed.
			if (title.indexOf("Readwell Paymant Result") > -1) {
				resultText = title.trim();
			}
			super.onReceivedTitle(view, title);
		}
	}

	private void initWebView() {
		webView = (WebView) findViewById(AppResources.Id.web_view);
		progressBar = (ProgressBar) findViewById(AppResources.Id.progress_bar);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setDomStorageEnabled(true);

		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setBuiltInZoomControls(true);
		settings.setDefaultZoom(computeZoomDensity());

		// The WebViewClient set below replaces this one, so the later client receives the
		// page-start and page-finish events.
		webView.setWebViewClient(new WebClientBase());

		webView.setWebChromeClient(new TitleChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Update the progress bar with page loading progress.
				progressBar.setProgress(newProgress);
				if (newProgress == 100) {
					// When our page has finished loading.
					progressBar.setVisibility(View.GONE);
				}
			}
		});

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				progressBar.setVisibility(View.GONE);
				progressBar.setProgress(100);
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				progressBar.setVisibility(View.VISIBLE);
				// Each new page starts the bar at 10 so it shows at once, then onProgressChanged
				// moves it and hides it at 100.
				progressBar.setProgress(10);
				super.onPageStarted(view, url, favicon);
			}
		});
	}

	public void updateProgress(int progress) {
		progressBar.setProgress(progress);
	}

	private WebSettings.ZoomDensity computeZoomDensity() {
		DisplayMetrics metrics = new DisplayMetrics();
		Display display = getWindowManager().getDefaultDisplay();
		display.getMetrics(metrics);
		// Low density maps to CLOSE and medium to MEDIUM; high and every other density, such as
		// xhdpi at 320, map to FAR.
		switch (metrics.densityDpi) {
			case (DisplayMetrics.DENSITY_LOW):
				return WebSettings.ZoomDensity.CLOSE;
			case (DisplayMetrics.DENSITY_MEDIUM):
				return WebSettings.ZoomDensity.MEDIUM;
			case (DisplayMetrics.DENSITY_HIGH):
				return WebSettings.ZoomDensity.FAR;
		}
		return WebSettings.ZoomDensity.FAR;
	}

	@Override
	public void onBackPressed() {
		// Back always finishes with result code 64 and never goes back through the WebView
		// history; the caller reads the "result" extra.
		Intent resultData = new Intent();
		if (resultText != null) {
			resultData.putExtra("result", resultText);
		} else {
			resultData.putExtra("result", "noresult");
		}
		V3_BuyWebView.this.setResult(64, resultData);
		V3_BuyWebView.this.finish();
	}
}
