/*
 * Display contract for catalog entries; it is Serializable, and T types the source object that
 * getInfo returns.
 */
package melnevex.libv3.ui.product.model.catalog;

import java.io.Serializable;

public interface CatalogItem<T> extends Serializable{
    String getCoverUrl();
    String getTitle();
    String getSubtitle();
    String getCode();
    String getAuthor();
    int getType();
    boolean isMarked();
    T getInfo();
}
