/*
 * Shows a grid of category widgets for one content type, taken from the fragment arguments, and
 * lets the user drill down, sort, open a SkillLane page or follow and unfollow widgets. Widgets
 * come from one of three places: setData when a parent page pushes this one, the widget cached in
 * FollowManager, or a request for the "0.categories" tree whose child is picked by predefined id.
 * Type 7 instead fetches a SkillLane token and then an explore list. A refresh, from the grid's
 * gesture or an analytics refresh event, sets reloadPending, drops the cached result and asks
 * again. The next result then clears the back stack, the title stack and the grid before refilling
 * it.
 */
package melnevex.libv3.ui.category;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;

import melnevex.lib.ookbeeme.service.SessionManager;
import melnevex.lib.analytics.AnalyticsEvent;
import melnevex.lib.analytics.BaseFragment2;
import melnevex.lib.api.RequestResult;
import melnevex.lib.api.ServiceManager;
import melnevex.lib.api.UserDataLoader;
import melnevex.lib.data.UserFollowInfo;
import melnevex.lib.callback.ResultListener;
import melnevex.lib.response.ApiError;
import melnevex.lib.ui.custom.OnRefreshListener;
import melnevex.lib.v3.config.LibraryManager;
import melnevex.lib.v3.skilllane.SkillLaneRequestTokenCore;
import melnevex.library.AppResources;
import melnevex.library.WidgetActionListener;
import melnevex.library.WidgetCallback;
import melnevex.libv3.api.ServiceHub;
import melnevex.libv3.listener.RefreshListener;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.service.shop.WidgetRequestResult;
import melnevex.libv3.service.skilllane.model.ListSkillLaneExplore;
import melnevex.libv3.service.skilllane.model.SkillLaneExploreCore;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialog.LoadingDialogHelper;
import melnevex.libv3.ui.base.screens.AppStateHolder;
import melnevex.libv3.ui.base.tabs.TabCallback;
import melnevex.libv3.ui.feature.WidgetRankComparator;
import melnevex.libv3.ui.v4.widget.SkillLaneFragment;
import melnevex.libv3.utilities.FollowManager;

public class CategoryWidgetFragment extends BaseFragment2 {
  private static final String KEY_TYPE = "KEY_TYPE";
  /**
   * The grid is also the fragment's root view; it is built once in onCreateView and returned again
   * each time the view is recreated.
   */
  private WidgetGridView adapter;
  private WidgetCallback callback;
  private TabCallback pageListener;
  /**
   * Set once widgets came from the FollowManager cache or the network; onStart skips loading while
   * it is true, and setData hands it to child pages.
   */
  private boolean dataLoaded;
  /**
   * Set by refresh3 and cleared by the next category result that handleCategories handles, which
   * is the only time navigation and grid items are reset.
   */
  private boolean reloadPending;
  /**
   * Read back from the arguments in onCreate; it picks which category subtree is shown and is
   * passed on to FollowManager and to pushed pages.
   */
  private int type;
  private LoadingDialogHelper loadingDialog;
  private RefreshListener stateListener;
  private OnRefreshListener refreshListener;
  /**
   * The list given to the grid: setData appends to it, while replaceWidgets empties it and then
   * refills it.
   */
  private List<WidgetInfo> widgets = new ArrayList<>();
  private String featureKeyPrefix = "key_v3_melnevex_feature_";
  /**
   * Handed to the grid so its refresh gesture runs refresh3 on this instance.
   */
  private OnRefreshListener refreshAction = new OnRefreshListener() {
    @Override public void onRefresh() {
      refresh3();
    }
  };

  private WidgetActionListener widgetListener = new WidgetActionListener() {
    @Override public void onWidgetSelected(WidgetInfo widget) {

      // One title is pushed for each level opened, and handleCategories clears that stack on a
      // reload.
      FragmentTabs.setTitleText(widget.getTitle());
      FragmentTabs.pushTitle(widget.getTitle());
      openWidgetList(widget.getSubListSubwidgets());
    }

    @Override public void onWidgetCountChanged(WidgetInfo widget, int type) {
      FragmentTabs.refreshTitle();
      // The adapter reports type 7 for SkillLane entries, which open as a dialog from the link
      // URL; any other value opens the sort list for the widget id.
      if (type == 7) {
        showDialog(widget.getLinkUrl(), widget.getTitle());
      } else {
        openSortFragment(widget.getId());
      }
    }

    @Override public void onWidgetItemUpdated(int type, WidgetInfo widget, int position) {
      handleWidgetFollow(type, widget, position);
    }

    @Override public void onWidgetItemRemoved(int type, WidgetInfo widget, int position) {
      handleWidgetUnfollow(type, widget, position);
    }
  };

  public CategoryWidgetFragment() {
  }

  /**
   * The type travels in the arguments so it survives recreation; onCreate reads it back, so pages
   * must be built here and not with the bare constructor.
   */
  public static CategoryWidgetFragment newInstance(int type) {
    CategoryWidgetFragment fragment = new CategoryWidgetFragment();
    Bundle args = new Bundle();
    args.putInt(KEY_TYPE, type);
    fragment.setArguments(args);
    return fragment;
  }

  public void setPageListener(TabCallback pageListener) {
    this.pageListener = pageListener;
  }

  /**
   * Call before the view is created so applyWidgets sees the data; the list is appended, not
   * replaced, so a second call stacks both lists.
   */
  public void setData(List<WidgetInfo> data, OnRefreshListener refresh, WidgetCallback callback,
      boolean loaded) {

    this.widgets.addAll(data);
    this.refreshListener = refresh;
    this.callback = callback;
    this.dataLoaded = loaded;
  }

  /**
   * The flag is set before the request so the result knows to reset navigation, and the cached
   * result is dropped first so the new load cannot come from it.
   */
  private void refresh3() {
    reloadPending = true;
    loadCachedCategories();
    requestCategories();
  }

  private void loadCachedCategories() {
    // The cache key is the fixed prefix followed by the type, for example type 3 gives
    // "key_v3_melnevex_featurecategories3".
    spiceManager.removeDataFromCache(WidgetRequestResult.class, "key_v3_melnevex_featurecategories" + type);
  }

  /**
   * Started in onStart and stopped in onStop, so the cache call in loadCachedCategories is made
   * while the fragment is started.
   */
  private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // getArguments() is null for an instance built without newInstance, and this line would then
    // throw.
    type = getArguments().getInt(KEY_TYPE);

    // The dialog is built here from the activity, and hideLoading needs it, so no load may finish
    // before onCreate.
    initLoadingDialog();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // The callback hears of every view creation, including returns from the back stack where the
    // grid is reused.
    if (callback != null) callback.onFragmentCreated();

    // Keeping the grid means a page returned to from the back stack shows its earlier items
    // without loading again.
    if (adapter == null) {

      adapter = new WidgetGridView(getActivity());
      adapter.setActionListener(widgetListener);
      adapter.setOnRefreshListener(refreshAction);
      adapter.setContentType(type);
      applyWidgets();

      return adapter;
    }

    return adapter;
  }

  @Override public void onStart() {
    super.onStart();

    spiceManager.start(getActivity());

    // Child pages get dataLoaded from their parent, so they show the list from setData and make no
    // request.
    if (!dataLoaded) {
      loadCachedWidgets();
    }
  }

  @Override public void onStop() {
    hideLoading();
    spiceManager.shouldStop();
    super.onStop();
  }

  @Override public void onResume() {
    super.onResume();
  }

  /**
   * The first onStart of each instance always goes to the network, even when FollowManager already
   * holds a widget.
   */
  private boolean firstLoad = true;

  /**
   * After the first load it reads the FollowManager widget: type 1 takes the children of its first
   * child, sorted by rank; types 3 and 4 keep their list; any other type takes the children of its
   * second child. The widget must have one or two children for these index lookups to succeed.
   */
  private void loadCachedWidgets() {
    WidgetInfo mWidget = FollowManager.getInstance().getWidget();
    if (mWidget == null) {
      requestCategories();
      return;
    }
    if (firstLoad) {
      requestCategories();
      firstLoad = false;
      return;
    } else if (type == 1) {
      List<WidgetInfo> subBooks =
          mWidget.getSubListSubwidgets().get(0).getSubListSubwidgets();

      Collections.sort(subBooks, new WidgetRankComparator());
      replaceWidgets(subBooks);
    } else if (type == 3 || type == 4) {
      // these types keep their current widgets
    } else {
      replaceWidgets(mWidget.getSubListSubwidgets().get(1).getSubListSubwidgets());
    }

    // Only the cached path sets the flag here; the network path sets it in handleCategories.
    dataLoaded = true;
    hideLoading();
  }

  /**
   * Always fetches the whole "0.categories" tree and keeps one child by predefined id; the grid
   * must already exist because its loading state is shown before the call.
   */
  private void requestCategories() {
    adapter.showLoading();
    boolean pendingCopy = reloadPending;

    ServiceHub.Companion.getInstance().getObServiceAPI().getWidget("0.categories",
        new ResultListener<WidgetRequestResult>() {
          @Override public void onSuccess(WidgetRequestResult obj) {
            handleCategories(obj);
          }

          @Override public void onNotModified(WidgetRequestResult obj) {
            handleNotModified(obj);
          }

          @Override public void onFailure(String message) {
            adapter.hideLoading();
            Toast.makeText(getActivity(), "token " + message, Toast.LENGTH_SHORT).show();
          }

          @Override public void onApiError(ApiError e) {
            adapter.hideLoading();
            Toast.makeText(getActivity(), e.getErrorMessage(), Toast.LENGTH_SHORT).show();
          }

          public void handleCategories(WidgetRequestResult data) {
            dataLoaded = true;
            hideLoading();

            // Only the first result after refresh3 pops pushed pages, resets the titles and
            // empties the grid; later results just replace the widgets.
            if (reloadPending) {
              reloadPending = false;

              clearBackStack();
              FragmentTabs.refreshTitle();
              FragmentTabs.clearTitleStack();

              adapter.clearItems();
            }

            // The child count of the tree's root bounds each search below.
            int size = data.getResult().getSubListSubwidgets().size();

            // Type 6 looks for "0.categories.disneys", 1 for "0.categories.books", 3 for
            // "0.categories.tknews", 4 for "0.categories.audios", 7 goes to SkillLane and any
            // other type looks for "0.categories.magazines". When no child matches, the grid keeps
            // its widgets.
            if (type == 6) {
              for (int i = 0; i < size; i++) {
                if ("0.categories.disneys".equals(
                    data.getResult().getSubListSubwidgets().get(i).getPredefinedId())) {

                  List<WidgetInfo> subBooks =
                      data.getResult().getSubListSubwidgets().get(i).getSubListSubwidgets();

                  // Sorting happens in place on the response's own list before it is copied into
                  // widgets.
                  Collections.sort(subBooks, new WidgetRankComparator());
                  replaceWidgets(subBooks);
                  break;
                }
              }
            } else if (type == 1) {
              for (int i = 0; i < size; i++) {
                if ("0.categories.books".equals(
                    data.getResult().getSubListSubwidgets().get(i).getPredefinedId())) {

                  List<WidgetInfo> subBooks =
                      data.getResult().getSubListSubwidgets().get(i).getSubListSubwidgets();

                  Collections.sort(subBooks, new WidgetRankComparator());
                  replaceWidgets(subBooks);
                  break;
                }
              }
            } else if (type == 3) {
              for (int i = 0; i < size; i++) {
                if ("0.categories.tknews".equals(
                    data.getResult().getSubListSubwidgets().get(i).getPredefinedId())) {

                  List<WidgetInfo> subBooks =
                      data.getResult().getSubListSubwidgets().get(i).getSubListSubwidgets();

                  replaceWidgets(subBooks);
                  break;
                }
              }
            } else if (type == 4) {
              for (int i = 0; i < size; i++) {
                if ("0.categories.audios".equals(
                    data.getResult().getSubListSubwidgets().get(i).getPredefinedId())) {

                  List<WidgetInfo> subBooks =
                      data.getResult().getSubListSubwidgets().get(i).getSubListSubwidgets();

                  replaceWidgets(subBooks);
                  break;
                }
              }
            } else if (type == 7) {
              // The explore request is nested in the token callback, so it starts only after a
              // token has arrived.
              ServiceHub.Companion.getInstance()
                  .getTkShopAPI()
                  .requestSkillLaneToken(new ResultListener<SkillLaneRequestTokenCore>() {
                    @Override public void onSuccess(SkillLaneRequestTokenCore obj) {
                      handleSkillLaneToken(obj);
                    }

                    @Override public void onNotModified(SkillLaneRequestTokenCore obj) {
                      handleSkillLaneNotModified(obj);
                    }

                    @Override public void onFailure(String message) {

                    }

                    @Override public void onApiError(ApiError e) {
                      Toast.makeText(getActivity(), "Failed Request SkillLane Token",
                          Toast.LENGTH_LONG).show();
                    }

                    public void handleSkillLaneToken(SkillLaneRequestTokenCore obj) {
                      // The access token is stored in LibraryManager before the explore fetch is
                      // started.
                      LibraryManager.getDefault().setUserToken(obj.getData().getAccessToken());

                      ServiceHub.Companion.getInstance()
                          .getObCorporateSkillaneService()
                          .fetchSkillLanes(new ResultListener<SkillLaneExploreCore>() {
                            @Override public void onSuccess(SkillLaneExploreCore obj) {
                              handleSkillLaneExplore(obj);
                            }

                            @Override public void onNotModified(SkillLaneExploreCore obj) {
                              handleExploreNotModified(obj);
                            }

                            @Override public void onFailure(String message) {

                            }

                            @Override public void onApiError(ApiError e) {

                            }

                            public void handleSkillLaneExplore(SkillLaneExploreCore obj) {
                              // getData() must be a ListSkillLaneExplore here, or the cast throws.
                              List<WidgetInfo> subBooks =
                                  ((ListSkillLaneExplore) obj.getData()).getWidgetInfoList();
                              replaceWidgets(subBooks);
                            }

                            public void handleExploreNotModified(SkillLaneExploreCore obj) {

                            }
                          });
                    }

                    public void handleSkillLaneNotModified(SkillLaneRequestTokenCore obj) {

                    }
                  });
            } else {
              for (int i = 0; i < size; i++) {
                if ("0.categories.magazines".equals(
                    data.getResult().getSubListSubwidgets().get(i).getPredefinedId())) {

                  List<WidgetInfo> subBooks =
                      data.getResult().getSubListSubwidgets().get(i).getSubListSubwidgets();

                  replaceWidgets(subBooks);
                  break;
                }
              }
            }

            // For type 7 this runs as soon as the token request is sent, so the spinner goes away
            // before the SkillLane widgets arrive.
            adapter.hideLoading();
          }

          public void handleNotModified(WidgetRequestResult widgetRequestResult) {

          }
        });
  }

  private void postFollowSync() {
    FollowManager.getInstance().postSyncEvent();
  }

  /**
   * popBackStack only queues a pop and returns, so the entry count stays the same during the loop
   * and one pop is queued for each entry.
   */
  private void clearBackStack() {
    FragmentManager fm = getActivity().getSupportFragmentManager();
    for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
      fm.popBackStack();
    }
  }

  /**
   * A null or empty list leaves the grid with whatever it showed before; for example
   * replaceWidgets with an empty list empties widgets but does not update the grid.
   */
  private void applyWidgets() {
    if (widgets != null && !widgets.isEmpty()) {
      adapter.setWidgets(widgets);
    }
  }

  /**
   * The type here is the one the adapter passes, not the field; the user id comes from the session
   * token. For example type 1 with an id containing "publisherbook" calls followPublisher with
   * true, and any other id calls followWidget with false.
   */
  private void handleWidgetFollow(int type, WidgetInfo widget, int position) {
    if (!SessionManager.getInstance().isLoggedIn()) {
      Toast.makeText(getActivity(),
          getActivity().getResources().getString(AppResources.StringRes.login_required),
          Toast.LENGTH_SHORT)
          .show();

      // Without a login, the login is asked for and no follow request is sent.
      AppStateHolder.getInstance().getDataProvider().showLogin(false);
      return;
    }
    // Reached only when logged in, so the session chain is read only when a user is logged in.
    int userId = melnevex.lib.ookbeeme.service.SessionManager.getInstance()
        .getSession()
        .getUser()
        .getToken()
        .getUserId();

    String widgetId = widget.getId();

    if (type == 1) {
      if (widgetId.contains("publisherbook")) {
        followPublisher(widget, true, position, userId);
      } else {
        followWidget(widget, false, position, userId);
      }
    } else {
      if (widgetId.contains("publishermagazine")) {
        followPublisher(widget, true, position, userId);
      } else {
        likeWidget(widget, false, position, userId);
      }
    }
  }

  /**
   * Mirrors handleWidgetFollow with the same login gate and id checks, but sends each case to one
   * of the calls that pass false as the following state.
   */
  private void handleWidgetUnfollow(int type, WidgetInfo widget, int position) {
    if (!SessionManager.getInstance().isLoggedIn()) {
      Toast.makeText(getActivity(),
          getActivity().getResources().getString(AppResources.StringRes.login_required),
          Toast.LENGTH_SHORT)
          .show();

      AppStateHolder.getInstance().getDataProvider().showLogin(false);
      return;
    }
    // As in handleWidgetFollow, the user id is read only after the login check has passed.
    int userId = melnevex.lib.ookbeeme.service.SessionManager.getInstance()
        .getSession()
        .getUser()
        .getToken()
        .getUserId();

    String widgetId = widget.getId();
    if (type == 1) {
      if (widgetId.contains("publisherbook")) {
        unlikeWidget(widget, true, position, userId);
      } else {
        unfollowPublisher(widget, false, position, userId);
      }
    } else {
      if (widgetId.contains("publishermagazine")) {
        unlikeWidget(widget, true, position, userId);
      } else {
        unfollowWidget(widget, false, position, userId);
      }
    }
  }

  /**
   * On success the adapter row, FollowManager and the sync event are updated in that order. On
   * failure refreshList reverts the adapter and the server message is shown.
   */
  private void onFollowResult(RequestResult<UserFollowInfo> result, WidgetInfo widget,
      boolean follower, boolean following, int position) {
    // The follow calls pass true as following and the unfollow calls false; follower carries the
    // followingUser flag that the caller chose from the widget id.
    if (result.isSuccess()) {
      adapter.updateFollow(position, following);
      FollowManager.getInstance().updateWidgetFollow(widget, type, follower, following, position);
      postFollowSync();
    } else {
      adapter.refreshList();
      Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Each of the six request helpers sends the widget id and user id to a different ServiceManager
   * status loader, and they differ only in that loader and the following value given to
   * onFollowResult.
   */
  private void followWidget(WidgetInfo widget, boolean followingUser, int position, int userId) {
    ServiceManager.getInstance()
        .getStatus()
        .loadFollowList(getActivity(), new UserDataLoader.ResultCallback<UserFollowInfo>() {
          @Override public void onResult(RequestResult<UserFollowInfo> result) {
            onFollowResult(result, widget, followingUser, true, position);
          }
        }, widget.getId(), userId);
  }

  private void likeWidget(WidgetInfo widget, boolean followingUser, int position, int userId) {
    ServiceManager.getInstance()
        .getStatus()
        .loadFollowers(getActivity(), new UserDataLoader.ResultCallback<UserFollowInfo>() {
          @Override public void onResult(RequestResult<UserFollowInfo> result) {
            onFollowResult(result, widget, followingUser, true, position);
          }
        }, widget.getId(), userId);
  }

  private void followPublisher(WidgetInfo widget, boolean followingUser, int position, int userId) {
    ServiceManager.getInstance()
        .getStatus()
        .loadFollowing(getActivity(), new UserDataLoader.ResultCallback<UserFollowInfo>() {
          @Override public void onResult(RequestResult<UserFollowInfo> result) {
            onFollowResult(result, widget, followingUser, true, position);
          }
        }, widget.getId(), userId);
  }

  /**
   * The unfollow helpers pass false, so a success marks the grid row as not followed.
   */
  private void unfollowPublisher(WidgetInfo widget, boolean followingUser, int position,
      int userId) {
    ServiceManager.getInstance()
        .getStatus()
        .loadFollowSuggestions(getActivity(), new UserDataLoader.ResultCallback<UserFollowInfo>() {
          @Override public void onResult(RequestResult<UserFollowInfo> result) {
            onFollowResult(result, widget, followingUser, false, position);
          }
        }, widget.getId(), userId);
  }

  private void unfollowWidget(WidgetInfo widget, boolean followingUser, int position, int userId) {
    ServiceManager.getInstance()
        .getStatus()
        .loadFollowSuggestions(getActivity(), new UserDataLoader.ResultCallback<UserFollowInfo>() {
          @Override public void onResult(RequestResult<UserFollowInfo> result) {
            onFollowResult(result, widget, followingUser, false, position);
          }
        }, widget.getId(), userId);
  }

  private void unlikeWidget(WidgetInfo widget, boolean followingUser, int position, int userId) {
    ServiceManager.getInstance()
        .getStatus()
        .loadFollowCount(getActivity(), new UserDataLoader.ResultCallback<UserFollowInfo>() {
          @Override public void onResult(RequestResult<UserFollowInfo> result) {
            onFollowResult(result, widget, followingUser, false, position);
          }
        }, widget.getId(), userId);
  }

  /**
   * The child page gets the same type and this page's callback and dataLoaded; it goes on the back
   * stack so back returns here, and clearBackStack pops it on a reload.
   */
  private void openWidgetList(List<WidgetInfo> widget) {

    CategoryWidgetFragment fragment = CategoryWidgetFragment.newInstance(type);
    fragment.setData(widget, refreshAction, callback, dataLoaded);
    FragmentTransaction transaction = getFragmentManager().beginTransaction();

    transaction.replace(AppResources.Id.fragment_container, fragment);
    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
    transaction.addToBackStack(null);
    transaction.commit();
  }

  /**
   * The list key is the id with ".sort" appended, for example "abc" gives "abc.sort"; the local
   * type copies the field.
   */
  private void openSortFragment(String predefinedId) {

    int type = this.type;
    String url = predefinedId + ".sort";

    if (callback != null) {
      callback.onPageOpened();
    }

    CategoryListFragment fragment = new CategoryListFragment(type, url, false);

    FragmentTransaction transaction = getFragmentManager().beginTransaction();
    transaction.replace(AppResources.Id.fragment_container, fragment);
    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
    transaction.addToBackStack(null);
    transaction.commit();
  }

  /**
   * A dialog fragment shown with show() is not a back stack entry, so clearBackStack does not
   * remove it.
   */
  private void showDialog(String linkUrl, String title) {

    if (callback != null) {
      callback.onPageOpened();
    }

    SkillLaneFragment fragment = SkillLaneFragment.newInstance(linkUrl, title);
    fragment.show(getFragmentManager(), title);
  }

  public void setStateListener(RefreshListener stateListener) {
    this.stateListener = stateListener;
  }

  private void initLoadingDialog() {
    if (loadingDialog == null) {
      loadingDialog = new LoadingDialogHelper(getActivity());
    }
  }

  /**
   * Every load that ends here also calls stateListener, so the owner hears once for each completed
   * load.
   */
  private void hideLoading() {
    loadingDialog.dismiss();

    if (stateListener != null) {
      stateListener.onRefresh();
    }
  }

  /**
   * The old items are dropped before the new ones are copied, so widgets holds only the new list.
   */
  private void replaceWidgets(List<WidgetInfo> data) {
    widgets.clear();
    widgets.addAll(data);

    applyWidgets();
  }

  /**
   * A refresh event shows the grid's refresh indicator and reloads from the network; a reset event
   * only redraws the current list. Both need the grid, so events must arrive after onCreateView.
   */
  @Override public void update(Observable observable, Object o) {
    if (o instanceof AnalyticsEvent) {
      AnalyticsEvent event = (AnalyticsEvent) o;

      if (event.getType() == AnalyticsEvent.TYPE_REFRESH) {
        adapter.setRefreshing(true);
        refresh3();
      } else if (event.getType() == AnalyticsEvent.TYPE_RESET) {
        adapter.refreshList();
      }
    }
  }

  @Override protected void refresh() {

  }

  /**
   * The tab screens rebuild this page when they resume or select it. As BaseFragment2 does on a
   * configuration change, the page is refilled through refresh().
   */
  public void rebuildLayout() {
    refresh();
  }

  public void reset() {
  }
}
