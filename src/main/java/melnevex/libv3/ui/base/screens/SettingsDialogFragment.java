/*
 * Shows the settings screen as a dialog with a grouped, expandable menu in which each entry either
 * opens a page or runs a link action. onStart rebuilds the menu on every start: it reads the group
 * names, fills childItems keyed by group title and wires the list. A tapped child in the links
 * group runs its Runnable; any other child becomes currentFragment and showFragment swaps it into
 * a container under one back-stack name. currentFragment is the shared state the back key and
 * showMainMenu use to choose between returning to the menu and dismissing. On dismiss, the
 * parental control setting is compared with the value read in onCreate, and a change is announced.
 */
package melnevex.libv3.ui.base.screens;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;

import app.auth.SessionManager;
import com.app.AppConfig;
import melnevex.lib.CommonUtil;
import melnevex.lib.analytics.AdapterNotifier;
import melnevex.lib.analytics.AnalyticsEvent;
import melnevex.lib.ui.options.OptionsFragment;
import melnevex.lib.ui.settings.FragmentNavigator;
import melnevex.lib.ui.settings.ParentalControlDialog;
import melnevex.lib.v3.config.LibraryManager;
import melnevex.lib.v3.storage.ParentalControlPrefs;
import melnevex.library.AppResources;
import melnevex.libv3.ui.base.dialog.UserProfileDialog;
import melnevex.libv3.ui.base.tabs.TabCallback;
import melnevex.libv3.ui.base.shelf.MyShelfTab;
import melnevex.libv3.utilities.AppContext;
import melnevex.libv3.utilities.OpenWebView;

public class SettingsDialogFragment extends DialogFragment {

  /**
   * Page now shown in a child container, or null while the menu is shown; it is set by a child
   * click or selectItem and cleared by showMainMenu.
   */
  private Fragment currentFragment;
  private int selectedIndex = 0;

  /**
   * Menu entries by group title; a group with no entries gets no key, so a lookup for it returns
   * null.
   */
  private HashMap<String, ArrayList<MenuItem2>> childItems;
  private MenuListAdapter menuAdapter;
  private UserProfileDialog contentFragment;
  private TabCallback menuCallback;
  /**
   * Started in onStart and told to stop in onStop; the restore purchase page is given this same
   * manager.
   */
  private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
  /**
   * Parental control state captured in onCreate and compared again in onDismiss.
   */
  private boolean wasLoggedIn;
  private TextView titleView;
  private ExpandableListView menuList;
  private FrameLayout fragmentContainer;
  private List<String> groupTitles;
  private String[] groupNames;
  /**
   * Given to the account page, so its callback closes the whole dialog rather than just the page.
   */
  private ActionCallback backListener = new ActionCallback() {
    @Override public void onAction() {
      dismissDialog();
    }
  };
  /**
   * Set in onStart before buildMenu, which reads every label through it.
   */
  private Resources resources;

  public SettingsDialogFragment(TabCallback callback) {
    this.menuCallback = callback;
  }

  @Override public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);

    // If parental control was changed. We need to update the UI.
    if (wasLoggedIn != ParentalControlPrefs.isParentalControlEnabled(LibraryManager.getDefault().getAppContext())) {
      AdapterNotifier.getInstance().notifyChanged(new AnalyticsEvent(AnalyticsEvent.PARENTAL_CONTROL_CHANGED, null));
    }
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    wasLoggedIn = ParentalControlPrefs.isParentalControlEnabled(LibraryManager.getDefault().getAppContext());

    // On phones the dialog gets a frameless style; on tablets the default style stays and the
    // window is sized in onActivityCreated instead.
    if (!AppConfig.isTablet) {
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Dialog);
      } else {
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);
      }
    }
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Results other than RESULT_OK stop here, so neither the account page nor the superclass sees
    // them.
    if (resultCode != Activity.RESULT_OK) {
      return;
    }

    // contentFragment stays null until buildMenu runs in onStart, so results that arrive earlier
    // reach only the superclass.
    if (contentFragment != null) {
      contentFragment.onActivityResult(requestCode, resultCode, data);
    }

    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override public void onStart() {
    super.onStart();

    spiceManager.start(getActivity());
    resources = AppContext.resourcesFor(getActivity());

    // Order matters: the four names become group titles by position, and index 3 is the links
    // group that the click handler treats as actions.
    groupNames = new String[] { getString(AppResources.StringRes.group_account), getString(AppResources.StringRes.group_preferences), getString(AppResources.StringRes.group_information), getString(AppResources.StringRes.group_links) };

    // Runs on every start, so each start makes new page instances and a new adapter.
    buildMenu();

    // Fragment navigation
    menuAdapter = new MenuListAdapter(getActivity(), groupTitles, childItems);
    menuList.setAdapter(menuAdapter);
    menuList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
      @Override public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        MenuItem2 item = childItems.get(groupTitles.get(groupPosition)).get(childPosition);

        // Links group entries carry a Runnable and no page, so they run in place and the menu
        // stays open.
        if (groupTitles.get(groupPosition).equals(groupTitles.get(3))) {
          item.getAction().run();
        } else {
          currentFragment = item.getFragment();

          if (currentFragment != null) {
            if (item.getLabel().equals(getString(AppResources.StringRes.menu_account))) {
              // The account page needs both a session and a logged-in user; otherwise the dialog
              // closes and the login screen is requested.
              if (melnevex.lib.ookbeeme.service.SessionManager.getInstance().getSession() == null || !SessionManager.getInstance().isLoggedIn()) {
                dismissDialog();
                menuCallback.showLogin(true);
              } else {
                showFragment(false);
              }
            } else {
              titleView.setVisibility(View.VISIBLE);
              titleView.setText(item.getLabel());
              showFragment(true);
            }
          } else {
            // Returning false leaves the click to the list's default handling.
            return false;
          }
        }

        return true;
      }
    });

  }

  /**
   * Show fragment.
   */
  private void showFragment(boolean hidden) {
    // false puts the page in the account container and true puts it in the general fragment
    // container; the account entry passes false.
    int layoutId = (!hidden) ? AppResources.Id.account_container : fragmentContainer.getId();
    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
    transaction.setCustomAnimations(AppResources.Anim.slide_in, 0, 0, AppResources.Anim.slide_out);
    transaction.replace(layoutId, currentFragment);
    // Every page uses this one back-stack name, so showMainMenu can pop back to it.
    transaction.addToBackStack("FRAGMENT_QUICK_SETTING_TAG");
    transaction.commit();
  }

  @Override public void onResume() {
    super.onResume();

    getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
      @Override public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
          // Only key-down acts; the matching key-up of back still returns true and is consumed.
          if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (currentFragment != null && currentFragment.isVisible()) {
              showMainMenu();
            } else {
              // Returns false after dismissing, so the back event is left unconsumed.
              dismissDialog();

              return false;
            }
          }

          return true;
        }

        return false;
      }
    });
  }

  /**
   * Returns from a sub-menu to the main menu.
   */
  private void showMainMenu() {
    if (currentFragment == null) {
      return;
    }

    // Flag 1 is POP_BACK_STACK_INCLUSIVE, so the named entry itself is popped as well, which
    // removes the page.
    getChildFragmentManager().popBackStack("FRAGMENT_QUICK_SETTING_TAG", 1);

    currentFragment = null;

    titleView.setVisibility(View.VISIBLE);
    titleView.setText(getString(AppResources.StringRes.settings_title));
    // Redraws the menu rows after leaving a page.
    menuAdapter.notifyDataSetChanged();
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(AppResources.Layout.dialog_settings, null);

    fragmentContainer = view.findViewById(AppResources.Id.fragment_container);
    menuList = view.findViewById(AppResources.Id.menu_list);
    titleView = view.findViewById(AppResources.Id.title_text);

    /* Requires when using DialogFragment for dialog to have no title */
    if (AppConfig.isTablet) {
      // getDialog is null when the fragment is not shown as a dialog, so the title feature is only
      // requested when a dialog exists.
      if (getDialog() != null) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
      }
    }

    return view;
  }

  private void buildMenu() {
    // Account
    ArrayList<MenuItem2> itemGroup1 = new ArrayList<>();

    // Kept in contentFragment so onActivityResult can forward results to the account page.
    contentFragment = new UserProfileDialog(getActivity(), menuCallback, true);
    contentFragment.setFragment(this);
    contentFragment.setCallback(backListener);

    itemGroup1.add(new MenuItem2(resources.getString(AppResources.StringRes.menu_account), contentFragment));
    itemGroup1.add(new MenuItem2(resources.getString(AppResources.StringRes.menu_subscriptions), new SubscribedMagazinesFragment()));
    itemGroup1.add(new MenuItem2(resources.getString(AppResources.StringRes.menu_devices), new RegisteredDevicesDialog()));
    itemGroup1.add(new MenuItem2(resources.getString(AppResources.StringRes.menu_restore_purchase), new RestorePurchaseFragment(spiceManager)));
    itemGroup1.add(new MenuItem2(resources.getString(AppResources.StringRes.menu_restore_shelf), new MyShelfTab(menuCallback, MyShelfTab.TabMode.RESTORE, getActivity())));

    ArrayList<MenuItem2> itemGroup2 = new ArrayList<>();
    itemGroup2.add(new MenuItem2(resources.getString(AppResources.StringRes.menu_storage), new StorageUsageFragment()));

    // A named subclass holds a reference back to this dialog, so after a failed password it can
    // return to the main menu.
    ParentalControlDialog parentalControlDialog = new ParentalControlPage(this);
    itemGroup2.add(new MenuItem2(resources.getString(AppResources.StringRes.menu_parental_control), parentalControlDialog));

    itemGroup2.add(new MenuItem2(resources.getString(AppResources.StringRes.menu_options), new OptionsFragment(AppConfig.isTablet, false)));

    // Information
    ArrayList<MenuItem2> itemGroup3 = new ArrayList<>();
    itemGroup3.add(new MenuItem2(resources.getString(AppResources.StringRes.menu_about), new AboutDialog()));

    // Optional entries depend on boolean resources, so the size of each group varies with the
    // resources built in.
    if (getResources().getBoolean(AppResources.Bool.show_help)) {
      itemGroup3.add(new MenuItem2(resources.getString(AppResources.StringRes.menu_help), new HelpFragment()));
    }

    ArrayList<MenuItem2> itemGroup4 = new ArrayList<>();

    if (getResources().getBoolean(AppResources.Bool.show_website)) {
      // Link entries take an icon and an action from createMenuAction instead of a page.
      itemGroup4.add(new MenuItem2(resources.getString(AppResources.StringRes.menu_website), AppResources.DrawableRes.ic_website, createMenuAction(resources.getString(AppResources.StringRes.menu_website))));
    }

    if (getResources().getBoolean(AppResources.Bool.show_web_support)) {
      itemGroup4.add(new MenuItem2(resources.getString(AppResources.StringRes.menu_web_support), AppResources.DrawableRes.ic_web_support, createMenuAction(resources.getString(AppResources.StringRes.menu_web_support))));
    }

    if (getResources().getBoolean(AppResources.Bool.show_web_info)) {
      itemGroup4.add(new MenuItem2(resources.getString(AppResources.StringRes.menu_web_info), AppResources.DrawableRes.ic_web_info, createMenuAction(resources.getString(AppResources.StringRes.menu_web_info))));
    }

    if (getResources().getBoolean(AppResources.Bool.show_external_link)) {
      itemGroup4.add(new MenuItem2(resources.getString(AppResources.StringRes.menu_external_link), AppResources.DrawableRes.ic_external_link, createMenuAction(resources.getString(AppResources.StringRes.menu_external_link))));
    }

    // groupTitles always holds all four names, even when a group has no entries.
    groupTitles = new ArrayList<>();
    Collections.addAll(groupTitles, groupNames);

    childItems = new HashMap<>();

    // Empty groups get no map entry; selectItem skips titles that have none.
    if (itemGroup1.size() > 0) {
      childItems.put(groupTitles.get(0), itemGroup1);
    }

    if (itemGroup2.size() > 0) {
      childItems.put(groupTitles.get(1), itemGroup2);
    }

    if (itemGroup3.size() > 0) {
      childItems.put(groupTitles.get(2), itemGroup3);
    }

    if (itemGroup4.size() > 0) {
      childItems.put(groupTitles.get(3), itemGroup4);
    }
  }

  /**
   * Picks the action by comparing the label with each link label's resource string; a label that
   * matches none returns null.
   */
  private Runnable createMenuAction(final String label) {
    Runnable action = null;

    if (label.equals(resources.getString(AppResources.StringRes.menu_website))) {
      // The first three actions open the in-app web view with a url and a title read from
      // resources; the external link uses ACTION_VIEW instead.
      action = new Runnable() {
        @Override public void run() {
          String url = AppContext.getStringOrError(getActivity(), AppResources.StringRes.website_url);
          Intent intent = new Intent(getActivity(), OpenWebView.class);
          intent.putExtra("url", url);
          intent.putExtra("title", AppContext.getStringOrError(getActivity(), AppResources.StringRes.website_title));
          getActivity().startActivity(intent);
        }
      };
    } else if (label.equals(resources.getString(AppResources.StringRes.menu_web_info))) {
      action = new Runnable() {
        @Override public void run() {
          String url = AppContext.getStringOrError(getActivity(), AppResources.StringRes.web_info_url);
          Intent intent = new Intent(getActivity(), OpenWebView.class);
          intent.putExtra("url", url);
          intent.putExtra("title", AppContext.getStringOrError(getActivity(), AppResources.StringRes.web_info_title));
          getActivity().startActivity(intent);
        }
      };
    } else if (label.equals(resources.getString(AppResources.StringRes.menu_web_support))) {
      action = new Runnable() {
        @Override public void run() {
          String url = AppContext.getStringOrError(getActivity(), AppResources.StringRes.web_support_url);
          Intent intent = new Intent(getActivity(), OpenWebView.class);
          intent.putExtra("url", url);
          intent.putExtra("title", AppContext.getStringOrError(getActivity(), AppResources.StringRes.web_support_title));
          getActivity().startActivity(intent);
        }
      };
    } else if (label.equals(resources.getString(AppResources.StringRes.menu_external_link))) {
      action = new Runnable() {
        @Override public void run() {
          String url = AppContext.getStringOrError(getActivity(), AppResources.StringRes.external_link_url);
          // Handed to whichever app on the device handles ACTION_VIEW for this url.
          Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
          getActivity().startActivity(intent);
        }
      };
    }

    return action;
  }

  /**
   * Select specific menu item.
   */
  public void selectItem(String selection) {
    // An empty selection does nothing; a null one would throw here.
    if (selection.isEmpty()) {
      return;
    }

    // Scans every group; each entry whose label equals the selection is shown, and a matching
    // entry without a page ends the search.
    for (String sectionTitle : groupTitles) {
      if (childItems.get(sectionTitle) == null) {
        continue;
      }

      for (MenuItem2 item : childItems.get(sectionTitle)) {
        if (item != null && item.getLabel().equals(selection)) {
          currentFragment = item.getFragment();
          if (currentFragment != null) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(item.getLabel());

            // Unlike the click handler, this path shows the account page without checking the
            // session.
            if (item.getLabel().equals(getString(AppResources.StringRes.menu_account))) {
              showFragment(false);
            } else {
              showFragment(true);
            }
          } else {
            return;
          }
        }
      }
    }
  }

  private void dismissDialog() {
    FragmentNavigator.dismiss(getActivity(), getDialog());
  }

  @Override public void onConfigurationChanged(Configuration newConfig) {
    if (AppConfig.isTablet) {
      if (getDialog() != null) {
        // The window takes 98% of screen width and 90% of screen height before convertSize; a 1000
        // by 800 screen gives 980 and 720.
        int width = (int) (CommonUtil.getScreenWidth(getActivity()) * 0.98F);
        width = CommonUtil.convertSize(width, getActivity());

        int height = (int) (CommonUtil.getScreenHeight(getActivity()) * 0.9F);
        height = CommonUtil.convertSize(height, getActivity());

        getDialog().getWindow().setLayout(width, height);
      }
    }

    super.onConfigurationChanged(newConfig);
  }

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Same sizing as in onConfigurationChanged, applied once the dialog exists.
    if (AppConfig.isTablet) {
      if (getDialog() != null) {
        int width = (int) (CommonUtil.getScreenWidth(getActivity()) * 0.98F);
        width = CommonUtil.convertSize(width, getActivity());

        int height = (int) (CommonUtil.getScreenHeight(getActivity()) * 0.9F);
        height = CommonUtil.convertSize(height, getActivity());

        getDialog().getWindow().setLayout(width, height);
      }
    }
  }

  @Override public void onStop() {
    // The spice manager is asked to stop before the superclass stop runs.
    spiceManager.shouldStop();

    super.onStop();
  }

  /**
   * The parental control item's page. A named class, since the fragment manager adds no anonymous
   * fragment.
   */
  public static class ParentalControlPage extends ParentalControlDialog {
    private final SettingsDialogFragment settings;

    public ParentalControlPage(SettingsDialogFragment settings) {
      super(settings.getActivity(), AppConfig.isTablet, false);
      this.settings = settings;
    }

    @Override public void onPasswordResult(boolean isSuccess) {
      if (!isSuccess) {
        // After a failed password, waits 380 ms on this thread's looper, then returns to the main
        // menu.
        new Handler().postDelayed(new Runnable() {
          @Override public void run() {
            settings.showMainMenu();
          }
        }, 380);
      }
    }

    @Override protected void createContent() {

    }

    @Override public void update(Observable observable, Object data) {

    }
  }
}
