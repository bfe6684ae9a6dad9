/*
 * Runs a full-screen sign-up form. submit checks the fields in a fixed order and stops with a
 * toast at the first failure. register sends the account request, and on success login chains the
 * auth, profile and authorize requests before writing the session to a file. All requests go
 * through one ApiRequestService, started in onStart and stopped in onStop. While the dialog is
 * visible, ServiceManager is marked unauthorized.
 */
package melnevex.libv3.ui.base.dialog;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Build;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import melnevex.lib.AnalyticsTracker;
import melnevex.lib.BookFileUtils;
import melnevex.lib.api.ServiceManager;
import melnevex.lib.app.StorageConfig;
import com.app.AppConfig;
import melnevex.lib.api.ApiClient.LoginType;
import melnevex.lib.ookbeeme.service.ApiCallback;
import melnevex.lib.ookbeeme.service.ApiClient;
import melnevex.lib.ookbeeme.service.ApiError;
import melnevex.lib.ookbeeme.service.ApiRequestService;
import melnevex.lib.ookbeeme.service.RegisterResponse;
import melnevex.lib.ookbeeme.service.Session;
import melnevex.lib.ookbeeme.service.SessionManager;
import melnevex.lib.ookbeeme.service.UserSession;
import melnevex.lib.ookbeeme.service.user.AuthorInfo;
import melnevex.lib.ookbeeme.service.user.AuthorInfoResponse;
import melnevex.lib.ookbeeme.service.user.MelnevexMeUserResponse;
import melnevex.lib.ookbeeme.service.user.ProfileResponse;
import melnevex.lib.v3.config.LibraryManager;
import melnevex.lib.v3.storage.DeviceInfo;
import melnevex.lib.v3.storage.FileStore;
import melnevex.library.AppResources;
import melnevex.libv3.listener.ContentActionListener;

/**
 * Full-screen sign-up dialog. It validates the form, registers the account, then logs in with the
 * same email and password, builds the session, saves it to token.ob and reports an Melnevex login to
 * the listener.
 */
public class RegisterDialog extends Dialog{

	private EditText emailField;
	private EditText passwordField;
	private EditText retypeField;
	private EditText firstNameField;
	private EditText lastNameField;
    private TextView birthdayButton;
    private TextView birthdayText;
    private RadioGroup genderGroup;

	/**
	 * Copies of the form taken by submit; register and login read these, not the views.
	 */
	private String email;
	private String password;
	private String firstName;
	private String lastName;
    /**
     * Set only by the date picker, as yyyy-MM-dd (for example 1990-04-07 when April 7, 1990 is
     * picked); null if no date is picked.
     */
    private String birthday;
    /**
     * Stays null if no gender radio button is checked at submit.
     */
    private String gender;

	private Dialog termsDialog;

	private Dialog loadingDialog;

	/**
	 * Package-visible so that LoginCallback can call onOpenUrl on it.
	 */
	ContentActionListener loginListener;
    /**
     * Reset to today's date each time the picker opens, and used as its starting date.
     */
    private int year,month,day;
	/**
	 * One listener serves several buttons, told apart by view id.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener(){

		@Override
		public void onClick(View view) {
			if(view.getId() == AppResources.Id.register_button){
				submit();
			}else if(view.getId() == AppResources.Id.cancel_button){
				dismiss();
			}
			else if (view.getId() == AppResources.Id.terms_button) {
                showTerms();
                // The terms dialog is shown first and this dialog is then dismissed, so the form
                // closes behind it.
                dismiss();
            } else if (view.getId() == AppResources.Id.birthday_button) {
                showDatePicker();
            }
		}
	};
    /**
     * Holds the date chosen in the picker; onDateSet overwrites its year, month and day.
     */
    final Calendar calendar = Calendar.getInstance ();
    private Activity activity;

	@SuppressWarnings("deprecation")
	public RegisterDialog(Activity activity, ContentActionListener listener) {
		super(activity, AppResources.StyleIds.full_screen_dialog);
        this.activity = activity;
		getWindow().getAttributes().windowAnimations = android.R.style.Animation_Dialog;
		this.loginListener = listener;
		// Android requires window features to be requested before setContentView, so this call has
		// to come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        try {
            // Resize mode keeps the fields visible above the soft keyboard; any failure here is
            // ignored.
            getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } catch (Exception e) { }
		// API levels above 14 use the regular layout; level 14 and below use the legacy one.
		if (Build.VERSION.SDK_INT > 14) {
			setContentView(AppResources.Layout.dialog_register);
		}else{
			setContentView(AppResources.Layout.dialog_register_legacy);
		}

		// Set after the content so that the dialog fills the screen.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		bindViews();
        trackScreen();
	}

    /**
     * Every request in this dialog goes through this service, which runs between onStart and
     * onStop.
     */
    private ApiRequestService spiceManager = new ApiRequestService(JacksonSpringAndroidSpiceService.class);

    @Override
    protected void onStart() {
        super.onStart();
        spiceManager.start(getContext());
        // Marked unauthorized while the dialog is visible and set back to authorized in onStop,
        // whether or not sign-up succeeded.
        ServiceManager.getInstance().setAuthorized(false);
    }

    @Override
    protected void onStop() {
        ServiceManager.getInstance().setAuthorized(true);
        spiceManager.shouldStop();
        super.onStop();
    }

	private void bindViews(){
		firstNameField = (EditText) findViewById(AppResources.Id.first_name_field);
		lastNameField = (EditText) findViewById(AppResources.Id.last_name_field);
		emailField = (EditText) findViewById(AppResources.Id.email_field);
		passwordField = (EditText) findViewById(AppResources.Id.password_field);
		retypeField = (EditText) findViewById(AppResources.Id.retype_password_field);
        genderGroup = (RadioGroup)findViewById(AppResources.Id.gender_group);
        birthdayButton = (TextView)findViewById(AppResources.Id.birthday_button);
        birthdayText = (TextView)findViewById(AppResources.Id.birthday_text);

		Button registerButton = (Button)findViewById(AppResources.Id.register_button);
		registerButton.setOnClickListener(clickListener);

        birthdayButton.setOnClickListener(clickListener);

		// Masks both password fields.
		passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
		retypeField.setTransformationMethod(PasswordTransformationMethod.getInstance());
	}


	/**
	 * Checks run in order: first name, last name, email, password, retype, match, then length. The
	 * first failing check shows its toast and returns. For example, password abc with a matching
	 * retype passes the match check but fails on length, since 3 < 4.
	 */
	private void submit(){
		if(firstNameField.getText().toString().isEmpty()){
			Toast.makeText(getContext(), "Please fill out Firstname", Toast.LENGTH_SHORT).show();
			return;
		}
		if(lastNameField.getText().toString().isEmpty()){
			Toast.makeText(getContext(), "Please fill out Lastname", Toast.LENGTH_SHORT).show();
			return;
		}

		if(emailField.getText().toString().isEmpty()){
			Toast.makeText(getContext(), "Please fill out Email", Toast.LENGTH_SHORT).show();
			return;
		}
		if(passwordField.getText().toString().isEmpty()){
			Toast.makeText(getContext(), "Please fill out Password", Toast.LENGTH_SHORT).show();
			return;
		}
		if(retypeField.getText().toString().isEmpty()){
			Toast.makeText(getContext(), "Please fill out Retype", Toast.LENGTH_SHORT).show();
			return;
		}
		if(!retypeField.getText().toString().equals(passwordField.getText().toString())){
			Toast.makeText(getContext(), "Password mismatch try again", Toast.LENGTH_SHORT).show();
			return;
		}
		if(passwordField.getText().toString().length() < 4){
			Toast.makeText(getContext(), "Password must be at least 4 characters.", Toast.LENGTH_SHORT).show();
			return;
		}
		String emailStr = emailField.getText().toString();
		String passwordStr = passwordField.getText().toString();
        String fname = firstNameField.getText().toString();
        String lname = lastNameField.getText().toString();
        // If neither radio button is checked, gender keeps its previous value.
        int selectedId = genderGroup.getCheckedRadioButtonId();
        if (selectedId == AppResources.Id.male_radio) {
            gender = "male";
        } else if (selectedId ==  AppResources.Id.female_radio) {
            gender = "female";
        }
		email = emailStr;
		password = passwordStr;
		firstName = fname;
		lastName = lname;
		register();
	}
    /**
     * Opens a second dialog showing the terms text from a raw resource; if reading fails, the text
     * is empty.
     */
    void showTerms() {
        termsDialog = new Dialog(getContext());
        termsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        termsDialog.setContentView(AppResources.Layout.dialog_terms);

        String termsContent ="";
        InputStream rawFile = getContext().getResources().openRawResource(AppResources.RawIds.terms);
        byte[] termsBytes = null;
        try {
            termsBytes = BookFileUtils.readAllBytes(rawFile);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if(termsBytes != null){
            // Decoded with the platform's default charset.
            termsContent = new String(termsBytes);
        }

        TextView termsContentView = ((TextView) termsDialog.findViewById(AppResources.Id.terms_content));
        termsContentView.setText(termsContent);

        Button cancelTermButton = (Button)termsDialog.findViewById(AppResources.Id.terms_close_button);
        cancelTermButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                termsDialog.dismiss();
            }
        });

        termsDialog.show();
    }

	private void register(){
     // Without a network the request is never sent and the form stays open.
     if(!DeviceInfo.isNetworkAvailable(getContext())){
         Toast.makeText(getContext(),"No network connection please try again." ,Toast.LENGTH_SHORT).show();
         return;
     }
        final ProgressDialog progressDialog = ProgressDialog.show(getContext(), "Register.","Loading please wait...");
        // Sends the form values with the store code and device type; gender and birthday may be
        // null.
        final com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ((ApiClient)SessionManager.getInstance().getSession().getClient())
                .getBookApi().createRegisterRequest(email, password, firstName, lastName, AppConfig.STORE_CODE, AppConfig.DEVICE_TYPE, gender, birthday);

        spiceManager.execute(request, new ApiCallback<RegisterResponse>() {
            @Override
            public void onError(ApiError error) {
                progressDialog.dismiss();
                String message = "Error!";
                // Codes 400 and 409 get their own messages; any other code shows Error!.
                if (error.getCode() == 400) {
                    message = "The email address is not valid syntax. Please try again";
                    Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                } else if (error.getCode() == 409) {
                    message = "The email address that you have entered is already registered. Please use another email address";
                    Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(RegisterResponse o) {
                progressDialog.dismiss();
                // Logs in with the credentials that were just registered.
                login(email, password);
            }
        });
	}

	/**
	 * Final step of the login chain: closes the loading dialog and this dialog, then reports a
	 * successful Melnevex login.
	 */
	private ApiCallback<AuthorInfoResponse> requestListener = new ApiCallback<AuthorInfoResponse>() {
		@Override
		public void onError(ApiError error) {
			loadingDialog.dismiss();
            if (error.getCode() == 401) {
                Toast.makeText(getContext(), "UnAuthorize", Toast.LENGTH_LONG).show();
            } else if (error.getCode() ==  403) {
                Toast.makeText(getContext(), "Invalid User", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
		}

		@Override
		public void onSuccess(AuthorInfoResponse authorInfoJson) {
			loadingDialog.dismiss();
			dismiss();
			// The listener is notified through onPurchaseResult, with the classic login type and
			// true.
			loginListener.onPurchaseResult(LoginType.Classic, true);
		}
	};

    /**
     * Opens a date picker that starts on today's date. The chosen date is written to birthdayText
     * and copied into birthday.
     */
    private void showDatePicker() {
        final Calendar c = Calendar.getInstance();
        year  = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day   = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(),new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                String myFormat = "yyyy-MM-dd";
                // Locale.US keeps the digits ASCII whatever the device locale.
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

                birthdayText.setText(sdf.format(calendar.getTime ()));
                // birthday is read back from the text view, so it matches what is shown.
                birthday = birthdayText.getText().toString();
            }
        }, year, month, day);
        datePickerDialog.show();
    }

    /**
     * Fetches the profile using the app code and the author's app id and access token. On success
     * it stores the profile on the session user and writes the token file again. 503 errors are
     * silent; other errors show their message.
     */
    private void loadProfile(AuthorInfo authorInfo) {
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ((ApiClient)SessionManager.getInstance().getSession().getClient()).getProfileApi()
                .createProfileRequest(
                        ServiceManager.getInstance().getAppCode(),
                        authorInfo.getAppId(),
                        authorInfo.getAccessToken());

        spiceManager.execute(request, new ApiCallback<ProfileResponse>() {
            @Override
            public void onError(ApiError error) {
                if(error.getCode() != 503) Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ProfileResponse profileResponse) {
                SessionManager.getInstance().getSession().getUser().setProfileDetail(profileResponse.getData());
                saveToken();
            }
        });
    }

    // Persists the current user session so it can be restored later.
    private void saveToken(){
        // Written as token.ob in the app's private files directory; getBytes uses the platform's
        // default charset.
        File tokenFile = new File(getContext().getFilesDir(), "token.ob");
        FileStore.writeBytesAtomically(tokenFile, SessionManager.getInstance().getSession().getUser().toJson().toString().getBytes());
    }
    /**
     * Chain of requests: login, then author info, then the MelnevexMe user, then the session is
     * stored. Any failure only closes the loading dialog, with no message. A touch outside closes
     * the loading dialog, but the requests keep running.
     */
    final void login(String userName, String password) {
        // show loading dialog
        loadingDialog = ProgressDialog.show(getContext(), "Loading", "Please Wait");
        loadingDialog.setCanceledOnTouchOutside(true);

        // The session is read once, and its client builds both the auth and profile requests.
        final Session session = SessionManager.getInstance().getSession();
        final com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ((ApiClient)session.getClient())
                .getBookApi().createAuthRequest(userName, password, StorageConfig.deviceId,
                        AppConfig.DEVICE_TYPE, LibraryManager.getDefault().getAppKey());

        spiceManager.execute(request, new ApiCallback<AuthorInfoResponse>() {
            @Override
            public void onError(ApiError error) {
                loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(final AuthorInfoResponse authorResponse) {
                // Second step: the profile request is built from the auth response's data.
                final com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest profileRequest = ((ApiClient) session.getClient())
                        .getBookApi().createProfileRequest(authorResponse.getData());

                spiceManager.execute(profileRequest, new ApiCallback<ProfileResponse>() {
                    @Override
                    public void onError(ApiError error) {
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onSuccess(final ProfileResponse profileResponse) {
                        // Third step: requestSession authorizes with the access token from the
                        // auth response. Both earlier responses are kept for the final step.
                        requestSession(authorResponse, profileResponse, new ApiCallback<MelnevexMeUserResponse>() {
                            @Override
                            public void onError(ApiError error) {
                                loadingDialog.dismiss();
                            }

                            @Override
                            public void onSuccess(MelnevexMeUserResponse userResponse) {
                                loadingDialog.dismiss();
                                // The order matters. The user session is installed with the author
                                // data first. The user name from the authorize response is then
                                // set on that data, the token state is cleared, and the profile is
                                // attached, all before saveToken writes the JSON.
                                SessionManager.getInstance().login(new UserSession(userName),
                                        authorResponse.getData(), true);
                                authorResponse.getData().setUserName(userResponse.getData().getUserName());
                                // The token's locally kept expiry state is dropped before
                                // saveToken, so the written JSON holds none from an earlier token.
                                SessionManager.getInstance().getSession().getUser().getToken().clear();
                                SessionManager.getInstance().getSession().getUser().setProfileDetail(profileResponse.getData());
                                saveToken();
                                // Runs the final step directly, closing this dialog and notifying
                                // the listener. loadProfile then fetches the profile again and, on
                                // success, saves the token a second time.
                                requestListener.onSuccess(authorResponse);
                                loadProfile(authorResponse.getData());
                            }
                        });

                    }
                });

            }
        });
	}

    /**
     * Builds the authorize request through SessionManager's API client rather than the session's,
     * and hands the caller's callback to the service.
     */
    private void requestSession(AuthorInfoResponse authorResponse, ProfileResponse profileResponse, ApiCallback<MelnevexMeUserResponse> callback) {
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = SessionManager.getInstance().getApiClient().getProfileApi()
                .createAuthorizeRequest(authorResponse.getData().getAccessToken());

        spiceManager.execute(request, callback);
    }

    private void trackScreen() {
        // The application object must be an AnalyticsTracker, or this cast fails.
        com.google.android.gms.analytics.Tracker tracker = ((AnalyticsTracker) activity.getApplication()).getTracker(AnalyticsTracker.TrackerType.APP_TRACKER);
        tracker.setScreenName(getTrackerName());
        // One screen view named register is sent each time the dialog is built.
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
    }

    private String getTrackerName() {
        return "register";
    }
}
