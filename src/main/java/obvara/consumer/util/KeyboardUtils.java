/*
 * Hides the soft keyboard through the InputMethodManager, using the window token of the activity's
 * focused view.
 */
package obvara.consumer.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    /**
     * Hides the soft keyboard when it is open for the focused view of the activity; does nothing
     * otherwise (also for a null activity).
     */
    public static void hideKeyboardIfActive(Activity activity) {
        if (activity == null) {
            return;
        }
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focused = activity.getCurrentFocus();
        // Without a focused view there is no window token to pass, so nothing is hidden.
        if (manager != null && focused != null && manager.isActive()) {
            manager.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }
}
