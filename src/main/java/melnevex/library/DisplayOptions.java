/*
 * Lazily builds and caches Universal Image Loader DisplayImageOptions: a default set and two
 * rounded-corner sets, each held in its own static field and built once on first request. Every
 * set resets the view before loading, decodes bitmaps as RGB_565, scales exactly and caches on
 * disk. Memory caching is added only on API 11 and above. For the rounded sets, the stub image and
 * RoundedBitmapDisplayer are also added only on API 11 and above.
 */
package melnevex.library;

import android.graphics.Bitmap;
import android.os.Handler;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class DisplayOptions {
    /**
     * Null until the matching getter first runs; after that the same object is returned on every
     * call.
     */
    private static DisplayImageOptions roundedOptions, roundedStubOptions, defaultOptions;

    /**
     * The Handler inside each built set binds to the looper of the thread making the first call.
     * That call must therefore come from a thread with a looper, typically the main thread.
     */
    public static DisplayImageOptions getDefaultOptions() {
        if (defaultOptions == null) {
            // Below API 11 the set has no memory cache.
            if (android.os.Build.VERSION.SDK_INT < 11) {
                defaultOptions = new DisplayImageOptions.Builder()
                        .resetViewBeforeLoading(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .imageScaleType(ImageScaleType.EXACTLY)
                        .cacheOnDisc(true)
                        .handler(new Handler())
                        .build();
            } else {
                defaultOptions = new DisplayImageOptions.Builder()
                        .resetViewBeforeLoading(true)
                        .cacheInMemory(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .imageScaleType(ImageScaleType.EXACTLY)
                        .cacheOnDisc(true)
                        .handler(new Handler())
                        .build();
            }

        }

        return defaultOptions;
    }

    /**
     * The radius and stub resource count only on the call that builds the set. For example, a
     * first call with radius 10 fixes 10, and a later call with 20 still returns the radius-10
     * options.
     */
    public static DisplayImageOptions getRoundedOptions(int roundedCornerRadius, int resId) {
        if (roundedOptions == null) {
            // Below API 11 the result matches the default options: no stub image and no rounded
            // displayer.
            if (android.os.Build.VERSION.SDK_INT < 11) {
                roundedOptions = new DisplayImageOptions.Builder()
                        .resetViewBeforeLoading(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .imageScaleType(ImageScaleType.EXACTLY)
                        .cacheOnDisc(true)
                        .handler(new Handler())
                        .build();
            } else {
                roundedOptions = new DisplayImageOptions.Builder()
                        .showStubImage(resId)
                        .resetViewBeforeLoading(true)
                        .cacheInMemory(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .imageScaleType(ImageScaleType.EXACTLY)
                        .cacheOnDisc(true)
                        .handler(new Handler())
                        .displayer(new RoundedBitmapDisplayer(roundedCornerRadius))
                        .build();
            }

        }

        return roundedOptions;
    }

    /**
     * Same configuration as getRoundedOptions but cached in a separate field, so the two can be
     * built with different radii and stub images.
     */
    public static DisplayImageOptions getRoundedStubOptions(int roundedCornerRadius, int resId) {
        if (roundedStubOptions == null) {
            if (android.os.Build.VERSION.SDK_INT < 11) {
                roundedStubOptions = new DisplayImageOptions.Builder()
                        .resetViewBeforeLoading(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .imageScaleType(ImageScaleType.EXACTLY)
                        .cacheOnDisc(true)
                        .handler(new Handler())
                        .build();
            } else {
                roundedStubOptions = new DisplayImageOptions.Builder()
                        .showStubImage(resId)
                        .resetViewBeforeLoading(true)
                        .cacheInMemory(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .imageScaleType(ImageScaleType.EXACTLY)
                        .cacheOnDisc(true)
                        .handler(new Handler())
                        .displayer(new RoundedBitmapDisplayer(roundedCornerRadius))
                        .build();
            }

        }

        return roundedStubOptions;
    }

    /**
     * LibraryManager hands out an instance of this class as its image options; both give the
     * default options.
     */
    public DisplayImageOptions build() {
        return getDefaultOptions();
    }

    public DisplayImageOptions createDisplayOptions() {
        return getDefaultOptions();
    }
}
