/*
 * Converts fixed widths of 80 and 160 dp to pixels once, in init, from the display density, e.g.
 * density 2.0 gives 160 and 320 px; both getters return 0 until init has run.
 */
package melnevex.lib.app;

import android.content.Context;

public class DisplayUtil {

	private static int smallWidthPx;
	private static int largeWidthPx;
	private static Context appContext;

	public static void init(Context ctx) {
		appContext = ctx;
		smallWidthPx = (int) dpToPx(80.0F);
		largeWidthPx = (int) dpToPx(160.0F);
	}

	public static int getSmallWidth() {
		return smallWidthPx;
	}

	public static int getLargeWidth() {
		return largeWidthPx;
	}

	/**
	 * Needs appContext, so it may only run from init or later.
	 */
	private static float dpToPx(float f) {
		return f * appContext.getResources().getDisplayMetrics().density;
	}

}
