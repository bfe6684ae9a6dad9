/*
 * Serves tab pages to a ViewPager from two parallel lists passed to the constructor: fragments for
 * the pages, titles for the tab strip. The titles list sets the page count.
 */
package melnevex.libv3.ui.base.tabs;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class TabsPagerAdapter extends FragmentStatePagerAdapter {
	private Fragment[] fragarr = new Fragment[0];
	
	private String[] titlearr;
	
	private boolean useLists = true;
	
	List<Fragment> fragmentList;
	
	List<String> titleList;
	
	public TabsPagerAdapter(final FragmentManager fragmentManager, final List<Fragment> fragments, final List<String> titles, final Context context) {
		super(fragmentManager);
		fragmentList = fragments;
		titleList = titles;
	}
	
	@Override
	public Fragment getItem(final int index) {
		if (useLists)
			return fragmentList.get(index);
		else
			return fragarr[index];
	}
	
	@Override
	public int getCount() {
		// The count comes from the titles list, so the fragments list needs at least as many
		// entries. Otherwise getItem throws IndexOutOfBoundsException.
		if (useLists)
			return titleList.size();
		else
			return titlearr.length;
	}
	
	@Override
	public CharSequence getPageTitle(final int position) {
		if (useLists)
			return titleList.get(position);
		else
			return titlearr[position];
	}
	
}
