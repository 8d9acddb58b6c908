/*
 * Presents a fixed layout that can only be closed. The factory attaches an empty Bundle, so
 * getArguments is non-null though nothing is read; onCreate inflates the layout and routes the
 * close view's clicks to onClick, which dismisses.
 */
package com.belvonor.app.dialog;

import android.os.Bundle;
import android.view.View;

import com.belvonor.yitian.gogo.R;

public class UpgradeInfoDialog extends BaseDialog implements View.OnClickListener {

    public static UpgradeInfoDialog initFields() {
        Bundle bundle = new Bundle();
        UpgradeInfoDialog upgradeInfoDialog = new UpgradeInfoDialog();
        upgradeInfoDialog.setArguments(bundle);
        return upgradeInfoDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(inflater.inflate(R.layout.dialog_rxm_upgrade_info, null));
        findView(R.id.dialog_rxm_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The id switch keeps other views inert; only the close view is registered.
        switch (view.getId()) {
            case R.id.dialog_rxm_close:
                dismiss();
                break;
        }
    }
}
