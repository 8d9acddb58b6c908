/*
 * Key-down callback that returns whether the key event was handled.
 */
package obvara.consumer.base;

import android.view.KeyEvent;

public interface KeyListener {
	public boolean onKeyDown(int keyCode, KeyEvent event);
}
