/*
 * Keeps a set of named top-level tabs for a FragmentActivity and shows one at a time in a single
 * container view. addTab registers each tab and detaches any fragment the FragmentManager already
 * holds under that tag. selectTab or forceSelectTab then calls switchTab, which clears the back
 * stack and detaches the current tab's fragment. It then either reattaches the chosen tab's cached
 * fragment or creates one, picking its class from the tab tag, integer resources and the tablet
 * flag. After the transaction runs, switchTab passes an inner tag to the shown fragment so it can
 * pick its own sub-tab, and currentTab is the only state carried from one switch to the next.
 */
package melnevex.libv3.ui.base;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.app.AppConfig;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

import melnevex.lib.logging.AppLog;
import melnevex.library.R;
import melnevex.libv3.ui.base.shelf.MyShelfTab;
import melnevex.libv3.ui.base.tabs.AudioTabsFragment;
import melnevex.libv3.ui.base.tabs.BookTabsFragment;
import melnevex.libv3.ui.base.tabs.FeaturedTabFragment;
import melnevex.libv3.ui.base.tabs.FeaturedTabsFragment;
import melnevex.libv3.ui.base.tabs.FollowingListFragment;
import melnevex.libv3.ui.base.tabs.LibraryTabsFragment;
import melnevex.libv3.ui.base.tabs.MediaTabsFragment;
import melnevex.libv3.ui.base.tabs.ReadingTabsFragment;
import melnevex.libv3.ui.base.tabs.ShopTabsFragment;
import melnevex.libv3.ui.base.tabs.ShopTabsFragment2;
import melnevex.libv3.ui.base.tabs.TabCallback;
import melnevex.libv3.ui.base.tabs.TopChartsFragment;
import melnevex.libv3.ui.base.tabs.VideoTabsFragment;
import melnevex.libv3.ui.browse.BrowseFragment;
import melnevex.libv3.ui.feature.sample.ShopStandFragment;
import melnevex.libv3.ui.home2.HomeFragment;
import melnevex.libv3.ui.promotion.PromotionFragment;
import services.tk.ui.MyShelfFragment;

public class TabManager {
    private final FragmentActivity activity;
    /**
     * View id of the one container every tab fragment is placed into, so only one tab's fragment
     * is attached there at a time.
     */
    private final int containerId;
    /**
     * Tabs keyed by the tag given to addTab; a second addTab with the same tag replaces the
     * earlier entry along with its cached fragment reference.
     */
    private final HashMap<String, Tab> tabs = new HashMap<String, Tab>();
    /**
     * Tab whose fragment is currently attached; null until the first switch, and compared by
     * identity in selectTab.
     */
    private Tab currentTab;
    /**
     * Handed to each fragment that switchTab creates, through setCallback, setTabListener,
     * setListener or a constructor, except the BrowseFragment and the borrowing-history list,
     * which get none.
     */
    private TabCallback callback;

    public TabManager(FragmentActivity activity, int containerId, TabCallback callback) {
        this.activity = activity;
        this.containerId = containerId;
        this.callback = callback;
    }

    /**
     * Registers a tab without showing it. If the FragmentManager already holds a fragment under
     * this tag, for example one restored with the activity's saved state, that instance becomes
     * the tab's fragment and is detached so it stays hidden until switchTab attaches it again.
     */
    public void addTab(String tag, Class<?> fragmentClass, Bundle arguments) {
        final Tab tab = new Tab(tag, fragmentClass, arguments);
        tab.fragment = activity.getSupportFragmentManager()
                .findFragmentByTag(tag);

        // The detach is only issued for a fragment that is still attached; commit is asynchronous,
        // so the detach runs later on the main thread rather than before addTab returns.
        if (tab.fragment != null && !tab.fragment.isDetached()) {
            FragmentTransaction ft = activity.getSupportFragmentManager()
                    .beginTransaction();
            ft.detach(tab.fragment);
            ft.commit();
        }
        tabs.put(tag, tab);
    }

    /**
     * Returns the outer tag of the tab being shown, or null before any tab has been selected.
     */
    public String getCurrentTag() {
        if (currentTab == null || currentTab.getTag() == null) {
            return null;
        }
        return currentTab.getTag();
    }

    /**
     * tab is the outer tab to show; tag is an inner tag forwarded to the shown fragment's own tab
     * control once the transaction has run. Every call, even one for the tab already shown, clears
     * the image memory cache and the whole back stack first.
     */
    private void switchTab(final Tab tab, String tag) {
        final String tabTag = tab.getTag();
        // The image loader's in-memory cache is emptied on each switch, so images shown by the
        // previous tab have to be loaded again if needed.
        ImageLoader.getInstance().clearMemoryCache();
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // A null name with POP_BACK_STACK_INCLUSIVE pops every back-stack entry, so screens pushed
        // on top of the previous tab do not survive the switch.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTabs.refreshTitle();
        FragmentTabs.clearTitleStack();
        FragmentTransaction ft = activity.getSupportFragmentManager()
                .beginTransaction();

        // The previous fragment is detached rather than removed, so the instance stays in the
        // FragmentManager and in currentTab.fragment and can later be reattached with its state.
        if (null != currentTab) {
            if (null != currentTab.fragment) {
                ft.detach(currentTab.fragment);
            }
        }

        // Each branch compares the outer tag with a string resource, so tags passed to addTab must
        // equal these resources. A tab without a fragment gets a new one installed with replace
        // under tab.tag, which is what lets findFragmentByTag find it below; a tab that already
        // has one is only attached. If no branch matches, the transaction only detaches the
        // previous fragment, yet currentTab still moves to tab.
        if (tabTag.equals(activity.getResources().getString(R.string.tab_reading_shelf))) {
            if (tab.fragment == null) {
                tab.fragment = new MyShelfTab(callback, MyShelfTab.TabMode.READING, activity);
                ft.replace(containerId, tab.fragment, tab.tag);
            } else {
                ft.attach(tab.fragment);
            }
        } else if (tabTag.equals(activity.getResources().getString(R.string.tab_top_charts))) {
            if (tab.fragment == null) {
                tab.fragment = TopChartsFragment.newInstance();
                ((TopChartsFragment) tab.fragment).setCallback(callback);
                ft.replace(containerId, tab.fragment, tab.tag);
            } else {
                ft.attach(tab.fragment);
            }
        } else if (tabTag.equals(activity.getResources().getString(R.string.tab_home))) {
            if (tab.fragment == null) {
                tab.fragment = HomeFragment.rebuildLayout();
                ((HomeFragment) tab.fragment).setTabListener(callback);
                ft.replace(containerId, tab.fragment, tab.tag);
            } else {
                ft.attach(tab.fragment);
            }
        } else if (tabTag.equals(activity.getResources().getString(R.string.tab_books))) {
            if (tab.fragment == null) {
                // The integer resource chooses the class: 0 gives the tabbed BookTabsFragment, any
                // other value a ShopStandFragment. The same resource is read again after the
                // commit to decide whether an inner tab can be selected.
                final int type = activity.getResources().getInteger(R.integer.book_tab_type);
                if (type == 0) {
                    tab.fragment = BookTabsFragment.newInstance();
                    ((BookTabsFragment) tab.fragment).setTabListener(callback);
                } else {
                    tab.fragment = ShopStandFragment.newInstance(1);
                    ((ShopStandFragment) tab.fragment).setCallback(callback);
                }
                ft.replace(containerId, tab.fragment, tab.tag);
            } else {
                ft.attach(tab.fragment);
            }
        } else if (tabTag.equals(activity.getResources().getString(R.string.tab_shop_alt))) {
            if (tab.fragment == null) {
                // Same choice as the books tab, driven by shop_tab_type: 0 gives
                // ShopTabsFragment2, anything else a ShopStandFragment.
                final int type = activity.getResources().getInteger(R.integer.shop_tab_type);
                if (type == 0) {
                    tab.fragment = ShopTabsFragment2.newInstance();
                    ((ShopTabsFragment2) tab.fragment).setCallback(callback);
                } else {
                    tab.fragment = ShopStandFragment.newInstance(2);
                    ((ShopStandFragment) tab.fragment).setCallback(callback);
                }
                ft.replace(containerId, tab.fragment, tab.tag);
            } else {
                ft.attach(tab.fragment);
            }
        } else if (tabTag.equals(activity.getResources().getString(R.string.tab_featured_list))) {
            if (tab.fragment == null) {
                tab.fragment = FeaturedTabsFragment.newInstance();
                ((FeaturedTabsFragment) tab.fragment).setListener(callback);
                ft.replace(containerId, tab.fragment, tab.tag);
            } else {
                ft.attach(tab.fragment);
            }
        } else if (tabTag.equals(activity.getResources().getString(R.string.tab_video))) {
            if (tab.fragment == null) {
                tab.fragment = VideoTabsFragment.newInstance();
                ((VideoTabsFragment) tab.fragment).setCallback(callback);
                ft.replace(containerId, tab.fragment, tab.tag);
            } else {
                ft.attach(tab.fragment);
            }
        } else if (tabTag.equals(activity.getResources().getString(R.string.tab_featured))) {
            if (tab.fragment == null) {
                // Same choice again, driven by featured_tab_type: 0 gives FeaturedTabFragment,
                // anything else a ShopStandFragment.
                final int type = activity.getResources().getInteger(R.integer.featured_tab_type);
                if (type == 0) {
                    tab.fragment = FeaturedTabFragment.newInstance();
                    ((FeaturedTabFragment) tab.fragment).setCallback(callback);
                } else {
                    tab.fragment = ShopStandFragment.newInstance(3);
                    ((ShopStandFragment) tab.fragment).setCallback(callback);
                }
                ft.replace(containerId, tab.fragment, tab.tag);
            } else {
                ft.attach(tab.fragment);
            }
        } else if (tabTag.equals(activity.getResources().getString(R.string.tab_promotion))) {
            if (tab.fragment == null) {
                tab.fragment = PromotionFragment.newInstance();
                ((PromotionFragment) tab.fragment).setTabListener(callback);
                ft.replace(containerId, tab.fragment, tab.tag);
            } else {
                ft.attach(tab.fragment);
            }
        } else if (tabTag.equals(activity.getResources().getString(R.string.tab_library))) {
            if (tab.fragment == null) {
                tab.fragment = LibraryTabsFragment.newInstance();
                ((LibraryTabsFragment) tab.fragment).setListener(callback);
                ft.replace(containerId, tab.fragment, tab.tag);
            } else {
                ft.attach(tab.fragment);
            }
        } else if (tabTag.equals(activity.getResources().getString(R.string.tab_following))) {
            if (tab.fragment == null) {
                tab.fragment = FollowingListFragment.newInstance();
                ((FollowingListFragment) tab.fragment).setCallback(callback);
                ft.replace(containerId, tab.fragment, tab.tag);
            } else {
                ft.attach(tab.fragment);
            }
        } else if (tabTag.equals(activity.getResources().getString(R.string.tab_shop))) {
            if (tab.fragment == null) {
                tab.fragment = ShopTabsFragment.newInstance();
                ((ShopTabsFragment) tab.fragment).setListener(callback);
                ft.replace(containerId, tab.fragment, tab.tag);
            } else {
                ft.attach(tab.fragment);
            }
        } else if (tabTag.equals(activity.getResources().getString(R.string.tab_media))) {
            if (tab.fragment == null) {
                // Phones get a BrowseFragment with no callback set, tablets a MediaTabsFragment;
                // the inner-tab step below repeats this check so it casts to the class that was
                // built here.
                if (!AppConfig.isTablet) {
                    tab.fragment = BrowseFragment.newInstance();
                } else {
                    tab.fragment = MediaTabsFragment.newInstance();
                    ((MediaTabsFragment) tab.fragment).setTabListener(callback);
                }
                ft.replace(containerId, tab.fragment, tab.tag);
            } else {
                ft.attach(tab.fragment);
            }
        } else if (tabTag.equals(activity.getResources().getString(R.string.tab_audio))) {
            if (tab.fragment == null) {
                // Same choice once more, driven by audio_tab_type: 0 gives AudioTabsFragment,
                // anything else a ShopStandFragment.
                final int type = activity.getResources().getInteger(R.integer.audio_tab_type);
                if (type == 0) {
                    tab.fragment = AudioTabsFragment.newInstance();
                    ((AudioTabsFragment) tab.fragment).setTabListener(callback);
                } else {
                    tab.fragment = ShopStandFragment.newInstance(4);
                    ((ShopStandFragment) tab.fragment).setCallback(callback);
                }
                ft.replace(containerId, tab.fragment, tab.tag);
            } else {
                ft.attach(tab.fragment);
            }
        } else if (tabTag.equals(activity.getResources().getString(R.string.tab_reading))) {
            if (tab.fragment == null) {
                tab.fragment = ReadingTabsFragment.newInstance();
                ((ReadingTabsFragment) tab.fragment).setListener(callback);
                ft.replace(containerId, tab.fragment, tab.tag);
            } else {
                ft.attach(tab.fragment);
            }
        } else if (tabTag.equals(activity.getResources().getString(R.string.tab_my_shelf))) {
            if (tab.fragment == null) {
                // This fragment receives the callback and the activity through its constructor
                // instead of a setter.
                tab.fragment = new services.tk.ui.MyShelfFragment(callback, activity);
                ft.replace(containerId, tab.fragment, tab.tag);
            } else {
                ft.attach(tab.fragment);
            }
        } else if (tabTag.equals(activity.getResources().getString(R.string.history_tab))) {
            // The drawer's History: the signed-in reader's borrowing history.
            if (tab.fragment == null) {
                tab.fragment = new services.tk.ui.BorrowedBookListFragment();
                ft.replace(containerId, tab.fragment, tab.tag);
            } else {
                ft.attach(tab.fragment);
            }
        }

        // currentTab is updated before the commit, so it already names the new tab while the
        // transaction is still pending.
        currentTab = tab;
        ft.commit();
        // Runs the committed transaction now instead of later on the main thread, so the new or
        // reattached fragment can be found by tag in the steps below.
        activity.getSupportFragmentManager()
                .executePendingTransactions();

        // Select a tab inside a tab.
        if (tabTag.equals(activity.getResources().getString(R.string.tab_my_shelf))) {
            if (fragmentManager.findFragmentByTag(tabTag) != null) {
                MyShelfFragment fragment = (MyShelfFragment) fragmentManager.findFragmentByTag(tabTag);
                if (fragment != null) {
                    // The inner tag selects the shelf tab before refresh is called.
                    fragment.showTabByTitle(tag);
                    fragment.refresh(false, null);
                }
            }

        } else if (tabTag.equals(activity.getResources().getString(R.string.tab_reading_shelf))) {

        } else if (tabTag.equals(activity.getResources().getString(R.string.tab_top_charts))) {
            if (fragmentManager.findFragmentByTag(tabTag) != null) {
                TopChartsFragment fragment = (TopChartsFragment) fragmentManager.findFragmentByTag(tabTag);
                if (fragment != null) {
                    fragment.selectTab(tag);
                }
            }
        } else if (tabTag.equals(activity.getResources().getString(R.string.tab_library))) {
            if (fragmentManager.findFragmentByTag(tabTag) != null) {
                LibraryTabsFragment fragment = (LibraryTabsFragment) fragmentManager.findFragmentByTag(tabTag);
                if (fragment != null) {
                    fragment.selectTab(tag);
                }
            }
        } else if (tabTag.equals(activity.getResources().getString(R.string.tab_following))) {
            if (fragmentManager.findFragmentByTag(tabTag) != null) {
                FollowingListFragment fragment = (FollowingListFragment) fragmentManager.findFragmentByTag(tabTag);
                if (fragment != null) {
                    fragment.selectTab(tag);
                }
            }
        } else if (tabTag.equals(activity.getResources().getString(R.string.tab_shop))) {
            if (fragmentManager.findFragmentByTag(tabTag) != null) {
                ShopTabsFragment fragment = (ShopTabsFragment) fragmentManager.findFragmentByTag(tabTag);
                if (fragment != null) {
                    fragment.selectTab(tag);
                }
            }
        } else if (tabTag.equals(activity.getResources().getString(R.string.tab_media))) {
            if (fragmentManager.findFragmentByTag(tabTag) != null) {
                if (!AppConfig.isTablet) {
                    BrowseFragment fragment = (BrowseFragment) fragmentManager.findFragmentByTag(tabTag);
                    if (fragment != null) {
                        fragment.selectTab(tag);
                    }
                } else {
                    MediaTabsFragment fragment = (MediaTabsFragment) fragmentManager.findFragmentByTag(tabTag);
                    if (fragment != null)
                        fragment.selectTab(tag);
                }
            }
        } else if (tabTag.equals(activity.getResources().getString(R.string.tab_books))) {
            // When the resource made this tab a ShopStandFragment, the method returns here: the
            // cast to BookTabsFragment would throw a ClassCastException. Example: book_tab_type 1
            // built ShopStandFragment.newInstance(1) above, so no inner tab is selected.
            final int type = activity.getResources().getInteger(R.integer.book_tab_type);
            if (type != 0) {
                return;
            }
            if (fragmentManager.findFragmentByTag(tabTag) != null) {
                BookTabsFragment fragment = (BookTabsFragment) fragmentManager.findFragmentByTag(tabTag);
                if (fragment != null) {
                    fragment.selectTab(tag);
                }
            }
        } else if (tabTag.equals(activity.getResources().getString(R.string.tab_shop_alt))) {
            // Same early return as the books tab: a nonzero shop_tab_type means the fragment under
            // this tag is a ShopStandFragment, not a ShopTabsFragment2.
            final int type = activity.getResources().getInteger(R.integer.shop_tab_type);
            if (type != 0) {
                return;
            }
            if (fragmentManager.findFragmentByTag(tabTag) != null) {
                ShopTabsFragment2 fragment = (ShopTabsFragment2) fragmentManager.findFragmentByTag(tabTag);
                if (fragment != null) {
                    fragment.selectTab(tag);
                }
            }
        } else if (tabTag.equals(activity.getResources().getString(R.string.tab_featured_list))) {
            if (fragmentManager.findFragmentByTag(tabTag) != null) {
                FeaturedTabsFragment fragment = (FeaturedTabsFragment) fragmentManager.findFragmentByTag(tabTag);
                if (fragment != null) {
                    fragment.selectTab(tag);
                }
            }
        } else if (tabTag.equals(activity.getResources().getString(R.string.tab_video))) {
            if (fragmentManager.findFragmentByTag(tabTag) != null) {
                VideoTabsFragment fragment = (VideoTabsFragment) fragmentManager.findFragmentByTag(tabTag);
                if (fragment != null) {
                    fragment.selectTab(tag);
                }
            }
        } else if (tabTag.equals(activity.getResources().getString(R.string.tab_featured))) {
            // Returns early for a nonzero featured_tab_type, since the fragment is then a
            // ShopStandFragment and has no inner tab to select here.
            final int type = activity.getResources().getInteger(R.integer.featured_tab_type);
            if (type != 0) {
                return;
            }
            if (fragmentManager.findFragmentByTag(tabTag) != null) {
                FeaturedTabFragment fragment = (FeaturedTabFragment) fragmentManager.findFragmentByTag(tabTag);
                if (fragment != null) {
                    fragment.selectTab(tag);
                }
            }
        } else if (tabTag.equals(activity.getResources().getString(R.string.tab_audio))) {
            // Returns early for a nonzero audio_tab_type for the same reason: the fragment under
            // this tag is then a ShopStandFragment.
            final int type = activity.getResources().getInteger(R.integer.audio_tab_type);
            if (type != 0) {
                return;
            }
            if (fragmentManager.findFragmentByTag(tabTag) != null) {
                AudioTabsFragment fragment = (AudioTabsFragment) fragmentManager.findFragmentByTag(tabTag);
                if (fragment != null) {
                    fragment.selectTab(tag);
                }
            }
        }
    }

    /**
     * Switches only when tag names a registered tab that is not the one already shown; otherwise
     * it just writes a log entry. So a second call for the current tab with a different inner tag
     * leaves the inner tab unchanged; forceSelectTab handles that case.
     */
    public void selectTab(String tag, String tabTag) {
        final Tab tab = tabs.get(tag);
        if (tab != null && currentTab != tab) {
            switchTab(tab, tabTag);
        } else {
            AppLog.info("pzd42", "dsfsdf");
        }
    }

    /**
     * Switches even when the tab is already current, repeating the whole switch: back stack
     * cleared, fragment detached and attached again in one transaction, and the inner tag
     * forwarded once more.
     */
    public void forceSelectTab(String tag, String tabTag) {
        final Tab tab = tabs.get(tag);
        switchTab(tab, tabTag);
    }

    /**
     * Record for one outer tab. Its fragment is either taken from the FragmentManager in addTab or
     * created by switchTab on first display, then kept here and reattached on later switches
     * instead of being rebuilt.
     */
    static final class Tab {
        private final String tag;
        private final Class<?> fragmentClass;

        private final Bundle arguments;
        private Fragment fragment;

        Tab(String tag, Class<?> fragmentClass, Bundle arguments) {
            this.tag = tag;
            this.fragmentClass = fragmentClass;
            this.arguments = arguments;
        }

        public String getTag() {
            return tag;
        }
    }
}
