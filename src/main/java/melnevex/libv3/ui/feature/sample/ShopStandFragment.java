/*
 * Shows one shop stand, whose shop type comes from the fragment arguments, and fills it from
 * network widget data. On the first start, loadData picks a path. Types 1–3 fetch a root widget,
 * take its first sub-widget id, fetch that widget, and pass it to a grid or section child fragment
 * chosen by a per-type integer resource. Type 4 may first resolve widget URLs by name into static
 * Config fields, then fetches a page of up to 25 books into a book list child and loads their
 * prices. The asynchronous callbacks share the loaded and refreshPending flags, the books list and
 * the product-id map, and a refresh from a child fragment calls reload, which runs the same path
 * again.
 */
package melnevex.libv3.ui.feature.sample;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.app.AppConfig.Config;
import com.crashlytics.android.Crashlytics;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.callback.ResultListener;
import melnevex.lib.ookbeeme.service.ApiRequestService;
import melnevex.lib.ookbeeme.service.audioapi.ObAudioBookInfo;
import melnevex.lib.response.ApiError;
import melnevex.lib.ui.custom.OnRefreshListener;
import melnevex.library.AppResources;
import melnevex.libv3.api.ServiceHub;
import melnevex.libv3.service.audio.AudioPriceLoader;
import melnevex.libv3.service.shop.ObAudioWidgetCoreRequestResult;
import melnevex.libv3.service.shop.PriceInfo;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.service.shop.WidgetRequestResult;
import melnevex.libv3.ui.base.tabs.TabCallback;

public class ShopStandFragment extends Fragment {

    private int shopType;
    private View rootView;
    /**
     * Started in onStart and told to stop in onStop; it is also handed to the price loader and
     * used by reload to drop cached answers.
     */
    private ApiRequestService spiceManager = new ApiRequestService(JacksonSpringAndroidSpiceService.class);
    /**
     * Holds the books of the latest page for type 4. The same list object is given to the book
     * list child, so applyPrices can change entries in place and then push the list again.
     */
    private List<ObAudioBookInfo> books = new ArrayList<>();;
    /**
     * Id of the first sub-widget from the last valid root answer. It stays empty until then, so a
     * reload before that removes the key with nothing appended.
     */
    private String widgetId = "";
    private WidgetGridFragment gridFragment;
    private WidgetSectionFragment sectionFragment;
    /**
     * Set by reload so the next widget or book answer is handled as a refresh; each success
     * handler clears it before showing the data.
     */
    private boolean refreshPending;
    /**
     * Passed into every child fragment this class creates, so a refresh started inside a child
     * reaches reload.
     */
    private OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh() {
           reload();
        }
    };
    private TabCallback callback;
    private AudioSampleFragment bookListFragment;
    private boolean loaded;
    /**
     * Groups books by price product id, so one returned price can be applied to every book that
     * shares that id.
     */
    private Map<String, List<ObAudioBookInfo>> booksByProductId = new HashMap<String, List<ObAudioBookInfo>>();


    /**
     * The type goes into the arguments bundle under "shop_type", where onCreate reads it back,
     * because arguments are restored when the system re-creates the fragment.
     */
    public static ShopStandFragment newInstance(int shopType) {
        ShopStandFragment fragment = new ShopStandFragment();
        Bundle args = new Bundle();
        args.putInt("shop_type", shopType);
        fragment.setArguments(args);
        return fragment;
    }

    public void setCallback(TabCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is used without a null check, so the fragment must be built through
        // newInstance or be given that argument some other way.
        shopType = getArguments().getInt("shop_type");
        Crashlytics.setString("Current_Screen", "Shop New Stand");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept across onCreateView calls, so a rebuilt view returns the same tree with
        // its child containers. A shop type outside 1–4 inflates nothing and returns null.
        if (rootView == null) {
            if (shopType == 1) {
                rootView = inflater.inflate(AppResources.Layout.bu, container, false);
            } else if (shopType == 2) {
                rootView = inflater.inflate(AppResources.Layout.bv, container, false);
            } else if (shopType == 3) {
                rootView = inflater.inflate(AppResources.Layout.bw, container, false);
            } else if (shopType == 4) {
                rootView = inflater.inflate(AppResources.Layout.bt, container, false);
            }
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }



    @Override
    public void onStart() {
        super.onStart();
        // Binds the request service to the activity; onStop's shouldStop is its counterpart.
        spiceManager.start(getActivity());
        // The flag is set before loadData runs, so a stop and restart while the first request is
        // still pending does not start a second load. reload(), a failed request and an answer
        // that comes after the user has left clear it again.
        if(!loaded) {
            loaded = true;
            loadData();
        }
    }

    @Override
    public void onStop() {
        spiceManager.shouldStop();
        // Clears the memory cache of the shared image loader each time the stand stops, which also
        // affects any other screen using that loader.
        ImageLoader.getInstance().clearMemoryCache();
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    private void loadWidgets() {
        // First step for types 1–3: fetch the root widget by its fixed id. A null or malformed
        // answer is rejected by isValidResult, which shows the error toast itself.
        ServiceHub.Companion.getInstance().getObServiceAPI().getWidget("0.bandapp", new ResultListener<WidgetRequestResult>() {
            @Override
            public void onSuccess(WidgetRequestResult result) {
                if (!isValidResult(result)) return;
                // Only the first sub-widget's id is used. It becomes the widget loaded next and
                // the cache entry that reload() clears. An empty list has none.
                String widgetId = result.getResult().getSubListSubwidgets().isEmpty() ? null : ((WidgetInfo) result.getResult().getSubListSubwidgets().get(0)).getId();
                if(widgetId == null || widgetId.isEmpty()) {
                    showFetchError();
                } else {
                    ShopStandFragment.this.widgetId = widgetId;
                    loadWidget(widgetId);
                }
            }

            // A not-modified answer is ignored, so the current content and flags stay as they
            // were.
            @Override
            public void onNotModified(WidgetRequestResult result) {

            }

            @Override
            public void onFailure(String message) {
                // Clearing loaded lets the next onStart try the whole load again.
                loaded = false;
                showFetchError();
            }

            @Override
            public void onApiError(ApiError error) {
                loaded = false;
                showFetchError();
            }
        });
    }

    private void loadCoreWidgets() {
        // Cleared before the request so the list only ever holds this call's page. Because the
        // book child shares the list, it is briefly empty until setBooks runs.
        books.clear();
        final int limit = 25;
        // Requests offset 0 with a limit of 25 from Config.LATEST_WIDGET_URL, which the name
        // lookup in loadData may have filled just before.
        ServiceHub.Companion.getInstance().getObAudioCatalogService().fetchAudioWidgetPage(Config.LATEST_WIDGET_URL,0, limit, new ResultListener<ObAudioWidgetCoreRequestResult>() {
            @Override
            public void onSuccess(ObAudioWidgetCoreRequestResult result) {
                // The overlay is hidden before any check, so it disappears even for a null or
                // empty answer. This needs rootView, which exists only if onCreateView inflated a
                // layout.
                final View syncOverlay = rootView.findViewById(AppResources.Id.ep);
                syncOverlay.setVisibility(View.GONE);
                if (result == null) return;
                // An empty page returns without showing anything and leaves loaded as it was.
                if (result.getResult().getWidgets().size() == 0) return;
                // As in loadWidget, a stand that the user has left loads again at its next start.
                if (!isAdded()) {
                    loaded = false;
                    return;
                }

                books.addAll(result.getResult().getWidgets());
                // Both branches show the books and then fetch prices; the price step needs
                // bookListFragment, which showBooksFragment has just set.
                if (refreshPending) {
                    refreshPending = false;
                    showBooksFragment(result);
                    fetchPrices(books);
                } else {
                    showBooksFragment(result);
                    fetchPrices(books);
                    loaded = true;
                }

            }

            @Override
            public void onNotModified(ObAudioWidgetCoreRequestResult result) {

            }

            @Override
            public void onFailure(String message) {
                loaded = false;
                showFetchError();
            }

            @Override
            public void onApiError(ApiError error) {
                loaded = false;
                showFetchError();
            }
        });
    }

    private void loadData() {
        // Only type 4 uses the book catalog; types 1–3 take the widget path.
        if (shopType == 4) {
            // Widget URLs are resolved by name first when not known yet
            if (Config.LATEST_WIDGET_URL != null && Config.LATEST_WIDGET_URL.isEmpty()) {
                // The lookup runs only when the URL is non-null and empty. Any other value, null
                // included, goes straight to loadCoreWidgets.
                ServiceHub.Companion.getInstance().getObAudioCatalogService().fetchAudioWidget(Config.URL_V3_CORE_WIDGET, new ResultListener<ObAudioWidgetCoreRequestResult>() {
                    @Override
                    public void onSuccess(ObAudioWidgetCoreRequestResult result) {
                        if (result == null) return;
                        // Each widget name is compared with the configured names, and a match
                        // stores its link URL in the matching static Config field for the rest of
                        // the app. A widget whose name equals RECOMMEND_WIDGET_NAME sets
                        // LATEST_WIDGET_URL. Unmatched names are skipped, and a later duplicate
                        // name overwrites an earlier one.
                        for (ObAudioBookInfo bookInfo : result.getResult().getWidgets()) {
                            String name = bookInfo.getName();
                            if (name.equals(Config.LATEST_WIDGET_NAME)) {
                                Config.latestWidgetRequestUrl = bookInfo.getLinkUrl();
                            } else if (name.equals(Config.HERO_WIDGET_NAME)) {
                                Config.heroWidgetRequestUrl = bookInfo.getLinkUrl();
                            } else if (name.equals(Config.RECOMMEND_WIDGET_NAME)) {
                                Config.LATEST_WIDGET_URL = bookInfo.getLinkUrl();
                            } else if (name.equals(Config.COMMING_SOON_WIDGET_NAME)) {
                                Config.demandWidget = bookInfo.getLinkUrl();
                            } else if (name.equals(Config.PROMO_WIDGET_NAME)) {
                                Config.Promo_WIDGET_URL = bookInfo.getLinkUrl();
                            } else if (name.equals(Config.TOPTWENTY_WIDGET_NAME)) {
                                Config.TopTwenty_WIDGET_URL = bookInfo.getLinkUrl();
                            }
                        }
                        // Runs after the loop so the page request reads the URL that the loop may
                        // have just stored.
                        loadCoreWidgets();
                    }

                    @Override
                    public void onNotModified(ObAudioWidgetCoreRequestResult result) {

                    }

                    @Override
                    public void onFailure(String message) {
                        loaded = false;
                        showFetchError();
                    }

                    @Override
                    public void onApiError(ApiError error) {
                        loaded = false;
                        showFetchError();
                    }
                });
            } else {
                loadCoreWidgets();
            }
        } else {
            loadWidgets();
        }
    }

    private void loadWidget(String widgetId) {
        // Second step for types 1–3: fetch the chosen sub-widget, then show it through
        // showByShopType.
        ServiceHub.Companion.getInstance().getObServiceAPI().getWidget(widgetId, new ResultListener<WidgetRequestResult>() {
            @Override
            public void onSuccess(WidgetRequestResult result) {
                // As in loadCoreWidgets, the overlay is hidden before validation so that a bad
                // answer does not leave it showing.
                final View syncOverlay = rootView.findViewById(AppResources.Id.ep);
                syncOverlay.setVisibility(View.GONE);
                if (!isValidResult(result)) return;
                // A stand that the user has left shows nothing now and loads again at its next start.
                if (!isAdded()) {
                    loaded = false;
                    return;
                }
                if (refreshPending) {
                    refreshPending = false;
                    showByShopType(result);
                } else {
                    showByShopType(result);
                    loaded = true;
                }

            }

            @Override
            public void onNotModified(WidgetRequestResult result) {

            }

            @Override
            public void onFailure(String message) {
                loaded = false;
                showFetchError();
            }

            @Override
            public void onApiError(ApiError error) {
                loaded = false;
                showFetchError();
            }
        });
    }

    private void reload() {
        // The flags are set before the request so the success handlers take the refresh branch.
        // Both cached widget answers are removed so that the root widget and the current widget
        // are fetched again rather than served from the cache. For type 4, these removals do not
        // touch the book catalog requests.
        loaded = false;
        refreshPending = true;
        spiceManager.removeDataFromCache(WidgetRequestResult.class, "key_v3_melnevex_get_by_widget0.bandapp");
        spiceManager.removeDataFromCache(WidgetRequestResult.class, "key_v3_melnevex_get_by_widget" + widgetId);
        loadData();
    }

    private void showWidgetListFragment(WidgetRequestResult result) {
        // The grid child is created only once, inside the container for the current type. Later
        // answers give it the new sub-widget list and ask it to redraw instead of replacing it.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (gridFragment == null) {
            gridFragment = new WidgetGridFragment(shopType, result, refreshListener);
            if (shopType == 1) {
                transaction.replace(AppResources.Id.fz, gridFragment);
            } else if (shopType == 2) {
                transaction.replace(AppResources.Id.fA, gridFragment);
            } else if (shopType == 3) {
                transaction.replace(AppResources.Id.fB, gridFragment);
            } else if (shopType == 4) {
                transaction.replace(AppResources.Id.fy, gridFragment);
            }
            // fragment-open transition
            transaction.setTransition(4097);
            // The app may have been left, and its state saved, before the answer.
            transaction.commitAllowingStateLoss();
        } else {
            gridFragment.setItems(result.getResult().getSubListSubwidgets());
            gridFragment.refreshGrid();
            gridFragment.setRefreshing(true);
        }
    }

    private void showWidgetGridFragment(WidgetRequestResult result) {
        // Same pattern as the grid child, but with the section child; only one of the two is used
        // for a given config value.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (sectionFragment == null) {
            sectionFragment = new WidgetSectionFragment(shopType, result, refreshListener);
            if (shopType == 1) {
                transaction.replace(AppResources.Id.fz, sectionFragment);
            } else if (shopType == 2) {
                transaction.replace(AppResources.Id.fA, sectionFragment);
            } else if (shopType == 3) {
                transaction.replace(AppResources.Id.fB, sectionFragment);
            } else if (shopType == 4) {
                transaction.replace(AppResources.Id.fy, sectionFragment);
            }
            // fragment-open transition
            transaction.setTransition(4097);
            transaction.commitAllowingStateLoss();
        } else {
            sectionFragment.setWidgets(result.getResult().getSubListSubwidgets());
            sectionFragment.refresh();
            sectionFragment.setRefreshing(true);
        }
    }

    private void showForWidgetConfigA(WidgetRequestResult result) {
        // The configA integer resource picks the child: 1 gives the grid fragment, 2 gives the
        // section fragment, and any other value shows nothing.
        int configA = getResources().getInteger(AppResources.Integers.configA);
        if (configA == 1) {
            showWidgetListFragment(result);
        } else if (configA == 2) {
            showWidgetGridFragment(result);
        }
    }

    private void showForWidgetConfigB(WidgetRequestResult result) {
        int configB = getResources().getInteger(AppResources.Integers.configB);
        if (configB == 1) {
            showWidgetListFragment(result);
        } else if (configB == 2) {
            showWidgetGridFragment(result);
        }
    }

    private void showForWidgetConfigC(WidgetRequestResult result) {
        int configC = getResources().getInteger(AppResources.Integers.configC);
        if (configC == 1) {
            showWidgetListFragment(result);
        } else if (configC == 2) {
            showWidgetGridFragment(result);
        }
    }

    private void showForWidgetConfigD(WidgetRequestResult result) {
        int configD = getResources().getInteger(AppResources.Integers.configD);
        if (configD == 1) {
            showWidgetListFragment(result);
        } else if (configD == 2) {
            showWidgetGridFragment(result);
        }
    }

    private void showByShopType(WidgetRequestResult result) {
        // Each type reads its own config resource. For example, type 2 with configB set to 2 ends
        // in a section fragment placed in container fA.
        if (shopType == 1) {
            showForWidgetConfigA(result);
        } else if (shopType == 2) {
            showForWidgetConfigB(result);
        } else if (shopType == 3) {
            showForWidgetConfigC(result);
        } else if (shopType == 4) {
            showForWidgetConfigD(result);
        }
    }

    private void showFetchError() {
        // Skips the toast when the fragment is detached, because getActivity() then has no
        // activity to show it in.
        if (!isAdded()) return;
        Toast.makeText(getActivity(), "Fetch data error.", Toast.LENGTH_LONG).show();
    }

    private boolean isValidResult(WidgetRequestResult result) {
        // The try block also catches the exception from calling getResult on a null result, so a
        // null answer counts as invalid and shows the toast.
        try {
            if (result.getResult() == null || result.getResult().getSubListSubwidgets() == null) {
                showFetchError();
                return false;
            }
        } catch (Exception e) {
            showFetchError();
            return false;
        }
        return true;
    }

    private void applyPrices(List<PriceInfo> prices, Map<String, List<ObAudioBookInfo>> productIdMap) {
        // Each returned price code is used as a key into the map that fetchPrices built from the
        // requested product ids. Every book under that key gets the parsed price.
        for (PriceInfo priceInfo : prices) {
            List<ObAudioBookInfo> bs = productIdMap.get(priceInfo.getCode());
            for (ObAudioBookInfo b : bs) {
                b.setPaysbuyPriceInfo(priceInfo.parseToolderPrice());
            }
        }
        // Pushes the whole list again so the child redraws with the prices now set on its books.
        bookListFragment.setBooks(books);
    }

    private void fetchPrices(List<ObAudioBookInfo> books) {
        AudioPriceLoader audioPriceLoader = new AudioPriceLoader(getActivity(), spiceManager);
        final ArrayList<String> productIds = new ArrayList<String>();
        final List<PriceInfo> prices = new ArrayList<PriceInfo>();
        // Books with a null or empty product id are skipped. For example, ids p1, p1 and "" send
        // [p1, p1] and map p1 to both books.
        for (ObAudioBookInfo b : books) {
            String pid  = b.getPaysbuyProductId();
            if (pid == null || pid.isEmpty()) continue;

            productIds.add(pid);
            List<ObAudioBookInfo> bs = booksByProductId.get(pid);
            if (bs == null) {
                bs = new ArrayList<ObAudioBookInfo>();
                booksByProductId.put(pid, bs);
            }
            bs.add(b);
        }

        audioPriceLoader.loadPrices(productIds, new AudioPriceLoader.PriceLoadCallback() {
            @Override
            public void onPricesLoaded(ArrayList<PriceInfo> result) {
                prices.clear();
                prices.addAll(result);
                applyPrices(result, booksByProductId);
            }

            // On error the books keep no prices and nothing is shown to the user.
            @Override
            public void onError() {

            }
        });
    }

    private void showBooksFragment(ObAudioWidgetCoreRequestResult result) {
        // The book child is created once, in container fy. Later answers pass the same refilled
        // books list to it again.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (bookListFragment == null) {
            bookListFragment = new AudioSampleFragment(shopType, books, refreshListener);
            transaction.replace(AppResources.Id.fy, bookListFragment);
            // fragment-open transition
            transaction.setTransition(4097);
            transaction.commitAllowingStateLoss();
        } else {
            bookListFragment.setBooks(books);
            bookListFragment.setRefreshing(true);
        }
    }
}
