/*
 * Shows a route map between two points in a bundled HTML page loaded into a WebView, together with
 * the shop's name and address. start packs the two coordinate arrays and the shop details into
 * arguments and opens a container activity. onCreate reads them back before the views are built,
 * and onViewCreated places the coordinates in the page's query string. Back navigation steps
 * through the web history first and finishes the hosting activity when no history is left.
 */
package com.belvonor.app.localService;

import android.annotation.SuppressLint;
import android.content.Context;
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
import android.widget.TextView;

import com.belvonor.app.tool.ActivityLauncher;
import com.belvonor.yitian.gogo.R;

import obvara.consumer.base.KeyListener;
import obvara.consumer.base.LoadingFragment;

public class WebMapFragment extends LoadingFragment {

    private WebView webView;
    private ProgressBar progressBar;
    private ImageView goTopButton;
    private TextView shopNameView, shopAddressView;

    /**
     * Each array is [longitude, latitude], as start documents; both must be present with at least
     * two entries, or building the map URL fails.
     */
    private String[] myLocation, shopLocation;
    private String shopName, shopAddress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_web_map);
        // Runs before findViews because initViews writes shopName and shopAddress into their
        // views.
        loadArguments();
        findViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    public void onPause() {
        // The WebView is paused before the fragment's own pause, and on resume it is resumed after
        // super.
        webView.onPause();
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Adds a close action next to back that always finishes the activity.
        addImageButton(R.drawable.ic_clear_black_24dp, "close", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closePage();
            }
        });
        // The toolbar back button and the key listener share the same rule: go back in the page
        // history if possible, otherwise close.
        onBackButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    closePage();
                }
                // Returns true whatever the key code, so every event this listener receives is
                // reported as handled.
                return true;
            }
        });
        // Index 1 is read as latitude and index 0 as longitude, so myLocation {"120.1", "30.2"}
        // gives startLat=30.2&startLng=120.1.
        String url = "file:///android_asset/map/map.html?" +
                "startLat=" + myLocation[1] + "&startLng=" + myLocation[0] +
                "&endLat=" + shopLocation[1] + "&endLng=" + shopLocation[0];
        webView.loadUrl(url);
    }

    private void loadArguments() {
        Bundle arguments = getArguments();
        // Each key is optional; a missing key leaves its field null.
        if (arguments != null) {
            if (arguments.containsKey("myLocation")) {
                myLocation = arguments.getStringArray("myLocation");
            }
            if (arguments.containsKey("shopLocation")) {
                shopLocation = arguments.getStringArray("shopLocation");
            }
            if (arguments.containsKey("shopName")) {
                shopName = arguments.getString("shopName");
            }
            if (arguments.containsKey("shopAddress")) {
                shopAddress = arguments.getString("shopAddress");
            }
        }
    }

    @Override
    protected void findViews() {
        webView = (WebView) contentView.findViewById(R.id.map_web_view);
        progressBar = (ProgressBar) contentView.findViewById(R.id.web_progress);
        goTopButton = (ImageView) contentView.findViewById(R.id.web_go_top);
        shopNameView = (TextView) contentView.findViewById(R.id.map_shop_name);
        shopAddressView = (TextView) contentView.findViewById(R.id.map_shop_address);
        initViews();
        registerViews();
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    @Override
    protected void initViews() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A URL containing this path finishes the activity, and returning false still lets
                // the WebView load the URL itself.
                if (url.contains("waywardbuy/returnURL")) {
                    closePage();
                }
                return false;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar hides; any lower value shows it again, so the next page load
                // shows it once more.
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
        });
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        // JavaScript, DOM storage, databases and geolocation are all enabled for the page loaded
        // here.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDisplayZoomControls(true);
        // setMixedContentMode exists only from Lollipop onward, which is why the call is guarded
        // by a version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setGeolocationEnabled(true);
        shopNameView.setText(shopName);
        shopAddressView.setText(shopAddress);
    }

    @Override
    protected void registerViews() {
        goTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webView.scrollTo(0, 0);
            }
        });
    }

    /**
     * 关闭界面
     */
    private void closePage() {
        // Finishes the whole hosting activity, which start opens as a container for this fragment.
        getActivity().finish();
    }

    /**
     * 启动界面
     *
     * @param context      context
     * @param myLocation   我的位置，[经度, 纬度]
     * @param shopLocation 店铺位置，[经度, 纬度]
     * @param shopName     店铺名称
     * @param shopAddress  店铺地址
     */
    public static void start(Context context,
                             String[] myLocation,
                             String[] shopLocation,
                             String shopName,
                             String shopAddress) {
        // These keys must match the ones read in loadArguments; the container is titled with the
        // store-location label.
        Bundle args = new Bundle();
        args.putStringArray("myLocation", myLocation);
        args.putStringArray("shopLocation", shopLocation);
        args.putString("shopName", shopName);
        args.putString("shopAddress", shopAddress);
        ActivityLauncher.startContainerWithArguments(context, WebMapFragment.class.getName(), "店铺位置", args);
    }
}
