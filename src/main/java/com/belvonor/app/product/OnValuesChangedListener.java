/*
 * Callback that reports two new integer values tagged with an id.
 */
package com.belvonor.app.product;

public interface OnValuesChangedListener {
    void onValuesChanged(int id, int first, int second);
}
