/*
 * Reads display metrics from a stored application context, falling back to the system resources
 * when init has not run. It turns dp into whole pixels and pixels into sp, and reports the screen
 * size in pixels.
 */
package obvara.consumer.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * dp/px/sp conversions and the screen size, without a Context argument: the metrics come from the
 * application context that ObvaraApplication passes to init, or from the system resources before
 * that. obvara.consumer.tools.ScreenUtil and ScreenUtils are this class under older names
 * (dip2px, px2sp).
 */
public class DensityUtils {

    private static Context appContext;

    public static void init(Context context) {
        // Storing the application context rather than the passed one keeps this static reference
        // from holding an activity.
        appContext = context.getApplicationContext();
    }

    private static DisplayMetrics getMetrics() {
        if (appContext != null) {
            return appContext.getResources().getDisplayMetrics();
        }
        return Resources.getSystem().getDisplayMetrics();
    }

    /**
     * Rounds to the nearest pixel, e.g. 10dp at density 1.5 gives 15px.
     */
    public static int dpToPx(float dp) {
        return (int) (dp * getMetrics().density + 0.5f);
    }

    public static int dip2px(float dp) {
        return dpToPx(dp);
    }

    public static float pxToSp(float px) {
        // No rounding: 30px at scaledDensity 1.5 gives 20.0sp.
        return px / getMetrics().scaledDensity;
    }

    public static float px2sp(float px) {
        return pxToSp(px);
    }

    public static int getScreenWidth() {
        return getMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return getMetrics().heightPixels;
    }
}
