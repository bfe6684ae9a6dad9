/*
 * Holds the fixed texts for the price, free-item and status entries of an item's action menu, as
 * string constants read by the menu code.
 */
package melnevex.lib.ui.custom.menu;

/**
 * Labels of the price and status entries that FeatureMenuBuilder puts in an item's action menu.
 */
public class MenuTexts {
    public static final String PRICE_BOOK = "Buy book";
    public static final String PRICE_PERIODICAL = "Buy issue";
    public static final String FREE_BOOK = "Free book";
    public static final String FREE_PERIODICAL = "Free issue";
    public static final String FREE_AUDIO = "Free audiobook";
    /**
     * The four STATUS_ texts label an item's status entry rather than an action.
     */
    public static final String STATUS_NOVEL = "Novel";
    public static final String STATUS_TITLE_MATCH = "Special";
    public static final String STATUS_SUBSCRIBED = "Subscribed";
    public static final String STATUS_NOT_SUBSCRIBED = "Not subscribed";
}
