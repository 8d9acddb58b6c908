/*
 * Callback contract for a dialog-style action that is confirmed or cancelled.
 */
package obvara.consumer.base;

public interface ActionListener extends BaseListener {

	public void onConfirm();

	public void onCancel();

}
