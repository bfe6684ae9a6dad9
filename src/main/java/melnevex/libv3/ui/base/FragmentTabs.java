/*
 * Runs the app's main screen: one fragment container whose tabs TabManager switches, driven by the
 * bottom tab bar, the navigation drawer and the deep-link routes. A static title stack keeps the
 * toolbar title in step with the screens opened inside a tab. Screens reach the running instance
 * only through the static fields and methods, which act on mainScreen and do nothing once it is
 * gone. The tabCallback object is the host the tabs, drawer and AppStateHolder call for titles,
 * messages, refreshes and sign-in. Signing in runs a chain: an OAuth token posted on the EventBus
 * is traded for a TK token, the profile is read, the TK session is saved, and then the store
 * session is opened and the drawer redrawn; signing out runs back to the guest session.
 */
package melnevex.libv3.ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.auth.model.Profile;
import app.auth.model.ProfileRequest;
import app.auth.model.Session;
import app.auth.model.SignOutResponse;
import app.auth.model.Token;

import com.app.AppConfig;
import com.evravan.oauth.OAuthCallback;
import com.evravan.oauth.OAuthConfig;
import com.evravan.oauth.OAuthRequestType;
import com.evravan.oauth.token.AuthToken;
import com.evravan.oauth.ui.LoginActivity;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.IOException;

import java.util.ArrayDeque;
import java.util.HashMap;

import melnevex.lib.app.StorageConfig;
import melnevex.lib.callback.ResultListener;
import melnevex.lib.net.TkAccountManager;
import melnevex.lib.ookbeeme.service.BaseResponse;
import melnevex.lib.ookbeeme.service.SessionManager;
import melnevex.lib.ookbeeme.service.UserSession;
import melnevex.lib.ookbeeme.service.audioapi.ObAudioBookInfo;
import melnevex.lib.ookbeeme.service.user.AuthorInfo;
import melnevex.lib.ookbeeme.service.user.MelnevexMeUserResponse;
import melnevex.lib.ookbeeme.services.message.ListNotificationInfo;
import melnevex.lib.response.ApiError;
import melnevex.lib.ui.settings.AlertHelper;
import melnevex.lib.v3.data.adapter.usagestorage.UsageItemTarget;
import melnevex.lib.v3.storage.StorageManager;
import melnevex.library.R;
import melnevex.libv3.listener.ShopEventListener;
import melnevex.libv3.ui.base.dialog.CartDialogFragment;
import melnevex.libv3.ui.base.dialog.PromoCodeDialog;
import melnevex.libv3.ui.base.dialog.SearchFragment;
import melnevex.libv3.ui.base.screens.AboutDialog;
import melnevex.libv3.ui.base.screens.AppStateHolder;
import melnevex.libv3.ui.base.screens.HelpFragment;
import melnevex.libv3.ui.base.screens.SettingsDialogFragment;
import melnevex.libv3.ui.base.shelf.MyShelfTab;
import melnevex.libv3.ui.base.tabs.TabCallback;
import melnevex.libv3.ui.notification.NotificationDialogFragment;
import melnevex.libv3.ui.notification.NotificationDialogListener;
import melnevex.libv3.utilities.DeepLinkHandler;
import melnevex.libv3.utilities.DownloadedBookManager;
import melnevex.libv3.utilities.OpenWebView;
import melnevex.libv3.utilities.SettingsActivity;

import org.codehaus.jackson.map.ObjectMapper;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import services.tk.ui.MyShelfFragment;

/**
 * The main screen that Splashscreen opens: the tab fragments in one container, switched by
 * TabManager from the bottom tab bar and the navigation drawer, the title stack the screens push
 * onto, and the static flags that tell the screens which content, pages and drawer rows the app
 * has. A forwarded melnevex: link is opened once the screen is up.
 */
public class FragmentTabs extends AppCompatActivity implements NavigationListener,
        BottomTabBar.OnTabClickListener, NotificationDialogListener, ShopEventListener {

    /** The main screen while it exists; screens use it for resources, dialogs and the UI thread. */
    public static FragmentActivity currentActivity;
    /**
     * Assigned alongside currentActivity in onCreate and onResume.
     */
    public static FragmentActivity activity;
    /**
     * The application context, which lives as long as the process rather than the screen; set in
     * onCreate and handed to DownloadedBookManager.init.
     */
    public static Context appContext;

    // Drawer rows (NavigationDrawer.loadItemStates / applyGuestStates) and sections.
    public static boolean inboxVisible = true;
    /**
     * Unlike the other drawer rows, this one also has a static setter, setHomeVisible, below.
     */
    public static boolean homeVisible = true;
    public static boolean downloadVisible = true;
    public static boolean libraryVisible = true;
    public static boolean browseVisible = true;
    public static boolean subscribeVisible = true;
    public static boolean profileVisible = true;
    public static boolean supportVisible = true;
    public static boolean categoryVisible = true;
    public static boolean historyVisible = true;
    public static boolean promoVisible = true;
    public static boolean favoriteVisible = true;
    public static boolean logoutVisible = true;
    public static boolean notifyVisible = true;
    public static boolean searchVisible = true;
    public static boolean shareVisible = true;
    public static boolean webVisible = true;
    public static boolean aboutVisible = true;
    public static boolean termsVisible = true;
    public static boolean languageVisible = true;
    public static boolean faqVisible = true;
    public static boolean contactVisible = true;
    /** The cart row (99013). */
    public static boolean testVisible = true;
    public static boolean unusedFlag = false;
    public static boolean promoSectionVisible = true;
    public static boolean toolsSectionVisible = true;
    /** The profile header's two actions (914, 915) open nothing in this app. */
    public static boolean fbRowVisible = false;
    public static boolean faRowVisible = false;

    // Content types the shop, search, top charts and following screens offer.
    public static boolean bookEnabled = true;
    public static boolean magazineEnabled = true;
    public static boolean newspaperEnabled = true;
    public static boolean audioEnabled = true;
    public static boolean disneyEnabled = true;

    // Pages the tabbed fragments add.
    public static boolean bookTabEnabled = true;
    public static boolean magazineTabEnabled = true;
    public static boolean magazineAltTabEnabled = true;
    public static boolean audioTabEnabled = true;
    public static boolean categoriesEnabled = true;
    public static boolean categoriesTabEnabled = true;
    public static boolean followingEnabled = true;
    public static boolean followingTabEnabled = true;
    public static boolean newReleasesEnabled = true;
    public static boolean topBookTabEnabled = true;
    public static boolean topChartsEnabled = true;

    // Shelf and browse pages.
    public static boolean hasBookTab = true;
    public static boolean hasMagazineTab = true;
    public static boolean hasNewspaperTab = true;
    public static boolean hasAudioTab = true;
    public static boolean showBookTab = true;
    public static boolean showMagazineTab = true;
    public static boolean showNewspaperTab = true;
    public static boolean showAudioTab = true;
    public static boolean showPublisherTab = true;
    public static boolean prefetchPublisherBook = true;
    public static boolean prefetchMagazine = true;
    public static boolean prefetchPublisherMagazine = true;

    /** The shelf tab exists, so screens may look it up. */
    public static boolean shelfEnabled = true;
    /** Detail screens run inside these tabs. */
    public static boolean tabsEnabled = true;
    /** New issues are checked for in the background. */
    public static boolean issueCheckEnabled = true;
    /** The library is reloaded after a purchase. */
    public static boolean needsRefresh = true;

    // Set by the tab fragments while they are showing.
    public static boolean active;
    public static boolean browseActive;
    public static boolean fragmentVisible;
    public static boolean homeActive;
    public static boolean inForeground;
    public static boolean readingMode;
    public static boolean shopVisible;
    public static boolean tabFragmentActive;
    public static boolean tabsActive;

    /**
     * Stateless and shared: every screen gets this same instance from getTabsHelper.
     */
    private static final TabsHelper tabsHelper = new TabsHelper();

    /** Titles of the screens opened inside a tab, the latest on top. */
    private static final ArrayDeque<String> titleStack = new ArrayDeque<String>();
    /** The title of the tab that is showing. */
    private static String currentTitle = "";

    /**
     * The running screen the static methods act on; set in onCreate, and cleared in onDestroy only
     * while it still points at the screen being destroyed, so a newer screen that has already set
     * itself keeps its place.
     */
    private static FragmentTabs mainScreen;

    /**
     * Started in onStart and stopped in onStop; the deep-link handler, the cart dialog and the
     * store authorize request all run their requests through it.
     */
    private final SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);

    /**
     * Built in onCreate with the container id; showTab and openSection select tabs through it by
     * tag.
     */
    private TabManager tabManager;
    private BottomTabBar bottomTabBar;
    private NavigationDrawer navigationDrawer;
    private DrawerLayout drawerLayout;
    private View loadingView;
    /**
     * Set by screens through tabCallback.setToolbarState; while true the toolbar's home button
     * acts as back instead of toggling the drawer.
     */
    private boolean backButtonEnabled;
    /**
     * True only for a screen created without saved state, until onStart opens the link once.
     */
    private boolean linkPending;

    /**
     * Kept as text for the notification dialog, which reads and writes it through getUnreadCount
     * and setUnreadCount; starts at "0".
     */
    private String unreadCount = "0";
    /**
     * The list the notification dialog last saved through saveList, handed back when the dialog
     * opens again (909); null before the first save and after sign-out (905).
     */
    private ListNotificationInfo notifications;

    /**
     * The host hooks handed to the tabs, the drawer and AppStateHolder. An inner object because
     * TabCallback.getTitle returns a String, which Activity's final getTitle does not.
     */
    private final TabCallback tabCallback = new TabCallback() {
        @Override
        public void openAudioBook(int audioBookId, String coverUrl, String bookName, ObAudioBookInfo bookInfo) {
            // audioBookId and coverUrl are not used; the handler opens the book from bookInfo and
            // names it with bookName.
            new DeepLinkHandler(FragmentTabs.this, spiceManager).openAudioBook(bookInfo, bookName);
        }

        @Override
        public void setLoading(boolean isLoading) {
            // GONE rather than INVISIBLE, so the loading view takes no space while off.
            loadingView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        }

        @Override
        public void setSubtitle(String text) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setSubtitle(text);
            }
        }

        @Override
        public void setTitle(String title) {
            // Goes through the static setter, so the title lands on mainScreen's toolbar and
            // currentTitle is left alone; refreshTitle later brings back the tab's title.
            setTitleText(title);
        }

        @Override
        public void setTitleAndSubtitle(String title, String subtitle) {
            setTitle(title);
            setSubtitle(subtitle);
        }

        @Override
        public void setToolbarState(boolean backButtonEnabled, boolean refreshButtonEnabled) {
            // Only the back flag is kept; refreshButtonEnabled is dropped.
            FragmentTabs.this.backButtonEnabled = backButtonEnabled;
        }

        @Override
        public String getTitle() {
            ActionBar actionBar = getSupportActionBar();
            // Returns "" rather than null when there is no action bar or no title, so callers can
            // compare or join the text without a null check.
            CharSequence title = actionBar != null ? actionBar.getTitle() : null;
            return title != null ? title.toString() : "";
        }

        @Override
        public String getSubtitle() {
            ActionBar actionBar = getSupportActionBar();
            CharSequence subtitle = actionBar != null ? actionBar.getSubtitle() : null;
            return subtitle != null ? subtitle.toString() : "";
        }

        @Override
        public void onBack() {
            onBackPressed();
        }

        @Override
        public void onRefresh() {
            // Redraws the drawer for the current login state first, then puts the tab's title back
            // over whatever a screen had set.
            refreshDrawer();
            refreshTitle();
        }

        @Override
        public void showLogin(boolean fromMenu) {
            // fromMenu is not used: every caller gets the same login screen, code 901 of
            // navigateTo.
            navigateTo(901);
        }

        @Override
        public String getAppMode() {
            // The label is chosen from StorageConfig.offlineMode at each call, so it follows the
            // mode as it changes.
            return getString(StorageConfig.offlineMode ? R.string.mode_offline : R.string.default_status);
        }

        @Override
        public void showMessage(String message) {
            showMessage(null, message);
        }

        @Override
        public void showMessage(String title, String message) {
            // The platform's OK label is the only button; showAlert passes the same other
            // arguments and differs only in its button text and a null title.
            AlertHelper.show(FragmentTabs.this, true, title, message, getString(android.R.string.ok), null,
                    true, false, null, null);
        }

        @Override
        public void showAlert(String message, String buttonText) {
            AlertHelper.show(FragmentTabs.this, true, null, message, buttonText, null, true, false, null, null);
        }

        @Override
        public void openSection(String section, String page) {
            // Unlike setTitle, this records the section as currentTitle, so back presses and
            // refreshTitle return to it; the tab is chosen by section and page, the bar item by
            // the section name alone.
            currentTitle = section;
            setTitleText(section);
            setSubtitle(page);
            tabManager.selectTab(section, page);
            bottomTabBar.selectTab(section);
        }

        /**
         * A request was refused: the TK session's token is refreshed; without one, or when the
         * refresh is refused, back to the guest session, then the login screen.
         */
        @Override
        public void onUnauthorized() {
            // Two SessionManager classes are in play: app.auth's, which holds the TK token, and
            // the imported store one, which holds the store's user session.
            app.auth.SessionManager tk = app.auth.SessionManager.getInstance();
            if (tk.isLoggedIn()) {
                // Passing the signed-in profile makes tokenListener treat a refused refresh as the
                // end of the session rather than as a failed first sign-in.
                TkAccountManager.Companion.getInstance().getService().refreshToken(
                        tokenListener(tk.getSession().getProfile()));
                return;
            }
            // With no TK session, logout goes straight to the guest session, and then the login
            // screen opens.
            logout();
            showLogin(false);
        }

        @Override
        public void refresh(boolean fromLocal, boolean showShelf) {
            // Each shelf is refreshed only if its fragment has been added under its tag; a tab
            // never opened is skipped.
            Fragment shelf = getSupportFragmentManager().findFragmentByTag(getString(R.string.shelf_fragment_tag));
            if (shelf instanceof MyShelfFragment) {
                ((MyShelfFragment) shelf).refresh(fromLocal, null);
            }
            Fragment readingShelf = getSupportFragmentManager().findFragmentByTag(getString(R.string.tab_reading_shelf));
            if (readingShelf instanceof MyShelfTab) {
                ((MyShelfTab) readingShelf).refreshData();
            }
            if (showShelf) {
                // Switches to the shelf tab through the static path, which opens it on its All
                // page.
                setTitleAndShow(getString(R.string.tab_my_shelf));
            }
        }

        /**
         * A dialog changed the library: refreshed as the storage manager's onDialogResult does.
         */
        @Override
        public void onDialogResult(boolean positive, boolean remember) {
            refresh(remember, positive);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything else so static calls made while the tabs, bar and drawer are built
        // already reach this screen.
        mainScreen = this;
        currentActivity = this;
        activity = this;
        appContext = getApplicationContext();
        // Read from a resource boolean, so it follows the device's resource qualifiers.
        AppConfig.isTablet = isTablet(this);

        setContentView(R.layout.activity_fragment_tabs);
        // The toolbar becomes the action bar that every title and subtitle call below goes to.
        setSupportActionBar((Toolbar) findViewById(R.id.main_toolbar));
        loadingView = findViewById(R.id.main_loading);
        drawerLayout = (DrawerLayout) findViewById(R.id.main_drawer);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Given before any tab is built, so screens created from addTabs and the first selection
        // can already reach the host through AppStateHolder.
        AppStateHolder.getInstance().setDataProvider(tabCallback);
        // The storage manager the screens reach through DownloadedBookManager.getInstance2(): its
        // dialogs show over this screen, and an item it deletes leaves the shelves.
        DownloadedBookManager.init(appContext, new StorageManager.StorageCallback() {
            @Override
            public void onItemDeleted(UsageItemTarget target) {
                // A deleted item refreshes both shelves from local data and stays on the current
                // tab.
                tabCallback.refresh(true, false);
            }

            @Override
            public void onDeleteConfirmed() {
            }
        });
        DownloadedBookManager.setActivity(this);

        tabManager = new TabManager(this, R.id.fragment_container, tabCallback);
        // All tags are registered before the bar and drawer are wired, since both select tabs by
        // tag as soon as they are used, and the first selection below needs them.
        addTabs();

        bottomTabBar = BottomTabBar.getInstance();
        // The bar reports taps back through the OnTabClickListener methods below.
        bottomTabBar.attach((ViewGroup) findViewById(R.id.main_tab_bar), this);

        navigationDrawer = new NavigationDrawer(this, this, drawerLayout,
                (ListView) findViewById(R.id.main_drawer_list), this, tabCallback, this);
        navigationDrawer.setupMenu();
        // Sets the drawer rows for the session loaded at start, guest or signed in, before the
        // drawer is first opened.
        refreshDrawer();

        // Shows the first bar tab; its caption is used as the tag, so the caption text has to
        // match a tag added in addTabs.
        onTabSelected(findViewById(R.id.tab_first));

        // A recreated screen does not open the link again.
        linkPending = savedInstanceState == null;

        // Registered for the whole life of the screen, not only while it is in front, so an
        // AuthToken posted while LoginActivity is showing still reaches onAuthToken.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Started before the link opens, as the handler sends its requests through spiceManager.
        spiceManager.start(this);
        if (linkPending) {
            // Cleared first so a later onStart, when the screen returns from the background, does
            // not open the same link again.
            linkPending = false;
            openForwardedLink();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        currentActivity = this;
        activity = this;
    }

    @Override
    protected void onStop() {
        // Stopped before super.onStop, the reverse of onStart's order.
        spiceManager.shouldStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Cleared only if no newer screen has taken its place in onCreate.
        if (mainScreen == this) {
            mainScreen = null;
        }
        super.onDestroy();
    }

    /**
     * Every tab TabManager can build, each under its tag; TabManager picks each tab's fragment.
     */
    private void addTabs() {
        // The tag is the visible tab name from resources; bar captions and setTitleAndShow look
        // tabs up by this same text.
        tabManager.addTab(getString(R.string.tab_home), null, null);
        tabManager.addTab(getString(R.string.tab_top_charts), null, null);
        tabManager.addTab(getString(R.string.tab_books), null, null);
        tabManager.addTab(getString(R.string.tab_shop_alt), null, null);
        tabManager.addTab(getString(R.string.tab_featured), null, null);
        tabManager.addTab(getString(R.string.tab_featured_list), null, null);
        tabManager.addTab(getString(R.string.tab_audio), null, null);
        tabManager.addTab(getString(R.string.tab_video), null, null);
        tabManager.addTab(getString(R.string.tab_promotion), null, null);
        tabManager.addTab(getString(R.string.tab_library), null, null);
        tabManager.addTab(getString(R.string.tab_following), null, null);
        tabManager.addTab(getString(R.string.tab_shop), null, null);
        tabManager.addTab(getString(R.string.tab_media), null, null);
        tabManager.addTab(getString(R.string.tab_reading), null, null);
        tabManager.addTab(getString(R.string.tab_reading_shelf), null, null);
        tabManager.addTab(getString(R.string.tab_my_shelf), null, null);
        tabManager.addTab(getString(R.string.history_tab), null, null);
    }

    /**
     * A melnevex: link Splashscreen forwarded, or one NotificationActivity kept from a push.
     */
    private void openForwardedLink() {
        String link = null;
        // The launching intent wins: a melnevex link in it is opened, and any other scheme or no
        // data falls back to the stored link.
        if (getIntent() != null && getIntent().getData() != null
                && "melnevex".equals(getIntent().getData().getScheme())) {
            link = getIntent().getData().toString();
        } else {
            SharedPreferences prefs = getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
            link = prefs.getString("SCHEME_HISTORY", null);
            // Removed at once with commit, which writes before returning, so the stored link is
            // opened at most once.
            prefs.edit().remove("SCHEME_HISTORY").commit();
        }
        if (link != null && !link.isEmpty()) {
            // Null and empty both mean there is no link.
            DeepLinkHandler.openDeepLinkDefault(link, null, 0, this, spiceManager, 0, true);
        }
    }

    private void refreshDrawer() {
        // Reads the store session, not the TK one; startStoreSession and logout call this after
        // changing it.
        if (SessionManager.getInstance().getSession().isLoggedIn()) {
            navigationDrawer.loadItemStates();
        } else {
            navigationDrawer.applyGuestStates();
        }
        // Sections are redrawn after the rows in both cases.
        navigationDrawer.refreshSections();
    }

    /**
     * Shows the tab registered under tag; an unknown tag leaves the tabs as they are. The
     * drawer's account entry opens the settings screen, whose first group is the account.
     */
    private void showTab(String tag, String barTitle) {
        // Matched by text, so a caption or drawer title equal to the account label opens settings
        // instead of a tab; currentTitle and the bar selection stay as they were.
        if (tag.equals(getString(R.string.account_tab))) {
            new SettingsDialogFragment(tabCallback).show(getSupportFragmentManager(), "SETTINGS_DIALOG");
            return;
        }
        currentTitle = tag;
        setTitleText(tag);
        // The shelf opens on its All page; the other tabs keep their page.
        tabManager.selectTab(tag, tag.equals(getString(R.string.tab_my_shelf)) ? getString(R.string.all) : "");
        // The bar may get a caption that differs from the tag, as onTabTextSelected passes for
        // boom items.
        bottomTabBar.selectTab(barTitle);
    }

    private static String captionOf(View tabView) {
        // The tab view has to be a ViewGroup; the first TextView child's text is the caption, and
        // a view without one yields "", which names no tab.
        ViewGroup item = (ViewGroup) tabView;
        for (int index = 0; index < item.getChildCount(); index++) {
            if (item.getChildAt(index) instanceof TextView) {
                return ((TextView) item.getChildAt(index)).getText().toString();
            }
        }
        return "";
    }

    // BottomTabBar: a fixed tab's caption is its tab's tag; a boom item names its tab itself.

    @Override
    public void onTabSelected(View view) {
        // Fixed tabs and the secondary, third and fourth taps all route the same way, with the
        // caption as both tag and bar title.
        showTab(captionOf(view), captionOf(view));
    }

    @Override
    public void onTabTextSelected(View view, String title) {
        // The item's title chooses the tab while the bar keeps the caption of the view that was
        // tapped.
        showTab(title, captionOf(view));
    }

    @Override
    public void onTabSecondary(View view) {
        showTab(captionOf(view), captionOf(view));
    }

    @Override
    public void onTabThird(View view) {
        showTab(captionOf(view), captionOf(view));
    }

    @Override
    public void onTabFourth(View view) {
        showTab(captionOf(view), captionOf(view));
    }

    // NavigationListener

    @Override
    public void navigateTo(int code) {
        switch (code) {
            case 901:
                // LoginActivity loads the authorize page only with extraParams set.
                OAuthConfig.extraParams = new HashMap<String, String>();
                // The callback's methods are empty; the sign-in result arrives as an AuthToken on
                // the EventBus instead (onAuthToken). Each attempt also starts from a fresh, empty
                // extraParams map, so nothing from an earlier attempt carries over.
                LoginActivity.loginCallback = oauthCallback;
                startActivity(new Intent(this, LoginActivity.class));
                break;
            case 905:
                // Cleared first so the next notification dialog does not show the list of the
                // account that left.
                notifications = null;
                logout();
                break;
            case 909:
                // Passes the cached list, null if none was saved, and this screen as the listener
                // for links and the unread count.
                NotificationDialogFragment.newInstance(notifications, this)
                        .show(getSupportFragmentManager(), "NOTIFICATION_DIALOG");
                break;
            case 911:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case 912:
                new CartDialogFragment(this, spiceManager).show(getSupportFragmentManager(), "CART_DIALOG");
                break;
            case 916:
                openWebPage(getString(R.string.faq_url), getString(R.string.faq_label));
                break;
            case 917:
                new HelpFragment().show(getSupportFragmentManager(), "HELP_DIALOG");
                break;
            case 920:
            case 921:
                // A redeemed code triggers nothing here; only the dialog's own handling runs.
                new PromoCodeDialog(this) {
                    @Override
                    public void onCodeRedeemed(String email, String code) {
                    }
                }.show();
                break;
            default:
                // 906 gift, 907 update, 914/915 header actions, 918 language, 919 and 922 badge
                // have no screen in this app.
                break;
        }
    }

    @Override
    public void openScreen(String label) {
        // Labels are matched against resource strings; a label that matches none does nothing.
        if (label.equals(getString(R.string.search_label))) {
            new SearchFragment("", true).show(getSupportFragmentManager(), "SEARCH_DIALOG");
        } else if (label.equals(getString(R.string.about_label))) {
            new AboutDialog().show(getSupportFragmentManager(), "ABOUT_DIALOG");
        } else if (label.equals(getString(R.string.share_label))) {
            // Shares the website address as plain text, with the app name as subject, through the
            // system chooser.
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            share.putExtra(Intent.EXTRA_TEXT, getString(R.string.website_url));
            startActivity(Intent.createChooser(share, getString(R.string.share_chooser_title)));
        }
    }

    @Override
    public void openUrl(String url) {
        // An empty title is passed; the web view screen gets both as the "url" and "title" extras.
        openWebPage(url, "");
    }

    private void openWebPage(String url, String title) {
        Intent intent = new Intent(this, OpenWebView.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        startActivity(intent);
    }

    /**
     * Back to the guest session the app starts with; a TK session is signed out first, with its
     * token.
     */
    private void logout() {
        // Guest branch: the store session becomes a guest user with empty author info, and the
        // drawer follows.
        if (!app.auth.SessionManager.getInstance().isLoggedIn()) {
            SessionManager.getInstance().login(new UserSession("Guest", false), new AuthorInfo(), false);
            refreshDrawer();
            return;
        }
        // Every outcome of the sign-out call, whether success, not-modified, failure or API error,
        // ends in onSuccess, so the local session is dropped even when the server could not be
        // told.
        TkAccountManager.Companion.getInstance().getService().signOut(new ResultListener<SignOutResponse>() {
            @Override
            public void onSuccess(SignOutResponse response) {
                // The TK session is saved with no token and an empty profile; logout then runs
                // again and takes the guest branch once app.auth's SessionManager no longer
                // reports a login.
                app.auth.SessionManager.getInstance().save(new Session(null, new Profile()), true);
                logout();
            }

            @Override
            public void onNotModified(SignOutResponse response) {
                onSuccess(response);
            }

            @Override
            public void onFailure(String message) {
                onSuccess(null);
            }

            @Override
            public void onApiError(ApiError error) {
                onSuccess(null);
            }
        });
    }

    // The TK Park sign-in: LoginActivity posts the OAuth tokens, which the TK user service trades
    // for the app's token; the profile is read with it.

    private final OAuthCallback oauthCallback = new OAuthCallback() {
        @Override
        public void onRequestResult(OAuthRequestType type) {
        }

        @Override
        public void onSuccess() {
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAuthToken(AuthToken token) {
        // The posted OAuth tokens are traded for the TK service's token; the null profile marks
        // this as a first sign-in for tokenListener.
        TkAccountManager.Companion.getInstance().getService().requestToken(token.getAuthToken(),
                token.getRefreshToken(), 0, tokenListener(null));
    }

    /**
     * Keeps a token of the TK user service as the session: a new one (no profile yet) reads the
     * profile with it, a refreshed one keeps the profile. A refused refresh ends the session and
     * asks for the sign-in again.
     */
    private ResultListener<BaseResponse<Token>> tokenListener(final Profile profile) {
        return new ResultListener<BaseResponse<Token>>() {
            @Override
            public void onSuccess(BaseResponse<Token> response) {
                // A first sign-in (profile null) goes on to read the profile; a refresh (profile
                // set) goes straight to the store session with the profile it had.
                startSession(response.getData(), profile);
            }

            @Override
            public void onNotModified(BaseResponse<Token> response) {
                onSuccess(response);
            }

            @Override
            public void onFailure(String message) {
                // A failed first sign-in only shows the error and leaves any session as it was.
                if (profile == null) {
                    tabCallback.showMessage(message);
                    return;
                }
                logout();
                tabCallback.showLogin(false);
            }

            @Override
            public void onApiError(ApiError error) {
                // API errors are handled as failures, with their message.
                onFailure(error.getErrorMessage());
            }
        };
    }

    private void startSession(final Token token, Profile profile) {
        // The TK session is saved at once with the token; until the profile arrives it holds an
        // empty Profile.
        app.auth.SessionManager.getInstance().save(new Session(token, profile != null ? profile : new Profile()), false);
        if (profile != null) {
            startStoreSession(token);
            return;
        }
        // Trace of a first sign-in: save (token, empty profile), read the profile by the token's
        // numeric id, then call startSession again with (token, profile), which saves again and
        // goes on to the store session. A failed read keeps the empty profile and shows the
        // message.
        TkAccountManager.Companion.getInstance().getService().getUserProfile(token.getNumericId(),
                new ResultListener<ProfileRequest>() {
                    @Override
                    public void onSuccess(ProfileRequest response) {
                        startSession(token, response.getData());
                    }

                    @Override
                    public void onNotModified(ProfileRequest response) {
                        onSuccess(response);
                    }

                    @Override
                    public void onFailure(String message) {
                        tabCallback.showMessage(message);
                    }

                    @Override
                    public void onApiError(ApiError error) {
                        onFailure(error.getErrorMessage());
                    }
                });
    }

    /**
     * The TK user service's token is the store account's token (Token's JSON names are
     * AuthorInfo's), so the store session signs in with it once the store's authorize lookup
     * names its user, as the store's own sign-ins do (FacebookLoginDialog.registerAndLogin). The
     * TK session has stored the token already (app.auth.SessionManager.save), so it is not stored
     * again.
     */
    private void startStoreSession(Token token) {
        final AuthorInfo info;
        try {
            // Converts by writing the token as JSON and reading it back as AuthorInfo; a failure
            // leaves the store session as it was and only redraws the drawer.
            info = new ObjectMapper().readValue(token.toJson().toString(), AuthorInfo.class);
        } catch (IOException e) {
            refreshDrawer();
            return;
        }
        // Runs through spiceManager, so it depends on the screen having been started.
        spiceManager.execute(SessionManager.getInstance().getApiClient().getProfileApi().createAuthorizeRequest(info.getAccessToken()),
                new RequestListener<MelnevexMeUserResponse>() {
                    @Override
                    public void onRequestSuccess(MelnevexMeUserResponse response) {
                        // The authorize response supplies the user id and name the token lacks,
                        // and the store session is logged in with them.
                        info.setUserId(response.getData().getMelnevexMeUserId());
                        info.setUserName(response.getData().getUserName());
                        SessionManager.getInstance().login(new UserSession(response.getData().getUserName()), info, false);
                        refreshDrawer();
                    }

                    @Override
                    public void onRequestFailure(SpiceException e) {
                        // On failure the store session is not changed; the drawer is redrawn for
                        // whatever session is current.
                        refreshDrawer();
                    }
                });
    }

    // NotificationDialogListener

    @Override
    public void openLink(int status, String id, String title, ObAudioBookInfo audio) {
        // An audio entry opens the audio book directly; any other opens the deep link by its id
        // with its title.
        if (audio != null) {
            new DeepLinkHandler(this, spiceManager).openAudioBook(audio, title);
        } else {
            DeepLinkHandler.openDeepLink(id, title, null, 0, this, spiceManager, 0, true);
        }
    }

    @Override
    public String getUnreadCount() {
        return unreadCount;
    }

    @Override
    public void setUnreadCount(String unread) {
        unreadCount = unread;
    }

    @Override
    public void saveList(ListNotificationInfo list) {
        notifications = list;
    }

    // ShopEventListener: the deep-link routes DeepLinkHandler hands to its host. Item links open
    // the item through the handler's shop route; the others open the tab that lists them.

    private void openTab(int tabName) {
        // One string resource gives both the tag and the bar title; for example
        // openTab(R.string.tab_media) selects the media tab and the bar item with the same
        // caption.
        showTab(getString(tabName), getString(tabName));
    }

    private void openShopItem(String type, String id) {
        DeepLinkHandler.openDeepLink("melnevex://shop/" + type + "?id=" + id, "", null, 0, this, spiceManager, 0, false);
    }

    @Override
    public void onOpenSection(String id) {
        // Routes that open a tab ignore the id; only the tab is shown.
        openTab(R.string.tab_library);
    }

    @Override
    public void onNavigate(String id) {
        openTab(R.string.tab_reading);
    }

    @Override
    public void onOpenAudio(String id) {
        // The item routes differ only in the shop type: audio here, book for playlists, magazine
        // for profiles and searches.
        openShopItem("audio", id);
    }

    @Override
    public void onOpenPlaylist(String id) {
        openShopItem("book", id);
    }

    @Override
    public void onOpenProfile(String id) {
        openShopItem("magazine", id);
    }

    /** Newspapers are sold as magazine titles. */
    @Override
    public void onOpenSearch(String id) {
        openShopItem("magazine", id);
    }

    @Override
    public void onOpenMagazine(String id) {
        openTab(R.string.tab_media);
    }

    @Override
    public void onOpenCollection(String id) {
        openTab(R.string.tab_media);
    }

    /** The following screen holds the wish list page. */
    @Override
    public void onOpenAuthor(String id) {
        openTab(R.string.tab_following);
    }

    @Override
    public void onOpenCategory(String id) {
        openTab(R.string.tab_following);
    }

    @Override
    public void onOpenBanner(String id) {
        openTab(R.string.tab_top_charts);
    }

    @Override
    public void onLoginRequired() {
        openTab(R.string.tab_promotion);
    }

    @Override
    public void onResult(boolean inbox, String id) {
        // Both arguments are ignored; the notification dialog opens with the cached list.
        navigateTo(909);
    }

    @Override
    public void onNavigateWithTitle(String promoCode, String scheme) {
        // Promo code and scheme are not used; the promotion tab opens.
        openTab(R.string.tab_promotion);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home acts as back when a screen enabled it, else toggles the drawer; returning true
            // marks the item handled so the superclass is skipped.
            if (backButtonEnabled) {
                onBackPressed();
            } else if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            } else {
                drawerLayout.openDrawer(GravityCompat.START);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Closes the drawer, else leaves the screen opened inside the tab and shows the title under
     * it, else leaves the app.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            // The title stack is popped with the fragment back stack, one title per entry, and
            // pollFirst returns null when it is empty. Example: with currentTitle "X" and pushes
            // "A" then "B", the first back shows "A" and the second shows "X".
            titleStack.pollFirst();
            setTitleText(titleStack.isEmpty() ? currentTitle : titleStack.peekFirst());
        } else {
            super.onBackPressed();
        }
    }

    // Static surface

    public static boolean isTablet(Activity activity) {
        // Read from the R.bool.tablet resource of the given activity.
        return activity.getResources().getBoolean(R.bool.tablet);
    }

    public static TabsHelper getTabsHelper() {
        return tabsHelper;
    }

    /**
     * Shows the tab whose tag is the title, with the title in the title bar; a title that names no
     * tab only changes the title.
     */
    public static void setTitleAndShow(String title) {
        if (mainScreen != null) {
            // The title serves as both the tag and the bar title.
            mainScreen.showTab(title, title);
        }
    }

    public static void setTitleText(String title) {
        // Does nothing when there is no screen or it has no action bar.
        if (mainScreen != null && mainScreen.getSupportActionBar() != null) {
            mainScreen.getSupportActionBar().setTitle(title);
        }
    }

    public static void pushTitle(String title) {
        // push adds to the front, where onBackPressed takes titles from, so the latest pushed
        // title is removed first.
        titleStack.push(title);
    }

    /**
     * Shows the title of the tab again.
     */
    public static void refreshTitle() {
        setTitleText(currentTitle);
    }

    public static void clearTitleStack() {
        // Leaves currentTitle as it is.
        titleStack.clear();
    }

    public static String getCurrentTitle() {
        return currentTitle;
    }

    public static void setCurrentTitle(String title) {
        // Only records the title; the toolbar changes on the next refreshTitle or back press.
        currentTitle = title;
    }

    /**
     * Each setter below only stores its value; no other state changes.
     */
    public static void setActive(boolean value) {
        active = value;
    }

    public static void setBrowseActive(boolean value) {
        browseActive = value;
    }

    public static void setFragmentVisible(boolean value) {
        fragmentVisible = value;
    }

    public static void setHomeActive(boolean value) {
        homeActive = value;
    }

    public static void setHomeVisible(boolean value) {
        homeVisible = value;
    }

    public static void setInForeground(boolean value) {
        inForeground = value;
    }

    public static void setReadingMode(boolean value) {
        readingMode = value;
    }

    public static void setShopVisible(boolean value) {
        shopVisible = value;
    }

    public static void setTabFragmentActive(boolean value) {
        tabFragmentActive = value;
    }

    public static void setTabsActive(boolean value) {
        tabsActive = value;
    }

    /**
     * What the screens inside a tab ask of the main screen: the list they page with also drives
     * the bottom tab bar's quick-return footer, and a page change inside a tab brings the bar back
     * and the tab's title.
     */
    public static class TabsHelper {

        /**
         * The caller's listener stays on the list (grids get it through the footer's scroll
         * listener, which hands every event on to it).
         */
        public void attachScrollListener(AbsListView list, AbsListView.OnScrollListener listener) {
            // A list that is neither a GridView nor a ListView keeps the listener but is not tied
            // to the bar's footer.
            list.setOnScrollListener(listener);
            if (list instanceof GridView) {
                BottomTabBar.getInstance().attachToGrid((GridView) list, listener);
            } else if (list instanceof ListView) {
                BottomTabBar.getInstance().attachToList((ListView) list, listener);
            }
        }

        public void attachScrollListener(StickyListHeadersListView list, AbsListView.OnScrollListener listener) {
            list.setOnScrollListener(listener);
            BottomTabBar.getInstance().attachToStickyList(list, listener);
        }

        public void attachScrollListener(RecyclerView list, RecyclerView.OnScrollListener listener) {
            // A null listener is not added, but the list is still tied to the bar, which is given
            // the null.
            if (listener != null) {
                list.addOnScrollListener(listener);
            }
            BottomTabBar.getInstance().attachToRecycler(list, listener);
        }

        public void onTabChanged() {
            // Slides the bar back in, in case a scroll had hidden it, then puts the tab's title
            // back over any pushed screen title.
            BottomTabBar.getInstance().slideIn();
            refreshTitle();
        }
    }
}
