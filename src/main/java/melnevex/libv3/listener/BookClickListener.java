/*
 * Two families of callbacks: the *Code methods identify the item by a code string alone, while the
 * *Book methods pass the bound BookInfo. The implementer decides how each action is handled.
 */
package melnevex.libv3.listener;

import melnevex.lib.ui.custom.menu.ActionPopupMenu;
import melnevex.libv3.service.shop.BookInfo;

/**
 * What a store item view asks for when one of its actions is chosen: by the item's link or code,
 * or by the item itself once its details are bound.
 */
public interface BookClickListener {
    void onOpenCode(String code);

    void onBuyCode(String code);

    void onReadCode(String code);

    /**
     * These also pass the popup menu the action came from; onOpenCodeAt adds the position of the
     * chosen entry.
     */
    void onOpenCodeWithType(String code, ActionPopupMenu menu);

    void onOpenCodeAt(String code, ActionPopupMenu menu, int position);

    void onShareCode(String code);

    void onRateCode(String code);

    void onCommentCode(String code);

    void onBookmarkCode(String code);

    void onDownloadCode(String code);

    void onOpenBook(BookInfo book);

    void onReadBook(BookInfo book);

    void onBuyBook(BookInfo book);

    void onShareBook(BookInfo book);

    void onRateBook(BookInfo book);
}
