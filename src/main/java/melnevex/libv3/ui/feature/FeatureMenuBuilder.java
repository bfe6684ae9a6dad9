/*
 * Builds the action menu list for a content item from its integer type, whether it is shown as a
 * detail and whether it is free. buildMenu starts with a title item and ends with a content item
 * that carries a fixed submenu of like, thumbs, share, comment, bookmark and chat items. Between
 * these two it may add a price or free indicator and a status item, depending on the type, the
 * detail mode and a boolean resource flag. Each item gets an integer id chosen here. The status
 * text reads global state from the AppStateHolder and SessionManager singletons.
 */
package melnevex.libv3.ui.feature;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.SessionManager;
import melnevex.lib.ui.custom.menu.ActionMenuItem;
import melnevex.lib.ui.custom.menu.MenuTexts;
import melnevex.lib.v3.config.LibraryManager;
import melnevex.library.AppResources;
import melnevex.libv3.ui.base.screens.AppStateHolder;

public class FeatureMenuBuilder {

    /**
     * itemType is compared against ContentType int values. The list comes out in this order:
     * title, optional indicator, optional status, content root.
     */
    public static List<ActionMenuItem> buildMenu(Context context, int itemType, boolean isDetail, boolean isFree){
        Resources resource = context.getResources();
        ActionMenuItem freeIndicator = createIconItem( isFree, itemType, resource);
        ActionMenuItem statusItem = null;
        // The flag is read from LibraryManager's app context, not from the context passed in. When
        // the flag is false, statusItem stays null, but the same check guards both places where it
        // is added, so null is never put in the list.
        if( LibraryManager.getDefault().getAppContext().getResources().getBoolean(AppResources.BoolRes.show_status_indicator)){
            statusItem = createStatusItem(itemType, resource);
        }

        ActionMenuItem titleMenu = createTitleItem(resource, itemType, isDetail);

        List<ActionMenuItem> menuItems = new ArrayList<ActionMenuItem>();
        menuItems.add(titleMenu);

        // List mode: every type except SKILLLANE gets the indicator and, with the flag set, the
        // status item. For example, a magazine here gives title, indicator, status, content.
        if (!isDetail) {
            if (itemType != ContentType.SKILLLANE.getIntValue()) {
                menuItems.add(freeIndicator);
                if (LibraryManager.getDefault().getAppContext().getResources().getBoolean(AppResources.BoolRes.show_status_indicator)) {
                    menuItems.add(statusItem);
                }
            }
        } else {
            // Detail mode: only MAGAZINE and NEWSPAPER get the indicator, and every type but
            // SKILLLANE gets the status item; a SKILLLANE detail gives just title and content.
            if (itemType == ContentType.MAGAZINE.getIntValue() || itemType == ContentType.NEWSPAPER.getIntValue()) {
                menuItems.add(freeIndicator);
            }
            if (itemType != ContentType.SKILLLANE.getIntValue()) {
                if (LibraryManager.getDefault().getAppContext().getResources().getBoolean(AppResources.BoolRes.show_status_indicator)) {
                    menuItems.add(statusItem);
                }
            }
        }

        ActionMenuItem rootSubMenuItem = createDefaultItems(resource);

        menuItems.add(rootSubMenuItem);
        return menuItems;

    }
    /**
     * Ids: 14 for an audio detail, 13 for any other detail, 5 for list mode. In list mode the
     * label is always menu_title_book, whatever the type.
     */
    private static ActionMenuItem createTitleItem(Resources res, int itemType, boolean isDetail) {
        String label;
        int item;
        if (isDetail) {
            if (itemType == ContentType.AUDIO.getIntValue()) {
                label = res.getString(AppResources.StringRes.menu_title_audio);
                item = 14;
            } else if (itemType == ContentType.SKILLLANE.getIntValue()) {
                label = res.getString(AppResources.StringRes.menu_title_course);
                item = 13;
            } else {
                label = res.getString(AppResources.StringRes.menu_title_detail);
                item = 13;
            }

        } else {
            label = res.getString(AppResources.StringRes.menu_title_book);
            item = 5;

        }
        ActionMenuItem titleMenu = new ActionMenuItem(item, label, res.getDrawable(AppResources.DrawableRes.ic_menu_title));
        return titleMenu;
    }

    /**
     * The content item (id 1) is the root and holds the six sub-items in this fixed order.
     */
    private static ActionMenuItem createDefaultItems(Resources res) {
        List<ActionMenuItem> defaultSubMenuItem;
        ActionMenuItem rootSubMenuItem;
        ActionMenuItem contentSubMenuItem = new ActionMenuItem(1, res.getString(AppResources.StringRes.menu_content), res.getDrawable(AppResources.DrawableRes.ic_menu_content));

        // The like item uses id -1, while every other item in this class has a non-negative id.
        ActionMenuItem likeSubMenuItem = new ActionMenuItem(-1, res.getString(AppResources.StringRes.menu_like), res.getDrawable(AppResources.DrawableRes.ic_menu_like));
        ActionMenuItem thumbsItem = new ActionMenuItem(7, res.getString(AppResources.StringRes.menu_thumbs), res.getDrawable(AppResources.DrawableRes.ic_menu_thumbs));
        ActionMenuItem shareSubMenuItem = new ActionMenuItem(8, res.getString(AppResources.StringRes.menu_share), res.getDrawable(AppResources.DrawableRes.ic_menu_share));
        ActionMenuItem commentSubMenuItem = new ActionMenuItem(9, res.getString(AppResources.StringRes.menu_comment), res.getDrawable(AppResources.DrawableRes.ic_menu_comment));
        ActionMenuItem bookmarkSubMenuItem = new ActionMenuItem(10, res.getString(AppResources.StringRes.menu_bookmark), res.getDrawable(AppResources.DrawableRes.ic_menu_bookmark));

        ActionMenuItem chatSubMenuItem = new ActionMenuItem(15, res.getString(AppResources.StringRes.menu_chat), res.getDrawable(AppResources.DrawableRes.ic_menu_chat));

        defaultSubMenuItem = new ArrayList<ActionMenuItem>();
        defaultSubMenuItem.add(likeSubMenuItem);

        defaultSubMenuItem.add(thumbsItem);

        defaultSubMenuItem.add(shareSubMenuItem);
        defaultSubMenuItem.add(commentSubMenuItem);
        defaultSubMenuItem.add(bookmarkSubMenuItem);
        defaultSubMenuItem.add(chatSubMenuItem);
        rootSubMenuItem = contentSubMenuItem;
        rootSubMenuItem.setSubMenuItems(defaultSubMenuItem);
        return rootSubMenuItem;
    }

    private static ActionMenuItem createIconItem( boolean isFree, int itemType, Resources res) {
        boolean isFreeIndicator = isFree;
        String text = "";


        // A non-free item, or any DISNEYBOOK, gets a price text, and DISNEYBOOK always gets
        // PRICE_BOOK even when it is free. For example, free AUDIO gives FREE_AUDIO, while
        // non-free AUDIO falls to PRICE_BOOK.
        if (!isFreeIndicator || itemType == ContentType.DISNEYBOOK.getIntValue()) {

            if (itemType == ContentType.DISNEYBOOK.getIntValue()) {
                text = MenuTexts.PRICE_BOOK;
            } else if (itemType == ContentType.MAGAZINE.getIntValue() || itemType == ContentType.NEWSPAPER.getIntValue()) {
                text = MenuTexts.PRICE_PERIODICAL;
            } else {
                text = MenuTexts.PRICE_BOOK;
            }
        } else {

                if (itemType == ContentType.MAGAZINE.getIntValue() || itemType == ContentType.NEWSPAPER.getIntValue()) {
                    text = MenuTexts.FREE_PERIODICAL;
                } else if (itemType == ContentType.AUDIO.getIntValue()) {
                    text = MenuTexts.FREE_AUDIO;
                } else {
                    text = MenuTexts.FREE_BOOK;
                }

        }

        // The indicator always has id 0, whichever text was chosen.
        ActionMenuItem freeIndicator = new ActionMenuItem(0, text, res.getDrawable(AppResources.DrawableRes.ic_menu_free_indicator));
        return freeIndicator;
    }

    private static ActionMenuItem createStatusItem( int itemType, Resources res) {

        ActionMenuItem statusItem;

        String text = "";
        // DISNEYBOOK and NOVEL get STATUS_NOVEL without checking the title or the session.
        if (itemType == ContentType.DISNEYBOOK.getIntValue() ||
                itemType == ContentType.NOVEL.getIntValue()) {
            text = MenuTexts.STATUS_NOVEL;
        } else {

            // equals is called on the provider's title, so getTitle must not return null here. A
            // title matching status_special_title takes priority over the subscription state.
            String title = AppStateHolder.getInstance().getDataProvider().getTitle();
            if (title.equals(res.getString(AppResources.StringRes.status_special_title))) {

                text = MenuTexts.STATUS_TITLE_MATCH;
            } else {

                boolean isSubscribe = SessionManager.getInstance().getSession().isSubscribed();
                if (isSubscribe) {

                    text = MenuTexts.STATUS_SUBSCRIBED;
                } else {

                    text = MenuTexts.STATUS_NOT_SUBSCRIBED;
                }
            }
        }

        // The status item always has id 3.
        statusItem = new ActionMenuItem(3, text, res.getDrawable(AppResources.DrawableRes.ic_menu_status));
        return statusItem;
    }
}
