/*
 * Process-wide Observable singleton that broadcasts AnalyticsEvent objects; setChanged must come
 * first or Observable skips the notification.
 */
package melnevex.lib.analytics;

import java.util.Observable;

public class AdapterNotifier extends Observable {

    private static AdapterNotifier instance;

    private AdapterNotifier() {
    }

    public static AdapterNotifier getInstance() {
        if (instance == null)
            instance = new AdapterNotifier();
        return instance;
    }

    public void notifyChanged(AnalyticsEvent event) {
        setChanged();
        notifyObservers(event);
    }
}
