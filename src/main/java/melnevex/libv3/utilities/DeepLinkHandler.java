/*
 * Routes a link string to a screen or an action. handleUrl sorts the link by substring tests in a
 * fixed order. Depending on the match, it starts an external viewer, passes an extracted id to the
 * host screen's ShopEventListener, opens a category list, loads a shop item into a detail dialog,
 * or redeems a promotion code. Shop loads use ServiceHub callbacks: they fill a shared
 * ShowDetailEbookFragment and then wrap it in a DetailDialogFragment. The static openDeepLink
 * entry points can first gate the link behind a mature-content confirm dialog, then build a fresh
 * handler for each link. Audio entries use a similar gate before AudioInfoFragment is shown.
 */
package melnevex.libv3.utilities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import java.util.List;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import com.app.AppConfig;
import com.octo.android.robospice.SpiceManager;
import melnevex.lib.analytics.AdapterNotifier;
import melnevex.lib.analytics.AnalyticsEvent;
import melnevex.lib.api.AsyncRequest;
import melnevex.lib.api.RequestResult;
import melnevex.lib.api.ResultCallback;
import melnevex.lib.api.ServiceManager;
import melnevex.lib.callback.ResultListener;
import melnevex.lib.data.RedeemInfo;
import melnevex.lib.ookbeeme.service.audioapi.AudioCatalogBookInfoCore;
import melnevex.lib.ookbeeme.service.audioapi.ObAudioBookInfo;
import melnevex.lib.response.ApiError;
import melnevex.lib.ui.settings.AlertHelper;
import melnevex.lib.v3.storage.ParentalControlPrefs;
import melnevex.library.AppResources;
import melnevex.libv3.api.ServiceHub;
import melnevex.libv3.listener.ShopEventListener;
import melnevex.libv3.service.shop.BookInfo;
import melnevex.libv3.service.shop.BookRequestResult;
import melnevex.libv3.service.shop.MagazineInfo;
import melnevex.libv3.service.shop.MagazineIssueRequestResult;
import melnevex.libv3.service.shop.MagazineRequestResult;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.ui.audio.info.AudioInfoFragment;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialog.DetailDialogFragment;
import melnevex.libv3.ui.base.dialog.LoadingDialogHelper;
import melnevex.libv3.ui.base.dialog.SearchFragment;
import melnevex.libv3.ui.base.screens.AppStateHolder;
import melnevex.libv3.ui.category.CategoryListFragment;
import melnevex.libv3.ui.topseller.ShowDetailEbookFragment;

/**
 * Holds per-link state. The title, content type and widget list are set before handleUrl runs. The
 * magazine issue that loadMagazineIssue picks is also kept here, and the later magazine load reads
 * it back.
 */
public class DeepLinkHandler {

    /**
     * Use this form for shop links. loadBook, loadMagazine and loadAudioBook write into
     * topSellerView, and the two-argument form leaves it null.
     */
    public DeepLinkHandler(FragmentActivity activity, SpiceManager spiceManager, ShowDetailEbookFragment topSellerView) {
        this.activity = activity;
        this.spiceManager = spiceManager;
        // The host screen (FragmentTabs) serves the routes the handler cannot open itself.
        if (activity instanceof ShopEventListener) {
            this.navigator = (ShopEventListener) activity;
        }
        this.topSellerView = topSellerView;

        // Creates the loading dialog before any route runs. showProgress and hideProgress use it
        // with no null check.
        initProgressDialog();
    }

    /**
     * Suits routes that never touch topSellerView: external links, navigator ids, widget lists and
     * audio catalog entries.
     */
    public DeepLinkHandler(FragmentActivity activity, SpiceManager spiceManager) {
        this.activity = activity;
        this.spiceManager = spiceManager;
        // The host screen (FragmentTabs) serves the routes the handler cannot open itself.
        if (activity instanceof ShopEventListener) {
            this.navigator = (ShopEventListener) activity;
        }

        initProgressDialog();
    }

    /**
     * Stores the title for showAudioCatalog, then fetches catalog data from the entry's usable
     * link. A mature entry goes through the confirm dialog first, but only while the content
     * warning preference is on.
     */
    public void openAudioBook(final ObAudioBookInfo newBookInfo, String bookTitle) {
        this.title = bookTitle;

        final FragmentActivity newActivity = activity;
        boolean isShowContentWarning = ParentalControlPrefs.isShowContentWarning(newActivity);

        // Both conditions must hold. With the warning off, even mature content goes straight to
        // the fetch in the else branch.
        if (isShowContentWarning && newBookInfo.isMatureContent()) {
            final Resources newResources = newActivity.getResources();

            AlertHelper.showConfirmDialog(newActivity, true, newResources.getString(AppResources.StringRes.mature_warning_title),
                newResources.getString(AppResources.StringRes.mature_warning_message), newResources.getString(AppResources.StringRes.mature_warning_positive_button), newResources.getString(AppResources.StringRes.mature_warning_negative_button),
                new AlertHelper.OnAcceptListener() {
                    @Override
                    public void onAccept(boolean deleteChecked) {
                        // If the dialog's checkbox was ticked, clearSession turns the content
                        // warning preference off. Later mature items then skip this dialog.
                        if (deleteChecked) {
                            clearSession(newActivity);
                        }

                        // The fetch starts only after the user accepts, so declining never shows
                        // the loading dialog.
                        showProgress();
                        ServiceHub.Companion.getInstance().getObAudioCatalogService().fetchAudioBookInfo(newBookInfo.getUsableLinkURL(), new ResultListener<AudioCatalogBookInfoCore>() {
                            @Override
                            public void onSuccess(AudioCatalogBookInfoCore result) {
                                hideProgress();
                                showAudioCatalog(result);
                            }

                            // Nothing happens here, so only success, API error and failure dismiss
                            // the loading dialog.
                            @Override
                            public void onNotModified(AudioCatalogBookInfoCore result) {

                            }

                            // An error only closes the loading dialog. No message is shown,
                            // whereas the shop loads also show a toast.
                            @Override
                            public void onApiError(ApiError error) {
                                hideProgress();
                            }

                            @Override
                            public void onFailure(String error) {
                                hideProgress();
                            }
                        });
                    }
                },
                new AlertHelper.OnDeclineListener() {
                    @Override
                    public void onDecline(boolean deleteChecked) {
                        // Declining turns parental control on and reports PARENTAL_CONTROL_ENABLED
                        // through AdapterNotifier. The book is not opened.
                        if (deleteChecked) {
                            clearSession(newActivity);
                        }
                        ParentalControlPrefs.setParentalControl(newActivity, true);
                        AdapterNotifier.getInstance().notifyChanged(new AnalyticsEvent(AnalyticsEvent.PARENTAL_CONTROL_ENABLED, null));
                    }

                });
        } else {
            // With no gate needed, progress is shown and the fetch starts at once.
            showProgress();
            ServiceHub.Companion.getInstance().getObAudioCatalogService().fetchAudioBookInfo(newBookInfo.getUsableLinkURL(), new ResultListener<AudioCatalogBookInfoCore>() {
                @Override
                public void onSuccess(AudioCatalogBookInfoCore result) {
                    hideProgress();
                    showAudioCatalog(result);
                }

                @Override
                public void onNotModified(AudioCatalogBookInfoCore result) {

                }

                @Override
                public void onApiError(ApiError error) {
                    hideProgress();
                }

                @Override
                public void onFailure(String error) {
                    hideProgress();
                }
            });
        }
    }

    /**
     * Unlike openAudioBook, the maturity test reads result.getData(), so the fetch must finish
     * before any dialog can appear.
     */
    public void openAudioCatalogUrl(String url, String bookTitle) {
        this.title = bookTitle;

        showProgress();
        ServiceHub.Companion.getInstance().getObAudioCatalogService().fetchAudioBookInfo(url, new ResultListener<AudioCatalogBookInfoCore>() {
            @Override
            public void onSuccess(final AudioCatalogBookInfoCore result) {
                // The loading dialog closes before the confirm dialog or the audio fragment
                // appears.
                hideProgress();

                final FragmentActivity newActivity = activity;
                boolean isShowContentWarning = ParentalControlPrefs.isShowContentWarning(newActivity);

                if (isShowContentWarning && result.getData().isMatureContent()) {
                    final Resources newResources = newActivity.getResources();

                    AlertHelper.showConfirmDialog(newActivity, true, newResources.getString(AppResources.StringRes.mature_warning_title),
                        newResources.getString(AppResources.StringRes.mature_warning_message), newResources.getString(AppResources.StringRes.mature_warning_positive_button), newResources.getString(AppResources.StringRes.mature_warning_negative_button),
                        new AlertHelper.OnAcceptListener() {
                            @Override
                            public void onAccept(boolean deleteChecked) {
                                if (deleteChecked) {
                                    clearSession(newActivity);
                                }

                                // The data is already fetched, so accepting opens it with no
                                // second request.
                                showAudioCatalog(result);
                            }
                        },
                        new AlertHelper.OnDeclineListener() {
                            @Override
                            public void onDecline(boolean deleteChecked) {
                                if (deleteChecked) {
                                    clearSession(newActivity);
                                }
                                ParentalControlPrefs.setParentalControl(newActivity, true);
                                AdapterNotifier.getInstance().notifyChanged(new AnalyticsEvent(AnalyticsEvent.PARENTAL_CONTROL_ENABLED, null));
                            }

                        });
                } else {
                    showAudioCatalog(result);
                }
            }

            @Override
            public void onNotModified(AudioCatalogBookInfoCore result) {

            }

            @Override
            public void onApiError(ApiError error) {
                hideProgress();
            }

            @Override
            public void onFailure(String error) {
                hideProgress();
            }
        });
    }

    protected void showAudioCatalog(AudioCatalogBookInfoCore result) {
        // A null or empty title passed by the caller is replaced with the fetched title. The field
        // keeps that value for later calls on this handler.
        if (title == null || title.isEmpty()) {
            title = result.getData().getTitle();
        }
        new AudioInfoFragment(title, true, result).show(activity.getSupportFragmentManager(), "");
    }

    /**
     * Detail view shared by all shop loads. Only the three-argument constructor sets it.
     */
    private ShowDetailEbookFragment topSellerView;

    /**
     * Widget list and position, passed unchanged to the detail view's setters. They stay null and
     * 0 until setWidgets is called.
     */
    private List<WidgetInfo> widgets = null;
    private int widgetIndex = 0;

    private FragmentActivity activity;

    private SpiceManager spiceManager;
    /**
     * Loading dialog shown by handleUrl and the audio fetches. redeemPromotion creates its own
     * separate dialog instead.
     */
    private LoadingDialogHelper progressDialog;

    /**
     * Stays null when the activity does not implement ShopEventListener. Every navigator route
     * then does nothing, because each call is guarded by a null check.
     */
    private ShopEventListener navigator;

    /**
     * showBookList passes this to CategoryListFragment. openShop overwrites it with 2, 1 or 4 for
     * magazine, book or audio links.
     */
    private int contentType;

    /**
     * Caption for the detail dialog and the audio fragment. handleUrl turns a null title into an
     * empty string.
     */
    private String title;
    /**
     * Issue found by loadMagazineIssue. When set, loadMagazineInfo shows this issue instead of the
     * magazine's latest one.
     */
    private BookInfo selectedBookInfo;

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public void setWidgets(List<WidgetInfo> widgets, int index) {
        this.widgets = widgets;
        this.widgetIndex = index;
    }


    /**
     * Returns true for the routes that return early: web markers, shop, library, widget and http
     * links. Navigator routes, promotions and unmatched links fall through to the end and return
     * false, so false does not mean nothing ran. A null or empty url returns false before the
     * loading dialog is shown.
     */
    public boolean handleUrl(String url, String bookTitle) {
        if (url == null) return false;
        try {
            if (url.isEmpty()) {
                return false;
            }
        }catch (Exception ex){

        }
        // Shown before any matching. Routes that return at once dismiss it themselves, while shop
        // and widget routes leave that to the methods they call.
        showProgress();
        // Empty here; a subclass may override it to react when a link starts.
        onDeepLinkStart();

        this.title = bookTitle;

        // A null title becomes empty so that showDetailDialog's equals call and showAudioCatalog's
        // isEmpty test get a string.
        if (this.title == null) {
            this.title = "";
        }

        // A link without "://", such as a bare www address, has no scheme.
        String protocol = url.contains("://") ? url.substring(0, url.indexOf("://")).toLowerCase() : "";
        // Matching runs on this lowercased copy. Shop, widget, web and promotion routes receive
        // the original url, so their ids keep their case. Navigator routes receive lowerUrl, so
        // their ids arrive lowercased.
        String lowerUrl = url.toLowerCase();

        String toShopLink = protocol + "://shop/";
        String toLibraryLink = protocol + "://library/";
        String toMessageLink = protocol + "://message/";
        String toPromotionLink = protocol + "://promotion";
        String toTopChartsLink = protocol + "://topcharts/";
        String toFollowListLink = protocol + "://followlist/";
        String toWishListLink = protocol + "://wishlist/";
        String toCategoriesLink = protocol + "://categories/";
        String toBrowseLink = protocol + "://browse/";
        String toBookLink = protocol + "://book/";
        String toMagazineLink = protocol + "://magazine/";
        String toNewsLink = protocol + "://news/";
        String toAudioLink = protocol + "://audio/";
        String toLibraryAllLink = protocol + "://libraryall/";
        String toLibraryReadingLink = protocol + "://libraryreading/";
        // The www branch cuts off this many characters. It is empty when there is no scheme, so
        // nothing is cut.
        String toSchemeLink = protocol.isEmpty() ? "" : protocol + "://";
        String toWebLink = "web:";

        // These markers may appear anywhere in the link. They are acted on only after every named
        // route has failed to match.
        boolean schemeGUIDStart = lowerUrl.contains("://u/s/");
        boolean schemePromoStart = lowerUrl.contains("://u/sp/");
        boolean schemePromoRedeemStart = lowerUrl.contains("://u/r/");

        // Any link containing "web:" is accepted, and nothing is opened.
        if (lowerUrl.contains(toWebLink)) {
            hideProgress();
            return true;
        }

        // open shop, e.g. shop://shop/magazine/issue?id={issueId}

        if (lowerUrl.contains(toShopLink)) {
            openShop(url);
            return true;
        }

        // library links are accepted without further handling

        if (lowerUrl.contains(toLibraryLink)) {
            hideProgress();
            return true;
        }

        // open widget
        // widget://widget?id={id}

        if (lowerUrl.contains("widget")) {
            // "widget" is matched anywhere in the link, so any later route whose link contains
            // that word is taken here instead.
            openWidget(url);
            return true;
        }

        if (lowerUrl.contains("www.")) {
            hideProgress();

            String webUrl = url;
            if (!lowerUrl.contains("http")) {
                webUrl = "http://" + url.substring(toSchemeLink.length(), url.length());
            }

            Uri intentUri = Uri.parse(webUrl);
            final Intent intent = new Intent(Intent.ACTION_VIEW, intentUri);
            activity.startActivity(intent);

            return true;
        } else if (lowerUrl.startsWith("http")) {
            // Links with play, app and store go to handleCodeLink. Any other http link opens in an
            // external viewer.
            if (lowerUrl.startsWith("http") && lowerUrl.contains("play") && lowerUrl.contains("app") && lowerUrl.contains("store")) {
                hideProgress();
                handleCodeLink(url);

                return true;
            } else {
                hideProgress();
                Uri intentUri = Uri.parse(url);
                final Intent intent = new Intent(Intent.ACTION_VIEW, intentUri);
                activity.startActivity(intent);

                return true;
            }
        } else if (lowerUrl.contains(toMessageLink)) {
            // Routes are tried in this order, and the first contained prefix wins. For example, a
            // link containing both ://message/ and ://book/ is treated as a message. Each of these
            // routes receives the lowercased link.
            openMessage(lowerUrl);
        } else if (lowerUrl.contains(toPromotionLink)) {
            openPromotion(lowerUrl);
        } else if (lowerUrl.contains(toTopChartsLink)) {
            openTopCharts(lowerUrl);
        } else if (lowerUrl.contains(toFollowListLink)) {
            openFollowList(lowerUrl);
        } else if (lowerUrl.contains(toWishListLink)) {
            openWishlist(lowerUrl);
        } else if (lowerUrl.contains(toCategoriesLink)) {
            openCategories(lowerUrl);
        } else if (lowerUrl.contains(toBrowseLink)) {
            openBrowse(lowerUrl);
        } else if (lowerUrl.contains(toBookLink)) {
            openBook(lowerUrl);
        } else if (lowerUrl.contains(toMagazineLink)) {
            openMagazine(lowerUrl);
        } else if (lowerUrl.contains(toNewsLink)) {
            openNews(lowerUrl);
        } else if (lowerUrl.contains(toAudioLink)) {
            openAudio(lowerUrl);
        } else if (lowerUrl.contains(toLibraryAllLink)) {
            openLibraryAll(lowerUrl);
        } else if (lowerUrl.contains(toLibraryReadingLink)) {
            openLibraryReading(lowerUrl);
        } else if (schemeGUIDStart || schemePromoStart) {
            String schemeString = (schemePromoStart) ? "promotion_share_before_get_book" : "promotion_share_before_get_book";
            handlePromotion(url, schemeString);

        } else if (schemePromoRedeemStart) {
            // Only the ://u/r/ marker redeems the code directly.
            handlePromotion(url, "promotion_get_book");
        } else if (lowerUrl.startsWith("http") && lowerUrl.contains("play") && lowerUrl.contains("app") && lowerUrl.contains("store")) {
            hideProgress();
            handleCodeLink(url);
            return true;
        }

        // Reached after any navigator or promotion route as well as for unmatched links.
        hideProgress();
        return false;
    }

    private void openLibraryAll(String url) {
        String bundleId = url.substring(url.indexOf("libraryall/") + "libraryall/".length());
        if (navigator != null) {
            navigator.onOpenSection(bundleId);
        }
    }

    private void openLibraryReading(String url) {
        // Passes the text after "libraryreading/" to onNavigate.
        String bookId = url.substring(url.indexOf("libraryreading/") + "libraryreading/".length());
        if (navigator != null) {
            navigator.onNavigate(bookId);
        }
    }

    private void openAudio(String url) {
        String audioId = url.substring(url.indexOf("audio/") + "audio/".length());
        if (navigator != null) {
            navigator.onOpenAudio(audioId);
        }
    }

    private void openBook(String url) {
        String bookId = url.substring(url.indexOf("book/") + "book/".length());
        if (navigator != null) {
            navigator.onOpenPlaylist(bookId);
        }
    }

    private void openMagazine(String url) {
        // Passes the text after the first "magazine/" to onOpenProfile.
        String magazineId = url.substring(url.indexOf("magazine/") + "magazine/".length());
        if (navigator != null) {
            navigator.onOpenProfile(magazineId);
        }
    }

    private void openNews(String url) {
        // Passes the text after the first "news/" to onOpenSearch.
        String newsId = url.substring(url.indexOf("news/") + "news/".length());
        if (navigator != null) {
            navigator.onOpenSearch(newsId);
        }
    }

    private void openCategories(String url) {
        // Passes the text after "categories/" to onOpenMagazine.
        String categoryId = url.substring(url.indexOf("categories/") + "categories/".length());
        if (navigator != null) {
            navigator.onOpenMagazine(categoryId);
        }
    }

    private void openBrowse(String url) {
        // Passes the text after "browse/" to onOpenCollection.
        String browseId = url.substring(url.indexOf("browse/") + "browse/".length());
        if (navigator != null) {
            navigator.onOpenCollection(browseId);
        }
    }

    private void openWishlist(String url) {
        // Passes the text after "wishlist/" to onOpenAuthor.
        String wishlistId = url.substring(url.indexOf("wishlist/") + "wishlist/".length());
        if (navigator != null) {
            navigator.onOpenAuthor(wishlistId);
        }
    }

    private void openFollowList(String url) {
        // Passes the text after "followlist/" to onOpenCategory.
        String followListId = url.substring(url.indexOf("followlist/") + "followlist/".length());
        if (navigator != null) {
            navigator.onOpenCategory(followListId);
        }
    }

    private void openTopCharts(String url) {
        // Passes the text after "topcharts/" to onOpenBanner.
        String topChartsId = url.substring(url.indexOf("topcharts/") + "topcharts/".length());
        if (navigator != null) {
            navigator.onOpenBanner(topChartsId);
        }
    }

    /**
     * The link's content is ignored. Any promotion link only calls onLoginRequired on the host.
     */
    private void openPromotion(String url) {
        if (navigator != null) {
            navigator.onLoginRequired();
        }
    }

    private void openMessage(String url) {
        if (url.contains("news/")) {
            String newsId = url.substring(url.indexOf("news/") + "news/".length());
            if (navigator != null) {
                navigator.onResult(false, newsId);
            }
        } else if (url.contains("inbox/")) {
            String messageId = url.substring(url.indexOf("inbox/") + "inbox/".length());
            if (navigator != null) {
                navigator.onResult(true, messageId);
            }
        }
    }

    private void openWidget(String url) {
        String widgetId = url.substring(url.toLowerCase().indexOf("id=") + ("id=").length());
        // An id that already holds ".sort" is used as it is.
        if (widgetId.contains(".sort")) {
            showBookList(widgetId);
        } else if (url.contains("list")) {
            String listId = widgetId + ".sort";
            showBookList(listId);
        } else {
            // Any other widget link goes to this empty hook.
            onFeatureUnavailable();
        }
    }

    public void onDeepLinkStart() {

    }

    public void onFeatureUnavailable() {

    }

    private void openShop(String url) {
        if (url.contains("magazine")) {
            contentType = 2;
            String magazine = url.substring(url.indexOf("magazine") + ("magazine").length() + 1);
            // Category links only close the loading dialog; nothing opens.
            if (magazine.contains("category")) {
                String magazineId = magazine.substring(magazine.indexOf("?id=") + ("?id=").length());
                hideProgress();
            } else if (magazine.contains("issue") || magazine.contains("pricelist")) {
                String magazineId = magazine.substring(magazine.indexOf("?id=") + ("?id=").length());

                loadMagazineIssue(magazineId);
            } else {
                // Any other magazine link treats the id as the magazine code itself.
                String magazineId = magazine.substring(magazine.indexOf("?id=") + ("?id=").length());
                loadMagazine(magazineId);
            }
        } else if (url.contains("book")) {
            contentType = 1;
            // The +1 skips the character after "book". Both non-category branches load the same
            // id.
            String book = url.substring(url.indexOf("book") + ("book").length() + 1);
            String bookId = book.substring(book.indexOf("?id=") + ("?id=").length());

            if (book.contains("category")) {
                String categoryId = book.substring(book.indexOf("?id=") + ("?id=").length());
                hideProgress();
            } else if (book.contains("issue") || book.contains("pricelist")) {
                loadBook(bookId);
            } else {
                loadBook(bookId);
            }
        } else if (url.contains("audio")) {
            contentType = 4;
            // Audio ids go to loadAudioBook, which queries the magazine-issue service with that
            // code.
            String audioUrl = url.substring(url.indexOf("audio") + ("audio").length() + 1);
            String audioId = audioUrl.substring(audioUrl.indexOf("?id=") + ("?id=").length());

            if (audioUrl.contains("category")) {
                String categoryId = audioUrl.substring(audioUrl.indexOf("?id=") + ("?id=").length());
                hideProgress();
            } else if (audioUrl.contains("issue") || audioUrl.contains("pricelist")) {
                loadAudioBook(audioId);
            } else {
                loadAudioBook(audioId);
            }
        } else {
            // A shop link of any other kind only closes the loading dialog.
            hideProgress();
        }
    }

    private void handlePromotion(String url, String schemeString) {
        // Share links send the code and mode string to the host. Redeem links redeem the code
        // straight away, with empty content and the title "Redeem".
        if (schemeString.equals("promotion_share_before_get_book")) {
            // The code is the rest of the URL after "://u/s/" or "://u/sp/", kept in its original case.
            String guid = url.split(url.contains("://u/sp/") ? "://u/sp/" : "://u/s/")[1];
            String promoCode = guid;

            if (promoCode == null) return;
            if (navigator != null) {
                navigator.onNavigateWithTitle(promoCode, schemeString);
            }
        } else if (schemeString.equals("promotion_get_book")) {
            String guid = url.split("://u/r/")[1];
            redeemPromotion("", guid, "Redeem");

        }

    }


    private void handleCodeLink(String url) {
        // The url needs at least one "=" for values[1] to exist. The value taken runs from the
        // first "=" to the second. For example, a store link ending in ?id=pkg gives "pkg".
        String[] values = url.split("=");

        // The extracted value is handed to PlaybackListener.open.
        new PlaybackListener(activity).open(values[1]);
    }

    public void hideProgress() {
        progressDialog.dismiss();
    }

    private void showProgress() {
        progressDialog.showMessage(false, activity.getString(AppResources.StringRes.loading_message));
    }

    /**
     * The guard keeps one dialog per handler, even though both constructors call this.
     */
    private void initProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new LoadingDialogHelper(activity);
        }
    }

    /**
     * Clears the current title, then replaces the fragment container with a category list for
     * contentType and the id. The list is added to the back stack, so Back returns to the previous
     * screen.
     */
    private void showBookList(String subViewId) {
        hideProgress();
        FragmentTabs.setCurrentTitle("");
        CategoryListFragment newFragment = new CategoryListFragment(contentType, subViewId, false);
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.replace(AppResources.Id.fragment_container, newFragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * clearIssueLists runs after a load callback has set the item data and before the dialog is
     * built.
     */
    private void showDetailDialog(String title) {
        topSellerView.clearIssueLists();

        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

        // openDeepLinkDefault passes this marker title. Here it is swapped for the host's current
        // title.
        if (title.equals("-404_ErrorValue")) {
            title = FragmentTabs.getCurrentTitle();
        }

        final DetailDialogFragment dialog = DetailDialogFragment.newInstance();
        dialog.setColor(AppResources.ColorIds.detail_dialog_color, true);
        dialog.setDetailView(topSellerView);
        dialog.setTitle(title);
        dialog.setSearchEnabled(true);
        // The search button opens a SearchFragment on the dialog's fragment manager, above the
        // detail dialog.
        dialog.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SearchFragment newFragment = new SearchFragment("", true);
                newFragment.show(dialog.getFragmentManager(), "");
            }
        });

        // The transaction carries the open transition set above.
        dialog.show(transaction, "");
    }

    /**
     * First of two requests. The issue lookup gives the magazine head code and the issue itself,
     * and loadMagazine then fetches the magazine. The loading dialog stays up between the two
     * requests, and loadMagazineInfo closes it.
     */
    private void loadMagazineIssue(String issId) {
        topSellerView.setMediaType(2);

        ServiceHub.Companion.getInstance().getObServiceAPI().getMagazineIssue(issId, new ResultListener<MagazineIssueRequestResult>() {
            @Override
            public void onSuccess(MagazineIssueRequestResult result) {
                // An empty result stops here with a toast. Otherwise only the first issue in the
                // list is used.
                if (result.getResult().size()==0){
                    hideProgress();
                    showToast("Can't get info.");
                    return;
                }
                final String magazineId = result.getResult().get(0).getHeadCode();
                // Stored so that loadMagazineInfo shows this issue rather than the latest one.
                selectedBookInfo = result.getResult().get(0);
                loadMagazine(magazineId);
            }

            @Override
            public void onNotModified(MagazineIssueRequestResult result) {

            }

            @Override
            public void onApiError(ApiError error) {
                hideProgress();
                showToast("Can't get info.");
            }

            @Override
            public void onFailure(String error) {
                hideProgress();
                showToast("Can't get info.");
            }
        });
    }

    private void loadMagazine(final String code) {
        // Sets the media type and item code on the detail view before the request, so the view is
        // ready when the data arrives.
        topSellerView.setMediaType(2);
        topSellerView.setItemCode(code);
        loadMagazineInfo(code);
    }

    private void loadAudioBook(final String code) {
        // Uses the magazine-issue request with media type 4. The result list goes to
        // setBookWidgetData, the same as for a book.
        topSellerView.setMediaType(4);

        ServiceHub.Companion.getInstance().getObServiceAPI().getMagazineIssue(code, new ResultListener<MagazineIssueRequestResult>() {
            @Override
            public void onSuccess(MagazineIssueRequestResult result) {

                hideProgress();

                // The loading dialog closes first, so a null or empty result leaves only the toast
                // on screen.
                if (result == null || result.getResult() == null || result.getResult().size() == 0) {
                    showToast("Can't get info.");
                    return;
                }
                topSellerView.setBookWidgetData(result.getResult(), widgets, widgetIndex);
                showDetailDialog(title);
            }

            @Override
            public void onNotModified(MagazineIssueRequestResult result) {

            }

            @Override
            public void onApiError(ApiError error) {
                hideProgress();
                showToast("Can't get info.");
            }

            @Override
            public void onFailure(String error) {
                hideProgress();
                showToast("Can't get info.");
            }
        });
    }

    /**
     * Shows the issue stored by loadMagazineIssue if there is one, otherwise the magazine's latest
     * issue.
     */
    private void loadMagazineInfo(String code) {
        ServiceHub.Companion.getInstance().getObServiceAPI().getMagazine(code, new ResultListener<MagazineRequestResult>() {
            @Override
            public void onSuccess(MagazineRequestResult result) {

                hideProgress();

                if (result == null || result.getResult() == null || result.getResult().size() == 0) {
                    showToast("Can't get info.");
                    return;
                }

                // The first entry must have a latest issue even when a stored issue will be shown,
                // or the toast appears instead.
                if (result == null || result.getResult() == null || result.getResult().get(0) == null || result.getResult().get(0).getLatestIssueInfo() == null) {
                    showToast("Can't get info.");
                    return;
                }
                if (selectedBookInfo != null) {
                    topSellerView.setMagazineData(result, selectedBookInfo, widgets,widgetIndex);
                } else {
                    topSellerView.setMagazineData(result, result.getResult().get(0).getLatestIssueInfo(), widgets, widgetIndex);
                }

                showDetailDialog(title);
            }

            @Override
            public void onNotModified(MagazineRequestResult result) {

            }

            @Override
            public void onApiError(ApiError error) {
                hideProgress();
                showToast("Can't get info.");
            }

            @Override
            public void onFailure(String error) {
                hideProgress();
                showToast("Can't get info.");
            }
        });
    }

    private void loadBook(final String bookCode) {
        // Media type 1 and the code are set on the detail view before the book request.
        topSellerView.setMediaType(1);
        topSellerView.setItemCode(bookCode);
        loadBookInfo(bookCode);
    }

    private void loadBookInfo(String bookCode) {
        ServiceHub.Companion.getInstance().getObServiceAPI().getBookByCode(bookCode, new ResultListener<BookRequestResult>() {
            @Override
            public void onSuccess(BookRequestResult result) {

                hideProgress();

                // An empty list ends with a toast. Otherwise the whole list goes to the detail
                // view together with the widget context.
                if (result.getResult().size()==0){
                    showToast("Can't get info.");
                    return;
                }
                topSellerView.setBookWidgetData(result.getResult(), widgets, widgetIndex);
                showDetailDialog(title);
            }

            @Override
            public void onNotModified(BookRequestResult result) {

            }

            @Override
            public void onApiError(ApiError error) {
                hideProgress();
                showToast("Can't get info.");
            }

            @Override
            public void onFailure(String error) {
                hideProgress();
                showToast("Can't get info.");
            }
        });
    }

    /**
     * Builds the argument as "1.0;" plus content, ";" and the code. For example, empty content and
     * code ABC give 1.0;;ABC. This method uses its own loading dialog, not progressDialog.
     */
    private void redeemPromotion(String content, String promotionCode, String title) {
        final LoadingDialogHelper loadingDialog = new LoadingDialogHelper(activity);

        if (content == null) {
            content = "";
        }
        // A null or empty code shows a toast and sends nothing. The new loading dialog is never
        // shown.
        if (promotionCode == null || promotionCode.isEmpty()) {
            Toast.makeText(activity, "Invalid promotionCode", Toast.LENGTH_SHORT).show();
            return;
        }
        String argument = "1.0;" + content + ";" + promotionCode;
        AsyncRequest<RedeemInfo> request = ServiceManager.getInstance().getApiClient().redeemProduct(argument, "", title);

        // The dialog opens after the request is built and before start2 runs.
        loadingDialog.showMessage(false, activity.getResources().getString(AppResources.StringRes.loading_message));
        request.setListener(new ResultCallback<RedeemInfo>() {
            @Override
            public void onResult(RequestResult<RedeemInfo> requestResult) {
                loadingDialog.dismiss();

                // Resources come from FragmentTabs.currentActivity, not from this handler's
                // activity. The success dialog opens there too, while the error dialogs use
                // activity.
                final Resources resources = FragmentTabs.currentActivity.getResources();

                if (requestResult.isSuccess()) {
                    final RedeemInfo redeemInfo = requestResult.getValue();

                    // The request can succeed while the redemption fails. Each failure shows an
                    // error dialog with the message that came back.
                    if (redeemInfo.isSuccess()) {
                        // On success the shelves are synced before the success dialog
                        // opens, and the redeemed flag is set.
                        AppStateHolder.getInstance().getDataProvider().refresh(false, true);

                        AlertHelper.showMessageDialog(
                            FragmentTabs.currentActivity, true, resources.getString(AppResources.StringRes.redeem_success_title), redeemInfo.getMessage(), resources.getString(AppResources.StringRes.redeem_success_positive_button), resources.getString(AppResources.StringRes.redeem_success_negative_button), true, true,
                            new AlertHelper.AlertCallback() {
                                @Override
                                public void onConfirm() {
                                    // Confirming the success dialog shows a follow-up message
                                    // through the data provider.
                                    AppStateHolder.getInstance().getDataProvider().showMessage(resources.getString(AppResources.StringRes.redeem_follow_up_title), resources.getString(AppResources.StringRes.redeem_follow_up_message));
                                }
                            },
                            null);

                        AppConfig.promotionRedeemed = true;

                    } else {
                        AlertHelper.showMessageDialog(activity, false, resources.getString(AppResources.StringRes.redeem_error_title), redeemInfo.getMessage(), resources.getString(AppResources.StringRes.redeem_error_positive_button), "", true, false, null, null);
                    }
                } else {
                    AlertHelper.showMessageDialog(activity, false, resources.getString(AppResources.StringRes.redeem_error_title), requestResult.getMessage(), resources.getString(AppResources.StringRes.redeem_error_positive_button), "", true, false, null, null);
                }
            }
        });

        // The request starts only after its listener is attached. The "Sending..." toast appears
        // at once, before any result arrives.
        request.start2(activity);
        Toast.makeText(activity, "Sending...", Toast.LENGTH_SHORT).show();
    }

    private void showToast(String content) {
        Toast.makeText(activity, content, Toast.LENGTH_SHORT).show();
    }

    public static void openDeepLinkDefault(String url, List<WidgetInfo> widgets, int widgetIndex, FragmentActivity activity, SpiceManager spiceManager, final int contentType, boolean isCheckMature) {
        // Passes the "-404_ErrorValue" title, which showDetailDialog replaces with FragmentTabs'
        // current title.
        openDeepLink(url, "-404_ErrorValue", widgets, widgetIndex, activity, spiceManager, contentType, isCheckMature);
    }

    /**
     * Without the mature check, contentType 7 goes to SchemeExecutor and any other type builds a
     * handler at once. With the check, the confirm dialog appears for any link while the warning
     * preference is on.
     */
    public static void openDeepLink(final String url, final String title, final List<WidgetInfo> widgets, final int widgetIndex, FragmentActivity activity, final SpiceManager spiceManager, final int contentType, final boolean isCheckMature) {
        if (!isCheckMature) {
            if (contentType == 7) {
                SchemeExecutor.handleSchemeUri(url, activity);
            } else {
                openDeepLinkInternal(url, title, widgets, widgetIndex, activity, spiceManager, contentType);
            }
            return;
        }

        boolean isShowContentWarning = ParentalControlPrefs.isShowContentWarning(activity);

        if (isShowContentWarning) {
            final FragmentActivity currentActivity = activity;
            // Dialog strings are read from FragmentTabs.currentActivity, even though the dialog
            // opens on the passed activity.
            final Resources newResources = FragmentTabs.currentActivity.getResources();

            AlertHelper.showConfirmDialog(currentActivity, true, newResources.getString(AppResources.StringRes.mature_warning_title),
                newResources.getString(AppResources.StringRes.mature_warning_message), newResources.getString(AppResources.StringRes.mature_warning_positive_button), newResources.getString(AppResources.StringRes.mature_warning_negative_button),
                new AlertHelper.OnAcceptListener() {
                    @Override
                    public void onAccept(boolean deleteChecked) {
                        FragmentActivity newActivity = currentActivity;

                        // If the activity is null or finishing when the user answers,
                        // FragmentTabs.currentActivity is used instead.
                        if (newActivity == null || newActivity.isFinishing()) {
                            newActivity = FragmentTabs.currentActivity;
                        }

                        if (deleteChecked) {
                            clearSession(newActivity);
                        }
                        // On this path contentType 7 also goes through handleUrl, not
                        // SchemeExecutor.
                        openDeepLinkInternal(url, title, widgets, widgetIndex, newActivity, spiceManager, contentType);
                    }
                },
                new AlertHelper.OnDeclineListener() {
                    @Override
                    public void onDecline(boolean deleteChecked) {
                        FragmentActivity newActivity = currentActivity;

                        if (newActivity == null || newActivity.isFinishing()) {
                            newActivity = FragmentTabs.currentActivity;
                        }

                        if (deleteChecked) {
                            clearSession(newActivity);
                        }
                        ParentalControlPrefs.setParentalControl(newActivity, true);
                        AdapterNotifier.getInstance().notifyChanged(new AnalyticsEvent(AnalyticsEvent.PARENTAL_CONTROL_ENABLED, null));
                    }

                });
        } else {
            openDeepLinkInternal(url, title, widgets, widgetIndex, activity, spiceManager, contentType);
        }
    }

    /**
     * Only turns the content warning preference off. Each confirm dialog calls this when its
     * checkbox is ticked.
     */
    private static void clearSession(Context activity) {
        ParentalControlPrefs.setShowContentWarning(activity, false);
    }

    /**
     * Builds a new handler and detail view for each link, so title, widgets and the stored issue
     * never carry over between links. The boolean result of handleUrl is dropped.
     */
    private static void openDeepLinkInternal(String url, String title, List<WidgetInfo> widgets, int widgetIndex, FragmentActivity activity, SpiceManager spiceManager, int contentType) {
        ShowDetailEbookFragment topSellerView = new ShowDetailEbookFragment();

        DeepLinkHandler deepLinkHandler = new DeepLinkHandler(activity, spiceManager, topSellerView);
        deepLinkHandler.setContentType(contentType);
        deepLinkHandler.setWidgets(widgets, widgetIndex);
        deepLinkHandler.handleUrl(url, title);
    }

}
