/*
 * Builds the shop screen's category pager from CategoryWidgetFragment pages for book (1), magazine
 * (2) and audio (4), each gated by a FragmentTabs flag. An Other page (7) is always appended last,
 * so there is at least one tab. Book and magazine rebuild on resume, audio rebuilds when selected,
 * and each selection is tracked before the shared tabs helper is notified. The book page reports
 * its state through refreshListener, which dismisses the loading helper created in onCreate.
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
import melnevex.libv3.ui.category.CategoryWidgetFragment;

public class ShopTabsFragment extends BaseFragment
{

    private PagerSlidingTabStrip tabStrip;
    private ViewPager            viewPager;
    private TabsPagerAdapter     adapter;
    /**
     * Page count including the always-present Other page, so it is at least 1 once the view exists
     * and 0 before.
     */
    int                          tabCount;
    private View                 rootView;
    /**
     * Given to each page through setPageListener when onCreateView builds it; set this first for
     * it to reach the pages.
     */
    private TabCallback          listener;

    /**
     * Null when the matching flag was off at view creation. otherTab is set on every first view
     * creation.
     */
    private CategoryWidgetFragment bookTab;
    private CategoryWidgetFragment magazineTab;
    private CategoryWidgetFragment audioTab;
    private CategoryWidgetFragment otherTab;
    /**
     * Built once in onCreate and dismissed when the book page signals through refreshListener.
     */
    private LoadingDialogHelper helper;

    @Override
    protected String getScreenName()
    {
        return "shop";
    }

    public void setListener(TabCallback listener)
    {
        this.listener = listener;
    }

    public static ShopTabsFragment newInstance()
    {
        ShopTabsFragment fragment = new ShopTabsFragment();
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
        // Book and magazine pages rebuild on each resume; the audio page rebuilds only when its
        // tab is selected.
        if ( bookTab != null ) bookTab.rebuildLayout();

        if ( magazineTab != null ) magazineTab.rebuildLayout();

    }


    /**
     * Forwards the book page's state signal to onRefresh, which dismisses the loading helper.
     */
    private RefreshListener refreshListener = new RefreshListener() {
        @Override
        public void onRefresh() {
            ShopTabsFragment.this.onRefresh();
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

            // Enabled flagged pages keep the order book, magazine, audio, followed by Other.
            if ( FragmentTabs.bookTabEnabled )
            {
                bookTab = CategoryWidgetFragment.newInstance(1);
                bookTab.setPageListener(listener);
                pages.add(bookTab);
                items.add(getActivity().getResources().getString(AppResources.StringRes.tab_book));
            }

            if( FragmentTabs.magazineTabEnabled )
            {
                magazineTab =  CategoryWidgetFragment.newInstance(2);
                magazineTab.setPageListener(listener);
                pages.add(magazineTab);
                items.add(getActivity().getResources().getString(AppResources.StringRes.tab_magazine));
            }

            if( FragmentTabs.audioTabEnabled)
            {
                audioTab =  CategoryWidgetFragment.newInstance(4);
                audioTab.setPageListener(listener);
                pages.add(audioTab);
                items.add(getActivity().getResources().getString(AppResources.StringRes.tab_audio));
            }



            // Added with no flag check, so Other is always the last tab. For example, with all
            // three flags on it is index 3 of 4.
            otherTab = CategoryWidgetFragment.newInstance(7);
            otherTab.setPageListener(listener);
            pages.add(otherTab);
            items.add(getActivity().getResources().getString(AppResources.StringRes.tab_other));


            // Only the book page is given the state listener, so only its signal dismisses the
            // loading helper.
            if ( bookTab != null ) bookTab.setStateListener(refreshListener);

            tabStrip = (PagerSlidingTabStrip) rootView.findViewById(AppResources.Id.tab_strip);
            viewPager = (ViewPager)  rootView.findViewById(AppResources.Id.view_pager);

            // No offscreen limit is set here, so the ViewPager default of one page on each side
            // applies.
            tabCount = items.size();

            adapter = new TabsPagerAdapter(getFragmentManager(), pages, items,getActivity());
            viewPager.setAdapter(adapter);


            // The strip relays the pager's page events here. The order is: track, rebuild if
            // audio, then notify the shared tabs helper.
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


            // shop_tab_color becomes the indicator colour and tab_indicator_color becomes the tab
            // text colour.
            int tabColor = (getActivity().getResources().getColor(AppResources.ColorIds.shop_tab_color));
            int tabIndicatorColor = (getActivity().getResources().getColor(AppResources.ColorIds.tab_indicator_color));


            tabStrip.setIndicatorColor(tabColor);
            tabStrip.setIndicatorHeight(getResources().getDimensionPixelSize(AppResources.Dimen.tab_strip_size));
            tabStrip.setTextColor(tabIndicatorColor);

            Typeface type = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
            tabStrip.setTypeface(type, 0);
            tabStrip.setViewPager(viewPager);

            return rootView;

        }else
        {
            return rootView;

        }

    }

    /**
     * Selects a tab by exact title text. With no match nothing changes; on duplicate titles the
     * last matching index wins.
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
        // Dismisses the loading helper built in onCreate.
        helper.dismiss();


    }



    private void refreshTabAt(int tabIndex)
    {
        // The audio title exists only when audioTab was created, so it is non-null when this
        // branch runs.
        if ( viewPager.getAdapter().getPageTitle(tabIndex).equals(getActivity().getResources().getString(AppResources.StringRes.tab_audio)))
        {
            audioTab.rebuildLayout();
        }
        else if( viewPager.getAdapter().getPageTitle(tabIndex).equals(getActivity().getResources().getString(AppResources.StringRes.tab_featured)))
        {

        }
    }


    private void trackTab(int tabIndex)
    {
        // Sends the label matching the selected title; for example, the audio tab sends "audio".
        // Titles that match no branch send nothing.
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
        // The Application must implement AnalyticsTracker. The tab label goes in custom dimension
        // 6, dimension 15 is fixed at "following-list", and 14 holds the shop tracking category
        // string.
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
}
