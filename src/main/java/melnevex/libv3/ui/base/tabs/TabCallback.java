package melnevex.libv3.ui.base.tabs;

import melnevex.lib.ookbeeme.service.audioapi.ObAudioBookInfo;

/**
 * Host hooks that the tab fragments pass down to their children, for opening an audiobook and
 * driving the toolbar title, subtitle, loading state and buttons.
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
}
