/*
 * Base for fragments hosted by SearchActivity: empty bindViews, initViews and initListeners hooks
 * for subclasses, plus helpers that drive the activity's loading overlay, empty view and search
 * button.
 */
package com.belvonor.app.search;

import android.view.View;

import obvara.consumer.base.BaseFragment;

public class BaseSearchFragment extends BaseFragment {

    protected void bindViews(View view) {
    }

    protected void initViews() {
    }

    protected void initListeners() {
    }

    /**
     * Casts the host, so the fragment must live in a SearchActivity; the show and hide helpers
     * need the fragment attached, while the enable and disable pair do nothing when detached.
     */
    protected SearchActivity getSearchActivity() {
        return (SearchActivity) getActivity();
    }

    protected void showActivityLoading() {
        getSearchActivity().initDisconnectView();
    }

    protected void hideActivityLoading() {
        getSearchActivity().registerNetworkReceiver();
    }

    protected void showActivityEmpty() {
        getSearchActivity().updateDisconnectView();
    }

    protected void disableActivitySearch() {
        SearchActivity searchActivity = getSearchActivity();
        if (searchActivity != null) {
            searchActivity.disableSearch();
        }
    }

    protected void enableActivitySearch() {
        if (getSearchActivity() != null) {
            getSearchActivity().enableSearch();
        }
    }

}
