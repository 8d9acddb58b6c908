/*
 * Callback pair that marks the start and end of a page action.
 */
package com.belvonor.app.product;

public interface OnPageActionListener {
    void onStart();

    void onEnd();
}
