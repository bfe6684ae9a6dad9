/*
 * Builds the reading screen's tab pager from up to three pages, in this order: a
 * SortableWidgetFragment for books (argument 1), one for magazines (argument 2), and an
 * AudioCategoryFragment for audio (argument 4). Each page is added only when its FragmentTabs flag
 * is set. Unlike the other tab fragments here, it extends plain Fragment, sends no analytics and
 * refreshes nothing on resume. Tab selection only calls refreshTabAt and notifies the shared tabs
 * helper, while onStart and onStop toggle the FragmentTabs active flag and clear the ImageLoader
 * memory cache.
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
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import melnevex.library.AppResources;
import melnevex.libv3.listener.RefreshListener;
import melnevex.libv3.ui.audio2.AudioCategoryFragment;
import melnevex.libv3.ui.audio2.SortableWidgetFragment;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialog.LoadingDialogHelper;

public class ReadingTabsFragment extends Fragment
{

    private PagerSlidingTabStrip tabStrip;
    private ViewPager            viewPager;
    private TabsPagerAdapter     adapter;
    /**
     * Page count set in onCreateView; it is 0 until the view is first built.
     */
    int                          tabCount;
    /**
     * Cached view; once set, pages and flags are not revisited for this instance.
     */
    private View                 rootView;
    /**
     * Handed to each page's constructor, so it must be set before onCreateView.
     */
    private TabCallback          listener;

    private SortableWidgetFragment bookTab;
    private SortableWidgetFragment magazineTab;
    private AudioCategoryFragment audioTab;
    /**
     * Built once in onCreate and dismissed by onRefresh.
     */
    private LoadingDialogHelper helper;

    public void setListener(TabCallback listener)
    {
        this.listener = listener;
    }

    public static ReadingTabsFragment newInstance()
    {
        ReadingTabsFragment fragment = new ReadingTabsFragment();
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
        // The null guard keeps one helper per instance, created with the activity attached at
        // onCreate.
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
        // Unlike the library and shop tabs, no page is refreshed on resume here.
        super.onResume();

    }


    /**
     * Forwards a refresh signal to onRefresh, which dismisses the loading dialog.
     */
    private RefreshListener refreshListener = new RefreshListener() {
        @Override
        public void onRefresh() {
            ReadingTabsFragment.this.onRefresh();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ArrayList<String> items = new ArrayList<String>();
        ArrayList<Fragment> pages = new ArrayList<Fragment>();

        // Pages and titles are built only on the first call; later calls return the cached view.
        if ( rootView == null )
        {
            rootView = inflater.inflate(AppResources.Layout.fragment_tabs, container, false);

            if ( FragmentTabs.bookTabEnabled )
            {
                bookTab = new SortableWidgetFragment(1,listener);
                pages.add(bookTab);
                items.add(getActivity().getResources().getString(AppResources.StringRes.tab_book));
            }

            // Only magazineTabEnabled is checked here, so magazineAltTabEnabled alone adds no
            // magazine page on this screen.
            if( FragmentTabs.magazineTabEnabled)
            {
                magazineTab = new SortableWidgetFragment(2,listener);
                pages.add(magazineTab);
                items.add(getActivity().getResources().getString(AppResources.StringRes.tab_magazine));
            }


            if( FragmentTabs.audioTabEnabled)
            {
                // Audio is last when enabled. For example, with books off and the other two on,
                // magazine is index 0 and audio is index 1.
                audioTab = new AudioCategoryFragment(4,listener);
                pages.add(audioTab);
                items.add(getActivity().getResources().getString(AppResources.StringRes.tab_audio));
            }



            tabStrip = (PagerSlidingTabStrip) rootView.findViewById(AppResources.Id.tab_strip);
            viewPager = (ViewPager)  rootView.findViewById(AppResources.Id.view_pager);
            // The offscreen limit equals the page count, so every built page stays inside the
            // retained range.
            viewPager.setOffscreenPageLimit(items.size());
            tabCount = items.size();

            adapter = new TabsPagerAdapter(getFragmentManager(), pages, items,getActivity());
            viewPager.setAdapter(adapter);


            // The strip relays the pager's page events to this listener once setViewPager below
            // binds it.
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
                    // Selection sends no analytics on this screen; it only refreshes the page and
                    // notifies the tabs helper.
                    refreshTabAt(i);
                    FragmentTabs.getTabsHelper().onTabChanged();
                }
            });


            int tabColor = (getActivity().getResources().getColor(AppResources.ColorIds.library_tab_color));
            int tabIndicatorColor = (getActivity().getResources().getColor(AppResources.ColorIds.tab_indicator_color));


            tabStrip.setIndicatorColor(tabColor);
            tabStrip.setIndicatorHeight(getResources().getDimensionPixelSize(AppResources.Dimen.tab_strip_size));
            tabStrip.setTextColor(tabIndicatorColor);

            // Style 0 is Typeface.NORMAL; the strip is bound to the pager after it has been
            // styled.
            Typeface type = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
            tabStrip.setTypeface(type, 0);
            tabStrip.setViewPager(viewPager);

            return rootView;

        }else
        {
            return rootView;

        }

    }

    private void onRefresh()
    {
        // Dismisses the loading dialog created in onCreate.
        helper.dismiss();
    }



    private void refreshTabAt(int tabIndex)
    {
        if ( viewPager.getAdapter().getPageTitle(tabIndex).equals(getActivity().getResources().getString(AppResources.StringRes.tab_audio)))
        {

        }else if( viewPager.getAdapter().getPageTitle(tabIndex).equals(getActivity().getResources().getString(AppResources.StringRes.tab_featured)))
        {

        }
    }



}
