package melnevex.lib.ui.menu;

/**
 * The font picked in ReaderMenuHelper's font menu.
 */
public interface FontMenuCallback {
    void onSansSerif();

    void onSerif();

    void onAngsima();

    void onBromlila();

    void onCorada();
}
