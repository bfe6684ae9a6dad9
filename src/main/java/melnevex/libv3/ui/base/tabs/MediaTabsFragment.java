/*
 * Hosts the browse-by-content-type screen: a ViewPager of WidgetTabFragment pages behind a sliding
 * tab strip. It has a book page when FragmentTabs.bookEnabled is set and one shared page when
 * magazines or newspapers are enabled. The view is built once and reused. Each page selection
 * sends an analytics screen view keyed by content type, hands the page being left to refreshTab,
 * records the new index in currentTab, and notifies the shared tabs helper. onStart and onStop
 * toggle the shop-visible flag. onStop also handles the last page, stops and resets the shared
 * media player, and clears the image memory cache.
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
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import melnevex.lib.AnalyticsTracker;
import melnevex.lib.analytics.BaseFragment;
import melnevex.library.R;
import melnevex.libv3.ui.audio.list.AudioListFragment;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.browse.WidgetTabFragment;
import melnevex.libv3.utilities.MediaPlayerHolder;

/**
 * Browse tabs by content type.
 */
public class MediaTabsFragment extends BaseFragment {
    private TabsPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private View rootView;
    int tabCount;
    private TabCallback tabListener;

    private WidgetTabFragment primaryFragment;
    private WidgetTabFragment secondaryFragment;
    private AudioListFragment audioFragment;

    /**
     * Index of the page on screen. It is moved to the new page only after refreshTab has handled
     * the one being left.
     */
    private int currentTab = 0;

    public void setTabListener(TabCallback tabListener) {
        this.tabListener = tabListener;
    }

    public static MediaTabsFragment newInstance() {
        MediaTabsFragment f = new MediaTabsFragment();
        return f;
    }

    public MediaTabsFragment() {

    }

    @Override
    public void onStart() {
        super.onStart();
        FragmentTabs.setShopVisible(true);
    }

    @Override
    public void onStop() {
        FragmentTabs.setShopVisible(false);

        // Keeps refreshTab from looking up a title at an index with no page. For example, when
        // neither flag built a page, tabCount is 0.
        if (currentTab < tabCount) {
            refreshTab(currentTab);
        }
        // Stops the shared player and then resets it to idle, even if no page was playing.
        MediaPlayerHolder.getInstance().getPlayer().stop();
        MediaPlayerHolder.getInstance().getPlayer().reset();

        ImageLoader.getInstance().clearMemoryCache();
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both lists are created on every call but filled and used only on the first build, while
        // rootView is still null.
        List<String> tabTitle = new ArrayList<String>();
        final List<Fragment> fragments = new ArrayList<Fragment>();

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_tab_audio, container, false);

            if (FragmentTabs.bookEnabled) {
                primaryFragment = new WidgetTabFragment(1, tabListener);
                fragments.add(primaryFragment);
                tabTitle.add(getActivity().getResources().getString(R.string.book));
            }

            // Magazines and newspapers share one page with the magazine title, so turning on
            // newspapers alone still gives a tab labelled as magazine.
            if (FragmentTabs.magazineEnabled || FragmentTabs.newspaperEnabled) {
                secondaryFragment = new WidgetTabFragment(2, tabListener);
                fragments.add(secondaryFragment);
                tabTitle.add(getActivity().getResources().getString(R.string.magazine));
            }

            tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabs);

            viewPager = (ViewPager) rootView.findViewById(R.id.pager);

            pagerAdapter = new TabsPagerAdapter(getFragmentManager(), fragments, tabTitle, getActivity());
            viewPager.setOffscreenPageLimit(tabTitle.size());
            // tabCount is the page count and bounds both selectTab and the guard in onStop.
            tabCount = tabTitle.size();
            viewPager.setAdapter(pagerAdapter);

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
                public void onPageSelected(int i) {
                    trackPage(i);
                    // Runs while currentTab still holds the previous index, so refreshTab sees the
                    // page being left; currentTab is updated right after.
                    refreshTab(currentTab);
                    currentTab = i;
                    FragmentTabs.getTabsHelper().onTabChanged();
                }

                @Override
                public void onPageScrolled(int i, float v, int i2) {

                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });

            return rootView;
        }

        return rootView;
    }



    /**
     * Acts only when the page's title equals the audio string and stops that page's playback;
     * every other title leaves it unchanged.
     */
    private void refreshTab(int currentTabIndex) {
        if (viewPager.getAdapter().getPageTitle(currentTabIndex).equals(getActivity().getResources().getString(R.string.audio))) {
            audioFragment.stopPlayback();
        }
        
    }


    /**
     * Selects the page whose title equals tag. If nothing matches, the current page stays; if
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

    /**
     * Maps the selected title to a content-type label; titles with no matching branch send no hit.
     */
    private void trackPage(int position){
        if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.book))) {
            sendTrack("book");
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.magazine))) {
            sendTrack("magazine");
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.newspaper))) {
            sendTrack("newspaper");
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.audio))) {
            sendTrack("audio");
        }
    }

    /**
     * Unlike the book and audio screens, the content type goes in dimension 6, and dimension 15 is
     * always "browse". Dimension 14 carries the browse-tabs click string and 10 an empty string.
     */
    private void sendTrack(String step){
        AnalyticsTracker application = (AnalyticsTracker) getActivity().getApplication();
        Tracker tracker = application.getTracker(AnalyticsTracker.TrackerType.APP_TRACKER);
        // Set screen name.
        tracker.setScreenName(getScreenName());

        // Send the hit with the tab's custom dimensions.
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder()
                        .setCustomDimension(14, getActivity().getResources().getString(R.string.home_browse_tabs_click))
                        .setCustomDimension(15, "browse")
                        .setCustomDimension(6, step)
                        .setCustomDimension(10, "")
                        .build()
        );
    }
}
