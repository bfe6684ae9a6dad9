package melnevex.libv3.ui.base.tabs;

import melnevex.lib.ookbeeme.service.audioapi.ObAudioBookInfo;

/**
 * Host hooks that the tab fragments pass down to their children, for opening an audiobook and
 * driving the toolbar title, subtitle, loading state and buttons; AppStateHolder hands the same
 * hooks to any screen for messages, the login prompt and refreshing the shelf.
 */
public interface TabCallback {
    void openAudioBook(final int audioBookId, final String coverUrl, final String bookName, final ObAudioBookInfo bookInfo);

    void setLoading(final boolean isLoading);

    void setSubtitle(final String text);

    void setTitle(String title);

    void setTitleAndSubtitle(String title, String subtitle);

    void setToolbarState(boolean backButtonEnabled, boolean refreshButtonEnabled);

    String getTitle();

    String getSubtitle();

    void onBack();

    void onRefresh();

    void showLogin(boolean fromMenu);

    /**
     * The app's mode: the offline mode string while the app runs offline, else the default one.
     */
    String getAppMode();

    void showMessage(String message);

    void showMessage(String title, String message);

    /** A message with one button, labelled buttonText. */
    void showAlert(String message, String buttonText);

    /** Shows the tab named section, on its page named page. */
    void openSection(String section, String page);

    /** A request was answered 401: the session is over. */
    void onUnauthorized();

    /**
     * The user's library changed: fromLocal rebuilds the shelves from the stored library, else
     * they sync it with the server first; showShelf then shows the shelf tab.
     */
    void refresh(boolean fromLocal, boolean showShelf);

    void onDialogResult(boolean positive, boolean remember);
}
