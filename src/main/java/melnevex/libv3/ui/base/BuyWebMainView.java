/*
 * Hosts a payment page in a WebView and turns the redirect to a caller-supplied callback URL into
 * an activity result. onCreate reads the launch extras (request code, URL, callback URL, type,
 * post body and encode flag), configures the WebView, then either issues a GET with no-cache
 * headers or POSTs the body. The WebViewClient checks every page start, and when a URL begins with
 * the callback URL, handleCallbackUrl decodes it, cuts off the query and picks a parser by the
 * exact callback string. Each parser sets a result intent and closes the activity, while a back
 * press instead reports the last page title the chrome client recorded.
 */
package melnevex.libv3.ui.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import melnevex.lib.ui.WebClientBase;
import melnevex.library.AppResources;

import org.apache.http.util.EncodingUtils;

public class BuyWebMainView extends Activity {

	private WebView webView;
	private ProgressBar progressBar;
	/**
	 * Last page title that contained one of the two result-page markers in TitleChromeClient;
	 * stays null until such a title arrives and is what onBackPressed reports.
	 */
	private String paymentTitle;
	private int requestCode;
	/**
	 * Payment type code from the 'type' extra; handleTypedResult only builds a result for 105,
	 * 106, 104 and 109, and also passes it as the result code.
	 */
	private int type;
	/**
	 * Prefix that marks the redirect ending a payment; defaults to an empty string when the extra
	 * is absent, in which case handleCallbackUrl returns at once.
	 */
	private String callbackUrl;
	private String url;
	/**
	 * Chooses how postData becomes bytes; onCreate overwrites it from the 'encode' extra, which
	 * reads as false when missing.
	 */
	private boolean encoded = true;

	@Override
	public void onCreate(Bundle savedInstanceStateble) {
		super.onCreate(savedInstanceStateble);
		// Window features must be requested before setContentView, otherwise the platform throws.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(AppResources.Layout.buy_web_main_view);
		getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
		setTheme(android.R.style.Theme_Holo_Light);
		progressBar = (ProgressBar) findViewById(AppResources.Id.progress_bar);
		// getExtras() is taken as non-null here, and 'url' must be present because trim() is
		// called on it.
		requestCode = getIntent().getExtras().getInt("key_request_code");
		encoded = getIntent().getExtras().getBoolean("encode");
		url = getIntent().getExtras().getString("url").trim();
		callbackUrl = getIntent().getExtras().getString("key_callback_url", "");
		type = getIntent().getExtras().getInt("type");
		// Must run before the load below because it is what assigns webView.
		initWebView();

		String postData = getIntent().getExtras().getString("postData");
		webView.requestFocus(View.FOCUS_DOWN);
		// A missing or empty postData means a plain GET; the no-cache headers together with
		// LOAD_NO_CACHE keep the page from being served from cache.
		if (postData == null) {
			Map<String, String> map = new HashMap<String, String>(2);
			map.put("Pragma", "no-cache");
			map.put("Cache-Control", "no-cache");
			webView.loadUrl(url, map);
			return;
		}

		if (postData.isEmpty()) {
			Map<String, String> map = new HashMap<String, String>(2);
			map.put("Pragma", "no-cache");
			map.put("Cache-Control", "no-cache");
			webView.loadUrl(url, map);
			return;
		}
		// With encode true the body goes through EncodingUtils.getBytes with the 'BASE64' charset
		// name; otherwise String.getBytes uses the platform default charset.
		if (encoded) {
			webView.postUrl(url, EncodingUtils.getBytes(postData, "BASE64"));
		} else {
			webView.postUrl(url, postData.getBytes());
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		webView.saveState(outState);

	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void initWebView() {
		webView = (WebView) findViewById(AppResources.Id.web_view);
		final WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setDomStorageEnabled(false);
		webSettings.setUseWideViewPort(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setBuiltInZoomControls(true);
		webView.setWebViewClient(new WebClientBase() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Hidden when a page finishes and shown again at the next start, so the bar is
				// only visible while something loads.
				progressBar.setVisibility(View.GONE);
				progressBar.setProgress(100);
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Runs on every page start, redirects included; with an empty callbackUrl every
				// URL matches and handleCallbackUrl returns early.
				if (url.startsWith(callbackUrl)) {
					handleCallbackUrl(url);

				}
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(10);
				super.onPageStarted(view, url, favicon);
			}
		});
		webView.setWebChromeClient(new TitleChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				updateProgress(newProgress);
				super.onProgressChanged(view, newProgress);
			}
		});
	};

	/**
	 * Records titles containing either of two result-page markers so a later back press can report
	 * the outcome; every title is logged.
	 */
	class TitleChromeClient extends WebChromeClient {
		@Override
		public void onReceivedTitle(WebView view, String title) {
			if (title.indexOf("Dragonpay - Offline Banking Payment") > -1 || title.indexOf("Melnevex Paymant Result: ") > -1) {
				paymentTitle = title;
			}
			Log.d("payment", title);
			super.onReceivedTitle(view, title);
		}
	}

	private void updateProgress(int value) {
		progressBar.setProgress(value);
	}
	@Override
	public void onBackPressed() {
		String temp = webView.getTitle();
		Intent intent = new Intent();
		if (paymentTitle != null) {
			intent.putExtra("result", paymentTitle);
		} else {
			intent.putExtra("result", "noresult");
		}
		// The request code from the extras is used as the result code, and 'result' holds either
		// the recorded title or 'noresult'.
		setResult(requestCode, intent);
		finish();
	}

	/**
	 * Reached with a URL starting with callbackUrl. It is percent-decoded, then passed through
	 * Html.fromHtml with leftover '&amp;' replaced, so the query uses plain ampersands before
	 * splitting.
	 */
	private void handleCallbackUrl(String url) {
		Log.d("urltest", url);
		if (callbackUrl.isEmpty()) {
			return;
		}

		try {
			url = URLDecoder.decode(url, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String test = url;
		test = Html.fromHtml(test).toString().replace("&amp;", "&");

		Log.d("urltest", "after = " + test);
		try {
			// The query is everything after the first 'callbackUrl?'; e.g. with callback 'cb' and
			// URL 'cb?result=Success&message=ok', index is 3 and params becomes
			// 'result=Success&message=ok'.
			String callbacks = callbackUrl + "?";
			int index = test.indexOf(callbacks) + callbacks.length();
	   		String params = test.substring(index);

			// Dispatch uses exact equality with the callback string, so any other callback, even
			// one sharing a prefix, takes the generic branch.
			if (callbackUrl.equals("http://firstnews.result/info.aspx")) {
				handleFirstNewsResult(test, params);
			} else if (callbackUrl.equals("http://buqo.result/info.aspx")) {
				handleTypedResult(params);
			} else if (callbackUrl.equals("http://malaysia_ipay.result/info.aspx")) {
				handleIpayResult(params);
			} else {

				// Generic parser: splits on '&' and matches with contains, so 'result=Success'
				// lower-cases to 'success' and gives purchase_result true; any other value, or no
				// result pair, gives false.
				String[] paramsToArray = params.split("&");
				String result = "";
				String message = "";
				for (String parameter : paramsToArray) {
					if (parameter.contains("result=")) {
						result = parameter.substring("result=".length()).toLowerCase();
					}
					if (parameter.contains("message=")) {
						message = parameter.substring("message=".length());
					}
				}

				if (result.equals("success")) {
					Intent intent = new Intent();
					intent.putExtra("purchase_result", true);
					intent.putExtra("message", message);
					setResult(RESULT_OK, intent);

				} else {
					Intent intent = new Intent();
					intent.putExtra("purchase_result", false);
					intent.putExtra("message", message);
					setResult(RESULT_OK, intent);

				}
				Log.d("payment", message);
				// super.onBackPressed finishes directly, bypassing this class's override so the
				// title-based result does not replace the one just set.
				super.onBackPressed();
			}

		} catch (Exception e) {
			Intent intent = new Intent();
			intent.putExtra("purchase_result", false);
			intent.putExtra("message", "Protocal server error");
			setResult(RESULT_OK, intent);
		}

	}

	/**
	 * Success only when isSuccess equals 'true' ignoring case (US locale); because of the else-if,
	 * a pair containing both keys only fills result.
	 */
	private void handleIpayResult(String params) {
		String[] paramsToArray = params.split("&");
		String result = "";
		String message = "";
		for (String parameter : paramsToArray) {
			if (parameter.contains("isSuccess=")) {
				result = parameter.substring("isSuccess=".length());
			} else if (parameter.contains("message=")) {
				message = parameter.substring("message=".length());
			}
		}
		if (result.toLowerCase(Locale.US).equals("true")) {

			Intent intent = new Intent();
			intent.putExtra("purchase_result", true);
			intent.putExtra("message", message);
			setResult(RESULT_OK, intent);

		} else {

			Intent intent = new Intent();
			intent.putExtra("purchase_result", false);
			intent.putExtra("message", message);
			setResult(RESULT_OK, intent);

		}
		super.onBackPressed();

	}

	/**
	 * Two parameter schemes keyed by type: 105 and 106 expect resultCode, where '200' means
	 * success and also returns authorizeCode and transactionId; 104 and 109 expect result=success.
	 * Any other type sets no result before the activity closes.
	 */
	private void handleTypedResult(String params) {
		if (type == 105 || type == 106) {
			String[] paramsToArray = params.split("&");
			String result = "";
			String message = "";
			String transectionId = "";
			String authrize = "";
			for (String parameter : paramsToArray) {
				if (parameter.contains("resultCode=")) {

					result = parameter.substring("resultCode=".length()).toLowerCase();
				} else if (parameter.contains("message=")) {
					message = parameter.substring("message=".length());

				} else if (parameter.contains("authorizeCode=")) {
					authrize = parameter.substring("authorizeCode=".length());

				} else if (parameter.contains("transactionId=")) {
					transectionId = parameter.substring("transactionId=".length());

				}
			}

			if (result.equals("200")) {

				Intent intent = new Intent();
				intent.putExtra("purchase_result", true);
				intent.putExtra("authrize", authrize);
				intent.putExtra("transactionId", transectionId);
				intent.putExtra("message", message);
				setResult(type, intent);

			} else {
				Intent intent = new Intent();
				intent.putExtra("purchase_result", false);
				intent.putExtra("message", message);
				setResult(type, intent);

			}
		} else if (type == 104 || type == 109) {

			String[] paramsToArray = params.split("&");
			String result = "";
			String message = "";
			for (String parameter : paramsToArray) {
				if (parameter.contains("result=")) {
					result = parameter.substring("result=".length()).toLowerCase();
				} else if (parameter.contains("message=")) {
					message = parameter.substring("message=".length());
				}
			}

			if (result.equals("success")) {
				Intent intent = new Intent();
				intent.putExtra("purchase_result", true);
				intent.putExtra("message", message);
				setResult(type, intent);

			} else {

				Intent intent = new Intent();
				intent.putExtra("purchase_result", false);
				intent.putExtra("message", message);
				setResult(type, intent);

			}

		}
		super.onBackPressed();

	}

	/**
	 * The URL is decoded and unescaped again only for the log line; the outcome comes from params,
	 * parsed as in the generic branch.
	 */
	private void handleFirstNewsResult(String url, String params) {
		try {
			url = URLDecoder.decode(url, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String test = url;
		test = Html.fromHtml(test).toString().replace("&amp;", "&");

		Log.d("urltest", "after = " + test);

		String[] paramsToArray = params.split("&");
		String result = "";
		String message = "";
		for (String parameter : paramsToArray) {
			if (parameter.contains("result=")) {
				result = parameter.substring("result=".length()).toLowerCase();
			}
			if (parameter.contains("message=")) {
				message = parameter.substring("message=".length());
			}
		}

		if (result.equals("success")) {
			Intent intent = new Intent();
			intent.putExtra("purchase_result", true);
			intent.putExtra("message", message);
			setResult(RESULT_OK, intent);

		} else {
			Intent intent = new Intent();
			intent.putExtra("purchase_result", false);
			intent.putExtra("message", message);
			setResult(RESULT_OK, intent);

		}
		super.onBackPressed();
	}

}
