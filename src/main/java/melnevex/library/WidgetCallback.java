/*
 * Both callbacks take no arguments; the implementer must track which page fired.
 */
package melnevex.library;

/**
 * Told by a category widget page when its view is made and when it opens a nested page.
 */
public interface WidgetCallback {

    void onFragmentCreated();

    void onPageOpened();
}
