package obvara.consumer.tools;

import obvara.consumer.util.DensityUtils;

/**
 * The same helper as DensityUtils under another older name.
 */
public class ScreenUtils extends DensityUtils {
}
