/*
 * Wraps the notification list read from the JSON key "items", and can also be stored through Java
 * serialization.
 */
package melnevex.lib.ookbeeme.services.message;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ListNotificationInfo implements   Serializable {
    /**
     * A fixed value keeps serialized instances compatible while the class shape stays the same.
     * Serialization also needs every NotificationsInfo element to be serializable.
     */
    private static final long serialVersionUID = 4706255596410051791L;
    @SerializedName("items")
	private List<NotificationsInfo> _list = new ArrayList<NotificationsInfo>();

	public void setList(List<NotificationsInfo> i_list) {
		_list = i_list;
	}

	public List<NotificationsInfo> getList() {
		return _list;
	}
}
