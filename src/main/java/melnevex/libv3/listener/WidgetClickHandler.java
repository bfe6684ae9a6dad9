/*
 * Routes every tap on a store item or widget to one of three outcomes: a deep link screen, an
 * item's purchase options, or a share. All code-based actions (open, buy, read, rate, comment,
 * bookmark, download, share) go through open, which picks the outcome by the form of the code;
 * only onOpenCodeAt passes a list position. Each call reads the host's activity again, because the
 * fragment may have detached since the handler was built.
 */
package melnevex.libv3.listener;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.octo.android.robospice.SpiceManager;

import java.util.Collections;

import melnevex.lib.ui.custom.menu.ActionPopupMenu;
import melnevex.libv3.service.shop.BookInfo;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.utilities.DeepLinkHandler;
import melnevex.libv3.utilities.ShareHelper;
import melnevex.libv3.utilities.ShopItemController;

/**
 * Carries out the taps on a screen's store widgets and items. A widget or an item link opens its
 * screen through DeepLinkHandler, where the item's own actions (read, rate, comment, download) are
 * offered; a bare item code opens the item's purchase options; sharing a bound item goes through
 * ShareHelper. Nothing happens once the host fragment has left its activity.
 */
public class WidgetClickHandler implements BookClickListener {

    /** ShopItemController's action that shows an item's purchase options. */
    private static final int ACTION_PRICE_OPTIONS = 5;
    /**
     * The action given to ShopItemController when it is used only to check the wish list, not to
     * show options.
     */
    private static final int ACTION_NONE = 0;

    private final Fragment host;
    private final SpiceManager spiceManager;
    /**
     * Passed unchanged to every DeepLinkHandler, ShopItemController and ShareHelper call this
     * handler makes.
     */
    private final int contentType;

    public WidgetClickHandler(Fragment host, SpiceManager spiceManager, int contentType) {
        this.host = host;
        this.spiceManager = spiceManager;
        this.contentType = contentType;
    }

    /** Opens the widget's own list or item screen, under the given title. */
    public void openWidget(WidgetInfo widget, String title) {
        FragmentActivity activity = host.getActivity();
        if (activity == null || widget == null) {
            return;
        }
        // The widget is wrapped as a one-entry list with index 0, and its own mature flag is
        // passed along with it.
        DeepLinkHandler.openDeepLink(widget.getLinkUrl(), title, Collections.singletonList(widget), 0, activity,
                spiceManager, contentType, widget.isMatureContent());
    }

    public void openWithType(String code, ActionPopupMenu menu) {
        open(code, 0);
    }

    /** Checks whether the item is on the user's wish list and updates the menu's wish entry. */
    public void onPrepareMenu(String code, ActionPopupMenu menu) {
        FragmentActivity activity = host.getActivity();
        if (activity == null || code == null) {
            return;
        }
        // A fresh controller is made for each call; it checks the item by its code and updates the
        // given menu.
        new ShopItemController(activity, contentType, ACTION_NONE, spiceManager).checkWishByUrl(code, menu);
    }

    @Override
    public void onOpenCode(String code) {
        open(code, 0);
    }

    @Override
    public void onBuyCode(String code) {
        open(code, 0);
    }

    @Override
    public void onReadCode(String code) {
        open(code, 0);
    }

    @Override
    public void onOpenCodeWithType(String code, ActionPopupMenu menu) {
        open(code, 0);
    }

    @Override
    public void onOpenCodeAt(String code, ActionPopupMenu menu, int position) {
        open(code, position);
    }

    @Override
    public void onShareCode(String code) {
        open(code, 0);
    }

    @Override
    public void onRateCode(String code) {
        open(code, 0);
    }

    @Override
    public void onCommentCode(String code) {
        open(code, 0);
    }

    @Override
    public void onBookmarkCode(String code) {
        open(code, 0);
    }

    @Override
    public void onDownloadCode(String code) {
        open(code, 0);
    }

    @Override
    public void onOpenBook(BookInfo book) {
        // Book taps reuse the code path, so a book without a code is quietly ignored by open.
        open(book.getCode(), 0);
    }

    @Override
    public void onReadBook(BookInfo book) {
        open(book.getCode(), 0);
    }

    @Override
    public void onBuyBook(BookInfo book) {
        open(book.getCode(), 0);
    }

    @Override
    public void onShareBook(BookInfo book) {
        FragmentActivity activity = host.getActivity();
        if (activity != null) {
            // Sharing is the one book action that skips open; it hands the whole BookInfo to
            // ShareHelper.
            new ShareHelper(activity, book, contentType).shareByOther();
        }
    }

    @Override
    public void onRateBook(BookInfo book) {
        open(book.getCode(), 0);
    }

    private void open(String code, int position) {
        FragmentActivity activity = host.getActivity();
        // getActivity is null once the fragment is detached; null or empty codes are dropped here
        // as well.
        if (activity == null || code == null || code.isEmpty()) {
            return;
        }
        if (code.contains("://")) {
            DeepLinkHandler.openDeepLinkDefault(code, null, position, activity, spiceManager, contentType, false);
        } else {
            new ShopItemController(activity, contentType, ACTION_PRICE_OPTIONS, spiceManager).loadBook(code);
        }
    }
}
