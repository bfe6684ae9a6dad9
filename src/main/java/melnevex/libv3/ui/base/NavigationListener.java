/*
 * Callback contract the navigation drawer uses to hand each navigation request to the screen
 * hosting it.
 */
package melnevex.libv3.ui.base;

/**
 * What the navigation drawer asks of its host: open the screen an item code names (901 login,
 * 905 logout, 909 notifications, ...), open a screen by its drawer caption, or open a web page.
 */
public interface NavigationListener {
    void navigateTo(int code);

    void openScreen(String label);

    void openUrl(String url);
}
