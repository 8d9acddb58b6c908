/*
 * Shows one local service's details. onCreate reads serviceId from the arguments, and
 * onViewCreated finds the views and sets their listeners. onActivityCreated then fetches the
 * details and starts a location fix side by side. renderDetails keeps the response object in
 * detailJson and fills in prices (sale or plain), rating, address, terms and the buy-button state.
 * Both onClick and the location callback depend on detailJson, which stays null until a successful
 * response, so distance appears only if the details have loaded when the first fix arrives. onStop
 * cancels requests keyed by the activity.
 */
package com.belvonor.app.localService;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.belvonor.app.order.commit.CommitFragment;
import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.app.tool.ResponseResult;
import com.belvonor.library.ui.widget.PriceTextView;
import com.belvonor.library.ui.widget.TimerTextView;
import com.belvonor.yitian.gogo.R;
import com.stx.xhb.mylibrary.widget.ratingview.RatingView;

import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.LoadingFragment;
import obvara.consumer.util.DateUtils;
import obvara.consumer.util.DensityUtils;
import obvara.consumer.util.ImageLoader;
import obvara.consumer.util.PhoneUtils;
import obvara.consumer.view.Notify;

/**
 * 本地服务详情
 *
 */
public class ServiceDetailsFragment extends LoadingFragment implements View.OnClickListener {

    private RelativeLayout evaluateLayout;                                                 //用户评价LAYOUT
    private LinearLayout detailLayout, callLayout;                                         //图文详情拨打电话LAYOUT
    private ImageView imageView;                                                           //商品图片
    private TextView storeNameText;
    private TextView serviceNameText;                                //商品名称描述
    private PriceTextView priceView;                                //价格
    private TextView storePriceText;                                //门市价格
    private Button buyButton;                                       //购买按钮
    private RatingView ratingView;                                     //评分控件
    private TextView ratingText, evaluateCountText;                 //评分数值和评价人数
    private TextView nameText, addressText, distanceText;            //商家名称，地址，距离
    private TextView expiryText, useTimeText, rulesText;            //有效期，可使用时间，规则

    /**
     * Null until a successful detail response. It guards both onClick and the distance display.
     */
    private JSONObject detailJson;
    private ScrollView scrollView;                                  //总布局，加载失败时隐藏

    private String serviceId;               //服务ID
    /**
     * The latest location fix. The address click uses it as the user's start point.
     */
    private BDLocation location;
    /**
     * Counts location callbacks, so only the first one updates the screen.
     */
    private int locationCount = 0;
    /**
     * The price sent to the order screen: saleprice when a sale object exists, otherwise the plain
     * price.
     */
    private double price = 0;
    /**
     * When true, the buy click also passes limitCount.
     */
    private boolean hasSale = false;
    private int limitCount;                                 // 购买限制数量

    private RelativeLayout shopLayout;       //商家layout

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_services_details);
        readServiceId();
    }

    /**
     * 获取上一页传递过来的serviceId
     */
    private void readServiceId() {
        Bundle receivedArguments = getArguments();
        // Without the key, serviceId stays null and the request is sent without a serviceId
        // parameter.
        if (receivedArguments != null && receivedArguments.containsKey("serviceId")) {
            serviceId = receivedArguments.getString("serviceId");
        }
    }

    /**
     * 获取用户当前位置信息
     */
    private void startLocation() {
        final LocationClient mLocationClient = new LocationClient(getActivity());
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);    // 设置定位模式
        option.setCoorType("bd09ll");       // 返回的定位结果是百度经纬度
        option.setIsNeedAddress(true);
        mLocationClient.setLocOption(option);
        mLocationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                // location is overwritten on every callback, even ones after the first that are
                // otherwise ignored.
                location = bdLocation;
                locationCount++;                                 // 只处理第一次回调

                if (locationCount <= 1) {
                    if (bdLocation == null) {
                        Notify.show("获取定位失败，请确认是否开启定位权限");
                        distanceText.setText("距离未知");
                    } else {
                        if (detailJson != null)
                            showDistance(bdLocation);
                    }
                    // The client stops after the first handled callback, so no further fixes are
                    // requested.
                    mLocationClient.stop();
                }
            }
        });
        mLocationClient.start();                                   //定位开始
        mLocationClient.requestLocation();                         // 主动请求一次定位
    }

    /**
     * 服务距离用户距离
     */
    private void showDistance(BDLocation location) {
        String lat = detailJson.optString("lat");
        String lon = detailJson.optString("lon");
        if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lon)) {
            // The shop coordinates come from detailJson as strings. For example, 0.35 km is shown
            // in metres (350), while 2.5 stays in km.
            distance = PhoneUtils.calculateDistanceKm(location.getLatitude(), location.getLongitude(), Double.valueOf(lat), Double.valueOf(lon));
            distanceText.setText(distance >= 1 ? decimalFormat.format(distance) + "km" : decimalFormat.format(distance * 1000) + "m");
        } else {
            distanceText.setText("距离未知");
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The detail request and the location fix run at the same time, and either may finish
        // first.
        loadDetails();                                            //加载网络数据
        startLocation();
    }

    /**
     * 加载网络数据
     */
    private void loadDetails() {
        RequestParams requestParams = new RequestParams();
        requestParams.setUrl("http://api.example/hapi/localService/service/findServiceInfo");
        // An empty id leaves the parameter off entirely.
        if (!TextUtils.isEmpty(serviceId)) {
            requestParams.addParam("serviceId", serviceId);
            Log.i("----serviceId", serviceId);
        }
        HttpClient.execute(getActivity(), requestParams, new RequestCallback() {  //请求网络
            @Override
            protected void onStart() {
                showLoadingWithBackground();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                // Hides all content, so a failed load shows only the empty state.
                scrollView.setVisibility(View.GONE);
                loadingEmpty();
            }

            @Override
            protected void onSuccess(RequestMessage message) {
                renderDetails(message.getResult());           //渲染数据
            }

            @Override
            protected void onFinish() {
                hideLoading();
            }
        });
    }

    /**
     * The last computed distance to the shop, in kilometres.
     */
    private double distance;

    /**
     * 渲染数据
     */
    private void renderDetails(String result) {
        // An empty result renders nothing and shows no empty state. A JSON error is only printed,
        // and onFinish still hides the loader.
        if (!TextUtils.isEmpty(result)) {
            try {
                ResponseResult responseResult = new ResponseResult(new JSONObject(result));
                if (responseResult.isSuccess()) {
                    // Must be set before onClick is used. Clicks are ignored while it is null.
                    detailJson = responseResult.getObject();

                    String imageUrls = detailJson.optString("imageUrl");
                    // imageUrl may be a comma-separated list. Only the first image is shown.
                    if (imageUrls.contains(",")) {
                        String[] images = imageUrls.split(",");
                        ImageLoader.loadImage(getContext(), images[0], imageView);    //服务图片
                    } else {
                        ImageLoader.loadImage(getContext(), imageUrls, imageView);    //服务图片
                    }

                    String storeName = detailJson.optString("shopName", "");
                    storeNameText.setText(storeName);
                    serviceNameText.setText(detailJson.optString("serviceName", ""));          //服务名称

                    // A present sale object switches pricing to saleprice and enables the purchase
                    // limit.
                    JSONObject saleObject = detailJson.optJSONObject("sale");   //秒杀对象（有值显示）

                    // 判断商品是否秒杀，根据不同情况处理价格
                    if (saleObject != null) {
                        hasSale = true;
                        limitCount = saleObject.optInt("limitCount");
                        // For type 2 the sale block replaces the normal store-price line. It shows
                        // storePrice and the plain price, remaining stock and the countdown, while
                        // priceView shows saleprice.
                        if (2 == saleObject.optInt("type")) {    //限时限量秒杀
                            killLayout.setVisibility(View.VISIBLE);
                            storePriceText.setVisibility(View.GONE);

                            killStorePriceText.setText("门市价:¥" + decimalFormat.format(detailJson.optDouble("storePrice", 0)));
                            killPriceText.setText("优享价:¥" + decimalFormat.format(detailJson.optDouble("price", 0)));

                            int salequantity = saleObject.optInt("salequantity", 0);
                            surplusText.setText("剩余:" + salequantity);
                            String startTime = saleObject.optString("starttime");
                            String endTime = saleObject.optString("endtime");
                            //初始化秒杀时间
                            timerText.setData((int) DateUtils.parseToSeconds(startTime, "yyy-MM-dd HH:mm"), (int) DateUtils.parseToSeconds(endTime, "yyy-MM-dd HH:mm"), salequantity);
                            // price is assigned inside the expression. priceView gets the value
                            // after it is formatted by decimalFormat and parsed back.
                            priceView.setPrice(Double.valueOf(decimalFormat.format(price = saleObject.optDouble("saleprice", 0))));
                        } else {   //普通秒杀
                            priceView.setPrice(Double.valueOf(decimalFormat.format(price = saleObject.optDouble("saleprice", 0))));
                            storePriceText.setText("门市价:¥" + decimalFormat.format(detailJson.optDouble("storePrice", 0)));
                        }
                    } else {  // 无秒杀
                        priceView.setPrice(Double.valueOf(decimalFormat.format(price = detailJson.optDouble("price", 0))));
                        storePriceText.setText("门市价:¥" + decimalFormat.format(detailJson.optDouble("storePrice", 0)));
                    }

                    double rate = detailJson.optDouble("rate", 0);    //服务评分（是否显示评分控件）
                    int evaluteCount = detailJson.optInt("evaluateNum", 0);   //评分数量
                    // With zero evaluations, rate is ignored. The rating text gets a 15dp left
                    // margin and a not-yet-rated message.
                    if (evaluteCount != 0) {
                        ratingView.setVisibility(View.VISIBLE);
                        ratingView.setRating((float) rate);
                        ratingText.setText(rate + "分");
                    } else {
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        lp.setMargins(DensityUtils.dpToPx(15.0F), 0, 0, 0);
                        ratingText.setLayoutParams(lp);
                        ratingText.setText("用户未评价");
                    }

                    evaluateCountText.setText(evaluteCount + "人评价");
                    nameText.setText(storeName);             //商家名称

                    String address = detailJson.optString("address", "");    //商家地址
                    // Both an empty address and the literal text null show the placeholder.
                    addressText.setText(!"null".equalsIgnoreCase(address) && !TextUtils.isEmpty(address) ? address : "暂无");

                    expiryText.setText(detailJson.optString("expiryDate", ""));   //有效期
                    useTimeText.setText(detailJson.optString("useTime", ""));//可使用时间
                    rulesText.setText(detailJson.optString("rule", ""));   //规则

                    // State defaults to 1 when missing. Any value other than 1 or 2 leaves the
                    // button as laid out.
                    int state = detailJson.optInt("state", 1);     //服务状态（1上架、2下架）

                    if (1 == state) {
                        buyButton.setText("立即抢购");
                        // setBackground exists from API 16. Older devices use
                        // setBackgroundDrawable.
                        if (Build.VERSION.SDK_INT >= 16) {
                            buyButton.setBackground(getResources().getDrawable(R.drawable.selector_paic_buy_button));
                        } else {
                            buyButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_paic_buy_button));
                        }
                    } else if (2 == state) {
                        buyButton.setText("已下架");
                        // Disabled, so taps on an unlisted service never reach the order flow.
                        buyButton.setEnabled(false);
                        if (Build.VERSION.SDK_INT >= 16) {
                            buyButton.setBackground(getResources().getDrawable(R.drawable.v302_shape_rec_round_gray_unclick));
                        } else {
                            buyButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.v302_shape_rec_round_gray_unclick));
                        }
                    }
                } else {
                    // A server-side failure shows the server's message, hides the content and
                    // shows the empty state.
                    Notify.show(responseResult.getMessage());
                    scrollView.setVisibility(View.GONE);
                    loadingEmpty();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews runs findViews and then registerViews, so every view used by renderDetails and
        // onClick is bound before onActivityCreated starts loading.
        initViews();
    }

    @Override
    protected void findViews() {
        evaluateLayout = (RelativeLayout) findViewById(R.id.rel_service_details_eveluate);
        detailLayout = (LinearLayout) findViewById(R.id.ll_service_details_detail);
        callLayout = (LinearLayout) findViewById(R.id.ll_service_detail_call);
        imageView = (ImageView) findViewById(R.id.iv_service_detail_image);
        storeNameText = (TextView) findViewById(R.id.tv_service_details_store);
        serviceNameText = (TextView) findViewById(R.id.tv_service_details_describe);
        priceView = (PriceTextView) findViewById(R.id.ptv_service_detail_price);
        storePriceText = (TextView) findViewById(R.id.tv_service_details_store_price);
        buyButton = (Button) findViewById(R.id.btn_service_details_buy);
        ratingView = (RatingView) findViewById(R.id.ratbar_service_details_rating);
        ratingText = (TextView) findViewById(R.id.tv_service_details_rating);
        evaluateCountText = (TextView) findViewById(R.id.tv_service_details_evaluate);
        nameText = (TextView) findViewById(R.id.tv_service_details_name);
        addressText = (TextView) findViewById(R.id.tv_service_details_address);
        distanceText = (TextView) findViewById(R.id.tv_service_details_distance);

        expiryText = (TextView) findViewById(R.id.tv_service_details_term);
        useTimeText = (TextView) findViewById(R.id.tv_service_details_usetime);
        rulesText = (TextView) findViewById(R.id.tv_service_details_rules);
        scrollView = (ScrollView) findViewById(R.id.sl_service_details);

        killLayout = (LinearLayout) findViewById(R.id.ll_service_detail_kill);
        surplusText = (TextView) findViewById(R.id.tv_service_surplus);
        timerText = (TimerTextView) findViewById(R.id.item_kill_time);
        killStorePriceText = (TextView) findViewById(R.id.tv_kill_store_price);
        killPriceText = (TextView) findViewById(R.id.tv_kill_yt_price);

        addressLayout = (LinearLayout) findViewById(R.id.ll_services_details_address);
        shopLayout = (RelativeLayout) findViewById(R.id.rl_service_shop);
    }

    private LinearLayout addressLayout;

    @Override
    protected void initViews() {
        findViews();
        registerViews();
    }

    private TextView killStorePriceText;        //秒杀布局中的门市价
    private TextView killPriceText;             //秒杀布局中的价格

    private TimerTextView timerText;                     //秒杀时间
    private TextView surplusText;                       //剩余数量
    private LinearLayout killLayout;                  //秒杀布局

    @Override
    protected void registerViews() {
        evaluateLayout.setOnClickListener(this);
        detailLayout.setOnClickListener(this);
        callLayout.setOnClickListener(this);
        buyButton.setOnClickListener(this);
        imageView.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        shopLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (detailJson == null)
            return;
        // The bundle is shared by every branch, and each branch fills only the keys its target
        // screen needs.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.ll_service_details_detail:               //查看图文详情
                // The content URL is handed over through a static setter before the web screen
                // opens.
                ServicesDetailsWebFragment.setHtmlData(detailJson.optString("contentUrl", ""));
                jump(ServicesDetailsWebFragment.class.getName(), "图文详情");
                break;
            // Both the shop row and the service image open the shop screen for storeId, titled
            // with the shop name.
            case R.id.rl_service_shop:               //分店
            case R.id.iv_service_detail_image:             //分店
                bundle.putString("id", detailJson.optString("storeId"));
                jump(ServiceShopFragment.class.getName(), detailJson.optString("shopName"), bundle);
                break;
            case R.id.btn_service_details_buy:             //购买按钮
                // limitCount is added only for sale items. price is the value chosen in
                // renderDetails.
                if (hasSale) {
                    bundle.putInt("limitCount", limitCount);
                }
                bundle.putString("id", detailJson.optString("id"));
                bundle.putString("name", detailJson.optString("serviceName"));
                bundle.putDouble("price", price);
                jumpAfterLogin(CommitFragment.class.getName(), "优享券", bundle);
                break;
            case R.id.rel_service_details_eveluate:                 //用户评价
                bundle.putString("serviceId", detailJson.optString("id", ""));
                jump(UserEvaluateFragment.class.getName(), "用户评价", bundle);
                break;
            // Clicks before the details load are ignored at the top of onClick.
            case R.id.ll_services_details_address:
                if (detailJson == null)
                    return;
                // Passes the user's longitude then latitude, or two empty strings without a fix.
                // It also passes the shop's lon/lat, its name and the address exactly as
                // displayed, which may be the placeholder.
                WebMapFragment.start(getActivity(), location == null ? new String[]{"", ""} : new String[]{String.valueOf(location.getLongitude()), String.valueOf(location.getLatitude())},
                        new String[]{detailJson.optString("lon"), detailJson.optString("lat")},
                        detailJson.optString("shopName"), addressText.getText().toString());
                break;
            case R.id.ll_service_detail_call:             //拨打电话
                // Without a phone field, an empty string is passed to dial.
                PhoneUtils.dial(getActivity(), detailJson.optString("phone", ""));
                break;
            default:
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels pending requests keyed by this activity, the same key used by loadDetails.
        HttpClient.cancel(getActivity());
    }
}
