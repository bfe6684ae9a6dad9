/*
 * Builds an item's web info address from the web_info_url string resource plus type and id query
 * parameters, then starts OpenWebView with that address and the title as the "url" and "title"
 * extras.
 */
package melnevex.libv3.utilities;

import android.app.Activity;
import android.content.Intent;

import melnevex.library.R;

/**
 * Opens the web info page of a store item in OpenWebView under a given title.
 */
public class LinkOpener {

    private final Activity activity;

    public LinkOpener(Activity activity) {
        this.activity = activity;
    }

    /** contentType as the detail screens use it: 1 book, 4 audio book, others magazine. */
    public void open(String title, String id, int contentType) {
        // For example contentType 4 and id "77" append "?type=4&id=77" to the resource value.
        String url = activity.getString(R.string.web_info_url) + "?type=" + contentType + "&id=" + id;
        Intent intent = new Intent(activity, OpenWebView.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        activity.startActivity(intent);
    }
}
