/*
 * Shows audio book search results in a grid, loads more pages as the user scrolls, and fills in
 * store prices after each load. The grid's adapter reads the inherited items list directly.
 * loadPage appends each search page to that list and calls onItemsLoaded. fetchPrices files books
 * by product code so that applyPrices can write each returned price onto every book with that
 * code. The shared loading flag keeps the scroll listener to one page request at a time.
 */
package melnevex.libv3.ui.base.dialog;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.app.AppConfig;
import melnevex.lib.ookbeeme.service.SessionManager;
import melnevex.lib.ookbeeme.service.audioapi.ObAudioBookInfo;
import melnevex.lib.ookbeeme.service.audioapi.ObAudioBookInfoCore;
import melnevex.library.AppResources;
import melnevex.libv3.listener.AudioListener;
import melnevex.libv3.service.audio.AudioPriceLoader;
import melnevex.libv3.service.shop.PriceInfo;
import melnevex.libv3.ui.audio.menu.AudioBookActionListener;
import melnevex.libv3.ui.audio.menu.AudioBookItemView;
import melnevex.libv3.ui.follow.BaseListFragment2;

public class AudioBookListFragment extends BaseListFragment2<ObAudioBookInfo> {
	/**
	 * Maps a product code to every book carrying it. fetchPrices fills it and applyPrices reads
	 * it, so two books sharing one code both receive that code's price.
	 */
	private Map<String, List<ObAudioBookInfo>> productsByPaysbuyId = new HashMap<>();
	/**
	 * Handler built on the thread that creates the fragment; applyPrices posts the grid refresh
	 * through it.
	 */
	private Handler handler = new Handler();
	private AudioBookActionListener itemCallback;
	private String logTag = "SearchResultAudioFragment";
	private Context context;

    public AudioBookListFragment(List<ObAudioBookInfo> items, int keywordLabel, String category, AudioListener listener, AudioBookActionListener itemCallback, Context context) {
        super(items, keywordLabel, category, listener);
		this.context = context;
        // Starts a price request for the initial items as soon as the fragment is built.
        fetchPrices(this.items);
		this.itemCallback = itemCallback;
    }

	@Override
	protected void loadItemDetails() {

	}

	@Override
	protected void setupViews() {
		GridView listView = (GridView) rootView.findViewById(AppResources.Id.grid_view);
		// Resource id 0 is passed because getView builds its own item views instead of inflating a
		// layout. getCount and getView both read the fragment's items, not the adapter's own
		// storage, so notifyDataSetChanged after items grows is enough to show the new rows.
		adapter = new ArrayAdapter<ObAudioBookInfo>(getActivity(), 0) {
			@Override
			public View getView(int position, View view, ViewGroup parent) {
				// A recycled view is rebound to the new position; a new view is built only when
				// the grid has none to recycle.
				AudioBookItemView item = (AudioBookItemView) ((view == null) ? new AudioBookItemView(getContext(), itemCallback, spiceManager) : view);
				item.bind(items.get(position));
				return item;
			}

			@Override
			public int getCount() {
				return items.size();
			}
		};

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// Passes both the tapped book's link and the whole item to the listener.
				audioListener.onOpenAudio(items.get(i).getLinkUrl(), items.get(i));
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int state) {
			}

			@Override
			public void onScroll(AbsListView view, int first, int visibleCount, int total) {
				// For example, first 10, visible 10, total 20 gives 20 == total, which requests 20
				// items from offset 20. The loading flag blocks repeat requests until
				// onItemsLoaded or a failed request clears it. An empty page leaves it set, so paging
				// stops.
				int visibleLater = first + visibleCount;
				// Without this guard, an empty grid (first 0, visible 0, total 0) would match
				// total and request a page.
				if (visibleLater == 0) {
					return;
				}

				// Load the next page once the last item becomes visible.
				if (visibleLater == total) {
					if (!loading) {

						loading = true;
						// The current total is the offset, so each page starts right after the
						// last loaded item.
						loadPage(total, 20);
					}
				}
			}
		});

        // Requests prices for the items already present when the views are built.
        fetchPrices(items);
	}

	@Override
	protected void onItemsLoaded() {
		// Clearing the flag lets the scroll listener request the next page.
		loading = false;
		adapter.notifyDataSetChanged();
		// Reports the running count of all loaded items, not only the new page's size.
		audioListener.onResultCount(items.size());
        // Prices are fetched for the whole list again, not only for the appended page.
        fetchPrices(items);
	}

	@Override
    protected void loadPage(int totalCount, int pageSize) {
        // Searches for keyword in the app's store, starting at offset totalCount and taking
        // pageSize results.
        final com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = SessionManager.getInstance().getApiClient()
                .getAudioCatalogApi()
                .requestSearch(keyword, AppConfig.STORE_CODE, totalCount, pageSize);

        spiceManager.execute(request, new RequestListener() {
            @Override
            public void onRequestFailure(SpiceException e) {
                // Clearing the flag lets a later scroll retry the same offset; no message is
                // shown.
                loading = false;

            }

            @Override
            public void onRequestSuccess(Object o) {
                appendResults((ObAudioBookInfoCore) o);
            }

            public void appendResults(ObAudioBookInfoCore audioBookInfoCore) {
                if (((ObAudioBookInfo)audioBookInfoCore.getData()).getList().size() == 0) {
                    return;
                }

                // New books are added to the shared list that the adapter reads, and onItemsLoaded
                // then refreshes the grid.
                items.addAll(((ObAudioBookInfo)audioBookInfoCore.getData()).getList());
                onItemsLoaded();
            }
        });
    }

	/**
	 * Collects the product codes of the given books and files each book under its code in
	 * productsByPaysbuyId. It then asks AudioPriceLoader for those codes. On success applyPrices
	 * writes the prices onto the books; on error only a log line is written.
	 */
	private void fetchPrices(List<ObAudioBookInfo> items) {
		AudioPriceLoader priceLoader = new AudioPriceLoader(getActivity(), spiceManager);

		ArrayList<String> productCodes = new ArrayList<>();
		final List<PriceInfo> prices = new ArrayList<>();

		for (ObAudioBookInfo audioBookInfo : items) {

			String productCode = audioBookInfo.getPaysbuyProductId();
			// Books with no product code get no price and are left out of the request.
			if (productCode == null || productCode.isEmpty()) {
				continue;
			}

			// A code shared by several books is added once per book, so the request list can hold
			// repeats.
			productCodes.add(productCode);

			List<ObAudioBookInfo> booksWithThisSameCode = productsByPaysbuyId.get(productCode);
			if (booksWithThisSameCode == null) {
				booksWithThisSameCode = new ArrayList<>();
				productsByPaysbuyId.put(productCode, booksWithThisSameCode);
			}
			booksWithThisSameCode.add(audioBookInfo);

            Log.i(logTag, "Mapping : " + productCode + " \n with : " + audioBookInfo.getTitle() + " \n and Free value is " + audioBookInfo.isFree());
		}

		priceLoader.loadPrices(productCodes, new AudioPriceLoader.PriceLoadCallback() {
			@Override
			public void onPricesLoaded(ArrayList<PriceInfo> priceInfos) {
				// prices is local to this call and only holds the latest results; applyPrices
				// works from priceInfos directly.
				prices.clear();
				prices.addAll(priceInfos);

                Log.i(logTag, "onRequestPriceSuccess : ");
				applyPrices(priceInfos, productsByPaysbuyId);
			}

			@Override
			public void onError() {
                Log.i(logTag, "onRequestPriceFail");
			}
		});
	}

	/**
	 * For each returned price, looks up the books filed under its code and stores the converted
	 * price on each. It then posts one adapter refresh to the handler's thread.
	 */
	private void applyPrices(List<PriceInfo> priceInfos, Map<String, List<ObAudioBookInfo>> productsByPaysbuyId) {
		for (PriceInfo priceInfo : priceInfos) {
			List<ObAudioBookInfo> audioBooks = productsByPaysbuyId.get(priceInfo.getCode());

			for (ObAudioBookInfo book : audioBooks) {
				book.setPaysbuyPriceInfo(priceInfo.parseToolderPrice());
                Log.i(logTag, "onRequestPriceSuccess : price " + priceInfo.getPriceText());
			}
		}

		// The refresh runs on the thread that built the fragment, whatever thread delivered the
		// prices.
		handler.post(new Runnable() {
			@Override
			public void run() {
				adapter.notifyDataSetChanged();
			}
		});
	}
}
