/*
 * Turns a package id into a view intent for that app's store details page and starts it from the
 * held activity.
 */
package melnevex.libv3.utilities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

/**
 * Opens an app-store link that DeepLinkHandler took apart: the app's store page for the given
 * package id.
 */
public class PlaybackListener {

    private final FragmentActivity activity;

    public PlaybackListener(FragmentActivity activity) {
        this.activity = activity;
    }

    public void open(String packageId) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageId));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.d("PlaybackListener", "No application can open the store page of " + packageId);
        }
    }
}
