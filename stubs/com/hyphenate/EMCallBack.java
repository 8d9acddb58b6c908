// Stand-in for com.hyphenate.EMCallBack (Easemob/Hyphenate chat SDK): result callback of an
// asynchronous chat call.
package com.hyphenate;

public interface EMCallBack {

    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
