/*
 * Shows a payment web page in a WebView inside a container activity and, when it is given order
 * data, polls the server for that order's payment state. open starts it with only a URL;
 * openForResult also passes the order data and uses request code 18. Polling starts together with
 * the page load. While the order is unpaid, queryPayState schedules itself again through the
 * handler every 2 seconds. A paid state sets result code 21 with paySuccess and closes the page.
 * The page also closes when navigation reaches the return URL, when close is tapped, or when back
 * is pressed with no WebView history, and closing clears any pending poll.
 */
package com.belvonor.app.money;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.belvonor.network.mission.MissionCallback;
import com.belvonor.network.mission.MissionError;
import com.belvonor.network.mission.MissionParameters;
import com.belvonor.network.mission.MissionResult;
import com.belvonor.network.mission.MissionSender;
import com.belvonor.yitian.gogo.R;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.SimpleFragment;
import obvara.consumer.base.ContainerActivity;
import obvara.consumer.base.KeyDownListener;
import obvara.consumer.view.Notify;

public class LklPayFragment extends SimpleFragment implements View.OnClickListener {

    private WebView webView;
    private ProgressBar progressBar;
    private TextView titleView;

    /**
     * An empty string means absent. onViewCreated loads and polls nothing while url is empty.
     */
    private String url = "";

    /**
     * Only openForResult sets this argument, so pages opened with open never poll.
     */
    private String orderNumberAndTypes = "";

    public static void open(Context context, String url) {
        Bundle arguments = new Bundle();
        arguments.putString("url", url);
        ActivityLauncher.startContainerWithArguments(context, LklPayFragment.class.getName(), "", arguments);
    }

    /**
     * The caller is a Fragment, so the result goes back to that fragment. Request code 18
     * identifies it.
     */
    public static void openForResult(Fragment context, String url, String data) {
        Bundle arguments = new Bundle();
        arguments.putString("url", url);
        arguments.putString("orderNumberAndTypes", data);
        ActivityLauncher.startContainerForResultWithArguments(context, LklPayFragment.class.getName(), "", arguments, 18);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
    }

    private void readArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey("url")) {
                url = arguments.getString("url");
            }
            if (arguments.containsKey("orderNumberAndTypes")) {
                orderNumberAndTypes = arguments.getString("orderNumberAndTypes");
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent. The views are found later in setupView.
        return LayoutInflater.from(getActivity()).inflate(R.layout.fragment_web, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupView(view);
        bindButtons(view);
        // setupView has to run first, because loadData and the back handling use the views it
        // finds.
        loadData();

        // Polling starts together with the page load, not after the page finishes loading, and
        // only when order data was passed.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
            if (!TextUtils.isEmpty(orderNumberAndTypes)) {
                queryPayState();
            }
        }
    }

    @Override
    protected void setupView(View view) {
        titleView = (TextView) view.findViewById(R.id.web_title);
        webView = (WebView) view.findViewById(R.id.web_webview);
        progressBar = (ProgressBar) view.findViewById(R.id.web_progress);
    }

    private void bindButtons(View view) {
        view.findViewById(R.id.web_back).setOnClickListener(this);
        view.findViewById(R.id.web_close).setOnClickListener(this);
        // The back-key handler is installed only when getContainerActivity returns an activity.
        ContainerActivity activity = getContainerActivity();
        if (activity != null) {
            activity.initDisconnectView();
            activity.setKeyDownListener(new KeyDownListener() {

                @Override
                public boolean onKeyDown(int keyCode, KeyEvent event) {
                    boolean intercept = false;
                    // Consuming back sends it through goBackOrClose, so the WebView history is
                    // walked before the page closes.
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            goBackOrClose();
                            intercept = true;
                            break;

                        default:
                            break;
                    }
                    return intercept;
                }
            });
        }
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    @Override
    protected void loadData() {
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                // Returning false lets the WebView keep loading the URL itself. Reaching the
                // return URL only calls closePage, which finishes without setting a result.
                if (url.contains("waywardbuy/returnURL")) {
                    closePage();
                }

                return false;
            }

        });
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                titleView.setText(title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar hides at 100 and shows again when a later load reports less.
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

            public void chooseFile(ValueCallback<Uri> uploadMsg, String acceptType) {
                FileChooserUtils.openChooser(getActivity(), uploadMsg);
            }

            public void chooseFile(ValueCallback<Uri> uploadMsg) {
                FileChooserUtils.openChooser(getActivity(), uploadMsg);
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String captureType) {
                FileChooserUtils.openChooser(getActivity(), uploadMsg);
            }

            // Returning true means this fragment takes over filePathCallback, and
            // FileChooserUtils has to complete it.
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                FileChooserUtils.showChooser(getActivity(), filePathCallback);
                return true;
            }
        });
        webView.getSettings().setDefaultTextEncodingName("utf-8");

        // The payment page is run as a full web app: JavaScript, DOM storage, database and app
        // cache are on, with the app cache kept in the activity's cache directory.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);

        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);
        // Wide viewport with overview mode fits the page to the screen width, and zoom stays
        // available without the on-screen buttons.
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDisplayZoomControls(false); // 隐藏webview缩放按钮

        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setAppCachePath(getActivity().getCacheDir().getPath());
        webView.getSettings().setAppCacheEnabled(true);

        webView.getSettings().setGeolocationEnabled(true);
    }

    @Override
    public void onDestroy() {
        // Removes any pending poll message, so queryPayState is not called again after the
        // fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Message 1 means "query the order again". It is posted only by queryPayState and removed by
     * closePage and onDestroy.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 1:
                    queryPayState();
                    break;
            }
        }

    };

    /**
     * Asks the server for the state of orderNumberAndTypes. It is called once from onViewCreated
     * and again from each delayed message.
     */
    private void queryPayState() {
        MissionParameters missionParameters = new MissionParameters();
        missionParameters.setUrl("https://pay.mall.example/api/member/yeePay/terminal/query/queryOrder");
        missionParameters.addParameter("orderNumberAndTypes", orderNumberAndTypes);
        MissionSender.send(getActivity(), missionParameters, new MissionCallback() {

            @Override
            protected void onStart() {

            }

            @Override
            protected void onSuccess(MissionResult missionResult) {
                if (!TextUtils.isEmpty(missionResult.getResult())) {
                    try {
                        JSONObject jsonResult = new JSONObject(missionResult.getResult());
                        String state = jsonResult.optString("state");
                        // Only a response with state "success" and a payState of exactly "success"
                        // finishes the page. Any other payState posts another query in 2000 ms. A
                        // failed request or a state other than success posts nothing, so polling
                        // stops there.
                        if (state.equalsIgnoreCase("success")) {
                            JSONObject databody = jsonResult.optJSONObject("databody");
                            if (databody.optString("payState").equals("success")) {
                                // A non-zero refundOrder shows the server's message, and the
                                // result still reports success.
                                if (databody.optInt("refundOrder") != 0) {
                                    Notify.show(databody.optString("message"));
                                }
                                finishWithSuccess();
                            } else {
                                // poll again until the payment is settled
                                handler.sendEmptyMessageDelayed(1, 2000);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onFail(MissionError missionResult) {

            }

            @Override
            protected void onFinish() {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Back walks the WebView history first; close finishes the page at once.
        switch (v.getId()) {
            case R.id.web_back:
                goBackOrClose();
                break;
            case R.id.web_close:
                closePage();
                break;
        }
    }

    private void goBackOrClose() {
        // The page closes only when the WebView has no page to return to.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            closePage();
        }
    }

    private void closePage() {
        // Pending polls are removed before finishing, so no query runs while the activity is
        // closing.
        handler.removeCallbacksAndMessages(null);
        getActivity().finish();
    }

    private void finishWithSuccess() {
        // Sets result 21 with paySuccess true before closePage, so the result is in place when the
        // activity finishes.
        Intent intent = new Intent();
        intent.putExtra("paySuccess", true);
        getActivity().setResult(21, intent);
        closePage();
    }

}
