// Stand-in for Tencent X5 (TBS SDK) com.tencent.smtt.sdk.ValueCallback: the X5 callback type is the
// system android.webkit.ValueCallback, so one object serves both WebViews.
package com.tencent.smtt.sdk;

public interface ValueCallback<T> extends android.webkit.ValueCallback<T> {

    @Override
    void onReceiveValue(T value);
}
