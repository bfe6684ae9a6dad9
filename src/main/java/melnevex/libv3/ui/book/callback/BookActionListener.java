package melnevex.libv3.ui.book.callback;

import melnevex.libv3.ui.feature.FeatureItem;

/**
 * A featured entry that a book row acts on: a FeatureItem that also tells whether it stands for a
 * widget and the magazine it belongs to.
 */
public interface BookActionListener extends FeatureItem {

    boolean isWidgetItem();

    String getMagazineCode();
}
