/*
 * Template pairs: every public entry point forwards straight to one abstract hook with the same
 * arguments, and it adds no state or checks of its own. follow calls onFollow, unfollow calls
 * onUnfollow, onAttached calls onStarted and onDetached calls onFinished. Subclasses implement
 * only the hooks.
 */
package melnevex.library;

import melnevex.libv3.service.shop.WidgetInfo;

/**
 * Told when a widget list follows or unfollows a widget and when a detail pane attaches to or
 * detaches from its screen. follow, unfollow, onAttached and onDetached are what the views call;
 * the screen that owns the lists overrides the matching on* methods.
 */
public abstract class LifecycleCallback {

    public abstract void onFollow(int tabType, int subTabId, WidgetInfo item, int widgetId);

    public abstract void onUnfollow(int tabType, int subTabId, WidgetInfo item, int widgetId);

    public abstract void onStarted();

    public abstract void onFinished();

    public void follow(int tabType, int subTabId, WidgetInfo item, int widgetId) {
        onFollow(tabType, subTabId, item, widgetId);
    }

    public void unfollow(int tabType, int subTabId, WidgetInfo item, int widgetId) {
        onUnfollow(tabType, subTabId, item, widgetId);
    }

    /**
     * The lifecycle hooks take no arguments, so a receiver that needs context must hold it itself.
     */
    public void onAttached() {
        onStarted();
    }

    public void onDetached() {
        onFinished();
    }
}
