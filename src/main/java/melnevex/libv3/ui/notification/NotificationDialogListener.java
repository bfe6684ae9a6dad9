/*
 * Callbacks through which the notification dialog opens links, reads and sets the unread count as
 * text, and hands back its list for saving.
 */
package melnevex.libv3.ui.notification;

import melnevex.lib.ookbeeme.service.audioapi.ObAudioBookInfo;
import melnevex.lib.ookbeeme.services.message.ListNotificationInfo;

public interface NotificationDialogListener {
    void openLink(int status, String id, String title, ObAudioBookInfo audio);

    String getUnreadCount();

    void setUnreadCount(String unread);

    void saveList(ListNotificationInfo list);

}
