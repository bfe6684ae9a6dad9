/*
 * Holds one static Context and resolves Resources from a caller's Context first, then from the
 * stored one.
 */
package melnevex.libv3.utilities;

import android.content.Context;
import android.content.res.Resources;

import androidx.annotation.Nullable;

import melnevex.libv3.ui.base.FragmentTabs;

public class AppContext {
    public static Context appContext;

    /**
     * A non-null ctx is stored only while the field is empty; otherwise, when
     * FragmentTabs.currentActivity is non-null, the field is replaced by
     * DownloadedBookManager.appContext.
     */
    public static void init(Context ctx) {
        if (AppContext.appContext == null && ctx != null) {
            AppContext.appContext = ctx;
        } else if (FragmentTabs.currentActivity != null) {
            AppContext.appContext = DownloadedBookManager.appContext;
        }
    }

    public static Resources resourcesFor(@Nullable Context context) {
        if (context != null) return context.getResources();
        if (appContext != null) return appContext.getResources();
        return null;
    }

    /**
     * Falls back to a fixed error text when no Context yields Resources.
     */
    public static String getStringOrError(@Nullable Context context, int resId) {
        Resources resources = resourcesFor(context);
        return resources != null ? resources.getString(resId) : "Error getting resources.";
    }
}
