/*
 * Shows a web page or HTML text in a WebView inside the container. The static open helpers all end
 * in one call that passes type URL, the address and a title. onCreate reads the arguments, then
 * findViews sets up the WebView and loads the page, in that order, so the clients are in place
 * before the first load. Links to web addresses stay in the view and pass through
 * ServerSetting.rewrite, while other schemes go to an outside app. The back arrow and back key go
 * back in the history first, and the lifecycle methods pass pause, resume and destroy on to the
 * WebView.
 */
package obvara.consumer.product.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.belvonor.app.stack.ServerSetting;
import com.belvonor.app.tool.ActivityLauncher;
import com.belvonor.yitian.gogo.R;

import obvara.consumer.base.ContainerActivity;
import obvara.consumer.base.KeyListener;
import obvara.consumer.base.LoadingFragment;

/**
 * A web page inside the container. Arguments: "type" 1 with the page address in "url", or type 0
 * with HTML text in "html". Text given as "url" that is no web address is shown as HTML as well
 * (some callers pass a shop's HTML introduction there). When the screen was opened without a
 * title, the page's own title is shown. Back goes back in the page history before it closes the
 * screen. Page addresses follow the app.server setting like every request.
 */
public class WebFragment extends LoadingFragment {

    public static final int TYPE_HTML = 0;
    public static final int TYPE_URL = 1;

    private WebView webView;
    private ProgressBar progressBar;

    /**
     * These defaults hold when arguments are missing: type URL with an empty address, which
     * loadPage then renders as empty HTML.
     */
    private int type = TYPE_URL;
    private String url = "";
    private String html = "";

    /**
     * Every helper below ends here, so a screen opened this way is always of type URL.
     */
    public static void open(Context context, String title, String url) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", TYPE_URL);
        bundle.putString("url", url);
        ActivityLauncher.startContainerWithArguments(context, WebFragment.class.getName(), title, bundle);
    }

    public static void open(Context context, String url) {
        open(context, "", url);
    }

    public static void open(Fragment fragment, String title, String url) {
        open(fragment.getActivity(), title, url);
    }

    public static void launch(Context context, String title, String url) {
        open(context, title, url);
    }

    public static void start(Context context, String title, String url) {
        open(context, title, url);
    }

    public static void openWithTitle(Context context, String title, String url) {
        open(context, title, url);
    }

    public static void openUrl(Context context, String url) {
        open(context, url);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
        setContentView(R.layout.fragment_web_page);
        findViews();
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("type", TYPE_URL);
            // A key that is missing leaves the empty default in place, so url and html are never
            // null.
            if (bundle.getString("url") != null) {
                url = bundle.getString("url");
            }
            if (bundle.getString("html") != null) {
                html = bundle.getString("html");
            }
        }
    }

    @Override
    protected void findViews() {
        webView = (WebView) findViewById(R.id.web_page_webview);
        progressBar = (ProgressBar) findViewById(R.id.web_page_progress);
        initViews();
        // The page loads last, after initViews has installed both clients, so the very first
        // request already goes through them.
        loadPage();
    }

    @Override
    protected void initViews() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String address) {
                // Web addresses load in this view after the rewrite. Returning true in both
                // branches stops the WebView from loading the address as it was given.
                if (isWebAddress(address)) {
                    view.loadUrl(ServerSetting.rewrite(address));
                } else {
                    openExternally(address);
                }
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar stays visible below 100 and is hidden once the page reports 100.
                progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // isAdded guards against a title that arrives after the fragment has left its
                // activity.
                if (isAdded() && showsPageTitle() && !TextUtils.isEmpty(title)) {
                    getContainerActivity().setNavigationBarTitleText(title);
                }
            }
        });
    }

    /**
     * The container's back arrow and back key go back in the page history first.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() instanceof ContainerActivity) {
            onBackButtonClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBackOrClose();
                }
            });
            setOnKeyDownListener(new KeyListener() {
                @Override
                public boolean onKeyDown(int keyCode, KeyEvent event) {
                    // Returning false when there is no history lets the container handle the key
                    // as a normal back.
                    if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                        webView.goBack();
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    private void loadPage() {
        // Only an address that begins with a web scheme is loaded. Text such as "<p>shop</p>"
        // given as url is rendered as HTML instead.
        if (type == TYPE_URL && isWebAddress(url)) {
            webView.loadUrl(ServerSetting.rewrite(url.trim()));
        } else {
            String text = type == TYPE_URL ? url : html;
            // With a null base URL, relative links in the HTML have nothing to resolve against.
            webView.loadDataWithBaseURL(null, getHtmlFormated(text), "text/html", "utf-8", null);
        }
    }

    private void goBackOrClose() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            getActivity().finish();
        }
    }

    /**
     * True inside the container when it was opened without a title.
     */
    private boolean showsPageTitle() {
        return getActivity() instanceof ContainerActivity
                && TextUtils.isEmpty(getActivity().getIntent().getStringExtra("title"));
    }

    /**
     * Other schemes (tel:, mailto:, app links) go to the app that handles them, if any.
     */
    private void openExternally(String address) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(address)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private static boolean isWebAddress(String text) {
        if (text == null) {
            return false;
        }
        String lower = text.trim().toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://") || lower.startsWith("file://");
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    public void onPause() {
        // The WebView is paused before the fragment itself, the reverse of the order in onResume.
        webView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The WebView is destroyed together with the fragment, so it must not be used after this
        // point.
        webView.destroy();
        super.onDestroy();
    }
}
