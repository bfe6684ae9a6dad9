/*
 * Builds a tab screen with a single page, a newspaper feature fragment, and reports page switches
 * to Google Analytics. The page is shown in a ViewPager with a styled PagerSlidingTabStrip.
 * onCreateView inflates the layout once, creates the page, hands it the TabCallback stored by
 * setCallback, and connects the strip to the pager. When a page is selected, the strip's listener
 * calls trackTab, then notifyTabChanged, then the shared tabs helper. trackTab maps the page title
 * to a screen label and sends a screen-view hit. onStart and onStop switch the shared active flag
 * in FragmentTabs on and off.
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
import melnevex.libv3.ui.feature.newspaper.NewspaperFeatureFragment;
import melnevex.libv3.utilities.AppContext;

public class FeaturedTabFragment extends BaseFragment {
	
	public static FeaturedTabFragment newInstance() {
		FeaturedTabFragment f = new FeaturedTabFragment();
		return f;
	}
	
	/**
	 * Call this before onCreateView. The callback is copied into the page only when the page is
	 * built, so a later change never reaches it.
	 */
	public void setCallback(final TabCallback callback) {
		this.callback = callback;
	}
	
	/**
	 * Page count, set in onCreateView (1 here). It bounds the loop in selectTab and stays 0 until
	 * the view is built.
	 */
	int tabCount;
	
	/**
	 * Holds the inflated layout for the fragment's lifetime. Later onCreateView calls return it
	 * unchanged instead of building new pages.
	 */
	private View view;
	
	private ViewPager vp;
	
	private TabsPagerAdapter tpa;
	
	private PagerSlidingTabStrip psts;
	
	private TabCallback callback;
	
	private NewspaperFeatureFragment featured;
	
	@Override
	protected void createContent() {
		
	}
	
	@Override
	public void onStart() {
		super.onStart();
		FragmentTabs.setActive(true);
	}
	
	@Override
	public void onStop() {
		FragmentTabs.setActive(false);
		// The image loader is a process-wide singleton, so this drops cached images for every
		// screen, not only this one.
		ImageLoader.getInstance().clearMemoryCache();
		super.onStop();
		
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// The pager, adapter and page are built only on the first call. A recreated view reuses
		// them along with the callback captured at that time.
		if (view == null) {
			view = inflater.inflate(AppResources.Layout.fragment_tabs, container, false);
			ArrayList<String> titles = new ArrayList<>();
			ArrayList<Fragment> fragments = new ArrayList<>();
			final Resources resources = AppContext.resourcesFor(getActivity());
			featured = NewspaperFeatureFragment.rebuildLayout();
			featured.setListener(callback);
			// prepare featured
			fragments.add(featured);
			titles.add(resources.getString(AppResources.StringRes.tab_featured));
			
			// prepare view pager
			psts = (PagerSlidingTabStrip) view.findViewById(AppResources.Id.tabs);
			vp = (ViewPager) view.findViewById(AppResources.Id.pager);
			// The adapter uses the fragment manager this fragment belongs to, not a child manager.
			tpa = new TabsPagerAdapter(getFragmentManager(), fragments, titles, getActivity());
			
			tabCount = titles.size();
			vp.setAdapter(tpa);
			// The offscreen limit equals the page count, so every page is kept alive next to the
			// current one.
			vp.setOffscreenPageLimit(titles.size());
			
			// adjust tab style
			
			final int indicatorColor = getActivity().getResources().getColor(AppResources.ColorIds.tab_indicator);
			final int textColor = getActivity().getResources().getColor(AppResources.ColorIds.tab_text);
			
			psts.setIndicatorColor(indicatorColor);
			psts.setIndicatorHeight(getResources().getDimensionPixelSize(AppResources.Dimension.tab_indicator_height));
			psts.setTextColor(textColor);
			psts.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf"), 0);
			psts.setViewPager(vp);
			// Runs on each page selection, in this order: send analytics, run per-tab hooks, then
			// tell the shared tabs helper.
			psts.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(final int position) {
					trackTab(position);
					notifyTabChanged(position);
					FragmentTabs.getTabsHelper().onTabChanged();
				}
				
				@Override
				public void onPageScrolled(final int arg0, final float arg1, final int arg2) {
				}
				
				@Override
				public void onPageScrollStateChanged(final int arg0) {
				}
			});
			
		}
		return view;
	}
	
	/**
	 * Compares each page title with tabName using equals and selects every match. A name that
	 * matches nothing leaves the current page as it is. The loop reads the pager's adapter, so
	 * onCreateView must have run first.
	 */
	public void selectTab(final String tabName) {
		for (int i = 0; i < tabCount; i++) {
			if (vp.getAdapter().getPageTitle(i).equals(tabName)) {
				if (vp != null)
				vp.setCurrentItem(i);
			}
		}
	}
	
	private void notifyTabChanged(final int position) {
		if (vp.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(AppResources.StringRes.tab_featured))) {
			
		} else if (vp.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(AppResources.StringRes.tab_top_charts))) {
		}
	}
	
	/**
	 * Compares the selected page's title against each tab string in turn and sends the first
	 * matching label. Here the only page is titled tab_featured, so position 0 sends "featured". A
	 * title that matches nothing sends no hit.
	 */
	private void trackTab(final int position) {
		if (vp.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(AppResources.StringRes.tab_featured))) {
			trackScreen("featured");
		} else if (vp.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(AppResources.StringRes.tab_top_charts))) {
			trackScreen("top-charts");
		} else if (vp.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(AppResources.StringRes.tab_new_release))) {
			trackScreen("new-release");
		} else if (vp.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(AppResources.StringRes.tab_following))) {
			trackScreen("following-list");
		} else if (vp.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(AppResources.StringRes.tab_categories))) {
			trackScreen("categories");
		}
	}
	
	@Override
	protected String getScreenName() {
		return "shop";
	}
	
	/**
	 * Sets the tracker's screen name to "shop" via getScreenName. It then sends one screen-view
	 * hit with the tab label in custom dimension 15 and the newspaper tracking string in dimension
	 * 14.
	 */
	private void trackScreen(final String screenName) {
		// The cast requires the application class to implement AnalyticsTracker; otherwise it
		// throws ClassCastException.
		final AnalyticsTracker application = (AnalyticsTracker) getActivity().getApplication();
		Tracker tracker = application.getTracker(AnalyticsTracker.TrackerType.APP_TRACKER);
		tracker.setScreenName(getScreenName());
		
		HitBuilders.ScreenViewBuilder hitBuilder = new HitBuilders.ScreenViewBuilder();
		
		hitBuilder.setCustomDimension(14, getActivity().getResources().getString(AppResources.StringRes.tracking_label_newspaper));
		hitBuilder.setCustomDimension(15, screenName);
		hitBuilder.setCustomDimension(6, "newspaper");
		hitBuilder.setCustomDimension(10, "");
		tracker.send(hitBuilder.build());
	}
	
	@Override
	public void update(final Observable observable, final Object data) {
		
	}
}
