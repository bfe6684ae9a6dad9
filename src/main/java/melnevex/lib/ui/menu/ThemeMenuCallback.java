package melnevex.lib.ui.menu;

/**
 * The reading theme picked in ReaderMenuHelper's theme menu.
 */
public interface ThemeMenuCallback {
    void onNormalTheme();

    void onSepiaTheme();

    void onNightTheme();
}
