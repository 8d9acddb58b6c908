// Stand-in for Tencent X5 (TBS SDK) com.tencent.smtt.sdk.WebViewClient. The X5 WebView stand-in
// forwards the system WebView's client callbacks here, with itself as the view.
package com.tencent.smtt.sdk;

import android.graphics.Bitmap;
import android.view.KeyEvent;

/**
 * Holds four of the X5 client's callbacks; error and resource callbacks are absent.
 */
public class WebViewClient {

    /**
     * False lets the WebView load the URL itself.
     */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    public void onPageFinished(WebView view, String url) {
    }

    /**
     * False lets the WebView handle the key.
     */
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        return false;
    }
}
