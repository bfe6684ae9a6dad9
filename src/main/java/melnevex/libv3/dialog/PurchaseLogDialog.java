/*
 * Reads every cached purchase log entry once when the dialog is built, formats each as a text
 * block, and shows the result in a scrolling view. The cache is opened for the current user id, so
 * if a different user's cache was open, that database is closed and this user's opened. Reading is
 * done inline; any exception becomes the shown text instead of an error.
 */
package melnevex.libv3.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

import melnevex.lib.api.ServiceManager;
import melnevex.libv3.cache.PurchaseLogCache;
import melnevex.libv3.servicev4.purchase.item.UserPurchaseLog;

/**
 * Debug dialog (SettingsActivity): the purchase log steps kept on the device for the current
 * user, in the order they were saved, with whether each has reached the server.
 */
public class PurchaseLogDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        TextView logText = new TextView(getActivity());
        logText.setPadding(32, 16, 32, 16);
        // The text is fixed at creation; the dialog must be reopened to see new entries.
        logText.setText(readLog());
        ScrollView scrollView = new ScrollView(getActivity());
        scrollView.addView(logText);

        return new AlertDialog.Builder(getActivity())
                .setTitle("Cached purchase log")
                .setView(scrollView)
                .setPositiveButton("OK", null)
                .create();
    }

    private String readLog() {
        try {
            // Any failure here, including a missing status, falls through to the catch below.
            PurchaseLogCache cache = PurchaseLogCache.getInstance(getActivity(), ServiceManager.getInstance().getStatus().getUserId());
            List<UserPurchaseLog> entries = cache.getHelper().getPurchaseLogDao().queryForAll();
            // An empty table gives a one-line message rather than a blank dialog.
            if (entries.isEmpty()) {
                return "No purchase log entries.";
            }
            StringBuilder text = new StringBuilder();
            for (UserPurchaseLog entry : entries) {
                // Falls back to the numeric content id when no content code is stored.
                String content = entry.getContentCode() != null ? entry.getContentCode() : String.valueOf(entry.getContentId());
                // Each entry produces a five-line block: index and action, time, product and
                // content, result code and message, then whether it was sent, followed by a blank
                // line.
                text.append(entry.getOrderIndex()).append(". ").append(entry.getActionCode())
                        .append("\n").append(entry.getDateTime())
                        .append("\nproduct: ").append(entry.getProductId())
                        .append(", content: ").append(entry.getContentType()).append("/").append(content)
                        .append("\nresult: ").append(entry.getResultCode()).append(" ").append(entry.getMessage())
                        .append(entry.isSynced() ? "\nsent" : "\nnot sent")
                        .append("\n\n");
            }
            return text.toString();
        } catch (Exception e) {
            // The exception's message may be null, in which case the text ends with "null".
            return "The purchase log could not be read: " + e.getMessage();
        }
    }
}
