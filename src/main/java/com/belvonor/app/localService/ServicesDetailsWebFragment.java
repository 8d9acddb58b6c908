/*
 * Shows a block of HTML in a WebView with a load-progress bar, a scroll-to-top button and a close
 * button that finishes the host activity. The HTML comes from the static htmlData, which callers
 * set through setHtmlData before this fragment's view is created. initViews reads it once and
 * loads it with no base URL. Back taps and key presses first step back through the WebView history
 * and close the page when there is none left.
 */
package com.belvonor.app.localService;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.belvonor.yitian.gogo.R;

import obvara.consumer.base.KeyListener;
import obvara.consumer.base.LoadingFragment;

public class ServicesDetailsWebFragment extends LoadingFragment {

    private WebView webView;

    private ProgressBar progressBar;

    private ImageView goTopButton;

    /**
     * Shared by every instance, so the next instance shows whatever was set last.
     */
    public static String htmlData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.services_details_web);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The WebView is resumed after the fragment and paused before it, so it follows the page's
        // visibility.
        webView.onResume();
    }

    @Override
    public void onPause() {
        webView.onPause();
        super.onPause();
    }

    @Override
    protected void initViews() {
        // findViews must run first, because registerViews and the settings below use the WebView
        // and button it looks up.
        findViews();
        registerViews();
        WebSettings webSettings = webView.getSettings();
        // 设置与Js交互的权限
        webSettings.setJavaScriptEnabled(true);

        webSettings.setDefaultTextEncodingName("utf-8");

        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDisplayZoomControls(false);

        // setMixedContentMode only exists from API 21, which is why the version check is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // Loads the HTML string with a null base URL and UTF-8 encoding.
        webView.loadDataWithBaseURL(null, getHtmlData(), "text/html", "utf-8", null);

    }

    @Override
    protected void findViews() {
        webView = (WebView) findViewById(R.id.web);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                // Returning false keeps every link loading inside this WebView instead of handing
                // it to another app.
                return false;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden. Any lower value shows it again and updates it, so a
                // new navigation brings the bar back.
                if (100 == newProgress) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        progressBar = (ProgressBar) contentView.findViewById(R.id.web_progress);
        goTopButton = (ImageView) contentView.findViewById(R.id.web_go_top);
        addImageButton(R.drawable.ic_clear_black_24dp, "close", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closePage();
            }
        });
        onBackButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    closePage();
                }
            }
        });
        setOnKeyDownListener(new KeyListener() {
            @Override
            public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
                // Consumes every key press, whatever its keyCode: goes back in history when
                // possible and otherwise finishes the activity.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    closePage();
                }
                return true;
            }
        });
    }

    @Override
    protected void registerViews() {
        goTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.scrollTo(0, 0);
            }
        });
    }

    public String getHtmlData() {
        return htmlData;
    }

    /**
     * Static, so the HTML can be set before any instance exists.
     */
    public static void setHtmlData(String htmlData) {
        ServicesDetailsWebFragment.htmlData = htmlData;
    }

    private void closePage() {
        // Finishes the whole host activity, not just this fragment.
        getActivity().finish();
    }

}
