/*
 * Handles the result of an account-creation request. It closes the progress dialog first. On
 * success it shows a confirmation, passes the user name to the dialog's listener through
 * onOpenUrl, and starts RegisterDialog.login with the same credentials. On failure it shows the
 * server's message.
 */
package melnevex.libv3.ui.base.dialog;

import android.app.ProgressDialog;
import android.widget.Toast;

import melnevex.lib.api.ResultCallback;
import melnevex.lib.api.RequestResult;
import melnevex.lib.api.StatusResult;

class LoginCallback implements ResultCallback<StatusResult> {
	final RegisterDialog registerDialog;
	final ProgressDialog progressDialog;
	final String userName;
	final String password;

	LoginCallback(RegisterDialog registerDialog, ProgressDialog progressDialog, String userName, String password) {
		this.registerDialog = registerDialog;
		this.progressDialog = progressDialog;
		this.userName = userName;
		this.password = password;
	}

	@Override
	public void onResult(RequestResult<StatusResult> result) {
		progressDialog.dismiss();
		if(result.isSuccess()){
			Toast.makeText(registerDialog.getContext(), "Your account has been successfully created.", Toast.LENGTH_SHORT).show();
			registerDialog.loginListener.onOpenUrl(userName);
			registerDialog.login(userName, password);
		}else {
			Toast.makeText(registerDialog.getContext(), result.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
}
