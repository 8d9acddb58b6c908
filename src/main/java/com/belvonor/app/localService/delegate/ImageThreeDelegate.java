/*
 * Binds the row of three fixed shortcut images. Each image opens a different service list screen
 * in the container activity with its own fixed title. The item's data is not read; each bind only
 * sets the click targets.
 */
package com.belvonor.app.localService.delegate;

import android.content.Context;
import android.view.View;

import com.belvonor.app.localService.LocalServiceListFragment;
import com.belvonor.app.localService.LocalServiceListFragment2;
import com.belvonor.app.localService.LocalServiceListFragment3;
import com.belvonor.app.localService.model.LocalHomeItem;
import com.belvonor.app.localService.model.LocalItemType;
import com.belvonor.app.tool.ActivityLauncher;
import com.belvonor.yitian.gogo.R;
import com.stx.xhb.mylibrary.adapter.recycler.base.ItemDelegate;
import com.stx.xhb.mylibrary.adapter.recycler.base.ItemViewHolder;

public class ImageThreeDelegate implements ItemDelegate<LocalHomeItem> {
    @Override
    public int getLayoutId() {
        return R.layout.layout_local_service_image_three;
    }

    @Override
    public boolean isForViewType(LocalHomeItem item, int position) {
        return item.getLocalItemType() == LocalItemType.IMAGE_THREE;
    }

    @Override
    public void convert(ItemViewHolder holder, LocalHomeItem item, int position) {
        final Context context = holder.getContext();
        // Mapping of the three images: hot opens LocalServiceListFragment, skill opens
        // LocalServiceListFragment3, and preferential opens LocalServiceListFragment2.
        holder.setOnClickListener(R.id.iv_local_service_hot, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityLauncher.startContainer(context, LocalServiceListFragment.class.getName(), "当季热门");
            }
        });
        holder.setOnClickListener(R.id.iv_local_service_skill, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityLauncher.startContainer(context, LocalServiceListFragment3.class.getName(), "精品秒杀");
            }
        });
        holder.setOnClickListener(R.id.iv_local_service_preferential, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityLauncher.startContainer(context, LocalServiceListFragment2.class.getName(), "限时特惠");
            }
        });
    }
}
