/*
 * Prompts for a numeric password in one of four modes and passes the outcome to the subclass's
 * three callbacks without ever dismissing itself. Set mode takes the password twice, change mode
 * asks for the old one and a new one, and disable and verify modes show a single field checked
 * against ParentalControlPrefs. Passwords are handled as ints, so typed text is parsed before it
 * is compared or submitted. The soft keyboard is forced open after creation and toggled again on
 * dismiss.
 */
package melnevex.lib.ui.settings;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import melnevex.lib.AppResources;
import melnevex.lib.CommonUtil;
import melnevex.lib.v3.storage.ParentalControlPrefs;

public abstract class PasswordDialogFragment extends DialogFragment {

    /**
     * Called by the skip button in every mode; the subclass decides whether to dismiss.
     */
    public abstract void onSkipped(DialogFragment dialog, int mode);

    /**
     * Called once the single field matches the stored password, in disable, verify or any mode
     * other than set and change.
     */
    public abstract void onPasswordVerified(DialogFragment dialog, int mode);

    /**
     * Called with the parsed new password in set and change modes only.
     */
    public abstract void onPasswordSubmitted(DialogFragment dialog, int password, int mode);

    private View rootView;
    private TextView firstLabel;
    private EditText firstInput;
    private TextView secondLabel;
    private EditText secondInput;
    private TextView confirmButton;
    private TextView skipButton;
    private Typeface typeface;
    private Context context;
    private boolean fullWidth;
    // 8 = set, 88 = change, 888 = disable, 8888 = verify
    private int mode;

    public PasswordDialogFragment(Context context, boolean fullWidth, int mode) {
        this.context = context;
        this.fullWidth = fullWidth;
        // The font is loaded from assets when the object is built, so context must be non-null
        // here; setCancelable(false) stops back presses and outside touches from closing the
        // prompt, leaving the callbacks as the only way out.
        typeface = Typeface.createFromAsset(context.getAssets(),
                "fonts/Roboto-Regular.ttf");
        this.mode = mode;
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Requested before the content view is set, which the window requires.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        if (!fullWidth) {
            getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
        }
        // A transparent window background lets only the inflated layout be drawn, without the
        // default dialog frame colour.
        getDialog().getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));
        rootView = inflater.inflate(
                AppResources.Layout.PASSWORD_DIALOG, null);
        initialize();
        return rootView;
    }

    private void initialize() {
        findViews();
        bindListeners();
    }

    private void bindListeners() {
        if (mode == 888
                || mode == 8888) {
            // Disable and verify need one field, so the second label and input are hidden.
            hideNewFields();
        }
        if (mode == 88) {
            // Change mode prefixes the shared label resource with "Old " and "New "; set mode
            // keeps the layout's own labels.
            firstLabel.setText("Old " +
                    getString(AppResources.StringResources.PASSWORD_LABEL));
            secondLabel.setText("New " +
                    getString(AppResources.StringResources.PASSWORD_LABEL));
        }
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSkipped(PasswordDialogFragment.this, mode);
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode == 8) {
                    String value1 = firstInput.getText().toString();
                    String value2 = secondInput.getText().toString();
                    // Mode 8 accepts any length of 4 or more. The password is stored as an int, so
                    // non-digits or values beyond int range are rejected, and leading zeros
                    // are dropped: "0123" is stored as 123.
                    if (value1.length() < 4) {
                        showMessage(getString(AppResources.StringResources.PASSWORD_LENGTH_ERROR));
                    } else if (!value1.isEmpty()
                            && value1.equals(value2)) {
                        int password;
                        try {
                            password = Integer.parseInt(value2);
                        } catch (NumberFormatException e) {
                            showMessage(getString(AppResources.StringResources.PASSWORD_LENGTH_ERROR));
                            return;
                        }
                        // Example: "12345" typed twice submits 12345, while "1234" and "1235" show
                        // "Password not match".
                        onPasswordSubmitted(PasswordDialogFragment.this,
                                password, mode);
                    } else {
                        showMessage(
                                "Password not match");
                    }
                } else if (mode == 88) {
                    String value1 = firstInput.getText().toString();
                    String value2 = secondInput.getText().toString();
                    // The old text must parse to the stored value, and the new one must be exactly
                    // 4 characters, unlike set mode's 4 or more. Example: stored 1234, old "1234",
                    // new "5678" submits 5678; new "56789" shows the length error.
                    if (!value1.isEmpty()
                            && parsePassword(value1) == ParentalControlPrefs.getParentalControlPassword(context)) {
                        if (value2.isEmpty() || value2.length() != 4) {
                            showMessage(getString(AppResources.StringResources.PASSWORD_LENGTH_ERROR));
                        } else {
                            onPasswordSubmitted(PasswordDialogFragment.this,
                                    Integer.parseInt(value2), mode);
                        }
                    } else {
                        showMessage("Wrong old password");
                    }
                } else {
                    // Disable, verify and any unknown mode compare the first field only; "0042"
                    // parses to 42 and matches a stored 42.
                    String value1 = firstInput.getText().toString();
                    if (!value1.isEmpty()
                            && parsePassword(value1) == ParentalControlPrefs.getParentalControlPassword(context)) {
                        onPasswordVerified(PasswordDialogFragment.this, mode);
                    } else {
                        showMessage(
                                "Password not match");
                    }
                }
            }
        });
    }

    /** The typed password as stored, or -1, which no stored password equals, when it is no int. */
    private static int parsePassword(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private void showMessage(String message) {
        // The confirm button shakes for 500 ms and a short toast shows the text, the same feedback
        // for every rejected input.
        YoYo.with(Techniques.Tada)
                .duration(500)
                .playOn(confirmButton);
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onActivityCreated(Bundle savedLayoutInstanceState) {
        super.onActivityCreated(savedLayoutInstanceState);
        // Posted to the main thread's queue so it runs after the current pass, once the view is
        // attached; the root takes focus and the keyboard is forced open.
        new Handler().post(new Runnable() {
            public void run() {
                rootView.requestFocus();
                InputMethodManager imgr = (InputMethodManager) context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }

        });
    }

    @Override
    public void dismiss() {
        InputMethodManager imgr = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard toggle runs before super.dismiss, while the dialog window is still showing.
        imgr.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
        super.dismiss();
    }

    private void findViews() {
        firstLabel = (TextView) rootView.findViewById(AppResources.Id.FIRST_LABEL);
        firstInput = (EditText) rootView.findViewById(AppResources.Id.FIRST_INPUT);
        secondLabel = (TextView) rootView.findViewById(AppResources.Id.SECOND_LABEL);
        secondInput = (EditText) rootView.findViewById(AppResources.Id.SECOND_INPUT);
        skipButton = (TextView) rootView.findViewById(AppResources.Id.SKIP_BUTTON);
        confirmButton = (TextView) rootView.findViewById(AppResources.Id.CONFIRM_BUTTON);
        // The Roboto typeface loaded in the constructor goes to the two action texts only; labels
        // and inputs keep the layout's font.
        confirmButton.setTypeface(typeface);
        skipButton.setTypeface(typeface);
    }

    private void hideNewFields() {
        secondLabel.setVisibility(View.GONE);
        secondInput.setVisibility(View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Runs after onCreateView, so this layout replaces the one set there: fullWidth gives
            // a fixed 500 dp width, otherwise the window spans the screen width, and the height
            // always wraps the content.
            int width = fullWidth ? CommonUtil.dpToPx(500, context) :
                    WindowManager.LayoutParams.MATCH_PARENT;
            int height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
        }
    }
}
