package melnevex.lib.ui.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import melnevex.libv3.ui.base.FragmentTabs;

/**
 * Shows and closes dialogs, fragments and toasts without failing when the activity is already
 * finishing or the dialog is no longer attached to a window.
 */
public class FragmentNavigator {

    public static void show(Context context, Dialog dialog) {
        if (dialog == null || dialog.isShowing() || isFinishing(context)) {
            return;
        }
        try {
            dialog.show();
        } catch (RuntimeException e) {
            // The window of the activity is gone; nothing to show the dialog on.
        }
    }

    public static void showDialog(Context context, Dialog dialog) {
        show(context, dialog);
    }

    public static void dismiss(Context context, Dialog dialog) {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        try {
            dialog.dismiss();
        } catch (RuntimeException e) {
            // The dialog's window was already removed with its activity.
        }
    }

    public static void hideDialog(Context context, Dialog dialog) {
        dismiss(context, dialog);
    }

    /** Closes a dialog fragment; allowStateLoss also closes it after the state was saved. */
    public static void closeDialog(DialogFragment fragment, boolean allowStateLoss) {
        if (fragment.getFragmentManager() == null) {
            return;
        }
        if (allowStateLoss) {
            fragment.dismissAllowingStateLoss();
        } else {
            fragment.dismiss();
        }
    }

    /** Removes a fragment from its manager; allowStateLoss also does it after the state was saved. */
    public static void closeFragment(Fragment fragment, boolean allowStateLoss) {
        if (fragment instanceof DialogFragment) {
            closeDialog((DialogFragment) fragment, allowStateLoss);
            return;
        }
        FragmentManager manager = fragment.getFragmentManager();
        if (manager == null) {
            return;
        }
        if (allowStateLoss) {
            manager.beginTransaction().remove(fragment).commitAllowingStateLoss();
        } else {
            manager.beginTransaction().remove(fragment).commit();
        }
    }

    /**
     * Opens a fragment over the current screen: a dialog fragment as a dialog, any other fragment
     * over the activity's content, on the back stack when addToBackStack is set.
     */
    public static void navigate(Fragment fragment, boolean addToBackStack) {
        FragmentActivity activity = FragmentTabs.currentActivity;
        if (fragment == null || activity == null || activity.isFinishing()) {
            return;
        }
        FragmentManager manager = activity.getSupportFragmentManager();
        if (fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).show(manager, fragment.getClass().getName());
            return;
        }
        androidx.fragment.app.FragmentTransaction transaction = manager.beginTransaction()
                .add(android.R.id.content, fragment, fragment.getClass().getName());
        if (addToBackStack) {
            transaction.addToBackStack(fragment.getClass().getName());
        }
        transaction.commitAllowingStateLoss();
    }

    public static void showToast(final Context context, final String text, final int duration) {
        if (context == null || isFinishing(context)) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, text, duration).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, text, duration).show();
                }
            });
        }
    }

    public static void show(Context context, String text, int duration) {
        showToast(context, text, duration);
    }

    public static void showMessage(Context context, String text, int duration) {
        showToast(context, text, duration);
    }

    private static boolean isFinishing(Context context) {
        return context instanceof Activity && ((Activity) context).isFinishing();
    }
}
