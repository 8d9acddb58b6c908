/*
 * A web view that receives its content ahead of time but loads it only on demand. setData records
 * a URL or an HTML string, and showHtmlData loads it only on the first call after each setData. It
 * also reports to PagerView whether its own vertical scroll is at the start or the end of the
 * page.
 */
package com.belvonor.library.ui.pager;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Describe:WebView
 */
public class WebViewPager extends WebView implements PagerView.Pager {

    public static final int DATA_TYPE_URL = 0;
    public static final int DATA_TYPE_HTML = 1;
    /**
     * DATA_TYPE_URL loads data as an address and DATA_TYPE_HTML renders it as markup. Any other
     * value marks the data shown but loads nothing.
     */
    private int dataType = DATA_TYPE_URL;
    private String data = "";
    /**
     * Reset by setData so that new content loads on the next showHtmlData.
     */
    private boolean isDataShown = false;

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        // Mixed-content mode exists only from Lollipop on, hence the version guard.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    public WebViewPager(Context context) {
        super(context);
        init();
    }

    public WebViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setData(int dataType, String data) {
        this.dataType = dataType;
        this.data = data;
        isDataShown = false;
    }

    public void showHtmlData() {
        // Empty or null data loads nothing and leaves the flag unset, so a later call after
        // setData can still load.
        if (TextUtils.isEmpty(data) || isDataShown) {
            return;
        }
        isDataShown = true;
        switch (dataType) {
            case DATA_TYPE_URL:
                loadUrl(data);
                break;
            case DATA_TYPE_HTML:
                loadData(data, "text/html; charset=utf-8",
                        "utf-8");
                break;
        }
    }

    @Override
    public boolean atTop() {
        return getScrollY() == 0;
    }

    /**
     * For example, a scrollY of 1200 plus a height of 800 reaches a range of 2000, so the view
     * counts as at the bottom.
     */
    @Override
    public boolean atBottom() {
        // At the bottom once the scrolled-in view reaches the end of the page's content.
        return getScrollY() + getHeight() >= computeVerticalScrollRange();
    }
}
