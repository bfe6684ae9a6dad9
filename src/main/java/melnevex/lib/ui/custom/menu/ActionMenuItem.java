package melnevex.lib.ui.custom.menu;

import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * One entry of an ActionPopupMenu: the id passed to the listener, its label and icon, and the
 * entries shown in its place when it has sub-items.
 */
public class ActionMenuItem {

    private final int id;
    private final String title;
    private final Drawable icon;
    private List<ActionMenuItem> subItems;

    public ActionMenuItem(int id, String title, Drawable icon) {
        this.id = id;
        this.title = title;
        this.icon = icon;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return title;
    }

    public String getKey() {
        return title;
    }

    public Drawable getIcon() {
        return icon;
    }

    public List<ActionMenuItem> getSubItems() {
        return subItems;
    }

    public void setSubItems(List<ActionMenuItem> subItems) {
        this.subItems = subItems;
    }

    public void setSubMenuItems(List<ActionMenuItem> subItems) {
        setSubItems(subItems);
    }
}
