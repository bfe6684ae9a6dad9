/*
 * Each widget subclass's constructor sets its own constant; renaming a constant stops plist
 * entries with the old name from matching.
 */
package melnevex.lib.data.ui;

/**
 * The interactive widget kinds a page plist names in its WidgetType entry; the constant names are
 * the plist values, matched case-sensitively by PageFullInfo.fromString.
 */
public enum WidgetType {
    ImageWidget,
    SlideshowButton,
    PopupVideoButton,
    PageLink,
    UrlLink,
    EmailLink,
    EmbeddedVideo,
    ImageView360,
    AudioPlayer,
    ImageScrollWidget
}
