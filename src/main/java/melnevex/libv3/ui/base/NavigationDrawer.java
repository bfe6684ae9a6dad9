/*
 * Builds a sectioned drawer menu and turns taps on it into screen changes. buildSections gives
 * each section its own adapter of TabItem rows, adds a profile header and a strip of shortcut
 * tiles, and joins them in a SectionedAdapter set on the drawer's ListView. Each item is keyed by
 * an int id that selects a flag in setItemState, a drawing branch in bindItemState and an action
 * in handleItemSelected. loadItemStates, applyGuestStates and setSelectedId only change fields;
 * rows show the change once refreshSections or refreshMenu redraws them, and both need setupMenu
 * to have run. Taps act after 350 ms while the drawer closes at once.
 */
package melnevex.libv3.ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

import app.auth.SessionManager;
import app.auth.model.Session;

import melnevex.lib.AnalyticsTracker;
import melnevex.lib.adapter.SectionedAdapter;
import melnevex.lib.app.StorageConfig;
import melnevex.lib.ui.custom.CustomPopup;
import melnevex.library.AppResources.DrawableRes;
import melnevex.library.AppResources.Id;
import melnevex.library.AppResources.Layout;
import melnevex.library.AppResources.StringRes;
import melnevex.libv3.ui.base.dialog.CartDialogFragment;
import melnevex.libv3.ui.base.dialog.UserProfileDialog;
import melnevex.libv3.ui.base.screens.AppStateHolder;
import melnevex.libv3.ui.base.screens.PlaceholderItem;
import melnevex.libv3.ui.base.tabs.TabCallback;
import melnevex.libv3.utilities.OpenWebView;

/**
 * One instance serves one drawer. The constructor only wires the drawer and its click listener;
 * the menu rows exist only after setupMenu builds the adapters, and the visibility flags below
 * decide how each row is drawn each time the list redraws.
 */
public class NavigationDrawer extends PlaceholderItem {

    /**
     * Used for toasts, for starting the web page Activity, for reading its Application to reach
     * the analytics tracker, and as the inflater context for the shortcut tiles.
     */
    private Activity activity;
    /**
     * Used for most string lookups, for inflating the tooltip in itemCallback and for loading the
     * tooltip font from assets.
     */
    private Context context;

    /**
     * The ListView that holds the menu. It is also the view handed to drawerLayout.closeDrawer
     * after every tap, so it must be the drawer child of drawerLayout for the drawer to close.
     */
    private ListView menuList;
    /**
     * Reassigned by every createMenuAdapter call, so after buildSections it holds the last adapter
     * made there, the settings section one; refreshMenu notifies only that adapter.
     */
    private ArrayAdapter<TabItem> menuAdapter;

    /**
     * Null until setupMenu runs buildSectionAdapter; refreshSections dereferences it, so calling
     * that earlier throws a NullPointerException.
     */
    private SectionedAdapter sectionAdapter;
    private DrawerLayout drawerLayout;
    /**
     * Receives the actions that do not switch tabs here: numeric destination codes through
     * navigateTo, screen captions through openScreen and web addresses through openUrl.
     */
    private NavigationListener navigator;
    private FragmentActivity fragmentActivity;
    /**
     * Asked to show the login screen when a logged-out user taps one of the two account items, and
     * handed on to UserProfileDialog.
     */
    private TabCallback tabCallback;

    /**
     * Text for the points line in the profile header; the exact string "0" hides that line on the
     * next redraw.
     */
    private String pointsText = "0";
    /**
     * Text for the level line in the profile header; "0" hides it, and setLevelText also turns
     * "-1" into "0".
     */
    private String levelText = "0";

    /**
     * Id of the highlighted item. It starts at 0, which no menu row in bindItemState uses, so
     * nothing is highlighted until a tap or setSelectedId sets it. Shortcut tiles use 99024,
     * 99025, 99026, 99027, 99050, 99052 and 99053.
     */
    private int selectedId;

    /**
     * Clickable rows of the shortcut tiles, kept so getView can swap their background when
     * selectedId matches: rowPrimary home, rowSecondary browse, rowTertiary inbox, rowQuaternary
     * support, rowQuinary wallet, rowSeptenary profile. Each stays null when its tile flag was
     * false at build time.
     */
    private LinearLayout rowPrimary, rowSecondary, rowTertiary, rowQuaternary, rowQuinary, rowSenary, rowSeptenary;

    /**
     * Created on first use by getHandler, so it binds to the thread of the first tap, which is the
     * UI thread of the click listeners.
     */
    private Handler mainHandler;

    public static String imageSizeQuery = "?width=300&height=300";

    /**
     * Visibility flags, one per menu id, all true until setItemState changes them. bindItemState
     * reads them when drawing rows, and the profile adapter reads the home, browse, support,
     * inbox, profile and wallet ones when it first lays out the shortcut tiles. showWalletItem has
     * no branch in setItemState, so it keeps its initial true.
     */
    private boolean showLoginItem = true,
            showPlaceholderItem = true,
            showExtraItem = true,
            showPromoItem = true,
            showCategoryItem = true,
            showSubscribeItem = true,
            showProfileItem = true,
            showHomeItem = true,
            showBrowseItem = true,
            showWalletItem = true,
            showSupportItem = true,
            showInboxItem = true,
            showHistoryItem = true,
            showFavoriteItem = true,
            showNotifyItem = true,
            showRateItem = true,
            showShareItem = true,
            showWebItem = true,
            showAboutItem = true,
            showTermsItem = true,
            showPrivacyItem = true,
            showFaqItem = true,
            showContactItem = true,
            showSettingsItem = true,
            showDownloadItem = true,
            showLibraryItem = true,
            showSearchItem = true,
            showUpdateItem = true,
            showLogoutItem = true,
            showTestItem = true,
            showLanguageItem = true,
            showDebugItem = true,
            showInternalItem = true,
            showSpareItem = true,
            showAccountItem = true,
            showGiftItem = true,
            showCouponItem = true,
            showVoucherItem = true,
            showBadgeItem = true;

    /**
     * The seven shortcut slots of the menu_shortcuts layout. They are reassigned whenever the
     * profile adapter inflates a fresh layout, so they always point at the most recently built
     * one.
     */
    private LinearLayout sectionFirstBox, sectionSecondBox, sectionThirdBox, sectionFourthBox, sectionFifthBox, sectionSixthBox, sectionSeventhBox;

    /**
     * Shows a tooltip popup anchored on the tapped action view with the caption it was given.
     * bindItemState attaches it only to the account row, together with the account hint caption.
     */
    private TabItemView.OnActionListener itemCallback = new TabItemView.OnActionListener() {
        @Override
        public void onAction(View view, String caption) {

            // A null or empty caption shows nothing rather than an empty popup.
            if (caption == null || caption.isEmpty()) {
                return;
            }

            // Inflated with a null parent, so the tooltip layout's root layout parameters are not
            // applied; the popup supplies the window it sits in.
            View content = LayoutInflater.from(context).inflate(Layout.tooltip, null);
            TextView text = (TextView) content.findViewById(Id.text);
            text.setText(caption);

            // The font is loaded from assets on every tooltip; if fonts/Roboto-Regular.ttf is
            // missing from the app's assets, createFromAsset throws a RuntimeException and no
            // popup appears.
            Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
            text.setTypeface(tf);

            CustomPopup popup = new CustomPopup(view);
            popup.setContent(content);
            popup.show();
        }
    };

    /**
     * Stores every collaborator and installs the drawer shadow and the item click listener. It
     * does not build the menu; setupMenu must be called afterwards, and loadItemStates or
     * applyGuestStates before it if the flags should differ from all true.
     */
    public NavigationDrawer(Activity activity,
                            Context context,
                            DrawerLayout drawerLayout,
                            ListView menuList, NavigationListener navigator,
                            TabCallback tabCallback,
                            FragmentActivity fragmentActivity) {

        this.activity = activity;
        this.menuList = menuList;
        this.drawerLayout = drawerLayout;
        this.context = context;
        this.navigator = navigator;
        this.tabCallback = tabCallback;
        this.fragmentActivity = fragmentActivity;

        // Needs drawerLayout and menuList to be non-null, because setupDrawer calls methods on
        // both straight away.
        setupDrawer();
    }

    /**
     * Sets the drawer's look and the listener for taps on menu rows. Row taps from every section
     * arrive here because all sections share menuList through the SectionedAdapter.
     */
    private void setupDrawer() {
        // The shadow drawable is drawn along the start edge, which is the left edge in
        // left-to-right layouts and the right edge in right-to-left ones.
        drawerLayout.setDrawerShadow(
                DrawableRes.drawer_shadow,
                Gravity.START);

        // A scrim colour of 0 is fully transparent, so the content behind the open drawer is not
        // dimmed.
        drawerLayout.setScrimColor(0);

        menuList.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(
                            final AdapterView<?> adapterView,
                            final View view,
                            final int position,
                            long id) {

                        // The selection is handled 350 ms after the tap, and
                        // drawerLayout.closeDrawer(menuList) below runs right away, before it.
                        getHandler().postDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        handleItemSelected(adapterView, position);
                                    }
                                },
                                350L);

                        drawerLayout.closeDrawer(menuList);
                    }
                });
    }

    /**
     * Lazily creates mainHandler. The no-argument Handler constructor binds to the calling
     * thread's Looper, and every call here comes from a click listener, so posted runnables run on
     * the UI thread.
     */
    private Handler getHandler() {

        if (this.mainHandler == null) {
            this.mainHandler = new Handler();
        }
        return this.mainHandler;
    }

    /**
     * Acts on a tapped row by its TabItem id. Tab items set selectedId, switch the visible tab
     * through FragmentTabs and update the shared title and subtitle; the other ids call the
     * navigator or open a web page. An id with no branch does nothing. The new selectedId reaches
     * the highlight only when the rows are next drawn.
     */
    private void handleItemSelected(AdapterView<?> adapterView, int position) {

        // The cast needs the row at this position to yield a TabItem; the menu adapters' getItem
        // return the entry of their own item list.
        TabItem item = (TabItem) adapterView.getItemAtPosition(position);
        // Login is checked when the delayed runnable runs, 350 ms after the tap, not at the tap
        // itself.
        boolean loginStatus = SessionManager.getInstance().isLoggedIn();

        // Both account items, 99020 and 99044, are gated on login; a logged-out user gets a toast
        // and the login screen, and selectedId stays unchanged.
        if (item.getId() == 99020) {
            if (!loginStatus) {
                Toast.makeText(activity, "Please Login first.", Toast.LENGTH_SHORT).show();
                // showLogin is called with true; what the flag means lies in TabCallback, and the
                // method returns before any title or tab change.
                tabCallback.showLogin(true);
                return;
            }

            // selectedId is written before the tab switch, so any redraw that the switch triggers
            // already highlights this item.
            selectedId = 99020;
            FragmentTabs.setTitleAndShow(context.getString(StringRes.account_tab));
            // The title comes from context and the subtitle from activity resources; both read the
            // same app resources here.
            AppStateHolder.getInstance().getDataProvider().setTitleAndSubtitle(context.getResources().getString(StringRes.login_header), activity.getResources().getString(StringRes.account_label));

        } else if (item.getId() == 99044) {
            if (!loginStatus) {
                Toast.makeText(activity, "Please Login first.", Toast.LENGTH_SHORT).show();
                tabCallback.showLogin(true);
                return;
            }

            selectedId = 99044;
            FragmentTabs.setTitleAndShow(context.getString(StringRes.account_tab));
            AppStateHolder.getInstance().getDataProvider().setTitleAndSubtitle(context.getResources().getString(StringRes.account_header), activity.getResources().getString(StringRes.account_header));

        } else if (item.getId() == 99022) {
            // The promo screen view is sent to analytics under the name "promotional-code" before
            // the tab changes.
            trackScreen(getPromoScreen());

            selectedId = 99022;
            FragmentTabs.setTitleAndShow(context.getString(StringRes.promo_title));
            AppStateHolder.getInstance().getDataProvider().setTitleAndSubtitle(context.getResources().getString(StringRes.promo_header), activity.getResources().getString(StringRes.default_subheader));

        } else if (item.getId() == 99023) {

            selectedId = 99023;
            FragmentTabs.setTitleAndShow(context.getString(StringRes.category_tab));
            AppStateHolder.getInstance().getDataProvider().setTitleAndSubtitle(context.getResources().getString(StringRes.category_header), activity.getResources().getString(StringRes.default_subheader));

        } else if (item.getId() == 99024) {

            selectedId = 99024;
            FragmentTabs.setTitleAndShow(context.getString(StringRes.home_tab));
            AppStateHolder.getInstance().getDataProvider().setTitleAndSubtitle(context.getResources().getString(StringRes.home_header), activity.getResources().getString(StringRes.default_subheader));

        } else if (item.getId() == 99025) {

            selectedId = 99025;
            FragmentTabs.setTitleAndShow(context.getString(StringRes.browse_tab));
            AppStateHolder.getInstance().getDataProvider().setTitleAndSubtitle(context.getResources().getString(StringRes.browse_header), activity.getResources().getString(StringRes.default_subheader));

        } else if (item.getId() == 99026) {

            selectedId = 99026;
            FragmentTabs.setTitleAndShow(context.getString(StringRes.support_tab));
            AppStateHolder.getInstance().getDataProvider().setTitleAndSubtitle(context.getResources().getString(StringRes.support_header), activity.getResources().getString(StringRes.default_subheader));

        } else if (item.getId() == 99027) {

            selectedId = 99027;
            FragmentTabs.setTitleAndShow(context.getString(StringRes.inbox_tab));
            AppStateHolder.getInstance().getDataProvider().setTitleAndSubtitle(context.getResources().getString(StringRes.inbox_header), activity.getResources().getString(StringRes.default_subheader));

        } else if (item.getId() == 99052) {

            selectedId = 99052;
            FragmentTabs.setTitleAndShow(context.getString(StringRes.subscribe_tab));
            AppStateHolder.getInstance().getDataProvider().setTitleAndSubtitle(context.getResources().getString(StringRes.subscribe_header), activity.getResources().getString(StringRes.subscribe_subheader));

        } else if (item.getId() == 99053) {

            selectedId = 99053;
            FragmentTabs.setTitleAndShow(context.getString(StringRes.profile_tab));
            AppStateHolder.getInstance().getDataProvider().setTitleAndSubtitle(context.getResources().getString(StringRes.profile_header), activity.getResources().getString(StringRes.profile_subheader));

        } else if (item.getId() == 99028) {

            selectedId = 99028;
            FragmentTabs.setTitleAndShow(context.getString(StringRes.history_tab));
            AppStateHolder.getInstance().getDataProvider().setTitleAndSubtitle(context.getResources().getString(StringRes.history_header), activity.getResources().getString(StringRes.default_subheader));

        } else if (item.getId() == 99029) {

            selectedId = 99029;
            FragmentTabs.setTitleAndShow(context.getString(StringRes.favorite_tab));
            AppStateHolder.getInstance().getDataProvider().setTitleAndSubtitle(context.getResources().getString(StringRes.favorite_header), activity.getResources().getString(StringRes.default_subheader));

        } else if (item.getId() == 99038) {

            selectedId = 99038;
            FragmentTabs.setTitleAndShow(context.getString(StringRes.download_tab));
            AppStateHolder.getInstance().getDataProvider().setTitleAndSubtitle(context.getResources().getString(StringRes.download_header), activity.getResources().getString(StringRes.default_subheader));

        } else if (item.getId() == 99039) {

            selectedId = 99039;
            FragmentTabs.setTitleAndShow(context.getString(StringRes.library_tab));
            AppStateHolder.getInstance().getDataProvider().setTitleAndSubtitle(context.getResources().getString(StringRes.library_header), activity.getResources().getString(StringRes.default_subheader));

        } else if (item.getId() == 99030) {
            // Items that open screens outside the tabs pass a numeric code to navigateTo; this
            // class never interprets the codes, NavigationListener does.
            navigator.navigateTo(909);

        } else if (item.getId() == 99031) {
            // The rate item only records the selection; it switches no tab and calls no navigator
            // method. Its row is not added by buildSections, so only another source of the id
            // 99031 reaches this.
            selectedId = 99031;

        } else if (item.getId() == 99032) {
            // openScreen receives the localised caption of the item, so the listener matches on
            // display text, which changes with the app language.
            navigator.openScreen(context.getResources().getString(StringRes.share_label));

        } else if (item.getId() == 99040) {
            navigator.openScreen(context.getResources().getString(StringRes.search_label));

        } else if (item.getId() == 99033) {
            // The site, terms and privacy items each start OpenWebView with a "url" extra and a
            // "title" extra, both read from string resources.
            String url = activity.getResources().getString(StringRes.website_url);
            Intent intent = new Intent(activity, OpenWebView.class);
            intent.putExtra("url", url);
            intent.putExtra("title", activity.getApplicationContext().getResources().getString(StringRes.website_title));
            activity.startActivity(intent);

        } else if (item.getId() == 99045) {
            navigator.openScreen(context.getResources().getString(StringRes.about_label));

        } else if (item.getId() == 99046) {
            String url = activity.getResources().getString(StringRes.terms_url);
            Intent intent = new Intent(activity, OpenWebView.class);
            intent.putExtra("url", url);
            intent.putExtra("title", activity.getApplicationContext().getResources().getString(StringRes.terms_title));
            activity.startActivity(intent);

        } else if (item.getId() == 99034) {
            String url = activity.getResources().getString(StringRes.privacy_url);
            Intent intent = new Intent(activity, OpenWebView.class);
            intent.putExtra("url", url);
            intent.putExtra("title", activity.getApplicationContext().getResources().getString(StringRes.privacy_title));
            activity.startActivity(intent);

        } else if (item.getId() == 99042) {
            navigator.navigateTo(918);

        } else if (item.getId() == 99035) {
            // The FAQ screen view is tracked before the destination is chosen, so it is sent on
            // both paths.
            trackScreen(getFaqScreen());

            // StorageConfig.directNavigation picks between an in-app destination code and handing
            // the FAQ web address to the navigator; the contact item below makes the same choice
            // with its own code and address.
            if (StorageConfig.directNavigation) {
                navigator.navigateTo(916);
            } else {
                navigator.openUrl(activity.getResources().getString(StringRes.faq_url));
            }

        } else if (item.getId() == 99036) {
            trackScreen(getSupportScreen());

            if (StorageConfig.directNavigation) {
                navigator.navigateTo(917);
            } else {
                navigator.openUrl(activity.getResources().getString(StringRes.contact_url));
            }

        } else if (item.getId() == 99037) {
            // The settings item tracks a "settings" screen view and clears the shared title; it
            // changes no tab and no selectedId.
            trackScreen(getSettingsScreen());

            AppStateHolder.getInstance().getDataProvider().setTitle("");

        } else if (item.getId() == 99013) {
            navigator.navigateTo(912);

        } else if (item.getId() == 99019) {
            navigator.navigateTo(911);

        } else if (item.getId() == 99043) {
            // The internal test tab uses its tab caption as both the tab name and the subtitle.
            selectedId = 99043;
            FragmentTabs.setTitleAndShow(context.getString(StringRes.internal_test_tab));
            AppStateHolder.getInstance().getDataProvider().setTitleAndSubtitle(context.getResources().getString(StringRes.internal_test_header), activity.getResources().getString(StringRes.internal_test_tab));

        } else if (item.getId() == 99003) {
            navigator.navigateTo(907);

        } else if (item.getId() == 99006) {
            navigator.navigateTo(905);

        } else if (item.getId() == 990041) {
            navigator.navigateTo(919);

        } else if (item.getId() == 99047) {
            navigator.navigateTo(906);

        } else if (item.getId() == 99048) {
            navigator.navigateTo(920);

        } else if (item.getId() == 99049) {
            navigator.navigateTo(921);

        } else if (item.getId() == 99051) {
            navigator.navigateTo(922);

        }
    }

    /**
     * Reads the member session, so its user must already hold a token. Otherwise the calls below
     * throw a NullPointerException.
     */
    public void loadItemStates() {
        // Only writes the show flags through setItemState; nothing is redrawn here, so call
        // refreshSections afterwards for open drawers. Most items follow the static FragmentTabs
        // switches, while the ones set to true or false are fixed for a logged-in member.
        setItemState(99027, FragmentTabs.inboxVisible);
        setItemState(99024, FragmentTabs.homeVisible);
        setItemState(99038, FragmentTabs.downloadVisible);
        setItemState(99039, FragmentTabs.libraryVisible);

        setItemState(99025, FragmentTabs.browseVisible);
        setItemState(99052, FragmentTabs.subscribeVisible);
        setItemState(99053, FragmentTabs.profileVisible);

        boolean spareVisible = FragmentTabs.unusedFlag;
        setItemState(99026, FragmentTabs.supportVisible);
        setItemState(99023, FragmentTabs.categoryVisible);
        setItemState(99028, FragmentTabs.historyVisible);
        setItemState(99022, FragmentTabs.promoVisible);
        setItemState(99029, FragmentTabs.favoriteVisible);
        setItemState(99006, FragmentTabs.logoutVisible);

        // Both account rows stay visible for a member; handleItemSelected still checks login again
        // when they are tapped.
        setItemState(99020, true);
        setItemState(99044, true);

        setItemState(99030, FragmentTabs.notifyVisible);
        setItemState(99031, true);
        setItemState(99040, FragmentTabs.searchVisible);
        setItemState(99032, FragmentTabs.shareVisible);
        setItemState(99033, FragmentTabs.webVisible);
        setItemState(99045, FragmentTabs.aboutVisible);

        setItemState(99046, FragmentTabs.termsVisible);
        setItemState(99034, true);

        setItemState(99042, FragmentTabs.languageVisible);
        setItemState(99035, FragmentTabs.faqVisible);
        setItemState(99036, FragmentTabs.contactVisible);
        // The settings row is hidden for members and guests alike, since both state methods pass
        // false for 99037.
        setItemState(99037, false);

        setItemState(99047, true);
        setItemState(99003, true);
        setItemState(99013, FragmentTabs.testVisible);

        setItemState(99048, true);
        setItemState(99049, true);
        setItemState(99051, true);

        // Internal Test follows the member's test switch. Debug and the 990041 item both follow the
        // app's debug switch.
        boolean debugVisible = melnevex.lib.ookbeeme.service.SessionManager.getInstance().getSession().getUser().getToken().isGlobalTest();
        // StorageConfig.debugEnabled is read once here, so a later change to it takes effect only
        // on the next call to loadItemStates.
        boolean extraVisible = StorageConfig.debugEnabled;

        setItemState(99019, extraVisible);
        setItemState(99043, debugVisible);
        setItemState(990041, extraVisible);
    }

    /**
     * Guest version of loadItemStates that reads no session, so it can run while nobody is logged
     * in. It differs by hiding the update, debug, internal test, extra, coupon, voucher and badge
     * rows; privacy (99034) is not set here and keeps whatever value it last had.
     */
    public void applyGuestStates() {
        setItemState(99027, FragmentTabs.inboxVisible);
        setItemState(99024, FragmentTabs.homeVisible);
        setItemState(99038, FragmentTabs.downloadVisible);
        setItemState(99039, FragmentTabs.libraryVisible);

        setItemState(99025, FragmentTabs.browseVisible);
        setItemState(99052, FragmentTabs.subscribeVisible);
        setItemState(99053, FragmentTabs.profileVisible);

        setItemState(99026, FragmentTabs.supportVisible);
        setItemState(99023, FragmentTabs.categoryVisible);
        setItemState(99028, FragmentTabs.historyVisible);
        setItemState(99022, FragmentTabs.promoVisible);
        setItemState(99029, FragmentTabs.favoriteVisible);
        setItemState(99006, FragmentTabs.logoutVisible);

        // The two account rows stay visible for guests too; tapping them leads to the login prompt
        // in handleItemSelected.
        setItemState(99020, true);
        setItemState(99044, true);

        setItemState(99030, FragmentTabs.notifyVisible);
        setItemState(99031, true);
        setItemState(99040, FragmentTabs.searchVisible);
        setItemState(99032, FragmentTabs.shareVisible);
        setItemState(99033, FragmentTabs.webVisible);
        setItemState(99045, FragmentTabs.aboutVisible);

        setItemState(99046, FragmentTabs.termsVisible);

        setItemState(99042, FragmentTabs.languageVisible);
        setItemState(99035, FragmentTabs.faqVisible);
        setItemState(99036, FragmentTabs.contactVisible);
        setItemState(99037, false);

        setItemState(99047, true);
        setItemState(99003, false);
        setItemState(99013, FragmentTabs.testVisible);

        setItemState(99019, false);
        setItemState(99043, false);
        setItemState(990041, false);

        setItemState(99048, false);
        setItemState(99049, false);
        setItemState(99051, false);
    }

    /**
     * Maps a menu id to its show flag. An id with no branch is ignored without error, and a
     * repeated call simply overwrites the flag. Only fields change; the rows reflect it on their
     * next draw.
     */
    public void setItemState(int itemId, boolean visible) {

        if (itemId == 99020) {
            showLoginItem = visible;

        } else if (itemId == 99044) {
            showAccountItem = visible;

        } else if (itemId == 990041) {
            // 990041 is checked in the same chain as the five-digit ids; its extra digit keeps it
            // apart from 99041, which has no branch.
            showExtraItem = visible;

        } else if (itemId == 99022) {
            showPromoItem = visible;

        } else if (itemId == 99023) {
            showCategoryItem = visible;

        } else if (itemId == 99024) {
            showHomeItem = visible;

        } else if (itemId == 99025) {
            showBrowseItem = visible;
        } else if (itemId == 99052) {
            showSubscribeItem = visible;
        } else if (itemId == 99053) {
            showProfileItem = visible;

        } else if (itemId == 99026) {
            showSupportItem = visible;
        } else if (itemId == 99027) {
            showInboxItem = visible;
        } else if (itemId == 99028) {
            showHistoryItem = visible;
        } else if (itemId == 99029) {
            showFavoriteItem = visible;

        } else if (itemId == 99038) {
            showDownloadItem = visible;
        } else if (itemId == 99039) {
            showLibraryItem = visible;
        } else if (itemId == 99030) {
            showNotifyItem = visible;
        } else if (itemId == 99031) {
            showRateItem = visible;
        } else if (itemId == 99032) {
            showShareItem = visible;
        } else if (itemId == 99040) {
            showSearchItem = visible;
        } else if (itemId == 99033) {
            showWebItem = visible;

        } else if (itemId == 99045) {
            showAboutItem = visible;
        } else if (itemId == 99046) {
            showTermsItem = visible;
        } else if (itemId == 99034) {
            showPrivacyItem = visible;

        } else if (itemId == 99042) {
            showLanguageItem = visible;
        } else if (itemId == 99035) {
            showFaqItem = visible;
        } else if (itemId == 99036) {
            showContactItem = visible;
        } else if (itemId == 99037) {
            showSettingsItem = visible;

        } else if (itemId == 99013) {
            showTestItem = visible;
        } else if (itemId == 99003) {
            showUpdateItem = visible;
        } else if (itemId == 99006) {
            showLogoutItem = visible;
        } else if (itemId == 99019) {
            showDebugItem = visible;

        } else if (itemId == 99043) {
            showInternalItem = visible;

        } else if (itemId == 99047) {
            showGiftItem = visible;
        } else if (itemId == 99048) {
            showCouponItem = visible;
        } else if (itemId == 99049) {
            showVoucherItem = visible;
        } else if (itemId == 99051) {
            showBadgeItem = visible;
        }
    }

    /**
     * Builds every section adapter and sets the combined adapter on menuList. Calling it again
     * builds fresh adapters and replaces the old ones, including menuAdapter and sectionAdapter.
     */
    public void setupMenu() {
        buildSections(activity, menuList, context);
    }

    /**
     * Notifies only the adapter held in menuAdapter, the last one createMenuAdapter made; the
     * other sections redraw through refreshSections. Throws a NullPointerException before
     * setupMenu.
     */
    public void refreshMenu() {
        menuAdapter.notifyDataSetChanged();
    }

    /**
     * Notifies the combined adapter so every visible row, header and tile is drawn again with the
     * current flags, selectedId and texts.
     */
    public void refreshSections() {
        sectionAdapter.notifyDataSetChanged();
    }

    /**
     * Creates one list of TabItem per section, wraps each in an adapter and adds them to a new
     * SectionedAdapter in a fixed order. The order of items in each list is their order on screen,
     * and each id must have a branch in setItemState and bindItemState or it is drawn with
     * showOverlay and ignores the flags.
     */
    private ListView buildSections(final Activity activity, final ListView menuItem, final Context context) {

        // Account Section
        List<TabItem> accountItems = new ArrayList<>();
        // The account section holds only the 99044 item, the row that bindItemState gives a hint
        // action with a tooltip.
        accountItems.add(new TabItem(99044, DrawableRes.ic_account, context.getResources().getString(StringRes.account_label), false));

        // Profile Section
        List<TabItem> profileItems = new ArrayList<>();
        // Placeholder entry with id 0 and no caption; it only makes the profile section count one
        // row, which createProfileAdapter draws as the shortcut tiles.
        profileItems.add(new TabItem(0, DrawableRes.ic_badge, "", false));

        // Main Section
        List<TabItem> mainItems = new ArrayList<>();
        mainItems.add(new TabItem(99022, DrawableRes.ic_promo, context.getResources().getString(StringRes.promo_label), false));
        mainItems.add(new TabItem(99023, DrawableRes.ic_category, context.getResources().getString(StringRes.category_label), false));
        mainItems.add(new TabItem(99028, DrawableRes.ic_history, context.getResources().getString(StringRes.history_label), false));
        mainItems.add(new TabItem(99029, DrawableRes.ic_favorite, context.getResources().getString(StringRes.favorite_label), false));
        mainItems.add(new TabItem(99039, DrawableRes.ic_library, context.getResources().getString(StringRes.library_label), false));
        mainItems.add(new TabItem(99038, DrawableRes.ic_download, context.getResources().getString(StringRes.download_label), false));

        // Coupon, voucher and badge rows are shown for members and hidden for guests by the state
        // methods.
        mainItems.add(new TabItem(99048, DrawableRes.ic_coupon, context.getResources().getString(StringRes.coupon_label), false));
        mainItems.add(new TabItem(99049, DrawableRes.ic_voucher, context.getResources().getString(StringRes.voucher_label), false));
        mainItems.add(new TabItem(99051, DrawableRes.ic_badge, context.getResources().getString(StringRes.badge_label), false));

        // The cart row is the only one built with true as its last argument; bindItemState also
        // gives it the cart item count badge.
        mainItems.add(new TabItem(99013, DrawableRes.ic_cart, context.getResources().getString(StringRes.cart_label), true));
        mainItems.add(new TabItem(99003, DrawableRes.ic_update, context.getResources().getString(StringRes.update_label), false));
        mainItems.add(new TabItem(99006, DrawableRes.ic_logout, context.getResources().getString(StringRes.logout_label), false));

        // Promo Section
        List<TabItem> promoItems = new ArrayList<>();
        promoItems.add(new TabItem(99030, DrawableRes.ic_notification, context.getResources().getString(StringRes.notification_label), false));

        // Tools Section
        List<TabItem> toolsItems = new ArrayList<>();
        toolsItems.add(new TabItem(99040, DrawableRes.ic_search, context.getResources().getString(StringRes.search_label), false));
        toolsItems.add(new TabItem(99032, DrawableRes.ic_share, context.getResources().getString(StringRes.share_label), false));
        toolsItems.add(new TabItem(99033, DrawableRes.ic_website, context.getResources().getString(StringRes.website_title), false));
        toolsItems.add(new TabItem(99045, DrawableRes.ic_about, context.getResources().getString(StringRes.about_label), false));
        toolsItems.add(new TabItem(99046, DrawableRes.ic_terms, context.getResources().getString(StringRes.terms_title), false));

        // Settings Section
        List<TabItem> settingsItems = new ArrayList<>();
        settingsItems.add(new TabItem(99042, DrawableRes.ic_language, context.getResources().getString(StringRes.language_label), false));
        settingsItems.add(new TabItem(99035, DrawableRes.ic_faq, context.getResources().getString(StringRes.faq_label), false));
        settingsItems.add(new TabItem(99036, DrawableRes.ic_contact, context.getResources().getString(StringRes.contact_label), false));
        settingsItems.add(new TabItem(99037, DrawableRes.ic_settings, context.getResources().getString(StringRes.settings_label), false));
        settingsItems.add(new TabItem(99047, DrawableRes.ic_gift, context.getResources().getString(StringRes.gift_label), false));

        // These two captions are written inline instead of read from string resources, so they
        // stay in English in every locale.
        settingsItems.add(new TabItem(99043, DrawableRes.ic_settings, "Internal Test", false));
        settingsItems.add(new TabItem(99019, DrawableRes.ic_settings, "Debug", false));
        settingsItems.add(new TabItem(990041, DrawableRes.ic_extra, context.getResources().getString(StringRes.extra_label), false));

        // Each createMenuAdapter call overwrites menuAdapter; after the five calls here it holds
        // settingsAdapter.
        ArrayAdapter<TabItem> accountAdapter = createMenuAdapter(activity, accountItems);
        ArrayAdapter<TabItem> mainAdapter = createMenuAdapter(activity, mainItems);

        ArrayAdapter<TabItem> promoAdapter = createMenuAdapter(activity, promoItems);
        ArrayAdapter<TabItem> toolsAdapter = createMenuAdapter(activity, toolsItems);

        ArrayAdapter<TabItem> settingsAdapter = createMenuAdapter(activity, settingsItems);
        // The profile adapter does not use the TabItem rows it holds to draw text; it draws the
        // shortcut strip instead.
        ArrayAdapter<TabItem> profileAdapter = createProfileAdapter(activity, profileItems);

        // Must come before the addSection calls, because it replaces sectionAdapter with a new,
        // empty one.
        buildSectionAdapter();

        sectionAdapter.addSection(context.getResources().getString(StringRes.account_section), accountAdapter);
        sectionAdapter.addSection(context.getResources().getString(StringRes.profile_section), profileAdapter);
        // The main section is added with an empty caption, and the header getView hides the title
        // and its container for an empty caption.
        sectionAdapter.addSection("", mainAdapter);

        // The promo and tools sections are added only when their FragmentTabs switches are on at
        // build time; flipping a switch later needs setupMenu again.
        if (FragmentTabs.promoSectionVisible) {
            sectionAdapter.addSection(context.getResources().getString(StringRes.promo_title), promoAdapter);
        }

        if (FragmentTabs.toolsSectionVisible) {
            sectionAdapter.addSection(context.getResources().getString(StringRes.tools_section), toolsAdapter);
        }

        sectionAdapter.addSection(context.getResources().getString(StringRes.settings_section), settingsAdapter);

        // The combined adapter becomes the list's adapter, so handleItemSelected reads rows
        // through it.
        menuItem.setAdapter(sectionAdapter);

        return menuItem;
    }

    /**
     * Stored only; the header shows the new value once the list redraws, for example after
     * refreshSections. A null value would make the header's equals check throw.
     */
    public void setPointsText(String pointsText) {
        this.pointsText = pointsText;
    }

    public String getPointsText() {
        return this.pointsText;
    }

    /**
     * Calls equals on text, so text must not be null. For example "-1" is stored as "0" and hides
     * the level line, while "7" is stored and shown as is.
     */
    public void setLevelText(String text) {
        this.levelText = text.equals("-1") ? "0" : text;
    }

    /**
     * Creates the SectionedAdapter with a header adapter whose getView draws the profile header at
     * position 0 and a plain section title at other positions.
     */
    private void buildSectionAdapter() {

        // Layout.menu_section_header is passed as the item resource, but getView is overridden and
        // inflates its layouts itself.
        sectionAdapter = new SectionedAdapter(activity, new ArrayAdapter<String>(activity, Layout.menu_section_header) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                View subItem;

                // Position 0 inflates a new profile header on every call, ignoring convertView, so
                // its listeners and texts are rebuilt from the current fields each time it is
                // drawn.
                if (position == 0) {
                    subItem = View.inflate(getContext(), Layout.menu_profile_header, null);

                    final ImageView menuAvatar = (ImageView) subItem.findViewById(Id.avatar);
                    final TextView menuName = (TextView) subItem.findViewById(Id.name);
                    final TextView menuEmail = (TextView) subItem.findViewById(Id.email);
                    final TextView menuEXP = (TextView) subItem.findViewById(Id.points);
                    final TextView menuLevel = (TextView) subItem.findViewById(Id.level);
                    final TextView menuLogin = (TextView) subItem.findViewById(Id.login_prompt);
                    final TextView menuUid = (TextView) subItem.findViewById(Id.uid);

                    final LinearLayout profileRow = (LinearLayout) subItem.findViewById(Id.profile_row);
                    // The profile row closes the drawer at once and acts 350 ms later, like the
                    // other taps.
                    profileRow.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    getHandler().postDelayed(
                                            new Runnable() {
                                                @Override
                                                public void run() {

                                                    // A logged-out user is sent to destination code 901
                                                    // instead of the profile dialog.
                                                    if (!SessionManager.getInstance().isLoggedIn()) {
                                                        navigator.navigateTo(901);
                                                        return;
                                                    }

                                                    UserProfileDialog dialog = new UserProfileDialog(activity, tabCallback, false);
                                                    // The dialog is shown with the support fragment
                                                    // manager of fragmentActivity under a fixed tag.
                                                    dialog.show(fragmentActivity.getSupportFragmentManager(), "USER_PROFILE_DIALOG_FRAGMENT_TAG");
                                                }
                                            },
                                            350L);

                                    drawerLayout.closeDrawer(menuList);
                                }
                            });

                    final RelativeLayout fbRow = (RelativeLayout) subItem.findViewById(Id.header_second_action);
                    final RelativeLayout faRow = (RelativeLayout) subItem.findViewById(Id.header_first_action);

                    // Visibility of the two header action rows follows the static FragmentTabs
                    // switches read at draw time.
                    if (FragmentTabs.fbRowVisible) {
                        fbRow.setVisibility(View.VISIBLE);
                    } else {
                        fbRow.setVisibility(View.GONE);
                    }
                    if (FragmentTabs.faRowVisible) {
                        faRow.setVisibility(View.VISIBLE);
                    } else {
                        faRow.setVisibility(View.GONE);
                    }

                    // Both header actions share menuClickListener, which tells them apart by view
                    // id and sends codes 914 and 915.
                    fbRow.setOnClickListener(menuClickListener);
                    faRow.setOnClickListener(menuClickListener);

                    // Points are hidden when the text is exactly "0"; for example "0" hides the
                    // line while "00" or "120" shows it, since the check is a string match, not a
                    // numeric one.
                    if (pointsText.equals("0")) {
                        menuEXP.setVisibility(View.GONE);
                        menuEXP.setText(pointsText);

                    } else {
                        menuEXP.setVisibility(View.VISIBLE);
                        menuEXP.setText(pointsText);
                    }

                    // The same string match for the level; "0" also results from
                    // setLevelText("-1").
                    if (levelText.equals("0")) {
                        menuLevel.setVisibility(View.GONE);
                        menuLevel.setText(levelText);

                    } else {
                        menuLevel.setVisibility(View.VISIBLE);
                        menuLevel.setText(levelText);
                    }

                    String accountName = "", accountEmail = "";

                    // The name is read before the session null check below, so getSession and
                    // getProfile must return objects here.
                    accountName = SessionManager.getInstance().getSession().getProfile().getName();

                    // The exact name "Guest" marks a logged-out header: the email and uid lines
                    // hide and the login prompt shows.
                    if ("Guest".equals(accountName)) {
                        // logout
                        menuEmail.setVisibility(View.GONE);
                        menuLogin.setVisibility(View.VISIBLE);
                        menuUid.setVisibility(View.GONE);

                    } else {
                        // login
                        Session session = SessionManager.getInstance().getSession();
                        // For a member both name and email are read again from the same session,
                        // and the empty defaults stay if the session or its profile is null.
                        if (session != null && session.getProfile() != null) {

                            accountName = session.getProfile().getName();
                            accountEmail = session.getProfile().getEmail();
                        }

                        menuUid.setVisibility(View.VISIBLE);
                        menuEmail.setVisibility(View.VISIBLE);
                        menuLogin.setVisibility(View.GONE);
                    }

                    // For a guest accountEmail is still empty, so the hidden uid view gets an
                    // empty string and the name line shows "Guest".
                    menuUid.setText(accountEmail);
                    menuName.setText(accountName);

                } else {
                    // Non-zero positions inflate the plain section header, again without reusing
                    // convertView.
                    subItem = View.inflate(getContext(), Layout.menu_section_header, null);
                }

                // getItem calls String.isEmpty below, so a null caption at this position would
                // throw.
                String caption = getItem(position);
                TextView mainCaption = (TextView) subItem.findViewById(Id.section_title);
                LinearLayout seenLayout = (LinearLayout) subItem.findViewById(Id.section_title_container);

                // An empty caption hides both the title and its container, leaving the header with
                // no visible title.
                if (!caption.isEmpty()) {
                    mainCaption.setText(caption);
                } else {
                    seenLayout.setVisibility(View.GONE);
                    mainCaption.setVisibility(View.GONE);
                }

                return subItem;
            }
        });
    }

    /**
     * Draws one menu row's state from its id: the matching show flag chooses showOverlay or
     * hideOverlay, the account row gets its hint action and the cart row its badge. After that the
     * selection check sets the highlight colour or the default background, so every row is reset
     * on reuse.
     */
    private void bindItemState(TabItemView tabView, int id) {

        if (id == 99020) {
            if (showLoginItem) {
                tabView.showOverlay();
            } else {
                tabView.hideOverlay();
            }

        } else if (id == 99044) {

            if (showAccountItem) {
                tabView.showOverlay();

                // The account hint action and tooltip are turned on only while the account flag is
                // true; createMenuAdapter turns the action off before every bind.
                tabView.setActionVisible(true, context.getString(StringRes.account_hint));
                tabView.setActionListener(itemCallback);

            } else {
                tabView.hideOverlay();
            }

        } else if (id == 990041) {

            if (showExtraItem) {
                tabView.showOverlay();
            } else {
                tabView.hideOverlay();
            }

        } else if (id == 99022) {

            if (showPromoItem) {
                tabView.showOverlay();
            } else {
                tabView.hideOverlay();
            }

        } else if (id == 99023) {

            if (showCategoryItem) {
                tabView.showOverlay();
            } else {
                tabView.hideOverlay();
            }

        } else if (id == 99024) {

            if (showHomeItem) {
                tabView.showOverlay();
            } else {
                tabView.hideOverlay();
            }
        } else if (id == 99025) {

            if (showBrowseItem) {
                tabView.showOverlay();
            } else {
                tabView.hideOverlay();
            }

        } else if (id == 99052) {

            if (showSubscribeItem) {
                tabView.showOverlay();
            } else {
                tabView.hideOverlay();
            }

        } else if (id == 99053) {

            if (showProfileItem) {
                tabView.showOverlay();
            } else {
                tabView.hideOverlay();
            }

        } else if (id == 99026) {

            if (showSupportItem) {
                tabView.showOverlay();
            } else {
                tabView.hideOverlay();
            }
        } else if (id == 99027) {

            if (showInboxItem) {
                tabView.showOverlay();
            } else {
                tabView.hideOverlay();
            }
        } else if (id == 99028) {

            if (showHistoryItem) {
                tabView.showOverlay();
            } else {
                tabView.hideOverlay();
            }

        } else if (id == 99029) {

            if (showFavoriteItem) {
                tabView.showOverlay();
            } else {
                tabView.hideOverlay();
            }

        } else if (id == 99038) {

            if (showDownloadItem) {
                tabView.showOverlay();
            } else {
                tabView.hideOverlay();
            }
        } else if (id == 99039) {

            if (showLibraryItem) {
                tabView.showOverlay();
            } else {
                tabView.hideOverlay();
            }
        } else if (id == 99030) {

            if (showNotifyItem) {
                tabView.showOverlay();
            } else {
                tabView.hideOverlay();
            }
        } else if (id == 99031) {

            if (showRateItem) {
                tabView.showOverlay();
            } else {
                tabView.hideOverlay();
            }
        } else if (id == 99040) {

            if (showSearchItem) {
                tabView.showOverlay();
            } else {
                tabView.hideOverlay();
            }

        } else if (id == 99032) {

            if (showShareItem) {
                tabView.showOverlay();
            } else {
                tabView.hideOverlay();
            }
        } else if (id == 99033) {

            if (showWebItem) {
                tabView.showOverlay();
            } else {
                tabView.hideOverlay();
            }
        } else if (id == 99045) {

            if (showAboutItem) {
                tabView.showOverlay();
            } else {
                tabView.hideOverlay();
            }

        } else if (id == 99046) {

            if (showTermsItem) {
                tabView.showOverlay();
            } else {
                tabView.hideOverlay();
            }
        } else if (id == 99034) {

            if (showPrivacyItem) {
                tabView.showOverlay();
            } else {
                tabView.hideOverlay();
            }

        } else if (id == 99042) {

            if (showLanguageItem) {
                tabView.showOverlay();
            } else {
                tabView.hideOverlay();
            }
        } else if (id == 99035) {

            if (showFaqItem) {
                tabView.showOverlay();
            } else {
                tabView.hideOverlay();
            }
        } else if (id == 99036) {

            if (showContactItem) {
                tabView.showOverlay();
            } else {
                tabView.hideOverlay();
            }
        } else if (id == 99037) {

            if (showSettingsItem) {
                tabView.showOverlay();
            } else {
                tabView.hideOverlay();
            }

        } else if (id == 99047) {
            if (showGiftItem) {
                tabView.showOverlay();
            } else {
                tabView.hideOverlay();
            }

        } else if (id == 99003) {
            if (showUpdateItem) {
                tabView.showOverlay();
            } else {
                tabView.hideOverlay();
            }

        } else if (id == 99006) {
            if (showLogoutItem) {
                tabView.showOverlay();
            } else {
                tabView.hideOverlay();
            }

        } else if (id == 99013) {
            if (showTestItem) {
                tabView.showOverlay();
            } else {
                tabView.hideOverlay();
            }

            // badge to indicate cart items
            int cartId = CartDialogFragment.CartStore.getItems().size();
            if (cartId != 0) {
                tabView.setBadge(String.valueOf(cartId));
            } else {
                tabView.hideBadge();
            }

        } else if (id == 99019) {
            if (showDebugItem) {
                tabView.showOverlay();
            } else {
                tabView.hideOverlay();
            }
        } else if (id == 99043) {
            if (showInternalItem) {
                tabView.showOverlay();
            } else {
                tabView.hideOverlay();
            }

        } else if (id == 99048) {
            if (showCouponItem) {
                tabView.showOverlay();
            } else {
                tabView.hideOverlay();
            }

        } else if (id == 99051) {
            if (showBadgeItem) {
                tabView.showOverlay();
            } else {
                tabView.hideOverlay();
            }

        } else if (id == 99049) {
            if (showVoucherItem) {
                tabView.showOverlay();
            } else {
                tabView.hideOverlay();
            }

        } else {
            tabView.showOverlay();
        }

        // Runs for every id, so a reused row that was highlighted before loses the highlight when
        // it now shows another item.
        if (selectedId == id) {
            tabView.setOverlayColor();
        } else {
            tabView.setDefaultBackground();
        }
    }

    /**
     * Stores the id to highlight; rows and tiles pick it up only when redrawn, so call
     * refreshSections afterwards to see it.
     */
    public void setSelectedId(int hilightId) {
        this.selectedId = hilightId;
    }

    /**
     * Wraps a fixed item list in an ArrayAdapter whose count, items and views all come from that
     * list rather than from ArrayAdapter's own storage. Each call also overwrites menuAdapter with
     * the adapter it returns.
     */
    private ArrayAdapter<TabItem> createMenuAdapter(Context context, final List<TabItem> items) {

        // A raw ArrayAdapter with resource 0; the resource is never used because getView builds a
        // TabItemView itself.
        menuAdapter = new ArrayAdapter(context, 0) {

            @Override
            public Object getItem(int position) {
                return getTabItem(position);
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {

                TabItemView tabItemView;

                // A recycled view is cast to TabItemView, which works as long as this adapter only
                // gets back views it created.
                if (convertView == null) {
                    tabItemView = new TabItemView(getContext());
                    convertView = tabItemView;

                } else {
                    tabItemView = (TabItemView) convertView;
                }

                // bind fills the row from its TabItem before the title colour and the state are
                // applied on top.
                tabItemView.bind(getTabItem(position));

                TextView titleView = (TextView) convertView.findViewById(Id.item_title);
                // The title is forced to white after bind, overriding whatever colour bind or the
                // layout set.
                titleView.setTextColor(Color.parseColor("#ffffff"));

                // The action is cleared first because a recycled view may still carry the account
                // row's hint action; bindItemState turns it on again only for the account id.
                tabItemView.setActionVisible(false, "");
                bindItemState(tabItemView, items.get(position).getId());

                return tabItemView;
            }

            @Override
            public int getCount() {
                return items.size();
            }

            public TabItem getTabItem(int position) {
                return items.get(position);
            }
        };

        return menuAdapter;
    }

    /**
     * Draws the single profile row as a strip of up to seven shortcut slots. The slots are filled
     * once, when a fresh menu_shortcuts layout is inflated, from the show flags at that moment;
     * later calls with a recycled view only update the tile highlights.
     */
    private ArrayAdapter<TabItem> createProfileAdapter(Context context, final List<TabItem> items) {

        return new ArrayAdapter(context, 0) {

            @Override
            public Object getItem(int position) {
                return getTabItem(position);
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {

                int i = 0;
                // Slot filling and click binding happen only for a fresh view, so flag changes
                // after the first build show only if the list inflates this layout again.
                if (convertView == null) {
                    convertView = View.inflate(getContext(), Layout.menu_shortcuts, null);
                    //Section-1
                    sectionFirstBox = (LinearLayout) convertView.findViewById(Id.shortcut_slot_1);
                    //Section-2
                    sectionSecondBox = (LinearLayout) convertView.findViewById(Id.shortcut_slot_2);
                    //Section-3
                    sectionThirdBox = (LinearLayout) convertView.findViewById(Id.shortcut_slot_3);
                    //Section-4
                    sectionFourthBox = (LinearLayout) convertView.findViewById(Id.shortcut_slot_4);
                    //Section-5
                    sectionFifthBox = (LinearLayout) convertView.findViewById(Id.shortcut_slot_5);
                    //Section-6
                    sectionSixthBox = (LinearLayout) convertView.findViewById(Id.shortcut_slot_6);
                    //Section-7
                    sectionSeventhBox = (LinearLayout) convertView.findViewById(Id.shortcut_slot_7);

                    // One LayoutParams object is shared by all six tiles; setMargins takes pixels,
                    // so the 15 margins are not scaled for screen density.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT);
                    params.setMargins(15, 15, 15, 15);

                    // test1View holds the wallet tile, test2View home, test3View browse, test4View
                    // inbox, walletView support and accountView profile; the placement flags below
                    // use the same names.
                    final View test1View = LayoutInflater.from(activity).inflate(Layout.shortcut_wallet, null);
                    test1View.setLayoutParams(params);

                    final View test2View = LayoutInflater.from(activity).inflate(Layout.shortcut_home, null);
                    test2View.setLayoutParams(params);

                    final View test3View = LayoutInflater.from(activity).inflate(Layout.shortcut_browse, null);
                    test3View.setLayoutParams(params);

                    final View test4View = LayoutInflater.from(activity).inflate(Layout.shortcut_inbox, null);
                    test4View.setLayoutParams(params);

                    final View walletView = LayoutInflater.from(activity).inflate(Layout.shortcut_support, null);
                    walletView.setLayoutParams(params);

                    final View accountView = LayoutInflater.from(activity).inflate(Layout.shortcut_profile, null);
                    accountView.setLayoutParams(params);

                    // each slot takes the first enabled shortcut that is not placed yet, or hides itself
                    boolean test1Row = false, test2Row = false, test3Row = false, test4Row = false, walletRow = false, accountRow = false;
                    // Worked case: with wallet and browse enabled and home, support, inbox and
                    // profile disabled, slot 1 takes wallet, slot 2 skips wallet as placed and
                    // takes browse, and slots 3 to 7 find nothing left and are hidden. The placed
                    // flags keep a tile from being added twice, since a view can have only one
                    // parent.
                    for (i = 1; i <= 7; i++) {
                        // Slot 1 needs no placed checks because nothing has been placed before it.
                        if (i == 1) {
                            if (showWalletItem) {
                                sectionFirstBox.addView(test1View);
                                test1Row = true;
                            } else if (showHomeItem) {
                                sectionFirstBox.addView(test2View);
                                test2Row = true;
                            } else if (showBrowseItem) {
                                sectionFirstBox.addView(test3View);
                                test3Row = true;
                            } else if (showSupportItem) {
                                sectionFirstBox.addView(walletView);
                                walletRow = true;
                            } else if (showInboxItem) {
                                sectionFirstBox.addView(test4View);
                                test4Row = true;
                            } else if (showProfileItem) {
                                sectionFirstBox.addView(accountView);
                                accountRow = true;
                            } else {
                                // With every tile flag false, the first slot and then all later
                                // ones are hidden and the strip shows nothing.
                                sectionFirstBox.setVisibility(View.GONE);
                            }
                        } else if (i == 2) {
                            if (showWalletItem && test1Row == false) {
                                sectionSecondBox.addView(test1View);
                                test1Row = true;
                            } else if (showHomeItem && test2Row == false) {
                                sectionSecondBox.addView(test2View);
                                test2Row = true;
                            } else if (showBrowseItem && test3Row == false) {
                                sectionSecondBox.addView(test3View);
                                test3Row = true;
                            } else if (showSupportItem && walletRow == false) {
                                sectionSecondBox.addView(walletView);
                                walletRow = true;
                            } else if (showInboxItem && test4Row == false) {
                                sectionSecondBox.addView(test4View);
                                test4Row = true;
                            } else if (showProfileItem && accountRow == false) {
                                sectionSecondBox.addView(accountView);
                                accountRow = true;
                            } else {
                                sectionSecondBox.setVisibility(View.GONE);
                            }
                        } else if (i == 3) {
                            if (showWalletItem && test1Row == false) {
                                sectionThirdBox.addView(test1View);
                                test1Row = true;
                            } else if (showHomeItem && test2Row == false) {
                                sectionThirdBox.addView(test2View);
                                test2Row = true;
                            } else if (showBrowseItem && test3Row == false) {
                                sectionThirdBox.addView(test3View);
                                test3Row = true;
                            } else if (showSupportItem && walletRow == false) {
                                sectionThirdBox.addView(walletView);
                                walletRow = true;
                            } else if (showInboxItem && test4Row == false) {
                                sectionThirdBox.addView(test4View);
                                test4Row = true;
                            } else if (showProfileItem && accountRow == false) {
                                sectionThirdBox.addView(accountView);
                                accountRow = true;
                            } else {
                                sectionThirdBox.setVisibility(View.GONE);
                            }
                        } else if (i == 4) {
                            if (showWalletItem && test1Row == false) {
                                sectionFourthBox.addView(test1View);
                                test1Row = true;
                            } else if (showHomeItem && test2Row == false) {
                                sectionFourthBox.addView(test2View);
                                test2Row = true;
                            } else if (showBrowseItem && test3Row == false) {
                                sectionFourthBox.addView(test3View);
                                test3Row = true;
                            } else if (showSupportItem && walletRow == false) {
                                sectionFourthBox.addView(walletView);
                                walletRow = true;
                            } else if (showInboxItem && test4Row == false) {
                                sectionFourthBox.addView(test4View);
                                test4Row = true;
                            } else if (showProfileItem && accountRow == false) {
                                sectionFourthBox.addView(accountView);
                                accountRow = true;
                            } else {
                                sectionFourthBox.setVisibility(View.GONE);
                            }
                        } else if (i == 5) {
                            if (showWalletItem && test1Row == false) {
                                sectionFifthBox.addView(test1View);
                                test1Row = true;
                            } else if (showHomeItem && test2Row == false) {
                                sectionFifthBox.addView(test2View);
                                test2Row = true;
                            } else if (showBrowseItem && test3Row == false) {
                                sectionFifthBox.addView(test3View);
                                test3Row = true;
                            } else if (showSupportItem && walletRow == false) {
                                sectionFifthBox.addView(walletView);
                                walletRow = true;
                            } else if (showInboxItem && test4Row == false) {
                                sectionFifthBox.addView(test4View);
                                test4Row = true;
                            } else if (showProfileItem && accountRow == false) {
                                sectionFifthBox.addView(accountView);
                                accountRow = true;
                            } else {
                                sectionFifthBox.setVisibility(View.GONE);
                            }
                        } else if (i == 6) {
                            if (showWalletItem && test1Row == false) {
                                sectionSixthBox.addView(test1View);
                                test1Row = true;
                            } else if (showHomeItem && test2Row == false) {
                                sectionSixthBox.addView(test2View);
                                test2Row = true;
                            } else if (showBrowseItem && test3Row == false) {
                                sectionSixthBox.addView(test3View);
                                test3Row = true;
                            } else if (showSupportItem && walletRow == false) {
                                sectionSixthBox.addView(walletView);
                                walletRow = true;
                            } else if (showInboxItem && test4Row == false) {
                                sectionSixthBox.addView(test4View);
                                test4Row = true;
                            } else if (showProfileItem && accountRow == false) {
                                sectionSixthBox.addView(accountView);
                                accountRow = true;
                            } else {
                                sectionSixthBox.setVisibility(View.GONE);
                            }
                        }
                        else if(i == 7){
                            // There are only six tiles and each slot places at most one, so by
                            // this slot every enabled tile is placed and this slot always reaches
                            // its hiding branch.
                            if(showWalletItem && test1Row == false) {
                                sectionSeventhBox.addView(test1View);
                                test1Row = true;
                            }
                            else if(showHomeItem && test2Row == false) {
                                sectionSeventhBox.addView(test2View);
                                test2Row = true;
                            }
                            else if(showBrowseItem && test3Row == false) {
                                sectionSeventhBox.addView(test3View);
                                test3Row = true;
                            }
                            else if(showSupportItem && walletRow == false) {
                                sectionSeventhBox.addView(walletView);
                                walletRow = true;
                            }
                            else if(showInboxItem && test4Row == false) {
                                sectionSeventhBox.addView(test4View);
                                test4Row = true;
                            }
                            else if(showProfileItem && accountRow == false) {
                                sectionSeventhBox.addView(accountView);
                                accountRow = true;
                            }
                            else {
                                sectionSeventhBox.setVisibility(View.GONE);
                            }
                        }
                    }

                    // Click rows are looked up only after placement, because findViewById searches
                    // the tiles just added under convertView; an enabled tile is always placed, so
                    // the lookup finds it.
                    if (showWalletItem) {
                        // The wallet row is bound whenever showWalletItem is true, which
                        // setItemState cannot change.
                        rowQuinary = (LinearLayout) convertView.findViewById(Id.shortcut_wallet);
                        rowQuinary.setOnClickListener(menuClickListener);
                    }

                    if (showHomeItem) {
                        rowPrimary = (LinearLayout) convertView.findViewById(Id.shortcut_home);
                        rowPrimary.setOnClickListener(menuClickListener);
                    }

                    if (showBrowseItem) {
                        rowSecondary = (LinearLayout) convertView.findViewById(Id.shortcut_browse);
                        rowSecondary.setOnClickListener(menuClickListener);
                    }

                    if (showSupportItem) {
                        rowQuaternary = (LinearLayout) convertView.findViewById(Id.shortcut_support);
                        rowQuaternary.setOnClickListener(menuClickListener);
                    }

                    if (showInboxItem) {
                        rowTertiary = (LinearLayout) convertView.findViewById(Id.shortcut_inbox);
                        rowTertiary.setOnClickListener(menuClickListener);
                    }

                    if (showProfileItem) {
                        rowSeptenary = (LinearLayout) convertView.findViewById(Id.shortcut_profile);
                        rowSeptenary.setOnClickListener(menuClickListener);
                    }
                }

                // The highlight checks run on every getView call, fresh or recycled, comparing
                // selectedId with each tile's id and skipping tiles whose row field is null.
                if (selectedId == 99024) {
                    if (rowPrimary != null) {
                        setBackgroundCompat(rowPrimary, activity.getResources().getDrawable(DrawableRes.bg_shortcut_selected));
                    }

                } else {
                    if (rowPrimary != null) {
                        setBackgroundCompat(rowPrimary, activity.getResources().getDrawable(DrawableRes.bg_shortcut_normal));
                    }
                }

                if (selectedId == 99025) {
                    if (rowSecondary != null) {
                        setBackgroundCompat(rowSecondary, activity.getResources().getDrawable(DrawableRes.bg_shortcut_selected));
                    }

                } else {
                    if (rowSecondary != null) {
                        setBackgroundCompat(rowSecondary, activity.getResources().getDrawable(DrawableRes.bg_shortcut_normal));
                    }
                }

                if (selectedId == 99052) {
                    if (rowSenary != null) {
                        setBackgroundCompat(rowSenary, activity.getResources().getDrawable(DrawableRes.bg_shortcut_selected));
                    }

                } else {
                    if (rowSenary != null) {
                        setBackgroundCompat(rowSenary, activity.getResources().getDrawable(DrawableRes.bg_shortcut_normal));
                    }
                }

                if (selectedId == 99053) {
                    if (rowSeptenary != null) {
                        setBackgroundCompat(rowSeptenary, activity.getResources().getDrawable(DrawableRes.bg_shortcut_selected));
                    }

                } else {
                    if (rowSeptenary != null) {
                        setBackgroundCompat(rowSeptenary, activity.getResources().getDrawable(DrawableRes.bg_shortcut_normal));
                    }
                }

                if (selectedId == 99026) {
                    if (rowQuaternary != null) {
                        setBackgroundCompat(rowQuaternary, activity.getResources().getDrawable(DrawableRes.bg_shortcut_selected));
                    }

                } else {
                    if (rowQuaternary != null) {
                        setBackgroundCompat(rowQuaternary, activity.getResources().getDrawable(DrawableRes.bg_shortcut_normal));
                    }
                }

                if (selectedId == 99027) {
                    if (rowTertiary != null) {
                        setBackgroundCompat(rowTertiary, activity.getResources().getDrawable(DrawableRes.bg_shortcut_selected));
                    }

                } else {
                    if (rowTertiary != null) {
                        setBackgroundCompat(rowTertiary, activity.getResources().getDrawable(DrawableRes.bg_shortcut_normal));
                    }
                }

                // The wallet tile uses 99050, the id that its click handler in menuClickListener
                // writes into selectedId.
                if (selectedId == 99050) {
                    if (rowQuinary != null) {
                        setBackgroundCompat(rowQuinary, activity.getResources().getDrawable(DrawableRes.bg_shortcut_selected));
                    }

                } else {
                    if (rowQuinary != null) {
                        setBackgroundCompat(rowQuinary, activity.getResources().getDrawable(DrawableRes.bg_shortcut_normal));
                    }
                }
                return convertView;
            }

            @Override
            public int getCount() {
                return items.size();
            }

            public TabItem getTabItem(int position) {
                return items.get(position);
            }
        };
    }

    /**
     * Returns the stored level text, already turned from "-1" into "0" by setLevelText.
     */
    public String getLevelText() {
        return levelText;
    }

    /**
     * API 16 and later use setBackground; older versions fall back to setBackgroundDrawable, which
     * does the same thing.
     */
    private void setBackgroundCompat(View view, Drawable drawable) {
        if (Build.VERSION.SDK_INT >= 16) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Sends a screen view hit with the given screen name. The Application must be an
     * AnalyticsTracker or the cast throws a ClassCastException, and the name stays set on the
     * tracker for hits sent after it.
     */
    private void trackScreen(String caption) {
        AnalyticsTracker application = (AnalyticsTracker) activity.getApplication();
        Tracker tracker = application.getTracker(AnalyticsTracker.TrackerType.APP_TRACKER);

        tracker.setScreenName(caption);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Fixed analytics screen names used by handleItemSelected, one per tracked item.
     */
    private String getFaqScreen() {
        return "faq";
    }

    private String getSupportScreen() {
        return "support";
    }

    private String getSettingsScreen() {
        return "settings";
    }

    private String getPromoScreen() {
        return "promotional-code";
    }

    /**
     * Handles taps on the shortcut tiles and the two header actions by view id. Tile taps switch
     * the tab, set the title and subtitle and then set selectedId, all 350 ms later; header
     * actions send a navigator code after the same delay.
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View view) {

            // Tiles set selectedId after the title change inside the delayed runnable, unlike
            // handleItemSelected, which sets it first.
            if (view.getId() == Id.shortcut_home) {
                getHandler().postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                FragmentTabs.setTitleAndShow(context.getString(StringRes.home_tab));
                                AppStateHolder.getInstance().getDataProvider().setTitleAndSubtitle(context.getResources().getString(StringRes.home_header), activity.getResources().getString(StringRes.default_subheader));
                                selectedId = 99024;
                            }
                        },
                        350L);

            } else if (view.getId() == Id.shortcut_support) {
                getHandler().postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {

                                FragmentTabs.setTitleAndShow(context.getString(StringRes.support_tab));
                                AppStateHolder.getInstance().getDataProvider().setTitleAndSubtitle(context.getResources().getString(StringRes.support_header), activity.getResources().getString(StringRes.default_subheader));
                                selectedId = 99026;
                            }
                        },
                        350L);

            } else if (view.getId() == Id.shortcut_browse) {
                getHandler().postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                FragmentTabs.setTitleAndShow(context.getString(StringRes.browse_tab));
                                AppStateHolder.getInstance().getDataProvider().setTitleAndSubtitle(context.getResources().getString(StringRes.browse_header), activity.getResources().getString(StringRes.default_subheader));
                                selectedId = 99025;
                            }
                        },
                        350L);

            } else if (view.getId() == Id.shortcut_subscribe) {
                // The subscribe branch matches Id.shortcut_subscribe, a view that the shortcut
                // strip does not inflate or bind to this listener, so this branch runs only if
                // such a view is given this listener.
                getHandler().postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {

                                FragmentTabs.setTitleAndShow(context.getString(StringRes.subscribe_tab));
                                AppStateHolder.getInstance().getDataProvider().setTitleAndSubtitle(context.getResources().getString(StringRes.subscribe_header), activity.getResources().getString(StringRes.subscribe_subheader));
                                selectedId = 99052;
                            }
                        },
                        350L);

            } else if (view.getId() == Id.shortcut_profile) {
                getHandler().postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {

                                FragmentTabs.setTitleAndShow(context.getString(StringRes.profile_tab));
                                AppStateHolder.getInstance().getDataProvider().setTitleAndSubtitle(context.getResources().getString(StringRes.profile_header), activity.getResources().getString(StringRes.profile_subheader));
                                selectedId = 99053;
                            }
                        },
                        350L);

            } else if (view.getId() == Id.shortcut_inbox) {
                getHandler().postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {

                                FragmentTabs.setTitleAndShow(context.getString(StringRes.inbox_tab));
                                AppStateHolder.getInstance().getDataProvider().setTitleAndSubtitle(context.getResources().getString(StringRes.inbox_header), activity.getResources().getString(StringRes.default_subheader));
                                selectedId = 99027;
                            }
                        },
                        350L);

            } else if (view.getId() == Id.shortcut_wallet) {
                getHandler().postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {

                                FragmentTabs.setTitleAndShow(context.getString(StringRes.wallet_tab));
                                AppStateHolder.getInstance().getDataProvider().setTitleAndSubtitle(context.getResources().getString(StringRes.wallet_header), activity.getResources().getString(StringRes.default_subheader));
                                // 99050 is used only here and in the wallet tile highlight; no
                                // menu row, setItemState branch or bindItemState branch uses it.
                                selectedId = 99050;
                            }
                        },
                        350L);

            } else if (view.getId() == Id.header_first_action) {
                getHandler().postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {

                                // Destination codes 914 and 915 belong to the first and second
                                // header actions and are interpreted by the NavigationListener.
                                navigator.navigateTo(914);
                            }
                        },
                        350L);
            } else if (view.getId() == Id.header_second_action) {
                getHandler().postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {

                                navigator.navigateTo(915);
                            }
                        },
                        350L);
            }

            // The drawer is closed for every view handled here, including one whose id matched no
            // branch and so posted nothing.
            drawerLayout.closeDrawer(menuList);
        }
    };
}
