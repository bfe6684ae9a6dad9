package melnevex.lib.ui.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.CheckBox;

/**
 * Alert dialogs with up to three buttons. The first button label goes with the first callback,
 * the second with the second and the third with the third; an empty or null label leaves its
 * button out. A callback runs the one method its caller overrode. The forms with a check box
 * ("do not show again") pass its state to the callbacks. Each form shows its dialog at once
 * (unless the activity is finishing) and returns it.
 */
public class AlertHelper {

    private static final String DO_NOT_SHOW_AGAIN = "Do not show this again";

    /** What every callback below is: the dialog calls it when its button is pressed. */
    public interface DialogListener {
        void onButtonClicked(boolean checked);
    }

    public interface AlertCallback extends DialogListener {
        default void onConfirm() {
        }

        default void onPositive() {
        }

        default void onPositiveClick() {
        }

        default void onClick() {
        }

        default void onNegative() {
        }

        default void onCancel() {
        }

        @Override
        default void onButtonClicked(boolean checked) {
            onConfirm();
            onPositive();
            onPositiveClick();
            onClick();
            onNegative();
            onCancel();
        }
    }

    public interface AlertAction extends DialogListener {
        void onPositive();

        @Override
        default void onButtonClicked(boolean checked) {
            onPositive();
        }
    }

    public interface ConfirmCallback extends DialogListener {
        default void onConfirm(boolean checked) {
        }

        default void onConfirm() {
        }

        default void onClick() {
        }

        @Override
        default void onButtonClicked(boolean checked) {
            onConfirm(checked);
            onConfirm();
            onClick();
        }
    }

    public interface CancelCallback extends DialogListener {
        default void onCancel() {
        }

        default void onResult(boolean checked) {
        }

        @Override
        default void onButtonClicked(boolean checked) {
            onCancel();
            onResult(checked);
        }
    }

    public interface NegativeCallback extends DialogListener {
        default void onNegative() {
        }

        default void onCancel() {
        }

        @Override
        default void onButtonClicked(boolean checked) {
            onNegative();
            onCancel();
        }
    }

    public interface NeutralCallback extends DialogListener {
        void onNeutral();

        @Override
        default void onButtonClicked(boolean checked) {
            onNeutral();
        }
    }

    public interface DismissCallback extends DialogListener {
        void onDismiss(boolean checked);

        @Override
        default void onButtonClicked(boolean checked) {
            onDismiss(checked);
        }
    }

    public interface SettingsCallback extends DialogListener {
        void onOpenSettings(boolean checked);

        @Override
        default void onButtonClicked(boolean checked) {
            onOpenSettings(checked);
        }
    }

    public interface AlertCancelCallback extends DialogListener {
        void onCancel();

        @Override
        default void onButtonClicked(boolean checked) {
            onCancel();
        }
    }

    public interface AlertCancelListener extends DialogListener {
        void onCancel();

        @Override
        default void onButtonClicked(boolean checked) {
            onCancel();
        }
    }

    public interface OnAcceptListener extends DialogListener {
        void onAccept(boolean checked);

        @Override
        default void onButtonClicked(boolean checked) {
            onAccept(checked);
        }
    }

    public interface OnDeclineListener extends DialogListener {
        void onDecline(boolean checked);

        @Override
        default void onButtonClicked(boolean checked) {
            onDecline(checked);
        }
    }

    public interface CheckedConfirmCallback extends DialogListener {
        void onConfirm(boolean checked);

        @Override
        default void onButtonClicked(boolean checked) {
            onConfirm(checked);
        }
    }

    public interface CheckedCancelCallback extends DialogListener {
        void onCancel(boolean checked);

        @Override
        default void onButtonClicked(boolean checked) {
            onCancel(checked);
        }
    }

    /**
     * cancelable: back key and outside touch close the dialog; touchOutside: an outside touch
     * closes it too. The last flag is kept for the callers; it changes nothing here.
     */
    public static Dialog show(Activity activity, boolean cancelable, String title, String message,
                              String firstLabel, String secondLabel, boolean touchOutside, boolean flag,
                              DialogListener first, DialogListener second) {
        return create(activity, cancelable, touchOutside, false, title, message, firstLabel, secondLabel, null,
                first, second, null, null);
    }

    public static Dialog show(Activity activity, boolean cancelable, String title, String message,
                              String firstLabel, String secondLabel, boolean touchOutside, boolean flag,
                              DialogListener first, DialogListener second, DialogInterface.OnCancelListener onCancel) {
        return create(activity, cancelable, touchOutside, false, title, message, firstLabel, secondLabel, null,
                first, second, null, onCancel);
    }

    /**
     * Three buttons. Of the four flags after the activity, the first is cancelable and the third
     * touchOutside; the others are kept for the callers.
     */
    public static Dialog show(Activity activity, boolean cancelable, boolean flag1, boolean touchOutside,
                              String title, String message, String firstLabel, String secondLabel, String thirdLabel,
                              boolean flag2, boolean flag3, DialogListener first, DialogListener second,
                              DialogListener third, DialogInterface.OnCancelListener onCancel) {
        return create(activity, cancelable, touchOutside, false, title, message, firstLabel, secondLabel, thirdLabel,
                first, second, third, onCancel);
    }

    /** OK, Cancel and No buttons for the three callbacks. */
    public static Dialog show(Activity activity, DialogListener ok, DialogListener cancel, DialogListener no) {
        return create(activity, true, true, false, null, null, activity.getString(android.R.string.ok),
                activity.getString(android.R.string.cancel), activity.getString(android.R.string.no), ok, cancel, no, null);
    }

    public static Dialog showAlert(Activity activity, boolean cancelable, String title, String message,
                                   String firstLabel, String secondLabel, boolean touchOutside, boolean flag,
                                   DialogListener first, DialogListener second) {
        return show(activity, cancelable, title, message, firstLabel, secondLabel, touchOutside, flag, first, second);
    }

    public static Dialog showDialog(Activity activity, boolean cancelable, String title, String message,
                                    String firstLabel, String secondLabel, boolean touchOutside, boolean flag,
                                    DialogListener first, DialogListener second) {
        return show(activity, cancelable, title, message, firstLabel, secondLabel, touchOutside, flag, first, second);
    }

    public static Dialog showMessageDialog(Activity activity, boolean cancelable, String title, String message,
                                           String firstLabel, String secondLabel, boolean touchOutside, boolean flag,
                                           DialogListener first, DialogListener second) {
        return show(activity, cancelable, title, message, firstLabel, secondLabel, touchOutside, flag, first, second);
    }

    public static Dialog showConfirmDialog(Activity activity, boolean cancelable, String title, String message,
                                           String firstLabel, String secondLabel, boolean touchOutside, boolean flag,
                                           DialogListener first, DialogListener second) {
        return show(activity, cancelable, title, message, firstLabel, secondLabel, touchOutside, flag, first, second);
    }

    /** With the "do not show again" check box. */
    public static Dialog showConfirmDialog(Activity activity, boolean cancelable, String title, String message,
                                           String firstLabel, String secondLabel,
                                           DialogListener first, DialogListener second) {
        return create(activity, cancelable, false, true, title, message, firstLabel, secondLabel, null,
                first, second, null, null);
    }

    public static Dialog showConfirm(Activity activity, boolean cancelable, String title, String message,
                                     String firstLabel, String secondLabel,
                                     DialogListener first, DialogListener second) {
        return showConfirmDialog(activity, cancelable, title, message, firstLabel, secondLabel, first, second);
    }

    public static Dialog showAlertWithCheckbox(Activity activity, boolean cancelable, String title, String message,
                                               String firstLabel, String secondLabel,
                                               DialogListener first, DialogListener second) {
        return showConfirmDialog(activity, cancelable, title, message, firstLabel, secondLabel, first, second);
    }

    private static Dialog create(Activity activity, boolean cancelable, boolean touchOutside, boolean withCheckBox,
                                 String title, String message, String firstLabel, String secondLabel, String thirdLabel,
                                 final DialogListener first, final DialogListener second, final DialogListener third,
                                 DialogInterface.OnCancelListener onCancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        final CheckBox checkBox = withCheckBox ? new CheckBox(activity) : null;
        if (checkBox != null) {
            checkBox.setText(DO_NOT_SHOW_AGAIN);
            builder.setView(checkBox);
        }
        if (!TextUtils.isEmpty(firstLabel)) {
            builder.setPositiveButton(firstLabel, clickOf(first, checkBox));
        }
        if (!TextUtils.isEmpty(secondLabel)) {
            builder.setNegativeButton(secondLabel, clickOf(second, checkBox));
        }
        if (!TextUtils.isEmpty(thirdLabel)) {
            builder.setNeutralButton(thirdLabel, clickOf(third, checkBox));
        }
        builder.setCancelable(cancelable);
        if (onCancel != null) {
            builder.setOnCancelListener(onCancel);
        }
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(cancelable && touchOutside);
        if (!activity.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    private static DialogInterface.OnClickListener clickOf(final DialogListener listener, final CheckBox checkBox) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onButtonClicked(checkBox != null && checkBox.isChecked());
                }
            }
        };
    }
}
