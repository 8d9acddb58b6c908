package obvara.consumer.tools;

import obvara.consumer.util.DensityUtils;

/**
 * The same helper as DensityUtils under its older name (dip2px, px2sp, getScreenWidth ...).
 */
public class ScreenUtil extends DensityUtils {
}
