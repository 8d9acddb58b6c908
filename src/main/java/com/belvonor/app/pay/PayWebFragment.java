/*
 * Hosts a payment web page in the com.tencent.smtt WebView and reports the outcome under result
 * code 21 with a paySuccess flag. open packs the URL into arguments, and onCreate reads it.
 * onViewCreated binds the views, wires the on-screen and hardware back handling, configures the
 * WebView in loadData and only then loads the URL. shouldOverrideUrlLoading sets paySuccess when
 * it sees a success URL. Every exit writes that flag into the result before finishing the
 * activity: back past the first page, the close button, or a success redirect.
 */
package com.belvonor.app.pay;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvonor.app.tool.ActivityLauncher;
import com.belvonor.app.tool.FileChooserUtils;
import com.belvonor.yitian.gogo.R;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.Locale;

import obvara.consumer.base.ContainerActivity;
import obvara.consumer.base.KeyListener;
import obvara.consumer.base.SimpleFragment;

/**
 * 支付网页
 */
public class PayWebFragment extends SimpleFragment implements View.OnClickListener {

    /* 标题 */
    private TextView titleText;
    /* WebView */
    private WebView webView;
    /* 进度条 */
    private ProgressBar progressBar;

    /**
     * Stays null if the url argument is absent, and then nothing is loaded.
     */
    private String url;

    /**
     * Only ever set to true, never reset; it is false in the result if the user leaves before any
     * success URL is seen.
     */
    private boolean paySuccess = false;

    /**
     * 打开页面Fragment
     *
     * @param fragment
     * @param url
     * @param requestCode
     */
    public static void open(Fragment fragment, String url, int requestCode) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        ActivityLauncher.startContainerForResultWithArguments(fragment, PayWebFragment.class.getName(), "", bundle, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("url")) {
                url = bundle.getString("url");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return LayoutInflater.from(getActivity()).inflate(R.layout.fragment_web,
                null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupView(view);
        initButtons(view);
        // loadData must run before loadUrl so the clients and settings, JavaScript included,
        // already apply to the first page.
        loadData();
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void setupView(View view) {
        titleText = (TextView) view.findViewById(R.id.web_title);
        webView = (WebView) view.findViewById(R.id.web_webview);
        progressBar = (ProgressBar) view.findViewById(R.id.web_progress);
    }

    private void initButtons(View view) {
        view.findViewById(R.id.web_back).setOnClickListener(this);
        view.findViewById(R.id.web_close).setOnClickListener(this);
        ContainerActivity containerActivity = getContainerActivity();
        if (containerActivity != null) {
            containerActivity.initDisconnectView();
            // The hardware back key goes to goBack and is consumed; other keys return false and
            // are left to the activity.
            containerActivity.setKeyDownListener(new KeyListener() {
                @Override
                public boolean onKeyDown(int keyCode, KeyEvent event) {
                    boolean result = false;
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            goBack();
                            result = true;
                            break;

                        default:
                            break;
                    }
                    return result;
                }
            });
        }
    }

    /**
     * 加载数据
     */
    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    @Override
    protected void loadData() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The checks run in order, so a URL on the mall domain finishes at once even if
                // its path matches a later rule. The down-payment path finishes inside
                // handlePayResultUrl, while the last prefix only records success and lets the page
                // keep loading.
                Uri uri = Uri.parse(url);
                // getPath is null for opaque URIs such as mailto:, so the fallback keeps contains
                // from throwing.
                String path = uri.getPath() == null ? "" : uri.getPath();
                if (isMallHost(uri)) {
                    paySuccess = true;
                    finishWithResult();
                } else if (path.contains("hcc/pay/downPaymentURL")) {
                    //首付款链接
                    paySuccess = true;
                    handlePayResultUrl(url);
                } else if (path.contains("/yeePay/abcd")) {
                    paySuccess = true;
                    finishWithResult();
                } else if (url.startsWith("https://ok.yeepay.com/zhangguitong/query/pay/success")) {
                    paySuccess = true;
                }
                // Returning false lets the WebView load every URL itself, including those that
                // just triggered finishing.
                return false;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                titleText.setText(title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden; any lower value shows it again, so a new navigation
                // brings it back.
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

            // All three openFileChooser overloads ignore acceptType and capture and pass the
            // single-URI callback to FileChooserUtils.openChooser.
            public void openFileChooser(ValueCallback<Uri> uploadMsgs) {
                FileChooserUtils.openChooser(getActivity(), uploadMsgs);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsgs, String acceptType) {
                FileChooserUtils.openChooser(getActivity(), uploadMsgs);
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsgs, String acceptType, String capture) {
                FileChooserUtils.openChooser(getActivity(), uploadMsgs);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                FileChooserUtils.showChooser(getActivity(), filePathCallback);
                return true;
            }
        });

        webView.getSettings().setDefaultTextEncodingName("utf-8");
        // 设置可以运行JS脚本
        webView.getSettings().setJavaScriptEnabled(true);
        // 设置可以支持缩放
        webView.getSettings().setSupportZoom(true);
        // 设置默认的文本字体大小
        webView.getSettings()
                .setTextSize(WebSettings.TextSize.NORMAL);
        // 启用内置缩放
        webView.getSettings().setBuiltInZoomControls(true);
        // 设置是否将页面扩展到WebView的宽度
        webView.getSettings().setUseWideViewPort(true);
        // 单列布局
        webView.getSettings().setLayoutAlgorithm(
                WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // 页面加载模式
        webView.getSettings().setLoadWithOverviewMode(true);
        // 隐藏缩放控件
        webView.getSettings().setDisplayZoomControls(false);
        // WebView缓存机制
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // 开启DOM存储功能
        webView.getSettings().setDomStorageEnabled(true);
        // HTML5 Web SQL Database:
        webView.getSettings().setDatabaseEnabled(true);
        // 附加缓存
        webView.getSettings().setAppCachePath(
                getActivity().getCacheDir().getPath());
        webView.getSettings().setAppCacheEnabled(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.web_back:
                goBack();
                break;
            case R.id.web_close:
                finishWithResult();
                break;

            default:
                break;
        }
    }

    /**
     * Matches the domain itself or any subdomain, in any letter case. The leading dot in the
     * suffix check rejects a host that merely ends with the same letters after another label with
     * no dot. A URI without a host returns false.
     */
    private static boolean isMallHost(Uri uri) {
        String host = uri.getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        return host.equals("mallhost.example") || host.endsWith(".mallhost.example");
    }

    /**
     * 返回操作
     */
    private void goBack() {
        // Walks back through the WebView history first; only from the first page does back close
        // with the result.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finishWithResult();
        }
    }

    /**
     * 返回结果
     */
    private void finishWithResult() {
        Intent data = new Intent();
        data.putExtra("paySuccess", paySuccess);
        // Carries only the flag; handlePayResultUrl uses the same code and adds orderNumber and
        // money.
        getActivity().setResult(21, data);
        getActivity().finish();
    }

    /**
     * 处理支付结果
     *
     * @param url
     */
    private void handlePayResultUrl(String url) {
        // The whole URL is split on underscores. For a URL ending in downPaymentURL_A123_99.50,
        // part 1 is A123 and part 2 parses to 99.5. With no underscores both values keep their
        // defaults, and a third part such as 99.50?x=1 fails to parse and leaves money at 0.
        String orderNumber = "";
        double money = 0;
        String[] urlData = url.split("_");
        if (urlData.length > 1) {
            orderNumber = urlData[1];
        }
        if (urlData.length > 2) {
            try {
                money = Double.parseDouble(urlData[2]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // paySuccess is always true here, since the only caller sets it just before.
        Intent data = new Intent();
        data.putExtra("paySuccess", paySuccess);
        data.putExtra("orderNumber", orderNumber);
        data.putExtra("money", money);
        getActivity().setResult(21, data);
        getActivity().finish();
    }
}
