/*
 * Wraps a ProgressDialog with the loading text in a DialogFragment. The cancelable choice passed
 * to newInstance is stored in the arguments Bundle, so it survives re-creation of the fragment,
 * and is applied in onCreate. Touches outside never close it.
 */
package com.belvonor.yitian.gogo.base;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * The "正在加载..." spinner of the older screens (ParentActivity/ParentFragment "loading"). An
 * uncancelable one cannot be closed with the back key, only by dismiss().
 */
public class LoadingDialog extends DialogFragment {

    public static LoadingDialog newInstance(boolean cancelable) {
        Bundle bundle = new Bundle();
        // Kept in the arguments, not in a field, because the fragment system restores arguments
        // when the fragment is re-created.
        bundle.putBoolean("cancelable", cancelable);
        LoadingDialog dialog = new LoadingDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, for example when created with new, the dialog is cancelable.
        setCancelable(getArguments() == null || getArguments().getBoolean("cancelable", true));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage("正在加载...");
        dialog.setIndeterminate(true);
        // Only the back key, when cancelable, or dismiss() closes it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
