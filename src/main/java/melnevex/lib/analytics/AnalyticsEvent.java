/*
 * Events carry an int type plus an untyped payload, and receivers compare or switch on the type.
 * Many constants are aliases of one value, so only the numbers 1 to 10 tell events apart.
 */
package melnevex.lib.analytics;

/**
 * An app event sent to every screen through AdapterNotifier. Screens compare its type with the
 * constants below; names that stand for the same event share a value, so a listener hears the
 * event whichever of its names the sender used.
 */
public class AnalyticsEvent {

    /** Parental control or mature content was switched: the store lists reload. */
    public static final int PARENTAL_CONTROL_CHANGED = 1;
    /**
     * Aliases are equal ints, so a switch may use only one of PARENTAL_CONTROL_CHANGED, REFRESH,
     * DATA_CHANGED and the rest as a case label; two of them would be duplicate labels and fail to
     * compile.
     */
    public static final int PARENTAL_CONTROL_ENABLED = PARENTAL_CONTROL_CHANGED;
    public static final int PARENTAL_CONTROL = PARENTAL_CONTROL_CHANGED;
    public static final int MATURE_CHANGED = PARENTAL_CONTROL_CHANGED;
    public static final int EVENT_DEFAULT = PARENTAL_CONTROL_CHANGED;
    public static final int REFRESH = PARENTAL_CONTROL_CHANGED;
    public static final int RELOAD = PARENTAL_CONTROL_CHANGED;
    public static final int EVENT_REFRESH = PARENTAL_CONTROL_CHANGED;
    public static final int TYPE_REFRESH = PARENTAL_CONTROL_CHANGED;
    public static final int CODE_RELOAD = PARENTAL_CONTROL_CHANGED;
    public static final int REFRESH_HOME = PARENTAL_CONTROL_CHANGED;
    public static final int CONFIG_REFRESH = PARENTAL_CONTROL_CHANGED;
    public static final int DATA_CHANGED = PARENTAL_CONTROL_CHANGED;

    /** Another screen opened: a playing audio sample stops. */
    public static final int STOP_PLAYBACK = 2;
    /**
     * SEARCH_OPENED and SHELF_OPENED are the same event as STOP_PLAYBACK, so opening search or the
     * shelf reaches stop-playback handlers.
     */
    public static final int STOP_PREVIEW = STOP_PLAYBACK;
    public static final int STOP_AUDIO_SAMPLE = STOP_PLAYBACK;
    public static final int SEARCH_OPENED = STOP_PLAYBACK;
    public static final int SHELF_OPENED = STOP_PLAYBACK;

    /** An item was added to the user's library: the shelf syncs again. */
    public static final int LIBRARY_CHANGED = 3;
    public static final int SESSION_REFRESH = LIBRARY_CHANGED;

    /** The follow list was synced or must be loaded again. */
    public static final int SYNC_FOLLOW = 4;
    /**
     * SYNC_FOLLOW and REFRESH_FOLLOW are different values, 4 and 5, so a handler for one does not
     * hear the other.
     */
    public static final int USER_UPDATED = SYNC_FOLLOW;
    public static final int REFRESH_FOLLOW = 5;
    public static final int USER_REFRESHED = REFRESH_FOLLOW;

    public static final int LOGIN = 6;
    public static final int EVENT_LOGIN = LOGIN;
    public static final int LOGOUT = 7;
    public static final int EVENT_LOGOUT = LOGOUT;
    /**
     * EVENT_ACCOUNT_CHANGED has its own value, separate from LOGIN and LOGOUT.
     */
    public static final int EVENT_ACCOUNT_CHANGED = 8;

    public static final int TYPE_RESET = 9;
    public static final int MATURE_CONTENT_DECLINED = 10;

    private final int type;
    private final Object data;

    public AnalyticsEvent(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    /**
     * getType, getEventType and getCode all return the same field.
     */
    public int getType() {
        return type;
    }

    public int getEventType() {
        return type;
    }

    public int getCode() {
        return type;
    }
}
