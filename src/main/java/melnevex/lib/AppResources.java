/*
 * Maps the code's own names to the app's R resource ids, one nested holder class per resource
 * kind. Every field copies R's field of the same name when its holder class is first loaded, so a
 * view, layout, string or style lookup elsewhere goes through these holders and not through R
 * directly. Renaming or removing a resource means changing its line here as well, or this file
 * stops compiling. Names are case-sensitive, so pairs such as CLOSE_BUTTON and close_button point
 * to two separate resources.
 */
package melnevex.lib;

/**
 * The code's names for the resource classes of R: each nested class holds the names that the code
 * reads through it, and each field is R's field of the same name.
 */
public final class AppResources {

    /**
     * The private constructor keeps this holder from being instantiated; only its static nested
     * classes are used.
     */
    private AppResources() {
    }

    /** Window animation styles (WindowManager.LayoutParams.windowAnimations). */
    public static final class Animation {
        /**
         * The style applied when the window is shown.
         */
        public static final int WINDOW_ENTER = R.style.WINDOW_ENTER;
        /**
         * The style applied when the window is hidden.
         */
        public static final int WINDOW_EXIT = R.style.WINDOW_EXIT;
    }

    /**
     * Holds R.array ids.
     */
    public static final class Array {
        public static final int a = R.array.a;
    }

    /**
     * Every field here is taken from R.drawable.
     */
    public static final class Drawable2 {
        public static final int C = R.drawable.C;
        public static final int F = R.drawable.F;
        public static final int fullScreenActiveIcon = R.drawable.fullScreenActiveIcon;
        public static final int fullScreenInactiveIcon = R.drawable.fullScreenInactiveIcon;
        public static final int i = R.drawable.i;
        /**
         * ic_pause and ic_play are separate resources from pausedStateIcon and playingStateIcon
         * below, and each comes from its own R field.
         */
        public static final int ic_pause = R.drawable.ic_pause;
        public static final int ic_play = R.drawable.ic_play;
        public static final int j = R.drawable.j;
        public static final int pausedStateIcon = R.drawable.pausedStateIcon;
        public static final int playingStateIcon = R.drawable.playingStateIcon;
    }

    /**
     * View ids, all taken from R.id, that the code passes to view lookups; each must exist in at
     * least one layout that is inflated where it is looked up.
     */
    public static final class Id {
        public static final int ACTION_BUTTON = R.id.ACTION_BUTTON;
        public static final int aN = R.id.aN;
        public static final int aO = R.id.aO;
        public static final int aP = R.id.aP;
        public static final int aQ = R.id.aQ;
        public static final int aR = R.id.aR;
        public static final int aS = R.id.aS;
        public static final int aT = R.id.aT;
        public static final int aU = R.id.aU;
        public static final int btn_close = R.id.btn_close;
        public static final int btn_next = R.id.btn_next;
        public static final int btn_play = R.id.btn_play;
        public static final int btn_prev = R.id.btn_prev;
        public static final int CHANGE_BUTTON = R.id.CHANGE_BUTTON;
        public static final int cJ = R.id.cJ;
        public static final int CLOSE_BUTTON = R.id.CLOSE_BUTTON;
        /**
         * close_button and CLOSE_BUTTON are two separate R.id fields.
         */
        public static final int close_button = R.id.close_button;
        public static final int CONFIRM_BUTTON = R.id.CONFIRM_BUTTON;
        public static final int CONTENT_CONTAINER = R.id.CONTENT_CONTAINER;
        public static final int CONTENT_LAYOUT = R.id.CONTENT_LAYOUT;
        public static final int course_outline_recycler_view = R.id.course_outline_recycler_view;
        public static final int currentTimeText = R.id.currentTimeText;
        public static final int customUrlEdit = R.id.customUrlEdit;
        public static final int cX = R.id.cX;
        public static final int dA = R.id.dA;
        public static final int dd = R.id.dd;
        public static final int DISABLE_BUTTON = R.id.DISABLE_BUTTON;
        public static final int dp = R.id.dp;
        public static final int durationTimeText = R.id.durationTimeText;
        public static final int dZ = R.id.dZ;
        public static final int ea = R.id.ea;
        public static final int eb = R.id.eb;
        public static final int ec = R.id.ec;
        public static final int ENABLE_BUTTON = R.id.ENABLE_BUTTON;
        public static final int environmentSpinner = R.id.environmentSpinner;
        public static final int environmentSwitch = R.id.environmentSwitch;
        public static final int EXTRA_DIVIDER = R.id.EXTRA_DIVIDER;
        public static final int FIRST_INPUT = R.id.FIRST_INPUT;
        public static final int FIRST_LABEL = R.id.FIRST_LABEL;
        public static final int fullScreenButton = R.id.fullScreenButton;
        public static final int HEADER = R.id.HEADER;
        public static final int headerContainer = R.id.headerContainer;
        public static final int httpsSwitch = R.id.httpsSwitch;
        public static final int img_background = R.id.img_background;
        public static final int img_cover = R.id.img_cover;
        public static final int OFF_CHECKBOX = R.id.OFF_CHECKBOX;
        public static final int ON_CHECKBOX = R.id.ON_CHECKBOX;
        public static final int playPauseButton = R.id.playPauseButton;
        public static final int protocolSwitch = R.id.protocolSwitch;
        /**
         * The id of the root view inside the layout used for remote views.
         */
        public static final int rootRemoteView = R.id.rootRemoteView;
        public static final int saveUrlText = R.id.saveUrlText;
        public static final int SECOND_INPUT = R.id.SECOND_INPUT;
        public static final int SECOND_LABEL = R.id.SECOND_LABEL;
        public static final int seekBar = R.id.seekBar;
        public static final int serviceTitle = R.id.serviceTitle;
        public static final int skill_lane_player_container = R.id.skill_lane_player_container;
        public static final int SKIP_BUTTON = R.id.SKIP_BUTTON;
        public static final int timer_check = R.id.timer_check;
        public static final int timer_label = R.id.timer_label;
        public static final int timer_list = R.id.timer_list;
        public static final int TITLE = R.id.TITLE;
        public static final int titleText = R.id.titleText;
        public static final int txt_status = R.id.txt_status;
        public static final int txt_subtitle = R.id.txt_subtitle;
        public static final int txt_title = R.id.txt_title;
        public static final int urlList = R.id.urlList;
    }

    /**
     * Layout ids taken from R.layout, used to inflate screens, dialogs, list items and the
     * notification view.
     */
    public static final class Layout {
        public static final int ACTION_DIALOG = R.layout.ACTION_DIALOG;
        public static final int activity_skill_lane_course_outline = R.layout.activity_skill_lane_course_outline;
        public static final int activity_skill_lane_v2 = R.layout.activity_skill_lane_v2;
        public static final int D = R.layout.D;
        public static final int dialogSwitchServiceUrl = R.layout.dialogSwitchServiceUrl;
        public static final int headerSwitchServiceUrl = R.layout.headerSwitchServiceUrl;
        public static final int itemSwitchServiceUrl = R.layout.itemSwitchServiceUrl;
        /**
         * The notification layout that holds the btn_play, btn_prev, btn_next, btn_close,
         * img_cover and txt_ fields of Id.
         */
        public static final int notification_player = R.layout.notification_player;
        public static final int PARENTAL_CONTROL_DIALOG = R.layout.PARENTAL_CONTROL_DIALOG;
        public static final int PASSWORD_DIALOG = R.layout.PASSWORD_DIALOG;
        /**
         * A layout name written in camel case; it is still an ordinary R.layout field.
         */
        public static final int skillLaneMinimalRemotePlayer = R.layout.skillLaneMinimalRemotePlayer;
        public static final int sleep_timer_dialog = R.layout.sleep_timer_dialog;
        public static final int sleep_timer_item = R.layout.sleep_timer_item;
    }

    /**
     * Despite its class name, the only value here comes from R.bool.
     */
    public static final class ResourceIds {
        /**
         * The id of a boolean resource; the boolean itself is read through the resources at run
         * time, not stored here.
         */
        public static final int tablet = R.bool.tablet;
    }

    /**
     * String resource ids taken from R.string; the text is looked up through a Context at run
     * time.
     */
    public static final class StringResources {
        public static final int days = R.string.days;
        public static final int errorMessage = R.string.errorMessage;
        public static final int errorTitle = R.string.errorTitle;
        public static final int hours = R.string.hours;
        public static final int installAppMessage = R.string.installAppMessage;
        public static final int loadingMessage = R.string.loadingMessage;
        public static final int lowMemoryMessage = R.string.lowMemoryMessage;
        public static final int minutes = R.string.minutes;
        public static final int okButton = R.string.okButton;
        public static final int okLabel = R.string.okLabel;
        /**
         * PASSWORD_LABEL and PASSWORD_LENGTH_ERROR are the strings for the PASSWORD_DIALOG layout.
         */
        public static final int PASSWORD_LABEL = R.string.PASSWORD_LABEL;
        public static final int PASSWORD_LENGTH_ERROR = R.string.PASSWORD_LENGTH_ERROR;
        public static final int shareIntroComment = R.string.shareIntroComment;
        public static final int shareIntroDefault = R.string.shareIntroDefault;
        public static final int shareIntroRate = R.string.shareIntroRate;
        public static final int shareMessageEnd = R.string.shareMessageEnd;
        public static final int shareTitleSuffix = R.string.shareTitleSuffix;
    }

    /**
     * Holds R.style values other than the window animation styles kept in Animation.
     */
    public static final class Style {
        /**
         * The theme id that dialogs pass when they are built.
         */
        public static final int dialogTheme = R.style.dialogTheme;
    }
}
