/*
 * Builds the library screen's tab strip and pager with up to two FollowWidgetListFragment pages:
 * book (argument 1) and magazine (argument 2), chosen by FragmentTabs flags at the first view
 * creation. Both pages refresh on resume. They refresh again when their tab is selected, after the
 * selection is sent to analytics and before the shared tabs helper is notified. A loading dialog
 * helper is created in onCreate and dismissed through onRefresh. If no flag is set, the pager has
 * no pages.
 */
package melnevex.libv3.ui.base.tabs;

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
import melnevex.libv3.listener.RefreshListener;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialog.LoadingDialogHelper;
import melnevex.libv3.ui.follow2.FollowWidgetListFragment;

public class LibraryTabsFragment extends BaseFragment
{

    private PagerSlidingTabStrip tabStrip;
    private ViewPager            viewPager;
    private TabsPagerAdapter     adapter;
    /**
     * Number of pages built in onCreateView; it is 0 before then, which makes selectTab a no-op.
     */
    int                          tabCount;
    /**
     * Cached view. Later onCreateView calls return it without rebuilding pages or reading the
     * flags again.
     */
    private View                 rootView;
    /**
     * Passed to each page's constructor in onCreateView; it must be set before the view is created
     * to reach the pages.
     */
    private TabCallback          listener;

    private FollowWidgetListFragment      bookTab;
    private FollowWidgetListFragment magazineTab;
    /**
     * Created in onCreate. onRefresh dismisses it, so onRefresh relies on onCreate having run
     * first.
     */
    private LoadingDialogHelper helper;


    public void setListener(TabCallback listener)
    {
        this.listener = listener;
    }

    public static LibraryTabsFragment newInstance()
    {
        LibraryTabsFragment fragment = new LibraryTabsFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        initHelper();

    }

    private void initHelper()
    {
        // The null guard keeps a single helper per instance, built with the activity that is
        // attached by onCreate.
        if ( helper == null )
        {
            helper = new LoadingDialogHelper(getActivity());
        }

    }


    @Override
    public void onStart()
    {
        super.onStart();
        FragmentTabs.setTabsActive(true);
    }

    @Override
    public void onStop()
    {
        FragmentTabs.setTabsActive(false);
        ImageLoader.getInstance().clearMemoryCache();
        super.onStop();
    }


    @Override
    public void onResume()
    {
        super.onResume();
        // Both list pages reload on every resume; the null checks cover tabs that were disabled at
        // view creation.
        if ( bookTab != null ) bookTab.refresh();

        if ( magazineTab != null ) magazineTab.refresh();


    }


    /**
     * Forwards a refresh signal to onRefresh, which dismisses the loading dialog.
     */
    private RefreshListener refreshListener = new RefreshListener() {
        @Override
        public void onRefresh() {
            LibraryTabsFragment.this.onRefresh();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ArrayList<String> items = new ArrayList<String>();
        ArrayList<Fragment> pages = new ArrayList<Fragment>();

        if ( rootView == null )
        {
            rootView = inflater.inflate(AppResources.Layout.fragment_tabs, container, false);

            if ( FragmentTabs.bookTabEnabled )
            {
                bookTab = new FollowWidgetListFragment(1,listener);
                pages.add(bookTab);
                items.add(getActivity().getResources().getString(AppResources.StringRes.tab_book));
            }

            // The magazine page appears when either magazine flag is set. For example, with only
            // magazineAltTabEnabled true and books disabled, it is the single tab at index 0.
            if( FragmentTabs.magazineTabEnabled || FragmentTabs.magazineAltTabEnabled)
            {
                magazineTab = new FollowWidgetListFragment(2,listener);
                pages.add(magazineTab);
                items.add(getActivity().getResources().getString(AppResources.StringRes.tab_magazine));
            }


            tabStrip = (PagerSlidingTabStrip) rootView.findViewById(AppResources.Id.tab_strip);
            viewPager = (ViewPager)  rootView.findViewById(AppResources.Id.view_pager);
            // The offscreen limit equals the page count, so both pages stay inside the retained
            // range.
            viewPager.setOffscreenPageLimit(items.size());
            tabCount = items.size();

            adapter = new TabsPagerAdapter(getFragmentManager(), pages, items,getActivity());
            viewPager.setAdapter(adapter);

            // library_tab_color becomes the indicator colour and tab_indicator_color becomes the
            // tab text colour.
            int tabColor = (getActivity().getResources().getColor(AppResources.ColorIds.library_tab_color));
            int tabIndicatorColor = (getActivity().getResources().getColor(AppResources.ColorIds.tab_indicator_color));


            tabStrip.setIndicatorColor(tabColor);
            tabStrip.setIndicatorHeight(getResources().getDimensionPixelSize(AppResources.Dimen.tab_strip_size));
            tabStrip.setTextColor(tabIndicatorColor);

            Typeface type = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
            tabStrip.setTypeface(type, 0);
            tabStrip.setViewPager(viewPager);

            // The strip relays the pager's page events here. On selection the order is: track,
            // refresh, then notify the shared tabs helper.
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
     * Selects a tab by exact title text. Nothing changes when no title matches; on duplicate
     * titles the last matching index wins.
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


    private void onRefresh()
    {
        helper.dismiss();


    }


    /**
     * Both branches call refresh, the same reload that onResume performs, so a page is current
     * whenever it is shown.
     */
    private void refreshTabAt(int tabIndex)
    {

        if ( viewPager.getAdapter().getPageTitle(tabIndex).equals(getActivity().getResources().getString(AppResources.StringRes.tab_book)))
        {
            bookTab.refresh();
        }else if ( viewPager.getAdapter().getPageTitle(tabIndex).equals(getActivity().getResources().getString(AppResources.StringRes.tab_magazine)))
        {
            magazineTab.refresh();

        }
    }


    /**
     * Sends the label that matches the selected title; for example, the magazine tab sends
     * "magazine". Unmatched titles send nothing.
     */
    private void trackTab(int tabIndex)
    {
        if ( viewPager.getAdapter().getPageTitle(tabIndex).equals(getActivity().getResources().getString(AppResources.StringRes.tab_book)))
        {
            sendTrackingEvent("book");
        }else if ( viewPager.getAdapter().getPageTitle(tabIndex).equals(getActivity().getResources().getString(AppResources.StringRes.tab_magazine)))
        {
            sendTrackingEvent("magazine");
        }else if ( viewPager.getAdapter().getPageTitle(tabIndex).equals(getActivity().getResources().getString(AppResources.StringRes.tab_newspaper)))
        {
            sendTrackingEvent("newspaper");
        }else if ( viewPager.getAdapter().getPageTitle(tabIndex).equals(getActivity().getResources().getString(AppResources.StringRes.tab_audio)))
        {
            sendTrackingEvent("audio");
        }
    }

    private void sendTrackingEvent(String label)
    {
        // The Application must implement AnalyticsTracker for this cast. Unlike the featured
        // screen, the tab label goes in custom dimension 6, dimension 15 is fixed at
        // "following-list", and 14 carries the shop tracking category string.
        Tracker t = ( (AnalyticsTracker) getActivity().getApplication() ).getTracker(
                AnalyticsTracker.TrackerType.APP_TRACKER);
        t.setScreenName(getScreenName());

        t.send(new HitBuilders.ScreenViewBuilder()
                .setCustomDimension(14, getActivity().getResources().getString(AppResources.StringRes.shop_tracking_category))
                .setCustomDimension(15, "following-list")
                .setCustomDimension(6, label)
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

    @Override
    protected String getScreenName()
    {
        // Screen name set on the tracker before every screen view sent from this fragment.
        return "shop";
    }

}
