/*
 * Binds the theme banner row by sizing the banner container. When the item carries a theme list,
 * it fills the banner with the themes' images and opens a theme's web page on tap. The image
 * loader and the click handler both index into the same captured list by banner position.
 */
package com.belvonor.app.localService.delegate;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belvonor.app.localService.model.LocalHomeItem;
import com.belvonor.app.localService.model.LocalItemType;
import com.belvonor.app.localService.model.LocalServiceThemeModel;
import com.belvonor.yitian.gogo.R;
import com.stx.xhb.mylibrary.adapter.recycler.base.ItemDelegate;
import com.stx.xhb.mylibrary.adapter.recycler.base.ItemViewHolder;
import com.stx.xhb.xbanner.XBanner;

import java.util.List;

import obvara.consumer.product.ui.WebFragment;
import obvara.consumer.util.DensityUtils;
import obvara.consumer.util.ImageLoader;

public class ThemeDelegate implements ItemDelegate<LocalHomeItem> {
    @Override
    public int getLayoutId() {
        return R.layout.layout_local_service_theme;
    }

    @Override
    public boolean isForViewType(LocalHomeItem item, int position) {
        return item.getLocalItemType() == LocalItemType.THEME;
    }

    /**
     * Sets the container to full width and a third of the screen width high, e.g. 360 px on a 1080
     * px wide screen.
     */
    @Override
    public void convert(ItemViewHolder holder, LocalHomeItem item, int position) {
        ((LinearLayout) holder.getView(R.id.fl_theme_banner)).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (DensityUtils.getScreenWidth() / 3f)));
        XBanner local_service_theme = (XBanner) holder.getView(R.id.local_service_theme);
        final Context context = holder.getContext();
        final List<LocalServiceThemeModel> themes = item.getThemeAdlist();
        // A null theme list leaves the banner's data and handlers unchanged on this bind.
        if (themes != null) {
            local_service_theme.setData(themes, null);
            local_service_theme.setmAdapter(new XBanner.XBannerAdapter() {
                @Override
                public void loadBanner(XBanner banner, View view, int position) {
                    ImageLoader.loadImageWithPlaceholder(context, themes.get(position).getImageUrl(), DiskCacheStrategy.RESULT, R.drawable.loading_default, R.drawable.loading_default, 200, (ImageView) view);
                }
            });
            local_service_theme.setOnItemClickListener(new XBanner.OnItemClickListener() {
                @Override
                public void onItemClick(XBanner banner, int position) {
                    // The web page's title is the theme name, and its address is the theme's URL
                    // appended to a fixed host prefix.
                    WebFragment.open(context, themes.get(position).getThemeName(), "http://web.example" + themes.get(position).getThemeUrl());
                }
            });
        }
    }
}
