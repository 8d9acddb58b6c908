/*
 * Adds an empty view-lookup hook that takes the inflated root, for subclasses to override.
 */
package obvara.consumer.base;

import android.view.View;

/**
 * LoadingFragment for screens that inflate their own view in onCreateView and then look up its
 * children in findViews(View).
 */
public class BaseNormalFragment extends LoadingFragment {

    protected void findViews(View view) {
    }
}
