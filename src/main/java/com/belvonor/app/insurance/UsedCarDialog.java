/*
 * Shows the used-car explanation layout as a dialog that back and outside touches cannot cancel,
 * so only the dialog_submit button, the one view that registers this listener, closes it.
 */
package com.belvonor.app.insurance;

import android.os.Bundle;
import android.view.View;

import com.belvonor.app.dialog.BaseDialog;
import com.belvonor.yitian.gogo.R;

public class UsedCarDialog extends BaseDialog implements View.OnClickListener{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(inflater.inflate(R.layout.v304_dialog_cx_ershou, null));
		initFields();
	}

	private void initFields() {
		if (getArguments() != null) {
		}
		// With cancelling turned off, the dialog closes only through onClick.
		setCancelable(false);
		initViews();
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		findView(R.id.dialog_submit).setOnClickListener(this);
		initData();
		initListeners();
	}

	@Override
	protected void initData() {
		super.initData();
	}

	@Override
	protected void initListeners() {
		super.initListeners();
	}

	@Override
	public void onClick(View view) {
		// Dismisses whatever view was clicked, since dialog_submit is the only view registered.
		dismiss();
	}
}
