/*
 * Adapts a shop BookInfo to CatalogItem, reading each field from the wrapped info on demand. The
 * type number is supplied by the caller at construction, so one class can stand for several
 * catalog types.
 */
package melnevex.libv3.ui.product.model.catalog;

import melnevex.libv3.service.shop.BookInfo;

public class BookCatalogItem implements CatalogItem {

    private BookInfo info;
    private int type;

    @Override
    public Object getInfo() {
        return getBookInfo();
    }

    public BookCatalogItem(BookInfo info, int type) {
        this.info = info;
        this.type = type;
    }

    public BookInfo getBookInfo() {
        return info;
    }

    @Override
    public String getCoverUrl() {
        return info.getCoverUrl();
    }

    @Override
    public String getTitle() {
        return info.getTitle();
    }

    @Override
    public String getSubtitle() {
        return info.getIssueName();
    }

    @Override
    public String getCode() {
        return info.getIssueCode();
    }

    @Override
    public String getAuthor() {
        // The author slot is filled from the head code of the book info.
        return info.getHeadCode();
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public boolean isMarked() {
        // The marked state comes straight from the info's marker flag.
        return info.isMarker();
    }
}
