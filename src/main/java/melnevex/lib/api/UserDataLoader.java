/*
 * Holds per-user state for one user and starts that user's list requests through the shared
 * ServiceManager. Subscription loading keeps its list behind a loaded flag, so later calls answer
 * from memory. The wish list and follow methods each build one ApiClient request for a session,
 * set a listener that forwards the result to an optional callback, then call start2. Remove and
 * complete action loaders are created once and handed out by type, and EPUB loaders are kept per
 * issue and reused.
 */
package melnevex.lib.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.data.book.BookListLoader;
import melnevex.lib.data.AccountInfo;
import melnevex.lib.data.UserFollowInfo;
import melnevex.lib.data.UserSubscriptionInfo;
import melnevex.lib.data.UserWishListInfo;
import melnevex.lib.ui.content.model.Issue;

public class UserDataLoader {
    /**
     * Kept from the constructor; the load methods reach ServiceManager through getInstance()
     * instead of through this reference.
     */
    private ServiceManager owner;

    private List<PageListLoader2> pendingRequests = new ArrayList<PageListLoader2>();
    /**
     * Grows by one for each new loader findEpubLoader creates; it is searched linearly on every
     * lookup.
     */
    private List<EpubLoader> epubLoaders = new ArrayList<EpubLoader>();
    private List<Object> wishListItems = new ArrayList<Object>();
    private List<Object> followItems = new ArrayList<Object>();
    private SubscriptionLoader2 subscriptionState = new SubscriptionLoader2();
    private List<Object> extraItems = new ArrayList<Object>();
    /**
     * Fixed table of five shared loaders: indexes 0 and 1 are remove built with 0 and 1, and
     * indexes 2 to 4 are complete built with 0, 1 and 3. The two action getters hand back these
     * same instances on every call.
     */
    private BookListLoader[] actions = new BookListLoader[]{
            new BookListLoader(0, "remove"),
            new BookListLoader(1, "remove"),
            new BookListLoader(0, "complete"),
            new BookListLoader(1, "complete"),
            new BookListLoader(3, "complete")
    };
    /**
     * Replaced wholesale by each successful loadSubscriptions and returned by reference from
     * getSubscriptions.
     */
    private List<UserSubscriptionInfo> subscriptions = new ArrayList<UserSubscriptionInfo>();

    private AccountInfoLoader wishListHandler = new AccountInfoLoader();

    private LoadFlags loadState;
    private String userId;
    private int userType;

    private boolean loggedIn;


    /**
     * Per-instance flags, all starting false; of these, this class reads and writes only loaded.
     */
    private class LoadFlags {
        boolean loaded = false;
        boolean loading = false;
        boolean failed = false;
        boolean refreshing = false;
        boolean dirty = false;
        boolean paused = false;
        boolean empty = false;
        boolean errored = false;
        boolean cancelled = false;
    }

    private AccountInfo accountInfo = null;

    /**
     * userId, userType and loggedIn have no setters, so they stay as passed here; loaded starts
     * false, so the first loadSubscriptions always sends a request.
     */
    public UserDataLoader(ServiceManager owner, String userId, int userType, boolean loggedIn) {
        this.owner = owner;
        this.userId = userId;
        this.userType = userType;
        this.loggedIn = loggedIn;
        this.loadState = new LoadFlags();
    }

    public boolean isLoaded() {
        return loadState.loaded;
    }

    /**
     * Setting false makes the next loadSubscriptions fetch again; setting true makes it answer
     * from the current list without a request.
     */
    public void setLoaded(boolean value) {
        loadState.loaded = value;
    }


    /**
     * Returns the existing loader when isSameIssue matches, so repeated calls for one issue share
     * an instance. Otherwise it creates one and keeps it; nothing in this class removes entries.
     */
    public EpubLoader findEpubLoader(Issue issue) {
        // Scans in creation order, and the first loader whose isSameIssue accepts the issue is
        // returned.
        for (EpubLoader loader : epubLoaders) {
            if (loader.isSameIssue(issue)) {
                return loader;
            }
        }
        EpubLoader loader = new EpubLoader(issue);
        epubLoaders.add(loader);
        return loader;
    }


    /**
     * Type 0 maps to actions[0]; every other value, including negatives, 2 and 3, gets actions[1].
     */
    public BookListLoader getRemoveAction(int type) {
        if (type == 0) {
            return actions[0];
        }
        return actions[1];
    }


    /**
     * Types 0 and 2 share actions[2], type 3 gets actions[4], and any other value falls to
     * actions[3]; for example, type 5 returns the complete loader built with 1.
     */
    public BookListLoader getCompleteAction(int type) {
        if (type == 0 || type == 2) {
            return actions[2];
        }
        if (type == 3) {
            return actions[4];
        }
        return actions[3];
    }


    /**
     * Returns this instance's field, not the subscription state that loadSubscriptions takes from
     * ServiceManager's status.
     */
    public SubscriptionLoader2 getSubscriptionState() {
        return subscriptionState;
    }


    public String getUserId() {
        return userId;
    }


    public int getUserType() {
        return userType;
    }


    public boolean isLoggedIn() {
        return loggedIn;
    }

    /**
     * Returned by reference, so changes a caller makes to the list also change the cached data.
     */
    public List<UserSubscriptionInfo> getSubscriptions() {
        return subscriptions;
    }

    /**
     * Empties the list but leaves loaded unchanged: if loaded was true, the next loadSubscriptions
     * reports an empty list without fetching until setLoaded(false) is called.
     */
    public void clearSubscriptions() {
        subscriptions.clear();
    }


    public void loadSubscriptions(final Context context, final SubscriptionCallback callback) {

        // Subscription state comes from the global ServiceManager status, not from this instance's
        // subscriptionState field.
        SubscriptionLoader2 subState = ServiceManager.getInstance().getStatus().getSubscriptionState();
        AsyncRequest<List<UserSubscriptionInfo>> request;

        // Cached path: the callback runs at once on the calling thread with the stored list, and
        // no request is sent.
        if (loadState.loaded) {
            callback.onLoaded(subscriptions);
        } else {
            request = subState.toResponse(subState.request());
            request.setListener(new ResultCallback<List<UserSubscriptionInfo>>() {
                @Override
                public void onResult(RequestResult<List<UserSubscriptionInfo>> result) {
                    // Only a success changes state; on failure loaded stays false, the list is
                    // untouched and the callback is not called, so a later call retries.
                    if (result.isSuccess()) {
                        UserDataLoader.this.setLoaded(true);
                        subscriptions = result.getValue();
                        if (callback != null)
                            callback.onLoaded(subscriptions);
                    }
                }
            });

            request.start2(context);

        }
    }

    //Wish List

    public void loadWishList(final Context context, final LoadCallback<UserWishListInfo> callback, String sessionId) {
        // Sends the request built by submitWishBook for this session and passes the raw result to
        // callback; nothing is cached, and with a null callback the request is still sent but its
        // result is dropped.
        ApiClient apiClient = ServiceManager.getInstance().getApiClient();
        AsyncRequest<UserWishListInfo> request;
        request = apiClient.submitWishBook(sessionId);
        request.setListener(new melnevex.lib.api.ResultCallback<UserWishListInfo>() {
            @Override
            public void onResult(RequestResult<UserWishListInfo> result) {
                if (callback != null)
                    callback.onResult(result);
            }
        });
        request.start2(context);
    }

    public void loadWishListItems(final Context context, final LoadCallback<UserWishListInfo> callback, String sessionId) {
        // Same forwarding shape as loadWishList, but the request comes from submitWishMagazine.
        ApiClient apiClient = ServiceManager.getInstance().getApiClient();
        AsyncRequest<UserWishListInfo> req = apiClient.submitWishMagazine(sessionId);
        req.setListener(new ResultCallback<UserWishListInfo>() {
            @Override
            public void onResult(RequestResult<UserWishListInfo> result) {
                if (callback != null)
                    callback.onResult(result);
            }
        });
        req.start2(context);
    }

    public void loadWishListCount(final Context context, final LoadCallback<UserWishListInfo> callback, String sessionId) {
        // Sends the request built by removeWishBook for the session; the result goes straight to
        // callback.
        ApiClient apiClient = ServiceManager.getInstance().getApiClient();
        AsyncRequest<UserWishListInfo> req = apiClient.removeWishBook(sessionId);
        req.setListener(new ResultCallback<UserWishListInfo>() {
            @Override
            public void onResult(RequestResult<UserWishListInfo> result) {
                if (callback != null)
                    callback.onResult(result);
            }
        });
        req.start2(context);
    }

    /*------------------------------ Wish List Summary -------------------------------*/

    public void loadWishListSummary(final Context context, final LoadCallback<UserWishListInfo> callback, String sessionId) {
        // Sends the request built by removeWishMagazine and forwards its result unchanged.
        ApiClient apiClient = ServiceManager.getInstance().getApiClient();
        AsyncRequest<UserWishListInfo> req = apiClient.removeWishMagazine(sessionId);
        req.setListener(new ResultCallback<UserWishListInfo>() {
            @Override
            public void onResult(RequestResult<UserWishListInfo> result) {
                if (callback != null)
                    callback.onResult(result);
            }
        });
        req.start2(context);
    }

    /*------------------------------ Follow List   -------------------------------*/

    public void loadFollowList(final Context context, final LoadCallback<UserFollowInfo> callback, String sessionId, int userResponseId) {
        // Every follow method takes a session and a userResponseId; this one passes both to
        // followBookCategory.
        ApiClient apiClient = ServiceManager.getInstance().getApiClient();
        AsyncRequest<UserFollowInfo> req = apiClient.followBookCategory(sessionId, userResponseId);
        req.setListener(new ResultCallback<UserFollowInfo>() {
            @Override
            public void onResult(RequestResult<UserFollowInfo> result) {
                if (callback != null)
                    callback.onResult(result);
            }
        });
        req.start2(context);
    }


    /*------------------------------ Followers     -------------------------------*/


    public void loadFollowers(final Context context, final LoadCallback<UserFollowInfo> callback, String sessionId, int userResponseId) {
        ApiClient apiClient = ServiceManager.getInstance().getApiClient();
        // Passes the session and userResponseId to followMagazineCategory.
        AsyncRequest<UserFollowInfo> req = apiClient.followMagazineCategory(sessionId, userResponseId);
        req.setListener(new ResultCallback<UserFollowInfo>() {
            @Override
            public void onResult(RequestResult<UserFollowInfo> result) {
                if (callback != null)
                    callback.onResult(result);
            }
        });
        req.start2(context);

    }

    /*------------------------------ Following      -------------------------------*/

    public void loadFollowing(final Context context, final LoadCallback<UserFollowInfo> callback, String sessionId, int userResponseId) {
        ApiClient apiClient = ServiceManager.getInstance().getApiClient();
        // Passes the session and userResponseId to followAuthor.
        AsyncRequest<UserFollowInfo> req = apiClient.followAuthor(sessionId, userResponseId);
        req.setListener(new ResultCallback<UserFollowInfo>() {
            @Override
            public void onResult(RequestResult<UserFollowInfo> result) {
                if (callback != null)
                    callback.onResult(result);
            }
        });
        req.start2(context);
    }

    /*------------------------------ Follow Recent -------------------------------*/

    public void loadFollowRecent(final Context context, final LoadCallback<UserFollowInfo> callback, String sessionId, int userResponseId) {
        ApiClient apiClient = ServiceManager.getInstance().getApiClient();
        // Passes the session and userResponseId to followPublisher.
        AsyncRequest<UserFollowInfo> req = apiClient.followPublisher(sessionId, userResponseId);
        req.setListener(new ResultCallback<UserFollowInfo>() {
            @Override
            public void onResult(RequestResult<UserFollowInfo> result) {
                if (callback != null)
                    callback.onResult(result);
            }
        });
        req.start2(context);
    }

    /*------------------------------ Follow Suggestions   -------------------------------*/

    public void loadFollowSuggestions(final Context context, final LoadCallback<UserFollowInfo> callback, String sessionId, int userResponseId) {
        ApiClient apiClient = ServiceManager.getInstance().getApiClient();
        // Passes the session and userResponseId to unfollowBookCategory.
        AsyncRequest<UserFollowInfo> req = apiClient.unfollowBookCategory(sessionId, userResponseId);
        req.setListener(new ResultCallback<UserFollowInfo>() {
            @Override
            public void onResult(RequestResult<UserFollowInfo> result) {
                if (callback != null)
                    callback.onResult(result);
            }
        });
        req.start2(context);
    }

    /*------------------------------ Follow Count     -------------------------------*/

    public void loadFollowCount(final Context context, final LoadCallback<UserFollowInfo> callback, String sessionId, int userResponseId) {
        ApiClient apiClient = ServiceManager.getInstance().getApiClient();
        // Passes the session and userResponseId to unfollowMagazineCategory.
        AsyncRequest<UserFollowInfo> req = apiClient.unfollowMagazineCategory(sessionId, userResponseId);
        req.setListener(new ResultCallback<UserFollowInfo>() {
            @Override
            public void onResult(RequestResult<UserFollowInfo> result) {
                if (callback != null)
                    callback.onResult(result);
            }
        });
        req.start2(context);
    }

    /*-------------------------------Follow Status -------------------------------*/

    public void loadFollowStatus(final Context context, final LoadCallback<UserFollowInfo> callback, String sessionId, int userResponseId) {
        ApiClient apiClient = ServiceManager.getInstance().getApiClient();
        // Passes the session and userResponseId to unfollowAuthor.
        AsyncRequest<UserFollowInfo> req = apiClient.unfollowAuthor(sessionId, userResponseId);
        req.setListener(new ResultCallback<UserFollowInfo>() {
            @Override
            public void onResult(RequestResult<UserFollowInfo> result) {
                if (callback != null)
                    callback.onResult(result);
            }
        });
        req.start2(context);
    }

    /*-------------------------- Follow Summary  ------------------------*/

    public void loadFollowSummary(final Context context, final LoadCallback<UserFollowInfo> callback, String sessionId, int userResponseId) {
        ApiClient apiClient = ServiceManager.getInstance().getApiClient();
        // Passes the session and userResponseId to unfollowPublisher, forwarding failures and
        // successes alike.
        AsyncRequest<UserFollowInfo> req = apiClient.unfollowPublisher(sessionId, userResponseId);
        req.setListener(new ResultCallback<UserFollowInfo>() {
            @Override
            public void onResult(RequestResult<UserFollowInfo> result) {
                if (callback != null)
                    callback.onResult(result);
            }
        });
        req.start2(context);
    }

    /**
     * Generic form of the forwarding pattern above: the caller supplies a ready request for any
     * result type, this method sets a listener that passes the result to callback when it is
     * non-null, then calls start2.
     */
    public <E> void executeRequest(final Context context, final LoadCallback<E> callback, String sessionId, AsyncRequest<E> request) {
        // Inside this class the simple name ResultCallback refers to the nested interface, which
        // also extends LoadCallback.
        request.setListener(new ResultCallback<E>() {
            @Override
            public void onResult(RequestResult<E> result) {
                if (callback != null)
                    callback.onResult(result);
            }
        });
        request.start2(context);
    }


    /**
     * Receives a finished request's result, whether it succeeded or failed; the forwarding methods
     * pass it on unfiltered, so implementations must check it themselves.
     */
    public interface LoadCallback<T> {
        public void onResult(RequestResult<T> result);
    }


    /**
     * The callback type the follow and wish list loads take; the same as ResultCallback and
     * LoadCallback.
     */
    public interface ResultCallback<E> extends melnevex.lib.api.ResultCallback<E>, LoadCallback<E> {
    }
}
