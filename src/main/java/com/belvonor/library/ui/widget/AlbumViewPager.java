/*
 * Swipeable image viewer. Each page inflates a layout holding a MatrixImageView, and Glide loads
 * one image path into it. Every page's image view reports drags back to this pager through
 * OnMovingListener. While a drag is active, the pager stops intercepting touches, so panning a
 * zoomed image does not flip pages.
 */
package com.belvonor.library.ui.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.belvonor.yitian.gogo.R;

/**
 * 图片查看器
 */
public class AlbumViewPager extends ViewPager implements MatrixImageView.OnMovingListener {

    public AlbumViewPager(Context context) {
        super(context);
    }

    public AlbumViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Set between startDrag and stopDrag by a page's image view; while true, the pager lets all
     * touches through to the child.
     */
    private boolean mChildIsBeingDragged = false;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !mChildIsBeingDragged && super.onInterceptTouchEvent(ev);
    }

    @Override
    public void startDrag() {
        mChildIsBeingDragged = true;
    }

    @Override
    public void stopDrag() {
        mChildIsBeingDragged = false;
    }

    /**
     * An inner class, so each page can use the pager's context and register the pager as its image
     * listener.
     */
    public class ImageAdapter extends PagerAdapter {

        private String[] images;

        public ImageAdapter(String[] images) {
            this.images = images;
        }

        @Override
        public int getCount() {
            return images.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = View.inflate(getContext(), R.layout.item_pager_scale_image, null);
            container.addView(view);
            assert view != null;
            MatrixImageView imageView = (MatrixImageView) view.findViewById(R.id.zoom_image);
            imageView.setOnMovingListener(AlbumViewPager.this);
            Glide.with(getContext()).load(images[position]).fitCenter().crossFade().into(imageView);
            return view;
        }
    }
}
