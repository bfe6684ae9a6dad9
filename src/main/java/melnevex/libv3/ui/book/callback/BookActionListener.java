package melnevex.libv3.ui.book.callback;

import melnevex.libv3.ui.feature.FeatureItem;

/**
 * Declares no methods of its own beyond FeatureItem.
 */
public interface BookActionListener extends FeatureItem {
}
