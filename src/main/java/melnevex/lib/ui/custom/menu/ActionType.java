/*
 * Holds the fixed labels of the action menu entries as string constants; an entry is told apart
 * only by its label, so two constants with the same text name the same entry.
 */
package melnevex.lib.ui.custom.menu;

/**
 * The labels of the action menu entries. An entry's type and key are its label, so screens
 * compare them with these constants to tell the entries apart.
 */
public class ActionType {
    public static final String OPEN = "Open";
    /**
     * Same text as OPEN, so a label that equals one equals the other, and a check against either
     * matches both entries.
     */
    public static final String OPEN_DEFAULT = "Open";
    /**
     * Refers to OPEN_DEFAULT, so it also reads "Open".
     */
    public static final String PRIMARY = OPEN_DEFAULT;
    /**
     * Starts with the same word as OPEN, so entries must be matched on the whole label and not on
     * its start.
     */
    public static final String OPEN_OTHER = "Open with";
    public static final String BUY = "Buy";
    public static final String READ = "Read";
    public static final String READ_SAMPLE = "Read sample";
    public static final String READ_SAMPLE_OTHER = "Read sample with";
    public static final String BUY_SAMPLE = "Get sample";
    public static final String PREVIEW = "Preview";
    public static final String SHARE = "Share";
    public static final String RATE = "Rate";
    public static final String COMMENT = "Comment";
    public static final String BOOKMARK = "Bookmark";
    public static final String DOWNLOAD = "Download";
    public static final String PLAY_SAMPLE = "Play sample";
    public static final String STOP_SAMPLE = "Stop sample";
    public static final String FAVORITE_ADD = "Add to favorites";
    public static final String FAVORITE_REMOVE = "Remove from favorites";
    public static final String ADD_WISH_LIST = "Add to wish list";
    public static final String REMOVE_WISH_LIST = "Remove from wish list";
    public static final String ADD_TO_LIBRARY = "Add to library";
    public static final String IN_LIBRARY = "In library";
    public static final String AUTHOR = "Author";
    public static final String MORE = "More";
    public static final String LINK = "Link";
}
