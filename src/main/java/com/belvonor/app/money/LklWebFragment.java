/*
 * Hosts a web page in a JS-bridge WebView, loading the URL passed in the "url" argument. open()
 * builds that argument and starts the container screen. The toolbar close button, the back button
 * and the hardware back key all walk back through the page history first and finish the activity
 * when none is left. The page can also close the screen itself through the "lklgoback" JavaScript
 * object. Image uploads from the page are served either through a stored single-Uri callback
 * finished in onActivityResult, or through FileChooserUtils for the newer multi-Uri chooser.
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
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.belvonor.app.tool.ActivityLauncher;
import com.belvonor.app.tool.FileChooserUtils;
import com.belvonor.yitian.gogo.R;

import obvara.consumer.base.KeyListener;
import obvara.consumer.base.LoadingFragment;

public class LklWebFragment extends LoadingFragment {

    private BridgeWebView webView;
    private ProgressBar progressBar;
    private ImageView goTopButton;

    /**
     * Stays empty when no "url" argument was supplied, and that empty string is still passed to
     * loadUrl.
     */
    private String url = "";

    private boolean finishing = false;

    int state = 0;

    // Pending callback of the web page's image chooser
    ValueCallback<Uri> filePathCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_web_lkl);
        // Must run before findViews(), so url is set when onViewCreated loads it.
        readUrlArgument();
        findViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards lifecycle calls so the WebView pauses and resumes with the fragment.
        webView.onResume();
    }

    @Override
    public void onPause() {
        webView.onPause();
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        addImageButton(R.drawable.ic_clear_black_24dp, "close", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                if (keyCode != KeyEvent.KEYCODE_BACK) {
                    // Non-back keys return false, so they pass on to other handlers; back is
                    // always consumed.
                    return false;
                }
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    closePage();
                }
                return true;
            }
        });
        // Loaded only after the toolbar and key handlers are attached, so navigation works as soon
        // as the page shows.
        webView.loadUrl(url);
    }

    private void readUrlArgument() {
        Bundle args = getArguments();
        if (args != null && args.containsKey("url")) {
            url = args.getString("url");
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void findViews() {
        webView = (BridgeWebView) contentView.findViewById(R.id.web_webview);
        progressBar = (ProgressBar) contentView.findViewById(R.id.web_progress);
        goTopButton = (ImageView) contentView.findViewById(R.id.web_go_top);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        webView.getSettings().setDefaultTextEncodingName("utf-8");//设置默认为utf-8
        webView.getSettings().setJavaScriptEnabled(true);//启用JS
        webView.getSettings().setBuiltInZoomControls(true);//显示放大缩小
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDisplayZoomControls(true);
        if (Build.VERSION.SDK_INT >= 21) {
            // The mixed-content setter exists only from API 21, hence the version check.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setGeolocationEnabled(true);

        webView.setDefaultHandler(new DefaultHandler());
        // Calls from the page to "submitFromWeb" go to a DefaultHandler, the same type as the
        // fallback handler above.
        webView.registerHandler("submitFromWeb", new DefaultHandler());

        // The page calls lklgoback.returnToAPP() to close this screen.
        webView.addJavascriptInterface(new JsBackBridge(), "lklgoback");

        webView.setWebChromeClient(new JsDialogWebChromeClient() {

            // These overloads are not WebChromeClient overrides; both take a single-Uri callback
            // and send it to openImageChooser.
            public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
                openImageChooser(uploadFile);
            }

            public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType) {
                openImageChooser(uploadFile);
            }

            /** Keeps the callback and lets the user pick an image. */
            public void openImageChooser(ValueCallback<Uri> uploadMsg) {
                // Only one pending callback is kept, so a second request before a result replaces
                // the first.
                filePathCallback = uploadMsg;
                Intent intent = (new Intent(Intent.ACTION_GET_CONTENT))
                        .setType("image/*");
                // Request code 111 is matched in onActivityResult, which completes this callback.
                startActivityForResult(intent, 111);
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams fileChooserParams) {
                // Returning true tells the WebView the app now owns the callback, so
                // FileChooserUtils is responsible for answering it.
                FileChooserUtils.showChooser(getActivity(), callback);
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

    /** Lets the page close this screen. */
    class JsBackBridge {

        @JavascriptInterface
        public void returnToAPP() {
            // The close is posted through a Handler with a 1 ms delay instead of finishing inside
            // the bridge call itself.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    closePage();
                }
            }, 1);
        }
    }

    private void closePage() {
        // Raised just before the activity is finished.
        finishing = true;
        getActivity().finish();
    }


    /**
     * Both dialog hooks only delegate to the default WebChromeClient behavior, so page alerts and
     * confirms look as standard.
     */
    public class JsDialogWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }
    }

    /**
     * The "url" key written here is the one readUrlArgument() reads.
     */
    public static void open(Context context, String url) {
        Bundle args = new Bundle();
        args.putString("url", url);
        ActivityLauncher.startContainerWithArguments(context, LklWebFragment.class.getName(), "", args);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 111) {
            if (null == filePathCallback) return;
            // A cancelled pick or missing data sends null, which still completes the page's
            // pending chooser.
            Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
            filePathCallback.onReceiveValue(result);
            // Cleared after one delivery, so a later result cannot reuse a callback that was
            // already answered.
            filePathCallback = null;
        }
    }
}
