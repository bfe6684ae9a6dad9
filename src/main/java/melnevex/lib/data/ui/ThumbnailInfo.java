/*
 * An immutable pair of page index and thumbnail file path, set once by the constructor.
 */
package melnevex.lib.data.ui;

/**
 * The small image of one page of an issue: the page it shows and its file on disk.
 */
public class ThumbnailInfo {
    private final int pageIndex;
    private final String filePath;

    public ThumbnailInfo(int pageIndex, String filePath) {
        this.pageIndex = pageIndex;
        this.filePath = filePath;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public String getFilePath() {
        return filePath;
    }
}
