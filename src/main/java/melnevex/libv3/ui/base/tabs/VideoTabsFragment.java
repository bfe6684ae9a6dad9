/*
 * Builds the video shop's tab screen with two pages, a featured fragment and a category list. The
 * pages are shown in a ViewPager with a styled tab strip. onCreateView inflates the layout once
 * and calls setupTabs, which creates the pages, passes the stored TabCallback to the category
 * page, and connects the strip to the pager. Each page selection sends a screen-view hit labelled
 * by the page title, then notifies the shared tabs helper. onStart and onStop switch the
 * FragmentTabs active flag on and off.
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
import melnevex.libv3.ui.v4.feature.SkillLaneFeatureFragment;
import melnevex.libv3.utilities.AppContext;

public class VideoTabsFragment extends BaseFragment {
	
	private View view;
	
	private ViewPager vp;
	
	private TabsPagerAdapter tpa;
	
	private PagerSlidingTabStrip psts;
	
	/**
	 * Given to the category page during setupTabs. Set it before onCreateView, or the page is
	 * created with null.
	 */
	private TabCallback callback;
	
	/**
	 * Kept across calls so setupTabs reuses the existing featured fragment instead of creating
	 * another.
	 */
	private SkillLaneFeatureFragment featured;
	
	public void setCallback(final TabCallback callback) {
		this.callback = callback;
	}
	
	public static VideoTabsFragment newInstance() {
		VideoTabsFragment f = new VideoTabsFragment();
		return f;
	}
	
	/**
	 * Always 2 after setupTabs, since both pages are added without conditions.
	 */
	int tabCount;
	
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
		// Clears the shared flag, then empties the process-wide image memory cache for all screens
		// before the superclass call.
		FragmentTabs.setActive(false);
		ImageLoader.getInstance().clearMemoryCache();
		super.onStop();
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// setupTabs runs only while view is null, so the pages and adapter are built once per
		// fragment instance.
		if (view == null) {
			view = inflater.inflate(AppResources.Layout.fragment_tabs, container, false);
			
			setupTabs();
			
		}
		return view;
	}
	
	/**
	 * Must run after the layout is inflated, because it looks up the tab strip and pager inside
	 * view. Titles are added in the same order as fragments, so index i in both lists names the
	 * same page.
	 */
	private void setupTabs() {
		ArrayList<String> titles = new ArrayList<>();
		ArrayList<Fragment> fragments = new ArrayList<>();
		final Resources resources = AppContext.resourcesFor(getActivity());
		ArrayList<String> featuredcats = new ArrayList<>();
		// Reuses the featured page if one already exists. The category page below is created fresh
		// on each call.
		if (featured == null) featured = SkillLaneFeatureFragment.newInstance();
		
		// prepare featured
		fragments.add(featured);
		titles.add(resources.getString(AppResources.StringRes.tab_featured));
		featuredcats.add(resources.getString(AppResources.StringRes.tab_featured));
		
		// prepare categories fragment
		CategoryWidgetFragment categories = CategoryWidgetFragment.newInstance(7);
		categories.setPageListener(callback);
		fragments.add(categories);
		titles.add(resources.getString(AppResources.StringRes.tab_categories));
		// prepare view pager
		psts = (PagerSlidingTabStrip) view.findViewById(AppResources.Id.tabs);
		vp = (ViewPager) view.findViewById(AppResources.Id.pager);
		// The adapter uses the fragment manager this fragment belongs to, not its child manager.
		tpa = new TabsPagerAdapter(getFragmentManager(), fragments, titles, getActivity());
		vp.setAdapter(tpa);
		// A limit of 2 keeps both pages alive whichever one is showing.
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
	
	/**
	 * Selects every page whose title equals tabName. An unknown name leaves the current page, and
	 * the pager must already exist.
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
		if (vp.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(AppResources.StringRes.tab_categories))) {
		} else if (vp.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(AppResources.StringRes.tab_following))) {
		} else if (vp.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(AppResources.StringRes.tab_featured))) {
			
		} else if (vp.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(AppResources.StringRes.tab_top_charts))) {
		}
	}
	
	/**
	 * With the pages featured and categories, position 0 sends "featured" and position 1 sends
	 * "categories". A title matching tab_following sends no hit.
	 */
	private void trackTab(final int position) {
		if (vp.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(AppResources.StringRes.tab_featured))) {
			trackScreen("featured");
		} else if (vp.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(AppResources.StringRes.tab_top_charts))) {
			trackScreen("top-charts");
		} else if (vp.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(AppResources.StringRes.tab_new_release))) {
			trackScreen("new-release");
		} else if (vp.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(AppResources.StringRes.tab_following))) {
		} else if (vp.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(AppResources.StringRes.tab_categories))) {
			trackScreen("categories");
		}
	}
	
	@Override
	protected String getScreenName() {
		return "shop";
	}
	
	/**
	 * Sends one screen-view hit under the "shop" screen name. The tab label goes in dimension 15
	 * and the video tracking string in dimension 14, with dimension 6 fixed to "video".
	 */
	private void trackScreen(final String screenName) {
		// The cast requires the application class to implement AnalyticsTracker; otherwise it
		// throws ClassCastException.
		final AnalyticsTracker application = (AnalyticsTracker) getActivity().getApplication();
		Tracker tracker = application.getTracker(AnalyticsTracker.TrackerType.APP_TRACKER);
		tracker.setScreenName(getScreenName());
		
		HitBuilders.ScreenViewBuilder hitBuilder = new HitBuilders.ScreenViewBuilder();
		
		hitBuilder.setCustomDimension(14, getActivity().getResources().getString(AppResources.StringRes.tracking_label_video));
		hitBuilder.setCustomDimension(15, screenName);
		hitBuilder.setCustomDimension(6, "video");
		hitBuilder.setCustomDimension(10, "");
		tracker.send(hitBuilder.build());
	}
	
	@Override
	public void update(final Observable observable, final Object data) {
		
	}
}
