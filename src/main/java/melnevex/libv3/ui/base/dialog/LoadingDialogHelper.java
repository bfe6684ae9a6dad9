/*
 * Wraps one reusable loading Dialog for an activity. showMessage and showMessageWithListener build
 * or reuse it, set its text and show it through FragmentNavigator. cancelDialog, dismiss and
 * isShowing all act on that same instance, and taps on its cancel button or background cancel it.
 */
package melnevex.libv3.ui.base.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import melnevex.lib.ui.settings.FragmentNavigator;
import melnevex.library.AppResources;
import melnevex.libv3.ui.base.FragmentTabs;

public class LoadingDialogHelper {

    private Activity activity;
    private Dialog dialog;

    /**
     * Falls back to FragmentTabs.currentActivity when the given activity is null or finishing;
     * that choice stays fixed for the helper's life.
     */
    public LoadingDialogHelper(Activity activity) {

        if (activity == null || activity.isFinishing()) {
            this.activity = FragmentTabs.currentActivity;
        } else {
            this.activity = activity;
        }
    }

    public void showMessage(boolean cancelable, String text) {
        showMessageWithListener(cancelable, text, null);
    }

    public void showMessageWithListener(boolean cancelable, String text, DialogInterface.OnCancelListener onCancelListener) {

        // The first call creates the dialog; later calls hide the current one and rebuild its
        // content, so one helper shows at most one loading dialog.
        if (dialog == null) {
            dialog = new Dialog(activity, AppResources.StyleIds.loading_dialog);
        } else {
            dismiss();
        }

        dialog.setCancelable(cancelable);
        dialog.setContentView(AppResources.Layout.dialog_loading);

        TextView loadingText = (TextView) dialog.findViewById(AppResources.Id.txt_loading);
        ImageButton cancelBtn = (ImageButton) dialog.findViewById(AppResources.Id.btn_cancel);
        RelativeLayout container = (RelativeLayout) dialog.findViewById(AppResources.Id.layout_loading_root);
        // The cancel button and the root layout both cancel the dialog on tap whatever the
        // cancelable flag says, because that flag only governs the dialog's own back-key handling.
        cancelBtn.setOnClickListener(cancelListener);
        container.setOnClickListener(cancelListener);
        loadingText.setText(text);

        FragmentNavigator.showDialog(activity, dialog);

        // A null listener leaves any listener set by an earlier call on the reused dialog in
        // place.
        if (onCancelListener != null) {
            dialog.setOnCancelListener(onCancelListener);
        }

    }

    private View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            cancelDialog();
        }
    };

    public void dismiss() {
        FragmentNavigator.hideDialog(activity, dialog);
    }

    /**
     * cancel triggers any OnCancelListener set through showMessageWithListener. Nothing happens if
     * no dialog exists yet or it is not showing.
     */
    public void cancelDialog() {

        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
    }

    public boolean isShowing() {
        if (dialog != null) {
            return dialog.isShowing();
        } else {
            return false;
        }
    }


}
