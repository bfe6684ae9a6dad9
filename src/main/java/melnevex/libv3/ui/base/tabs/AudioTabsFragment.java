/*
 * Hosts the audio shop screen: a ViewPager of tab pages behind a sliding tab strip, built once and
 * reused whenever the view is requested again. onCreateView fills the pager with a featured page,
 * styles the strip, and installs a page listener. On each selection that listener sends an
 * analytics screen view, refreshes the newly shown page, passes the page being left to refreshTab,
 * and then stores the new index in currentTab. onStart and onStop toggle the shop-visible flag in
 * FragmentTabs. onStop also hands the last page to refreshTab, stops and resets the shared media
 * player, and clears the image memory cache. Pages are recognised by their localised tab title,
 * not by position.
 */
package melnevex.libv3.ui.base.tabs;

import android.app.Activity;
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
import melnevex.libv3.ui.audio.featured.FeaturedFragment;
import melnevex.libv3.ui.audio.list.AudioListFragment;
import melnevex.libv3.ui.audio.list2.AudioBookListFragment;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.category.CategoryWidgetFragment;
import melnevex.libv3.utilities.AppContext;
import melnevex.libv3.utilities.MediaPlayerHolder;

public class AudioTabsFragment extends BaseFragment {
    private TabsPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private View rootView;
    /**
     * Number of pages in the pager; selectTab scans only indexes below it.
     */
    int tabCount;
    private TabCallback tabListener;

    private FeaturedFragment featuredFragment;
    private AudioListFragment newReleaseFragment;
    private AudioBookListFragment topChartsFragment;
    private CategoryWidgetFragment categoriesFragment;

    /**
     * Index of the page on screen. It starts at 0, which is the featured page, and is updated only
     * after refreshTab has been given the page being left.
     */
    private int currentTab = 0;

    public void setTabListener(TabCallback tabListener) {
        this.tabListener = tabListener;
    }

    public static AudioTabsFragment newInstance() {
        AudioTabsFragment f = new AudioTabsFragment();
        return f;
    }

    public AudioTabsFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        FragmentTabs.setShopVisible(true);
    }
    @Override
    public void onStop() {
        FragmentTabs.setShopVisible(false);

        // Passes the page last shown, so any preview on it is stopped before the player itself is
        // reset below.
        refreshTab(currentTab);
        // Stops the shared player and then resets it, which returns the MediaPlayer to its idle
        // state for whichever screen uses it next.
        MediaPlayerHolder.getInstance().getPlayer().stop();
        MediaPlayerHolder.getInstance().getPlayer().reset();
        ImageLoader.getInstance().clearMemoryCache();
        super.onStop();
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Guarded because a categories page exists only if one was built.
        if(categoriesFragment != null) {
            categoriesFragment.rebuildLayout();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view and its pager are cached, so a repeat call returns the same tree
        // without rebuilding the pages.
        if (rootView == null) {

            rootView = inflater.inflate(R.layout.fragment_tab_audio, container, false);
            ArrayList<String> tabTitle = new ArrayList<String>();
            final ArrayList<Fragment> fragments = new ArrayList<Fragment>();
            Resources res = AppContext.resourcesFor(getActivity());

            // tabListener is handed over at construction, so setTabListener has to be called
            // before the view is first created.
            featuredFragment = new FeaturedFragment(tabListener);
            fragments.add(featuredFragment);
            tabTitle.add(res.getString(R.string.featured));

            tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabs);

            // hide the separator bar under the tabs
            View sep = (View) rootView.findViewById(R.id.view_sep);
            sep.setVisibility(View.GONE);

            viewPager = (ViewPager) rootView.findViewById(R.id.pager);

            // fragments and tabTitle are parallel lists: entry i of each describes page i.
            pagerAdapter = new TabsPagerAdapter(getFragmentManager(), fragments, tabTitle, getActivity());
            viewPager.setAdapter(pagerAdapter);
            // Setting the offscreen limit to the page count keeps every page alive, so switching
            // tabs does not destroy them.
            viewPager.setOffscreenPageLimit(tabTitle.size());
            tabCount = tabTitle.size();

            int normalText = getActivity().getResources().getColor(R.color.tab_text);
            int activeText = getActivity().getResources().getColor(R.color.tab_text_active);
            // The underline takes the normal text colour, while the tab text itself takes the
            // active colour.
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
                    // Order matters here. Tracking and the refresh of the new page use i,
                    // refreshTab still sees the old currentTab, and only then is currentTab moved
                    // to i.
                    trackPage(i);
                    refreshOnSelect(i);
                    refreshTab(currentTab);
                    currentTab = i;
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
     * Compares the page title with localised strings. A featured page does nothing; a top charts
     * page stops its preview; a new releases page stops its playback.
     */
    private void refreshTab(int currentTabIndex) {

        if (!viewPager.getAdapter().getPageTitle(currentTabIndex).equals(getActivity().getResources().getString(R.string.featured))) {
            if (viewPager.getAdapter().getPageTitle(currentTabIndex).equals(getActivity().getResources().getString(R.string.top_charts))) {
                topChartsFragment.stopPreview();
            } else if (viewPager.getAdapter().getPageTitle(currentTabIndex).equals(getActivity().getResources().getString(R.string.new_releases))) {
                newReleaseFragment.stopPlayback();
            }
        }
    }

    /**
     * Selects the page whose title equals tag. If no title matches, the current page stays; if
     * several match, the last one wins because the loop keeps going. For example, tag "Featured"
     * against titles [Featured] selects item 0.
     */
    public void selectTab(String tag) {
        for(int i = 0; i < tabCount; ++i) {
            if(viewPager.getAdapter().getPageTitle(i).equals(tag)) {
                if(viewPager != null)
                {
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

    /**
     * Rebuilds the categories page when it is selected; the featured branch takes no action.
     */
    private void refreshOnSelect(int position) {
        if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.categories))) {
            categoriesFragment.rebuildLayout();
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.featured))) {
        }
    }

    /**
     * Maps the selected page's title to a step label for sendTrack. A title with no matching
     * branch sends no hit.
     */
    private void trackPage(int position){
        if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.featured))) {
            sendTrack("featured");
        }  else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.top_charts))) {
            sendTrack("top-charts");
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.new_releases))) {
            sendTrack("new-release");
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.following_list))) {
            sendTrack("following-list");
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.categories))) {
            sendTrack("categories");
        }
    }
    /**
     * Sends one screen view under getScreenName. Custom dimension 14 carries the audio-tabs click
     * string, 15 the step label, 6 the fixed value "audio", and 10 an empty string.
     */
    private void sendTrack(String step){

        AnalyticsTracker application = (AnalyticsTracker) getActivity().getApplication();
        Tracker tracker = application.getTracker(AnalyticsTracker.TrackerType.APP_TRACKER);
        // Set screen name.
        tracker.setScreenName(getScreenName());

        // Send the hit with the tab's custom dimensions.
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder()
                        .setCustomDimension(14, getActivity().getResources().getString(R.string.home_audio_tabs_click))
                        .setCustomDimension(15, step)
                        .setCustomDimension(6, "audio")
                        .setCustomDimension(10, "")
                        .build()
        );

    }

    @Override
    public void update(Observable observable, Object o) {

    }
}
