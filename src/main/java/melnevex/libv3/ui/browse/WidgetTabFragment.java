/*
 * Lists browse widgets under a spinner with two categories: author and publisher books when
 * tabType is 1, otherwise magazines and publisher magazines. Each category fetches a widget by
 * key, may keep the result in a cache field, and passes its sub-widgets to showWidgetList. That
 * method creates one WidgetListFragment on first use and updates it after that. Inherited state
 * (tabType, selectedPosition, firstLoad, refreshing, prefetched, widgets) decides whether a load
 * uses the cache, shows progress, or sends a refreshed list straight to the child fragment. Follow
 * actions go through ServiceManager status calls into onFollowResult, which updates FollowManager
 * and posts a sync event.
 */
package melnevex.libv3.ui.browse;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import java.util.List;

import melnevex.lib.api.RequestResult;
import melnevex.lib.api.ServiceManager;
import melnevex.lib.api.UserDataLoader;
import melnevex.lib.data.UserFollowInfo;
import melnevex.lib.callback.ResultListener;
import melnevex.lib.response.ApiError;
import melnevex.lib.ookbeeme.service.SessionManager;
import melnevex.library.AppResources;
import melnevex.libv3.api.ServiceHub;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.service.shop.WidgetRequestResult;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.tabs.TabCallback;
import melnevex.libv3.ui.follow.BaseListFragment;
import melnevex.libv3.utilities.FollowManager;

public class WidgetTabFragment extends BaseListFragment<WidgetInfo> {

    // data
    private WidgetRequestResult authorResult;
    /**
     * Cached category responses, null until fetched; while not refreshing, a loader shows a
     * non-null cache instead of making a request.
     */
    private WidgetRequestResult publisherBookResult;
    private WidgetRequestResult magazineResult;
    private WidgetRequestResult publisherMagazineResult;

    // ui
    protected ProgressBar progressBar;
    /**
     * Child list created by the first showWidgetList call; onFollowResult and every refresh branch
     * call it, so those paths need a list already shown.
     */
    private WidgetListFragment listFragment;

    //-----------------------------------------------------------------------------------

    public WidgetTabFragment() {

    }

    public WidgetTabFragment(int type, TabCallback callback) {
        // Stores tab type and callback through the base class.
        super(type, callback);
    }

    //-----------------------------------------------------------------------------------

    @Override
    protected void loadBrowseWidgets() {
        // Static flags on FragmentTabs choose what to prefetch; either magazine flag fetches both
        // magazine categories. Author results are never prefetched here.
        if (FragmentTabs.prefetchPublisherBook) {
            prefetchPublisherBooks();
        }
        if (FragmentTabs.prefetchMagazine || FragmentTabs.prefetchPublisherMagazine) {
            prefetchMagazines();
            prefetchPublisherMagazines();
        }
    }

    protected void showProgress() {
        // Needs progressBar, which is set only in onCreateView.
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept across view recreation, so inflation, spinner setup and listener
        // registration happen only the first time. The layout is the story tab for tabType 1 and
        // the magazine tab for any other value.
        if (rootView == null) {
            int layout = tabType == 1 ? AppResources.Layout.browseStoryTab : AppResources.Layout.browseMagazineTab;
            rootView = inflater.inflate(layout, container, false);

            // Both title arrays are built every time; tabType 1 uses spinnerTitles and every other
            // type uses spinnerTitlesAlt.
            spinnerTitles = new String[] {getActivity().getResources().getString(AppResources.StringRes.author), getActivity().getResources().getString(AppResources.StringRes.publisher)};
            spinnerTitlesAlt = new String[] {getActivity().getResources().getString(AppResources.StringRes.magazine), getActivity().getResources().getString(AppResources.StringRes.publisher)};

            spinner = (Spinner)rootView.findViewById(AppResources.Id.browseSpinner);
            progressBar = (ProgressBar)rootView.findViewById(AppResources.Id.browseProgress);

            if (tabType == 1) {
                ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<> (this.getActivity(), android.R.layout.simple_spinner_item,
                        spinnerTitles);
                spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(spinnerAdapter);
            }
            else {
                ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<> (this.getActivity(), android.R.layout.simple_spinner_item,
                        spinnerTitlesAlt);
                spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(spinnerAdapter);
            }

            // Android's Spinner also reports its initial selection, so the first category loads
            // without a user choice.
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    onSpinnerSelected();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            return rootView;
        }
        else {
            return rootView;
        }
    }

    //-----------------------------------------------------------------------------------

    @Override
    protected void onFollowClick(int listType, int section, WidgetInfo widgetInfo, int position) {
        // The value called type is the signed-in user's id from the session token, sent as the
        // last argument of each status call; this needs an active session with a user and token.
        int type = SessionManager.getInstance().getSession().getUser().getToken().getUserId();
        widgetInfo.getId();
        // Routing: listType 1 with section 0 uses followWidgetAlt, section 1 uses
        // unfollowWidgetAlt, and listType 2 uses unfollowWidgetAlt; every other combination does
        // nothing. The status flag passed is always true.
        if (listType == 1) {
            if (section == 0) {
                followWidgetAlt(widgetInfo, true, position, type);
            }
            else if (section == 1) {
                unfollowWidgetAlt(widgetInfo, true, position, type);
            }
        }
        else if (listType == 2) {
            unfollowWidgetAlt(widgetInfo, true, position, type);
        }
    }

    @Override
    protected void onUnfollowClick(int listType, int section, WidgetInfo widgetInfo, int position) {
        // Same routing shape as onFollowClick, but it uses the variants without the Alt suffix, so
        // results reach onFollowResult with altID false.
        int type = SessionManager.getInstance().getSession().getUser().getToken().getUserId();
        widgetInfo.getId();
        if (listType == 1) {
            if (section == 0) {
                followWidget(widgetInfo, true, position, type);
            }
            else if (section == 1) {
                unfollowWidget(widgetInfo, true, position, type);
            }
        }
        else if (listType == 2) {
            unfollowWidget(widgetInfo, true, position, type);
        }
    }

    //-----------------------------------------------------------------------------------
    // follow

    private void followWidget(final WidgetInfo widgetInfo, final boolean isFollowing,
                              final int position, int type) {

        // Runs loadFollowStatus for the widget id; the result goes to onFollowResult with altID
        // false and followType 3.
        ServiceManager.getInstance().getStatus().loadFollowStatus(
                getActivity(), new UserDataLoader.ResultCallback<UserFollowInfo>() {

                    @Override
                    public void onResult(RequestResult<UserFollowInfo> result) {
                        onFollowResult(result, widgetInfo, isFollowing, false, position, 3);
                    }
                }, widgetInfo.getId(), type);
    }

    private void followWidgetAlt(final WidgetInfo widgetInfo, final boolean isFollowing,
                              final int position, int type) {

        // Runs loadFollowing; the result goes to onFollowResult with altID true and followType 3.
        ServiceManager.getInstance().getStatus().loadFollowing(
                getActivity(), new UserDataLoader.ResultCallback<UserFollowInfo>() {

                    @Override
                    public void onResult(RequestResult<UserFollowInfo> result) {
                        onFollowResult(result, widgetInfo, isFollowing, true, position, 3);
                    }
                }, widgetInfo.getId(), type);
    }

    //-----------------------------------------------------------------------------------
    // unfollow

    private void unfollowWidget(final WidgetInfo widgetInfo, final boolean isUnFollowing,
                                final int position, int type) {

        // Runs loadFollowSummary; the result goes to onFollowResult with altID false and
        // followType 4.
        ServiceManager.getInstance().getStatus().loadFollowSummary(
                getActivity(), new UserDataLoader.ResultCallback<UserFollowInfo>() {

                    @Override
                    public void onResult(RequestResult<UserFollowInfo> result) {
                        onFollowResult(result, widgetInfo, isUnFollowing, false, position, 4);
                    }
                }, widgetInfo.getId(), type);
    }

    private void unfollowWidgetAlt(final WidgetInfo widgetInfo, final boolean isUnFollowing,
                                final int position, int type) {

        // Runs loadFollowRecent; the result goes to onFollowResult with altID true and followType
        // 4.
        ServiceManager.getInstance().getStatus().loadFollowRecent(
                getActivity(), new UserDataLoader.ResultCallback<UserFollowInfo>() {

                    @Override
                    public void onResult(RequestResult<UserFollowInfo> result) {
                        onFollowResult(result, widgetInfo, isUnFollowing, true, position, 4);
                    }
                }, widgetInfo.getId(), type);
    }

    //-----------------------------------------------------------------------------------
    // callback

    private void onFollowResult(RequestResult<UserFollowInfo> result, WidgetInfo widgetInfo,
                                boolean previousStatus, boolean altID, int position, int followType) {
        // On success, altID goes to the list fragment and to FollowManager. The sync event is
        // posted only after the update, so listeners read the new state. On failure the server
        // message is shown and nothing changes.
        if (result.isSuccess()) {
            listFragment.setLoading(altID);

            // followType is 3 for author calls and 4 for publisher calls.
            FollowManager.getInstance().updateFollowByCode(followType, tabType, widgetInfo.getId(), widgetInfo.getTitle(), altID);
            FollowManager.getInstance().postSyncEvent();
        }
        else {
            Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    //-----------------------------------------------------------------------------------
    // prefetch

    private void prefetchPublisherBooks() {
        // Only fills publisherBookResult and never touches the UI; a later loadPublisherBookTab
        // then shows it from the cache. A not-modified reply leaves the field as it was.
        ServiceHub.Companion.getInstance().getObServiceAPI().getWidget("0.browse.publisher_book", new ResultListener<WidgetRequestResult>() {
            @Override
            public void onSuccess(WidgetRequestResult result) {
                applyResult(result);
            }

            @Override
            public void onNotModified(WidgetRequestResult result) {
                // not apply
            }

            @Override
            public void onFailure(String errorMessage) {
                // Responses can arrive after the fragment is detached, when getActivity returns
                // null and no toast can be shown.
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), "token " + errorMessage, Toast.LENGTH_SHORT).show();
            }

            public void applyResult(WidgetRequestResult result) {
                publisherBookResult = result;
            }

            @Override
            public void onApiError(ApiError apiError) {
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), apiError.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void prefetchMagazines() {
        // Fills magazineResult for later use by loadMagazineTab, without any UI change.
        ServiceHub.Companion.getInstance().getObServiceAPI().getWidget("0.browse.magazine", new ResultListener<WidgetRequestResult>() {
            @Override
            public void onSuccess(WidgetRequestResult result) {
                applyResult(result);
            }

            @Override
            public void onNotModified(WidgetRequestResult result) {
                // not apply
            }

            @Override
            public void onFailure(String errorMessage) {
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), "token " + errorMessage, Toast.LENGTH_SHORT).show();
            }

            public void applyResult(WidgetRequestResult result) {
                magazineResult = result;
            }

            @Override
            public void onApiError(ApiError apiError) {
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), apiError.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void prefetchPublisherMagazines() {
        // Fills publisherMagazineResult for later use by loadPublisherMagazineTab, without any UI
        // change.
        ServiceHub.Companion.getInstance().getObServiceAPI().getWidget("0.browse.publisher_magazine", new ResultListener<WidgetRequestResult>() {
            @Override
            public void onSuccess(WidgetRequestResult result) {
                applyResult(result);
            }

            @Override
            public void onNotModified(WidgetRequestResult result) {
                // not apply
            }

            @Override
            public void onFailure(String errorMessage) {
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), "token " + errorMessage, Toast.LENGTH_SHORT).show();
            }

            public void applyResult(WidgetRequestResult result) {
                publisherMagazineResult = result;
            }

            @Override
            public void onApiError(ApiError apiError) {
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), apiError.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    //-----------------------------------------------------------------------------------

    private void onSpinnerSelected() {
        // selectedPosition is set before the loader runs because applyResult and showWidgetList
        // read it. Positions other than 0 and 1 are ignored.
        if (tabType == 1) {
            switch (spinner.getSelectedItemPosition()) {
                case 0: {
                    selectedPosition = 0;
                    loadAuthorTab();
                    break;
                }
                case 1: {
                    selectedPosition = 1;
                    loadPublisherBookTab();
                    break;
                }
                default: break;
            }
        }
        else {
            switch (spinner.getSelectedItemPosition()) {
                case 0: {
                    selectedPosition = 0;
                    loadMagazineTab();
                    break;
                }
                case 1: {
                    selectedPosition = 1;
                    loadPublisherMagazineTab();
                    break;
                }
                default: break;
            }
        }
    }

    private void loadAuthorTab() {
        // Outside a refresh a cached result is shown with no request; a refresh always fetches.
        // Progress is skipped on the first load.
        if (!refreshing) {
            if (authorResult != null) {
                showWidgetList(authorResult.getResult().getSubListSubwidgets());
                return;
            }

            if (!firstLoad) {
                showProgress();
            }
        }

        ServiceHub.Companion.getInstance().getObServiceAPI().getWidget("0.browse.author", new ResultListener<WidgetRequestResult>() {
            @Override
            public void onSuccess(WidgetRequestResult result) {
                applyResult(result);
            }

            @Override
            public void onNotModified(WidgetRequestResult result) {
                // do not apply
            }

            @Override
            public void onFailure(String errorMessage) {
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), "token " + errorMessage, Toast.LENGTH_SHORT).show();
            }

            public void applyResult(WidgetRequestResult result) {
                // Hidden on every response, including refreshes.
                progressBar.setVisibility(View.GONE);
                if (!refreshing) {
                    // The cache is replaced only outside a refresh.
                    authorResult = result;
                    // The first response clears firstLoad but is shown only if the author entry is
                    // still selected. Example: tabType 1 and selectedPosition 1 when it arrives
                    // means it is cached but not displayed.
                    if (firstLoad) {
                        firstLoad = false;
                        if ((tabType == 1) && (selectedPosition == 0)) {
                            showWidgetList(result.getResult().getSubListSubwidgets());
                        }
                    }
                    else {
                        showWidgetList(result.getResult().getSubListSubwidgets());

                        // Prefetch of the other categories starts once, on the first author
                        // response after the first load.
                        if (!prefetched) {
                            loadBrowseWidgets();
                            prefetched = true;
                        }
                    }
                }
                else {
                    // A refresh replaces the list and sends it straight to the child fragment,
                    // then clears refreshing so later loads can use the cache again.
                    widgets = result.getResult().getSubListSubwidgets();
                    listFragment.setWidgets(widgets);
                    refreshing = false;
                }
            }

            @Override
            public void onApiError(ApiError apiError) {
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), apiError.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void loadPublisherBookTab() {
        if (!refreshing) {
            // This cache is filled only by prefetchPublisherBooks; the callback below shows
            // results without storing them, so each visit fetches again until a prefetch lands.
            if (publisherBookResult != null) {
                showWidgetList(publisherBookResult.getResult().getSubListSubwidgets());
                return;
            }
            if (!firstLoad) {
                showProgress();
            }
        }

        ServiceHub.Companion.getInstance().getObServiceAPI().getWidget("0.browse.publisher_book", new ResultListener<WidgetRequestResult>() {
            @Override
            public void onSuccess(WidgetRequestResult result) {
                applyResult(result);
            }

            @Override
            public void onNotModified(WidgetRequestResult result) {
                // do not apply
            }

            @Override
            public void onFailure(String errorMessage) {
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), "token " + errorMessage, Toast.LENGTH_SHORT).show();
            }

            public void applyResult(WidgetRequestResult result) {
                if (!refreshing) {
                    // Unlike the author loader, progress is hidden only outside a refresh.
                    progressBar.setVisibility(View.GONE);
                    if (firstLoad) {
                        firstLoad = false;
                        // On the first load the list is shown only if tab 1 still has the
                        // publisher entry selected.
                        if ((tabType == 1) && (selectedPosition == 1)) {
                            showWidgetList(result.getResult().getSubListSubwidgets());
                        }
                    }
                    else {
                        showWidgetList(result.getResult().getSubListSubwidgets());
                    }
                }
                else {
                    widgets = result.getResult().getSubListSubwidgets();
                    listFragment.setWidgets(widgets);
                    refreshing = false;
                }
            }

            @Override
            public void onApiError(ApiError apiError) {
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), apiError.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void loadMagazineTab() {
        if (!refreshing) {
            // Uses magazineResult, which either this loader or prefetchMagazines may have filled.
            if (magazineResult != null) {
                showWidgetList(magazineResult.getResult().getSubListSubwidgets());
                return;
            }
            if (!firstLoad) {
                showProgress();
            }
        }

        ServiceHub.Companion.getInstance().getObServiceAPI().getWidget("0.browse.magazine", new ResultListener<WidgetRequestResult>() {
            @Override
            public void onSuccess(WidgetRequestResult result) {
                applyResult(result);
            }

            @Override
            public void onNotModified(WidgetRequestResult result) {
                // not apply
            }

            @Override
            public void onFailure(String errorMessage) {
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), "token " + errorMessage, Toast.LENGTH_SHORT).show();
            }

            public void applyResult(WidgetRequestResult result) {
                if (!refreshing) {
                    progressBar.setVisibility(View.GONE);
                    // Cached only outside a refresh. A refreshed list goes to the list fragment but
                    // leaves magazineResult unchanged.
                    magazineResult = result;
                    if (firstLoad) {
                        firstLoad = false;
                        // On the first load the list is shown only for tab 2 with the magazine
                        // entry still selected.
                        if ((tabType == 2) && (selectedPosition == 0)) {
                            showWidgetList(result.getResult().getSubListSubwidgets());
                        }
                    }
                    else {
                        showWidgetList(result.getResult().getSubListSubwidgets());
                    }
                }
                else {
                    widgets = result.getResult().getSubListSubwidgets();
                    listFragment.setWidgets(widgets);
                    refreshing = false;
                }
            }

            @Override
            public void onApiError(ApiError apiError) {
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), apiError.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void loadPublisherMagazineTab() {
        if (!refreshing) {
            // Uses publisherMagazineResult, filled by this loader or by
            // prefetchPublisherMagazines.
            if (publisherMagazineResult != null) {
                showWidgetList(publisherMagazineResult.getResult().getSubListSubwidgets());
                return;
            }
            if (!firstLoad) {
                showProgress();
            }
        }

        ServiceHub.Companion.getInstance().getObServiceAPI().getWidget("0.browse.publisher_magazine", new ResultListener<WidgetRequestResult>() {
            @Override
            public void onSuccess(WidgetRequestResult result) {
                applyResult(result);
            }

            @Override
            public void onNotModified(WidgetRequestResult result) {
                // not apply
            }

            @Override
            public void onFailure(String errorMessage) {
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), "token " + errorMessage, Toast.LENGTH_SHORT).show();
            }

            public void applyResult(WidgetRequestResult result) {
                if (!refreshing) {
                    progressBar.setVisibility(View.GONE);
                    // As with magazines, the cache is replaced only outside a refresh.
                    publisherMagazineResult = result;
                    if (firstLoad) {
                        firstLoad = false;
                        // On the first load the list is shown only for tab 2 with the publisher
                        // entry still selected.
                        if ((tabType == 2) && (selectedPosition == 1)) {
                            showWidgetList(result.getResult().getSubListSubwidgets());
                        }
                    }
                    else {
                        showWidgetList(result.getResult().getSubListSubwidgets());
                    }
                }
                else {
                    widgets = result.getResult().getSubListSubwidgets();
                    listFragment.setWidgets(widgets);
                    refreshing = false;
                }
            }

            @Override
            public void onApiError(ApiError apiError) {
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), apiError.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showWidgetList(List<WidgetInfo> widgetList) {
        // Stored in the inherited widgets field, which refresh branches also overwrite.
        widgets = widgetList;

        // The first call builds the child with the current tabType, selectedPosition and callback
        // and puts it into the container for the tab type. Later calls pass the new list and
        // selection to the existing child instead of replacing it.
        if (listFragment == null) {
            listFragment = new WidgetListFragment(widgets, tabType, selectedPosition, tabCallback);
            FragmentTransaction t = getFragmentManager().beginTransaction();
            if (tabType == 1) {
                t.replace(AppResources.Id.storyListContainer, listFragment);
            }
            else {
                t.replace(AppResources.Id.magazineListContainer, listFragment);
            }
            t.setTransition(4097);
            t.commit();
        }
        else {
            listFragment.updateWidgets(widgets, tabType, selectedPosition);
        }
    }
}
