/*
 * Shows a fixed-layout notice whose only control closes it; it takes no arguments. The factory
 * attaches an empty Bundle, and onCreate inflates the layout and registers the close view with
 * this click handler, which dismisses the dialog.
 */
package com.belvonor.app.dialog;

import android.os.Bundle;
import android.view.View;

import com.belvonor.yitian.gogo.R;

public class UpgradeDisableDialog extends BaseDialog implements View.OnClickListener {

    public static UpgradeDisableDialog initFields() {
        Bundle bundle = new Bundle();
        UpgradeDisableDialog upgradeDisableDialog = new UpgradeDisableDialog();
        upgradeDisableDialog.setArguments(bundle);
        return upgradeDisableDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(inflater.inflate(R.layout.dialog_rxm_upgrade_disable, null));
        findView(R.id.dialog_rxm_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the close view is wired here, so any other id falls through and nothing happens.
        switch (view.getId()) {
            case R.id.dialog_rxm_close:
                dismiss();
                break;
        }
    }
}
