/*
 * Loads the signed-in user's wish list one page at a time into the inherited grid. Every entry
 * point asks for the first 48 items through onRangeChanged. That method picks the book call or the
 * magazine call by followType and gives it a WishPage holding the page's start. WishPage alone
 * changes the grid's shared state, displayedItems and loaded: a start of 0 replaces the list, and
 * a later start appends to it.
 */
package melnevex.libv3.ui.following;

import java.util.ArrayList;
import java.util.List;

import app.auth.SessionManager;
import melnevex.lib.callback.ResultListener;
import melnevex.lib.response.ApiError;
import melnevex.lib.v3.storage.ParentalControlPrefs;
import melnevex.library.BaseResult;
import melnevex.libv3.api.ServiceHub;
import melnevex.libv3.service.shop.GetUserWishBookInfoResult;
import melnevex.libv3.service.shop.GetUserWishMagazineInfoResult;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.ui.base.tabs.TabCallback;
import melnevex.libv3.ui.follow2.FollowWidgetListFragment;

/**
 * A page of the Following screen (FollowingListFragment, which the drawer's Favorites row opens
 * too): the signed-in user's wished books (type 1) or magazine issues (type 2), from the shop's
 * GetUserWishBookInfo and GetUserWishMagazineInfo, in the follow list's grid, paged by 48 while
 * scrolling. createContent loads the first page again whenever the screen comes back.
 */
public class FollowingTabFragment extends FollowWidgetListFragment {

    public FollowingTabFragment(int type, TabCallback callback) {
        super(type, callback);
    }

    public void createContent() {
        // Nothing is requested before the view exists or without a session, because onRangeChanged
        // reads the access token from the session.
        if (rootView != null && SessionManager.getInstance().isLoggedIn()) {
            onRangeChanged(0, 48);
        }
    }

    @Override
    protected void loadPrimary() {
        onRangeChanged(0, 48);
    }

    @Override
    protected void loadSecondary() {
        onRangeChanged(0, 48);
    }

    @Override
    protected void onRangeChanged(int start, int limit) {
        // The token and the parental control setting are read again for every page, so a change to
        // either one applies from the next page on.
        String token = SessionManager.getInstance().getSession().getToken().getAccessToken();
        boolean hideMature = ParentalControlPrefs.isParentalControlEnabled(getActivity());
        if (followType == 1) {
            // The start is handed to the listener as well, because the result does not say which
            // page it answers.
            ServiceHub.Companion.getInstance().getObServiceAPI().getUserWishBooks(start, limit, token, 2, hideMature,
                    new WishPage<GetUserWishBookInfoResult>(start));
        } else {
            ServiceHub.Companion.getInstance().getObServiceAPI().getUserWishMagazines(start, limit, token, 2, hideMature,
                    new WishPage<GetUserWishMagazineInfoResult>(start));
        }
    }

    /** One page of the wish list: the first replaces the grid, later ones are appended. */
    private class WishPage<R extends BaseResult<List<WidgetInfo>>> implements ResultListener<R> {

        private final int start;

        WishPage(int start) {
            this.start = start;
        }

        @Override
        public void onSuccess(R result) {
            onNotModified(result);
        }

        @Override
        public void onNotModified(R result) {
            dismissLoadingDialog();
            hideProgress();
            loaded = true;
            // For example, a page with start 0 and 48 items makes a new 48-item list, and a next
            // page with start 48 and 20 items grows it to 68.
            if (start > 0) {
                // An empty later page leaves loading set, which ends the paging.
                if (result.getResult().isEmpty()) {
                    return;
                }
                displayedItems.addAll(result.getResult());
            } else {
                // A new ArrayList copies the result's items, so later appends change only
                // displayedItems.
                displayedItems = new ArrayList<>(result.getResult());
            }
            if (displayedItems.isEmpty()) {
                showEmptyState();
            } else {
                updateItems(displayedItems);
                showList();
            }
        }

        @Override
        public void onFailure(String errorMessage) {
            // A failed page only hides the progress, and the items shown and the loaded flag stay
            // as they were.
            hideProgress();
        }

        @Override
        public void onApiError(ApiError apiError) {
            hideProgress();
        }
    }
}
