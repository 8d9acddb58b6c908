/*
 * Supplies one page of a paged category grid. Each instance gets the whole category list and its
 * page index, and maps its own cell positions onto a slice of ten entries that starts at page *
 * 10. Each cell shows its category's title and icon. Tapping a cell opens either the full category
 * screen or a filtered service search built from the category model at the same index. Both lists
 * are read by the same global index, so they are expected to stay aligned.
 */
package com.belvonor.app.localService.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvonor.app.localService.ServiceClassFragment;
import com.belvonor.app.localService.ServiceFilterFragment;
import com.belvonor.app.localService.model.CategoryModel;
import com.belvonor.app.localService.model.LocalCategoryModel;
import com.belvonor.app.tool.ActivityLauncher;
import com.belvonor.yitian.gogo.R;

import java.util.List;

public class CategoryGridAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Display data shared by every page; it is indexed by global position, not by cell position.
     */
    private List<LocalCategoryModel> categories;
    private List<CategoryModel> categoryModels;
    private int page;
    private int pageSize;

    public CategoryGridAdapter(Context context, List<LocalCategoryModel> categories, List<CategoryModel> categoryModels, int page) {
        this.context = context;
        this.categories = categories;
        this.categoryModels = categoryModels;
        inflater = LayoutInflater.from(context);
        this.page = page;
        // Ten cells per page. CategoryDelegate also splits the list by ten, so the two values must
        // change together.
        this.pageSize = 10;
    }

    // a full page, or whatever is left for the last page
    @Override
    public int getCount() {
        // Example with 23 categories: page 0 gives 10 because 23 > 10, and page 2 gives 23 - 20 =
        // 3. With exactly 20 categories, page 1 gives 20 - 10 = 10.
        return categories.size() > (page + 1) * pageSize ? pageSize : categories.size() - page * pageSize;
    }

    @Override
    public Object getItem(int position) {
        return categories.get(page * pageSize + position);
    }

    @Override
    public long getItemId(int position) {
        return page * pageSize + position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.grid_item_categroy, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.tv_caregory_title);
            viewHolder.iconView = (ImageView) convertView.findViewById(R.id.iv_category_icon);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Converts the cell position to an index into the full lists; for example, cell 4 on page
        // 1 is entry 14. The listener captures this value, so it is set again on every bind of a
        // reused view.
        final int position2 = position + page * pageSize;
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // the tenth cell opens the list of all categories
                if (9 == position2) {
                    ActivityLauncher.startContainer(context, ServiceClassFragment.class.getName(), "全部分类");
                } else {
                    // Any other cell passes the matching category model's id and name as arguments
                    // to the filter screen.
                    Bundle bundle = new Bundle();
                    bundle.putString("service_primyid_tag", categoryModels.get(position2).getPrimyid());
                    bundle.putString("service_primyname_tag", categoryModels.get(position2).getPrimyname());
                    bundle.putString("service_subname_tag", categoryModels.get(position2).getPrimyname());
                    ActivityLauncher.startContainerWithArguments(context, ServiceFilterFragment.class.getName(), "搜索", bundle);
                }

            }
        });
        viewHolder.titleView.setText(categories.get(position2).getItem());
        viewHolder.iconView.setImageResource(categories.get(position2).getIconRes());
        return convertView;
    }

    class ViewHolder {
        public TextView titleView;
        public ImageView iconView;
    }
}
