/*
 * Action callback that adds a completion event to confirm and cancel.
 */
package obvara.consumer.base;

public interface FullListener extends ActionListener {
    public void onDone();
}
