/*
 * Builds the top-charts tabs. The first onCreateView creates one TopSellerFragment for each
 * enabled book (1), magazine (2) and audio (4) type, gives each the callback, and binds the tabs
 * to a TabsPagerAdapter and a PagerSlidingTabStrip. The newspaper and disney flags add no tab
 * here. A LoadingDialogHelper made in onCreate is dismissed when the book tab refreshes and when
 * the fragment stops; onStop also clears ImageLoader's memory cache. When the user selects a page,
 * the fragment sends an analytics screen view, records the position and notifies FragmentTabs'
 * helper, and onConfigurationChanged asks each built tab to refresh its list.
 */
package melnevex.libv3.ui.base.tabs;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Observable;

import melnevex.lib.AnalyticsTracker;
import melnevex.lib.analytics.BaseFragment;
import melnevex.library.AppResources;
import melnevex.libv3.listener.RefreshListener;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialog.LoadingDialogHelper;
import melnevex.libv3.ui.topseller.TopSellerFragment;

public class TopChartsFragment extends BaseFragment {
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private TabsPagerAdapter pagerAdapter;
    private TopSellerFragment bookTab;
    private TopSellerFragment magazineTab;
    private TopSellerFragment newspaperTab;
    private TopSellerFragment audioTab;
    private TopSellerFragment disneyTab;
    private View rootView;
    private TabCallback callback;
    /**
     * Counts every enabled flag, including newspaper and disney, so with all five on it is 5 while
     * tabCount becomes 3.
     */
    private int enabledTabCount;
    private int currentPage = 0;
    /**
     * Number of tabs built in onCreateView; it bounds selectTab's search and is 0 until the view
     * exists.
     */
    int tabCount;
    /**
     * Attached only to the book tab, so the loading dialog closes when the book list reports a
     * refresh.
     */
    private RefreshListener pageListener = new RefreshListener() {
        @Override
        public void onRefresh() {
            stopLoading();
        }


    };

    /**
     * Created in onCreate; stopLoading dereferences it, so it relies on onCreate having run before
     * any refresh or onStop, which the fragment lifecycle orders.
     */
    private LoadingDialogHelper loadingTracker;


    public TopChartsFragment() {

    }

    public static TopChartsFragment newInstance() {

        TopChartsFragment fragment = new TopChartsFragment();

        return fragment;
    }


    /**
     * Must be called before onCreateView builds the tabs, because each tab receives the value in
     * effect at that moment.
     */
    public void setCallback(TabCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset before counting so the total reflects only the current flags.
        enabledTabCount = 0;
        if (FragmentTabs.bookEnabled) {
            enabledTabCount++;
        }
        if (FragmentTabs.magazineEnabled) {
            enabledTabCount++;
        }
        if (FragmentTabs.newspaperEnabled) {
            enabledTabCount++;
        }
        if (FragmentTabs.audioEnabled) {
            enabledTabCount++;
        }
        if (FragmentTabs.disneyEnabled) {
            enabledTabCount++;
        }

        ensureLoadingTracker();

    }

    /**
     * Tabs are refreshed before the superclass handles the change; a null field means that type
     * was not built and is skipped.
     */
    @Override
    public void onConfigurationChanged(Configuration acs) {
        if (bookTab != null) {
            bookTab.refreshList();
        }
        if (magazineTab != null) {
            magazineTab.refreshList();
        }
        if (newspaperTab != null) {
            newspaperTab.refreshList();
        }
        if (audioTab != null) {
            audioTab.refreshList();
        }
        if (disneyTab != null) {
            disneyTab.refreshList();
        }
        super.onConfigurationChanged(acs);
    }

    /**
     * Shows the page whose adapter title equals tabTitle; an unknown title leaves the current page
     * unchanged.
     */
    public void selectTab(String tabTitle) {

        for (int i = 0; i < tabCount; i++) {
            if (viewPager.getAdapter().getPageTitle(i).equals(tabTitle)) {
                if (viewPager != null)
                    viewPager.setCurrentItem(i);
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        ArrayList<String> titles = new ArrayList<>();
        ArrayList<Fragment> fragments = new ArrayList<>();


        // The view and tabs are created only once per instance; later calls return the cached
        // rootView and leave the local lists empty.
        if (rootView == null) {
            rootView = inflater.inflate(AppResources.Layout.fragment_tabs, container, false);


            if (FragmentTabs.bookEnabled) {
                // The number passed to newInstance selects the content type: 1 book, 2 magazine, 4
                // audio.
                bookTab = TopSellerFragment.newInstance(1);
                bookTab.setCallback(callback);
                fragments.add(bookTab);
                titles.add(getActivity().getResources().getString(AppResources.StringRes.tab_book));
            }
            if (FragmentTabs.magazineEnabled) {
                magazineTab = TopSellerFragment.newInstance(2);
                magazineTab.setCallback(callback);
                fragments.add(magazineTab);
                titles.add(getActivity().getResources().getString(AppResources.StringRes.tab_magazine));
            }
            if (FragmentTabs.newspaperEnabled) {
                // Newspapers get no top-charts tab.
            }
            if (FragmentTabs.audioEnabled) {
                audioTab = TopSellerFragment.newInstance(4);
                audioTab.setCallback(callback);
                fragments.add(audioTab);
                titles.add(getActivity().getResources().getString(AppResources.StringRes.tab_audio));
            }

            if (bookTab != null) {
                bookTab.setRefreshListener(pageListener);
            }

            tabStrip = (PagerSlidingTabStrip) rootView.findViewById(AppResources.Id.tab_strip);
            viewPager = (ViewPager) rootView.findViewById(AppResources.Id.view_pager);
            pagerAdapter = new TabsPagerAdapter(getFragmentManager(), fragments, titles, getActivity());
            viewPager.setAdapter(pagerAdapter);
            // An offscreen limit equal to the tab count keeps all tab fragments in memory.
            viewPager.setOffscreenPageLimit(titles.size());
            tabCount = titles.size();

            int f = getActivity().getResources().getColor(AppResources.ColorIds.top_charts_tab_color);
            int third = getActivity().getResources().getColor(AppResources.ColorIds.tab_secondary_color);


            tabStrip.setIndicatorColor(f);
            tabStrip.setIndicatorHeight(getResources().getDimensionPixelSize(AppResources.Dimen.tab_indicator_height));
            tabStrip.setTextColor(third);
            // Style argument 0 is Typeface.NORMAL.
            tabStrip.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf"), 0);
            tabStrip.setViewPager(viewPager);

            // Registered on the strip, which forwards the pager's callbacks after setViewPager.
            tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    trackPage(position);
                    // The audio check here has an empty body, so leaving the audio tab has no
                    // effect beyond reading its title.
                    checkAudioTab(currentPage);
                    currentPage = position;
                    FragmentTabs.getTabsHelper().onTabChanged();
                }

                @Override
                public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int selected) {
                }
            });
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        FragmentTabs.setTabFragmentActive(true);
    }

    @Override
    public void onStop() {
        // Clears the active flag, dismisses any loading dialog, and drops ImageLoader's in-memory
        // bitmaps once the charts are off screen.
        FragmentTabs.setTabFragmentActive(false);
        stopLoading();
        ImageLoader.getInstance().clearMemoryCache();
        super.onStop();

    }

    @Override
    public void update(Observable observable, Object data) {


    }


    @Override
    protected void createContent() {

    }

    @Override
    protected String getScreenName() {
        return "shop";
    }

    /**
     * Creates the helper only on the first call, using the activity available in onCreate.
     */
    private void ensureLoadingTracker() {
        if (loadingTracker == null) {
            loadingTracker = new LoadingDialogHelper(getActivity());
        }
    }

    private void stopLoading() {
        loadingTracker.dismiss();
    }

    private void checkAudioTab(int position) {
        if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(AppResources.StringRes.tab_audio))) {
            // Nothing to stop on the top-charts audio tab.
        }

    }

    /**
     * Matches the page title against five localized titles; no match means no hit is sent.
     */
    private void trackPage(int position) {
        if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(AppResources.StringRes.tab_book))) {
            sendTrackEvent("book");
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(AppResources.StringRes.tab_magazine))) {
            sendTrackEvent("magazine");
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(AppResources.StringRes.tab_newspaper))) {
            sendTrackEvent("newspaper");
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(AppResources.StringRes.tab_audio))) {
            sendTrackEvent("audio");
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(AppResources.StringRes.tab_disney))) {
            sendTrackEvent("disney");

        }
    }

    private void sendTrackEvent(String category) {
        // The tracker comes from the application object, cast to AnalyticsTracker.
        com.google.android.gms.analytics.Tracker tracker = ((AnalyticsTracker) getActivity().getApplication()).getTracker(AnalyticsTracker.TrackerType.APP_TRACKER);

        // Every hit uses the screen name "shop", and the top-charts category and list name go in
        // dimensions 14 and 15.
        tracker.setScreenName(getScreenName());
        // Send a hit carrying the custom dimensions.
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder()
                .setCustomDimension(14, getActivity().getResources().getString(AppResources.StringRes.top_charts_category))
                .setCustomDimension(15, "top-charts")
                .setCustomDimension(6, category)
                .setCustomDimension(10, "")
                .build());

    }
}
