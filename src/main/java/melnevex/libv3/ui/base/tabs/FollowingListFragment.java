/*
 * Builds the tabbed list of followed items. On the first onCreateView it inflates the layout and
 * creates one child fragment for each enabled content type: book, a shared magazine/newspaper tab,
 * and audio. It gives these children and their titles to a TabsPagerAdapter and binds a
 * PagerSlidingTabStrip to the ViewPager. When the user selects a page, the fragment sends an
 * analytics screen view for that tab, stops the audio sample if the tab being left is audio, and
 * then notifies the shared tabs helper. onStart and onStop toggle FragmentTabs' active flag,
 * onStop also stops and resets the shared media player, and onResume has each built tab recreate
 * its content.
 */
package melnevex.libv3.ui.base.tabs;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.Observable;

import app.auth.SessionManager;
import melnevex.lib.AnalyticsTracker;
import melnevex.lib.analytics.BaseFragment;
import melnevex.library.AppResources;
import melnevex.libv3.listener.RefreshListener;
import melnevex.libv3.ui.audiowishlist.AudioWishListFragment;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.following.FollowingTabFragment;
import melnevex.libv3.utilities.MediaPlayerHolder;

public class FollowingListFragment extends BaseFragment {
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private View rootView;
    private FollowingTabFragment bookTab;
    private FollowingTabFragment magazineTab;
    private AudioWishListFragment audioTab;
    private TabsPagerAdapter pagerAdapter;
    protected ProgressBar progressBar;
    /**
     * Each child tab receives this value when onCreateView first builds it, so setCallback must
     * run before then; reassigning the field later does not reach tabs that already exist.
     */
    private TabCallback callback;

    /**
     * Holds the position shown before the latest selection, which is how the page listener and
     * onStop find the tab being left; 0 is the first tab.
     */
    private int currentPage = 0;

    /**
     * Only the book tab gets this listener, so only a book refresh hides the progress bar.
     */
    private RefreshListener pageListener = new RefreshListener() {


        @Override
        public void onRefresh() {
            hideProgress();
        }


    };

    public void setCallback(TabCallback callback) {

        this.callback = callback;

    }

    public static FollowingListFragment newInstance() {

        FollowingListFragment fragment = new FollowingListFragment();

        return fragment;

    }


    /**
     * Set to the number of built tabs in onCreateView and used as selectTab's loop bound; until
     * the view exists it is 0 and selectTab does nothing.
     */
    int tabCount;
    @Override
    public void onStart() {
        super.onStart();
        FragmentTabs.setTabFragmentActive(true);
    }

    @Override
    public void onStop() {

        FragmentTabs.setTabFragmentActive(false);
        // If the page on screen is the audio tab, its sample is stopped before the fragment leaves
        // view.
        checkAudioTab(currentPage);
        // Stopping and then resetting the shared player returns it to its idle state.
        MediaPlayerHolder.getInstance().getPlayer().stop();
        MediaPlayerHolder.getInstance().getPlayer().reset();
        super.onStop();


    }

    @Override
    public void onResume() {
        super.onResume();

        // Each tab field is null when its type was disabled, so only tabs that were built recreate
        // their content.
        if (bookTab != null)
            bookTab.createContent();
        if (magazineTab != null)
            magazineTab.createContent();
        if (audioTab != null)
            audioTab.createContent();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        ArrayList<String> titles = new ArrayList<>();
        ArrayList<Fragment> fragments = new ArrayList<>();


        // The view and its tabs are built once per fragment instance; on later calls the cached
        // rootView is returned and the two local lists stay empty.
        if (rootView == null) {
            rootView = inflater.inflate(AppResources.Layout.fragment_tabs, container, false);


            if (FragmentTabs.bookEnabled) {
                bookTab = new FollowingTabFragment(1, callback);
                fragments.add(bookTab);
                titles.add(getActivity().getResources().getString(AppResources.StringRes.tab_book));
            }
            // Magazines and newspapers share one type-2 tab with the magazine title, so the tab
            // exists if either flag is on.
            if (FragmentTabs.magazineEnabled || FragmentTabs.newspaperEnabled) {
                magazineTab = new FollowingTabFragment(2, callback);
                fragments.add(magazineTab);
                titles.add(getActivity().getResources().getString(AppResources.StringRes.tab_magazine));
            }
            if (FragmentTabs.audioEnabled) {
                audioTab = new AudioWishListFragment(4, callback);
                fragments.add(audioTab);
                titles.add(getActivity().getResources().getString(AppResources.StringRes.tab_audio));
            }
            if (bookTab != null)
                bookTab.setRefreshListener(pageListener);

            progressBar = (ProgressBar) rootView.findViewById(AppResources.Id.progress_bar);
            tabStrip = (PagerSlidingTabStrip) rootView.findViewById(AppResources.Id.tab_strip);
            viewPager = (ViewPager) rootView.findViewById(AppResources.Id.view_pager);
            // An offscreen limit equal to the tab count keeps every tab's fragment alive while the
            // user swipes between them.
            viewPager.setOffscreenPageLimit(titles.size());

            pagerAdapter = new TabsPagerAdapter(getFragmentManager(), fragments, titles, getActivity());
            tabCount = titles.size();

            viewPager.setAdapter(pagerAdapter);


            int f = getActivity().getResources().getColor(AppResources.ColorIds.following_tab_color);
            int third = getActivity().getResources().getColor(AppResources.ColorIds.tab_secondary_color);
            tabStrip.setIndicatorColor(f);
            tabStrip.setIndicatorHeight(getResources().getDimensionPixelSize(AppResources.Dimen.tab_indicator_height));
            tabStrip.setTextColor(third);
            // The second argument is the style, and 0 is Typeface.NORMAL.
            tabStrip.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf"), 0);
            tabStrip.setViewPager(viewPager);

            viewPager.setOffscreenPageLimit(fragments.size());
            SessionManager sm = SessionManager.getInstance();
            boolean isSignedin = sm.isLoggedIn();


            // The strip takes the pager's page-change callback in setViewPager and forwards it, so
            // the listener is registered on the strip.
            tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                               @Override
                               public void onPageSelected(int position) {
                                   trackPage(position);
                                   // This must run before currentPage is updated. Example: moving
                                   // from audio at 2 to book at 0 calls checkAudioTab(2), which
                                   // stops the sample, and only then sets currentPage to 0.
                                   checkAudioTab(currentPage);
                                   currentPage = position;
                                   FragmentTabs.getTabsHelper().onTabChanged();


                               }

                               @Override
                               public void onPageScrolled(int position, float positionOffset,
                                              int positionOffsetPixels) {
                               }

                               @Override
                               public void onPageScrollStateChanged(int state) {
                               }
                           }

            );


        }

        return rootView;
    }


    /**
     * Compares titles rather than positions because positions shift with the enabled types; with
     * only book and audio enabled, audio sits at 1.
     */
    private void checkAudioTab(int position) {
        if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(AppResources.StringRes.tab_audio))) {

            audioTab.stopSample();
        }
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
     * Finds the page whose adapter title equals tabTitle and shows it; if no title matches, the
     * current page stays.
     */
    public void selectTab(String tabTitle) {
        for (int i = 0; i < tabCount; i++) {
            if (viewPager.getAdapter().getPageTitle(i).equals(tabTitle)) {

                if (viewPager != null)
                    viewPager.setCurrentItem(i);

            }
        }
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);

    }

    /**
     * Maps the page's title back to an analytics category; a title that matches none of the four
     * sends nothing.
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

        }
    }

    private void sendTrackEvent(String category) {
        // The application object is cast to AnalyticsTracker to obtain the app tracker.
        com.google.android.gms.analytics.Tracker tracker = ((AnalyticsTracker) getActivity().getApplication()).getTracker(AnalyticsTracker.TrackerType.APP_TRACKER);

        tracker.setScreenName(getScreenName());
        // Send a hit carrying the custom dimensions.
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder()
                .setCustomDimension(14, getActivity().getResources().getString(AppResources.StringRes.following_category))
                .setCustomDimension(15, "following-list")
                .setCustomDimension(6, category)
                .setCustomDimension(10, "")
                .build());

    }


}
