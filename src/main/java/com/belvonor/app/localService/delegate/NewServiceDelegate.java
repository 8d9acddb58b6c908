/*
 * Binds the new-services row as a nested vertical list. Each row shows a service's first image,
 * title, price, store price and sales count. A new inner adapter is built from the item's data
 * list on every bind. Tapping a row opens the service detail screen in the container activity,
 * passing the service id when one is present. The inner adapter and the listener both capture the
 * price formatter and context.
 */
package com.belvonor.app.localService.delegate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.belvonor.app.localService.ServiceDetailsFragment;
import com.belvonor.app.localService.model.LocalHomeItem;
import com.belvonor.app.localService.model.LocalItemType;
import com.belvonor.app.localService.model.LocalServiceListModel;
import com.belvonor.yitian.gogo.R;
import com.stx.xhb.mylibrary.adapter.recycler.MultiTypeAdapter;
import com.stx.xhb.mylibrary.adapter.recycler.RecyclerAdapter;
import com.stx.xhb.mylibrary.adapter.recycler.base.ItemDelegate;
import com.stx.xhb.mylibrary.adapter.recycler.base.ItemViewHolder;
import com.stx.xhb.mylibrary.widget.FullyLinearLayoutManager;
import com.stx.xhb.mylibrary.widget.DividerItemDecoration;

import java.text.DecimalFormat;
import java.util.List;

import obvara.consumer.base.ContainerActivity;
import obvara.consumer.util.ImageLoader;

public class NewServiceDelegate implements ItemDelegate<LocalHomeItem> {
    @Override
    public int getLayoutId() {
        return R.layout.layout_local_service_new_service;
    }

    @Override
    public boolean isForViewType(LocalHomeItem item, int position) {
        return item.getLocalItemType() == LocalItemType.NEW_SERVICE;
    }

    @Override
    public void convert(ItemViewHolder holder, final LocalHomeItem item, int position) {
        RecyclerView local_service_new_service = (RecyclerView) holder.getView(R.id.lv_local_service_new_service);
        final List<LocalServiceListModel> modelList = item.getDatalist();
        final Context context = holder.getContext();
        // Formats prices with two decimals; for example, 12.5 becomes 12.50.
        final DecimalFormat decimalFormat = new DecimalFormat("0.00");
        local_service_new_service.setLayoutManager(new FullyLinearLayoutManager(context, LinearLayoutManager.VERTICAL));
        // The divider is added only on the first bind, so a reused row keeps a single decoration.
        if (local_service_new_service.getTag(R.id.lv_local_service_new_service) == null) {
            local_service_new_service.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));
            // Keying the tag by the list's own id keeps it apart from the view's plain tag.
            local_service_new_service.setTag(R.id.lv_local_service_new_service, Boolean.TRUE);
        }
        // Rebuilding the adapter on each bind makes the rows show the current item's list.
        RecyclerAdapter<LocalServiceListModel> listServiceAdapter = new RecyclerAdapter<LocalServiceListModel>(context, R.layout.list_item_new_service, modelList) {
            @Override
            protected void convert(ItemViewHolder holder, LocalServiceListModel model, int position) {
                ImageView iv_new_service_image = (ImageView) holder.getView(R.id.iv_new_service_image);
                String newServiceImag = model.getNewServiceImag();
                // several images come comma-separated; only the first is shown
                if (newServiceImag.contains(",")) {
                    // For example, a value of a.jpg,b.jpg loads a.jpg.
                    String[] images = newServiceImag.split(",");
                    ImageLoader.loadImage(holder.getContext(), images[0], iv_new_service_image);
                } else {
                    ImageLoader.loadImage(holder.getContext(), model.getNewServiceImag(), iv_new_service_image);
                }
                holder.setText(R.id.tv_new_service_name, model.getTitle());
                // Prices get a currency sign before the formatted amount, and the store price and
                // sales lines add fixed labels.
                holder.setText(R.id.tv_new_service_price, "¥" + decimalFormat.format(model.getPrice()));
                holder.setText(R.id.tv_new_service_store_price, "门市价：¥" + decimalFormat.format(model.getStorePrice()));
                holder.setText(R.id.tv_new_service_sales, "已售  " + model.getNewServiceCount());
            }
        };
        local_service_new_service.setAdapter(listServiceAdapter);
        listServiceAdapter.setOnItemClickListener(new MultiTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, RecyclerView.ViewHolder holder, int position) {

                Bundle bundle = new Bundle();
                // Builds the intent by hand, naming the fragment class and title as extras for
                // ContainerActivity to read.
                Intent intent = new Intent(context, ContainerActivity.class);
                intent.putExtra("className", ServiceDetailsFragment.class.getName());
                intent.putExtra("title", "服务详情");
                // The id is looked up by row position in the item's current data list.
                String id = item.getDatalist().get(position).getId();
                // An empty or null id starts the detail screen with no arguments bundle.
                if (!TextUtils.isEmpty(id)) {
                    bundle.putString("serviceId", id);
                    intent.putExtra("arguments", bundle);
                }
                context.startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(View v, RecyclerView.ViewHolder holder, int position) {
                // Long presses are not consumed.
                return false;
            }
        });
    }
}
