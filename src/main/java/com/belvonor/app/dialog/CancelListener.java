/*
 * Declares one no-argument callback, onCancel, for cancel handlers to implement.
 */
package com.belvonor.app.dialog;

public interface CancelListener {

    void onCancel();
}
