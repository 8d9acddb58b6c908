/*
 * Pager adapter that shows one image page for each item of an ImageProvider, loading each item
 * either as a drawable resource or as a URL string. The provider and click listener are set after
 * construction, and the count stays zero until a provider exists. Each page view is also the key
 * object returned by instantiateItem, which is why isViewFromObject compares by identity and
 * destroyItem removes that same view.
 */
package com.belvonor.app.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belvonor.yitian.gogo.R;

import obvara.consumer.util.ImageLoader;

public class ImagePagerAdapter<Image> extends PagerAdapter {

    private Context context;
    private OnItemClickListener clickListener;
    private ImageProvider<Image> provider;

    public ImagePagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        // With a null provider the pager has zero pages and shows nothing instead of failing.
        return provider == null ? 0 : provider.getCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View itemView = null;
        if (context != null) {
            // The page is inflated without a parent and is added to the container at index 0
            // below.
            itemView = LayoutInflater.from(context).inflate(R.layout.item_image_pager, null);
            ImageView imageView = itemView.findViewById(R.id.pager_img);
            if (provider != null) {
                Object item = provider.getItem(position);
                // the item is either a drawable resource id or an image url
                if (item instanceof Integer) {
                    // Items of any other type are never loaded, so that page's image stays empty.
                    ImageLoader.loadImageRes(context, (int) item, imageView);
                } else if (item instanceof String) {
                    ImageLoader.loadImage(context, (String) item, imageView);
                }
            }
            if (clickListener != null) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clickListener.onItemClick(position);
                    }
                });
            }
            container.addView(itemView, 0);
        }
        // When context is null this returns null and no view is added.
        return itemView;
    }

    public void setProvider(ImageProvider<Image> provider) {
        this.provider = provider;
    }

    public ImageProvider<Image> getProvider() {
        return provider;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        clickListener = listener;
    }
}
