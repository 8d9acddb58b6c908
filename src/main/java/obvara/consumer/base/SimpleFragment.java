/*
 * Base fragment with empty hooks for view setup, first load and refresh.
 */
package obvara.consumer.base;

import android.view.View;

public class SimpleFragment extends BaseFragment {

    protected void setupView(View parent) {
    }

    protected void loadData() {
    }

    protected void refreshData() {
    }
}
