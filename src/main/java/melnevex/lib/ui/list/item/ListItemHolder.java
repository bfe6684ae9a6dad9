/*
 * Wraps one item with mutable display state that the row drawing reads. BaseListFragment makes new
 * holders on every list rebuild, so state set on a holder lasts only until the next rebuild.
 */
package melnevex.lib.ui.list.item;

/**
 * A shelf row's item with the state the row shows: whether it is downloading, the download
 * progress (0 to 100), a secondary progress and a status icon (-1 for none).
 */
public class ListItemHolder<T> {
    private final T item;
    private boolean downloading;
    /**
     * Stored as given, with no range check.
     */
    private int progress;
    private int secondaryProgress;
    /**
     * -1 means no status icon; BaseListFragment uses this value only when it is above zero, and
     * otherwise falls back to the item's own icon.
     */
    private int iconRes = -1;

    public ListItemHolder(T item) {
        this.item = item;
    }

    public T getItem() {
        return item;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getSecondaryProgress() {
        return secondaryProgress;
    }

    public void setSecondaryProgress(int secondaryProgress) {
        this.secondaryProgress = secondaryProgress;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    /** Same as setIconRes. */
    public void setStatusIcon(int iconRes) {
        setIconRes(iconRes);
    }
}
