/*
 * Loads a screen of feature widgets in two stages, first requesting a SkillLane token and then
 * fetching widgets, and pushes them into a main view that is kept across view recreation. onStart
 * starts the request manager and calls loadIfNotLoaded, either after the shelf fragment has
 * refreshed or straight away when there is no shelf fragment. The token callback stores the token
 * and calls loadWidgets, whose response goes through applyResult. The callbacks share the flags
 * hasLoaded, reloading and refreshing: the first good result sets items and hasLoaded, while a
 * swipe or reload event sets reloading so that the next result replaces the items.
 */
package melnevex.libv3.ui.v4.feature.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.crashlytics.android.Crashlytics;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;

import java.util.List;
import java.util.Observable;

import app.auth.SessionManager;
import auth.callback.RefreshCallback;
import melnevex.lib.analytics.AnalyticsEvent;
import melnevex.lib.analytics.BaseFragment2;
import melnevex.lib.callback.ResultListener;
import melnevex.lib.response.ApiError;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.ApiRequestService;
import melnevex.lib.ui.custom.OnRefreshListener;
import melnevex.lib.v3.config.LibraryManager;
import melnevex.lib.v3.skilllane.SkillLaneRequestTokenCore;
import melnevex.library.AppResources;
import melnevex.libv3.api.ServiceHub;
import melnevex.libv3.servicev4.purchase.shop.ShopApiManager;
import melnevex.libv3.servicev4.shop.widget.model.WidgetInfoListServiceV4;
import melnevex.libv3.servicev4.shop.widget.model.WidgetInfoServiceV4;
import melnevex.libv3.servicev4.shop.widget.model.WidgetRequestResultServiceV4;
import melnevex.libv3.ui.v4.feature.collectionview.BaseRecycleView;
import melnevex.libv3.ui.v4.feature.collectionview.HorizontalMainViewServiceV4;
import melnevex.libv3.utilities.AppContext;
import melnevex.libv3.wishlist.WishListActions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import services.tk.ui.MyShelfFragment;

public abstract class BaseFeatureFragment extends BaseFragment2 {

    /**
     * Started in onStart and stopped in onStop; loadWidgets starts it again if a callback arrives
     * while it is stopped. It is also handed to the main view and the wish-list handler.
     */
    private ApiRequestService spiceManager = new ApiRequestService(JacksonSpringAndroidSpiceService.class);
    /**
     * Null until the token request succeeds; subclasses read it in createRequest.
     */
    protected String accessToken;
    private MyShelfFragment dialogFragment;
    /**
     * Completed in the constructor with the content type's string; rebuildLayout removes cached
     * widget results stored under this key.
     */
    private String cacheKeyPrefix = "key_v3_melnevex_feature_";
    private BaseRecycleView articleView;
    private HorizontalMainViewServiceV4 courseView;
    private WishListActions.WishListHandler wishListHandler;
    /**
     * hasLoaded stops repeat loads on later starts; reloading makes the next result replace items;
     * refreshing only holds the flag last passed to loadWidgets.
     */
    private boolean hasLoaded, reloading, refreshing;


    public abstract ContentType getContentType();

    public abstract String getTitle();

    /**
     * getContentType runs here, before subclass fields are initialized, so implementations must
     * return a value without reading instance state.
     */
    public BaseFeatureFragment() {
        cacheKeyPrefix += getContentType().toString();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created only when absent, so a repeated onCreate keeps the handler the cached main view
        // already holds.
        if (wishListHandler == null)
            wishListHandler = WishListActions.create(spiceManager, getActivity());
        Crashlytics.setString("Current_Screen", getTitle());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getContentType() == ContentType.ARTICLE) {
            if (articleView != null) {
                return articleView;
            } else {
                return articleView;
            }
        } else {
            // The view is built once and kept, so a recreated fragment view gets the same instance
            // with its items; createMainView lets subclasses choose the view class.
            if (courseView == null) {
                courseView = createMainView(getActivity(), spiceManager, getContentType().getIntValue(), refreshListener);
                courseView.setClickListener(wishListHandler);
            }
            return courseView;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The shelf fragment is found by a tag read from string resources. When it exists but the
        // user is logged out, onStart starts no load.
        dialogFragment = (MyShelfFragment) getActivity().getSupportFragmentManager().findFragmentByTag(AppContext.getStringOrError(getActivity(), AppResources.StringRes.shelf_fragment_tag));
        spiceManager.start(getActivity());
        if (dialogFragment != null) {
            if (SessionManager.getInstance().isLoggedIn()) {
                dialogFragment.refreshWithCallback(new RefreshCallback() {
                    @Override
                    public void onRefreshed(boolean refreshed) {
                        loadIfNotLoaded();
                    }
                });
            }
        } else {
            loadIfNotLoaded();
        }
    }

    public void loadIfNotLoaded() {
        // After a first result has been applied this returns at once, so returning to the screen
        // does not refetch.
        if (!hasLoaded) {
            fetchTokenThenLoad(false);
        }
    }

    @Override
    public void onStop() {
        // Stops the request manager and frees cached bitmaps from memory before the base stop
        // runs.
        spiceManager.shouldStop();
        ImageLoader.getInstance().clearMemoryCache();
        super.onStop();
    }

    /**
     * On success the token is stored here and in LibraryManager before widgets load. A failure
     * does nothing, an API error only shows a toast, and a not-modified reply goes to an empty
     * handler, so none of these loads widgets.
     */
    private void fetchTokenThenLoad(final boolean reloading) {
        ServiceHub.Companion.getInstance(
        ).getTkShopAPI().requestSkillLaneToken(new ResultListener<SkillLaneRequestTokenCore>() {
            @Override
            public void onSuccess(SkillLaneRequestTokenCore skillLaneRequestTokenCore) {
               onTokenReceived(skillLaneRequestTokenCore);
            }

            @Override
            public void onFailure(String string) {
            }

            @Override
            public void onApiError(ApiError errorData) {
                Toast.makeText(getActivity(), "Failed Request SkillLane Token", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onNotModified(SkillLaneRequestTokenCore skillLaneRequestTokenCore) {
                handleUnmodifiedToken(skillLaneRequestTokenCore);
            }

            public void handleUnmodifiedToken(SkillLaneRequestTokenCore result) {

            }

            public void onTokenReceived(SkillLaneRequestTokenCore result) {
                accessToken = result.getData().getAccessToken();
                LibraryManager.getDefault().setUserToken(accessToken);
                loadWidgets(reloading);
            }

        }
        );
    }

    private void loadWidgets(boolean reloading1) {
        // Stores the flag passed through fetchTokenThenLoad; whether items are replaced or set is
        // decided by reloading in applyResult.
        refreshing = reloading1;
        if (refreshing) {
            createRequest();
        } else {
            createRequest();
        }
        // The token callback can arrive after onStop has stopped the manager, so it is started
        // again here.
        if (!spiceManager.isStarted()) {
            spiceManager.start(getActivity());
        }
        ShopApiManager.getInstance().fetchFeatureWidgets()
                .enqueue(new Callback<WidgetRequestResultServiceV4>() {
                    @Override
                    public void onResponse(Call<WidgetRequestResultServiceV4> call, Response<WidgetRequestResultServiceV4> response) {
                          // Only a successful HTTP response reaches applyResult; error codes and
                          // transport failures leave the view as it is.
                          if(response.isSuccessful()){
                              applyResult(response.body());
                          }
                    }

                    @Override
                    public void onFailure(Call<WidgetRequestResultServiceV4> call, Throwable t) {

                    }
                });

    }

    private void applyResult(WidgetRequestResultServiceV4 result) {
        if (isResultInvalid(result)) {
            return;
        }

        List<WidgetInfoServiceV4> widgets = ((WidgetInfoListServiceV4) result.getData()).getList();
        // Example: the first result arrives with reloading false, so items are set and hasLoaded
        // becomes true. After a swipe, rebuildLayout sets reloading to true, so the next result
        // replaces the items and clears the flag.
        if (reloading) {
            reloading = false;
            if (getContentType() == ContentType.ARTICLE) {
                articleView.replaceItems(widgets);
            } else {
                courseView.replaceItems(widgets);
            }
        } else {
            if (getContentType() == ContentType.ARTICLE) {
                articleView.showItems(widgets);
            } else {
                courseView.setItems(widgets);
            }
            hasLoaded = true;
        }
    }

    protected abstract com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<WidgetRequestResultServiceV4> createRequest();


    /**
     * Given to the main view, which calls it on a swipe refresh to run rebuildLayout.
     */
    private OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh() {
            rebuildLayout();
        }
    };

    private void rebuildLayout() {
        // Set before the refetch so that applyResult replaces items instead of setting them. The
        // cached result under cacheKeyPrefix is dropped, and refreshing is passed through and
        // stored back unchanged by loadWidgets.
        reloading = true;
        spiceManager.removeDataFromCache(WidgetRequestResultServiceV4.class, cacheKeyPrefix);
        fetchTokenThenLoad(refreshing);
    }

    private void showFetchError() {
        Toast.makeText(getActivity(), "Fetching data failed.", Toast.LENGTH_LONG).show();
    }

    private boolean isResultInvalid(WidgetRequestResultServiceV4 result) {
        try {
            // Null data or a null list counts as failure, while an empty list is valid. Any
            // exception, such as the cast failing when data is another type, also counts as
            // failure and shows the toast.
            if (result.getData() == null || ((WidgetInfoListServiceV4) result.getData()).getList() == null) {
                showFetchError();
                return true;
            }
            return false;
        } catch (Exception ex) {
            showFetchError();
            return true;
        }
    }

    /**
     * Default main view; subclasses override it to return a different view class.
     */
    protected HorizontalMainViewServiceV4 createMainView(FragmentActivity activity, SpiceManager spiceManager, int contentType, OnRefreshListener refreshListener) {
        return new HorizontalMainViewServiceV4(activity, spiceManager, contentType, refreshListener);
    }

    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof AnalyticsEvent) {
            AnalyticsEvent event = (AnalyticsEvent) data;
            // Other events and non-analytics data are ignored. A reload shows the spinner first
            // and then refetches.
            if (event.getCode() == AnalyticsEvent.CODE_RELOAD) {
                if (courseView != null) {
                    courseView.setRefreshing(true);
                }
                rebuildLayout();
            }
        }
    }

    @Override
    protected void refresh() {
    }

}
