/*
 * Only vertical scrolling is switched: canScrollVertically answers false until
 * setScrollEnabled(true) is called again.
 */
package obvara.consumer.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * A vertical LinearLayoutManager whose scrolling can be switched off, so that a horizontal list
 * above it can take the gesture while it scrolls.
 */
public class CustomLayoutManager extends LinearLayoutManager {

    private boolean scrollEnabled = true;

    public CustomLayoutManager(Context context) {
        super(context);
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    @Override
    public boolean canScrollVertically() {
        // Returning false makes RecyclerView ignore vertical drags and flings.
        return scrollEnabled && super.canScrollVertically();
    }
}
