/*
 * Shows a product quality-check web page in an in-app WebView, passing the current user's id and
 * account as query parameters. onCreate sets the layout and caches the container activity.
 * findViews then calls registerViews, which installs the back-key handler, configures the WebView,
 * installs a URL router and loads the page. The router hands wallet, phone and PDF links to other
 * apps and closes the screen on a back link. Other URLs load in place behind a loading overlay
 * that onPageFinished hides.
 */
package com.belvonor.app.nongtechan;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.belvonor.app.tool.AppUtils;
import com.belvonor.yitian.gogo.R;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import obvara.consumer.base.ContainerActivity;
import obvara.consumer.base.KeyListener;
import obvara.consumer.base.LoadingFragment;
import obvara.consumer.user.model.User;

public class QualityCheckFragment extends LoadingFragment {

    private ContainerActivity containerActivity;

    /**
     * Passed through ServerSetting.rewrite before use, then combined with the user query.
     */
    private String pageUrl = "http://shop.example/clientview/detection/productTesting.html";

    private final String logTag = "QualityCheckFragment";

    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_quality_check);
        bindContainer();
        findViews();
    }

    private void bindContainer() {
        // Cached because registerViews uses it for the disconnect view and the key listener.
        this.containerActivity = getContainerActivity();
    }

    @Override
    protected void findViews() {
        webView = (WebView) findViewById(R.id.web_view);

        registerViews();
    }

    @Override
    protected void registerViews() {
        assert containerActivity != null;
        containerActivity.initDisconnectView();
        // Consumes only the back key. Returning false lets other keys get their normal handling.
        containerActivity.setKeyDownListener(new KeyListener() {
            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    goBackOrFinish();
                    return true;
                }
                return false;
            }
        });

        configureWebView();
        webView.setWebViewClient(new WebViewClient() {

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e(logTag, url);
                // The first matching rule wins. Returning true keeps the WebView from loading the
                // URL, while the final branch returns false so the page loads in place.
                if (url.startsWith("weixin://wap/")) {
                    Uri mUri1 = Uri.parse(url);
                    Intent wIntent = new Intent(Intent.ACTION_VIEW, mUri1);
                    // Opened through ACTION_VIEW for result, with request code 0x240.
                    startActivityForResult(wIntent, 0x240);
                } else if (url.startsWith("js://webview") && url.contains("back")) {
                    getActivity().finish();
                } else if (url.startsWith("tel:")) {
                    // For example, "tel:12345" becomes "12345" before AppUtils.callPhone receives
                    // it.
                    AppUtils.callPhone(getActivity(), url.replace("tel:", ""));
                } else if (url.endsWith(".pdf")) {
                    Uri mUri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, mUri);
                    startActivity(intent);
                } else {
                    // Shown for each in-place navigation and hidden again in onPageFinished.
                    showLoadingWithBackground();
                    return false;
                }

                return true;
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                hideLoading();
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
                Log.e(logTag, "页面开始加载" + s);
            }

            @Override
            public boolean shouldOverrideKeyEvent(WebView webView, KeyEvent keyEvent) {
                return super.shouldOverrideKeyEvent(webView, keyEvent);
            }
        });
        // Builds the rewritten base plus "?userid=<id>&memberAccount=<account>" from the User
        // singleton.
        webView.loadUrl(com.belvonor.app.stack.ServerSetting.rewrite(pageUrl) + "?userid=" + User.getUser().getId() + "&memberAccount=" + User.getUser().getUseraccount());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Covers the first page load; onPageFinished hides it.
        showLoadingWithBackground();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView() {
        // JavaScript, DOM storage and the database are enabled for page scripts. Wide viewport
        // with overview mode fits the page to the screen width, and zoom gestures stay on while
        // the on-screen zoom controls are hidden.
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setAppCachePath(getActivity().getCacheDir().getPath());
        webView.getSettings().setAppCacheEnabled(true);
    }

    private void goBackOrFinish() {
        // Walks back through the WebView history first; the activity finishes only when no earlier
        // page is left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            getActivity().finish();
        }
    }

}
