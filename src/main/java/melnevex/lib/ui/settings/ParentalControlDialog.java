/*
 * Shows the parental control settings as a dialog: an on/off checkbox pair backed by
 * ParentalControlPrefs, plus enable, change and disable buttons that open a PasswordPrompt in set,
 * change, disable or verify mode. A stored password of 0 means none is set; with one set, each
 * resume asks for verification and the outcome reaches the subclass's onPasswordResult through a
 * stored ResultListener. Turning the feature off needs the password when one exists, while turning
 * it on never does. The flag read in onCreate is compared on dismiss, and a PARENTAL_CONTROL event
 * goes through AdapterNotifier only if it differs.
 */
package melnevex.lib.ui.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import melnevex.lib.AppResources;
import melnevex.lib.CommonUtil;
import melnevex.lib.analytics.AdapterNotifier;
import melnevex.lib.analytics.AnalyticsEvent;
import melnevex.lib.analytics.BaseFragment;
import melnevex.lib.v3.config.LibraryManager;
import melnevex.lib.v3.storage.ParentalControlPrefs;

public abstract class ParentalControlDialog extends BaseFragment {

    private View rootView;
    private CheckBox onCheckBox;
    private CheckBox offCheckBox;

    private Button changeButton;
    private Button disableButton;
    private Button enableButton;
    /**
     * Used for preference reads and writes and handed to the password prompt; onCreate and
     * onDismiss use the library's application context instead.
     */
    private Context context;
    /**
     * fullWidth resizes this dialog and is passed on to the prompt; fullScreen shows the header;
     * with both true, show sets no Holo style.
     */
    private boolean fullWidth;
    private final boolean fullScreen;
    /**
     * Stored password value meaning none is set; every password check here compares against it.
     */
    private final int defaultMode = 0;
    /**
     * Enabled flag captured in onCreate so onDismiss can tell whether this screen changed it.
     */
    private boolean initialState = false;
    /**
     * -1 marks no colour chosen, so the ARGB value -1, opaque white, is never applied to the
     * header.
     */
    private int backgroundColor = -1;

    /**
     * Read only in findViews, so it must be called before the view is created to take effect.
     */
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    @Override
    protected String getScreenName() {
        return "parental-control";
    }

    public ParentalControlDialog(Context context, boolean fullWidth, boolean fullScreen) {
        this.context = context;
        this.fullWidth = fullWidth;
        this.fullScreen = fullScreen;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedLayoutInstanceState) {
        Dialog dialog = super.onCreateDialog(savedLayoutInstanceState);
        // Requested before any content is set, since a window accepts feature requests only before
        // that.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        applyDialogSize();
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle layoutInstanceState) {
        super.onActivityCreated(layoutInstanceState);
        // Sizing is applied again once the dialog exists; applyDialogSize does nothing while
        // getDialog() is null.
        applyDialogSize();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Re-applied on rotation so the 98% and 90% proportions follow the new screen size.
        applyDialogSize();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onStart() {
        super.onStart();
        trackScreenView();
    }

    private void applyDialogSize() {
        // Only fullWidth dialogs are resized. Example: a screen width of 400 gives (int)(400 ×
        // 0.98) = 392, which dpToPx converts for the window; a height of 700 gives 630.
        if (fullWidth && getDialog() != null) {
            Window window = getDialog().getWindow();
            int width = CommonUtil.dpToPx((int) (CommonUtil.getScreenWidth(
                    getActivity()) * 0.98f), getActivity());
            int height = CommonUtil.dpToPx((int) (CommonUtil.getScreenHeight(
                    getActivity()) * 0.9f), getActivity());
            window.setLayout(width, height);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so while a password is stored the verify prompt reappears each
        // time the screen comes back to the foreground.
        if (ParentalControlPrefs.getParentalControlPassword(context) != defaultMode) {
            verifyPassword(new ResultListener() {
                @Override
                public void onResult(boolean result) {
                    onPasswordResult(result);
                }
            });
        }
    }

    /**
     * Receives true after a correct password in the resume check and false when that prompt is
     * skipped.
     */
    public abstract void onPasswordResult(boolean result);

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle layoutInstanceState) {
        // Inflated with no parent, so the root's layout parameters are not applied; the dialog
        // window sizes it instead.
        rootView = inflater.inflate(AppResources.Layout.PARENTAL_CONTROL_DIALOG, null);
        initViews();
        return rootView;
    }

    @Override
    public void onCreate(Bundle layoutInstanceState) {
        super.onCreate(layoutInstanceState);
        initialState = ParentalControlPrefs.isParentalControlEnabled(LibraryManager.getDefault().getAppContext());
    }

    private void initViews() {
        findViews();
        bindListeners();
        // Without a password only the enable button shows; with one, change and disable replace
        // it.
        if (ParentalControlPrefs.getParentalControlPassword(context) == defaultMode) {
            showSetPasswordButton();
        } else {
            refreshContainer();
        }
    }

    private void findViews() {
        onCheckBox = (CheckBox) rootView.findViewById(AppResources.Id.ON_CHECKBOX);
        offCheckBox = (CheckBox) rootView.findViewById(AppResources.Id.OFF_CHECKBOX);
        enableButton = (Button) rootView.findViewById(AppResources.Id.ENABLE_BUTTON);
        changeButton = (Button) rootView.findViewById(AppResources.Id.CHANGE_BUTTON);
        disableButton = (Button) rootView.findViewById(AppResources.Id.DISABLE_BUTTON);
        TextView header = (TextView) rootView.findViewById(AppResources.Id.HEADER);
        if (fullScreen) {
            if (backgroundColor != -1) {
                header.setBackgroundColor(backgroundColor);
            }
            header.setVisibility(View.VISIBLE);
        } else {
            header.setVisibility(View.GONE);
        }
    }

    private void refreshContainer() {
        enableButton.setVisibility(View.GONE);
        changeButton.setVisibility(View.VISIBLE);
        disableButton.setVisibility(View.VISIBLE);
    }

    private void showSetPasswordButton() {
        enableButton.setVisibility(View.VISIBLE);
        changeButton.setVisibility(View.GONE);
        disableButton.setVisibility(View.GONE);
    }

    private void selectOn() {
        onCheckBox.setChecked(true);
        offCheckBox.setChecked(false);
    }

    private void selectOff() {
        onCheckBox.setChecked(false);
        offCheckBox.setChecked(true);
    }

    private void bindListeners() {
        // Checkbox state comes from the stored flag before any listener is attached, so this
        // initial check writes nothing.
        if (ParentalControlPrefs.isParentalControlEnabled(context)) {
            selectOn();
        } else {
            selectOff();
        }
        // A CheckBox click toggles the box before this listener runs, so selectOn re-checks it
        // even when it was already on; turning on is saved at once with no password.
        onCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectOn();
                ParentalControlPrefs.setParentalControl(context, true);
            }
        });
        offCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the feature on and a password stored, turning off waits for the verify
                // prompt; the off box stays toggled until PasswordPrompt either saves off or
                // restores on.
                if (ParentalControlPrefs.isParentalControlEnabled(context)
                        && ParentalControlPrefs.getParentalControlPassword(context) != defaultMode) {
                    showPasswordDialog(8888, false);
                    return;
                }
                selectOff();
                ParentalControlPrefs.setParentalControl(context, false);
            }
        });
        // One listener serves all three buttons and picks the prompt mode from the clicked view's
        // id.
        enableButton.setOnClickListener(buttonListener);
        changeButton.setOnClickListener(buttonListener);
        disableButton.setOnClickListener(buttonListener);
    }

    // password dialog modes: 8 = set, 88 = change, 888 = disable, 8888 = verify
    private View.OnClickListener buttonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The field initialiser runs at construction, so this listener exists before
            // bindListeners attaches it. Enable maps to 8, change to 88, disable to 888, and any
            // other view id falls back to 8888.
            int mode;
            if (v.getId() == enableButton.getId()) {
                mode = 8;
            } else if (v.getId() == changeButton.getId()) {
                mode = 88;
            } else if (v.getId() == disableButton.getId()) {
                mode = 888;
            } else {
                mode = 8888;
            }
            showPasswordDialog(mode, false);
        }
    };

    private void showPasswordDialog(int mode, final boolean required) {
        // The prompt is shown on the activity's fragment manager, not this dialog's child manager,
        // under a fixed tag.
        PasswordDialogFragment dialog = new PasswordPrompt(this, mode, required);
        dialog.show(getActivity().getSupportFragmentManager(), "PARENTAL_CONTROL_PASSWORD_DIALOG_FRAGMENT_TAG");
    }

    /**
     * The password prompt of showPasswordDialog; required is true only when it comes from
     * verifyPassword. A named class, since the fragment manager adds no anonymous fragment.
     */
    public static class PasswordPrompt extends PasswordDialogFragment {
        /**
         * Outer dialog whose checkboxes, buttons and listener these callbacks update.
         */
        private final ParentalControlDialog screen;
        private final boolean required;

        public PasswordPrompt(ParentalControlDialog screen, int mode, boolean required) {
            super(screen.context, screen.fullWidth, mode);
            this.screen = screen;
            this.required = required;
        }

        @Override
        public void onSkipped(DialogFragment dialog, int mode) {
            dialog.dismiss();
            // A skipped off-switch verification restores the pair to on, since the click already
            // toggled the boxes. Any other skip reports false to resultListener, which keeps the
            // last listener passed to verifyPassword, so skipping a set, change or disable prompt
            // after a resume check also reports false.
            if (mode == 8888 && !required) {
                screen.selectOn();
            } else {
                if (screen.resultListener != null) {
                    screen.resultListener.onResult(false);
                }
            }
        }

        @Override
        public void onPasswordVerified(DialogFragment dialog, int mode) {
            // In verify mode without required, off is saved and shown; with required, true goes to
            // the listener; the prompt is dismissed either way.
            if (mode != 888) {
                if (!required) {
                    screen.selectOff();
                    ParentalControlPrefs.setParentalControl(screen.context, false);
                } else if (screen.resultListener != null) {
                    screen.resultListener.onResult(true);
                }
                dialog.dismiss();
            } else {
                // Disable stores 0, the no-password value, and brings back the enable button; the
                // parental control flag itself stays as it was.
                ParentalControlPrefs.setParentalControlPassword(screen.context, 0);
                screen.showSetPasswordButton();
                dialog.dismiss();
            }
        }

        @Override
        public void onPasswordSubmitted(DialogFragment dialog, int password, int mode) {
            // Set and change are handled alike: dismiss, store the new number, then show the
            // change and disable buttons; other modes submit nothing here.
            if (mode == 8) {
                dialog.dismiss();
                ParentalControlPrefs.setParentalControlPassword(screen.context, password);
                screen.refreshContainer();
            } else if (mode == 88) {
                dialog.dismiss();
                ParentalControlPrefs.setParentalControlPassword(screen.context, password);
                screen.refreshContainer();
            }
        }
    }

    /**
     * Set by verifyPassword and never cleared; PasswordPrompt reads it on skip and on required
     * verification.
     */
    private ResultListener resultListener;

    public static interface ResultListener {
        public void onResult(boolean result);
    }

    public void verifyPassword(ResultListener listener) {
        // Without a stored password nothing is shown and the listener is neither stored nor
        // called.
        if (ParentalControlPrefs.getParentalControlPassword(context) != defaultMode) {
            resultListener = listener;
            showPasswordDialog(8888, true);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Below API 11 the plain dialog theme is used; otherwise Holo Light is set unless the
        // dialog is both full screen and full width, in which case whatever style was set earlier
        // stays.
        if (Build.VERSION.SDK_INT < 11) {
            setStyle(STYLE_NO_FRAME, android.R.style.Theme_Dialog);
        } else if (!fullScreen || !fullWidth) {
            setStyle(STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);
        }
        super.show(manager, tag);

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Compared with the flag read in onCreate, so switching on and back off in one visit
        // raises no event.
        if(initialState != ParentalControlPrefs.isParentalControlEnabled(LibraryManager.getDefault().getAppContext())) {
            AdapterNotifier.getInstance().notifyChanged(new AnalyticsEvent(AnalyticsEvent.PARENTAL_CONTROL, null));
        }
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // Same theme choice as the FragmentManager overload.
        if (Build.VERSION.SDK_INT < 11) {
            setStyle(STYLE_NO_FRAME, android.R.style.Theme_Dialog);
        } else if (!fullScreen || !fullWidth) {
            setStyle(STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);
        }
        return super.show(transaction, tag);
    }
}
