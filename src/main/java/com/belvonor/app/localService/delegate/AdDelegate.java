/*
 * Binds the AD row at the top of the home list. It sizes the banner frame, wires the scan and
 * search buttons, and fills the banner from the item's ad list. Image loading and click routing
 * read from the same captured list, so banner positions index straight into it. The scan action is
 * left abstract so the owning adapter decides what it does.
 */
package com.belvonor.app.localService.delegate;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belvonor.app.localService.model.AdvertiseModel;
import com.belvonor.app.localService.model.LocalHomeItem;
import com.belvonor.app.localService.model.LocalItemType;
import com.belvonor.app.search.SearchFragment;
import com.belvonor.app.tool.ActivityLauncher;
import com.belvonor.app.tool.LocalAdvertiseRouter;
import com.belvonor.yitian.gogo.R;
import com.stx.xhb.mylibrary.adapter.recycler.base.ItemDelegate;
import com.stx.xhb.mylibrary.adapter.recycler.base.ItemViewHolder;
import com.stx.xhb.xbanner.XBanner;

import java.util.List;

import obvara.consumer.util.DensityUtils;
import obvara.consumer.util.ImageLoader;

public abstract class AdDelegate implements ItemDelegate<LocalHomeItem> {
    @Override
    public int getLayoutId() {
        return R.layout.layout_local_service_ad;
    }

    @Override
    public boolean isForViewType(LocalHomeItem item, int position) {
        return item.getLocalItemType() == LocalItemType.AD;
    }

    /**
     * First sets the banner frame to full width and half the screen width high, e.g. 540 px on a
     * 1080 px wide screen, then binds the content.
     */
    @Override
    public void convert(ItemViewHolder holder, LocalHomeItem item, int position) {
        ((FrameLayout) holder.getView(R.id.fl_banner)).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (DensityUtils.getScreenWidth() / 2f)));
        XBanner banner_local_service = (XBanner) holder.getView(R.id.local_service_banner);
        final Context context = holder.getContext();
        holder.setOnClickListener(R.id.local_service_home_title_scan, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onScanClick();
            }
        });
        holder.setOnClickListener(R.id.local_servicehome_title_search, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the search screen with no title.
                ActivityLauncher.startContainer(context, SearchFragment.class.getName(), null);
            }
        });
        final List<AdvertiseModel> ads = item.getAdList();
        // With a null ad list, the banner's data, adapter and click handler are not set on this
        // bind.
        if (ads != null) {
            banner_local_service.setData(ads, null);
            banner_local_service.setmAdapter(new XBanner.XBannerAdapter() {
                @Override
                public void loadBanner(XBanner banner, View view, int position) {
                    // Each banner page loads its ad image, using the same placeholder while
                    // loading and on error.
                    ImageLoader.loadImageWithPlaceholder(context, ads.get(position).getImage(), DiskCacheStrategy.RESULT, R.drawable.loading_default, R.drawable.loading_default, 200, (ImageView) view);
                }
            });
            banner_local_service.setOnItemClickListener(new XBanner.OnItemClickListener() {
                @Override
                public void onItemClick(XBanner banner, int position) {
                    // LocalAdvertiseRouter decides where a tapped ad leads.
                    LocalAdvertiseRouter.handleAdvertise(context, ads.get(position));
                }
            });
        }
    }

    /**
     * LocalHomeAdapter implements this by forwarding it to its own abstract method.
     */
    public abstract void onScanClick();
}
