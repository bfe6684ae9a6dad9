/*
 * An Activity that turns a number typed on one screen into a product redemption. On submit, input
 * of 14 or more characters is redeemed at once by activateByImei. Shorter input starts a detect
 * request, and its result either redeems with the detected msisdn and no password, or asks for a
 * one-time password and opens a password dialog whose submit redeems with number and password. All
 * paths share the progress dialog with id 1. currentRequest and PendingRequests hold the started
 * requests so that a back press can cancel them.
 */
package melnevex.libv3.service.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import melnevex.lib.api.AsyncRequest;
import melnevex.lib.api.RequestResult;
import melnevex.lib.api.ResultCallback;
import melnevex.lib.api.ServiceManager;
import melnevex.lib.api.StatusResult;
import melnevex.lib.data.MobileDetectClientInfo;
import melnevex.lib.data.RedeemInfo;
import melnevex.library.AppResources;

public class EnterMobileMainView extends Activity {

	/**
	 * Set by detectMobileInfo, activateWithPassword and verifyAccount after each start. The
	 * request from activateByImei is not stored here, so a back press does not cancel it.
	 */
	private AsyncRequest<?> currentRequest;

	/**
	 * The no-argument Handler binds to the thread that builds the Activity, which is the main
	 * thread, so posted Runnables touch views safely.
	 */
	private Handler handler = new Handler();
	private PendingRequests requests = new PendingRequests();

	private ProgressDialog progressDialog;
	private EditText msisdnInput;
	private EditText passwordInput;
	
	private Button submitButton;
	
	private TextView statusText;
	
	/**
	 * Holds the text read on the last submit. detectMobileInfo compares the detected msisdn
	 * against it and passes it to verifyAccount.
	 */
	private String enteredNumber= "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(AppResources.Layout.enterMobileMain);

		initViews();
	}

	private void initViews() {
		msisdnInput = (EditText) findViewById(AppResources.Id.msisdnInput);
		statusText = (TextView) findViewById(AppResources.Id.statusText);
		submitButton = (Button) findViewById(AppResources.Id.submitButton);
		
		submitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				enteredNumber = msisdnInput.getText().toString();
				
				// A 10-character entry takes the detect path, while a 15-character one goes
				// straight to activateByImei. Posting defers the detect request until the click
				// handler has returned.
				if (enteredNumber == null
						|| enteredNumber.length() < 14) {
					
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							
							detectMobileInfo();
						}
					});
					
				}else{
					activateByImei(enteredNumber);
				}
				
			}
		});
	}
	
	/**
	 * For input "123456789012345" the client data becomes "1.0;;123456789012345", with an empty
	 * msisdn slot before the value. The callback toasts the server message whether or not the
	 * redemption succeeded, and the Activity stays open either way.
	 */
	private void activateByImei(String imei){
		showProgress("Activateing. Please wait...");
		AsyncRequest<RedeemInfo> request = ServiceManager
				.getInstance()
				.getApiClient()
				.redeemProduct("1.0;;"+imei, "", "AIS_F1_IMEI");

		request.setListener(new ResultCallback<RedeemInfo>() {

			@Override
			public void onResult(RequestResult<RedeemInfo> result) {
				
				if (result.isSuccess()) {
					RedeemInfo redeemInfo = result.getValue();
					
					if (redeemInfo.isSuccess()) {
						Toast.makeText(getApplicationContext(), redeemInfo.getMessage(), Toast.LENGTH_SHORT).show();
					
					} else {
						Toast.makeText(getApplicationContext(), redeemInfo.getMessage(), Toast.LENGTH_SHORT).show();
					}
					
				}else{
					
					Toast.makeText(getApplicationContext(), "connection problem", Toast.LENGTH_SHORT).show();
				}
				
				dismissProgress();
			}
		});

		request.start2(getApplicationContext());
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		switch (id) {
		case 1: // progress dialog
			// The same ProgressDialog object is reused while the field is set. removeDialog(1) on
			// dismiss makes the Activity drop its cached copy, so the next showDialog(1) comes
			// back here and returns this same object.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(this);
				progressDialog.setCancelable(true);
				progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {

						removeDialog(1);

					}
				});
			}

			return progressDialog;

		case 2: // password input dialog

			AlertDialog.Builder builder;

			builder = new AlertDialog.Builder(this);
			builder.setTitle("Please enter password");
			LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
			// The msisdn text in the layout is hidden because the number is taken from the main
			// screen's msisdnInput.
			View layout = inflater.inflate(AppResources.Layout.passwordDialog, null);
			TextView txtMsisdnInput = (TextView)layout.findViewById(AppResources.Id.passwordDialogMsisdnText);
			txtMsisdnInput.setVisibility(View.GONE);
			
			// Dialog 2 is never removed, so the Activity keeps its first instance and this field
			// keeps pointing at the input of the dialog that is shown.
			passwordInput = (EditText) layout.findViewById(AppResources.Id.passwordInput);

			Button submitButton = (Button)layout.findViewById(AppResources.Id.passwordSubmitButton);
			submitButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							
							// An empty password only toasts and leaves the dialog open. Otherwise
							// the number is read again from msisdnInput rather than taken from
							// enteredNumber.
							String password = passwordInput.getText().toString();
							if (password != null && !password.isEmpty()) {
								activateWithPassword(msisdnInput.getText().toString(), password);
							}else{
								Toast.makeText(getApplicationContext(), "Please enter password", Toast.LENGTH_LONG).show();
							}
						}
					});
					
				}
			});
			
			builder.setView(layout);
			
			AlertDialog dialog = builder.create();

			return dialog;

		}

		return null;
	}

	/**
	 * The progress dialog shown here stays up on the success branches until the next request's
	 * callback dismisses it.
	 */
	private void detectMobileInfo() {

		showProgress("Activateing. Please wait...");

		requests.detectRequest = ServiceManager.getInstance().getApiClient().getMobileDetectClientInfo();

		requests.detectRequest.setListener(new ResultCallback<MobileDetectClientInfo>() {

			@Override
			public void onResult(final RequestResult<MobileDetectClientInfo> result) {

				handler.post(new Runnable() {

					@Override
					public void run() {
						
						if (result.isSuccess()) {
							MobileDetectClientInfo mobileInfo = result.getValue();

							String msisdn = mobileInfo.getMSISDN();
							String operator = mobileInfo.getOperator();

							// If the detected msisdn is missing or the operator differs from the
							// fixed string, a one-time password is requested for the typed number.
							// A detected "0812345678" that matches the entry redeems without a
							// password, and any other detected number also falls back to the
							// one-time password.
							if (msisdn == null || msisdn.isEmpty() || operator.equalsIgnoreCase("AIS") == false) {
								verifyAccount(enteredNumber);

							} else if (msisdn != null && msisdn.equals(enteredNumber)) {
								// do activate
								activateWithPassword(msisdn, null);

							} else if (msisdn != null && !msisdn.equals(enteredNumber)) {
								verifyAccount(enteredNumber);
								
							}
						}else{
							
							dismissProgress();
							Toast.makeText(getApplicationContext(), result.getMessage(), Toast.LENGTH_SHORT).show();
						}
						
					}
				});

			}
		});

		requests.detectRequest.start2(getApplicationContext());

		currentRequest = requests.detectRequest;

	}

	/**
	 * Checking isShowing keeps dismissDialog(1) from running for a dialog that was never shown.
	 */
	private void dismissProgress() {

		if (progressDialog != null && progressDialog.isShowing()) {
			dismissDialog(1);
		}
	}

	/**
	 * showDialog(1) runs onCreateDialog before it returns, so progressDialog is non-null by the
	 * time setMessage is called.
	 */
	private void showProgress(String message) {
		showDialog(1);
		progressDialog.setMessage(message);

	}

	/**
	 * msisdn "0812345678" with password "abc" gives "1.0;0812345678;abc", and a null password
	 * gives "1.0;0812345678". The product code differs from the one activateByImei uses.
	 */
	private void activateWithPassword(String msisdn, String password) {

		String cliendData = "";

		if (password != null) {
			cliendData = "1.0" + ";" + msisdn + ";" + password;

		} else {
			cliendData = "1.0" + ";" + msisdn;
		}

		requests.activateRequest = ServiceManager
				.getInstance()
				.getApiClient()
				.redeemProduct(cliendData, "", "AIS_F1");

		requests.activateRequest.setListener(new ResultCallback<RedeemInfo>() {

			@Override
			public void onResult(RequestResult<RedeemInfo> result) {

				dismissProgress();

				if (result.isSuccess()) {
					RedeemInfo redeemInfo = result.getValue();
					if (redeemInfo.isSuccess()) {
						Toast.makeText(getApplicationContext(), redeemInfo.getMessage(), Toast.LENGTH_LONG).show();
						
						statusText.setTextColor(Color.GREEN);
						statusText.setText(redeemInfo.getMessage());
						
						// On success the caller receives result code 66 and the Activity closes.
						// On failure the message is shown in red and the user stays on this
						// screen.
						setResult(66);
						finish();
						
					} else {
						statusText.setTextColor(Color.RED);
						statusText.setText(redeemInfo.getMessage());
						
						Toast.makeText(getApplicationContext(), redeemInfo.getMessage(), Toast.LENGTH_LONG).show();
					}

				} else {


					Toast.makeText(getApplicationContext(), result.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
		});

		// The detect path may have left the progress dialog showing, so it is shown only when it
		// is not already visible.
		if (progressDialog != null) {

			if (!progressDialog.isShowing()) {
				showProgress("Activateing. Please wait...");
			}

		} else {
			showProgress("Activateing. Please wait...");
		}
		requests.activateRequest.start2(getApplicationContext());

		currentRequest = requests.activateRequest;
	}

	private void verifyAccount(String msisdn) {

		// If the returned status reports success, the password dialog with id 2 opens. Otherwise
		// the status message is toasted.
		requests.checkRequest = ServiceManager.getInstance().getApiClient().requestOnetimePassword(msisdn);

		requests.checkRequest.setListener(new ResultCallback<StatusResult>() {

			@Override
			public void onResult(RequestResult<StatusResult> result) {
				// Progress is dismissed directly in the callback, and only the result handling is
				// posted to the handler.
				dismissProgress();
				handler.post(new Runnable() {

					@Override
					public void run() {
						
						if (result.isSuccess()) {
							StatusResult statusResult = result.getValue();

							if (statusResult.isSuccess()) {// registered
								showDialog(2);

							} else {
								Toast.makeText(getApplicationContext(), statusResult.getMessage(), Toast.LENGTH_SHORT).show();

							}
							
						}else{
							
							Toast.makeText(getApplicationContext(), result.getMessage(), Toast.LENGTH_LONG).show();
						}
					}
				});

				

			}
			
		});

		requests.checkRequest.start2(getApplicationContext());

		currentRequest = requests.checkRequest;
	}

	@Override
	public void onBackPressed() {

		// Once a progress dialog exists, only currentRequest is cancelled, and only while that
		// dialog is showing. If no progress dialog was ever created, every pending request is
		// cancelled. Default back handling then runs in both cases.
		if (progressDialog != null) {

			if (progressDialog.isShowing() && currentRequest != null) {
				currentRequest.cancel();
			}

		} else {
			requests.cancelAll();
		}

		super.onBackPressed();
	}

	/**
	 * One slot for each kind of request, and starting a new request of that kind overwrites its
	 * slot. cancelAll cancels the requests and clears all three slots.
	 */
	private class PendingRequests {
		AsyncRequest<StatusResult> checkRequest;
		AsyncRequest<RedeemInfo> activateRequest;
		AsyncRequest<MobileDetectClientInfo> detectRequest;

		void cancelAll() {
			if (detectRequest != null) {
				detectRequest.cancel();
			}

			if (checkRequest != null) {
				activateRequest.cancel();
			}

			if (activateRequest != null) {
				activateRequest.cancel();
			}

			detectRequest = null;
			checkRequest = null;
			activateRequest = null;
		}

	}

}
