/*
 * Builds the car insurance home screen: a banner that scrolls by itself and is filled from an
 * advertisement request, plus three entry rows. onCreate sets the layout and runs init, which
 * calls findViews, which in turn runs initViews and then registerViews, so views are found before
 * they are sized and wired. onViewCreated then sends loadAdvertisements, whose success callback
 * builds a BannerAdapter from the parsed list and sets the IndicatorView to match it. The
 * price-inquiry row opens a fragment for a result, and onActivityResult hands a returned state of
 * 2 to the BackListener the host supplied.
 */
package com.belvonor.app.insurance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvonor.app.insurance.model.AdvertInfo;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.tool.ResponseResult;
import com.belvonor.library.ui.widget.IndicatorView;
import com.belvonor.yitian.gogo.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.product.ui.WebFragment;
import obvara.consumer.base.LoadingFragment;
import obvara.consumer.user.model.User;
import obvara.consumer.util.DensityUtils;
import obvara.consumer.util.ImageLoader;
import obvara.consumer.view.AutoScrollViewPager;
import obvara.consumer.view.Notify;

/**
 * 汽车保险首页
 */
public class CarHomeFragment2 extends LoadingFragment implements View.OnClickListener {

    /**
     * Frame around the pager and indicator; initViews gives it a height of half the screen width.
     */
    private FrameLayout bannerContainer;
    private AutoScrollViewPager bannerPager;
    private IndicatorView indicator;
    private LinearLayout priceInquiryLayout;
    private LinearLayout inspectionLayout;
    private LinearLayout moreLayout;
    /**
     * Supplied by the host through setBackListener; onActivityResult is the only place that calls
     * it.
     */
    private BackListener backListener;

    /**
     * Replaced by a fresh list on each successful load, and the new BannerAdapter holds that same
     * list object.
     */
    private List<AdvertInfo> advertisements = new ArrayList<>();
    /**
     * Read once when the fragment object is built, so a later change in screen width does not
     * resize the banner.
     */
    private int screenWidth = DensityUtils.getScreenWidth();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v304_fragment_cartab_index);
        init();
    }

    private void init() {
        // The argument check has an empty body, so init only leads on to findViews.
        if (getArguments() != null) {

        }
        findViews();
    }

    @Override
    protected void findViews() {
        super.findViews();
        bannerContainer = (FrameLayout) contentView.findViewById(R.id.yi_mall_theme);
        bannerPager = (AutoScrollViewPager) contentView.findViewById(R.id.yi_mall_theme_view_pager);
        indicator = (IndicatorView) contentView.findViewById(R.id.yi_mall_theme_indicator);
        priceInquiryLayout = (LinearLayout) findViewById(R.id.car_home_cx);
        inspectionLayout = (LinearLayout) findViewById(R.id.car_home_jc);
        moreLayout = (LinearLayout) findViewById(R.id.car_home_more);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Height is screenWidth divided by 2f and truncated to int, which keeps a 2:1 shape; for
        // example 1080 gives 540, and 1081 gives 540.5, which truncates to 540.
        LinearLayout.LayoutParams bannerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int) (screenWidth / 2f));
        bannerContainer.setLayoutParams(bannerParams);
        // These calls only configure the pager; paging starts once loadAdvertisements has set an
        // adapter and called startAutoScroll.
        bannerPager.setInterval(6000);
        bannerPager.setAutoScrollDurationFactor(5.0);
    }

    @Override
    protected void registerViews() {
        super.registerViews();
        // Moves the indicator to the page the pager lands on, whether the user swiped or the pager
        // scrolled itself; the other two callbacks are left empty.
        bannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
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
        // All three rows share this fragment's onClick, which tells them apart by view id.
        priceInquiryLayout.setOnClickListener(this);
        inspectionLayout.setOnClickListener(this);
        moreLayout.setOnClickListener(this);
    }

    public void setBackListener(BackListener backListener) {
        this.backListener = backListener;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The request is sent from here rather than onCreate, so it runs again each time a view is
        // created.
        loadAdvertisements();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with a non-null Intent is handled, and only a state extra of 2 calls
        // back(); a missing extra reads as 0 and does nothing. The request code is not checked.
        if (data != null) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    int state = data.getIntExtra("state", 0);
                    if(state == 2) {
                        backListener.back();
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.car_home_cx:
                // Request code 999 goes with the jump, but onActivityResult decides only from the
                // result code and the state extra.
                jumpForResult(InsuranceQueryFragment.class.getName(), "询价/报价", 999);
                break;
            case R.id.car_home_jc:
                // The inspection and more rows only show a short notice and open nothing.
                Notify.show("敬请期待");
                break;
            case R.id.car_home_more:
                Notify.show("敬请期待");
                break;
        }
    }

    private void loadAdvertisements() {
        // Sends the current User's account; onStart shows the loading view and onFinish hides it
        // again.
        RequestParams params = new RequestParams();
        params.setUrl("http://mall.example/hapi/insurance/advertisement/findAdvertisement");
        params.addParam("userAccount", User.getUser().getUseraccount());
        HttpClient.request(getActivity(), params, new RequestCallback() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                Notify.show("获取数据失败");
                loadingEmpty();
            }

            @Override
            protected void onSuccess(RequestMessage message) {
                // Every path that misses the return below ends in loadingEmpty: an empty body, a
                // JSONException, or a result that is not successful.
                if (!TextUtils.isEmpty(message.getResult())) {
                    try {
                        ResponseResult result = new ResponseResult(new JSONObject(message.getResult()));
                        if (result.isSuccess()) {
                            JSONObject dataMap = result.getDataMap();
                            // getJSONArray throws JSONException when the advertisement key is
                            // missing, which the catch below turns into the empty state.
                            JSONArray advertisementArray = dataMap.getJSONArray("advertisement");
                            int size = advertisementArray.length();
                            advertisements = new ArrayList<>();
                            for (int i = 0; i < size; i++) {
                                // Each successful load fills a fresh list, which the new adapter
                                // below takes over.
                                advertisements.add(new AdvertInfo(advertisementArray.getJSONObject(i)));
                            }

                            // A new adapter is set on each load instead of updating the old one,
                            // and the indicator count comes from getCount, so an empty array still
                            // yields one dot for the fallback page.
                            bannerPager.setAdapter(new BannerAdapter(advertisements));
                            indicator.setIndicatorCount(bannerPager.getAdapter().getCount());
                            indicator.setCurrentIndicator(bannerPager.getCurrentItem());
                            // Auto scroll is started only here, after real data has produced an
                            // adapter.
                            bannerPager.startAutoScroll();
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                loadingEmpty();
            }

            @Override
            protected void onFinish() {
                hideLoading();
            }
        });
    }

    /**
     * Pages are inflated when the pager asks for them and removed when it drops them; with no
     * adverts it still shows one page using a bundled image.
     */
    class BannerAdapter extends PagerAdapter {

        /**
         * The initial empty list is replaced by the constructor's argument.
         */
        private List<AdvertInfo> advertisements = new ArrayList<>();

        public BannerAdapter(List<AdvertInfo> advertisements) {
            this.advertisements = advertisements;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so a view matches only its
            // own key object.
            return view.equals(object);
        }

        @Override
        public int getCount() {
            // An empty list reports one page so the pager still shows the fallback image; 0
            // adverts give 1 page, 3 adverts give 3.
            return advertisements.size() == 0 ? 1 : advertisements.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Inflated without attaching to the container; addView below does the attaching.
            View view = layoutInflater.inflate(R.layout.item_viewpager, container, false);
            assert view != null;
            ImageView mImageView = (ImageView) view.findViewById(R.id.view_pager_img);
            // The fallback page gets no click listener, so tapping it opens nothing.
            if (advertisements.size() == 0) {
                mImageView.setImageResource(R.drawable.car_banner);
            } else {
                AdvertInfo advert = advertisements.get(position);
                ImageLoader.loadImage(getActivity(), getBigImageUrl(advert.getAdvertImg()), mImageView);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // position is final, so each page's click reads its own advert and opens a
                        // web page at a fixed host prefix joined with that advert's URL.
                        WebFragment.open(getActivity(), "http://mall.example" + advertisements.get(position).getAdvertUrl());
                    }
                });
            }
            // Inserted at child index 0 of the container; the same view is returned as the key
            // that destroyItem later removes.
            container.addView(view, 0);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Parcelable saveState() {
            // No state is saved, and restoreState accordingly ignores what it receives.
            return null;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }
    }

    /**
     * Callback implemented by the host; onActivityResult calls it when the opened screen returns
     * RESULT_OK with state 2.
     */
    public interface BackListener {
        void back();
    }

}
