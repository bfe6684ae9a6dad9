/*
 * Two plain int fields with getters and setters and no checks, so any values, negative ones
 * included, are stored as given; the class does no scrolling itself.
 */
package melnevex.libv3.verticalhorizontallistview;

/**
 * The saved horizontal position of one row: its first visible item and that item's left edge.
 */
public class ScrollState {
    private int firstVisiblePosition;
    private int left;

    public ScrollState(int firstVisiblePosition, int left) {
        this.firstVisiblePosition = firstVisiblePosition;
        this.left = left;
    }

    public int getFirstVisiblePosition() {
        return firstVisiblePosition;
    }

    public void setFirstVisiblePosition(int firstVisiblePosition) {
        this.firstVisiblePosition = firstVisiblePosition;
    }

    public int getLeft() {
        return left;
    }

    public void setLeft(int left) {
        this.left = left;
    }
}
