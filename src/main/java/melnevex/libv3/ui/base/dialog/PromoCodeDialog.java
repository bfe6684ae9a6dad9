/*
 * Lets the user redeem a promotion code. Submit hides the keyboard and sends the id field and the
 * code as a redeem request. The dialog dismisses itself when any result arrives. On success it
 * refreshes the data provider, shows an alert that offers to open a section, calls the subclass's
 * onCodeRedeemed and sets AppConfig.redeemed; on failure it shows the matching message as a toast.
 */
package melnevex.libv3.ui.base.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.AppConfig;
import melnevex.lib.api.AsyncRequest;
import melnevex.lib.api.ResultCallback;
import melnevex.lib.api.RequestResult;
import melnevex.lib.api.ServiceManager;
import melnevex.lib.data.RedeemInfo;
import melnevex.lib.ui.settings.AlertHelper;
import melnevex.library.R;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.screens.AppStateHolder;

public abstract class PromoCodeDialog extends Dialog {
    /**
     * One listener for both buttons that branches on the view id: submit redeems and cancel
     * closes.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.btn_submit) {
                PromoCodeDialog.this.submitCode();
            } else if (view.getId() == R.id.btn_cancel) {
                PromoCodeDialog.this.dismiss();
            }
        }
    };
    private EditText codeEdit;
    private EditText idEdit;
    private ImageView iconView;
    private TextView messageView;
    private Activity activity;

    public PromoCodeDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        // The window feature is requested before setContentView because Android rejects feature
        // requests once content is set.
        requestWindowFeature(1);
        setContentView(R.layout.dialog_promo_code);
        // Tablets get a fixed size from dimension resources; other devices pass -1 for both sides.
        if (AppConfig.isTablet) {
            getWindow().setLayout((int) getContext().getResources().getDimension(R.dimen.dialog_width), (int) getContext().getResources().getDimension(R.dimen.dialog_height));
        } else
            getWindow().setLayout(-1, -1);
        bindViews();

    }

    private void bindViews() {
        this.codeEdit = ((EditText) findViewById(R.id.edit_code));
        this.idEdit = ((EditText) findViewById(R.id.edit_id));
        this.messageView = ((TextView) findViewById(R.id.text_message));
        // The message view starts hidden, though setTitleText still writes its text.
        this.messageView.setVisibility(View.GONE);
        this.iconView = ((ImageView) findViewById(R.id.image_icon));
        setTitleText();
        ((Button) findViewById(R.id.btn_cancel)).setOnClickListener(this.clickListener);
        ((Button) findViewById(R.id.btn_submit)).setOnClickListener(this.clickListener);
    }

    private void setTitleText() {
        this.messageView.setText("Special Code");
    }


    public abstract void onCodeRedeemed(String email, String code);

    /**
     * The id field is passed in the email position and the action is "Redeem".
     */
    private void submitCode() {
        ((InputMethodManager) getContext().getSystemService(
                "input_method")).hideSoftInputFromWindow(this.codeEdit.getWindowToken(), 0);
        redeemCode(this.idEdit.getText().toString(), this.codeEdit
                .getText().toString(), "Redeem");
    }

    private void redeemCode(String email, final String code, String eventAction) {
        // A null email becomes empty, while a null or empty code stops with a toast and sends
        // nothing.
        if (email == null) email = "";
        if (code == null || code.isEmpty()) {
            Toast.makeText(getContext(), "Invalid promotionCode", Toast.LENGTH_SHORT).show();
        } else {
            // Example: email "" and code "X1" give the payload "1.0;;X1".
            final String payload = "1.0;" + email + ";" + code;
            // A final copy for the callback, since the email parameter may have been reassigned
            // above.
            final String userEmail = email;
            AsyncRequest<RedeemInfo> request = ServiceManager
                    .getInstance().getApiClient().redeemProduct(payload, "", eventAction);
            request.setListener(new ResultCallback<RedeemInfo>() {
                @Override
                public void onResult(RequestResult<RedeemInfo> result) {
                    final Resources r = FragmentTabs.currentActivity.getResources();
                    // The dialog closes before the result is checked, so every outcome closes it.
                    dismiss();
                    // Two levels of checks: the request result, then the server's redeem info;
                    // each failure shows its own message in a toast.
                    if (result.isSuccess()) {
                        RedeemInfo info = result.getValue();
                        if (info.isSuccess()) {
                            AppStateHolder.getInstance().getDataProvider().refresh(false, true);

                            AlertHelper.AlertCallback cb = new AlertHelper.AlertCallback() {
                                @Override
                                public void onConfirm() {
                                    // Confirming the success alert opens the section named by
                                    // these two strings.
                                    AppStateHolder.getInstance().getDataProvider().openSection(r.getString(R.string.text_edit_profile_vipcode), r.getString(R.string.text_all_featuredsearchvipstore));
                                }
                            };
                            AlertHelper.showAlert(activity, true, r.getString(R.string.message_vipcode_success_title), info.getMessage(),
                                    r.getString(R.string.text_lable_ok), r.getString(R.string.text_cancel),
                                    true, true, cb, null);


                            // The subclass hook runs after the alert is shown, and the global
                            // redeemed flag is set only on this path.
                            onCodeRedeemed(userEmail, code);
                            AppConfig.redeemed = true;
                        } else {
                            Toast.makeText(getContext(), info.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(getContext(), result.getMessage(), Toast.LENGTH_LONG).show();
                    }

                }
            });
            request.start2(getContext());
            // This toast appears right after the request starts, before any result.
            Toast.makeText(getContext(), "Sending...", Toast.LENGTH_SHORT).show();
        }
    }

}
