/*
 * Value object for one drawer row; all four fields are fixed by the constructor and read back
 * through the getters.
 */
package melnevex.libv3.ui.base;

/**
 * One row of the navigation drawer: the item code that NavigationDrawer dispatches on, its icon,
 * its caption and whether the row carries a badge (the cart row shows its item count).
 */
public class TabItem {
    private final int id;
    private final int iconRes;
    private final String title;
    private final boolean badged;

    public TabItem(int id, int iconRes, String title, boolean badged) {
        this.id = id;
        this.iconRes = iconRes;
        this.title = title;
        this.badged = badged;
    }

    public int getId() {
        return id;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getTitle() {
        return title;
    }
}
