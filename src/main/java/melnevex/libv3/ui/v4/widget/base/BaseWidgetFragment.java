/*
 * Base fragment, shown as a full-screen dialog, that displays a paged grid of widgets under a row
 * of sort tabs and a toolbar. onCreate checks the link URL argument, onViewCreated builds the grid
 * and calls the subclass's initAdapter, and onStart runs loadData while nothing is loaded. Loading
 * happens in two stages. First, loadCategories fetches the sort menu through a RoboSpice
 * SpiceManager. Then showSortOptions builds the tabs and loads the first item's URL with Retrofit,
 * and scrolling to the end requests further 200-row pages. linkUrl, loaded, paging and isLoading
 * carry state between these steps and drive the swipe-refresh spinner.
 */
package melnevex.libv3.ui.v4.widget.base;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import melnevex.lib.analytics.AnalyticsEvent;
import melnevex.lib.analytics.BaseFragmentHost;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.ApiRequestService;
import melnevex.lib.v3.storage.ParentalControlPrefs;
import melnevex.library.R;
import melnevex.libv3.servicev4.ServiceRegistry;
import melnevex.libv3.servicev4.purchase.shop.ShopApiManager;
import melnevex.libv3.servicev4.shop.category.CategorySortMenuJson;
import melnevex.libv3.servicev4.shop.category.ItemEntity;
import melnevex.libv3.servicev4.shop.widget.model.WidgetInfoServiceV4;
import melnevex.libv3.servicev4.shop.widget.model.WidgetRequestResultServiceV4;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialog.LoadingDialogHelper;
import melnevex.libv3.ui.book.callback.BookActionListener;
import melnevex.libv3.ui.feature.book.WidgetInfoServiceItem;
import melnevex.libv3.ui.v4.WidgetAdapter;
import melnevex.libv3.wishlist.WishListActions;

public abstract class BaseWidgetFragment extends BaseFragmentHost implements WidgetAdapter.AdapterListener
{

	protected View rootView;
	protected RecyclerView recyclerView;
	protected GridLayoutManager layoutManager;
	protected WidgetAdapter adapter;



	/**
	 * Started in onStart and asked to stop in onStop. Sort-menu requests go through it, while
	 * widget pages go through ShopApiManager.
	 */
	protected SpiceManager spiceManager;


	protected String titleText = "";
	protected SwipeRefreshLayout swipeRefresh;


	private boolean isLoading = false;
	protected WishListActions.WishListHandler pageHelper;

	/**
	 * Set when the sort menu or first page arrives. onStart skips loadData while it is true.
	 */
	protected boolean loaded = false;
	private Toolbar toolbar;




	protected LoadingDialogHelper loadingView;
	protected ApiRequestService requestService;

	private List<WidgetInfoServiceV4> widgets = new ArrayList<>();

	/**
	 * True once a page has come back empty. refreshContainer exposes it, and the scroll listener
	 * stops paging while it is set.
	 */
	protected boolean paging = false;

	protected void setPaging(boolean paging) {
		this.paging = paging;

	}

	/**
	 * URL of the listing currently shown. loadFromUrl sets it and loadPage uses it for further
	 * pages; it can differ from the argument read by getLinkUrl2.
	 */
	protected String linkUrl;

	/**
	 * Both services are created per fragment instance on the Jackson Spring Android spice service.
	 */
	protected BaseWidgetFragment()
	{

		spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
		requestService = new ApiRequestService(JacksonSpringAndroidSpiceService.class);
	}

	public abstract <T extends WidgetInfoServiceV4> ContentType getContentType(T item);

	public boolean refreshContainer()
	{
		return paging;
	}

	/**
	 * A REFRESH analytics event shows the spinner, then clears and reloads the list. Other
	 * notifications are ignored.
	 */
	@Override
	public void update( Observable observable,  Object data)
	{
		if(data instanceof AnalyticsEvent && ((AnalyticsEvent) data).getType() == AnalyticsEvent.REFRESH)
		{
			setLoading(true);
			reload();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// The span count is recomputed only when com.app.AppConfig.isTablet is set. Otherwise the grid keeps the
		// count chosen in onViewCreated.
		if (com.app.AppConfig.isTablet && recyclerView != null)
		{
			layoutManager.setSpanCount(getSpanCount());
			recyclerView.setLayoutManager(layoutManager);
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		pageHelper = WishListActions.create(requestService, getActivity());

		// Without a URL the method returns before the options menu and loading helper are set up,
		// so loadingView stays null.
		String linkUrl = getLinkUrl2();
		if(TextUtils.isEmpty(linkUrl))
		{
			Toast.makeText(getActivity(), "URL is empty.", Toast.LENGTH_SHORT).show();
			return;
		}
		setHasOptionsMenu(true);
		initLoader();
	}

	protected String getLinkUrl2() {
		if (getArguments() != null) {
			// A missing key gives an empty string, which callers treat as no URL.
			return getArguments().getString("LINK_URL_KEY", "");
		}
		return "";
	}

	protected String getPageTitle() {
		if (getArguments() != null) {
			// Returns null when the key is absent, since no default is given.
			return getArguments().getString("TITLE_PAGE_KEY");
		}
		return "";
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returning false leaves the widget menu item to other handlers.
		if (item.getItemId() == R.id.action_widget_menu) {
			return false;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflating only into an empty menu avoids duplicate items when the host has already
		// filled it.
		if (menu.size() == 0)
			inflater.inflate(R.menu.menu_widget, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	private RecyclerView tabsRecycler;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// An existing root view is returned as is, so the layout is inflated once per fragment
		// instance, and onViewCreated runs again on the same views.
		if(rootView != null)
		{
			return rootView;
		}
		rootView = inflater.inflate(R.layout.fragment_widget_list, container, false);


		return rootView;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// Sort tabs scroll horizontally. showSortOptions later fills this list or hides it.
		tabsRecycler = (RecyclerView) rootView.findViewById(R.id.sort_menu_list);
		tabsRecycler.setLayoutManager(new LinearLayoutManager(tabsRecycler.getContext(), LinearLayoutManager.HORIZONTAL, false));
		Toolbar toolbar = setupToolbar();
		toolbar.setNavigationIcon(R.drawable.ic_close);
		toolbar.setNavigationOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				dismiss();
			}
		});
		swipeRefresh = (SwipeRefreshLayout)rootView.findViewById(R.id.swipe_refresh_layout);
		// Swipe refresh clears paging first, so scrolling can request pages again after the
		// reload.
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				setPaging(false);
				reload();
			}
		});
		recyclerView = (RecyclerView)rootView.findViewById(R.id.widget_list);
		recyclerView.stopScroll();
		// The column count comes from getSpanCount, which subclasses override.
		layoutManager = new GridLayoutManager(getActivity(), getSpanCount());
		recyclerView.setLayoutManager(layoutManager);
		// Must run after layoutManager is set, because setupAdapter attaches the pagination
		// listener to this layout manager.
		initAdapter();
	}

	protected int getSpanCount() {
		// Three columns, unless com.app.AppConfig.isTablet selects the widget_span_count resource.
		return com.app.AppConfig.isTablet ? getResources().getInteger(R.integer.widget_span_count) : 3;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.getWindow().requestFeature(1);
		dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		return dialog;
	}




	private Toolbar setupToolbar()
	{
		if(toolbar == null)
		{
			toolbar = (Toolbar)rootView.findViewById(R.id.toolbar);
			if(toolbar != null)
			{
				((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
			}
		}
		return toolbar;
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// The services start before loadData, so the spice request in loadCategories has a running
		// manager.
		requestService.start(getActivity());
		spiceManager.start(getActivity());
		if(!loaded)
		{
			setLoading(true);
			loadData();
		}
		getTracker().trackScreen("Screen - Back Issues");
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	/**
	 * Returns without a request when the URL argument is empty. On success, the menu items go to
	 * showSortOptions together with baseCallback. A null or empty menu sets loaded and stops
	 * without loading any page.
	 */
	protected  <T> void loadCategories(final retrofit2.Callback<WidgetRequestResultServiceV4> baseCallback) {
		String linkUrl = getLinkUrl2();
		if(TextUtils.isEmpty(linkUrl))
		{

			return;
		}

		setLoading(true);
		spiceManager.execute(ServiceRegistry.INSTANCE.getShopService().createCategorySortMenuRequest(linkUrl, ParentalControlPrefs.isParentalControlEnabled(getActivity())),
				new com.octo.android.robospice.request.listener.RequestListener()
				{
					@Override
					public void onRequestSuccess(Object data)
					{
						onSortMenuLoaded(((CategorySortMenuJson) data));
					}
					@Override
					public void onRequestFailure(SpiceException spiceException) {
						loaded = false;
						Log.d("ASAS", "Cause" + spiceException.getCause());
						Log.d("ASAS", "Message" + spiceException.getMessage());
						setLoading(false);
					}
					public void onSortMenuLoaded(CategorySortMenuJson data)
					{
						loaded = true;
						setLoading(false);
						if (data == null ||
								data.getData() == null ||
								org.springframework.util.CollectionUtils.isEmpty(data.getData().getItems())) {

							return;
						}
						showSortOptions(data.getData().getItems(), baseCallback);
					}

				});

	}

	/**
	 * Records the URL so later pages come from the same listing, then requests rows 0 to 199 and
	 * hands the Retrofit result to baseCallback.
	 */
	protected  <T> void loadFromUrl(String string, retrofit2.Callback<WidgetRequestResultServiceV4> baseCallback) {
		this.linkUrl = string;
		setLoading(true);
		ShopApiManager.getInstance().fetchWidgetPage(string, 0, 200,
				ParentalControlPrefs.isParentalControlEnabled(getActivity()))
				.enqueue(baseCallback);
	}


	@Override
	public void onStop()
	{
		// The services are asked to stop before the superclass stops.
		requestService.shouldStop();
		spiceManager.shouldStop();
		super.onStop();
	}

	protected void reload()
	{
		// Rows are cleared and the adapter notified before loadData, so stale rows disappear while
		// the new request runs.
		if(widgets != null) widgets.clear();
		if(adapter != null) adapter.clearItems(true);
			loadData();

	}

	protected abstract void loadData();
	protected abstract void initAdapter();

	protected void ensureNotEmpty(String url)
	{
		if(TextUtils.isEmpty(url)) return;
	}

	private void initLoader()
	{
		if(loadingView == null) loadingView = new LoadingDialogHelper(getActivity());
	}

	/**
	 * isLoading changes at once and gates the scroll listener. The spinner change is posted to
	 * swipeRefresh's queue and applied afterwards.
	 */
	protected void setLoading(boolean isLoading)
	{
		if(isLoading)
		{
			this.isLoading = true;
			swipeRefresh.post(showRefresh);
			return;
		}
		this.isLoading = false;
		swipeRefresh.post(hideRefresh);
	}

	public <T> void showSortOptions(List<ItemEntity> items, retrofit2.Callback<WidgetRequestResultServiceV4> callback) {

		// Collects unique display names in first-seen order and drops any named default in any
		// letter case. Example: Price, default, Price, Name gives the tabs Price and Name.
		final List<String> displayNames = new ArrayList<>();
		for (ItemEntity item : items) {
			String displayName = item.getDisplayName();
			if (displayName.equalsIgnoreCase("default"))
				continue;
			if (!displayNames.contains(displayName))
				displayNames.add(displayName);
		}

		// When no names are left, the tab row is hidden, but the first item still loads below it.
		if (displayNames.size() > 0) {

			SortTabAdapter adapter = new SortTabAdapter(this, displayNames, items, callback);
			tabsRecycler.setAdapter(adapter);
		} else {
			tabsRecycler.setVisibility(View.GONE);
		}

		// The first menu item's URL feeds the initial page, even when that item is named default.
		loadFromUrl(items.get(0).getLinkUrl(), callback);
	}

	public <T extends WidgetInfoServiceV4> void onWidgetsLoaded(List<T> list, String imageUrl) {
		toolbar.setTitle(getPageTitle());
		toolbar.setTitleTextColor(ContextCompat.getColor(toolbar.getContext(), R.color.toolbar_title));
		replaceWidgets(list);
		ensureNotEmpty(imageUrl);
	}


	/**
	 * Keeps widgets and the adapter in step. Both are cleared and refilled from the same list, and
	 * each widget is wrapped with the content type the subclass assigns.
	 */
	private <T extends WidgetInfoServiceV4> void replaceWidgets(List<T> list) {
		widgets.clear();
		widgets.addAll(list);
		List<BookActionListener> actions = new ArrayList<>();
		for (T widget : list) {
			ContentType contentType = getContentType(widget);
			actions.add(new WidgetInfoServiceItem(widget, contentType.getIntValue()));
		}
		adapter.setItems(actions);
		adapter.notifyDataSetChanged();
	}


	/**
	 * Same wrapping as replaceWidgets, but it appends, so rows already shown keep their positions.
	 */
	protected <T extends WidgetInfoServiceV4> void appendWidgets(List<T> list) {
		widgets.addAll(list);
		List<BookActionListener> actions = new ArrayList<>();
		for (T widget : list) {
			ContentType contentType = getContentType(widget);
			actions.add(new WidgetInfoServiceItem(widget, contentType.getIntValue()));
		}
		adapter.addItems(actions);
		adapter.notifyDataSetChanged();
	}




	/**
	 * Requires recyclerView and layoutManager from onViewCreated. Subclasses call it from
	 * initAdapter with the callback that handles further pages.
	 */
	protected void setupAdapter(retrofit2.Callback<WidgetRequestResultServiceV4> requestCallback) {
		adapter = new WidgetAdapter(getActivity(), requestService);
		adapter.setListener(this);
		configureAdapter(adapter);
		recyclerView.setHasFixedSize(true);
		recyclerView.setAdapter(adapter);
		onRecyclerReady(recyclerView);
		FragmentTabs.getTabsHelper().attachScrollListener(recyclerView, (RecyclerView.OnScrollListener) null);
		addPaginationListener(recyclerView, layoutManager, requestCallback);

	}

	/**
	 * Subclass hook. The default makes the adapter ignore empty batches.
	 */
	protected void configureAdapter(WidgetAdapter adapter) {
		adapter.setSkipEmpty(true);
	}



	// Loads the next page once the last item of the grid becomes visible.
	private <T> void addPaginationListener(final RecyclerView recyclerView, final GridLayoutManager layoutManager, final retrofit2.Callback<WidgetRequestResultServiceV4> callback)
	{
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView mRecyclerView, int dx, int dy)
			{
				// Example: a first visible position of 190 plus 10 visible children equals 200
				// items, so the last row is on screen.
				int pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();
				int totalItemCount = layoutManager.getItemCount();
				int visibleItemCount = layoutManager.getChildCount();
				// A zero sum means nothing is laid out yet, so an empty grid makes no request.
				if(pastVisiblesItems + visibleItemCount == 0) return;

				// A page is requested only when a URL is set, the sum equals totalItemCount, no
				// load is running, swipeRefresh.isRefreshing() is false and paging is clear. The next page
				// starts at totalItemCount: with 200 rows shown, it asks for rows 200 to 399.
				if(!TextUtils.isEmpty(linkUrl) && pastVisiblesItems + visibleItemCount == totalItemCount && !isLoading && !swipeRefresh.isRefreshing() && !refreshContainer())
				{
					loadPage(totalItemCount, 200, callback);
				}
			}
		});
	}

	/**
	 * skip is the number of rows already loaded and limit is the page size. The spinner sets
	 * isLoading, which blocks further scroll requests until the callback clears it.
	 */
	protected void loadPage(int skip, int limit, retrofit2.Callback<WidgetRequestResultServiceV4> requestCallback) {
		setLoading(true);
		ShopApiManager.getInstance().fetchWidgetPage(linkUrl, skip, limit,
				ParentalControlPrefs.isParentalControlEnabled(getActivity()))
				.enqueue(requestCallback);
	}


	@Override
	public int show(FragmentTransaction transaction, String tag) {
		// The style has to be set before the dialog is created, so it comes before the superclass
		// show.
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.FullScreenDialog);

		return super.show(transaction, tag);
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.FullScreenDialog);
		super.show(manager, tag);
	}




	public void onRecyclerReady(RecyclerView recyclerView) {

	}

	/**
	 * These runnables are created once and reused by setLoading for every post.
	 */
	private Runnable showRefresh = new Runnable() {
		@Override
		public void run()
		{
			swipeRefresh.setRefreshing(true);
		}
	};
	private Runnable hideRefresh = new Runnable() {
		@Override
		public void run()
		{
			swipeRefresh.setRefreshing(false);
		}
	};
}
