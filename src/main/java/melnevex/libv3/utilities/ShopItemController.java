/*
 * Turns a shop item code and a fixed action number into one user action. A loader fetches a book,
 * magazine issue, magazine or audio catalog record, and its success callback hands the result to a
 * dispatcher that switches on actionType to change the wish list, open a purchase or preview
 * dialog, request a sample, or share the item. Magazine issues take two steps: loadMagazineIssue
 * keeps the issue list in books and, unless magazineResult is already cached, loads the parent
 * magazine, with previewRequested telling that callback to use the stored issues instead of the
 * latest one. Separate check methods read wish status into an ActionPopupMenu.
 */
package melnevex.libv3.utilities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;


import com.app.AppConfig;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import melnevex.lib.analytics.AdapterNotifier;
import melnevex.lib.analytics.AnalyticsEvent;
import melnevex.lib.analytics.BaseActivity;
import melnevex.lib.api.UserDataLoader;
import melnevex.lib.api.RequestResult;
import melnevex.lib.api.ServiceManager;
import melnevex.lib.app.StorageConfig;
import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.data.UserWishListInfo;
import melnevex.lib.callback.ResultListener;
import melnevex.lib.response.ApiError;
import melnevex.lib.ookbeeme.service.SessionManager;
import melnevex.lib.ookbeeme.service.SuccessResponse;
import melnevex.lib.ookbeeme.service.audioapi.AudioCatalogBookInfo;
import melnevex.lib.ookbeeme.service.audioapi.AudioCatalogBookInfoCore;
import melnevex.lib.ookbeeme.service.audioapi.AudioGeneralCore;
import melnevex.lib.ookbeeme.service.audioapi.ShareCore;
import melnevex.lib.ui.custom.menu.ActionPopupMenu;
import melnevex.lib.ui.settings.AlertHelper;
import melnevex.lib.v3.storage.ParentalControlPrefs;
import melnevex.library.AppResources;
import melnevex.library.ContentActionListener;
import melnevex.libv3.api.ServiceHub;
import melnevex.libv3.service.shop.BookInfo;
import melnevex.libv3.service.shop.BookRequestResult;
import melnevex.libv3.service.shop.MagazineInfo;
import melnevex.libv3.service.shop.MagazineIssueRequestResult;
import melnevex.libv3.service.shop.MagazineRequestResult;
import melnevex.libv3.service.shop.ObIsUerWishRequestResult;
import melnevex.libv3.service.shop.PriceInfo;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.ui.base.dialog.BookPreviewDialog;
import melnevex.libv3.ui.base.dialog.CoverOpenDialog;
import melnevex.libv3.ui.base.dialog.LoadingDialogHelper;
import melnevex.libv3.ui.base.screens.AppStateHolder;
import melnevex.libv3.ui.purchase.PurchaseDialogFragment;
import melnevex.libv3.ui.product.model.catalog.BookCatalogItem;
import services.tk.ui.MyShelfFragment;

/**
 * Each instance is bound to one action through actionType and one view type through viewType, both
 * fixed at construction, and every loader on the instance runs that action. Loaders return at once
 * and do their work in callbacks, so fields such as books, previewRequested and magazineResult
 * carry state between calls.
 */
public class ShopItemController {
    /**
     * Action codes compared with actionType. The dispatch methods also test bare numbers, among
     * them 6 and 13, which have no name here, and what a code does is set only there: for example
     * 7 shares a book to Facebook through ShareHelper and shares an audio item to Facebook
     * directly.
     */
    private static final int MyLibrary = 10;
    private static final int None = 0;
    private static final int Open = 8;
    private static final int OpenShelf = 9;
    private static final int Restore = 5;
    private static final int Sample = 7;
    private static final int Share = 2;
    private static final int StartAddWishBook = 3;
    private static final int StartRemoveWishBook = 4;
    private static final int StartRemoveWishMagazine = 15;
    /**
     * Used for toasts, string resources, starting share intents and the fragment manager that
     * shows the purchase, preview and sample dialogs; callbacks reach it after their request
     * finishes.
     */
    private FragmentActivity activity;
    private int actionType;
    /**
     * Optional; null means no one is told. Only wish removals through wishListCallback and the
     * audio wish add and remove notify it, and only when actionType matches the operation.
     */
    private WishListChangeListener changeListener;
    /**
     * Created in the constructor through ensureLoadingDialog, so the loaders can use it without a
     * null check.
     */
    private LoadingDialogHelper loadingDialog;

    /**
     * This default is always replaced by the constructor's argument, so every audio and share
     * request runs on the caller's manager, which RoboSpice needs started before execute is
     * called.
     */
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
    /**
     * Issue list from the last loadMagazineIssue reply; handleMagazineResult reads its first
     * element, or the whole list for action 5, so it must be set before that method runs.
     */
    private List<BookInfo> books;

    /**
     * Set by loadMagazineIssue and cleared by whichever magazine callback consumes it first,
     * resolveMagazineIssueWish included; while set, a magazine reply is treated as belonging to
     * the stored issue rather than to its latest issue.
     */
    private boolean previewRequested = false;
    private String magazineCode;
    private String selectedCode;
    /**
     * Cached magazine reply, written only by showMagazineBooks (action 5) and showIssueDetail
     * (action 6); once set, loadMagazineIssue reuses it and skips the magazine fetch.
     */
    private MagazineRequestResult magazineResult = null;
    /**
     * Passed through to dialogs and ShareHelper; checkIsWishListed and the sample confirm callback
     * treat 1 differently from every other value.
     */
    private int viewType;

    /**
     * Told after a wish-list change succeeds so a screen can update its own state.
     */
    public interface WishListChangeListener {
        void onWishAdded();

        void onWishRemoved();
    }

    /**
     * Shared result handler for the four book and magazine wish-list calls. It can't tell which
     * call ran, so the toast text comes from actionType alone.
     */
    private UserDataLoader.ResultCallback<UserWishListInfo> wishListCallback = new UserDataLoader.ResultCallback<UserWishListInfo>() {
        @Override
        public void onResult(RequestResult<UserWishListInfo> result) {
            // Any successful reply refreshes follow data through FollowManager before the toast,
            // whatever the server message says.
            if (result.isSuccess()) {
                FollowManager.getInstance().postRefreshEvent();
                // Removal is reported to the listener only when the controller was built for
                // action 4; this callback never calls onWishAdded, so book and magazine additions
                // are announced only by the toast.
                if (ShopItemController.this.changeListener != null && ShopItemController.this.actionType == StartRemoveWishBook) {
                    ShopItemController.this.changeListener.onWishRemoved();
                }
                String message = "";
                if (ShopItemController.this.actionType == StartAddWishBook) {
                    message = "Add Wishlist ";
                } else if (ShopItemController.this.actionType == StartRemoveWishBook) {
                    message = "Remove Wishlist ";
                }
                // Example: action 3 with server message "Success" shows "Add Wishlist Success";
                // any other server message is shown as it came, and an action other than 3 or 4
                // gives just "Success".
                if (result.getValue().getMessage().equals("Success")) {
                    Toast.makeText(ShopItemController.this.activity,  message + "Success", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ShopItemController.this.activity, result.getValue().getMessage(), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(ShopItemController.this.activity, "Connect to service not success.", Toast.LENGTH_SHORT).show();
            }
        }
    };
    /**
     * Listener handed to the purchase and preview dialogs; every method is empty, so events those
     * dialogs report to it have no effect here.
     */
    private ContentActionListener viewListener = new ContentActionListener() {
        @Override
        public void onRetry() {
        }

        @Override
        public void onShow() {
        }

        @Override
        public void onSubscribe() {
        }

        @Override
        public void onUnsubscribe() {
        }

        @Override
        public void onLogin() {
        }

        @Override
        public void onLogout() {
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onResume() {
        }

        @Override
        public void onProgressChanged(int position, int range) {
        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onError() {
        }

        @Override
        public void onClose() {
        }

        @Override
        public void onBookClick(View v, String itemCode, String itemTitle, int itemPos) {
        }

        @Override
        public void onSearch(String query) {
        }

        @Override
        public void onCheckedChanged(String editString, boolean checked) {
        }

        @Override
        public void onBookSelected(BookInfo book, int index) {
        }

        @Override
        public void onTagSelected(String category, String tag, int index) {
        }

        @Override
        public void onConnected() {
        }

        @Override
        public void onDisconnected() {
        }

        @Override
        public void onWidgetClicked(WidgetInfo widget, int widgetPos) {
        }

        @Override
        public void onEmpty() {
        }

        @Override
        public void onRefresh() {
        }

        @Override
        public void onDataLoaded() {
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
        }

        @Override
        public void onReadClick(View v, String itemCode, String itemTitle, int itemPos) {
        }

        @Override
        public void onDownloadClick(View v, String itemCode, String itemTitle, int itemPos) {
        }

        @Override
        public void onLikeClick(View v, String itemCode, String itemTitle, int itemPos) {
        }

        @Override
        public void onFollowClick(View v, String itemCode, String itemTitle, int itemPos) {
        }

        @Override
        public void onShareClick(View v, String itemCode, String itemTitle, int itemPos) {
        }

        @Override
        public void onCommentClick(View v, String itemCode, String itemTitle, int itemPos) {
        }

        @Override
        public void onAuthorClick(View v, String itemCode, String itemTitle, int itemPos) {
        }

        @Override
        public void onScrollTop() {
        }

        @Override
        public void onScrollBottom() {
        }

        @Override
        public void onHide() {
        }
    };

    /**
     * The action and view type are fixed for the instance's life; the loading dialog helper is
     * created here so the loaders can show and dismiss it right away.
     */
    public ShopItemController(FragmentActivity activity, int viewType, int action, SpiceManager spiceManager) {
        this.spiceManager = spiceManager;
        this.activity = activity;
        this.viewType = viewType;
        this.actionType = action;
        ensureLoadingDialog();
    }

    public void setChangeListener(WishListChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * Creates the helper only once; later calls keep the same helper.
     */
    private void ensureLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialogHelper(activity);
        }
    }

    /**
     * Fetches the book record and, on success, dispatches it through handleBookResult. Failures
     * and API errors dismiss the spinner and show the same connection toast.
     */
    public void loadBook(String code) {
        // Wish-list add and remove (3 and 4) run without the blocking spinner; the callbacks still
        // call dismiss for every action.
        if (actionType != StartAddWishBook && actionType != StartRemoveWishBook){
            loadingDialog.showMessage(false, activity.getString(AppResources.StringRes.loading_message));
        }
        ServiceHub.Companion.getInstance().getObServiceAPI().getBookByCode(code, new ResultListener<BookRequestResult>() {
            @Override
            public void onSuccess(BookRequestResult hint) {
                onBookLoaded(hint);
            }

            @Override
            public void onNotModified(BookRequestResult currentData) {
                onBookNotModified(currentData);
            }

            // The spinner is dismissed before dispatch so any dialog, toast or share screen the
            // action opens isn't left under it.
            public void onBookLoaded(BookRequestResult result) {
                ShopItemController.this.loadingDialog.dismiss();
                ShopItemController.this.handleBookResult(result);
            }

            // A not-modified reply runs no action at all.
            public void onBookNotModified(BookRequestResult currentData) {
            }

            @Override
            public void onFailure(String error) {
                ShopItemController.this.loadingDialog.dismiss();
                Toast.makeText(ShopItemController.this.activity, "Connect to service not success.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onApiError(ApiError error) {
                ShopItemController.this.loadingDialog.dismiss();
                Toast.makeText(ShopItemController.this.activity, "Connect to service not success.", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Loads an issue, then its parent magazine, before dispatching through handleMagazineResult.
     * Setting previewRequested first marks the coming magazine reply as belonging to this issue.
     */
    public void loadMagazineIssue(String issueCode) {
        previewRequested = true;
        if (actionType != StartAddWishBook && actionType != StartRemoveWishBook){
            loadingDialog.showMessage(false, activity.getString(AppResources.StringRes.loading_message));
        }
        ServiceHub.Companion.getInstance().getObServiceAPI().getMagazineIssue(issueCode, new ResultListener<MagazineIssueRequestResult>() {
            @Override
            public void onSuccess(MagazineIssueRequestResult hint) {
                onIssueLoaded(hint);
            }

            @Override
            public void onNotModified(MagazineIssueRequestResult currentData) {
                onIssueNotModified(currentData);
            }

            public void onIssueLoaded(MagazineIssueRequestResult result) {
                // Kept for handleMagazineResult, which reads element 0 for single-item actions; an
                // empty list would make get(0) below throw.
                ShopItemController.this.books = result.getResult();
                if (ShopItemController.this.magazineResult == null) {
                    // No cached magazine yet: fetch it by the issue's head code, so an issue with
                    // head code "M1" leads to loadMagazine("M1"). previewRequested stays set, so
                    // that reply goes to handleMagazineResult with these stored issues; the return
                    // skips the dismiss here because loadMagazine shows and dismisses the spinner
                    // itself.
                    ShopItemController.this.loadMagazine(((BookInfo) result.getResult().get(0)).getHeadCode());
                    return;
                }
                ShopItemController.this.loadingDialog.dismiss();
                // With magazineResult cached from an earlier action 5 or 6 run, this issue is
                // dispatched without a second fetch; the flag is cleared first so a later magazine
                // reply isn't treated as a preview.
                if (ShopItemController.this.previewRequested) {
                    ShopItemController.this.previewRequested = false;
                    ShopItemController.this.handleMagazineResult(ShopItemController.this.magazineResult);
                    return;
                }
                // Reached only if another callback, such as resolveMagazineIssueWish, cleared
                // previewRequested between the request and this reply; the cached magazine's
                // latest issue is then used.
                ShopItemController.this.handleLatestIssue(ShopItemController.this.magazineResult);
            }

            public void onIssueNotModified(MagazineIssueRequestResult currentData) {
            }

            @Override
            public void onFailure(String error) {
                // Clearing the flag on failure keeps a later loadMagazine on this instance from
                // treating its reply as an issue preview.
                ShopItemController.this.previewRequested = false;
                ShopItemController.this.loadingDialog.dismiss();
                Toast.makeText(ShopItemController.this.activity, "Connect to service not success.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onApiError(ApiError error) {
                ShopItemController.this.previewRequested = false;
                ShopItemController.this.loadingDialog.dismiss();
                Toast.makeText(ShopItemController.this.activity, "Connect to service not success.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fetches the magazine record; on success previewRequested chooses between the issues stored
     * by loadMagazineIssue and the magazine's latest issue.
     */
    public void loadMagazine(String code) {
        magazineCode = code;
        if (actionType != StartAddWishBook && actionType != StartRemoveWishBook){
            loadingDialog.showMessage(false, activity.getString(AppResources.StringRes.loading_message));
        }
        ServiceHub.Companion.getInstance().getObServiceAPI().getMagazine(code, new ResultListener<MagazineRequestResult>() {
            @Override
            public void onSuccess(MagazineRequestResult hint) {
                onMagazineLoaded(hint);
            }

            @Override
            public void onNotModified(MagazineRequestResult currentData) {
                onMagazineNotModified(currentData);
            }

            public void onMagazineLoaded(MagazineRequestResult result) {
                ShopItemController.this.loadingDialog.dismiss();
                // When called from loadMagazineIssue the flag is set and books holds the requested
                // issue; a direct call leaves it clear and handleLatestIssue picks the latest
                // issue from this reply.
                if (ShopItemController.this.previewRequested) {
                    ShopItemController.this.previewRequested = false;
                    ShopItemController.this.handleMagazineResult(result);
                    return;
                }
                ShopItemController.this.handleLatestIssue(result);
            }

            public void onMagazineNotModified(MagazineRequestResult currentData) {
            }

            @Override
            public void onFailure(String error) {
                ShopItemController.this.previewRequested = false;
                ShopItemController.this.loadingDialog.dismiss();
                Toast.makeText(ShopItemController.this.activity, "Connect to service not success.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onApiError(ApiError error) {
                ShopItemController.this.previewRequested = false;
                ShopItemController.this.loadingDialog.dismiss();
                Toast.makeText(ShopItemController.this.activity, "Connect to service not success.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Dispatches an action for issues fetched by loadMagazineIssue, using books.get(0) as the
     * target except for action 5, which passes the whole list. Actions 0, 2 and 13 do nothing
     * here.
     */
    private void handleMagazineResult(MagazineRequestResult result) {
        if (actionType == 6) {
            showIssueDetail(result, (BookInfo) books.get(0));
        } else if (actionType != 2) {
            if (actionType == 3) {
                addMagazineToWishList((books.get(0)).getCode());
            } else if (actionType == 4) {
                removeMagazineFromWishList((books.get(0)).getCode());
            } else if (actionType == 5) {
                // Stores result as magazineResult, so later issue loads on this instance skip the
                // magazine fetch.
                showMagazineBooks(result, books);
            } else if (actionType == 7) {
                openBookDialog((books.get(0)));
            } else if (actionType == 8) {
                openBookReader((books.get(0)));
            } else if (actionType == 9) {
                openBookDetail((books.get(0)));
            } else if (actionType == 10) {
                openBookShelf((books.get(0)));
            } else if (actionType == 15) {
                openBookStore((books.get(0)));
            }
        }
    }

    /**
     * Same dispatch as handleMagazineResult, but the target is the latest issue from the magazine
     * record in result element 0, and books isn't read. The reply must hold at least one
     * MagazineInfo.
     */
    private void handleLatestIssue(MagazineRequestResult result) {
        if (actionType == 6) {
            showIssueDetail(result, ((MagazineInfo) result.getResult().get(0)).getLatestIssueInfo());
        } else if (actionType != 2) {
            if (actionType == 3) {
                addMagazineToWishList(((MagazineInfo) result.getResult().get(0)).getLatestIssueInfo().getCode());
            } else if (actionType == 4) {
                removeMagazineFromWishList(((MagazineInfo) result.getResult().get(0)).getLatestIssueInfo().getCode());
            } else if (actionType == 5) {
                // Action 5 expects a list, so the single latest issue is wrapped in a one-element
                // list.
                List<BookInfo> bookList = new ArrayList();
                bookList.add(((MagazineInfo) result.getResult().get(0)).getLatestIssueInfo());
                showMagazineBooks(result, bookList);
            } else if (actionType == 7) {
                openBookDialog(((MagazineInfo) result.getResult().get(0)).getLatestIssueInfo());
            } else if (actionType == 8) {
                openBookReader(((MagazineInfo) result.getResult().get(0)).getLatestIssueInfo());
            } else if (actionType == 9) {
                openBookDetail(((MagazineInfo) result.getResult().get(0)).getLatestIssueInfo());
            } else if (actionType == 10) {
                openBookShelf(((MagazineInfo) result.getResult().get(0)).getLatestIssueInfo());
            } else if (actionType == 15) {
                openBookStore(((MagazineInfo) result.getResult().get(0)).getLatestIssueInfo());
            }
        }
    }

    /**
     * Dispatches a book reply using result element 0: action 0 goes through the login check to a
     * sample request, action 5 passes the whole list to the price selector, action 13 goes to
     * showLoadingDialog, and 2 and 6 do nothing.
     */
    private void handleBookResult(BookRequestResult result) {
        if (actionType == 0) {
            handleBookIfLoggedIn(result);
        } else if (actionType != 2) {
            if (actionType == 3) {
                addBookToWishList((result.getResult().get(0)).getCode());
            } else if (actionType == 4) {
                removeBookFromWishList(result.getResult().get(0).getCode());
            } else if (actionType == 5) {
                showBookList(result);
            } else if (actionType == 7) {
                openBookDialog(result.getResult().get(0));
            } else if (actionType == 8) {
                openBookReader(result.getResult().get(0));
            } else if (actionType == 9) {
                openBookDetail(result.getResult().get(0));
            } else if (actionType == 10) {
                openBookShelf(result.getResult().get(0));
            } else if (actionType == 15) {
                openBookStore(result.getResult().get(0));
            } else if (actionType == 13) {
                showLoadingDialog(result.getResult().get(0));
            }
        }
    }

    /**
     * Audio dispatch: 3 and 4 change the audio wish list by id, 7, 8 and 15 share to Facebook,
     * Twitter and Line, 9 and 10 send a plain share intent, and 0, 2 and 5 do nothing.
     */
    private void handleAudioCatalog(AudioCatalogBookInfoCore result) {
        if (actionType != None && actionType != Share) {
            if (actionType == StartAddWishBook) {
                // The numeric id becomes a string and goes through the same last-segment parsing
                // as a URL; id 42 becomes "42", splits to ["42"], and parses back to 42.
                String url = result.getData().getId()+"";
                addWishListByUrl(url);
            } else if (actionType == StartRemoveWishBook) {
                String url = result.getData().getId()+"";
                removeWishListByUrl(url);
            } else if (actionType != Restore) {
                if (actionType == Sample) {
                    shareAudioToFacebook(result.getData());
                } else if (actionType == Open) {
                    shareAudioToTwitter(result.getData());
                } else if (actionType == OpenShelf) {
                    shareAudioByIntent(result.getData());
                } else if (actionType == MyLibrary) {
                    shareAudioDefault(result.getData());
                } else if (actionType == StartRemoveWishMagazine) {
                    shareAudioToLine(result.getData());
                }
            }
        }
    }

    /**
     * Reads the audio id as the last "/"-separated segment of url and adds it to the audio wish
     * list.
     */
    public void addWishListByUrl(String url) {
        // Example: "audio/book/42" splits to ["audio", "book", "42"], so index is 2 and the id is
        // 42; "audio/42/" also gives 42 because String.split drops trailing empty strings. A
        // non-numeric last segment or an empty url makes parseInt throw NumberFormatException.
        String strings[] = url.split("/");
        int index = strings.length-1;
        int audioId = Integer.parseInt(url.split("/")[index]);
        addAudioWishList(audioId);
    }

    /**
     * Adds one audio item to the signed-in user's wish list through the audio API; the access
     * token and user id are read from the current session on every call.
     */
    public void addAudioWishList(int audioId) {
        String token = SessionManager.getInstance().getSession().getUser().getToken().getAccessToken();
        int userId = SessionManager.getInstance().getSession().getUser().getToken().getUserId();
        SpringAndroidSpiceRequest mRequest = SessionManager.getInstance().getApiClient().getAudioApi().requestAudioAddWishListV2(token, 2,userId,StorageConfig.appName,audioId);

        // Transport failures are ignored: no toast and no listener call.
        spiceManager.execute(mRequest, new RequestListener<AudioGeneralCore>() {
            @Override
            public void onRequestFailure(SpiceException e) {

            }

            @Override
            public void onRequestSuccess(AudioGeneralCore core) {
                onAddWishResult(core);
            }

            public void onAddWishResult(AudioGeneralCore res) {
                String message = "Connect to service not success.";
                // The request can succeed at transport level yet report false; that case still
                // shows the connection-failure toast. On true the follow data is refreshed and,
                // for action 3 only, the listener's onWishAdded runs.
                if (res.getData().getValue()) {
                    FollowManager.getInstance().postRefreshEvent();
                    message = "Add Wishlist " + "Success";
                    if (ShopItemController.this.changeListener != null && ShopItemController.this.actionType == StartAddWishBook) {
                        ShopItemController.this.changeListener.onWishAdded();
                    }
                }
                Toast.makeText(ShopItemController.this.activity, message, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Same last-segment id parsing as addWishListByUrl, ending in a removal instead.
     */
    public void removeWishListByUrl(String url) {
        String strings[] = url.split("/");
        int index = strings.length-1;
        int audioId = Integer.parseInt(url.split("/")[index]);
        removeAudioWishList(audioId);
    }

    /**
     * Mirror of addAudioWishList using the remove request; its reply is a SuccessResponse checked
     * through getData().getSuccess().
     */
    public void removeAudioWishList(int audioId) {
        String token = SessionManager.getInstance().getSession().getUser().getToken().getAccessToken();
        int userId = SessionManager.getInstance().getSession().getUser().getToken().getUserId();
        SpringAndroidSpiceRequest mRequest = SessionManager.getInstance().getApiClient().getAudioApi().requestAudioremoveWishListV2(token, 2,userId,StorageConfig.appName,audioId);

        spiceManager.execute(mRequest, new RequestListener<SuccessResponse>() {
            @Override
            public void onRequestFailure(SpiceException e) {

            }

            @Override
            public void onRequestSuccess(SuccessResponse core) {
                onRemoveWishResult(core);
            }

            public void onRemoveWishResult(SuccessResponse res) {
                String message = "Connect to service not success.";
                // Only a true success flag refreshes follow data and, for action 4, calls
                // onWishRemoved; false gives the failure toast.
                if (res.getData().getSuccess()) {
                    FollowManager.getInstance().postRefreshEvent();
                    message = "Remove Wishlist " + "Success";
                    if (ShopItemController.this.changeListener != null && ShopItemController.this.actionType == StartRemoveWishBook) {
                        ShopItemController.this.changeListener.onWishRemoved();
                    }
                }
                Toast.makeText(ShopItemController.this.activity, message, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * The four wish-list methods differ only in which ServiceManager status call they make; each
     * passes the code with wishListCallback, whose toast depends on actionType, not on the method
     * used.
     */
    public void addBookToWishList(String bookCode) {
        ServiceManager.getInstance().getStatus().loadWishList(activity, wishListCallback, bookCode);
    }

    public void removeBookFromWishList(String bookCode) {
        ServiceManager.getInstance().getStatus().loadWishListCount(activity, wishListCallback, bookCode);
    }

    public void addMagazineToWishList(String magazineCode) {
        ServiceManager.getInstance().getStatus().loadWishListItems(activity, wishListCallback, magazineCode);
    }

    public void removeMagazineFromWishList(String magazineCode) {
        ServiceManager.getInstance().getStatus().loadWishListSummary(activity, wishListCallback, magazineCode);
    }

    /**
     * Separate entry point that checks the code exactly as checkIsWishListed does.
     */
    public void checkBookWish(String code, ActionPopupMenu mPopupMenu) {
        checkIsWishListed(code, mPopupMenu);
    }

    /**
     * Turns a magazine code into the issue code whose wish status is shown. A null menu skips the
     * request entirely; failures and not-modified replies leave the menu unchanged.
     */
    private void resolveMagazineIssueWish(String code, ActionPopupMenu mPopupMenu) {
        if (mPopupMenu != null) {
            ServiceHub.Companion.getInstance().getObServiceAPI().getMagazine(code, new ResultListener<MagazineRequestResult>() {
                @Override
                public void onSuccess(MagazineRequestResult hint) {
                    onMagazineLoaded(hint);
                }

                @Override
                public void onNotModified(MagazineRequestResult currentData) {
                    onMagazineNotModified(currentData);
                }

                public void onMagazineLoaded(MagazineRequestResult result) {
                    ShopItemController.this.loadingDialog.dismiss();
                    String finalIssueId = null;
                    // Reads and clears the same previewRequested flag that loadMagazineIssue sets:
                    // when set, the magazine's own code is checked, otherwise its latest issue
                    // code. Each step is null-checked, so an empty reply or a missing code ends
                    // with no check.
                    if (ShopItemController.this.previewRequested) {
                        ShopItemController.this.previewRequested = false;
                        if (result != null && result.getResult() != null && result.getResult().size() != 0 && ((MagazineInfo) result.getResult().get(0)).getCode() != null) {
                            finalIssueId = ((MagazineInfo) result.getResult().get(0)).getCode();
                        }
                    } else if (result != null && result.getResult() != null && result.getResult().size() != 0 && ((MagazineInfo) result.getResult().get(0)).getLatestIssueInfo() != null && ((MagazineInfo) result.getResult().get(0)).getLatestIssueInfo().getCode() != null) {
                        finalIssueId = ((MagazineInfo) result.getResult().get(0)).getLatestIssueInfo().getCode();
                    }
                    if (finalIssueId != null) {
                        ShopItemController.this.checkIsWishListed(finalIssueId, mPopupMenu);
                    }
                }

                public void onMagazineNotModified(MagazineRequestResult currentData) {
                }

                @Override
                public void onFailure(String error) {
                }

                @Override
                public void onApiError(ApiError error) {
                }
            });
        }
    }

    /**
     * Routes a shop link to a wish check: links containing "magazine?id=" go through the magazine
     * lookup, and all others, issue links included, are checked directly as book codes.
     */
    public void checkWishByUrl(String url, ActionPopupMenu mPopupMenu) {
        boolean isBookIssue = url.contains("issue?id=");
        boolean isMagazine = url.contains("magazine?id=");
        // Keeps everything after the first "?id=", so "magazine?id=M9" becomes "M9"; a url without
        // "?id=" is used whole.
        if (url.contains("?id=")) {
            url = url.substring(url.indexOf("?id=") + "?id=".length(), url.length());
        }
        if (isBookIssue) {
            checkBookWish(url, mPopupMenu);
        } else if (isMagazine) {
            resolveMagazineIssueWish(url, mPopupMenu);
        } else {
            checkBookWish(url, mPopupMenu);
        }
    }

    /**
     * Asks the service whether the user wishes for code and sets the answer on the menu; a null
     * menu sends no request.
     */
    public void checkIsWishListed(String code, ActionPopupMenu mPopupMenu) {
        if (mPopupMenu != null) {
            ServiceHub.Companion.getInstance().getObServiceAPI().checkUserWish(viewType, code, new ResultListener<ObIsUerWishRequestResult>() {
                @Override
                public void onSuccess(ObIsUerWishRequestResult hint) {
                    onWishLoaded(hint);
                }

                @Override
                public void onNotModified(ObIsUerWishRequestResult currentData) {
                    onWishNotModified(currentData);
                }

                public void onWishLoaded(ObIsUerWishRequestResult result) {
                    // The reply carries separate book and magazine flags; viewType 1 reads the
                    // book flag and any other value the magazine flag.
                    if (viewType == 1) {
                        mPopupMenu.setWishListed(result.getResultBook());
                    } else {
                        mPopupMenu.setWishListed(result.getResultMagazine());
                    }
                }

                public void onWishNotModified(ObIsUerWishRequestResult currentData) {
                }

                @Override
                public void onFailure(String error) {
                }

                @Override
                public void onApiError(ApiError error) {
                }
            });
        }
    }

    /**
     * Audio counterpart of checkIsWishListed; audioId is passed as given, unlike the add and
     * remove paths that parse it from a URL. Transport failures leave the menu's state unchanged.
     */
    public void checkAudioWish(String audioId, ActionPopupMenu mPopupMenu) {
        if (mPopupMenu != null) {

            String token = SessionManager.getInstance().getSession().getUser().getToken().getAccessToken();
            int userId = SessionManager.getInstance().getSession().getUser().getToken().getUserId();
            SpringAndroidSpiceRequest mRequest = SessionManager.getInstance().getApiClient().getAudioApi().requestAudioIsWishListV2(token, 2,userId,StorageConfig.appName,audioId);

            spiceManager.execute(mRequest, new RequestListener<AudioGeneralCore>() {
                @Override
                public void onRequestFailure(SpiceException e) {

                }

                @Override
                public void onRequestSuccess(AudioGeneralCore audioGeneralCore) {
                    onWishChecked(audioGeneralCore);
                }

                public void onWishChecked(AudioGeneralCore ob) {
                    mPopupMenu.setWishListed(ob.getData().getValue());
                }
            });
        }
    }

    /**
     * Requests share details for the last "/" segment of url, so "share/77" gives id "77".
     */
    public void loadShareInfo(String url) {
        String strings[] = url.split("/");
        int index = strings.length-1;
        String shareId = url.split("/")[index];
        SpringAndroidSpiceRequest mRequest = SessionManager.getInstance().getApiClient().getAudioCatalogApi().requestShareInfo(shareId,StorageConfig.appName);
        // Uses the same cache key as the share methods, "key_v3_melnevex_audio_share_detial" plus
        // the id, so they share one cached ShareCore for CACHE_DURATION.
        spiceManager.execute(mRequest,"key_v3_melnevex_audio_share_detial"+shareId, AppConfig.RequestFlags.CACHE_DURATION, new RequestListener<ShareCore>() {
            @Override
            public void onRequestFailure(SpiceException e) {

            }

            @Override
            public void onRequestSuccess(ShareCore shareCore) {
                onShareLoaded(shareCore);
            }

            // The reply is not used here; what remains is the cache entry the share methods read
            // under the same key.
            public void onShareLoaded(ShareCore ob) {
            }
        });
    }

    /**
     * Sample requests need a signed-in session; otherwise the user sees a toast and the data
     * provider's showLogin is called with false.
     */
    private void handleBookIfLoggedIn(BookRequestResult result) {
        if (SessionManager.getInstance().isLoggedIn()) {
            handleLoggedInBook(result);
        } else {
            Toast.makeText(this.activity, "Please Login", Toast.LENGTH_SHORT).show();
            AppStateHolder.getInstance().getDataProvider().showLogin(false);
        }
    }

    /**
     * Action 7 for books: builds a ShareHelper for this book and view type and calls its Facebook
     * share. The four wrappers further down do the same with Twitter, email, SMS and Line for
     * actions 8, 9, 10 and 15.
     */
    private void openBookDialog(BookInfo book) {
        new ShareHelper(this.activity, book,viewType).shareByFacebook();
    }


    /**
     * Looks up the share link, cached under the same key as loadShareInfo, and sends it as plain
     * text to the Facebook app package.
     */
    public void shareAudioToFacebook(AudioCatalogBookInfo book) {
        String shareId = book.getId()+"";
        SpringAndroidSpiceRequest mRequest = SessionManager.getInstance().getApiClient().getAudioCatalogApi().requestShareInfo(shareId,StorageConfig.appName);
        spiceManager.execute(mRequest,"key_v3_melnevex_audio_share_detial"+shareId, AppConfig.RequestFlags.CACHE_DURATION, new RequestListener<ShareCore>() {
            @Override
            public void onRequestFailure(SpiceException e) {

            }

            @Override
            public void onRequestSuccess(ShareCore shareCore) {
                onShareLoaded(shareCore);
            }

            public void onShareLoaded(ShareCore ob) {
                String str = ob.getData().getLinkUrl();
                Intent share = new Intent("android.intent.action.SEND");
                share.putExtra("android.intent.extra.TEXT", str);
                share.setType("text/plain");
                // Pinning the package means startActivity throws ActivityNotFoundException when
                // that app isn't installed, which triggers the browser fallback.
                share.setPackage("com.facebook.katana");
                try {
                    ShopItemController.this.activity.startActivity(share);
                } catch (ActivityNotFoundException ex) {
                    // Fallback opens the Facebook sharer page with the link appended to its u
                    // parameter, handled by whatever app takes VIEW for that address.
                    ShopItemController.this.activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://www.facebook.com/sharer.php?u=" + str)));
                }
            }
        });

    }

    /**
     * Same cached lookup as the Facebook path; the link goes to the Twitter app as both title and
     * text.
     */
    private void shareAudioToTwitter(AudioCatalogBookInfo book) {
        String shareId = book.getId()+"";
        SpringAndroidSpiceRequest mRequest = SessionManager.getInstance().getApiClient().getAudioCatalogApi().requestShareInfo(shareId,StorageConfig.appName);
        spiceManager.execute(mRequest,"key_v3_melnevex_audio_share_detial"+shareId, AppConfig.RequestFlags.CACHE_DURATION, new RequestListener<ShareCore>() {
            @Override
            public void onRequestFailure(SpiceException e) {

            }

            @Override
            public void onRequestSuccess(ShareCore shareCore) {
                onShareLoaded(shareCore);
            }

            public void onShareLoaded(ShareCore ob) {
                String str = "" + ob.getData().getLinkUrl();
                Intent share = new Intent("android.intent.action.SEND");
                share.putExtra("android.intent.extra.TITLE", str);
                share.putExtra("android.intent.extra.TEXT", str);
                share.setType("text/plain");
                share.setPackage("com.twitter.android");
                try {
                    ShopItemController.this.activity.startActivity(share);
                } catch (ActivityNotFoundException ex) {
                    Intent intent = null;
                    try {
                        // Fallback opens the tweet web intent with the link URL-encoded into both
                        // text and t. UTF-8 is a charset every Java platform must support, so the
                        // catch isn't expected to run.
                        intent = new Intent("android.intent.action.VIEW", Uri.parse("https://twitter.com/intent/tweet?text=" + URLEncoder.encode(str, "UTF-8") + "&t=" + URLEncoder.encode(String.valueOf(str), "UTF-8")));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    ShopItemController.this.activity.startActivity(intent);
                }
            }
        });

    }

    /**
     * Sends title and link as plain text with no target package, so Android resolves which app
     * handles it; this is the action 9 path.
     */
    private void shareAudioByIntent(AudioCatalogBookInfo book) {
        String shareId = book.getId()+"";
        SpringAndroidSpiceRequest mRequest = SessionManager.getInstance().getApiClient().getAudioCatalogApi().requestShareInfo(shareId,StorageConfig.appName);
        spiceManager.execute(mRequest,"key_v3_melnevex_audio_share_detial"+shareId, AppConfig.RequestFlags.CACHE_DURATION, new RequestListener<ShareCore>() {
            @Override
            public void onRequestFailure(SpiceException e) {

            }

            @Override
            public void onRequestSuccess(ShareCore shareCore) {
                onShareLoaded(shareCore);
            }

            public void onShareLoaded(ShareCore ob) {

                Intent share = new Intent("android.intent.action.SEND");
                share.setType("text/plain");
                share.putExtra("android.intent.extra.TITLE", ob.getData().getTitle());
                share.putExtra("android.intent.extra.TEXT",ob.getData().getLinkUrl());
                ShopItemController.this.activity.startActivity(share);
            }
        });

    }

    /**
     * Same plain share intent as shareAudioByIntent, used for action 10.
     */
    private void shareAudioDefault(AudioCatalogBookInfo book) {
        String shareId = book.getId()+"";
        SpringAndroidSpiceRequest mRequest = SessionManager.getInstance().getApiClient().getAudioCatalogApi().requestShareInfo(shareId,StorageConfig.appName);
        spiceManager.execute(mRequest,"key_v3_melnevex_audio_share_detial"+shareId, AppConfig.RequestFlags.CACHE_DURATION, new RequestListener<ShareCore>() {
            @Override
            public void onRequestFailure(SpiceException e) {

            }

            @Override
            public void onRequestSuccess(ShareCore shareCore) {
                onShareLoaded(shareCore);
            }

            public void onShareLoaded(ShareCore ob) {

                Intent share = new Intent("android.intent.action.SEND");
                share.setType("text/plain");
                share.putExtra("android.intent.extra.TITLE", ob.getData().getTitle());
                share.putExtra("android.intent.extra.TEXT",ob.getData().getLinkUrl());
                ShopItemController.this.activity.startActivity(share);

            }
        });

    }

    /**
     * Sends title and link to the Line app; if it isn't installed the user gets an alert instead
     * of a browser fallback.
     */
    private void shareAudioToLine(AudioCatalogBookInfo book) {
        String shareId = book.getId()+"";
        SpringAndroidSpiceRequest mRequest = SessionManager.getInstance().getApiClient().getAudioCatalogApi().requestShareInfo(shareId,StorageConfig.appName);
        spiceManager.execute(mRequest,"key_v3_melnevex_audio_share_detial"+shareId, AppConfig.RequestFlags.CACHE_DURATION, new RequestListener<ShareCore>() {
            @Override
            public void onRequestFailure(SpiceException e) {

            }

            @Override
            public void onRequestSuccess(ShareCore shareCore) {
                onShareLoaded(shareCore);
            }

            public void onShareLoaded(ShareCore ob) {

                Intent share = new Intent("android.intent.action.SEND");
                share.setType("text/plain");
                share.putExtra("android.intent.extra.TITLE", ob.getData().getTitle());
                share.putExtra("android.intent.extra.TEXT",ob.getData().getLinkUrl());
                share.setPackage("jp.naver.line.android");
                try {
                    ShopItemController.this.activity.startActivity(share);
                } catch (ActivityNotFoundException exception) {
                    // The alert's confirm callback is empty, so OK only closes it.
                    AlertHelper.showAlert(ShopItemController.this.activity, false, "You don't have Line application!", "Please install some application Line..", "OK","" , true, false, new AlertHelper.AlertCallback() {
                        @Override
                        public void onConfirm() {
                        }
                    }, null);
                }

            }
        });


    }

    private void openBookReader(BookInfo book) {
        new ShareHelper(this.activity, book,viewType).shareByTwitter();
    }

    private void openBookDetail(BookInfo book) {
        new ShareHelper(this.activity, book,viewType).shareByEmail();
    }

    private void openBookShelf(BookInfo book) {
        new ShareHelper(this.activity, book,viewType).shareBySms();
    }

    private void openBookStore(BookInfo book) {
        new ShareHelper(this.activity, book,viewType).shareByLine();
    }

    /**
     * Action 5 for magazines: remembers the magazine reply for later issue loads on this instance,
     * then opens the price selector for the given issues.
     */
    private void showMagazineBooks(MagazineRequestResult magazineResult, List<BookInfo> books) {
        this.magazineResult = magazineResult;
        showPriceOptions(books);

    }

    /**
     * Action 5 for books: the whole book list goes to the price selector.
     */
    private void showBookList(BookRequestResult result) {
        showPriceOptions(result.getResult());
    }

    /**
     * Reads the test-user flag from the current session token for showPriceSelector.
     */
    private void showPriceOptions(List<BookInfo> books) {
        showPriceSelector(books, SessionManager.getInstance().getSession().getUser().getToken().isGlobalTest());
    }

    /**
     * Opens the purchase dialog for books element 0 only, so the list must not be empty.
     */
    private void showPriceSelector(List<BookInfo> books, boolean userTest) {
            List<PriceInfo> nonTestList = new ArrayList();
            List<PriceInfo> userTestList = new ArrayList();
            List<PriceInfo> userTestlist = ((BookInfo) books.get(0)).getSubListPricesAllMethodForUserTest();

            userTestList.addAll(userTestlist);
            userTestlist.clear();

            nonTestList.addAll(StorageConfig.customRoot.equals("AISWEB_TH") ? books.get(0).getSubListPricesForNonUsertest_AIS_WEBTH_Method() : books.get(0).getSubListPricesForNonUsertestByMethod(StorageConfig.customRoot));

        PurchaseDialogFragment dialog = new PurchaseDialogFragment(viewType);
        // The purchase dialog reports to viewListener, whose methods are all empty.
        dialog.setPurchaseListener(viewListener);
        // The first book is wrapped with viewType into the catalog item the dialog shows; the
        // dialog is added with an empty tag.
        BookCatalogItem book = new BookCatalogItem(books.get(0),viewType);
        dialog.setBook(book);
        dialog.show(this.activity.getSupportFragmentManager(),"");


    }

    private void showLoadingDialog(BookInfo book) {
        new CoverOpenDialog(this.activity).setCanceledOnTouchOutside(false);
    }

    /**
     * Signed-in action 0 goes to the sample request with the whole book list.
     */
    private void handleLoggedInBook(BookRequestResult result) {
        requestSampleIssue(result.getResult());
    }

    /**
     * Prepares a sample copy of books element 0 and offers it through a confirm dialog if the
     * shelf fragment is present; otherwise it shows a toast.
     */
    public void requestSampleIssue(List<BookInfo> books) {
        BookInfo book = (BookInfo) books.get(0);
        // Tracking is best-effort: if the activity isn't a BaseActivity or the tracker call
        // throws, the exception is swallowed and the sample flow goes on.
        try {
            ((BaseActivity) activity).getTracker().trackSampleRequested(book.getMagazineName(), book.getIssueName(),book.getHeadCode(),"Book",book.getIssueCode());
        } catch (Exception e) {
        }
        // The issue info is filled from the book and marked as a sample; its type starts at 1 and
        // may be changed in the confirm callback.
        final MagazineIssueInfo issueInfo = new MagazineIssueInfo();
        issueInfo.setCoverUrl(book.getCoverUrl());
        issueInfo.setAuthor(book.getAuthor());
        issueInfo.setMagazineIssueCode(book.getCode());
        issueInfo.setMagazineName(book.getMagazineName());
        issueInfo.setMagazineType(1);
        issueInfo.setIssueName(book.getIssueName());
        issueInfo.setHeadCode(book.getHeadCode());
        // The issue date comes from a fixed literal; a parse failure leaves it unset without
        // stopping the flow.
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
        try {
            issueInfo.setIssueDate(format.parse("2014/01/01"));
        } catch (Exception e) {
        }
        issueInfo.setSample(true);
        // The shelf fragment is looked up by the tag string from resources; only when it exists is
        // the sample dialog shown, and the return skips the failure toast.
        if (((MyShelfFragment) this.activity.getSupportFragmentManager().findFragmentByTag(this.activity.getResources().getString(AppResources.StringRes.shelf_fragment_tag))) != null) {
            issueInfo.setSample(true);
            Resources res = this.activity.getResources();
            AlertHelper.showAlert(this.activity, true, res.getString(AppResources.StringRes.sample_dialog_title), book.getMagazineName() + "\n" + res.getString(AppResources.StringRes.sample_dialog_message), res.getString(AppResources.StringRes.sample_dialog_positive), res.getString(AppResources.StringRes.sample_dialog_negative), true, true, new AlertHelper.AlertCallback() {
                @Override
                public void onConfirm() {
                    // On confirm a CoverOpenDialog is created that ignores outside taps, and the
                    // issue type is set from viewType: 1 keeps 1, any other value becomes 0.
                    new CoverOpenDialog(ShopItemController.this.activity).setCanceledOnTouchOutside(false);
                    if (viewType == 1) {
                        issueInfo.setMagazineType(1);
                    } else {
                        issueInfo.setMagazineType(0);
                    }
                }
            }, new AlertHelper.CancelCallback() {
                @Override
                public void onCancel() {
                }
            });
            return;
        }
        // Reached when no fragment carries the shelf tag.
        Toast.makeText(this.activity, "Can't get sample book.", Toast.LENGTH_SHORT).show();
    }


    /**
     * Action 6: shows the preview dialog for book with the magazine reply, putting a
     * mature-content warning in front when the book is flagged and the warning preference is on.
     */
    private void showIssueDetail(final MagazineRequestResult result, final BookInfo book) {
        // Stored first so later loadMagazineIssue calls on this instance reuse this magazine.
        this.magazineResult = result;
        // Preview opens at once if the book isn't mature or the user has turned the warning off;
        // only mature content with the warning on reaches the alert.
        if (!book.isMatureContent() || !ParentalControlPrefs.isShowContentWarning(this.activity)) {
            BookPreviewDialog dialog = new BookPreviewDialog(this.activity, book, this.activity.getSupportFragmentManager(),magazineResult,viewType);
            dialog.setCallback(viewListener);
            dialog.show(this.activity.getSupportFragmentManager(),"");
        } else {
            Resources res = this.activity.getResources();
            AlertHelper.showAlertWithCheckbox(this.activity, true, res.getString(AppResources.StringRes.mature_warning_title), res.getString(AppResources.StringRes.mature_warning_message), res.getString(AppResources.StringRes.mature_warning_positive), res.getString(AppResources.StringRes.mature_warning_negative), new AlertHelper.CheckedConfirmCallback() {
                @Override
                public void onConfirm(boolean neverShow) {
                    // Ticking the checkbox turns the warning off for later previews whether the
                    // user confirms or cancels.
                    if (neverShow) {
                        ParentalControlPrefs.setShowContentWarning(ShopItemController.this.activity, false);
                    }
                    BookPreviewDialog dialog = new BookPreviewDialog(ShopItemController.this.activity, book, ShopItemController.this.activity.getSupportFragmentManager(),magazineResult,viewType);
                    dialog.setCallback(viewListener);
                    dialog.show(ShopItemController.this.activity.getSupportFragmentManager(),"");
                }
            }, new AlertHelper.CheckedCancelCallback() {
                @Override
                public void onCancel(boolean neverShow) {
                    if (neverShow) {
                        ParentalControlPrefs.setShowContentWarning(ShopItemController.this.activity, false);
                    }
                    // Declining opens no preview; an analytics event for the decline is passed to
                    // AdapterNotifier instead.
                    AnalyticsEvent event = new AnalyticsEvent(AnalyticsEvent.MATURE_CONTENT_DECLINED, null);
                    AdapterNotifier.getInstance().notifyChanged(event);
                }
            });
        }
    }

    public void setSelectedCode(String code) {
        selectedCode = code;
    }

    /**
     * Fetches the audio book record and dispatches it through handleAudioCatalog. It shows no
     * spinner itself but dismisses the shared one on success; failures and not-modified replies do
     * nothing.
     */
    public void loadAudioCatalog(String code) {
        ServiceHub.Companion.getInstance().getObAudioCatalogService().fetchAudioBookInfo(code, new ResultListener<AudioCatalogBookInfoCore>() {
            @Override
            public void onSuccess(AudioCatalogBookInfoCore hint) {
                onAudioLoaded(hint);
            }

            @Override
            public void onNotModified(AudioCatalogBookInfoCore currentData) {
                onAudioNotModified(currentData);
            }

            public void onAudioLoaded(AudioCatalogBookInfoCore result) {
                ShopItemController.this.loadingDialog.dismiss();
                ShopItemController.this.handleAudioCatalog(result);
            }

            public void onAudioNotModified(AudioCatalogBookInfoCore currentData) {
            }

            @Override
            public void onFailure(String error) {
            }

            @Override
            public void onApiError(ApiError error) {
            }
        });
    }
}
