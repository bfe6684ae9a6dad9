package melnevex.lib.ookbeeme.services.message;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One notification of the user's list. It is Serializable because ListNotificationInfo is passed in
 * a Bundle, and Gson writes and reads it for the offline copy in shared preferences. isRead is
 * changed on the device as the list is scrolled.
 */
public class NotificationsInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("id")
    private int id;
    @SerializedName("title")
    private String title;
    @SerializedName("detail")
    private String detail;
    @SerializedName("linkUrl")
    private String linkUrl;
    @SerializedName("sendDate")
    private String sendDate;
    @SerializedName("isRead")
    private boolean isRead;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDetail() {
        return detail;
    }

    /**
     * The deep link the notification opens, or null when it opens nothing.
     */
    public String getLinkUrl() {
        return linkUrl;
    }

    /**
     * The send time as the server writes it, or null when it is not known.
     */
    public String getSendDate() {
        return sendDate;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean read) {
        isRead = read;
    }
}
