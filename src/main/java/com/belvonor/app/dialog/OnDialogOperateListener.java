/*
 * Callback with one method for a dialog's confirm action and one for cancel.
 */
package com.belvonor.app.dialog;

public interface OnDialogOperateListener {

    void onConfirm();

    void onCancel();

}
