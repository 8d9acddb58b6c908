/*
 * A callback pair: onSelect receives a choice string, onCancel takes nothing; InstallDialog
 * reports through it.
 */
package com.belvonor.app.dialog;

public interface ChoiceListener {

    void onSelect(String choice);

    void onCancel();
}
