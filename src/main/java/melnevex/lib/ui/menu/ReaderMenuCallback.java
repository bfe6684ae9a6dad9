package melnevex.lib.ui.menu;

/**
 * The reader's side of a MenuPopup: told when the size controls change the text size.
 */
public interface ReaderMenuCallback {
    void onTextSizeChanged(int size);
}
