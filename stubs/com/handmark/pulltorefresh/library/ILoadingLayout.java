// Stand-in for Android-PullToRefresh (chrisbanes, 2.1.1) com.handmark.pulltorefresh.library.ILoadingLayout:
// the texts of the pull header/footer.
package com.handmark.pulltorefresh.library;

/**
 * Declares only the label setters, while the library's interface also has setLastUpdatedLabel,
 * setLoadingDrawable and setTextTypeface.
 */
public interface ILoadingLayout {

    /**
     * Shown while the user pulls, before the pull is far enough to refresh.
     */
    void setPullLabel(CharSequence pullLabel);

    /**
     * Shown while refreshing.
     */
    void setRefreshingLabel(CharSequence refreshingLabel);

    /**
     * Shown once letting go would refresh.
     */
    void setReleaseLabel(CharSequence releaseLabel);
}
