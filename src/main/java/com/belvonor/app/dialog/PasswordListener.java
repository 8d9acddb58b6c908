package com.belvonor.app.dialog;

/**
 * Receives the password already passed through PasswordTool.encode.
 */
public interface PasswordListener {

    void onPasswordInput(String password);

}
