// Stand-in for com.hyphenate.chat.EMOptions (Easemob/Hyphenate chat SDK): client options given to
// EMClient.init.
package com.hyphenate.chat;

public class EMOptions {

    private boolean autoLogin = true;

    /**
     * With auto login off, a session is not taken as logged in before ({@link EMClient#isLoggedInBefore()}).
     */
    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    public boolean getAutoLogin() {
        return autoLogin;
    }
}
