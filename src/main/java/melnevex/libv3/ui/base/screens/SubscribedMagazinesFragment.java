/*
 * Lists the user's subscribed magazines, with a switch on each row for automatic download. Switch
 * state lives in per-user shared preferences, where a key equal to the magazine code means auto
 * download is on. When the user is logged in, onStart fills the list up to three times: from
 * cached status data, then from the subscription state request if the network is up, then from an
 * async load whose callback replaces it again. Each time, markAutoDownload copies the preference
 * state onto the items before the adapter redraws.
 */
package melnevex.libv3.ui.base.screens;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import app.auth.SessionManager;
import melnevex.lib.PlaybackListener;
import melnevex.lib.analytics.BaseFragment;
import melnevex.lib.api.ServiceManager;
import melnevex.lib.api.SubscriptionCallback;
import melnevex.lib.api.SubscriptionLoader2;
import melnevex.lib.api.UserDataLoader;
import melnevex.lib.data.UserSubscriptionInfo;
import melnevex.lib.v3.storage.DeviceInfo;
import melnevex.library.AppResources;
import melnevex.libv3.ui.base.FragmentTabs;

public class SubscribedMagazinesFragment extends BaseFragment {

  private View listView;
  private FrameLayout emptyContainer;
  private List<UserSubscriptionInfo> subscriptions = new ArrayList<>();
  private ArrayAdapter<UserSubscriptionInfo> magazineAdapter;
  private ListView magazineList;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override protected String getScreenName() {
    return "subscribed-magazines";
  }

  @Override protected void createContent() {

  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The view is built once and cached in emptyContainer, so later calls return the same
    // container holding the same list.
    if (emptyContainer == null) {
      listView = inflater.inflate(AppResources.Layout.fragment_subscribed_magazines, container, false);

      FrameLayout.LayoutParams margins = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

      emptyContainer = new FrameLayout(getActivity());
      emptyContainer.setLayoutParams(margins);

      listView.setLayoutParams(margins);

      setupList(listView);

      emptyContainer.addView(listView);

      return emptyContainer;
    } else {
      return emptyContainer;
    }
  }

  /**
   * When list view is set ready.
   */
  private void setupList(View view) {
    magazineList = view.findViewById(AppResources.Id.subscription_list);
    // Resource id 0 is never used, because getView inflates its own row layout. getView and
    // getCount read the subscriptions field rather than the list passed here, so reassigning the
    // field shows the new data.
    magazineAdapter = new ArrayAdapter<UserSubscriptionInfo>(getActivity(), 0, subscriptions) {
      @Override public View getView(int position, View convertView, ViewGroup parent) {
        final UserSubscriptionInfo magazine = subscriptions.get(position);

        // Rows are recycled: a row is inflated only when convertView is null, and every field is
        // reset on each call.
        if (convertView == null) {
          LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
          convertView = inflater.inflate(AppResources.Layout.item_subscribed_magazine, null, true);
        }

        TextView name = convertView.findViewById(AppResources.Id.magazine_name);
        TextView issues = convertView.findViewById(AppResources.Id.remaining_issues);
        Switch download = convertView.findViewById(AppResources.Id.auto_download_switch);

        name.setText(magazine.getMagazineName());
        issues.setText(magazine.getRemaining() + "");

        // Preventing callback fire
        download.setOnCheckedChangeListener(null);
        download.setChecked(magazine.isAutoDownload());
        download.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
          @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Turning the switch on stores the current time under the magazine code; turning it
            // off removes the key, which markAutoDownload reads as off.
            SharedPreferences preferences = PlaybackListener.getPreferences(getActivity(), melnevex.lib.ookbeeme.service.SessionManager.getInstance().getSession().getUser().getPreferenceName());

            if (!isChecked) {
              preferences.edit().remove(magazine.getMagazineCode()).apply();
              magazine.setIsAutoDownload(false);
            } else {
              preferences.edit().putLong(magazine.getMagazineCode(), System.currentTimeMillis()).apply();
              magazine.setIsAutoDownload(true);
            }
          }
        });

        return convertView;
      }

      @Override public int getCount() {
        return subscriptions.size();
      }
    };

    magazineList.setAdapter(magazineAdapter);
  }

  @Override public void onStart() {
    super.onStart();

    trackScreenView();

    // Without a login the list keeps whatever it held before.
    if (SessionManager.getInstance().isLoggedIn()) {
      refreshSubscriptions();
    }
  }

  /**
   * Reload user subscription information.
   */
  private void refreshSubscriptions() {
    if (SessionManager.getInstance().isLoggedIn()) {
      UserDataLoader status = ServiceManager.getInstance().getStatus();
      subscriptions = status.getSubscriptions();
      markAutoDownload();
      magazineAdapter.notifyDataSetChanged();

      // When offline, only the cached status list is shown.
      if (DeviceInfo.isNetworkAvailable(FragmentTabs.currentActivity)) {
        SubscriptionLoader2 dummy = status.getSubscriptionState();
        status.setLoaded(false);
        subscriptions = dummy.request().getValue();
        markAutoDownload();
        magazineAdapter.notifyDataSetChanged();
        status.loadSubscriptions(getActivity(), new SubscriptionCallback() {
          // Arrives later and replaces the list again, redrawing with fresh auto-download flags.
          @Override public void onLoaded(List<UserSubscriptionInfo> list) {
            subscriptions = list;
            markAutoDownload();
            magazineAdapter.notifyDataSetChanged();
          }
        });
      }
    }
  }

  private void markAutoDownload() {
    // Reads the same per-user preferences as the row switches, named by the session user's
    // preference name.
    SharedPreferences preferences = PlaybackListener.getPreferences(getActivity(), melnevex.lib.ookbeeme.service.SessionManager.getInstance().getSession().getUser().getPreferenceName());

    for (UserSubscriptionInfo info : subscriptions) {
      // Auto download is on only when the magazine code is a key in these preferences, whatever
      // value is stored under it.
      info.setIsAutoDownload(preferences.contains(info.getMagazineCode()));
    }
  }

  @Override public void update(Observable observable, Object data) {

  }

}
