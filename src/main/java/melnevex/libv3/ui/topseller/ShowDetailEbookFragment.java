/*
 * Shows the detail screen for one book, magazine or issue, and handles every action taken on it.
 * The item on screen is bookList.get(0), and magazine modes also read magazineResult. The host
 * fills these through the setters before the view exists. onCreateView builds Showdetailebook,
 * binds it through refreshContainer and sends the first inflow requests. The first bind then
 * starts asynchronous loads for widgets, other issues, related books and ratings, and their
 * callbacks fill the shared lists and redraw their own sections. One ContentActionListener, built
 * in the constructor, is handed to the view, widgets and dialogs, and routes each action to the
 * borrow, return, reserve, read, review, follow, share or sample-playback flow, while mediaType
 * picks book paths (1 and 4) or magazine paths (2 and 3) at each step.
 */
package melnevex.libv3.ui.topseller;

import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import app.auth.SessionManager;
import auth.callback.RefreshCallback;
import app.auth.model.ReturnItemResponse;

import com.crashlytics.android.Crashlytics;
import com.async.task.TaskLoader;
import com.app.AppConfig.CacheDuration;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import okhttp3.ResponseBody;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import melnevex.lib.analytics.BaseFragmentHost;
import melnevex.lib.api.RequestResult;
import melnevex.lib.api.ServiceManager;
import melnevex.lib.api.UserDataLoader;
import melnevex.lib.app.StorageConfig;
import melnevex.lib.data.UserFollowInfo;
import melnevex.lib.data.database.OrmUserLibraryDatabaseManager;
import melnevex.lib.net.TkAccountManager;
import melnevex.lib.callback.ResultListener;
import melnevex.lib.response.ApiError;
import melnevex.lib.ookbeeme.service.ApiRequestService;
import melnevex.libv3.listener.BookSelectListener;
import melnevex.lib.ookbeeme.service.audioapi.AudioRetrieveLibraryInfo;
import melnevex.lib.ookbeeme.service.cart.CartManager;
import melnevex.lib.runtime.permission.PermissionChecker;
import melnevex.lib.share.FacebookShareHelper;
import melnevex.lib.ui.settings.ActionDialogFragment;
import melnevex.lib.ui.settings.AlertHelper;
import melnevex.lib.ui.settings.FragmentNavigator;
import melnevex.lib.v3.audio.AudioBook;
import melnevex.lib.v3.audio.AudioIssueReader;
import melnevex.lib.v3.audio.AudioPlayerListener;
import melnevex.lib.v3.audio.model.ObAudioUserData;
import melnevex.lib.v3.audio.player.MusicService;
import melnevex.lib.v3.audio.player.PlaybackActivity;
import melnevex.lib.v3.config.LibraryManager;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.lib.v3.storage.DeviceInfo;
import melnevex.lib.v3.storage.ParentalControlPrefs;
import melnevex.library.ContentActionListener;
import melnevex.library.R;
import melnevex.libv3.api.ServiceHub;
import melnevex.libv3.autodownload.AutoDownloadHelper;
import melnevex.libv3.service.shop.AutoSubscriptionsInfo;
import melnevex.libv3.service.shop.BookInfo;
import melnevex.libv3.service.shop.BookRequestResult;
import melnevex.libv3.service.shop.ItemChatRequestResult;
import melnevex.libv3.service.shop.ItemRatingInfo;
import melnevex.libv3.service.shop.ItemRatingRequestResult;
import melnevex.libv3.service.shop.ListBookRelateResult;
import melnevex.libv3.service.shop.MagazineInfo;
import melnevex.libv3.service.shop.MagazineIssueRequestResult;
import melnevex.libv3.service.shop.MagazineRequestResult;
import melnevex.libv3.service.shop.MetaBookRequestResult;
import melnevex.libv3.service.shop.MetaMagazineIssueInfo;
import melnevex.libv3.service.shop.MetaMagazineIssueRequestResult;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.service.shop.PriceInfo;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialog.BookPreviewDialog;
import melnevex.libv3.ui.base.dialog.DetailDialogFragment;
import melnevex.libv3.ui.base.dialog.CoverOpenDialog;
import melnevex.libv3.ui.base.dialog.LoadingDialogHelper;
import melnevex.libv3.ui.base.dialog.ReviewDialog;
import melnevex.libv3.ui.base.dialog.SearchFragment;
import melnevex.libv3.ui.base.screens.AppStateHolder;
import melnevex.libv3.ui.category.CategoryListFragment;
import melnevex.libv3.utilities.AppContext;
import melnevex.libv3.utilities.DeepLinkHandler;
import melnevex.libv3.utilities.FollowManager;
import melnevex.libv3.utilities.MediaPlayerHolder;
import melnevex.libv3.utilities.ShareDialog;
import melnevex.libv3.utilities.ShareHelper;
import services.tk.book.BookInfoRequest;
import services.tk.book.ClaimableItemRequest;
import services.tk.book.ItemClaimRequest;
import services.tk.book.ReserveItem;
import services.tk.book.ReserveListRequest;
import services.tk.ui.MyShelfFragment;

/**
 * Extends BaseFragmentHost and overrides its createContent, getScreenName and update hooks further
 * down. All state is kept in instance fields, so an instance that is shown again keeps the view it
 * built before.
 */
public class ShowDetailEbookFragment extends BaseFragmentHost {

    /**
     * Created lazily in playAudioBook and reused across plays. The reader's onFailed and
     * onReadyToPlay callbacks dismiss it.
     */
    private LoadingDialogHelper audioProgressDialog;
    /**
     * Read only by onConnected, which uses it to build the audio link path.
     */
    private int audioId;

    /**
     * Code sent with rating and review-chat requests. It is set by setItemCode, by the deep-link
     * loaders, and by selection or search in mode 1. loadRatings sends nothing while it is null.
     */
    private String itemCode;
    private int pendingAction = -1;

    // Book, Magazine and Issue Data
    private MagazineRequestResult magazineResult;
    /**
     * Element 0 is the item on screen, and nearly every bind and action reads get(0), so the list
     * must hold a non-null first entry before onCreateView. Setters may swap in the caller's list
     * object, and other paths clear and refill the list in place.
     */
    private List<BookInfo> bookList = new ArrayList<>();
    private int selectedPosition = -1;

    /**
     * Shelf fragment, looked up by tag in onCreateView. When it is null, ownership checks report
     * false, library refreshes are skipped and return requests send an empty lending code.
     */
    private MyShelfFragment tkFragment;
    private boolean isInteractiveShown;
    /**
     * Gates the one-time section loads in both binders. While it is false, the next bind starts
     * the widget, issue, related-book and rating requests and builds playbackHelper. refreshDetail
     * and onStop clear it. handleLoadError reads it to choose between a toast and leaving the
     * screen.
     */
    private boolean isDataLoaded;
    /**
     * Holds the state that toggleSamplePlayback flips. It is true from the moment a sample starts
     * preparing until it is stopped.
     */
    private boolean isSamplePlaying;
    /**
     * Worked out again on each book bind from the first supported media type. It is passed to the
     * view's button-state methods.
     */
    private boolean isEpub;

    // the content type
    private int mediaType;

    // fragment container related
    private Showdetailebook detailView;
    /**
     * Widget for other issues. showOtherIssues creates it once, while the fragment is attached,
     * and reuses it after that.
     */
    private TopSellerView topSellerWidget;
    /**
     * Widget for related books. bindRelatedBooks creates it once, in the same way, and refills it
     * on every call.
     */
    private TopSellerView2 relatedBooksWidget;

    // Widget data
    private List<WidgetInfo> widgetList = new ArrayList<>();
    /**
     * Meta entries from the last issue search. loadIssuesByCodes reads their codes to fetch full
     * records.
     */
    private List<MetaMagazineIssueInfo> issueList = new ArrayList<>();
    /**
     * Full records from loadIssuesByCodes, in issueList order. showIssueListDialog reads its first
     * entry for tracking and the list key.
     */
    private List<BookInfo> issueBooks = new ArrayList<>();
    /**
     * Records fed to the other-issues widget. When it is non-empty, loadIssueList redraws from it
     * without any network request.
     */
    private List<BookInfo> otherIssues = new ArrayList<>();
    /**
     * Related items collected from loadRelatedBooks. When it is non-empty, later binds redraw from
     * it without a new request.
     */
    private List<WidgetInfo> relatedWidgets = new ArrayList<>();
    /**
     * Per-method prices that both binders scan. When it is empty, bindMagazineDetail takes the
     * price from the magazine's subscriptions instead.
     */
    private List<PriceInfo> priceList = new ArrayList<>();
    private List<PriceInfo> subscriptionPrices = new ArrayList<>();

    /**
     * Created in onCreate. onSearch shows it, and the issue loaders dismiss it when their results
     * arrive.
     */
    private LoadingDialogHelper loadingDialog;

    /**
     * onLogout puts this item back on screen when the current item has a non-empty parent code.
     */
    private BookInfo parentBookInfo;
    /**
     * Set after a review is posted, so the next updateRating shows the success toast once and then
     * clears the flag.
     */
    private boolean isReviewPending;

    // Sharing values
    private ShareHelper playbackHelper;
    /**
     * Last rating summary received. The binders draw the rating rows from it only when it is
     * non-null.
     */
    private ItemRatingInfo ratingInfo;
    /**
     * Index of the widget whose link is being handled. onWidgetClicked ignores a repeat click on
     * the same index until a 4000 ms timer sets it back to -1.
     */
    private int widgetIndex;
    /**
     * Makes sure the banner from widgetList is built at most once for each fragment instance.
     */
    private boolean hasLoadedWidgets;

    /**
     * Created on the first onStart and kept for the life of the fragment.
     */
    private LoadingDialogHelper progressDialog;
    /**
     * Request service that is bound to the activity in onStart and told to stop in onStop. Inflow,
     * review-chat and deep-link requests run through it. A widget click cancels every request it
     * has pending.
     */
    private ApiRequestService spiceManager = new ApiRequestService(JacksonSpringAndroidSpiceService.class);
    private boolean isPaused = false;
    private final String logTag;
    /**
     * Records whether background music was playing when the sample became ready. Completion,
     * onPause and hiding the player use it to decide whether to resume the music.
     */
    private boolean isMusicPlaying;
    /**
     * Head code last sent in an inflow request. loadDetailRequests pairs the new code with it and
     * then moves it forward.
     */
    private String magazineHeadCode;
    /**
     * Item code last sent in an inflow request. loadDetailRequests pairs the new code with it and
     * then moves it forward.
     */
    private String currentCode;
    /**
     * Passed to ShareDialog as the link to share. It starts as an empty string.
     */
    private String shareUrl;
    private ContentActionListener bookActionListener;
    /**
     * Dismissed after a back issue is picked, but only when it has been set.
     */
    private ActionDialogFragment popupDialog;
    /**
     * Handed to the music service together with the sample player, so that the service can stop
     * the sample.
     */
    private MusicService.PlaybackControl musicCallback;

    /**
     * Fragments need a public no-argument constructor. Everything that needs no context is set up
     * here, including both listeners. The item data arrives later through the setters.
     */
    public ShowDetailEbookFragment() {
        logTag = "ShowdetailebookFragment";
        isMusicPlaying = false;
        magazineHeadCode = "";
        currentCode = "";
        shareUrl = "";
        // One listener object shared by the detail view, widgets, preview dialog and review
        // dialog. Several ContentActionListener callbacks are used for actions unrelated to their
        // names, so read each body rather than its name.
        bookActionListener = new ContentActionListener() {

            @Override
            public void onBookSelected(final BookInfo selectedBook, int selectedPos) {

                // The list is cut down to the chosen book, and isDataLoaded is set, so
                // refreshContainer rebinds without restarting the section loads. An inflow pair is
                // then sent with bindCode 4, which moves currentCode to the new book.
                bookList.clear();
                bookList.add(selectedBook);
                isDataLoaded = true;
                detailView.scrollToTop();
                refreshContainer();
                loadDetailRequests(4);

                // Only mode 1 switches itemCode to the chosen book and reloads the first five
                // review-chat entries. Other modes keep their current itemCode.
                if (mediaType == 1) {
                    itemCode = selectedBook.getCode();
                    loadReviewChat(0, 5, false);
                }
            }

            @Override
            public void onSearch(String queryText) {
                // Looks up a single book by the typed code. The loading dialog shown here is
                // dismissed by the issue loaders when they finish, or by onApiError.
                loadingDialog.showMessage(false, getResources().getString(R.string.loading_message));
                ServiceHub.Companion.getInstance().getObServiceAPI().getBookByCode(queryText, new ResultListener<BookRequestResult>() {

                    @Override
                    public void onSuccess(BookRequestResult result) {
                        handleSuccess(result);
                    }

                    @Override
                    public void onNotModified(BookRequestResult result) {
                        handleNotModified(result);
                    }

                    @Override
                    public void onFailure(String message) {
                        Toast.makeText(getActivity(), "token " + message, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onApiError(ApiError error) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }

                    private void handleSuccess(BookRequestResult result) {
                        // A null or empty result leaves the screen unchanged. Otherwise only the
                        // first result is used.
                        if (result != null && result.getResult() != null) {
                            if (result.getResult().size() != 0) {
                                BookInfo searchResult = result.getResult().get(0);
                                bookList.clear();

                                bookList.add(searchResult);
                                // Both issue lists are emptied before loadIssueList, so it
                                // searches again instead of redrawing the previous item's issues.
                                issueBooks.clear();
                                otherIssues.clear();
                                loadIssueList();

                                // isDataLoaded is set after loadIssueList has started, so the bind
                                // below skips the one-time loads and the issue search is not sent
                                // twice.
                                isDataLoaded = true;
                                detailView.scrollToTop();
                                refreshContainer();

                                loadDetailRequests(4);

                                if (mediaType == 1) {
                                    itemCode = searchResult.getCode();
                                    loadReviewChat(0, 5, false);
                                }
                            }
                        }
                    }

                    private void handleNotModified(BookRequestResult result) {
                    }
                });
            }

            @Override
            public void onRefresh() {
                // Opens the back-issue list. It needs issueBooks to hold at least one record.
                showIssueListDialog();
            }

            @Override
            public void onDataLoaded() {
                // Opens a preview of the item on screen with this same listener, so actions raised
                // inside the preview come back through these callbacks.
                BookInfo selectedBook = bookList.get(0);
                BookPreviewDialog previewDialog = new BookPreviewDialog(getActivity(), selectedBook, getFragmentManager(), magazineResult, mediaType);
                previewDialog.setCallback(bookActionListener);
                previewDialog.show(getFragmentManager(), "");
            }

            @Override
            public void onEmpty() {
                // Confirm-only alert. The cancel listener is null, so dismissing the alert adds
                // nothing.
                AlertHelper.show(getActivity(), true, getResources().getString(R.string.add_sample_title), getResources().getString(R.string.add_sample_message)
                        , getResources().getString(R.string.add_sample_confirm), getResources().getString(R.string.cancel), false, true,
                        new AlertHelper.AlertCallback() {
                            @Override
                            public void onConfirm() {
                                addToLibrary();
                            }
                        },
                        null);
            }

            @Override
            public void onWidgetClicked(WidgetInfo widget, int idx) {

                // A second click on the widget already being handled is ignored. Any pending spice
                // requests are cancelled before the new link is followed.
                if (widgetIndex != idx) {
                    spiceManager.cancelAllRequests();

                    widgetIndex = idx;
                    final String linkUrl = widget.getLinkUrl();

                    // The link is handled after 800 ms and the guard is released after 4000 ms.
                    // For example, clicking widget 2 twice within 4 s follows its link once, while
                    // clicking widget 2 and then widget 3 follows both links.
                    Handler handlerDeepLink = new Handler();
                    handlerDeepLink.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            handleDeepLink(linkUrl);
                        }
                    }, 800);

                    Handler handlerRemoveClick = new Handler();
                    handlerRemoveClick.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            widgetIndex = -1;
                        }
                    }, 4000);

                }
            }

            // This and the next three callbacks send the item to playbackHelper's four share
            // channels. playbackHelper is created by the first bind, so they depend on a bind
            // having run.
            @Override
            public void onError() {
                playbackHelper.shareByFacebook();
            }

            @Override
            public void onRetry() {
                playbackHelper.shareByTwitter();
            }

            @Override
            public void onScrollTop() {
                playbackHelper.shareByOther();
            }

            @Override
            public void onScrollBottom() {
                playbackHelper.shareByLine();
            }

            @Override
            public void onTagSelected(String tag, String review, int rating) {
                // Result from the review dialog: the tags, text and star rating are posted for the
                // current item.
                submitReview(tag, review, rating);
            }

            @Override
            public void onShow() {
                // Records that interactive content has been shown, and hides the buy button while
                // it is visible.
                isInteractiveShown = true;

                detailView.hideBuyButton();
            }

            @Override
            public void onHide() {

                // shareContent does not read its argument. This only opens the share dialog with
                // shareUrl.
                shareContent("Shelfly Social");

            }

            @Override
            public void onConnected() {

                // Builds an app-relative audio path from the configured app name and audioId. Type
                // 4 makes openUrlOrLink pass it to openUrl, and not to the default deep-link
                // opener.
                String link = "/app/" + StorageConfig.appName + "/audio/" + audioId;
                openUrlOrLink(4, link, "");
            }

            @Override
            public void onDisconnected() {
                // Opens a full-screen review dialog titled with the magazine name. Results come
                // back through this listener, and a tap outside does not close the dialog.
                ReviewDialog reviewDialog = new ReviewDialog(getActivity(), bookList.get(0).getMagazineName());
                reviewDialog.setReviewListener(bookActionListener);
                reviewDialog.setCanceledOnTouchOutside(false);
                reviewDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                reviewDialog.show();

            }

            // Follow action items
            @Override
            public void onBookClick(View view, String typeID, String firstEvent, int secondEvent) {
                // The eight click callbacks map to a follow (first four) or an unfollow (last
                // four), with selection codes 1 to 4. The int argument is passed on as the book
                // code, and the two strings as the author code and name.
                followAction(1, view, typeID, firstEvent, secondEvent);
            }

            @Override
            public void onAuthorClick(View view, String typeID, String firstEvent, int secondEvent) {
                followAction(2, view, typeID, firstEvent, secondEvent);
            }

            @Override
            public void onCommentClick(View view, String typeID, String firstEvent, int secondEvent) {
                followAction(3, view, typeID, firstEvent, secondEvent);
            }

            @Override
            public void onShareClick(View view, String typeID, String firstEvent, int secondEvent) {
                followAction(4, view, typeID, firstEvent, secondEvent);
            }

            @Override
            public void onLikeClick(View view, String typeID, String firstEvent, int secondEvent) {
                unfollowAction(1, view, typeID, firstEvent, secondEvent);
            }

            @Override
            public void onFollowClick(View view, String typeID, String firstEvent, int secondEvent) {
                unfollowAction(2, view, typeID, firstEvent, secondEvent);
            }

            @Override
            public void onDownloadClick(View view, String typeID, String firstEvent, int secondEvent) {
                unfollowAction(3, view, typeID, firstEvent, secondEvent);
            }

            @Override
            public void onReadClick(View view, String typeID, String firstEvent, int secondEvent) {
                unfollowAction(4, view, typeID, firstEvent, secondEvent);
            }

            @Override
            public void onLogin() {
                // Reloads the first page of five review-chat entries, replacing the list the view
                // shows.
                loadReviewChat(0, 5, false);
            }

            @Override
            public void onCheckedChanged(String itemCode, boolean isChecked) {

                // The chat post is sent before the check state is read, and whatever that state
                // is. The check state only decides whether the share alert appears.
                submitRating(itemCode);

                if (isChecked) {

                    Resources res = getActivity().getResources();
                    AlertHelper.show(getActivity(), true, res.getString(R.string.share_facebook_title), res.getString(R.string.share_facebook_message),
                            res.getString(R.string.share_facebook_confirm), res.getString(R.string.share_facebook_cancel),
                            true,
                            true,
                            new AlertHelper.AlertCallback() {
                                @Override
                                public void onConfirm() {
                                    // The share link is the item's code appended as the pid
                                    // parameter of a fixed page address. The thumbnail is the
                                    // cover image.
                                    String shareLink = "http://www.bookstore.example/info.aspx?pid=" + bookList.get(0).getCode();

                                    String thumbnailUrl = bookList.get(0).getCoverUrl();
                                    // Type of content ( 0 Magazine , 1 Book )
                                    int typeId;

                                    String title;
                                    String desc;

                                    // An item whose type is exactly "Book" is shared as type 1,
                                    // with the author as the title and the summary as the
                                    // description. Any other type is shared as type 0, with the
                                    // magazine name as the title and a description that wraps the
                                    // name in a localized prefix and suffix.
                                    if (bookList.get(0).getType().equals("Book")) {
                                        typeId = 1;
                                        title = bookList.get(0).getAuthor();
                                        desc = bookList.get(0).getIssueName();
                                        desc = bookList.get(0).getSummary();
                                    } else {
                                        title = bookList.get(0).getMagazineName();
                                        desc = bookList.get(0).getMagazineName() + " | " + bookList.get(0).getIssueName();
                                        desc = getActivity().getString(R.string.share_magazine_prefix) + " " + title + " " + getActivity().getString(R.string.share_magazine_suffix) + "Shelfly";
                                        typeId = 0;
                                    }

                                    FacebookShareHelper helper = new FacebookShareHelper(getActivity(), typeId);

                                    // The success, cancel and error callbacks do nothing, so the
                                    // user sees no outcome of the share.
                                    helper.shareLink(title, desc, thumbnailUrl, Uri.parse(shareLink), new FacebookCallback<Sharer.Result>() {
                                        @Override
                                        public void onSuccess(Sharer.Result result) {
                                            handleShareResult(result);
                                        }

                                        private void handleShareResult(Sharer.Result result) {
                                        }

                                        @Override
                                        public void onCancel() {

                                        }

                                        @Override
                                        public void onError(FacebookException e) {

                                        }
                                    });

                                }
                            },
                            new AlertHelper.AlertCancelListener() {
                                @Override
                                public void onCancel() {

                                }
                            });
                }
            }

            @Override
            public void onProgressChanged(int pageNumber, int pageCount) {

                // Review paging. pageNumber and pageCount are sent as the start offset and count,
                // and true makes the view append the page instead of replacing the list.
                loadReviewChat(pageNumber, pageCount, true);
            }

            @Override
            public void onLogout() {

                // Revert to parent content if leaving child content.
                if (!(bookList.get(0).getParentCode() == null)) {
                    // A null or empty parent code leaves the item as it is. Otherwise the parent
                    // replaces it, and an inflow pair is sent with bindCode 4.
                    if (!bookList.get(0).getParentCode().isEmpty()) {
                        bookList.clear();
                        bookList.add(parentBookInfo);
                        isDataLoaded = true;
                        detailView.scrollToTop();
                        refreshContainer();
                        loadDetailRequests(4);
                    }
                }
            }

            @Override
            public void onPageSelected(int idx) {

                // Indexes 11 to 14 choose which link and label of the item open a category list,
                // and any other index is ignored. For example, 13 opens the publisher link, with
                // the publisher as the dialog title.
                if (idx == 11) {
                    showSortDialog(bookList.get(0).getPrimaryCategoryLink(), bookList.get(0).getPrimaryCategoryName());
                } else if (idx == 12) {
                    showSortDialog(bookList.get(0).getSecondaryCategoryLink(), bookList.get(0).getSecondaryCategoryName());
                } else if (idx == 13) {
                    showSortDialog(bookList.get(0).getPublisherLink(), bookList.get(0).getPublisher());
                } else if (idx == 14) {
                    showSortDialog(bookList.get(0).getAuthorLink(), bookList.get(0).getAuthor());
                }

            }

            @Override
            public void onSubscribe() {
                // The confirm message embeds getSubtitle, which is empty in modes other than 1 and
                // 2. Confirming borrows the item on screen.
                AlertHelper.show(getActivity(), true, getResources().getString(R.string.borrow_title), getResources().getString(R.string.borrow_message) + getSubtitle() + getString(R.string.question_suffix),
                        getString(R.string.borrow_confirm), getResources().getString(R.string.cancel),
                        false, true,
                        new AlertHelper.AlertCallback() {
                            @Override
                            public void onConfirm() {
                                borrowBook(bookList.get(0).getCode());
                            }
                        },
                        null);
            }

            @Override
            public void onUnsubscribe() {
                // The item is captured as final, so confirming returns the item that was shown
                // when the dialog opened, even if bookList changes meanwhile.
                final BookInfo book = bookList.get(0);
                AlertHelper.show(getActivity(), true, getResources().getString(R.string.return_title), getResources().getString(R.string.return_message) + " " + book.getMagazineName() + " " + book.getIssueName() + " " + getResources().getString(R.string.question_suffix),
                        getResources().getString(R.string.return_confirm), getResources().getString(R.string.cancel),
                        false, true,
                        new AlertHelper.AlertCallback() {
                            @Override
                            public void onConfirm() {
                                // returnBook call.
                                String bitCode = "";
                                // The lending code comes from the shelf's library record for this
                                // item. With no shelf fragment, an empty code is sent.
                                if (tkFragment != null) {
                                    bitCode = tkFragment.findLibraryInfo(book.getCode()).getTkItemCode();
                                }

                                // true shows the loading message and the success toast. No
                                // completion callback is needed here.
                                returnBook(bitCode, true, null);
                            }
                        },
                        null);
            }

            @Override
            public void onPause() {
                // A listener callback, not the fragment lifecycle method. It asks to reserve the
                // item on screen.
                AlertHelper.show(getActivity(), true, getResources().getString(R.string.reserve_title), getResources().getString(R.string.reserve_message) + getSubtitle() + getString(R.string.question_suffix),
                        getResources().getString(R.string.reserve_confirm), getResources().getString(R.string.cancel),
                        false, true,
                        new AlertHelper.AlertCallback() {
                            @Override
                            public void onConfirm() {
                                reserveBook(bookList.get(0).getCode());
                            }
                        },
                        null);
            }

            @Override
            public void onResume() {
                // Asks to cancel the reservation. The same string resource serves as both the
                // title and the confirm label.
                AlertHelper.show(getActivity(), true, getResources().getString(R.string.cancel_reserve), getResources().getString(R.string.cancel_reserve_message) + getSubtitle() + getString(R.string.question_suffix),
                        getResources().getString(R.string.cancel_reserve), getResources().getString(R.string.cancel),
                        false, true,
                        new AlertHelper.AlertCallback() {
                            @Override
                            public void onConfirm() {
                                cancelReserve(bookList.get(0).getCode());
                            }
                        },
                        null);
            }

            @Override
            public void onClose() {

                // If the permission check or the library configuration check fails, nothing is
                // read on this tap.
                if (!hasRequiredPermissions())
                    return;

                readOnline(bookList.get(0).getCode());
            }

            protected boolean hasRequiredPermissions() {
                // Returns false right after asking for storage permission, so the grant is not
                // waited for here. The library configuration check runs only once permission is
                // held.
                PermissionChecker permission = new PermissionChecker(getContext(), getString(R.string.reading_permission_description), PermissionChecker.STORAGE);
                if (!permission.hasPermission()) {
                    permission.requestPermission();
                    return false;
                }

                if (!LibraryManager.getDefault().ensureConfigured(getActivity(), -1))
                    return false;

                return true;
            }

            @Override
            public void onVisibilityChanged(boolean isShown)
            {
                // Sets isSamplePlaying to the opposite of the wanted state and then toggles it.
                // Shown (true) sets false, so toggling starts the sample. Hidden sets true, so
                // toggling stops it, and music the sample paused is resumed.
                if (isShown == true)
                {
                    isSamplePlaying = false;
                    toggleSamplePlayback();
                }
                else
                {
                    isSamplePlaying = true;
                    toggleSamplePlayback();

                    if (isMusicPlaying) {
                        MusicService.resumeIfNotPlaying();
                    }
                }
            }
        };

        // Lets the music service stop the sample through stopSamplePlayback. prepareSample
        // attaches it to the service once the sample is prepared.
        musicCallback = new MusicService.PlaybackControl() {
            @Override
            public void onStopRequested() {
                stopSamplePlayback();
            }
        };

    }

    /**
     * Ownership comes from the shelf fragment. With no shelf attached, every item counts as not
     * owned, which sends updateAccessButton and bindAvailability down their not-owned branches.
     */
    private boolean isOwnedItem(String itemCode) {
        if (tkFragment != null)
            return tkFragment.canDownload(itemCode, mediaType);
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created here, before onCreateView, because onSearch and the issue loaders call it
        // without creating it.
        loadingDialog = new LoadingDialogHelper(getActivity());

        Crashlytics.setString("Current_Screen", "Detail");
        getTracker().trackScreen("Screen - Issue Detail");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The shelf is looked up by tag each time the view is created, so a shelf added later is
        // found when the view is rebuilt.
        tkFragment = (MyShelfFragment) getActivity().getSupportFragmentManager().findFragmentByTag(AppContext.getStringOrError(getActivity(), R.string.shelf_fragment_tag));

        // A fragment that returns from the back stack reuses its built view. isDataLoaded is set
        // so later binds skip the one-time loads, and nothing is rebound here.
        if (detailView != null)
        {
            isDataLoaded = true;
            return detailView;
        }

        // First creation builds the view, hands it the shared listener, binds the data already set
        // through the setters, then sends inflow requests. refreshContainer reads bookList, and in
        // modes 2 and 3 also magazineResult, so both must be set before the fragment is shown.
        detailView = new Showdetailebook(getActivity());
        detailView.setPresenter(bookActionListener);

        refreshContainer();
        prepareCodes();

        return detailView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The request service must be running before anything goes through spiceManager. It is
        // paired with shouldStop in onStop.
        spiceManager.start(getActivity());
        initProgressDialog();
    }

    @Override
    public void onStop() {
        // isDataLoaded is cleared here, and onCreateView sets it again when the view is reused.
        // The sample player is stopped and reset, and the view's sample controls go back to idle.
        isDataLoaded = false;
        spiceManager.shouldStop();

        detailView.hideProgress();
        detailView.setUnlockAllState(false);

        resetPlayer();

        super.onStop();
    }

    @Override
    public void onPause() {
        // Resumes music that was playing when the sample started, even though the sample player is
        // not stopped here.
        if (isMusicPlaying)
            MusicService.resumeIfNotPlaying();

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // In mode 4 the sample control goes back to idle on every resume, to match the player
        // reset in onStop.
        if (mediaType == 4) {
            detailView.showReadyIndicator();
            detailView.setUnlockAllState(false);
        }

    }

    /**
     * When something is already on screen, only a toast is shown and the screen stays. On a failed
     * first load, the fragment removes itself by popping the activity's back stack.
     */
    private void handleLoadError() {
        if (isDataLoaded) {
            FragmentNavigator.showToast(getActivity(), "Can't get info.", Toast.LENGTH_SHORT);
            return;

        }

        getActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     * Passes the mode and the list to the view, then binds. Modes 2 and 3 need a non-empty
     * magazineResult with a non-null first entry. Modes 1 and 4 need a non-empty bookList with a
     * non-null first entry. Failing either check goes to handleLoadError, and any other mode only
     * gets the first two view calls.
     */
    private void refreshContainer() {
        detailView.setDisplayMode(mediaType);
        detailView.setBooks(bookList);

        switch (mediaType) {
            case 2:
                if (!magazineResult.getResult().isEmpty()) {
                    if (magazineResult.getResult().get(0) != null) {

                        bindMagazineDetail();
                    } else {
                        handleLoadError();
                    }
                } else {
                    handleLoadError();
                }

                break;
            case 3:
                if (!magazineResult.getResult().isEmpty()) {
                    if (magazineResult.getResult().get(0) != null) {

                        bindMagazineDetail();
                    } else {
                        handleLoadError();
                    }
                } else {
                    handleLoadError();
                }

                break;
            case 1:
                if (!bookList.isEmpty()) {

                    if (bookList.get(0) != null) {

                        bindBookDetail();
                    } else {
                        handleLoadError();
                    }
                } else {
                    handleLoadError();
                }
                break;
            case 4:
                if (!bookList.isEmpty()) {

                    if (bookList.get(0) != null) {

                        bindBookDetail();
                    } else {
                        handleLoadError();
                    }
                } else {
                    handleLoadError();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Sets up the inflow codes for the first display, and only when StorageConfig.enabledH is set.
     * Magazine modes take both codes from the latest issue and send bindCode 2. Mode 1 sends
     * bindCode 0, and mode 4 sends nothing here.
     */
    private void prepareCodes() {
        if (!StorageConfig.enabledH) {
            return;
        }

        if (mediaType == 2 || mediaType == 3) {
            magazineHeadCode = magazineResult.getResult().get(0).getLatestIssueInfo().getHeadCode();
            currentCode = magazineResult.getResult().get(0).getLatestIssueInfo().getCode();
            loadDetailRequests(2);
        } else if (mediaType == 1) {
            currentCode = bookList.get(0).getCode();
            loadDetailRequests(0);
        }

    }

    /**
     * Type 4 opens the path through openUrl. Every other type goes to DeepLinkHandler's default
     * opener, using the same spiceManager.
     */
    private void openUrlOrLink(int types, String byParam, String desc) {
        if (!(types == 4)) {
            DeepLinkHandler.openDeepLinkDefault(byParam, null, 0, getActivity(), spiceManager, types, false);
        } else {
            openUrl(byParam, desc);
        }
    }

    /**
     * Sends one or two inflow requests chosen by bindCode, then moves currentCode and
     * magazineHeadCode on to the new item. Nothing is sent unless enabledH is set, and bindCode
     * values other than 0 to 4 send nothing.
     */
    private void loadDetailRequests(int bindCode) {

        if (!StorageConfig.enabledH) {
            return;
        }

        // The user code is only sent when logged in
        String userCode = "";
        // Login is checked through app.auth.SessionManager, while the id is read from the ookbeeme
        // SessionManager. When logged out, userCode stays an empty string.
        if (SessionManager.getInstance().isLoggedIn()) {
            userCode = String.valueOf(melnevex.lib.ookbeeme.service.SessionManager.getInstance().getSession().getUser().getToken().getUserId());
        }

        // The head code and code of the item now in bookList are read before any branch, so
        // bindCode 3 can send both pairs.
        String childCode = bookList.get(0).getHeadCode();
        String pageCode = bookList.get(0).getCode();

        // bindCode 0 sends currentCode alone. 1 and 4 send the new code with the previous
        // currentCode and then advance it. 2 sends the head and current codes separately. 3 sends
        // the head pair and the code pair and advances both. For example, with currentCode "A" and
        // new item "B", bindCode 4 sends (B, A) and leaves currentCode "B".
        if (bindCode == 0) {
            executeRequest(CartManager.getInstance().getCartRequest().buildInflowRequest(currentCode, null, userCode));

        } else if (bindCode == 1) {
            executeRequest(CartManager.getInstance().getCartRequest().buildInflowRequest(pageCode, currentCode, userCode));
            currentCode = pageCode;

        } else if (bindCode == 2) {
            executeRequest(CartManager.getInstance().getCartRequest().buildInflowRequest(magazineHeadCode, null, userCode));
            executeRequest(CartManager.getInstance().getCartRequest().buildInflowRequest(currentCode, null, userCode));

        } else if (bindCode == 3) {
            executeRequest(CartManager.getInstance().getCartRequest().buildInflowRequest(childCode, magazineHeadCode, userCode));
            executeRequest(CartManager.getInstance().getCartRequest().buildInflowRequest(pageCode, currentCode, userCode));

            magazineHeadCode = childCode;
            currentCode = pageCode;

        } else if (bindCode == 4) {
            executeRequest(CartManager.getInstance().getCartRequest().buildInflowRequest(pageCode, currentCode, userCode));

            currentCode = pageCode;
        }

    }

    /**
     * Fire-and-forget: both listener methods are empty, so neither a result nor a failure reaches
     * the screen.
     */
    private void executeRequest(com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<Object> request) {

        spiceManager.execute(request, new RequestListener<Object>() {
            @Override
            public void onRequestFailure(SpiceException exception) {
            }

            @Override
            public void onRequestSuccess(final Object result) {
            }
        });
    }

    /**
     * A null list counts as not EPUB. Otherwise the first media type decides, through
     * getMediaFormat.
     */
    private boolean isEpubMedia(List<Integer> list) {
        return list != null && getMediaFormat(list).equals("EPUB");
    }

    /*
     * Binder Methods
     */
    private void bindBookDetail() {
        // Binds the book layout from bookList.get(0). isEpub is worked out again on every bind,
        // because the item may have changed since the last one.
        isEpub = isEpubMedia(bookList.get(0).getSublistSupportedMediaInfo());

        // Runs only on the first bind after a reset, so rebinding after a selection or a parent
        // swap does not repeat these requests. refreshDetail clears the flag to force a full
        // reload.
        if (!isDataLoaded) {
            loadWidgetSection();
            loadIssueList();
            loadRelatedBooks();
            loadRatings();

            playbackHelper = new ShareHelper(getActivity(), bookList.get(0), mediaType);
            isDataLoaded = true;
        }

        // Rows are drawn only if a rating summary is already held, and updateRating draws them
        // again when loadRatings returns. The total is the sum of the five star counts: for
        // example, 3+0+1+4+2 shows "10 Ratings".
        if (ratingInfo != null) {
            int totalRating = ratingInfo.getRate1() + ratingInfo.getRate2()
                    + ratingInfo.getRate3() + ratingInfo.getRate4() + ratingInfo.getRate5();

            detailView.setPublisherName(totalRating + " Ratings");
            detailView.setReviewScore(ratingInfo.getOverallRating());
            detailView.setSizeText(totalRating + " Ratings");
            detailView.setRatingText(ratingInfo.getRate1() + " Ratings");
            detailView.setCountText(ratingInfo.getRate2() + " Ratings");
            detailView.setDateText(ratingInfo.getRate3() + " Ratings");
            detailView.setLengthText(ratingInfo.getRate4() + " Ratings");
            detailView.setPagesText(ratingInfo.getRate5() + " Ratings");
            detailView.setAverageRating(ratingInfo.getOverallRating());
        }

        bookList.get(0).getPrintListPriceCurrency();
        float printPrice = bookList.get(0).getPrintListPrice();

        // Sale price search, where -1 means none found. With customRoot "AISWEB_TH", the first
        // entry with the web method code wins, then the first with the second code. Otherwise the
        // first entry whose method equals customRoot wins. If nothing matched, a "FREE" entry sets
        // the price to 0.
        if (priceList.size() != 0) {
            float salePrice = -1;
            String currency = "";

            if (StorageConfig.customRoot.equals("AISWEB_TH")) {

                // check for web price
                for (int i = 0; i < priceList.size(); i++) {
                    if (priceList.get(i).getMethod().equals("WEB_TH")) {
                        salePrice = (float) priceList.get(i).getPrice();
                        currency = priceList.get(i).getCurrencyCode();
                        String priceText = String.format("%.02f", priceList.get(i).getPrice()) + " " + currency;
                        break;
                    }
                }

                // check for AIS
                if (salePrice == -1) {
                    for (int i = 0; i < priceList.size(); i++) {
                        if (priceList.get(i).getMethod().equals("AIS")) {
                            salePrice = (float) priceList.get(i).getPrice();
                            currency = priceList.get(i).getCurrencyCode();
                            String priceText = String.format("%.02f", priceList.get(i).getPrice()) + " " + currency;
                            break;
                        }
                    }
                }
            } else {

                // check for app
                for (int i = 0; i < priceList.size(); i++) {
                    if (priceList.get(i).getMethod().equals(StorageConfig.customRoot)) {
                        salePrice = (float) priceList.get(i).getPrice();
                        currency = priceList.get(i).getCurrencyCode();
                        String priceText = String.format("%.02f", priceList.get(i).getPrice()) + " " + currency;
                        break;
                    }
                }
            }

            // Free for everyone
            if (salePrice == -1) {
                for (int i = 0; i < priceList.size(); i++) {
                    if (priceList.get(i).getMethod().equals("FREE")) {
                        salePrice = 0;
                        currency = "";
                        break;
                    }
                }
            }

            // Price Comparison Layout
            if (salePrice < printPrice && salePrice != -1) {
                int percent = calculateDiscountPercent(printPrice, salePrice);
                String percentSave = "(You save " + percent + "%)";
                String messageDiscount = "* Saved " + percent + "% (" + String.format("%.02f", printPrice - salePrice) + " " + currency +
                        ") off the cover price (" + String.format("%.02f", printPrice) + " "
                        + currency + ")";
            }
        }

        // A missing or empty ISBN is shown as "N/A".
        String isbnCode = "";
        if (!(bookList.get(0).getISBN() == null)) {
            if (!bookList.get(0).getISBN().isEmpty()) {
                isbnCode = bookList.get(0).getISBN();
            } else
                isbnCode = "N/A";
        } else
            isbnCode = "N/A";

        // Sets the action button from ownership and remaining copies, and starts the reservation
        // check that may change it later.
        bindPurchaseState();

        detailView.loadCoverImage(bookList.get(0).getCoverUrl());

        // The overall rank, primary category rank, secondary category rank and publisher are
        // passed in this order. Each boolean tells the view whether the text has a non-empty link,
        // and an empty name sends an empty text with no link.
        detailView.setPrimaryCategoryName(": #" + bookList.get(0).getBestSellerRank() + " Overall");
        if (bookList.get(0).getPrimaryCategoryName().isEmpty()) {
            detailView.setPublisherLinkText("", false);
        } else {
            boolean hasPrimCategory = !bookList.get(0).getPrimaryCategoryLink().isEmpty();
            detailView.setPublisherLinkText(": #" + bookList.get(0).getBestSellerPrimaryCateRank() + " in " + bookList.get(0).getPrimaryCategoryName(), hasPrimCategory);
        }

        if (bookList.get(0).getSecondaryCategoryName().isEmpty()) {
            detailView.setPrimaryCategoryText("", false);
        } else {
            boolean hasSecondaryCategory = !bookList.get(0).getSecondaryCategoryLink().isEmpty();
            detailView.setPrimaryCategoryText(": #" + bookList.get(0).getBestSellerSecondaryCateRank() + " in " + bookList.get(0).getSecondaryCategoryName(), hasSecondaryCategory);
        }

        if (bookList.get(0).getPublisher().isEmpty()) {
            detailView.setSecondaryCategoryText("", false);
        } else {
            boolean hasPublisher = !bookList.get(0).getPublisherLink().isEmpty();

            detailView.setSecondaryCategoryText(": " + bookList.get(0).getPublisher(), hasPublisher);
        }

        // With none of the interactive audio, image or video flags set, mode 4 shows the item type
        // and other modes show PDF or EPUB. Any flag set adds "+ Interactive Content" and passes
        // the three flags to the icon setters.
        if (bookList.get(0).getSupportInteractiveAudio() == 0 && bookList.get(0).getSupportInteractiveImage() == 0 && bookList.get(0).getSupportInteractiveVideo() == 0) {

            if (mediaType == 4) {
                detailView.setSubheaderText(": " + bookList.get(0).getType());
                detailView.updateIconLayout();
            } else {
                detailView.setSubheaderText(": " + getMediaFormat(bookList.get(0).getSublistSupportedMediaInfo()));
                detailView.resetIconLayout();
            }

        } else {

            if (mediaType == 4) {
                detailView.setSubheaderText(": " + bookList.get(0).getType() + " + Interactive Content");
            } else {
                detailView.setSubheaderText(": " + getMediaFormat(bookList.get(0).getSublistSupportedMediaInfo()) + " + Interactive Content");
            }

            detailView.setThirdIconVisible(bookList.get(0).getSupportInteractiveAudio());
            detailView.setSecondIconVisible(bookList.get(0).getSupportInteractiveImage());
            detailView.setFirstIconVisible(bookList.get(0).getSupportInteractiveVideo());
            detailView.updateIconLayout();

        }

        if (isbnCode == null) {
            detailView.setLanguage(": - ");
        } else {
            detailView.setLanguage(": " + isbnCode);
        }

        // Each detail row shows ": - " when its value is missing, which means null for text and 0
        // for counts and sizes. Sizes go through formatFileSize and get " MB" added: for example,
        // 2500000 shows "2.50 MB".
        if (bookList.get(0).getMelnevexSaleDate() == null) {
            detailView.setFileSize(": - ");
        } else {
            detailView.setFileSize(": " + bookList.get(0).getMelnevexSaleDate());
        }

        if (bookList.get(0).getPageCount() == 0) {
            detailView.setFormat(": - ");
        } else {
            detailView.setFormat(": " + bookList.get(0).getPageCount());
        }

        if (bookList.get(0).getCountry() == null) {
            detailView.setVersion(": - ");
        } else {
            detailView.setVersion(": " + bookList.get(0).getCountry());
        }

        if (bookList.get(0).getFileSize() == 0) {
            detailView.setCreditText(": - ");
        } else {
            detailView.setCreditText(": " + formatFileSize(bookList.get(0).getFileSize()) + " MB");
        }

        if (bookList.get(0).getLanguage() == null) {
            detailView.setRatingCountText(": - ");
        } else {
            detailView.setRatingCountText(": " + bookList.get(0).getLanguage());
        }

        if (bookList.get(0).getInteractiveSize() == 0) {
            detailView.setPageCountText(": - ");
        } else {
            detailView.setPageCountText(": " + formatFileSize(bookList.get(0).getInteractiveSize()) + " MB");
        }

        // Book modes use the issue name as the title. bindMagazineDetail uses the magazine name
        // instead.
        if (bookList.get(0).getIssueName() == null) {
            detailView.setTitle(" - ");
        } else {
            detailView.setTitle(bookList.get(0).getIssueName());
        }

        if (bookList.get(0).getSummary() == null) {
            detailView.setSynopsis(" - ");
        } else {
            detailView.setSynopsis(bookList.get(0).getSummary());
        }

        // The author link must be non-null, because isEmpty is called on it directly. The name is
        // shown with a link only when the link is non-empty.
        boolean hasAuthorLink = !bookList.get(0).getAuthorLink().isEmpty();
        detailView.setAuthorName(bookList.get(0).getAuthor(), hasAuthorLink);

        // Both tab labels are set here. bindMagazineDetail sets only the reviews tab label.
        detailView.setReviewsTabLabel(getResources().getString(R.string.other_titles_label));
        detailView.setDetailsTabLabel(getResources().getString(R.string.details_tab_label));

        // The favourite control is hidden for books and shown by bindMagazineDetail.
        detailView.setFavoriteVisible(false);

        // Availability text and the subscription banner are bound last. In mode 4 this also sets
        // the shared player's stream type.
        bindAvailability();

    }

    /**
     * Expects at least eight characters, read as two, two and four digit groups, so "12345678"
     * becomes "12/34/5678". null gives an empty string, and a shorter string throws
     * StringIndexOutOfBoundsException.
     */
    private String formatReturnDate(String returnDate) {
        if (returnDate == null)
            return "";

        String date = returnDate.substring(0, 2) + "/";
        date += returnDate.substring(2, 4) + "/";
        date += returnDate.substring(4, 8);

        return date;
    }

    /**
     * Same layout as bindBookDetail, but it skips related books, takes the title from the magazine
     * name and the synopsis from the magazine record, and shows a price row. When no per-method
     * price is held, the price comes from the subscription with the fewest issues.
     */
    private void bindMagazineDetail() {

        if (!isDataLoaded) {
            loadWidgetSection();
            loadIssueList();
            loadRatings();
            playbackHelper = new ShareHelper(getActivity(), bookList.get(0), mediaType);
            isDataLoaded = true;
        }

        // saveText and priceText are appended to the price row at the end. They stay empty when no
        // price is found.
        String saveText = "";
        String priceText = "";

        if (ratingInfo != null) {

            int totalRating = ratingInfo.getRate1() + ratingInfo.getRate2()
                    + ratingInfo.getRate3() + ratingInfo.getRate4() + ratingInfo.getRate5();

            detailView.setPublisherName(totalRating + " Ratings");
            detailView.setReviewScore(ratingInfo.getOverallRating());
            detailView.setSizeText(totalRating + " Ratings");
            detailView.setRatingText(ratingInfo.getRate1() + " Ratings");
            detailView.setCountText(ratingInfo.getRate2() + " Ratings");
            detailView.setDateText(ratingInfo.getRate3() + " Ratings");
            detailView.setLengthText(ratingInfo.getRate4() + " Ratings");
            detailView.setPagesText(ratingInfo.getRate5() + " Ratings");
            detailView.setAverageRating(ratingInfo.getOverallRating());

        }

        String printCurrency = bookList.get(0).getPrintListPriceCurrency();
        float printPrice = bookList.get(0).getPrintListPrice();
        // Every branch below sets salePrice: -1 stands for no price and 0 for free.
        float salePrice;

        if (priceList.size() != 0) {
            String currency2 = "";
            salePrice = -1;

            if (StorageConfig.customRoot.equals("AISWEB_TH")) {

                // check for web price
                for (int i = 0; i < priceList.size(); i++) {
                    if (priceList.get(i).getMethod().equals("WEB_TH")) {
                        salePrice = (float) priceList.get(i).getPrice();
                        currency2 = priceList.get(i).getCurrencyCode();
                        priceText = String.format("%.02f", priceList.get(i).getPrice()) + " " + currency2;
                        break;
                    }
                }

                // check for AIS
                if (salePrice == -1) {
                    for (int i = 0; i < priceList.size(); i++) {
                        if (priceList.get(i).getMethod().equals("AIS")) {
                            salePrice = (float) priceList.get(i).getPrice();
                            currency2 = priceList.get(i).getCurrencyCode();
                            priceText = String.format("%.02f", priceList.get(i).getPrice()) + " " + currency2;
                            break;
                        }
                    }
                }
            } else {
                // check for app
                for (int i = 0; i < priceList.size(); i++) {
                    if (priceList.get(i).getMethod().equals(StorageConfig.customRoot)) {
                        salePrice = (float) priceList.get(i).getPrice();
                        currency2 = priceList.get(i).getCurrencyCode();
                        priceText = String.format("%.02f", priceList.get(i).getPrice()) + " " + currency2;
                        break;
                    }
                }
            }

            // Free for everyone
            if (salePrice == -1) {
                for (int i = 0; i < priceList.size(); i++) {
                    if (priceList.get(i).getMethod().equals("FREE")) {
                        currency2 = "";
                        salePrice = 0;
                        break;
                    }
                }
            }

            // Price Comparison Layout
            if (salePrice < printPrice && salePrice != -1) {
                int percent = calculateDiscountPercent(printPrice, salePrice);
                saveText = "(You save " + percent + "%)";
                String messageDiscount = "* Saved " + percent + "% (" + String.format("%.02f", printPrice - salePrice) + " " + currency2 +
                        ") off the cover price (" + String.format("%.02f", printPrice) + " "
                        + currency2 + ")";
            }
        } else {
            // Fallback when there are no per-method prices. The subscription with the smallest
            // issue amount is chosen, keeping the first one on ties, and its prices for the
            // configured method are used. For example, subscriptions of 12, 6 and 6 issues pick
            // the first 6-issue one.
            List<AutoSubscriptionsInfo> subs = magazineResult.getResult().get(0).getSubListSubscriptions();

            // Get different Price according to payment method
            if (subs.size() != 0) {
                List<PriceInfo> priceInfos;
                int minSubAmount;

                if (StorageConfig.customRoot.equals("AISWEB_TH")) {

                    minSubAmount = subs.get(0).getIssueAmount();
                    priceInfos = subs.get(0).getSubListPricesByMethod("WEB_TH");

                    for (int j = 1; j < subs.size(); j++) {

                        if (minSubAmount > subs.get(j).getIssueAmount()) {
                            minSubAmount = subs.get(j).getIssueAmount();

                            priceInfos = subs.get(j).getSubListPricesByMethod("WEB_TH");
                        }

                    }

                } else {
                    // check for app
                    minSubAmount = subs.get(0).getIssueAmount();
                    priceInfos = subs.get(0).getSubListPricesByMethod(StorageConfig.customRoot);

                    for (int j = 1; j < subs.size(); j++) {

                        if (minSubAmount > subs.get(j).getIssueAmount()) {
                            minSubAmount = subs.get(j).getIssueAmount();

                            priceInfos = subs.get(j).getSubListPricesByMethod(StorageConfig.customRoot);
                        }

                    }
                }

                // The first price is the sale price. It is compared with the print price times the
                // issue count: print 50, 6 issues and sale 240 give a base of 300 and 20 percent
                // saved, and saveText reads " with 6 Issue Subscription ".
                if (priceInfos.size() != 0) {

                    salePrice = (float) priceInfos.get(0).getPrice();
                    String currency2 = priceInfos.get(0).getCurrencyCode();
                    priceText = String.format("%.02f", salePrice) + " " + currency2;

                    printPrice = bookList.get(0).getPrintListPrice();
                    float savePrice = minSubAmount * printPrice;

                    // Price Comparison Layout
                    int percent = calculateDiscountPercent(savePrice, salePrice);
                    saveText = " with " + minSubAmount + " Issue Subscription ";
                    String messageDiscount = "* Saved up to " + percent + "% (" + String.format("%.02f", savePrice - salePrice) + " " + currency2 +
                            saveText + String.format("%.02f", savePrice) + " "
                            + currency2 + ")";
                } else {
                    // The chosen subscription has no price for the method, so the row shows a
                    // dash.
                    salePrice = -1;
                }
            } else {
                salePrice = -1;
            }

        }

        String isbnCode = "";
        if (!(bookList.get(0).getISBN() == null)) {
            if (!bookList.get(0).getISBN().isEmpty()) {
                isbnCode = bookList.get(0).getISBN();
            } else
                isbnCode = "N/A";
        } else
            isbnCode = "N/A";

        bindPurchaseState();

        detailView.loadCoverImage(bookList.get(0).getCoverUrl());

        detailView.setPrimaryCategoryName(": #" + bookList.get(0).getBestSellerRank() + " Overall");
        if (bookList.get(0).getPrimaryCategoryName().isEmpty()) {
            detailView.setPublisherLinkText("", false);
        } else {
            boolean hasPrimCategory = !bookList.get(0).getPrimaryCategoryLink().isEmpty();
            detailView.setPublisherLinkText(": #" + bookList.get(0).getBestSellerPrimaryCateRank() + " in " + bookList.get(0).getPrimaryCategoryName(), hasPrimCategory);
        }

        if (bookList.get(0).getSecondaryCategoryName().isEmpty()) {
            detailView.setPrimaryCategoryText("", false);
        } else {
            boolean hasSecondaryCategory = !bookList.get(0).getSecondaryCategoryLink().isEmpty();
            detailView.setPrimaryCategoryText(": #" + bookList.get(0).getBestSellerSecondaryCateRank() + " in " + bookList.get(0).getSecondaryCategoryName(), hasSecondaryCategory);
        }

        if (bookList.get(0).getPublisher().isEmpty()) {
            detailView.setSecondaryCategoryText("", false);
        } else {
            boolean hasPublisher = !bookList.get(0).getPublisherLink().isEmpty();

            detailView.setSecondaryCategoryText(": " + bookList.get(0).getPublisher(), hasPublisher);
        }

        if (bookList.get(0).getSupportInteractiveAudio() == 0 && bookList.get(0).getSupportInteractiveImage() == 0 && bookList.get(0).getSupportInteractiveVideo() == 0) {

            if (mediaType == 4) {
                detailView.setSubheaderText(": " + bookList.get(0).getType());
                detailView.updateIconLayout();
            } else {
                detailView.setSubheaderText(": " + getMediaFormat(bookList.get(0).getSublistSupportedMediaInfo()));
                detailView.resetIconLayout();
            }

        } else {

            if (mediaType == 4) {
                detailView.setSubheaderText(": " + bookList.get(0).getType() + " + Interactive Content");
            } else {
                detailView.setSubheaderText(": " + getMediaFormat(bookList.get(0).getSublistSupportedMediaInfo()) + " + Interactive Content");
            }

            detailView.setThirdIconVisible(bookList.get(0).getSupportInteractiveAudio());
            detailView.setSecondIconVisible(bookList.get(0).getSupportInteractiveImage());
            detailView.setFirstIconVisible(bookList.get(0).getSupportInteractiveVideo());
            detailView.updateIconLayout();

        }

        // A sale price below the print price sends the print price to setDiscountText. Otherwise
        // setStrikePriceText shows it, or "N/A" when the print price is -1. A -1 sale price is
        // below any non-negative print price, so it takes the first branch.
        if (salePrice < printPrice) {

            detailView.setDiscountText(": " + String.format("%.02f", bookList.get(0).getPrintListPrice()) + " " + printCurrency);

        } else {
            if (printPrice == -1) {
                detailView.setStrikePriceText(": N/A");
            } else {
                detailView.setStrikePriceText(": " + String.format("%.02f", bookList.get(0).getPrintListPrice()) + " " + printCurrency);
            }

        }

        // Price row: 0 shows FREE, -1 shows a dash, and any other value shows priceText followed
        // by the saving note.
        if (salePrice == 0) {
            detailView.setPriceText(": FREE");
        } else if (salePrice == -1) {

            detailView.setPriceText(": " + "-");
        } else {
            detailView.setPriceText(": " + priceText + " " + saveText);
        }

        if (isbnCode == null) {
            detailView.setLanguage(": - ");
        } else {
            detailView.setLanguage(": " + isbnCode);
        }

        if (bookList.get(0).getMelnevexSaleDate() == null) {
            detailView.setFileSize(": - ");
        } else {
            detailView.setFileSize(": " + bookList.get(0).getMelnevexSaleDate());
        }

        if (bookList.get(0).getPageCount() == 0) {
            detailView.setFormat(": - ");
        } else {
            detailView.setFormat(": " + bookList.get(0).getPageCount());
        }

        if (bookList.get(0).getCountry() == null) {
            detailView.setVersion(": - ");
        } else {
            detailView.setVersion(": " + bookList.get(0).getCountry());
        }

        if (bookList.get(0).getFileSize() == 0) {
            detailView.setCreditText(": - ");
        } else {
            detailView.setCreditText(": " + formatFileSize(bookList.get(0).getFileSize()) + " MB");
        }

        if (bookList.get(0).getLanguage() == null) {
            detailView.setRatingCountText(": - ");
        } else {
            detailView.setRatingCountText(": " + bookList.get(0).getLanguage());
        }

        if (bookList.get(0).getInteractiveSize() == 0) {
            detailView.setPageCountText(": - ");
        } else {
            detailView.setPageCountText(": " + formatFileSize(bookList.get(0).getInteractiveSize()) + " MB");
        }

        if (bookList.get(0).getMagazineName() == null) {
            detailView.setTitle(" - ");
        } else {
            detailView.setTitle(bookList.get(0).getMagazineName());
        }

        // The synopsis comes from the magazine record, not the issue, so magazineResult must hold
        // a first entry here.
        if (magazineResult.getResult().get(0).getSummary() == null) {
            detailView.setSynopsis(" - ");
        } else {
            detailView.setSynopsis(magazineResult.getResult().get(0).getSummary());
        }

        boolean hasAuthorLink = !bookList.get(0).getAuthorLink().isEmpty();
        // The author slot shows the issue name, while the link flag still comes from the issue's
        // author link.
        detailView.setAuthorName(bookList.get(0).getIssueName(), hasAuthorLink);

        detailView.setReviewsTabLabel(getResources().getString(R.string.other_issues_label));
        detailView.setFavoriteVisible(true);
        bindAvailability();

    }

    /**
     * With copies remaining, the header shows their count. With none, an owned item shows
     * in-library. Otherwise it shows the reservation queue size and return date when reservations
     * exist, or unavailable with the return date.
     */
    private void bindAvailability() {

        if (bookList.get(0).getRemainingIssues() == 0) {

            if (isOwnedItem(bookList.get(0).getCode())) {

                detailView.setHeaderText(": " + getResources().getString(R.string.status_in_library));
            } else {
                if (bookList.get(0).getReserveCount() > 0)
                    detailView.setHeaderText(": " + getResources().getString(R.string.status_reserved_prefix) + " " + bookList.get(0).getReserveCount() + " "
                            + getResources().getString(R.string.status_queue_suffix) + " "
                            + getResources().getString(R.string.status_return_date) + " " + formatReturnDate(bookList.get(0).getReturnDate()));
                else
                    detailView.setHeaderText(": " + getResources().getString(R.string.status_unavailable) + " " + getResources().getString(R.string.status_return_date) + " " +
                            formatReturnDate(bookList.get(0).getReturnDate()));

            }

        } else {
            detailView.setHeaderText(": " + getResources().getString(R.string.status_remaining_prefix) + " " + bookList.get(0).getRemainingIssues() + " " + getResources().getString(R.string.status_remaining_suffix));
        }

        // The subscription banner follows the item's subscription flag.
        detailView.setBannerVisible(bookList.get(0).getIsSubscriptionRequire());

        // Mode 4 sets the shared player to the music stream here, before any sample is prepared,
        // so the setting applies when prepareSample runs.
        if (mediaType == 4) {
            getPlayer().setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
    }

    /**
     * Called by loadRatings when a rating summary arrives. It stores the summary, redraws the
     * rating rows, and shows the review-success toast once when a review post started this load.
     */
    public void updateRating(ItemRatingInfo data) {

        ratingInfo = data;
        bindRatings();
        if (isReviewPending == true) {
            FragmentNavigator.showToast(getActivity(), "Review Success", Toast.LENGTH_SHORT);
            isReviewPending = false;
        }
    }

    /**
     * Needs ratingInfo to be non-null. It fills the same rows, with the same sums, as the binders'
     * inline rating code.
     */
    private void bindRatings() {
        int totalRating = ratingInfo.getRate1() + ratingInfo.getRate2()
                + ratingInfo.getRate3() + ratingInfo.getRate4() + ratingInfo.getRate5();

        detailView.setPublisherName(String.valueOf(totalRating) + " Ratings");
        detailView.setReviewScore(ratingInfo.getOverallRating());
        detailView.setSizeText(String.valueOf(totalRating) + " Ratings");
        detailView.setRatingText(String.valueOf(ratingInfo.getRate1() + " Ratings"));
        detailView.setCountText(String.valueOf(ratingInfo.getRate2() + " Ratings"));
        detailView.setDateText(String.valueOf(ratingInfo.getRate3() + " Ratings"));
        detailView.setLengthText(String.valueOf(ratingInfo.getRate4() + " Ratings"));
        detailView.setPagesText(String.valueOf(ratingInfo.getRate5() + " Ratings"));
        detailView.setAverageRating(ratingInfo.getOverallRating());
    }

    /*
     * Model Methods
     */
    public void setMediaType(int mediaType) {
        // Must be set before onCreateView, because refreshContainer and every loader choose their
        // branch by this value.
        this.mediaType = mediaType;
    }

    public void setBookList(List<BookInfo> bookList) {
        // Keeps the caller's list object, so later clear and add calls in this class change that
        // same list.
        this.bookList = bookList;
    }

    /**
     * Sets the items, the banner widgets and the index of the widget the user came from. That
     * index also arms the repeat-click guard in onWidgetClicked.
     */
    public void setBookWidgetData(List<BookInfo> data, List<WidgetInfo> widgets, int selectedIdx) {
        bookList = data;
        this.widgetList = widgets;
        this.widgetIndex = selectedIdx;
    }

    /**
     * Empties all three issue lists, so the next loadIssueList searches again instead of
     * redrawing.
     */
    public void clearIssueLists() {
        otherIssues.clear();
        issueBooks.clear();
        issueList.clear();
    }

    public void setIssueList(List<MetaMagazineIssueInfo> issueList) {
        // Stores the search result object itself, and loadIssuesByCodes then reads its codes.
        this.issueList = issueList;
    }

    public void setItemCode(String code) {
        this.itemCode = code;
    }

    /**
     * Base-class hook with nothing to do here, since the view is built in onCreateView.
     */
    @Override
    protected void createContent() {

    }

    @Override
    protected String getScreenName() {
        // Screen name reported to the base class.
        return "shop-detail";
    }

    /**
     * Observer callback from the base class. Nothing here reacts to it.
     */
    @Override
    public void update(Observable o, Object arg) {

    }

    /**
     * Cached other issues are redrawn without a request. Otherwise book modes search meta books by
     * the item's author, and magazine modes list issues by head code. Either path may go on to
     * loadIssuesByCodes.
     */
    private void loadIssueList() {
        if (!otherIssues.isEmpty()) {
            showOtherIssues();
            return;
        }

        if (mediaType == 1 || mediaType == 4) {
            loadMetaBookIssues(bookList.get(0).getAuthor());
        } else {
            loadMetaMagazineIssues(bookList.get(0).getHeadCode());
        }
    }

    /**
     * Cached related items are redrawn without a request. Otherwise the first 40 items related to
     * the current code are requested and appended to relatedWidgets.
     */
    private void loadRelatedBooks() {
        if (!relatedWidgets.isEmpty()) {
            bindRelatedBooks();
            return;
        }
        ServiceHub.Companion.getInstance().getObServiceAPI().getRelatedBooks(
                0,
                40,
                bookList.get(0).getCode(),
                new ResultListener<ListBookRelateResult>() {
                    @Override
                    public void onSuccess(ListBookRelateResult result) {
                        handleSuccess(result);
                    }

                    @Override
                    public void onNotModified(ListBookRelateResult result) {
                        handleNotModified(result);
                    }

                    private void handleSuccess(ListBookRelateResult result) {
                        // A null result leaves the section empty. Failures and not-modified
                        // replies do the same, and only API errors are logged.
                        if (result == null || result.getResult() == null)
                            return;

                        relatedWidgets.addAll(result.getResult());
                        bindRelatedBooks();
                    }

                    private void handleNotModified(ListBookRelateResult result) {
                    }

                    @Override
                    public void onFailure(String message) {
                    }

                    @Override
                    public void onApiError(ApiError error) {
                        Log.i(logTag, error.toString());
                    }
                }
        );
    }

    /**
     * Builds the widget once, and only while attached. It is then mounted in the view and given
     * the shared listener and the current related items on every call.
     */
    private void bindRelatedBooks() {
        if (relatedBooksWidget == null) {
            if (getActivity() == null)
                return;
            relatedBooksWidget = new TopSellerView2(getActivity(), mediaType);
        }
        detailView.showDetails(relatedBooksWidget);
        detailView.showReviewsTab();
        relatedBooksWidget.setListener(bookActionListener);
        relatedBooksWidget.setBooks(relatedWidgets);
    }

    // Magazine or book issues
    private void loadMetaBookIssues(String authorName) {
        // Searches up to 40 meta books by author name, and the results become issueList.
        ServiceHub.Companion.getInstance().getObServiceAPI().searchMetaBooks(
                authorName,
                0,
                40,
                new ResultListener<MetaBookRequestResult>() {
                    @Override
                    public void onSuccess(MetaBookRequestResult result) {
                        handleSuccess(result);
                    }

                    @Override
                    public void onNotModified(MetaBookRequestResult result) {
                        handleNotModified(result);
                    }

                    private void handleSuccess(MetaBookRequestResult result) {
                        List<MetaMagazineIssueInfo> dataList = new ArrayList<>();
                        dataList = result.getResult();
                        setIssueList(dataList);

                        // Details are fetched only when there is another title. A single result
                        // equal to the current code leaves nothing to show, so the dialog is
                        // dismissed and the tab cleared. For example, results [X] with current X
                        // clear the tab, while [Y] or [X, Y] fetch details.
                        if (!dataList.isEmpty()) {

                            if (dataList.size() == 1) {
                                if (!dataList.get(0).getCode().equals(bookList.get(0).getCode())) {
                                    loadIssuesByCodes();
                                } else {
                                    if (loadingDialog != null)
                                        loadingDialog.dismiss();

                                    detailView.clearTabContents();
                                }
                            } else {
                                loadIssuesByCodes();

                            }

                        } else {
                            if (loadingDialog != null)
                                loadingDialog.dismiss();
                            detailView.clearTabContents();
                        }
                    }

                    private void handleNotModified(MetaBookRequestResult result) {
                    }

                    @Override
                    public void onFailure(String message) {
                    }

                    @Override
                    public void onApiError(ApiError error) {
                    }
                }
        );
    }

    private void loadMetaMagazineIssues(String headCode) {
        // Same flow as the book search, but it lists up to 20 issues by head code. When there is
        // no other issue, it neither dismisses the loading dialog nor clears the tab.
        ServiceHub.Companion.getInstance().getObServiceAPI().getMetaMagazineIssue(headCode, 0, 20, new ResultListener<MetaMagazineIssueRequestResult>() {
            @Override
            public void onSuccess(MetaMagazineIssueRequestResult result) {
                handleSuccess(result);
            }

            @Override
            public void onNotModified(MetaMagazineIssueRequestResult result) {
                handleNotModified(result);
            }

            private void handleSuccess(MetaMagazineIssueRequestResult result) {
                List<MetaMagazineIssueInfo> dataList = new ArrayList<>();

                dataList = result.getResult();

                setIssueList(dataList);

                if (!dataList.isEmpty()) {

                    if (dataList.size() == 1) {
                        if (!dataList.get(0).getCode().equals(bookList.get(0).getCode())) {
                            loadIssuesByCodes();
                        }
                    } else {
                        loadIssuesByCodes();
                    }
                }
            }

            private void handleNotModified(MetaMagazineIssueRequestResult result) {
            }

            @Override
            public void onFailure(String message) {
            }

            @Override
            public void onApiError(ApiError error) {
            }
        });
    }

    // Marks the item as reserved when it is in the user's reserve list.
    private void refreshBorrowState() {
        // Skipped when logged out. Each reserve-list entry whose book code matches the item
        // switches the button to the paid state. A 401 error is passed to the data provider's
        // onUnauthorized.
        if (SessionManager.getInstance().isLoggedIn()) {
            String userCode = SessionManager.getInstance().getSession().getToken().getNumericId();
            ServiceHub.Companion.getInstance().getTkShopAPI().getCurrentReservation(userCode, new ResultListener<ReserveListRequest>() {
                @Override
                public void onSuccess(ReserveListRequest result) {
                    handleSuccess(result);
                }

                @Override
                public void onNotModified(ReserveListRequest result) {
                    handleNotModified(result);
                }

                private void handleSuccess(ReserveListRequest result) {
                    BookInfo book = bookList.get(0);

                    for (ReserveItem item : result.getData().getItems()) {
                        if (item.getBookCode().equals(book.getCode())) {
                            detailView.showPaidState(isIssueContent(), isEpub, mediaType);
                        }
                    }
                }

                private void handleNotModified(ReserveListRequest result) {
                }

                @Override
                public void onApiError(ApiError error) {

                    if (error.getCode() == 401) {
                        AppStateHolder.getInstance().getDataProvider().onUnauthorized();
                    }
                }

                @Override
                public void onFailure(String message) {
                }
            });
        }
    }

    /**
     * The numeric id is read from the session without a login check, so a session must exist. On
     * success the downloaded state is shown. On an API error the button goes back to the purchased
     * state.
     */
    private void borrowBook(final String itemCode) {
        final LoadingDialogHelper loading = new LoadingDialogHelper(getActivity());
        loading.showMessage(false, getResources().getString(R.string.loading_message));
        String userCode = SessionManager.getInstance().getSession().getToken().getNumericId();
        ServiceHub.Companion.getInstance().getTkShopAPI().borrowBook(userCode, itemCode, new ResultListener<BookInfoRequest>() {
            @Override
            public void onSuccess(BookInfoRequest result) {
                handleSuccess(result);
            }

            @Override
            public void onNotModified(BookInfoRequest result) {
                handleNotModified(result);
            }

            private void handleSuccess(BookInfoRequest result) {
                loading.dismiss();
                if (result.getData().isSuccess()) {
                    Toast.makeText(getActivity(), "Borrow success", Toast.LENGTH_SHORT).show();
                    detailView.showDownloadedState();

                    // Opening waits for refreshWithCallback's callback, and then opens the item
                    // with isRead false. With no shelf fragment that callback never runs, so the
                    // book is not opened.
                    refreshWithCallback(new RefreshCallback() {
                        @Override
                        public void onComplete(boolean isRead) {

                            Log.d("read", "false");

                            openLibraryBook(itemCode, false);
                        }
                    });
                } else {

                    Toast.makeText(getActivity(), result.getData().getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            private void handleNotModified(BookInfoRequest result) {
            }

            @Override
            public void onApiError(ApiError error) {
                loading.dismiss();
                detailView.showPurchasedState(isIssueContent(), isEpub, mediaType);
                if (error.getCode() == 401) {
                    AppStateHolder.getInstance().getDataProvider().onUnauthorized();
                }
            }

            @Override
            public void onFailure(String message) {
            }
        });
    }

    /**
     * Returns a lent item. When runnable is given, it is told true on success and false on a
     * refused reply or an API error. On success the button shows the purchased state and the shelf
     * is refreshed, which then reloads this item's detail.
     */
    private void returnBook(String itemCode, final boolean showMessage, final RefreshCallback runnable) {
        final LoadingDialogHelper loading = new LoadingDialogHelper(getActivity());
        if (showMessage) {
            loading.showMessage(false, getResources().getString(R.string.loading_message));
        }

        String userCode = SessionManager.getInstance().getSession().getToken().getNumericId();
        TkAccountManager.Companion.getInstance().getService().returnItem(userCode, itemCode, new ResultListener<ReturnItemResponse>() {
            @Override
            public void onSuccess(ReturnItemResponse result) {
                handleSuccess(result);
            }

            @Override
            public void onNotModified(ReturnItemResponse result) {
                handleNotModified(result);
            }

            @Override
            public void onApiError(ApiError error) {
                loading.dismiss();
                detailView.showDownloadedState();
                if (error.getCode() == 401) {
                    AppStateHolder.getInstance().getDataProvider().onUnauthorized();
                }

                if (runnable != null) {
                    runnable.onComplete(false);
                }
            }

            private void handleSuccess(final ReturnItemResponse result) {

                loading.dismiss();
                if (result.getData().isSuccess()) {

                    if (runnable != null) {
                        runnable.onComplete(true);
                    }

                    if (showMessage) {
                        Toast.makeText(getActivity(), "Return success", Toast.LENGTH_SHORT).show();
                    }

                    detailView.showPurchasedState(isIssueContent(), isEpub, mediaType);

                    refreshWithCallback(null);

                } else {
                    if (runnable != null) {
                        runnable.onComplete(false);
                    }
                    Toast.makeText(getActivity(), result.getData().getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            private void handleNotModified(ReturnItemResponse result) {
            }

            @Override
            public void onFailure(String message) {
            }
        });
    }

    /**
     * Asks to read the item online. Success deactivates the shelf fragment, syncs the library from
     * the server, and opens the item with isRead true once the sync reports success. Any other
     * reply message is shown as a toast, except the one handled below.
     */
    public void readOnline(final String itemCode) {
        final LoadingDialogHelper loading = new LoadingDialogHelper(getActivity());
        loading.showMessage(false, getResources().getString(R.string.loading_message));
        String userCode = SessionManager.getInstance().getSession().getToken().getNumericId();
        ServiceHub.Companion.getInstance().getTkShopAPI().readNow(userCode, itemCode, new ResultListener<ClaimableItemRequest>() {

            @Override
            public void onSuccess(final ClaimableItemRequest result) {
                handleSuccess(result);
            }

            @Override
            public void onNotModified(ClaimableItemRequest result) {
                handleNotModified(result);
            }

            private void handleSuccess(final ClaimableItemRequest result) {
                loading.dismiss();

                if (result.getData().isSuccess()) {
                    if (tkFragment != null)
                        tkFragment.setActive(false);
                    Toast.makeText(getActivity(), "read online", Toast.LENGTH_SHORT).show();

                    AutoDownloadHelper.syncLibraryFromServer(getActivity(), new TaskLoader.Callback<Boolean>() {
                        @Override
                        public void onResult(Boolean success) {

                            if (success) {
                                Log.d("read", "true");
                                openLibraryBook(itemCode, true);
                            }
                        }
                    });

                } else {
                    String existsMessage = "This book already exist in your library.";

                    // Matching is on the exact server text, so only that exact wording opens the
                    // existing copy, with isRead false. Any other wording is shown as a toast.
                    if (result.getData().getMessage().equals(existsMessage)) {

                        Log.d("read", "false");
                        openLibraryBook(itemCode, false);
                    } else {
                        Toast.makeText(getActivity(), result.getData().getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

            }

            private void handleNotModified(ClaimableItemRequest result) {
            }

            @Override
            public void onApiError(ApiError error) {

                loading.dismiss();

                if (error.getCode() == 401) {
                    AppStateHolder.getInstance().getDataProvider().onUnauthorized();
                }

            }

            @Override
            public void onFailure(String message) {

            }

        });
    }

    /**
     * Looks the item up in the user's local library database, and shows a toast when it is
     * missing. Mode 4 plays it as an audio book. Other modes open it through CoverOpenDialog, with
     * its mature flag and the isRead flag.
     */
    private void openLibraryBook(String itemCode, boolean isRead) {
        final OrmUserLibraryDatabaseManager db = OrmUserLibraryDatabaseManager.getInstance(getActivity(), ServiceManager.getInstance().getStatus().getUserId());
        final UserLibraryInfo owned = db.getUserLibraryInfo(itemCode, false);
        if (owned == null) {
            Toast.makeText(getActivity(), "Unknown error cannot open this book", Toast.LENGTH_SHORT).show();
            return;
        }

        if (mediaType == 4) {

            playAudioBook(owned, isRead);

        } else {

            CoverOpenDialog dialog = new CoverOpenDialog(getActivity());
            dialog.openCover(getActivity(), owned, owned.isMatureContent(), isRead);
        }
    }

    /**
     * The session's numeric id is parsed as an int, so a non-numeric id throws
     * NumberFormatException. The audio user data is found or created and saved before the reader
     * starts.
     */
    private void playAudioBook(UserLibraryInfo userLibraryInfo, final boolean isRead) {

        int melnevexUserID = Integer.parseInt(SessionManager.getInstance().getSession().getToken().getNumericId());

        final ObAudioUserData userData = ObAudioUserData.findOrCreate(melnevexUserID, new AudioRetrieveLibraryInfo(userLibraryInfo), getActivity());
        userData.save(getActivity());

        AudioIssueReader audioReader = new AudioIssueReader(getActivity(), userLibraryInfo, new AudioPlayerListener() {
            @Override
            public void onFailed(int errorCode) {

                if (audioProgressDialog != null && audioProgressDialog.isShowing()) {
                    audioProgressDialog.dismiss();
                }
            }

            @Override
            public void onStarted(AudioBook audioBook) {
            }

            @Override
            public void onLoaded(final AudioBook audioBook) {

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ParentalControlPrefs.setPreference(getActivity(), audioBook.getIssueCode(), true);
                    }
                }).run();

            }

            @Override
            public void onReadyToPlay(final AudioBook audioBook) {

                // The progress dialog is dismissed as soon as the book is ready. Playback and the
                // player activity start 100 ms later, through a Handler on the current thread's
                // looper.
                if (audioProgressDialog != null && audioProgressDialog.isShowing()) {
                    audioProgressDialog.dismiss();
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        audioBook.setAsCurrent();

                        getAudioController().play(audioBook, DeviceInfo.getClientAgent());

                        Intent playerIntent = new Intent(getActivity(), PlaybackActivity.class);
                        // The isRead flag reaches the player activity as the "tk_readonline"
                        // extra.
                        playerIntent.putExtra("tk_readonline", isRead);
                        startActivity(playerIntent);

                    }
                }, 100);
            }

            // Always false, so the reader is never told to cancel.
            @Override
            public boolean isCancelled() {
                return false;
            }
        });

        // One progress dialog per fragment, reused across plays. reload starts the load that ends
        // in the callbacks above.
        if (audioProgressDialog == null) {
            audioProgressDialog = new LoadingDialogHelper(getActivity());
        }
        audioProgressDialog.showMessage(true, getString(R.string.audio_loading_message));

        audioReader.reload();
    }

    // Sync item from server for library.
    private void refreshWithCallback(final RefreshCallback runnable) {
        // With no shelf fragment, nothing is refreshed and runnable is never called. Modes 2, 3
        // and 4 reload the shelf and then fetch the issue again by issue code. Mode 1 refreshes
        // the shelf and then fetches the book again by code. runnable is called before that fetch
        // starts.
        if (tkFragment == null)
            return;

        if (mediaType == 2 || mediaType == 4 || mediaType == 3) {

            tkFragment.reloadWithCallback(new RefreshCallback() {
                @Override
                public void onComplete(boolean isSuccess) {
                    if (runnable != null) {
                        runnable.onComplete(isSuccess);
                    }

                    loadIssueDetail(bookList.get(0).getIssueCode());
                }
            });
        } else {
            if (mediaType == 1) {
                tkFragment.refreshWithCallback(new RefreshCallback() {
                    @Override
                    public void onComplete(boolean isSuccess) {
                        if (runnable != null) {
                            runnable.onComplete(isSuccess);
                        }

                        fetchBookDetail(bookList.get(0).getCode());
                    }
                });
            }

        }
    }

    /**
     * On success the button shows the paid state. An API error shows the free state, and a plain
     * failure only dismisses the dialog.
     */
    private void reserveBook(String itemCode) {

        final LoadingDialogHelper loading = new LoadingDialogHelper(getActivity());
        loading.showMessage(false, getResources().getString(R.string.loading_message));
        String userCode = SessionManager.getInstance().getSession().getToken().getNumericId();
        ServiceHub.Companion.getInstance().getTkShopAPI().reserveBook(userCode, itemCode, new ResultListener<ItemClaimRequest>() {
            @Override
            public void onSuccess(ItemClaimRequest result) {
                handleSuccess(result);
            }

            @Override
            public void onNotModified(ItemClaimRequest result) {
                handleNotModified(result);
            }

            private void handleSuccess(ItemClaimRequest result) {
                loading.dismiss();
                if (result.getData().isSuccess()) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.reserve_success), Toast.LENGTH_SHORT).show();
                    detailView.showPaidState(isIssueContent(), isEpub, mediaType);
                } else {
                    Toast.makeText(getActivity(), result.getData().getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            private void handleNotModified(ItemClaimRequest result) {
            }

            @Override
            public void onApiError(ApiError error) {
                loading.dismiss();
                detailView.showFreeState(isIssueContent(), isEpub, mediaType);
                if (error.getCode() == 401) {
                    AppStateHolder.getInstance().getDataProvider().onUnauthorized();
                }
            }

            @Override
            public void onFailure(String message) {
                loading.dismiss();
            }
        });

    }

    /**
     * Success refreshes the shelf, which fetches the item again and redraws its state. Errors
     * leave the button as it was.
     */
    private void cancelReserve(String itemCode) {
        final LoadingDialogHelper loading = new LoadingDialogHelper(getActivity());
        loading.showMessage(false, getResources().getString(R.string.loading_message));
        String userCode = SessionManager.getInstance().getSession().getToken().getNumericId();
        ServiceHub.Companion.getInstance().getTkShopAPI().cancelReservation(userCode, itemCode, new ResultListener<ItemClaimRequest>() {
            @Override
            public void onSuccess(ItemClaimRequest result) {
                handleSuccess(result);
            }

            @Override
            public void onNotModified(ItemClaimRequest result) {
                handleNotModified(result);
            }

            private void handleSuccess(ItemClaimRequest result) {
                loading.dismiss();
                if (result.getData().isSuccess()) {
                    Toast.makeText(getActivity(), "Cancel Reserve success", Toast.LENGTH_SHORT).show();
                    refreshWithCallback(null);
                } else {
                    Toast.makeText(getActivity(), result.getData().getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            private void handleNotModified(ItemClaimRequest result) {
            }

            @Override
            public void onApiError(ApiError error) {
                loading.dismiss();
                if (error.getCode() == 401) {
                    AppStateHolder.getInstance().getDataProvider().onUnauthorized();
                }
            }

            @Override
            public void onFailure(String message) {
                loading.dismiss();
            }
        });
    }

    /**
     * True only in mode 1. It is passed as the first flag of the view's button-state methods.
     */
    private boolean isIssueContent() {

        return mediaType == 1;
    }

    /**
     * Builds the banner from widgetList once. A null widget list skips it and leaves
     * hasLoadedWidgets false, so a later bind can try again.
     */
    private void loadWidgetSection() {

        if (!hasLoadedWidgets && widgetList != null) {
            hasLoadedWidgets = true;
            TopSellerView2 topSellerView2 = new TopSellerView2(getActivity(), mediaType);
            topSellerView2.setListener(bookActionListener);
            topSellerView2.setBooks(widgetList);
            detailView.showDelayedBanner(topSellerView2);
        }
    }

    /**
     * Builds the other-issues widget once, while attached. It then mounts it in the view and feeds
     * it otherIssues on every call.
     */
    private void showOtherIssues() {
        if (topSellerWidget == null) {
            if (getActivity() == null)
                return;
            topSellerWidget = new TopSellerView(getActivity(), mediaType);
        }
        detailView.showReviews(topSellerWidget);
        detailView.showDetailsTab();
        topSellerWidget.setListener(bookActionListener);
        topSellerWidget.setBooks(otherIssues);
    }

    /**
     * Fetches full records for every code in issueList, adds them to issueBooks in issueList
     * order, then copies issueBooks into otherIssues and shows them. Modes 1 and 4 fetch books,
     * and the other modes fetch magazine issues.
     */
    private void loadIssuesByCodes() {

        final List<String> issueCodes = new ArrayList<>();
        issueCodes.clear();
        for (int i = 0; i < issueList.size(); i++) {
            issueCodes.add(issueList.get(i).getCode());
        }

        // An empty issue list sends no request.
        if (issueCodes.size() == 0)
            return;

        if (mediaType != 1 && mediaType != 4) {
            ServiceHub.Companion.getInstance().getObServiceAPI().getMagazineIssues(issueCodes, new ResultListener<MagazineIssueRequestResult>() {
                @Override
                public void onSuccess(MagazineIssueRequestResult result) {
                    handleSuccess(result);
                }

                @Override
                public void onNotModified(MagazineIssueRequestResult result) {
                    handleNotModified(result);
                }

                private void handleSuccess(MagazineIssueRequestResult result) {
                    List<BookInfo> dataList;

                    dataList = new ArrayList<>();

                    dataList = result.getResult();

                    // Each code takes its first match out of the response list, so a code with no
                    // match is skipped. For example, codes [A, B, C] with response [C, A] give
                    // issueBooks [A, C].
                    for (int i = 0; i < issueCodes.size(); i++) {

                        for (int j = 0; j < dataList.size(); j++) {
                            if (dataList.get(j).getCode().equals(issueCodes.get(i))) {
                                issueBooks.add(dataList.get(j));
                                dataList.remove(j);
                                break;
                            }
                        }
                    }

                    // otherIssues and issueBooks are appended to, not replaced. clearIssueLists or
                    // the search handler empties them before a new item's issues arrive.
                    otherIssues.addAll(issueBooks);

                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                    showOtherIssues();

                }

                @Override
                public void onFailure(String message) {
                }

                @Override
                public void onApiError(ApiError error) {
                }

                private void handleNotModified(MagazineIssueRequestResult result) {
                }
            });
        } else {
            ServiceHub.Companion.getInstance().getObServiceAPI().getBooksByCodes(issueCodes, new ResultListener<BookRequestResult>() {
                @Override
                public void onSuccess(BookRequestResult result) {
                    handleSuccess(result);
                }

                @Override
                public void onNotModified(BookRequestResult result) {
                    handleNotModified(result);
                }

                @Override
                public void onFailure(String message) {
                    // A transport failure shows its message as a toast. The loading dialog stays
                    // open until another handler dismisses it.
                    Toast.makeText(getActivity(), "token " + message, Toast.LENGTH_SHORT).show();
                }

                private void handleSuccess(BookRequestResult result) {
                    List<BookInfo> dataList;
                    dataList = new ArrayList<>();
                    dataList = result.getResult();

                    for (int i = 0; i < issueCodes.size(); i++) {

                        for (int j = 0; j < dataList.size(); j++) {
                            if (dataList.get(j).getCode().equals(issueCodes.get(i))) {

                                issueBooks.add(dataList.get(j));
                                dataList.remove(j);
                                break;
                            }
                        }
                    }

                    otherIssues.addAll(issueBooks);

                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                    showOtherIssues();

                }

                @Override
                public void onApiError(ApiError error) {

                    if (loadingDialog != null)
                        loadingDialog.dismiss();

                }

                private void handleNotModified(BookRequestResult result) {
                }
            });
        }

    }

    /**
     * Requests a page of review chat for itemCode, with chat type 1 in mode 1 and 2 otherwise. The
     * cache key joins itemCode, start, count and type: item "X", start 0, count 5 and type 1 end
     * the key in "X051". Each page is cached for CacheDuration.DEFAULT.
     */
    private void loadReviewChat(int start, int count, final boolean isLoadMore) {
        int type = this.mediaType;
        int chatType = 1;
        if (type != 1) {
            chatType = 2;
        }
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestItemChat(itemCode, start, count, chatType);
        spiceManager.execute(request, "key_detail_get_review_chat" + itemCode + start + count + chatType, CacheDuration.DEFAULT,
                new RequestListener() {
                    @Override
                    public void onRequestSuccess(Object result) {
                        handleResult((ItemChatRequestResult) result);
                    }

                    private void handleResult(ItemChatRequestResult result) {
                        // The response goes to the view. The first page redraws the list, and
                        // later pages add their entries below it.
                        detailView.setReviews(result);
                        if (!isLoadMore) {
                            detailView.refreshReviews();
                        } else {
                            detailView.addReviewViews();
                        }
                    }

                    @Override
                    public void onRequestFailure(SpiceException exception) {
                    }
                });
    }

    private void showShareDialog() {

        // Opens the share dialog with the localized title, shareUrl and the current mode.
        ShareDialog shareDialog = new ShareDialog(getActivity());
        shareDialog.show(getActivity().getResources().getString(R.string.share_title), shareUrl, mediaType);
    }

    private void shareContent(String typeShare) {

        showShareDialog();
    }

    /**
     * Used inside confirm messages. Mode 1 gives " <issue name> ", mode 2 gives " <magazine> -
     * <issue> ", and other modes an empty string, so the message runs straight into the question
     * suffix.
     */
    private String getSubtitle() {
        String subTitle = "";
        if (mediaType == 1)
            subTitle = " " + bookList.get(0).getIssueName() + " ";
        else if (mediaType == 2)
            subTitle = " " + bookList.get(0).getMagazineName() + " - " + bookList.get(0).getIssueName() + " ";
        return subTitle;
    }

    private void addToLibrary() {
        // Nothing happens without a code or a shelf fragment, and bookList must not be empty.
        if (bookList.get(0) == null || bookList.get(0).getCode() == null || tkFragment == null)
            return;
        BookInfo currentBook = bookList.get(0);
        // Adds the item as a sample unless the shelf already holds it as one. Either way, an
        // OK-only alert follows.
        if (!tkFragment.isSampleItem(currentBook.getCode())) {
            AutoDownloadHelper.addSampleIssue(FragmentTabs.currentActivity, currentBook.parseToSampleMagazineIssueInfo());

            AlertHelper.show(getActivity(), false,
                    getResources().getString(R.string.sample_added_title),
                    getResources().getString(R.string.sample_added_message),
                    getResources().getString(R.string.ok),
                    null,
                    true,
                    true,
                    null,
                    null);
        } else {

            AlertHelper.show(getActivity(), false,
                    getResources().getString(R.string.sample_exists_title),
                    getResources().getString(R.string.sample_exists_prefix) + " \"" + currentBook.getMagazineName() + "\" " + getResources().getString(R.string.sample_exists_suffix),
                    getResources().getString(R.string.ok),
                    null,
                    true,
                    true,
                    null,
                    null);

        }
    }

    // Follow Actions
    private void followAction(int type, View view, String authorCode, String authorName, int bookCode) {
        // The user id comes from the ookbeeme session without a login check. Selection 1 goes to
        // the list loader, 2 to followers, 3 to following and 4 to recent, and any other code does
        // nothing. Every follow passes isClicked true.
        int userCode = melnevex.lib.ookbeeme.service.SessionManager.getInstance().getSession().getUser().getToken().getUserId();

        if (type == 1) {
            followFromList(bookCode, view, type, authorCode, authorName, true, userCode);

        } else if (type == 2) {
            followFromFollowers(bookCode, view, type, authorCode, authorName, true, userCode);

        } else if (type == 4) {
            followFromRecent(bookCode, view, type, authorCode, authorName, true, userCode);

        } else if (type == 3) {
            followFromFollowing(bookCode, view, type, authorCode, authorName, true, userCode);

        }
    }

    private void unfollowAction(int type, View view, String authorCode, String authorName, int bookCode) {
        // Mirror of followAction with isClicked false. Selection 1 goes to suggestions, 2 to
        // count, 3 to status and 4 to summary, and other codes do nothing.
        int userCode = melnevex.lib.ookbeeme.service.SessionManager.getInstance().getSession().getUser().getToken().getUserId();

        if (type == 1) {
            unfollowFromSuggestions(bookCode, view, type, authorCode, authorName, false, userCode);

        } else if (type == 2) {
            unfollowFromCount(bookCode, view, type, authorCode, authorName, false, userCode);
        } else if (type == 4) {
            unfollowFromSummary(bookCode, view, type, authorCode, authorName, false, userCode);
        } else if (type == 3) {
            unfollowFromStatus(bookCode, view, type, authorCode, authorName, false, userCode);
        }
    }

    private void showIssueListDialog() {
        // Needs at least one entry in issueBooks, or get(0) throws. For books (mode 1) the fragment
        // has no selection listener; in other modes, picking an issue loads its detail and closes
        // popupDialog when it is set.
        getTracker().trackBackIssueViewed(issueBooks.get(0).getMagazineName(), issueBooks.get(0).getIssueCode());
        // Mode 1 keys the list by the author's name, and other modes key it by head code.
        BackIssueFragment backIssueFragment = mediaType == 1
                ? new BackIssueFragment(issueBooks, mediaType, issueBooks.get(0).getAuthor(), magazineResult, null)
                : new BackIssueFragment(issueBooks, mediaType, issueBooks.get(0).getHeadCode(), magazineResult, new BookSelectListener() {
            @Override
            public void onBookSelected(BookInfo info) {
                loadIssueDetail(info.getIssueCode());
                if (popupDialog != null) {
                    popupDialog.dismiss();
                }
            }
        });
        // The title comes from FragmentTabs.currentActivity's resources. The search button opens a
        // SearchFragment inside the dialog's own child fragment manager.
        final String title = FragmentTabs.currentActivity.getResources().getString(R.string.other_issues_label);
        FragmentTransaction trans = getFragmentManager().beginTransaction();
        trans.setTransition(4097);
        final DetailDialogFragment contentDialog = DetailDialogFragment.newInstance();
        contentDialog.setColor(R.color.header_background, true);
        contentDialog.setDetailView(backIssueFragment);
        contentDialog.setTitle(title);
        contentDialog.setSearchEnabled(true);
        contentDialog.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new SearchFragment(title, true).show(contentDialog.getChildFragmentManager(), "");
            }
        });
        // Shown through a transaction from this fragment's manager, with DialogFragment.show
        // committing it.
        contentDialog.show(trans, "");
    }

    // helper methods
    private int calculateDiscountPercent(float cover, float subPrice) {
        // Saving as a rounded percentage of the cover price. For example, cover 199 and price 149
        // give 5000/199, about 25.1, so 25.
        return Math.round(((cover - subPrice) * 100) / cover);
    }

    private String formatFileSize(double size) {
        // Divides by 1,000,000 and prints two decimals with DecimalFormat's default half-even
        // rounding, so 1234567 gives "1.23". The decimal separator follows the default locale.
        double mb = ((size / 1000000));
        DecimalFormat df = new DecimalFormat("0.00");

        return df.format(mb);
    }

    /**
     * Only the first media type counts: 3 gives "EPUB", and any other value or an empty list gives
     * "PDF". A null list is not accepted, and isEpubMedia checks for it before calling.
     */
    private String getMediaFormat(List<Integer> types) {
        String format = "PDF";
        if (types.isEmpty()) {
            return "PDF";
        }
        return types.get(0).byteValue() == 3 ? "EPUB" : format;
    }

    /**
     * Keeps the response and makes its latest issue the only item, so the first result must exist.
     */
    private void setMagazineResult(MagazineRequestResult magazineResult) {
        this.magazineResult = magazineResult;
        bookList.clear();
        bookList.add(magazineResult.getResult().get(0).getLatestIssueInfo());
    }

    /**
     * Magazine entry point. The caller supplies the latest issue directly, along with the widgets
     * and the selected index.
     */
    public void setMagazineData(MagazineRequestResult data, BookInfo latestIssue, List<WidgetInfo> widgets, int selectedIdx) {
        magazineResult = data;
        bookList.clear();
        bookList.add(latestIssue);
        this.widgetList = widgets;
        this.widgetIndex = selectedIdx;
    }

    /**
     * Parses widget links by keyword. For magazine links, only text without "category", "issue" or
     * "pricelist" loads a magazine, using the id after "?id=". For book links, any rest without
     * "category" loads a book. "magazine" is checked first, so a link containing both words is
     * treated as a magazine.
     */
    private void handleDeepLink(String path) {

        if (path.contains("magazine")) {

            int startIndex = path.indexOf("magazine");
            // The +1 skips the separator character after the keyword.
            path = path.substring(startIndex + "magazine".length() + 1);
            if (path.contains("category")) {
                int resultIndex = path.indexOf("?id=");
                path = path.substring(resultIndex + "?id=".length());
            } else if (path.contains("issue") || path.contains("pricelist")) {
                int resultIndex = path.indexOf("?id=");
                path = path.substring(resultIndex + "?id=".length());
            } else {
                int resultIndex = path.indexOf("?id=");
                // Without "?id=", indexOf returns -1, so the cut starts at index 3 of the
                // remaining text.
                path = path.substring(resultIndex + "?id=".length());
                loadMagazineByCode(path);

            }
        } else if (path.contains("book")) {

            int startIndex = path.indexOf("book");
            path = path.substring(startIndex + "book".length() + 1);

            int resultIndex = path.indexOf("?id=");
            // For example, "/book/detail?id=123" leaves "detail?id=123" after the keyword, so the
            // code is "123" and a book is loaded.
            String deepCode = path.substring(resultIndex + "?id=".length());

            if (path.contains("category")) {
                int secondIndex = path.indexOf("?id=");
                path = path.substring(secondIndex + "?id=".length());

            } else if (path.contains("issue") || path.contains("pricelist")) {
                loadBookDetail(deepCode);

            } else {

                loadBookDetail(deepCode);

            }
        }

    }

    private void loadMagazineByCode(String magazineCode) {
        // itemCode is set first, so ratings and review chat follow the new magazine.
        setItemCode(magazineCode);
        loadMagazineDetail(magazineCode);
    }

    private void loadMagazineDetail(String magazineCode) {

        // An empty result, or a magazine with no latest issue, goes to handleLoadError. Otherwise
        // the latest issue becomes the item and refreshDetail rebinds from scratch. An API error
        // is shown as a toast.
        ServiceHub.Companion.getInstance().getObServiceAPI().getMagazine(magazineCode, new ResultListener<MagazineRequestResult>() {
            @Override
            public void onSuccess(MagazineRequestResult result) {
                handleSuccess(result);
            }

            @Override
            public void onNotModified(MagazineRequestResult result) {
                handleNotModified(result);
            }

            @Override
            public void onFailure(String message) {
                Toast.makeText(getActivity(), "token " + message, Toast.LENGTH_SHORT).show();
            }

            private void handleSuccess(MagazineRequestResult result) {

                if (result.getResult().size() == 0) {

                    handleLoadError();
                } else {
                    MagazineInfo data = result.getResult().get(0);

                    BookInfo latestInfo = data.getLatestIssueInfo();

                    if (latestInfo == null) {

                        handleLoadError();

                    } else {

                        setMagazineResult(result);
                        refreshDetail();

                    }

                }
            }

            @Override
            public void onApiError(ApiError error) {
                Toast.makeText(getActivity(), error.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }

            private void handleNotModified(MagazineRequestResult result) {
            }

        });
    }

    private void loadIssueDetail(String issueCode) {

        // The first returned issue replaces the item and everything is rebound. An empty result
        // goes to handleLoadError, and API errors are ignored.
        ServiceHub.Companion.getInstance().getObServiceAPI().getMagazineIssue(issueCode, new ResultListener<MagazineIssueRequestResult>() {
            @Override
            public void onSuccess(MagazineIssueRequestResult result) {
                handleSuccess(result);
            }

            @Override
            public void onNotModified(MagazineIssueRequestResult result) {
                handleNotModified(result);
            }

            @Override
            public void onFailure(String message) {
                Toast.makeText(getActivity(), "token " + message, Toast.LENGTH_SHORT).show();
            }

            private void handleSuccess(MagazineIssueRequestResult result) {

                if (result.getResult().size() == 0) {

                    handleLoadError();
                } else {

                    bookList.clear();
                    bookList.add(result.getResult().get(0));
                    refreshDetail();

                }

            }

            @Override
            public void onApiError(ApiError error) {
            }

            private void handleNotModified(MagazineIssueRequestResult result) {
            }
        });
    }

    private void loadRatings() {

        // Needs itemCode. The request is typed by mediaType, and the result goes through
        // updateRating.
        if (itemCode != null) {

            ServiceHub.Companion.getInstance().getObServiceAPI().getItemRating(mediaType, itemCode, new ResultListener<ItemRatingRequestResult>() {
                @Override
                public void onSuccess(ItemRatingRequestResult result) {
                    handleSuccess(result);
                }

                @Override
                public void onNotModified(ItemRatingRequestResult result) {
                    handleNotModified(result);

                }

                @Override
                public void onFailure(String message) {
                    Toast.makeText(getActivity(), "token " + message, Toast.LENGTH_SHORT).show();

                }

                private void handleSuccess(ItemRatingRequestResult result) {

                    Log.d("servicerating", "2");
                    updateRating(result.getResult());

                }

                @Override
                public void onApiError(ApiError error) {

                    Log.d("servicerating", "1");

                }

                private void handleNotModified(ItemRatingRequestResult result) {

                }
            });
        }
    }

    private void loadBookDetail(String bookCode) {

        // Deep-link path: itemCode is set before the fetch, so ratings follow the new book.
        setItemCode(bookCode);
        fetchBookDetail(bookCode);

    }

    private void fetchBookDetail(String bookCode) {
        // The whole result list becomes bookList, so its first element becomes the item. An empty
        // list goes to handleLoadError, and API errors are ignored.
        ServiceHub.Companion.getInstance().getObServiceAPI().getBookByCode(bookCode, new ResultListener<BookRequestResult>() {
            @Override
            public void onSuccess(BookRequestResult result) {
                handleSuccess(result);
            }

            @Override
            public void onNotModified(BookRequestResult result) {
                handleNotModified(result);
            }

            @Override
            public void onFailure(String message) {
                Toast.makeText(getActivity(), "token " + message, Toast.LENGTH_SHORT).show();

            }

            private void handleSuccess(BookRequestResult result) {

                if (result.getResult().size() == 0) {

                    handleLoadError();
                } else {

                    setBookList(result.getResult());
                    refreshDetail();

                }

            }

            @Override
            public void onApiError(ApiError error) {
            }

            private void handleNotModified(BookRequestResult result) {
            }

        });
    }

    private void refreshDetail() {
        // Full rebind for a new item. Clearing isDataLoaded makes the binder restart the section
        // loads. Clearing the tabs and issue lists keeps the old item's issues from being redrawn.
        isDataLoaded = false;
        detailView.clearTabContents();
        detailView.hideReviewContainer();
        clearIssueLists();
        refreshContainer();

    }

    private void bindPurchaseState() {

        // Sets the action button straight away. The reservation check that follows may switch it
        // to the paid state when it returns.
        updateAccessButton(bookList.get(0).getCode());

        refreshBorrowState();

        switch (mediaType) {
            default:
                return;
        }
    }

    private void updateAccessButton(String code) {

        // Owned items show the downloaded state. Otherwise, no remaining copies shows the free
        // state and any remaining copies shows the purchased state.
        if (isOwnedItem(code)) {
            detailView.showDownloadedState();
        } else {
            if (bookList.get(0).getRemainingIssues() == 0) {
                detailView.showFreeState(isIssueContent(), isEpub, mediaType);
            } else {
                detailView.showPurchasedState(isIssueContent(), isEpub, mediaType);
            }
        }
    }

    private void submitReview(String tags, String reviewText, int reviewRating) {
        // In mode 1 the review targets the item code, and in other modes the head code.
        String headCode = mediaType == 1 ? bookList.get(0).getCode() : bookList.get(0).getHeadCode();

        String userCode = String.valueOf(melnevex.lib.ookbeeme.service.SessionManager.getInstance().getSession().getUser().getToken().getUserId());

        ServiceHub.Companion.getInstance().getObServiceAPI().postReview(
                mediaType,
                headCode,
                userCode,
                reviewText,
                reviewRating,
                tags,
                new ResultListener<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody result) {
                        handleSuccess();
                    }

                    @Override
                    public void onNotModified(ResponseBody result) {
                    }

                    @Override
                    public void onFailure(String message) {
                        Toast.makeText(getActivity(), "token " + message, Toast.LENGTH_SHORT).show();
                    }

                    // The review list is cleared first. isReviewPending is then set and the
                    // ratings are reloaded, so updateRating shows the success toast when they
                    // arrive.
                    private void handleSuccess() {
                        onReviewPosted();
                        isReviewPending = true;
                        if (mediaType == 1) {
                            loadRatings();
                        } else {
                            loadRatings();
                        }

                    }

                    @Override
                    public void onApiError(ApiError error) {
                        Toast.makeText(getActivity(), "Fail", Toast.LENGTH_SHORT).show();

                    }
                }
        );
    }

    private void submitRating(String itemCode) {
        // Posts a chat entry for the current item's code, with the given item code and empty text.
        // Success reloads the first five review-chat entries.
        String headCode = mediaType == 1 ? bookList.get(0).getCode() : bookList.get(0).getCode();

        String userCode = String.valueOf(melnevex.lib.ookbeeme.service.SessionManager.getInstance().getSession().getUser().getToken().getUserId());
        ServiceHub.Companion.getInstance().getObServiceAPI().postChatMessage(
                mediaType,
                headCode,
                userCode,
                itemCode,
                "",
                new ResultListener<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody result) {
                        handleSuccess();
                    }

                    @Override
                    public void onNotModified(ResponseBody result) {
                    }

                    @Override
                    public void onFailure(String message) {
                        Toast.makeText(getActivity(), "token " + message, Toast.LENGTH_SHORT).show();
                    }

                    private void handleSuccess() {

                        loadReviewChat(0, 5, false);

                    }

                    @Override
                    public void onApiError(ApiError error) {
                        Toast.makeText(getActivity(), "Fail", Toast.LENGTH_SHORT).show();

                    }
                }
        );
    }

    private void onReviewPosted() {
        // Empties the view's review list after a review is posted.
        detailView.clearReviews();
    }

    /**
     * On success the view updates the clicked control (the alternate state for follows, the normal
     * state for unfollows), and FollowManager records the change and posts a sync event. On
     * failure the server message is shown when there is one.
     */
    private void handleFollowResult(RequestResult<UserFollowInfo> result, int bookCode, View view, int selection, String authorCode, String authorName, boolean isClicked) {
        if (result.isSuccess()) {
            if (isClicked) {

                detailView.setLoadingStateAlt(bookCode, view, isClicked);
            } else {
                detailView.setLoadingState(bookCode, view, isClicked);
            }
            FollowManager.getInstance().updateFollowByCode(selection, mediaType, authorCode, authorName, isClicked);
            FollowManager.getInstance().postSyncEvent();

        } else {
            if (result.getMessage() != null) {
                FragmentNavigator.showToast(getActivity(), result.getMessage(), Toast.LENGTH_SHORT);
            }
        }
    }

    // Follow networks
    private void followFromList(final int bookCode, final View view, final int selection, final String authorCode, final String authorName, final boolean isClicked, final int userCode) {
        // The follow loaders differ only in which status call they make. Each passes the author
        // code and user id, and sends its result to handleFollowResult with the same arguments.
        ServiceManager.getInstance().getStatus().loadFollowList(getActivity(), new UserDataLoader.ResultCallback<UserFollowInfo>() {
            @Override
            public void onResult(RequestResult<UserFollowInfo> result) {
                handleFollowResult(result, bookCode, view, selection, authorCode, authorName, isClicked);
            }
        }, authorCode, userCode);
    }

    private void followFromFollowers(final int bookCode, final View view, final int selection, final String authorCode, final String authorName, final boolean isClicked, final int userCode) {
        ServiceManager.getInstance().getStatus().loadFollowers(getActivity(), new UserDataLoader.ResultCallback<UserFollowInfo>() {
            @Override
            public void onResult(RequestResult<UserFollowInfo> result) {
                handleFollowResult(result, bookCode, view, selection, authorCode, authorName, isClicked);
            }
        }, authorCode, userCode);
    }

    private void followFromFollowing(final int bookCode, final View view, final int selection, final String authorCode, final String authorName, final boolean isClicked, final int userCode) {
        ServiceManager.getInstance().getStatus().loadFollowing(getActivity(), new UserDataLoader.ResultCallback<UserFollowInfo>() {
            @Override
            public void onResult(RequestResult<UserFollowInfo> result) {
                handleFollowResult(result, bookCode, view, selection, authorCode, authorName, isClicked);
            }
        }, authorCode, userCode);
    }

    private void followFromRecent(final int bookCode, final View view, final int selection, final String authorCode, final String authorName, final boolean isClicked, final int userCode) {
        ServiceManager.getInstance().getStatus().loadFollowRecent(getActivity(), new UserDataLoader.ResultCallback<UserFollowInfo>() {
            @Override
            public void onResult(RequestResult<UserFollowInfo> result) {
                handleFollowResult(result, bookCode, view, selection, authorCode, authorName, isClicked);
            }
        }, authorCode, userCode);
    }

    private void unfollowFromSuggestions(final int bookCode, final View view, final int selection, final String authorCode, final String authorName, final boolean isClicked, final int userCode) {
        ServiceManager.getInstance().getStatus().loadFollowSuggestions(getActivity(), new UserDataLoader.ResultCallback<UserFollowInfo>() {
            @Override
            public void onResult(RequestResult<UserFollowInfo> result) {
                handleFollowResult(result, bookCode, view, selection, authorCode, authorName, isClicked);
            }
        }, authorCode, userCode);
    }

    private void unfollowFromCount(final int bookCode, final View view, final int selection, final String authorCode, final String authorName, final boolean isClicked, final int userCode) {
        ServiceManager.getInstance().getStatus().loadFollowCount(getActivity(), new UserDataLoader.ResultCallback<UserFollowInfo>() {
            @Override
            public void onResult(RequestResult<UserFollowInfo> result) {
                handleFollowResult(result, bookCode, view, selection, authorCode, authorName, isClicked);
            }
        }, authorCode, userCode);
    }

    private void unfollowFromStatus(final int bookCode, final View view, final int selection, final String authorCode, final String authorName, final boolean isClicked, final int userCode) {
        ServiceManager.getInstance().getStatus().loadFollowStatus(getActivity(), new UserDataLoader.ResultCallback<UserFollowInfo>() {
            @Override
            public void onResult(RequestResult<UserFollowInfo> result) {
                handleFollowResult(result, bookCode, view, selection, authorCode, authorName, isClicked);
            }
        }, authorCode, userCode);
    }

    private void unfollowFromSummary(final int bookCode, final View view, final int selection, final String authorCode, final String authorName, final boolean isClicked, final int userCode) {
        ServiceManager.getInstance().getStatus().loadFollowSummary(getActivity(), new UserDataLoader.ResultCallback<UserFollowInfo>() {
            @Override
            public void onResult(RequestResult<UserFollowInfo> result) {
                handleFollowResult(result, bookCode, view, selection, authorCode, authorName, isClicked);
            }
        }, authorCode, userCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the result to the base class only, since no request code is handled here.
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Opens an audio catalog path through a new DeepLinkHandler that shares spiceManager.
     */
    public void openUrl(String param, String desc) {
        DeepLinkHandler handler = new DeepLinkHandler(getActivity(), spiceManager);
        handler.openAudioCatalogUrl(param, desc);
    }

    private void showSortDialog(String code, String name) {

        // The category list key is the link with ".sort" appended, so "cat/12" becomes
        // "cat/12.sort". A null link becomes "null.sort".
        String fullCode = code + ".sort";

        final BaseFragmentHost fragmentHost = new CategoryListFragment(mediaType, fullCode, true);
        FragmentTransaction trans = getFragmentManager().beginTransaction();
        trans.setTransition(4097);

        String dialogName = "";

        if (name == null) {
            dialogName = "";
        } else
            dialogName = name;

        // The anonymous dialog hosts the category list and is titled with the name, or with an
        // empty title when the name is null.
        new ActionDialogFragment(dialogName, true, true) {
            @Override
            protected BaseFragmentHost createContent2() {
                return fragmentHost;

            }

            @Override
            protected String getScreenName() {
                return "";
            }

            @Override
            protected void createContent() {
            }

            // This is the dialog's own refreshContainer override, not this fragment's. It opens a
            // search sheet in the dialog's child fragment manager.
            @Override
            public void refreshContainer() {
                new SearchFragment("", false).show(getChildFragmentManager(), "");
            }

            @Override
            public void update(Observable observable, Object o) {

            }

            @Override
            protected int getBackgroundColor() {
                // The dialog background uses the same header colour as the back-issue dialog.
                return getResources().getColor(R.color.header_background);

            }

        }.show(trans, "");

    }

    private void initProgressDialog() {
        // Created once, on the first onStart, and kept after that.
        if (progressDialog == null)
            progressDialog = new LoadingDialogHelper(getActivity());
    }

    private void toggleSamplePlayback() {
        // Flips isSamplePlaying and acts on the old value. If a sample was playing, it is stopped
        // and the ready indicator shown. If not, progress is shown and the sample prepared, and it
        // starts once it is ready.
        if (isSamplePlaying) {

            isSamplePlaying = false;
            stopSamplePlayback();
            detailView.showReadyIndicator();

        } else {
            isSamplePlaying = true;
            detailView.showLoadingProgress();
            prepareSample();
        }
    }

    private void stopSamplePlayback() {
        // Called by the toggle and by the music service through musicCallback. It returns the
        // indicator and the unlock state to idle and resets the player.
        detailView.showReadyIndicator();
        detailView.setUnlockAllState(false);

        resetPlayer();
    }

    private void startPlayback(MediaPlayer player) {
        // The indicator switches and the unlock state turns on just before the prepared player
        // starts.
        detailView.showRetryIndicator();
        detailView.setUnlockAllState(true);

        player.start();
    }

    public void resetPlayer() {
        // stop then reset returns the shared player to its idle state, so the next prepareSample
        // can set a new data source.
        getPlayer().stop();
        getPlayer().reset();
    }

    private MediaPlayer getPlayer() {
        // One MediaPlayer shared through MediaPlayerHolder, so stopping or resetting it here
        // affects every user of the holder.
        return MediaPlayerHolder.getInstance().getPlayer();
    }

    private void prepareSample() {
        try {
            // Sets the sample URL and starts asynchronous preparation. Any exception is printed,
            // and no playback starts.
            getPlayer().setDataSource(bookList.get(0).getSampleFileUrl());
            getPlayer().prepareAsync();
            Log.d("Audio.Sample", "Preparing");
            getPlayer().setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {

                    // When the music service exists, the sample player is attached to it with
                    // musicCallback, and whether music was playing is saved. Music is then paused
                    // and the sample started.
                    if (MusicService.getInstance() != null) {
                        MusicService.getInstance().attachPlayer(player, musicCallback);

                        if (MusicService.getInstance().isAudioPlaying()) {
                            isMusicPlaying = true;
                        } else {
                            isMusicPlaying = false;
                        }
                    }

                    MusicService.pauseIfPlaying();

                    startPlayback(player);
                }
            });
            getPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    // On completion the player is detached from the service, and music is resumed
                    // only if it was playing when the sample started.
                    if (MusicService.getInstance() != null) {
                        MusicService.getInstance().attachPlayer(null, musicCallback);
                    }

                    if (isMusicPlaying) {
                        MusicService.resumeIfNotPlaying();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
