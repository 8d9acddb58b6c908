/*
 * Binds the category row by splitting the item's category list into pages of ten. Each page is a
 * grid whose adapter shows that page's slice. The pages are inflated afresh on every bind and
 * handed to the pager through ViewPagerAdapter, replacing the previous pages.
 */
package com.belvonor.app.localService.delegate;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;

import com.belvonor.app.localService.adapter.CategoryGridAdapter;
import com.belvonor.app.localService.adapter.ViewPagerAdapter;
import com.belvonor.app.localService.model.CategoryModel;
import com.belvonor.app.localService.model.LocalCategoryModel;
import com.belvonor.app.localService.model.LocalHomeItem;
import com.belvonor.app.localService.model.LocalItemType;
import com.belvonor.yitian.gogo.R;
import com.stx.xhb.mylibrary.adapter.recycler.base.ItemDelegate;
import com.stx.xhb.mylibrary.adapter.recycler.base.ItemViewHolder;

import java.util.ArrayList;
import java.util.List;

import obvara.consumer.view.CustomViewPager;

public class CategoryDelegate implements ItemDelegate<LocalHomeItem> {
    @Override
    public int getLayoutId() {
        return R.layout.layout_local_service_category;
    }

    @Override
    public boolean isForViewType(LocalHomeItem item, int position) {
        return item.getLocalItemType() == LocalItemType.CATEGORY;
    }

    @Override
    public void convert(ItemViewHolder holder, LocalHomeItem item, int position) {
        CustomViewPager local_service_category_vp = (CustomViewPager) holder.getView(R.id.local_service_category_vp);
        List<LocalCategoryModel> localCategoryModelList = item.getLocalCategoryModelList();
        List<CategoryModel> categoryModelList = item.getCategoryModelList();
        LayoutInflater layoutInflater = LayoutInflater.from(holder.getContext());
        // one grid page per ten categories
        int size = (int) Math.ceil(localCategoryModelList.size() * 1.0 / 10);
        List<View> viewList = new ArrayList<>();
        // Example: 23 categories give ceil(2.3) = 3 pages holding 10, 10 and 3 cells. An empty
        // list gives no pages and an empty pager.
        for (int i = 0; i < size; i++) {
            View inflate = layoutInflater.inflate(R.layout.item_local_service_vp, local_service_category_vp, false);
            GridView gridView = (GridView) inflate;
            // Each grid gets the full lists and its page index, and CategoryGridAdapter slices
            // them itself.
            gridView.setAdapter(new CategoryGridAdapter(holder.getContext(), localCategoryModelList, categoryModelList, i));
            viewList.add(gridView);
        }
        local_service_category_vp.setAdapter(new ViewPagerAdapter(viewList));
    }
}
