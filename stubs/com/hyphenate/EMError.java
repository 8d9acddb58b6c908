// Stand-in for com.hyphenate.EMError (Easemob/Hyphenate chat SDK): the error codes this in-memory
// client reports, with the SDK's values.
package com.hyphenate;

public class EMError {

    /**
     * Only these codes are defined here, where the SDK also defines many others, such as network,
     * group and file errors.
     */
    public static final int EM_NO_ERROR = 0;
    public static final int INVALID_USER_NAME = 101;
    public static final int INVALID_PASSWORD = 102;
    public static final int USER_ALREADY_LOGIN = 200;
    public static final int USER_NOT_LOGIN = 201;
    public static final int USER_AUTHENTICATION_FAILED = 202;
    public static final int USER_ALREADY_EXIST = 203;
    public static final int USER_NOT_FOUND = 204;
    public static final int USER_LOGIN_ANOTHER_DEVICE = 206;
    public static final int USER_REMOVED = 207;
}
