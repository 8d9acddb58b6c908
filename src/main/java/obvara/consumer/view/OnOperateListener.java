/*
 * Callback pair for an operation that ends either with a confirmed string value or with
 * cancellation.
 */
package obvara.consumer.view;

public interface OnOperateListener {

    void onConfirm(String value);

    void onCancel();

}
