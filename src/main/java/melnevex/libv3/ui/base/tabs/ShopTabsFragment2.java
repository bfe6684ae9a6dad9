/*
 * Builds the magazine shop's tab screen, a ViewPager whose pages depend on flags in FragmentTabs.
 * A featured page is always first. A top-charts page, a following list and a categories page
 * follow, each only if its flag is set. onCreateView builds the pages once, passes the TabCallback
 * set by setCallback to each one, and styles and connects the tab strip. The page fragments are
 * kept in fields, so onResume and each page selection can rebuild categories or refresh following.
 * Every selection also sends a screen-view hit labelled by the page title, then notifies the
 * shared tabs helper.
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
import melnevex.libv3.ui.feature.magazine.MagazineFeaturedFragment;
import melnevex.libv3.ui.follow2.FollowWidgetListFragment;
import melnevex.libv3.ui.topbook.TopBookFragment;
import melnevex.libv3.utilities.AppContext;

public class ShopTabsFragment2 extends BaseFragment {
	
	private View view;
	
	private ViewPager vp;
	
	private TabsPagerAdapter tpa;
	
	private PagerSlidingTabStrip psts;
	
	/**
	 * Copied into each page when the page is created, so setCallback must come before
	 * onCreateView.
	 */
	private TabCallback callback;
	
	private MagazineFeaturedFragment featured;
	
	/**
	 * Each of these page fields stays null when its FragmentTabs flag was off during onCreateView.
	 */
	private CategoryWidgetFragment categories;
	
	private FollowWidgetListFragment following;
	
	private TopBookFragment topCharts;
	
	/**
	 * Page count, from 1 to 4 depending on the flags. It bounds the loop in selectTab.
	 */
	int tabCount;
	
	public void setCallback(final TabCallback callback) {
		this.callback = callback;
	}
	
	public static ShopTabsFragment2 newInstance() {
		ShopTabsFragment2 f = new ShopTabsFragment2();
		return f;
	}
	
	@Override
	protected void createContent() {
		
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		FragmentTabs.setActive(true);
	}
	
	@Override
	public void onStop() {
		// Clears the shared flag before the process-wide image memory cache is emptied. The
		// superclass call comes last.
		FragmentTabs.setActive(false);
		ImageLoader.getInstance().clearMemoryCache();
		super.onStop();
		
	}
	
	/**
	 * Re-renders categories and refreshes following on every resume, so they show current data
	 * after the user returns. The null checks skip tabs whose flag was off.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (categories != null) categories.rebuildLayout();
		if (following != null) following.refresh();
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// The guard builds pages once per fragment instance. The flags are read only here, so
		// changing them later does not add or remove tabs.
		if (view == null) {
			view = inflater.inflate(AppResources.Layout.fragment_tabs, container, false);
			
			ArrayList<String> titles = new ArrayList<>();
			ArrayList<Fragment> fragments = new ArrayList<>();
			final Resources resources = AppContext.resourcesFor(getActivity());
			
			featured = MagazineFeaturedFragment.rebuildLayout();
			featured.setListener(callback);
			// prepare featured
			fragments.add(featured);
			titles.add(resources.getString(AppResources.StringRes.tab_featured));
			
			// The top-charts fragment is titled tab_new_release. trackTab therefore reports this
			// page as "new-release", and selectTab must be given that title.
			if (FragmentTabs.topChartsEnabled) {
				topCharts = TopBookFragment.newInstance(2);
				topCharts.setCallback(callback);
				fragments.add(topCharts);
				titles.add(resources.getString(AppResources.StringRes.tab_new_release));
			}
			// prepare following fragment
			if (FragmentTabs.followingEnabled) {
				following = new FollowWidgetListFragment(2, callback);
				fragments.add(following);
				titles.add(resources.getString(AppResources.StringRes.tab_following));
			}
			
			// prepare categories fragment
			if (FragmentTabs.categoriesEnabled) {
				categories = CategoryWidgetFragment.newInstance(2);
				categories.setPageListener(callback);
				fragments.add(categories);
				titles.add(resources.getString(AppResources.StringRes.tab_categories));
			}
			// prepare view pager
			psts = (PagerSlidingTabStrip) view.findViewById(AppResources.Id.tabs);
			vp = (ViewPager) view.findViewById(AppResources.Id.pager);
			// Fragments and titles are added in pairs, so index i in both lists is the same tab.
			tpa = new TabsPagerAdapter(getFragmentManager(), fragments, titles, getActivity());
			vp.setAdapter(tpa);
			// Example: with top charts off and following and categories on, titles are featured,
			// following, categories. That makes the limit and tabCount 3, so all three pages stay
			// alive.
			vp.setOffscreenPageLimit(titles.size());
			tabCount = titles.size();
			
			// adjust tab style
			
			final int indicatorColor = getActivity().getResources().getColor(AppResources.ColorIds.tab_indicator);
			final int textColor = getActivity().getResources().getColor(AppResources.ColorIds.tab_text);
			
			psts.setIndicatorColor(indicatorColor);
			psts.setIndicatorHeight(getResources().getDimensionPixelSize(AppResources.Dimension.tab_indicator_height));
			psts.setTextColor(textColor);
			psts.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf"), 0);
			psts.setViewPager(vp);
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
	 * Selects every page whose title equals tabName, and does nothing if none match. The loop
	 * reads the pager's adapter, so onCreateView must have run first.
	 */
	public void selectTab(final String tabName) {
		for (int i = 0; i < tabCount; i++) {
			if (vp.getAdapter().getPageTitle(i).equals(tabName)) {
				if (vp != null)
				vp.setCurrentItem(i);
			}
		}
	}
	
	/**
	 * Matches the selected page by title. The categories and following fields are set whenever
	 * their titles are in the pager, because each fragment and its title are added together.
	 */
	private void notifyTabChanged(final int position) {
		if (vp.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(AppResources.StringRes.tab_categories))) {
			categories.rebuildLayout();
		} else if (vp.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(AppResources.StringRes.tab_following))) {
			following.refresh();
		} else if (vp.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(AppResources.StringRes.tab_featured))) {
			
		} else if (vp.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(AppResources.StringRes.tab_top_charts))) {
		}
	}
	
	/**
	 * Returns at the first title match. A title that matches none of the tab strings sends no hit.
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
	 * Sends one screen-view hit under the "shop" screen name. The page label goes in dimension 15
	 * and the magazine tracking string in dimension 14, with dimension 6 fixed to "magazine".
	 */
	private void trackScreen(final String screenName) {
		final AnalyticsTracker application = (AnalyticsTracker) getActivity().getApplication();
		Tracker tracker = application.getTracker(AnalyticsTracker.TrackerType.APP_TRACKER);
		tracker.setScreenName(getScreenName());
		
		HitBuilders.ScreenViewBuilder hitBuilder = new HitBuilders.ScreenViewBuilder();
		
		hitBuilder.setCustomDimension(14, getActivity().getResources().getString(AppResources.StringRes.tracking_label_magazine));
		hitBuilder.setCustomDimension(15, screenName);
		hitBuilder.setCustomDimension(6, "magazine");
		hitBuilder.setCustomDimension(10, "");
		tracker.send(hitBuilder.build());
	}
	
	@Override
	public void update(final Observable observable, final Object data) {
		
	}
}
