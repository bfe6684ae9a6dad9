package melnevex.lib.ui.listener;

/**
 * Told by the player service when a chapter starts to play, with the chapter's number.
 */
public interface UiListener {

    void onChapterChanged(int chapter);
}
