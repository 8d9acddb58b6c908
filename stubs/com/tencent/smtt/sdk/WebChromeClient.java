// Stand-in for Tencent X5 (TBS SDK) com.tencent.smtt.sdk.WebChromeClient. The X5 WebView stand-in
// forwards the system WebView's chrome callbacks here, with itself as the view.
package com.tencent.smtt.sdk;

import android.net.Uri;

public class WebChromeClient {

    public void onProgressChanged(WebView view, int newProgress) {
    }

    public void onReceivedTitle(WebView view, String title) {
    }

    /**
     * Chooser of old WebViews (below Android 5). Not taken over by default: the callback gets null.
     */
    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
        uploadFile.onReceiveValue(null);
    }

    /**
     * False means the chooser is not taken over; the WebView then cancels the request itself.
     */
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        return false;
    }

    /**
     * The chooser request's parameters, as the system WebView gave them.
     */
    public static class FileChooserParams {

        final android.webkit.WebChromeClient.FileChooserParams params;

        FileChooserParams(android.webkit.WebChromeClient.FileChooserParams params) {
            this.params = params;
        }
    }
}
