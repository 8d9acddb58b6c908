/*
 * A confirm/cancel callback pair used by the two-button and recommend-bind dialogs.
 */
package com.belvonor.app.dialog;

public interface ConfirmListener {

    void onConfirm();

    void onCancel();
}
