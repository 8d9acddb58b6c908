/*
 * Builds the home list's multi-type adapter by registering one delegate per row type: ad banner,
 * category pager, three-image shortcuts, theme banner and new services. Subclasses supply the scan
 * action, which the ad delegate forwards to them.
 */
package com.belvonor.app.localService.adapter;

import android.content.Context;

import com.belvonor.app.localService.delegate.AdDelegate;
import com.belvonor.app.localService.delegate.CategoryDelegate;
import com.belvonor.app.localService.delegate.ImageThreeDelegate;
import com.belvonor.app.localService.delegate.NewServiceDelegate;
import com.belvonor.app.localService.delegate.ThemeDelegate;
import com.belvonor.app.localService.model.LocalHomeItem;
import com.stx.xhb.mylibrary.adapter.recycler.MultiTypeAdapter;

import java.util.List;

public abstract class LocalHomeAdapter extends MultiTypeAdapter<LocalHomeItem> {
    public LocalHomeAdapter(Context mContext, List<LocalHomeItem> mData) {
        super(mContext, mData);
        addDelegate(new AdDelegate() {
            @Override
            public void onScanClick() {
                LocalHomeAdapter.this.onScanClick();
            }
        });
        addDelegate(new CategoryDelegate());
        addDelegate(new ImageThreeDelegate());
        addDelegate(new ThemeDelegate());
        addDelegate(new NewServiceDelegate());
    }

    /**
     * Runs when the scan button in the ad row is tapped.
     */
    public abstract void onScanClick();
}
