/*
 * Gives BaseDialog subclasses a layoutInflater field, copied from the inherited inflater after
 * super.onCreate, and a findViewById that searches the inherited contentView, so it works only
 * once that view is set; findViews and registerViews are empty hooks.
 */
package com.belvonor.app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Base of the older sheet dialogs (AttrSelectDialog, AttrCartSelectDialog, PaySendDialog): BaseDialog
 * under the names those dialogs use. Subclasses set their content view in onCreate and look their
 * views up in findViews, which calls initViews and registerViews.
 */
public abstract class BaseDialogFragment extends BaseDialog {

    protected LayoutInflater layoutInflater;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layoutInflater = inflater;
    }

    protected View findViewById(int resId) {
        return contentView.findViewById(resId);
    }

    protected void findViews() {

    }

    protected void registerViews() {

    }

}
