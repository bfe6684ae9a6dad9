/*
 * Hosts the book shop screen: a ViewPager whose pages depend on FragmentTabs flags. It always
 * starts with a featured page and may add new releases, following list and categories, in that
 * order. The view and pager are built once in onCreateView and reused afterwards. Each page
 * selection sends an analytics screen view, refreshes the selected page if it is categories or
 * following, and notifies the shared tabs helper. onStart and onStop toggle the shop-visible flag,
 * onStop also clears the image memory cache, and onResume refreshes the categories and following
 * pages when they exist. Pages are identified by localised title.
 */
package melnevex.libv3.ui.base.tabs;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import melnevex.lib.AnalyticsTracker;
import melnevex.lib.analytics.BaseFragment;
import melnevex.library.R;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.category.CategoryWidgetFragment;
import melnevex.libv3.ui.follow2.FollowWidgetListFragment;
import melnevex.libv3.ui.topbook.TopBookFragment;
import melnevex.libv3.utilities.AppContext;

public class BookTabsFragment extends BaseFragment {
    private TabsPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private View rootView;
    /**
     * Page count set in onCreateView; it bounds the loop in selectTab.
     */
    int tabCount;

    private TabCallback tabListener;

    private melnevex.libv3.ui.feature.book.BookFeaturedFragment featuredFragment;
    private TopBookFragment newReleaseFragment;
    private FollowWidgetListFragment followingFragment;
    private CategoryWidgetFragment categoriesFragment;

    public static BookTabsFragment newInstance() {
        BookTabsFragment f = new BookTabsFragment();
        return f;
    }

    public BookTabsFragment() {

    }

    public void setTabListener(TabCallback tabListener) {
        this.tabListener = tabListener;
    }

    @Override
    public void onStart() {
        super.onStart();
        FragmentTabs.setShopVisible(true);
    }

    @Override
    public void onStop() {
        FragmentTabs.setShopVisible(false);

        ImageLoader.getInstance().clearMemoryCache();
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both pages are built only when their FragmentTabs flags are on, so each is null-checked
        // before it is refreshed on resume.
        if(categoriesFragment != null) {
            categoriesFragment.rebuildLayout();
        }
        if(followingFragment != null) {
            followingFragment.refresh();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first call inflates and builds everything. Later calls return the cached view,
        // keeping the same pages and pager.
        if (rootView == null) {

            rootView = inflater.inflate(R.layout.fragment_tab_audio, container, false);
            List<String> tabTitle = new ArrayList<String>();
            final List<Fragment> fragments = new ArrayList<Fragment>();
            Resources res = AppContext.resourcesFor(getActivity());

            // The featured page is always added first, so index 0 is the featured page whatever
            // the flags are.
            featuredFragment = melnevex.libv3.ui.feature.book.BookFeaturedFragment.rebuildLayout();
            featuredFragment.setCallback(tabListener);
            fragments.add(featuredFragment);
            tabTitle.add(res.getString(R.string.featured));

            // The order of these flag checks sets the tab order. For example, with new releases
            // off and following and categories on, the titles are [featured, following,
            // categories] and tabCount is 3.
            if (FragmentTabs.newReleasesEnabled) {
                newReleaseFragment = TopBookFragment.newInstance(1);
                newReleaseFragment.setCallback(tabListener);
                fragments.add(newReleaseFragment);
                tabTitle.add(res.getString(R.string.new_releases));
            }

            if(FragmentTabs.followingEnabled) {
                followingFragment = new FollowWidgetListFragment(1, tabListener);
                fragments.add(followingFragment);
                tabTitle.add(res.getString(R.string.following_list));
            }

            if (FragmentTabs.categoriesEnabled) {
                categoriesFragment = CategoryWidgetFragment.newInstance(1);
                categoriesFragment.setPageListener(tabListener);
                fragments.add(categoriesFragment);
                tabTitle.add(res.getString(R.string.categories));
            }

            tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabs);
            viewPager = (ViewPager) rootView.findViewById(R.id.pager);

            pagerAdapter = new TabsPagerAdapter(getFragmentManager(), fragments, tabTitle, getActivity());
            viewPager.setAdapter(pagerAdapter);
            // The offscreen limit equals the page count, so every page stays alive across tab
            // switches.
            viewPager.setOffscreenPageLimit(tabTitle.size());
            tabCount =  tabTitle.size();

            int normalText = getActivity().getResources().getColor(R.color.tab_text);
            int activeText = getActivity().getResources().getColor(R.color.tab_text_active);
            tabStrip.setIndicatorColor(normalText);
            tabStrip.setIndicatorHeight(getResources().getDimensionPixelSize(R.dimen.tabs_underline_height));
            tabStrip.setTextColor(activeText);

            Typeface face = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
            tabStrip.setTypeface(face, Typeface.NORMAL);

            tabStrip.setViewPager(viewPager);
            tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int i) {

                }

                @Override
                public void onPageSelected(int i) {
                   // Unlike the audio screen, no previous index is tracked here; refreshTab acts
                   // on the page just selected.
                   trackPage(i);
                    refreshTab(i);
                    FragmentTabs.getTabsHelper().onTabChanged();
                }

                @Override
                public void onPageScrolled(int i, float v, int i2) {

                }
            });

            return rootView;
        }

        return rootView;
    }

    /**
     * Moves the pager to the page whose title equals tag. Nothing changes if no title matches; if
     * titles repeat, the last match wins.
     */
    public void selectTab(String tag) {
        for (int i = 0; i < tabCount; ++i) {
            if (viewPager.getAdapter().getPageTitle(i).equals(tag)) {
                if (viewPager != null) {
                    viewPager.setCurrentItem(i);
                }
            }
        }
    }

    /**
     * Rebuilds the categories page or refreshes the following page when that page is selected. The
     * featured and top charts branches take no action.
     */
    private void refreshTab(int index) {
        if (viewPager.getAdapter().getPageTitle(index).equals(getActivity().getResources().getString(R.string.categories))) {
            categoriesFragment.rebuildLayout();
        } else if (viewPager.getAdapter().getPageTitle(index).equals(getActivity().getResources().getString(R.string.following_list))) {
            followingFragment.refresh();
        } else if (viewPager.getAdapter().getPageTitle(index).equals(getActivity().getResources().getString(R.string.featured))) {

        } else if (viewPager.getAdapter().getPageTitle(index).equals(getActivity().getResources().getString(R.string.top_charts))) {

        }
    }

    /**
     * Maps the selected title to the step label sent to analytics. A title with no matching branch
     * produces no hit.
     */
    private void trackPage(int position){
        if(viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.featured))){
            sendTrack("featured");
        } else if(viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.top_charts))) {
            sendTrack("top-charts");
        } else if(viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.new_releases))){
            sendTrack("new-release");
        } else if(viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.following_list))){
            sendTrack("following-list");
        }else if(viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.categories))) {
            sendTrack("categories");
        }
    }

    /**
     * Sends one screen view under getScreenName. Dimension 14 carries the book-tabs click string,
     * 15 the step label, 6 the fixed value "book", and 10 an empty string.
     */
    private void sendTrack(String step){
        AnalyticsTracker application = (AnalyticsTracker) getActivity().getApplication();
        Tracker tracker = application.getTracker(AnalyticsTracker.TrackerType.APP_TRACKER);
        // Set screen name.
        tracker.setScreenName(getScreenName());

        // Send the hit with the tab's custom dimensions.
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder()
                        .setCustomDimension(14, getActivity().getResources().getString(R.string.home_book_tabs_click))
                        .setCustomDimension(15, step)
                        .setCustomDimension(6, "book")
                        .setCustomDimension(10, "")
                        .build()
        );
    }


    @Override
    protected void createContent() {

    }

    @Override
    protected String getScreenName() {
        return "shop";
    }

    @Override
    public void update(Observable observable, Object o) {

    }
}
