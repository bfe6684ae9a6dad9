/*
 * Runs an OAuth authorization-code sign-in inside a WebView. On create it clears cookies and cache
 * and, when OAuthConfig.extraParams is set, loads the authorize URL. Each link the page follows
 * goes through shouldOverrideUrlLoading to handleUrl, which lets ordinary pages load and handles
 * the redirect. From the redirect it either trades the code for tokens through AuthManager, shows
 * an error dialog, or simply closes. Saved tokens are posted on EventBus as an AuthToken before
 * the activity closes, and finish reports success to the static loginCallback only after that has
 * happened.
 */
package com.evravan.oauth.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evravan.oauth.OAuthCallback;
import com.evravan.oauth.OAuthConfig;
import com.evravan.oauth.OAuthManager;
import com.evravan.oauth.OAuthRequestType;
import com.evravan.oauth.OAuthResources;
import com.evravan.oauth.network.AuthManager;
import com.evravan.oauth.network.callback.AuthCallback;
import com.evravan.oauth.network.model.ApiError;
import com.evravan.oauth.network.model.TokenRequest;
import com.evravan.oauth.network.model.TkAuthResponseInfo;
import com.evravan.oauth.token.AuthToken;
import com.evravan.oauth.util.DeviceIdentity;

import org.greenrobot.eventbus.EventBus;

public class LoginActivity extends Activity {
    /**
     * Static, so it is shared by every instance and outlives the activity; the token error path
     * and finish both read it, and each checks it for null first.
     */
    public static OAuthCallback loginCallback;
    public WebViewClient webViewClient;
    public RelativeLayout progressLayout;
    public RelativeLayout errorLayout;

    public boolean codeReceived = false;
    /**
     * Set only on the main thread after both tokens are stored and the AuthToken event is posted;
     * finish reports onSuccess only when it is true, so closing by cancel, error or a bare
     * redirect reports no success.
     */
    private boolean tokensSaved = false;
    /**
     * Load phases: 0 before any load, 1 while a load this activity started or a followed link is
     * pending, 2 after it finished, 3 after it failed; the page callbacks act only in phase 1, so
     * each load changes the overlays at most once.
     */
    public int loadState = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(OAuthResources.StringResources.stringAppName);

        // Instantiate assets
        progressLayout = (RelativeLayout) findViewById(OAuthResources.DrawableResources.imageBack);
        errorLayout = (RelativeLayout) findViewById(OAuthResources.DrawableResources.imageLogo);
        setState("OK");

        // Removing every cookie makes the login page start without a session left from an earlier
        // sign-in.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();

        WebView loginWebView = (WebView) findViewById(OAuthResources.DrawableResources.imageClose);
        loginWebView.clearCache(true);
        loginWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Progress is shown before handleUrl decides; for the redirect URL handleUrl
                // returns true, so the WebView does not load it and the overlay stays until the
                // token request ends and the activity closes.
                loadState = 1;
                showProgress();
                return handleUrl(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (loadState == 1) {
                    loadState = 2;
                    setState("OK");
                }
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, final String description, final String failingURL) {
                if (loadState == 1) {
                    loadState = 3;
                    // Only a failed host lookup or a missing file shows the error layout; any
                    // other load error just hides both overlays and leaves the page as it is.
                    switch(errorCode){
                        case -2: // HOST LOOKUP FAILED
                        case -14: // FILE NOT FOUND
                            setState("ERROR");
                            break;
                        default:
                            setState("OK");
                    }
                }
            }
        };
        loginWebView.setWebViewClient(webViewClient);
        WebSettings webSettings = loginWebView.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setJavaScriptEnabled(true);

        // Check activity params
        if (OAuthConfig.extraParams != null) {

            // Build Authorization URI
            String fullURL = OAuthConfig.authUrl + "authorize?response_type=code&client_id=" + OAuthConfig.clientId + "&redirect_uri=app&response_type=code";
            Log.v("OAuth", "fullURL ::: " + fullURL);
            loadState = 1;
            showProgress();
            loginWebView.loadUrl(fullURL);
        }
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
    }

    public boolean handleUrl(String url) {
        // The redirect is recognised by authUrl followed directly by "app", the same redirect_uri
        // sent in the authorize URL; any other URL returns false so the WebView loads it normally.
        if (!url.contains(OAuthConfig.authUrl + "app")) {
            // Default behaviour
            return false;
        }

        // Get redirect parameters
        Uri uri = Uri.parse(url);
        uri.getQueryParameter("code");
        String errorCode = uri.getQueryParameter("error");
        // Three outcomes: a code starts the token exchange, an error parameter closes with an
        // optional dialog, and a redirect with neither just closes.
        if(uri.getQueryParameter("code")!=null) {
            // Login was a success
            // Now get token from code
            codeReceived = true;
            String code = uri.getQueryParameter("code");
            showProgress();

            // API Call
            TokenRequest mx=new TokenRequest();
            mx.setGrantType("authorization_code");
            mx.setCode(code);
            mx.setClientId(OAuthConfig.clientId);
            mx.setClientSecret(OAuthConfig.clientSecret);
            mx.setRedirectUri("app");

            // The result arrives through this callback; UI work and finish are posted to the main
            // looper from it rather than run directly.
            AuthManager.Companion.getInstance().getTkAuthServiceAPI().requestToken(mx, new AuthCallback<TkAuthResponseInfo>() {

                @Override
                public void onSuccess(TkAuthResponseInfo tokenResponse) {

                    saveTokens(tokenResponse);
                }

                @Override
                public void onNotModified(TkAuthResponseInfo tokenResponse) {
                }

                @Override
                public void onError(final ApiError errorUpdate) {
                    // After the toast, the registered callback gets onRequestResult for a login
                    // request and the activity closes; tokensSaved is still false, so finish does
                    // not also report onSuccess.
                    Toast.makeText(LoginActivity.this, errorUpdate.getMessage(), Toast.LENGTH_LONG).show();
                    Handler uiHandler = new Handler(OAuthManager.getContext().getMainLooper());
                    uiHandler.post(new Runnable() {
                        public void run() {
                            if (loginCallback != null) {
                                loginCallback.onRequestResult(
                                        OAuthRequestType.OAuthRequestLogin);
                            }
                            finish();
                        }
                    });
                }

                @Override
                public void onMessage(String message) {
                    Toast.makeText(LoginActivity.this, message, Toast.LENGTH_LONG)
                            .show();
                }

                protected void saveTokens(final TkAuthResponseInfo tokenResponse) {
                    // The access token is written only when present, while the refresh token is
                    // always written; putString with null removes a stored key.
                    if(tokenResponse.getAccessToken()!=null){
                        DeviceIdentity.storeValue(tokenResponse.getAccessToken(), "ACCESS_TOKEN");
                    }
                    DeviceIdentity.storeValue(tokenResponse.getRefreshToken(), "REFRESH_TOKEN");
                    Handler uiHandler = new Handler(OAuthManager.getContext().getMainLooper());
                    uiHandler.post(new Runnable() {
                        public void run() {
                            EventBus.getDefault().post(new AuthToken(tokenResponse.getAccessToken(), tokenResponse.getRefreshToken(), tokenResponse.getExpiresIn()));
                            setState("OK");
                            // Must be set before finish, because finish reads it to decide whether
                            // to call onSuccess.
                            tokensSaved = true;
                            finish();
                        }
                    });
                }
            });

        } else if(uri.getQueryParameter("error")!=null){
            // "cancel_signin" closes without a dialog; other errors show the error as title and
            // error_message with every "+" removed, so "bad+code" becomes "badcode".
            if(!errorCode.equals("cancel_signin")) {
                String errorMessage = uri.getQueryParameter("error_message").replace("+","");
                // The dialog uses OAuthManager's context rather than this activity, which closes
                // right after it is shown.
                AlertDialog alertDialog = new AlertDialog.Builder(
                        OAuthManager.getContext())
                        .setTitle(errorCode)
                        .setMessage(errorMessage)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert).show();
            }
            finish();

        } else {
            finish();
        }

        // True for every redirect URL, so the WebView never loads the redirect page itself.
        return true;
    }

    public void showProgress(){
        progressLayout.setVisibility(LinearLayout.VISIBLE);
        errorLayout.setVisibility(LinearLayout.INVISIBLE);
    }

    /**
     * "OK" hides both overlays and "ERROR" shows only the error layout; any other string leaves
     * visibility unchanged.
     */
    public void setState(String state){
        if(state == "OK"){
            progressLayout.setVisibility(LinearLayout.INVISIBLE);
            errorLayout.setVisibility(LinearLayout.INVISIBLE);
        }else if(state == "ERROR"){
            progressLayout.setVisibility(LinearLayout.INVISIBLE);
            errorLayout.setVisibility(LinearLayout.VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(OAuthResources.LayoutResources.layoutMain, menu);
        return true;
    }

    @Override
    public void finish() {
        // Reports onSuccess to a registered login callback only after the tokens were saved. The
        // activity always closes.
        if (loginCallback!=null && tokensSaved) {
            loginCallback.onSuccess();
        }
        super.finish();
    }
}
