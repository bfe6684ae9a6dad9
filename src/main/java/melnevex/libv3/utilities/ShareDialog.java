/*
 * Wraps a send intent carrying url as plain text in a system chooser titled with title, and starts
 * it from the held activity so the user picks the receiving app.
 */
package melnevex.libv3.utilities;

import android.app.Activity;
import android.content.Intent;

/**
 * Shares an item's link through the system share chooser.
 */
public class ShareDialog {

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Opens the chooser, titled with title, for a plain-text share of url. The media type is the
     * shared item's and does not change what is sent.
     */
    public void show(String title, String url, int mediaType) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, url);
        activity.startActivity(Intent.createChooser(send, title));
    }
}
