/*
 * Runs a Facebook sign-in inside a dialog. handleLoginResult fetches the user's Graph profile to
 * read the email, then exchanges the Facebook token for a service sign-in. That is followed by a
 * profile request, an authorize request, a feature-flag request and a test-user request, all sent
 * through the shared spice manager. Only then is the session logged in and the user written to a
 * file as JSON. Fields set by earlier steps (email, accessToken, progressDialog, needsPromoRedeem)
 * are read by later callbacks, so the steps only work in this order.
 */
package melnevex.libv3.ui.base.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.fragment.app.FragmentActivity;


import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.File;

import melnevex.lib.api.ApiClient.LoginType;
import melnevex.lib.app.StorageConfig;
import melnevex.lib.ookbeeme.service.ApiCallback;
import melnevex.lib.ookbeeme.service.ApiClient;
import melnevex.lib.ookbeeme.service.ApiError;
import melnevex.lib.ookbeeme.service.ApiRequestService;
import melnevex.lib.ookbeeme.service.SessionManager;
import melnevex.lib.ookbeeme.service.UserSession;
import melnevex.lib.ookbeeme.service.request.FeatureFlagsRequest;
import melnevex.lib.ookbeeme.service.user.AuthorInfoResponse;
import melnevex.lib.ookbeeme.service.user.GenericResponse;
import melnevex.lib.ookbeeme.service.user.MelnevexMeUserResponse;
import melnevex.lib.ookbeeme.service.user.ProfileResponse;
import melnevex.lib.ookbeeme.service.user.PromotionItem;
import melnevex.lib.ui.settings.AlertHelper;
import melnevex.lib.ui.settings.FragmentNavigator;
import melnevex.lib.v3.config.LibraryManager;
import melnevex.lib.v3.storage.DeviceInfo;
import melnevex.lib.v3.storage.FileStore;
import melnevex.library.R;
import melnevex.libv3.listener.ContentActionListener;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.utilities.AppContext;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLoginDialog extends Dialog {

    /**
     * Sends every request in the sign-in chain; onStart starts it and onStop tells it to stop.
     */
    private ApiRequestService spiceManager;
    /**
     * Holds the dialog's pages; back navigation steps through them before the dialog may close.
     */
    private ViewSwitcher viewSwitcher;
    /**
     * Filled from the Graph response and later used as the key of the UserSession that is logged
     * in.
     */
    private String email;
    private FragmentActivity activity;
    private Animation inAnimation;
    private Animation outAnimation;
    private LoginResult loginResult;

    /**
     * Entry point of the flow: keeps the result and starts the Graph profile lookup, which leads
     * into loginWithToken.
     */
    public void handleLoginResult(LoginResult loginResult) {
        this.loginResult = loginResult;
        requestFacebookProfile(loginResult);
    }

    @Override
    public void onBackPressed() {
        // On any page but the first, back slides to the previous page with left-to-right
        // animations and consumes the press; only the first page lets back close the dialog.
        if (viewSwitcher.getDisplayedChild() != 0) {
            inAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_from_left);
            outAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_to_right);
            viewSwitcher.setInAnimation(inAnimation);
            viewSwitcher.setOutAnimation(outAnimation);

            viewSwitcher.showPrevious();
            return;
        }
        // Closing without a logged-in session reports the dismissal to the listener; any exception
        // here is swallowed so the dialog still closes.
        try {
            if (!SessionManager.getInstance().isLoggedIn())
                userSession.onDismiss();
        } catch (Exception ex) {
        }
        super.onBackPressed();
    }

    /**
     * The returned dialog is not shown yet and a touch outside it will not cancel it; callers show
     * it through showDialog.
     */
    private ProgressDialog createProgressDialog(final String title, final String message) {
        final ProgressDialog dialog = new ProgressDialog(getContext());
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Shows the dialog only if it is not already showing and only while the host activity exists
     * and is not finishing; otherwise the call does nothing.
     */
    private void showDialog(Dialog d) {
        if (d != null && !d.isShowing()) {
            if (this.activity != null && !this.activity.isFinishing()) {
                d.show();
            }
        }
    }

    /**
     * Counterpart of showDialog: dismisses only while the activity is alive, and swallows any
     * exception that dismiss throws.
     */
    private void dismissDialog(Dialog d) {
        try {
            if (d != null && d.isShowing()) {
                if (this.activity != null && !this.activity.isFinishing()) {
                    d.dismiss();
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Builds a username/password auth request with the device id, device type and tk code, and
     * passes the result to the caller's callback unchanged.
     */
    public void loginWithCredentials(String username, String password, final ApiCallback<AuthorInfoResponse> callback) {
        SpringAndroidSpiceRequest loginRequest = ((ApiClient) SessionManager.getInstance().getSession().getClient()).getBookApi().createAuthRequest(username, password, StorageConfig.deviceId, com.app.AppConfig.DEVICE_TYPE, LibraryManager.getInstance().getTkCode());
        spiceManager.execute(loginRequest, new ApiCallback<AuthorInfoResponse>() {
            @Override
            public void onError(ApiError e) {
                callback.onError(e);
            }

            @Override
            public void onSuccess(AuthorInfoResponse response) {
                callback.onSuccess(response);
            }
        });
    }

    private String password;
    private String username;
    /**
     * The Facebook token kept by loginWithToken, so the retry alert can send the Facebook auth
     * request again.
     */
    private String accessToken;

    /**
     * Shows a warning with the server message. On confirm it retries: a password login when
     * needsPromoRedeem is false, otherwise a new Facebook auth request with the saved accessToken.
     * Both retries report to loginListener.
     */
    private void showSigninError(String message) {
        Resources r = FragmentTabs.currentActivity.getResources();
        String primaryText = r.getString(R.string.text_txt_btn_facebook);
        String secondaryText = r.getString(R.string.message_login_again_msg);
        String title = r.getString(R.string.text_warning_title);
        AlertHelper.AlertCallback cb = new AlertHelper.AlertCallback() {
            @Override
            public void onConfirm() {
                if(!needsPromoRedeem) loginWithCredentials(username, password, loginListener);
                else {
                    SpringAndroidSpiceRequest signinRequest = ((ApiClient) SessionManager.getInstance().getSession().getClient()).getBookApi().createFacebookAuthRequest(accessToken, getContext().getResources().getString(R.string.text_facebook_app_id), com.app.AppConfig.DEVICE_TYPE, StorageConfig.clientId, true);
                    spiceManager.execute(signinRequest, loginListener);
                }
            }
        };

        AlertHelper.showAlert(activity, true, title, message, secondaryText, primaryText, true, false
                , cb, null);
    }

    /**
     * Result handler for the retries in showSigninError: success goes on into registerAndLogin,
     * and any error only shows a generic toast.
     */
    private ApiCallback<AuthorInfoResponse> loginListener = new ApiCallback<AuthorInfoResponse>() {
        @Override
        public void onError(ApiError error) {
            Toast.makeText(activity, "error", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onSuccess(AuthorInfoResponse o) {
            registerAndLogin(o);
        }
    };
    /**
     * Set when the token sign-in fails with 403; it makes showSigninError retry through Facebook
     * auth instead of a password login.
     */
    private boolean needsPromoRedeem;

    @Override
    protected void onStart() {
        super.onStart();
        // Starts request processing with the dialog, before any step of the chain can call
        // execute.
        spiceManager.start(getContext());
    }

    @Override
    protected void onStop() {
        spiceManager.shouldStop();
        super.onStop();
    }

    private void requestFacebookProfile(final LoginResult loginResult) {
        // This loader covers only the Graph call; loginWithToken creates a separate one for the
        // sign-in.
        final ProgressDialog progress = createProgressDialog("Loading", "Please Wait");
        showDialog(progress);
        GraphRequest request = GraphRequest.newMeRequest(
                loginResult.getAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject jsonObject, GraphResponse response) {
                        dismissDialog(progress);
                        // A null JSON object ends the flow without any message and leaves the
                        // dialog open.
                        if (jsonObject != null) {
                            try {
                                // getString throws JSONException when the object has no email key;
                                // the user then gets a toast, the dialog closes and sign-in stops.
                                email = jsonObject.getString("email");

                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(activity, "can't access email", Toast.LENGTH_SHORT).show();
                                dismissDialog(FacebookLoginDialog.this);
                                return;
                            }

                            // Sign-in continues only if the dialog is still showing, so closing it
                            // during the Graph call abandons the flow.
                            if (isShowing()) {
                                loginWithToken(loginResult.getAccessToken().getToken());
                            }
                        }

                    }
                });
        Bundle parameters = new Bundle();
        // Of these fields, only email is read back in the callback above.
        parameters.putString("fields", "id,name,email,gender, birthday");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Chains profile request, checkTestUser, saveUserInfo and session login. Each failure only
     * dismisses the progress dialog and stops the chain.
     */
    private void registerAndLogin(final AuthorInfoResponse authorInfoResponse) {
        SpringAndroidSpiceRequest registerRequest = ((ApiClient) SessionManager.getInstance().getSession().getClient()).getBookApi().createProfileRequest(authorInfoResponse.getData());

        spiceManager.execute(registerRequest, new RequestListener() {
            @Override
            public void onRequestSuccess(Object o) {
                fetchUserInfo((ProfileResponse) o);
            }

            @Override
            public void onRequestFailure(SpiceException e) {
                // A failed profile request hides the loader and leaves this dialog open.
                dismissDialog(progressDialog);
            }

            public void fetchUserInfo(final ProfileResponse profileResponse) {
                checkTestUser(authorInfoResponse, profileResponse, new ApiCallback<MelnevexMeUserResponse>() {
                    @Override
                    public void onError(ApiError e) {
                        FragmentNavigator.show(activity, e.getMessage(), 1);
                        dismissDialog(progressDialog);
                    }

                    @Override
                    public void onSuccess(MelnevexMeUserResponse melnevexMeUserResponse) {
                        // The authorize result supplies the user id, which is written into the
                        // sign-in data before that data goes into the session.
                        authorInfoResponse.getData().setUserId(melnevexMeUserResponse.getData().getMelnevexMeUserId());
                        saveUserInfo(authorInfoResponse, new ApiCallback<GenericResponse>() {
                            @Override
                            public void onError(ApiError error) {
                                dismissDialog(progressDialog);
                            }

                            @Override
                            public void onSuccess(GenericResponse response) {
                                dismissDialog(progressDialog);
                                UserSession authData = new UserSession(email);
                                // Logs in with a session keyed by the Facebook email and the
                                // sign-in data, then clears the stored user's token object.
                                SessionManager.getInstance().login(authData, authorInfoResponse.getData(), true);
                                SessionManager.getInstance().getSession().getUser().getToken().clear();

                                // If the profile response failed, the session stays logged in;
                                // only its error message is toasted and the dialog stays open.
                                if (!profileResponse.isSuccess()) {
                                    Toast.makeText(getContext(), profileResponse.getError().getMessage(), Toast.LENGTH_SHORT).show();
                                } else {
                                    // When the profile succeeded: store the profile detail, write
                                    // the user file, notify the listener, report a linked account
                                    // if there is one, then close the dialog.
                                    SessionManager.getInstance().getSession().getUser().setProfileDetail(profileResponse.getData());
                                    saveToken();
                                    userSession.onPurchaseResult(LoginType.Facebook, isFacebookLogin);

                                    if (hasLinkedAccount) {
                                        userSession.onLoaded(linkedUserId, linkedUserInfo);
                                    }
                                    dismissDialog(FacebookLoginDialog.this);
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * The loader that loginWithToken creates; every later success or failure path of the chain
     * dismisses it.
     */
    private Dialog progressDialog;
    private boolean hasLinkedAccount;
    private String linkedUserId;
    private PromotionItem linkedUserInfo;
    private boolean isFacebookLogin;
    /**
     * Receives the dismiss, purchase-result and linked-account notifications.
     */
    private ContentActionListener userSession;

    /**
     * Keeps the token for retries, shows the sign-in loader, and sends the Facebook auth request
     * with the app id string, device type and client id.
     */
    private void loginWithToken(String fbToken) {
        accessToken = fbToken;
        progressDialog = createProgressDialog("Loading", "Signin....");
        showDialog(progressDialog);
        SpringAndroidSpiceRequest signinRequest = ((ApiClient) SessionManager.getInstance().getSession().getClient()).getBookApi().createFacebookAuthRequest(fbToken, AppContext.getStringOrError(activity, R.string.text_facebook_app_id), com.app.AppConfig.DEVICE_TYPE, StorageConfig.clientId, true);

        spiceManager.execute(signinRequest, new ApiCallback<AuthorInfoResponse>() {
            @Override
            public void onError(ApiError error) {
                dismissDialog(progressDialog);
                // 401 is ignored silently; 403 asks the user to sign in again
                if (error.getCode() != 401) {
                    if (error.getCode() == 403) {
                        // Makes a confirmed retry in showSigninError use the Facebook auth
                        // request.
                        needsPromoRedeem = true;
                        showSigninError(error.getMessage());
                    } else {
                        Toast.makeText(activity, "error", Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onSuccess(AuthorInfoResponse o) {
                // A successful token sign-in goes straight into the shared register-and-login
                // chain.
                registerAndLogin(o);
            }
        });
    }

    /**
     * Writes the session user's JSON, as bytes, to token.ob in the app's files directory through
     * FileStore.writeBytesAtomically; an existing file of that name is replaced.
     */
    private void saveToken() {
        String filename = "token.ob";
        File file = new File(getContext().getFilesDir(), filename);
        FileStore.writeBytesAtomically(file, SessionManager.getInstance().getSession().getUser().toJson().toString().getBytes());
    }

    /**
     * Sends an authorize request with the access token from the sign-in data; the callback's
     * result carries the user id that registerAndLogin stores.
     */
    private void checkTestUser(AuthorInfoResponse authorInfoResponse, final ProfileResponse profileResponse, final ApiCallback<MelnevexMeUserResponse> callback) {
        SpringAndroidSpiceRequest request = SessionManager.getInstance().getApiClient().getProfileApi().createAuthorizeRequest(authorInfoResponse.getData().getAccessToken());
        spiceManager.execute(request, callback);
    }

    /**
     * Requests feature flags first (the app id is turned into a string by "" +) and copies the
     * global-tester flag onto the sign-in data. Then it runs the test-user check, whose result
     * goes to the callback. If the flag request fails, the error goes straight to the callback and
     * the test-user check never runs.
     */
    private void saveUserInfo(final AuthorInfoResponse authorInfoResponse, final ApiCallback<GenericResponse> callback) {
        SpringAndroidSpiceRequest getIsB2BAppRetrofitRequest = SessionManager.getInstance().getApiClient().getBookApi().createFlagsRequest("" + authorInfoResponse.getData().getAppId(), LibraryManager.getInstance().getTkCode(), authorInfoResponse.getData());
        spiceManager.execute(getIsB2BAppRetrofitRequest, new ApiCallback<FeatureFlagsRequest>() {
            @Override
            public void onSuccess(FeatureFlagsRequest response) {
                if (response.getData().isGlobalTester()) {
                    authorInfoResponse.getData().setGlobalTest(true);
                }
                SpringAndroidSpiceRequest request = SessionManager.getInstance().getApiClient().getLibraryApi().requestCheckIsUserTest("" + authorInfoResponse.getData().getAppId(), LibraryManager.getInstance().getTkCode(), authorInfoResponse.getData().getAccessToken());
                spiceManager.execute(request, callback);
            }

            @Override
            public void onError(ApiError error) {
                callback.onError(error);
            }
        });
    }

    protected FacebookLoginDialog() {
        super(null);
    }
}
