/*
 * A full-screen pager of product images, opened inside a container activity at a given index, with
 * an indicator that follows the page. show packs the image array and start position into
 * arguments. onCreate reads them before setting the layout, then findViews binds the pager and
 * indicator and goes on to initViews and registerViews.
 */
package com.belvonor.app.product;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.belvonor.app.tool.ActivityLauncher;
import com.belvonor.library.ui.widget.AlbumViewPager;
import com.belvonor.library.ui.widget.IndicatorView;
import com.belvonor.yitian.gogo.R;

import obvara.consumer.base.LoadingFragment;

public class ProductBigImageFragment extends LoadingFragment {

    private AlbumViewPager viewPager;
    private IndicatorView indicator;

    private String[] images;
    private int position = 0;

    /**
     * Static entry point: ActivityLauncher creates the fragment from its class name, so all input
     * travels in the bundle.
     */
    public static void show(Context context, String[] images, int position) {
        Bundle bundle = new Bundle();
        bundle.putStringArray("images", images);
        bundle.putInt("position", position);
        ActivityLauncher.startContainerWithArguments(context, ProductBigImageFragment.class.getName(), "商品大图", bundle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read before findViews, so images is already set when initViews builds the
        // adapter.
        readArguments();
        setContentView(R.layout.fragment_product_big_image);
        findViews();
    }


    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("images")) {
                images = bundle.getStringArray("images");
            }
            if (bundle.containsKey("position")) {
                position = bundle.getInt("position");
            }
        }
    }

    @Override
    protected void findViews() {
        viewPager = (AlbumViewPager) findViewById(R.id.view_pager);
        indicator = (IndicatorView) findViewById(R.id.view_pager_indicator);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {

        // images is null if the "images" key was absent; both the adapter and the indicator count
        // read it here.
        viewPager.setAdapter(viewPager.new ImageAdapter(images));
        indicator.setIndicatorCount(images.length);
    }

    @Override
    protected void registerViews() {

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                indicator.setCurrentIndicator(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The listener is added before setCurrentItem, so when the start position differs from the
        // current page, onPageSelected moves the indicator to it too.
        viewPager.setCurrentItem(position);
    }
}
