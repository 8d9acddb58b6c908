/*
 * Adds a fixed-locale time formatter, screen size fields filled on demand, and a failure state
 * built from the base loading and empty views.
 */
package obvara.consumer.base;

import java.text.SimpleDateFormat;
import java.util.Locale;

import obvara.consumer.util.DensityUtils;

/**
 * LoadingFragment with the few extras its screens share: a date-time formatter, the screen size
 * and a failure state.
 */
public class BaseNotifyFragment extends LoadingFragment {

    /**
     * Formats order times as "yyyy-MM-dd HH:mm:ss".
     */
    protected SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

    /**
     * Both stay 0 until measureScreen is called.
     */
    protected int screenWidth;
    protected int screenHeight;

    /**
     * Fills screenWidth and screenHeight with the display size in pixels.
     */
    protected void measureScreen() {
        screenWidth = DensityUtils.getScreenWidth();
        screenHeight = DensityUtils.getScreenHeight();
    }

    /**
     * Ends the loading state and shows the empty view with a failure text.
     */
    protected void loadingFailed() {
        // Loading is ended first, then the empty view with the failure text takes its place.
        hideLoading();
        loadingEmpty("加载失败");
    }
}
