/*
 * Hosts a payment web page in a BridgeWebView, loading the URL passed in the "url" Intent extra.
 * File-picker requests from the page are routed to the system image picker. The picked Uri comes
 * back through onActivityResult with request code 111. Script on the page can close the activity
 * through the "lklgoback" object's returnToAPP method. The back key steps through the page history
 * first and finishes the activity only when there is nothing left to go back to.
 */
package com.belvonor.app.money;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.belvonor.app.tool.ActivityLauncher;
import com.belvonor.yitian.gogo.R;

import obvara.consumer.base.BaseActivity;

/**
 * 支付界面
 * 拉卡拉
 */
public class LklPayActivity extends BaseActivity {

    /**
     * Pending picker callbacks: the single-Uri form belongs to the openFileChooser overloads, the
     * array form to onShowFileChooser. Each is answered once in onActivityResult and then cleared.
     */
    ValueCallback<Uri> filePathCallback;
    ValueCallback<Uri[]> filePathCallbacks;

    private BridgeWebView webView;
    private ProgressBar progressBar;
    /**
     * Replaced in initDisconnectView with the "url" extra, which is null when the launching Intent
     * did not set it.
     */
    private String url = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_web_lkl);
        // Must run before initViews, because initViews calls loadData, which loads url
        // immediately.
        initDisconnectView();
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity's lifecycle to the WebView, so the page's work is paused and
        // resumed along with the screen.
        webView.onResume();

    }

    @Override
    public void onPause() {
        webView.onPause();
        super.onPause();
    }

    private void initDisconnectView() {
        url = getIntent().getStringExtra("url");
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void initViews() {
        webView = (BridgeWebView) findViewById(R.id.web_webview);
        progressBar = (ProgressBar) findViewById(R.id.web_progress);
        loadData();
    }

    @Override
    protected void loadData() {
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDisplayZoomControls(true);
        if (Build.VERSION.SDK_INT >= 21) {
            // setMixedContentMode only exists from API 21; this setting stops a secure page from
            // loading plain-http resources.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setGeolocationEnabled(true);
        // Incoming bridge messages without a handler, and those sent to "submitFromWeb", both go
        // to the library's DefaultHandler.
        webView.setDefaultHandler(new com.github.lzyzsd.jsbridge.DefaultHandler());
        webView.registerHandler("submitFromWeb", new com.github.lzyzsd.jsbridge.DefaultHandler());
        webView.setWebChromeClient(new ProgressWebChromeClient() {

            // These overloads have no @Override because WebChromeClient does not declare them
            // publicly; older WebView versions look them up by signature. All of them end in the
            // one-argument form.
            public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                        String acceptType, String capture) {
                openFileChooser(uploadMsg);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                        String acceptType) {
                openFileChooser(uploadMsg);
            }

            // Lets the page pick an image; the result comes back in onActivityResult
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                filePathCallback = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.setType("image/*");
                startActivityForResult(i, 111);
            }

            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback,
                                             FileChooserParams fileChooserParams) {
                // Answers an earlier unanswered request with null before replacing it, so the
                // page's previous chooser call is completed as cancelled.
                if (filePathCallbacks != null) {
                    filePathCallbacks.onReceiveValue(null);
                }
                filePathCallbacks = callback;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.setType("image/*");
                startActivityForResult(i, 111);
                // Returning true tells the WebView this activity owns the request and will call
                // the callback later.
                return true;
            }
        });
        // Pages see this object as window.lklgoback; only methods marked @JavascriptInterface can
        // be called from script.
        webView.addJavascriptInterface(new JsBridge(), "lklgoback");
        webView.loadUrl(url);
    }

    class JsBridge {

        @JavascriptInterface
        public void returnToAPP() {
            // Posts finish through a Handler with a 1 ms delay, so the activity does not finish
            // directly inside the script's call.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    finish();
                }
            }, 1);
        }
    }

    public class ProgressWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 40 the bar is shown and set to 40; at 100 it is hidden. The next page load makes
            // it visible again.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                if (progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    /**
     * Puts the URL under the same "url" key and opens it in a container page built from
     * LklPayFragment with an empty title, not in this activity.
     */
    public static void startPage(Context context, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        ActivityLauncher.startContainerWithArguments(context, LklPayFragment.class.getName(), "", bundle);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // Consumes every back press: after the page has navigated, back returns to the previous
        // page, and only an empty history closes the activity.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled pick or an Intent without data delivers null, which tells the page nothing
        // was chosen. The array form wraps a single picked Uri in a one-element array.
        if (requestCode == 111 && null != filePathCallback) {
            Uri result = (null == intent || resultCode != RESULT_OK) ? null : intent.getData();
            filePathCallback.onReceiveValue(result);
            filePathCallback = null;
        }
        if (requestCode == 111 && null != filePathCallbacks) {
            Uri result = (null == intent || resultCode != RESULT_OK) ? null : intent.getData();
            filePathCallbacks.onReceiveValue(result == null ? null : new Uri[]{result});
            filePathCallbacks = null;
        }
    }


    /**
     * Starts this activity directly from another activity, with the URL under the "url" extra that
     * initDisconnectView reads.
     */
    public static void startPageFromActivity(Activity activity, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        Intent intent = new Intent(activity, LklPayActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }
}
