/*
 * Handles an opened push notification: the link comes from the 'link' field of the Parse JSON
 * payload, or otherwise from the 'scheme_open_app' extra. A link with the 'melnevex' scheme is
 * saved under SCHEME_HISTORY in 'my_prefs' before FragmentTabs is started, and any other link is
 * handed to the system's ACTION_VIEW handler. A true 'willRead' flag in the same preferences skips
 * all of this. The SpiceManager is started and stopped with the activity's visible lifetime.
 */
package melnevex.libv3.ui.base;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.parse.ParseAnalytics;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.fragment.app.FragmentActivity;

public class NotificationActivity extends FragmentActivity {

	private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);;
	private String link = "";
	private Uri linkUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d("gcm", "json receive ");

		SharedPreferences sharedPref = getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
		boolean willRead = sharedPref.getBoolean("willRead", false);
		// This path returns before any finish call, so no link is read or dispatched.
		if (willRead) {
			return;
		}

		if (getIntent().getExtras() != null) {
			String data = getIntent().getExtras().getString("com.parse.Data");
			if (data != null) {
				try {
					JSONObject json = new JSONObject(data);
					Log.d("gcmactivity", "json " + json);
					link = json.getString("link");
					// Counted as an app open only after the payload parsed and held a link; a
					// JSONException leaves link as '' so the empty check below finishes the
					// activity.
					ParseAnalytics.trackAppOpened(getIntent());

				} catch (JSONException e) {
					Log.d("gcm", "jsoncovert error");
					e.printStackTrace();
				} catch (NullPointerException e) {
					Log.d("gcm", "NullPointerException: " + e.getMessage());
					return;
				}
			} else {
				// A GCM push (GCMIntentServiceNewVersion) hands the link on under this key.
				link = getIntent().getExtras().getString("scheme_open_app");
			}

			// Covers both a null 'scheme_open_app' extra and an empty link.
			if (link == null || (link != null && link.isEmpty())) {
				finish();
				return;
			}

			linkUri = Uri.parse(link);

			if ("melnevex".equals(linkUri.getScheme())) {

				SharedPreferences.Editor editor = getSharedPreferences("my_prefs", Context.MODE_PRIVATE).edit();
				Log.d("gcmactivity", "link " + link);
				// commit writes synchronously, so the stored link and the reset willRead flag are
				// saved before FragmentTabs starts.
				editor.putString("SCHEME_HISTORY", link);
				editor.putBoolean("willRead", false);
				editor.commit();
				openMainScreen();

			} else {

				openLink();
			}

			finish();
		}

	}

	/**
	 * When no app handles the link, the two known app schemes fall back to a store listing page;
	 * links with other schemes are only logged.
	 */
	private void openLink() {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(linkUri);
			startActivity(intent);
		} catch (ActivityNotFoundException anfe) {
			Log.d("gcm", "No application can handle this request." + "  Please install a webbrowser");
			anfe.printStackTrace();
			if ("melnevex.ais".equals(linkUri.getScheme()) || "ais".equals(linkUri.getScheme())) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.melnevex&hl=en"));
				startActivity(intent);

			} else if ("me".equals(linkUri.getScheme())) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.melnevex.me&hl=en"));
				startActivity(intent);
			}

		}

	}

	private void openMainScreen() {
		Intent intent = new Intent(getApplicationContext(), FragmentTabs.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Started in onStart and asked to stop in onStop so requests are tied to the visible
		// activity.
		spiceManager.start(this);

	}

	@Override
	protected void onStop() {
		spiceManager.shouldStop();
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

}
