/*
 * Callback that passes the pay password string to its listener on confirm.
 */
package com.belvonor.app.dialog;

public interface PayPasswordListener {

    void onConfirm(String payPassword);

}
