/*
 * Shows a debug settings screen: an activity with a toolbar titled "Debug" whose back arrow
 * finishes it, hosting a preference fragment loaded from debug_preferences. The fragment links
 * four preference keys to actions: a debug-info alert and three dialogs. Between its onCreate and
 * onDestroy it listens for shared-preference changes. The HTTPS switch sets
 * ServiceUrls.secureUrls, and a change to the new-issue check frequency reschedules the
 * auto-download checker when issue checks are on.
 */
package melnevex.libv3.utilities;

import android.app.FragmentManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import melnevex.lib.api.ServiceUrls;
import melnevex.lib.app.StorageConfig;
import melnevex.lib.debugurl.dialog.DebugUrlDialog;
import melnevex.lib.ui.settings.AlertHelper;
import melnevex.lib.v3.storage.AppPrefs;
import melnevex.library.AppResources;
import melnevex.libv3.autodownload.AutoDownloadHelper;
import melnevex.libv3.autodownload.AutoDownloadService;
import melnevex.libv3.dialog.ConsumableProductDialog;
import melnevex.libv3.dialog.PurchaseLogDialog;
import melnevex.libv3.ui.base.FragmentTabs;

public class SettingsActivity extends AppCompatActivity {

	private Toolbar toolbar;

	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);
		setContentView(AppResources.Layout.activity_settings);
		// getToolbar looks up the toolbar once and makes it the support action bar; the layout
		// must contain it, or setTitle throws.
		Toolbar toolbar = getToolbar();
		toolbar.setTitle("Debug");

		toolbar.setNavigationIcon(AppResources.DrawableRes.ic_back);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		// The fragment is added only on first creation; after recreation the fragment manager
		// restores it, and adding it again would stack a second copy.
		if (b == null) {
			getFragmentManager().beginTransaction().add(AppResources.Id.settings_container, new SettingsFragment()).commit();
		}
	}

	private Toolbar getToolbar() {
		if (toolbar == null) {
			toolbar = (Toolbar) findViewById(AppResources.Id.toolbar);
			if (toolbar != null) {
				setSupportActionBar(toolbar);
			}
		}
		return toolbar;
	}

	/**
	 * A static nested class, so the framework can recreate the fragment without an enclosing
	 * activity instance.
	 */
	public static class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			loadPreferences();
			bindPreferenceClicks();
			// Registered here and unregistered in onDestroy, so changes are heard only while the
			// fragment exists.
			AppPrefs.registerPreferenceListener(getActivity(), this);
		}

		private void bindPreferenceClicks() {
			// Each key must exist in debug_preferences; findPreference returns null for a missing
			// key and the listener call then throws.
			findPreference("pref_verify_appsettings").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference p) {
					showDebugInfo();
					// Returns true to mark the click handled; the dialog handlers below return
					// false.
					return true;
				}

			});
			findPreference("pref_set_inapp_product_to_consumable").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					// Each dialog is shown through the hosting activity's fragment manager with an
					// empty tag, so a repeated click shows another dialog.
					FragmentManager fm = getActivity().getFragmentManager();

					// Create and show the dialog.
					ConsumableProductDialog pr = new ConsumableProductDialog();
					pr.show(fm, "");
					return false;
				}
			});
			findPreference("pref_show_cache_purchase_log").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					FragmentManager fm = getActivity().getFragmentManager();
					PurchaseLogDialog pr = new PurchaseLogDialog();
					pr.show(fm, "");
					return false;
				}
			});

			findPreference("pref_switch_url").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					FragmentManager fm = getActivity().getFragmentManager();

					// Create and show the dialog.
					DebugUrlDialog pr = new DebugUrlDialog();
					pr.show(fm, "");
					return false;
				}
			});
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			AppPrefs.unregisterPreferenceListener(getActivity(), this);
		}

		private void loadPreferences() {
			addPreferencesFromResource(AppResources.Xml.debug_preferences);
		}

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			if ("pref_disable_https".equals(key)) {
				// Turning the switch on makes service URLs non-secure; off, or a missing value
				// (default false), keeps them secure.
				if (sharedPreferences.getBoolean("pref_disable_https", false) == true) {
					ServiceUrls.secureUrls = (false);
				} else {
					ServiceUrls.secureUrls = (true);
				}
			} else if ("pref_new_issue_frequency_checking".equals(key)) {
				// Reschedules only when issue checking is on, using the activity stored in
				// FragmentTabs as the context.
				if (FragmentTabs.issueCheckEnabled == true) {
					AutoDownloadHelper.scheduleOrStart(FragmentTabs.currentActivity, AutoDownloadService.ServiceAction.DO_AUTODOWNLOAD_CHECKER);
				}
			}

		}

		private void showDebugInfo() {
			// Builds the debug text as labelled sections, each followed by a blank line.
			String appcodetxt = "APPCODE: " + StorageConfig.appName + "\n\n";
			String bookService = "BOOKSERVICE: " + ServiceUrls.getUserUrl() + "\n\n";
			String paymentService = "PAYMENTSERVICE: " + ServiceUrls.getDebugEndpoint() + "\n\n";
			String shopService = "SHOPSERVICE: " + ServiceUrls.getShopUrl() + "\n\n";
			String scheme = "SCHEME: " + StorageConfig.appPackageName + "\n\n";

			String FLURRY_API_KEY = StorageConfig.flurryApiKey;
			String flurrytxt = "FLURRY_API_KEY: " + FLURRY_API_KEY;
			// A label is added when the key matches one of these listed values; any other key is
			// shown without a label.
			if (FLURRY_API_KEY.equals("FLURRY_KEY_PLACEHOLDER_1")) {
				flurrytxt += " (ACME DEV)";
			} else if (FLURRY_API_KEY.equals("FLURRY_KEY_PLACEHOLDER_2")) {
				flurrytxt += " (GLOBEX DEV)";
			} else if (FLURRY_API_KEY.equals("FLURRY_KEY_PLACEHOLDER_3")) {
				flurrytxt += " (ACME PRODUCT)";
			} else if (FLURRY_API_KEY.equals("FLURRY_KEY_PLACEHOLDER_4")) {
				flurrytxt += " (GLOBEX PRODUCT)";
			} else if (FLURRY_API_KEY.equals("FLURRY_KEY_PLACEHOLDER_5")) {
				flurrytxt += " (INITECH PRODUCT)";
			}
			flurrytxt += "\n\n";
			String fbAppIdtxt = "FACEBOOK_APPID: " + getActivity().getResources().getString(AppResources.StringRes.facebook_app_id) + "\n\n";
			String info = appcodetxt + bookService + paymentService + shopService + scheme + flurrytxt + fbAppIdtxt;
			// Shows the collected text in an alert titled with the debug_info_title string, with
			// an OK button.
			AlertHelper.show(getActivity(), false, getActivity().getResources().getString(AppResources.StringRes.debug_info_title), info, getActivity().getResources().getString(AppResources.StringRes.ok), "", true, true, null, null);
		}

	}

}
