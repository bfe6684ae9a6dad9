/*
 * Shows a blocking "opening" dialog while an issue is handed to DownloadedBookManager, optionally
 * after a content-warning confirmation. openCover first resolves a usable activity and shows this
 * dialog through FragmentNavigator. It then either dispatches at once or waits for the confirm
 * dialog's answer. The download listener's onSuccess updates the manager's state and refreshes
 * shared data, and its onDismiss closes this dialog; losing window focus also closes it.
 */
package melnevex.libv3.ui.base.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.widget.TextView;

import androidx.annotation.Nullable;

import melnevex.lib.analytics.AdapterNotifier;
import melnevex.lib.analytics.AnalyticsEvent;
import melnevex.lib.content.FileFormat;
import melnevex.lib.ui.download.DownloadListener;
import melnevex.lib.ui.content.model.Issue;
import melnevex.lib.ui.content.model.IssueInfo;
import melnevex.lib.ui.settings.AlertHelper;
import melnevex.lib.ui.settings.FragmentNavigator;
import melnevex.lib.v3.storage.ParentalControlPrefs;
import melnevex.library.AppResources;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.screens.AppStateHolder;
import melnevex.libv3.utilities.DownloadedBookManager;

public class CoverOpenDialog extends Dialog {

    /**
     * Style, layout and title are fixed here, so every instance shows the same "Opening please
     * wait..." text and callers only need to call openCover.
     */
    public CoverOpenDialog(Context context) {
        super(context, AppResources.StyleIds.opening_dialog);
        setContentView(AppResources.Layout.dialog_opening);
        TextView txtTitle = (TextView) findViewById(AppResources.Id.txt_title);
        txtTitle.setText("Opening please wait...");
    }

    /**
     * isWarning chooses between opening straight away and asking for confirmation first;
     * isFinishCategory is passed unchanged to dispatch in both branches.
     */
    public void openCover(@Nullable final Activity activity, final IssueInfo issueInfo, boolean isWarning, final boolean isFinishCategory) {

        final Activity target;
        // Falls back to FragmentTabs.currentActivity when the caller's activity is null or already
        // finishing. The chosen target is then used for resources, preferences and both dialogs.
        if (activity == null || activity.isFinishing()) {
            target = FragmentTabs.currentActivity;
        } else {
            target = activity;
        }

        // Shown before either branch, so the dialog is already up while the warning is asked or
        // the dispatch runs.
        FragmentNavigator.showDialog(target, this);

        Resources res = target.getResources();
        if (isWarning) {
            AlertHelper.showConfirmDialog(target, true, res.getString(AppResources.StringRes.warning_title),
                    res.getString(AppResources.StringRes.warning_message),
                    res.getString(AppResources.StringRes.warning_positive),
                    res.getString(AppResources.StringRes.warning_negative)
                    , new AlertHelper.ConfirmCallback() {
                        @Override
                        public void onConfirm(boolean cancel) {
                            // A true cancel flag turns off future content warnings for this target
                            // before the issue is opened.
                            if (cancel) {
                                ParentalControlPrefs.setShowContentWarning(target, false);
                            }
                            // In this branch the opening dialog is hidden before dispatch; the
                            // listener's onDismiss may still call dismiss on it later.
                            FragmentNavigator.hideDialog(target, CoverOpenDialog.this);
                            // Keep this onSuccess the same as the one in the no-warning branch. It
                            // clears the deleting flag, records the issue code, and refreshes data.
                            DownloadedBookManager.getInstance2().dispatch(null, issueInfo, new DownloadListener() {
                                @Override
                                public void onSuccess(Issue issue, FileFormat fileFormat) {
                                    DownloadedBookManager.getInstance2().setDeleting(false);
                                    DownloadedBookManager.getInstance2().addIssueCode(issue.getIssueCode(), issue.getMagazineIssueType(),true);
                                    AppStateHolder.getInstance().getDataProvider().refresh(true,false);
                                }

                                @Override
                                public void onComplete() {

                                }

                                @Override
                                public void onDismiss() {
                                    CoverOpenDialog.this.dismiss();
                                }
                            }, isFinishCategory);
                        }
                    },
                    new AlertHelper.CancelCallback() {
                        @Override
                        public void onResult(boolean cancel) {
                            if (cancel) {
                                ParentalControlPrefs.setShowContentWarning(target, false);
                            }

                            // Declining the warning turns parental control on and opens nothing.
                            // The default event tells listening adapters to redraw with the new
                            // setting.
                            ParentalControlPrefs.setParentalControl(target, true);
                            // notify adapter
                            AdapterNotifier.getInstance().notifyChanged(new AnalyticsEvent(AnalyticsEvent.EVENT_DEFAULT, null));
                        }
                    });
        } else {
            // Without a warning the issue is dispatched directly, with the same null first
            // argument and listener behaviour as the confirm path.
            DownloadedBookManager.getInstance2().dispatch(null, issueInfo, new DownloadListener() {
                @Override
                public void onSuccess(Issue issue, FileFormat fileFormat) {
                    DownloadedBookManager.getInstance2().setDeleting(false);
                    DownloadedBookManager.getInstance2().addIssueCode(issue.getIssueCode(), issue.getMagazineIssueType(),true);
                    AppStateHolder.getInstance().getDataProvider().refresh(true,false);
                }

                @Override
                public void onComplete() {
                    Log.i("testReader","on complete cover");
                }

                @Override
                public void onDismiss() {
                    CoverOpenDialog.this.dismiss();
                }
            }, isFinishCategory);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Any loss of focus, for example when another window is placed above this one, closes the
        // dialog before the superclass handles the change.
        if (!hasFocus) {
            dismiss();
        }

        super.onWindowFocusChanged(hasFocus);
    }



}
