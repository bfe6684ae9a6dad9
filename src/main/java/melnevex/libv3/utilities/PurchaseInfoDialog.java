/*
 * Builds and shows a plain alert dialog from the given title and message each time show is called,
 * using the held context.
 */
package melnevex.libv3.utilities;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Shows the purchase info of one item: a title and the item's code, or its author for a series.
 */
public class PurchaseInfoDialog {

    private Context context;

    public PurchaseInfoDialog(Context context) {
        this.context = context;
    }

    /**
     * The item type only decides, at the caller, which text is given; every type is shown the
     * same way, with one button that closes the dialog.
     */
    public void show(String title, String message, int type) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
