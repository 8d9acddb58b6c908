/*
 * Callback interface with two parameterless notifications, onReset and onSubmit, for implementers
 * to handle.
 */
package com.belvonor.app.product;

public interface OnResetListener {
	public void onReset();

	public void onSubmit();
}
