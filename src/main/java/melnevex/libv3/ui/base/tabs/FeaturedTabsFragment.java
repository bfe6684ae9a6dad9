/*
 * Builds a tabbed shop screen: a Featured page that always comes first, followed by New Release,
 * Following and Categories pages when the matching FragmentTabs flags are set. Each page is paired
 * by index with its title and handed to a TabsPagerAdapter that sits behind a
 * PagerSlidingTabStrip. When a tab is selected, its title is matched against string resources to
 * send an analytics screen view and refresh the page, and then the shared tabs helper is told. The
 * listener must be set before onCreateView, because it is passed to every page as that page is
 * built.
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
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Observable;

import melnevex.lib.AnalyticsTracker;
import melnevex.lib.analytics.BaseFragment;
import melnevex.library.AppResources;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.category.CategoryWidgetFragment;
import melnevex.libv3.ui.feature.disney.DisneyFeaturedFragment;
import melnevex.libv3.ui.follow2.FollowWidgetListFragment;
import melnevex.libv3.ui.topbook.TopBookFragment;
import melnevex.libv3.utilities.AppContext;

public class FeaturedTabsFragment extends BaseFragment
{

    private PagerSlidingTabStrip tabStrip;
    private ViewPager            viewPager;
    private TabsPagerAdapter     adapter;
    /**
     * Number of pages built in onCreateView. It stays 0 until then, so selectTab does nothing on a
     * fragment whose view was never created.
     */
    int                          tabCount;
    /**
     * Cached view tree. Once it is set, onCreateView returns it unchanged, so the tab flags are
     * read only on the first view creation for this instance.
     */
    private View                 rootView;
    /**
     * Passed to each page when onCreateView builds it. A later setListener call does not reach
     * pages that already exist.
     */
    private TabCallback          listener;



    /**
     * Page references stay null for tabs that were disabled when the view was built, which is why
     * onResume null-checks them.
     */
    private DisneyFeaturedFragment         featuredTab;
    private CategoryWidgetFragment categoriesTab;
    private FollowWidgetListFragment followingTab;
    private TopBookFragment newReleaseTab;


    @Override
    protected String getScreenName()
    {
        // Screen name set on the tracker before each screen view that sendTrackingEvent sends.
        return "shop";
    }

    public void setListener(TabCallback listener)
    {
        this.listener = listener;
    }

    public static FeaturedTabsFragment newInstance()
    {
        FeaturedTabsFragment fragment = new FeaturedTabsFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

    }


    @Override
    public void onStart()
    {
        super.onStart();
        // Marks the tabs as active while this fragment is started; onStop clears the flag again
        // before it stops.
        FragmentTabs.setTabsActive(true);
    }

    @Override
    public void onStop()
    {
        FragmentTabs.setTabsActive(false);
        // Drops the images that the shared ImageLoader holds in memory while this screen is not
        // visible.
        ImageLoader.getInstance().clearMemoryCache();
        super.onStop();
    }


    @Override
    public void onResume()
    {
        super.onResume();
        // The Categories and Following pages are brought up to date each time the screen returns;
        // the null checks skip tabs that are disabled.
        if ( categoriesTab != null ) categoriesTab.rebuildLayout();

        if ( followingTab != null ) followingTab.refresh();


    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {


        if ( rootView == null )
        {
            rootView = inflater.inflate(AppResources.Layout.fragment_tabs, container, false);

            // The two lists are filled in lockstep: the title at index i names the page at index
            // i. The adapter and every title lookup below rely on this pairing.
            ArrayList<String> tabs = new ArrayList<String>();
            ArrayList<Fragment> pages = new ArrayList<Fragment>();

            Resources res = AppContext.resourcesFor(getActivity());


            /** Add Featured page **/
            featuredTab = DisneyFeaturedFragment.rebuildLayout();
            // Featured is added with no flag check, so there is always at least one tab, and it
            // sits at index 0.
            featuredTab.setListener(listener);
            pages.add(featuredTab);
            tabs.add(res.getString(AppResources.StringRes.tab_featured));

            /** Add New Release page **/
            if ( FragmentTabs.topBookTabEnabled )
            {

                // Enabled optional tabs follow Featured in this fixed order: New Release,
                // Following, Categories. For example, with only Following and Categories enabled,
                // Following is index 1 and Categories is index 2.
                newReleaseTab = TopBookFragment.newInstance(6);
                newReleaseTab.setCallback(listener);
                pages.add(newReleaseTab);
                tabs.add(res.getString(AppResources.StringRes.tab_new_release));
            }

            /** Add following page **/

            if ( FragmentTabs.followingTabEnabled )
            {
                followingTab = new FollowWidgetListFragment(6, listener);
                pages.add(followingTab);
                tabs.add(res.getString(AppResources.StringRes.tab_following));
            }


            /** ADD Category Tab **/
            if ( FragmentTabs.categoriesTabEnabled )
            {
                categoriesTab = CategoryWidgetFragment.newInstance(6);
                categoriesTab.setPageListener(listener);

                pages.add(categoriesTab);
                tabs.add(res.getString(AppResources.StringRes.tab_categories));
            }



            tabStrip = (PagerSlidingTabStrip) rootView.findViewById(AppResources.Id.tab_strip);
            viewPager = (ViewPager)  rootView.findViewById(AppResources.Id.view_pager);

            adapter = new TabsPagerAdapter(getFragmentManager(), pages, tabs,getActivity());
            viewPager.setAdapter(adapter);
            // The offscreen limit equals the tab count, which keeps every page inside the retained
            // range. With four tabs the limit is 4, which is more than the three neighbours any
            // single page can have.
            viewPager.setOffscreenPageLimit(tabs.size());
            tabCount = tabs.size();



            // shop_tab_color becomes the indicator colour and tab_indicator_color becomes the tab
            // text colour, as set below.
            int tabColor = (getActivity().getResources().getColor(AppResources.ColorIds.shop_tab_color));
            int tabIndicatorColor = (getActivity().getResources().getColor(AppResources.ColorIds.tab_indicator_color));


            tabStrip.setIndicatorColor(tabColor);
            tabStrip.setIndicatorHeight(getResources().getDimensionPixelSize(AppResources.Dimen.tab_strip_size));
            tabStrip.setTextColor(tabIndicatorColor);

            Typeface type = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
            // Style 0 is Typeface.NORMAL.
            tabStrip.setTypeface(type, 0);
            tabStrip.setViewPager(viewPager);


            // The strip relays the pager's page events to this listener; only page selection is
            // acted on.
            tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
            {
                @Override
                public void onPageScrollStateChanged(int i)
                {

                }

                @Override
                public void onPageScrolled(int i, float v, int i2)
                {

                }

                @Override
                public void onPageSelected(int i)
                {
                    // Tracking and refresh both work from the selected index's title; after both,
                    // the shared tabs helper is notified of the change.
                    trackTab(i);
                    refreshTabAt(i);
                    FragmentTabs.getTabsHelper().onTabChanged();
                }
            });

            return rootView;

        }else
        {
            return rootView;

        }

    }

    /**
     * Finds a tab by exact title text, so the caller must pass the displayed string. With no match
     * nothing changes. If two titles matched, the later index would win, because setCurrentItem
     * runs for each match.
     */
    public void selectTab(String goTo)
    {
        for(int i = 0 ; i < tabCount ; i++)
        {
            if( viewPager.getAdapter().getPageTitle(i).equals(goTo))
            {
                if( viewPager != null )
                    viewPager.setCurrentItem(i);
            }
        }
    }


    /**
     * Identifies the page by its title rather than its index, because positions shift with the
     * enabled flags. A title is present only when its page was created, so the referenced field is
     * set whenever its branch is reached.
     */
    private void refreshTabAt(int tabIndex)
    {

        if ( viewPager.getAdapter().getPageTitle(tabIndex).equals(getActivity().getResources().getString(AppResources.StringRes.tab_categories)))
        {
            categoriesTab.rebuildLayout();

        }else if ( viewPager.getAdapter().getPageTitle(tabIndex).equals(getActivity().getResources().getString(AppResources.StringRes.tab_following)))
        {
            followingTab.refresh();

        }else if ( viewPager.getAdapter().getPageTitle(tabIndex).equals(getActivity().getResources().getString(AppResources.StringRes.tab_featured)))
        {
        }else if ( viewPager.getAdapter().getPageTitle(tabIndex).equals(getActivity().getResources().getString(AppResources.StringRes.tab_top_charts)))
        {
        }
    }



    /**
     * Maps the selected tab's title to an analytics label. For example, selecting Following sends
     * "following-list"; a title that matches no branch sends nothing.
     */
    private void trackTab(int tabIndex)
    {


        if ( viewPager.getAdapter().getPageTitle(tabIndex).equals(getActivity().getResources().getString(AppResources.StringRes.tab_featured)))
        {
            sendTrackingEvent("featured");
        }else if ( viewPager.getAdapter().getPageTitle(tabIndex).equals(getActivity().getResources().getString(AppResources.StringRes.tab_top_charts)))
        {
            sendTrackingEvent("top-charts");

        }else if ( viewPager.getAdapter().getPageTitle(tabIndex).equals(getActivity().getResources().getString(AppResources.StringRes.tab_new_release)))
        {
            sendTrackingEvent("new-release");

        }else if ( viewPager.getAdapter().getPageTitle(tabIndex).equals(getActivity().getResources().getString(AppResources.StringRes.tab_following)))
        {
            sendTrackingEvent("following-list");

        }else if ( viewPager.getAdapter().getPageTitle(tabIndex).equals(getActivity().getResources().getString(AppResources.StringRes.tab_categories)))
        {
            sendTrackingEvent("categories");

        }
    }

    private void sendTrackingEvent(String label)
    {
        // The Application must implement AnalyticsTracker, otherwise this cast fails. The tab
        // label goes in custom dimension 15, the featured tracking category string in 14, and
        // fixed values in 6 and 10.
        Tracker t = ( (AnalyticsTracker) getActivity().getApplication() ).getTracker(
                AnalyticsTracker.TrackerType.APP_TRACKER);
        t.setScreenName(getScreenName());

        t.send(new HitBuilders.ScreenViewBuilder()
                .setCustomDimension(14, getActivity().getResources().getString(AppResources.StringRes.featured_tracking_category) )
                .setCustomDimension(15, label)
                .setCustomDimension(6, "magazine")
                .setCustomDimension(10, "")
                .build());
    }


    @Override
    public void update(Observable observable, Object data)
    {

    }

    @Override
    protected void createContent()
    {

    }
}
