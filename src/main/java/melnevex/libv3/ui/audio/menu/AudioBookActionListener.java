/*
 * Callbacks that an audio book row raises for user actions. AudioBookItemView holds one
 * implementation and calls it from its sample-icon click handler and its popup menu dispatcher,
 * passing the bound ObAudioBookInfo.
 */
package melnevex.libv3.ui.audio.menu;

import android.view.View;

import melnevex.lib.ookbeeme.service.audioapi.ObAudioBookInfo;
import melnevex.lib.ui.custom.menu.ActionPopupMenu;

public interface AudioBookActionListener {
    void onBookClick(ObAudioBookInfo audioBookInfo);

    /**
     * Receives the row view itself as itemView; AudioBookItemView sends it when the sample icon is
     * tapped.
     */
    void onCoverClick(ObAudioBookInfo audioBookInfo, View itemView);

    void onBookTagClick(ObAudioBookInfo audioBookInfo, String tag);

    void onLinkMenuSelect(String linkUrl, ActionPopupMenu actionMenu);

    void onBookAdd(ObAudioBookInfo audioBookInfo);

    void onAuthorClick(ObAudioBookInfo audioBookInfo, String authorName);

    void onBookShare(ObAudioBookInfo audioBookInfo);

    void onBookDownload(ObAudioBookInfo audioBookInfo);

    void onBookBuy(ObAudioBookInfo audioBookInfo);

    void onBookRemove(ObAudioBookInfo audioBookInfo);

    void onBookRead(ObAudioBookInfo audioBookInfo);

    void onBookPreview(ObAudioBookInfo audioBookInfo);

    /**
     * Called for a menu item whose type is ActionType.LINK. Other items of the same action go to
     * onLinkMenuItemAt, which also gets the row position.
     */
    void onLinkMenuItem(String linkUrl, ActionPopupMenu actionPopupMenu);

    void onLinkMenuItemAt(String linkUrl, ActionPopupMenu actionPopupMenu, int position);
}
