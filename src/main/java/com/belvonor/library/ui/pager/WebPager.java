/*
 * Holds the web view shown as the lower page of PagerView and answers that container's edge
 * queries by delegating to it.
 */
package com.belvonor.library.ui.pager;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Describe:图文详情布局
 */
public class WebPager extends LinearLayout implements PagerView.Pager {

    private WebViewPager webViewPager;

    public WebPager(Context context) {
        super(context);
    }

    public WebPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWebViewPager(WebViewPager webViewPager) {
        this.webViewPager = webViewPager;
    }

    public WebViewPager getWebViewPager() {
        return webViewPager;
    }

    public void scrollToTop() {
        webViewPager.scrollTo(0, 0);
    }

    @Override
    public boolean atTop() {
        // With no web view set, the page counts as at its top and never at its bottom, so a drag
        // back toward the upper page is not blocked.
        if (webViewPager == null) {
            return true;
        }
        return webViewPager.atTop();
    }

    @Override
    public boolean atBottom() {
        if (webViewPager == null) {
            return false;
        }
        return webViewPager.atBottom();
    }
}
