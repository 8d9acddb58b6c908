/*
 * Shows one product (an SPU and its currently chosen SKU) as a two-page pager: scrolling details
 * on one page and an HTML description on the other. From here the user can pick specifications,
 * add to the local cart, buy, share, call, chat or open the store. Loading is a chain of requests.
 * onViewCreated first resolves a delivery area, from the saved or default address when logged in
 * or from the store's region for guests. loadProductDetail then fetches the SPU and starts the
 * commission, specification and agency requests, and these lead to loadFreight. The fields spu,
 * buyCount, unitPrice, areaId, freight and promotionLabels carry state between the callbacks;
 * bindSkuState redraws price, stock and buttons, and a Handler redraws the promotion countdown
 * once a second while resumed.
 */
package com.belvonor.app.product;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvonor.app.adapter.ImagePagerAdapter;
import com.belvonor.app.adapter.ImageProvider;
import com.belvonor.app.adapter.OnItemClickListener;
import com.belvonor.app.cart.AddressSelectActivity;
import com.belvonor.app.cart.CartBuyFragment;
import com.belvonor.app.cart.CartFragment;
import com.belvonor.app.cart.ShoppingCartBuyFragment;
import com.belvonor.app.dialog.ActiveFailedDialog;
import com.belvonor.app.dialog.ShareDialog;
import com.belvonor.app.dialog.SingleButtonDialog;
import com.belvonor.app.dialog.UpgradeDisableDialog;
import com.belvonor.app.money.LklPayFragment;
import com.belvonor.app.money.model.JsonResponse;
import com.belvonor.app.money.model.RxmUtils;
import com.belvonor.app.product.model.AddressManager;
import com.belvonor.app.product.model.ModelAttrSku;
import com.belvonor.app.product.model.ModelAttrType;
import com.belvonor.app.product.model.ModelAttrValue;
import com.belvonor.app.product.model.ModelFreight;
import com.belvonor.app.product.model.ModelSpu;
import com.belvonor.app.service.TimeSync;
import com.belvonor.app.shop.SupplyShopFragment;
import com.belvonor.app.shop.home.ShopHomeFragment;
import com.belvonor.app.tool.AppUtils;
import com.belvonor.app.tool.ResponseResult;
import com.belvonor.app.tool.SignUtils;
import com.belvonor.app.user.address.model.ModelAddress;
import com.belvonor.cart.db.CartDao;
import com.belvonor.cart.db.CartItem;
import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.library.ui.pager.PagerView;
import com.belvonor.library.ui.pager.ScrollViewPager;
import com.belvonor.library.ui.pager.WebPager;
import com.belvonor.library.ui.pager.WebViewPager;
import com.belvonor.library.ui.widget.IndicatorView;
import com.belvonor.library.ui.widget.LabelItemView;
import com.belvonor.library.ui.widget.PriceTextView;
import com.belvonor.yitian.gogo.R;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.KeyListener;
import obvara.consumer.base.LoadingFragment;
import obvara.consumer.product.ui.WebFragment;
import obvara.consumer.store.model.ModelStoreArea;
import obvara.consumer.store.model.Store;
import obvara.consumer.user.login.LoginFragment;
import obvara.consumer.user.model.User;
import obvara.consumer.util.DensityUtils;
import obvara.consumer.util.ImageLoader;
import obvara.consumer.view.Notify;

/**
 * Acts as the click listener for every tappable view and dispatches on view id in onClick. It
 * relies on inherited helpers that are called but not defined here, such as setContentView,
 * findViewById, jump, jumpForResult, showLoading, hideLoading and decimalFormat.
 */
public class ProductDetailFragment extends LoadingFragment implements View.OnClickListener {

    /**
     * Navigation bar views. The pager scroll listener in registerViews restyles their background
     * and icons, and refreshCartCount maintains the cart badge.
     */
    private LinearLayout navigationBar;
    private FrameLayout navigationBarBack;
    private ImageView navigationBarBackImage;
    private FrameLayout navigationBarCar;
    private ImageView navigationBarCarImage;
    private TextView navigationBarCarCount;
    private View navigationBarLine;

    /**
     * Overlay image that addToCart flies from the add-to-cart button to the cart icon; it is
     * hidden again when the animation ends.
     */
    private ImageView animationImage;

    /**
     * pagerView switches between contentPager (the product details) and htmlPager (the web
     * description). Both are inflated separately in findViews and handed to pagerView in
     * initViews.
     */
    private PagerView pagerView;
    private ScrollViewPager contentPager;
    private WebPager htmlPager;
    private WebViewPager htmlWebPager;
    private ImageView htmlTopImage;

    private FrameLayout imageContainer;
    private ViewPager imageViewPager;
    private IndicatorView imageIndicator;
    private TextView soldOutText;

    private TextView nameText, subtitleText;
    private ImageView shareButton;
    private RelativeLayout priceLayout;
    private PriceTextView priceText;
    private TextView originalPriceText;
    private TextView freightText;

    /**
     * Views for promotion type 1. While that promotion has not ended they replace priceLayout, and
     * the countdown is split into a day/hour layout and an hh:mm:ss layout that refreshCountdown
     * toggles between.
     */
    private LinearLayout killLayout;
    private PriceTextView killPriceText;
    private TextView killOriginalPriceText;
    private TextView killFreightText;
    private TextView killStockText, killTimeStateText;
    private LinearLayout killDayLayout, killHourLayout;
    private TextView killDayText, killDayUnitText, killHourText, killMinuteText, killSecondText;

    private LinearLayout saleLayout;
    private LinearLayout saleLabelLayout;

    private LabelItemView areaItem, attrItem;

    private LinearLayout fenqiLayout;
    private TextView fenqiBuyText;
    private RecyclerView fenqiList;

    private LinearLayout rxmLayout;
    private TextView rxmEduText;
    private ImageView rxmInfoImage;

    private LinearLayout storeLayout;
    private ImageView storeImage;
    private TextView storeNameText;
    private TextView storeAddressText;
    private LinearLayout storePhoneLayout;
    private TextView storePhoneText;
    private TextView storeNoticeText;

    private LinearLayout commissionLayout;
    private PriceTextView commissionPriceText;

    private ImageView qualityCheckImage;

    /**
     * Bottom action bar. While actionSoldOutText is hidden, updateActionButtons shows either
     * fenqiButton alone or buyButton, the latter with addCarButton unless the user is a maker
     * agency. bindSkuState shows actionSoldOutText with a status label and leaves the buy buttons
     * hidden.
     */
    private TextView addCarButton;
    private TextView buyButton;
    private TextView fenqiButton;
    private TextView actionSoldOutText;

    private ImageView storeActionImage;
    private ImageView serviceImage;
    private ImageView phoneImage;

    /**
     * agencyPhone comes from the product detail response, while hxAccount and phone come from
     * loadAgencyInfo. The phone button prefers agencyPhone and falls back to phone.
     */
    private String agencyPhone;
    private String hxAccount;
    private String phone;

    /**
     * Read from the arguments in readArguments. It stays empty when absent and is sent unchanged
     * to the detail request.
     */
    private String spuId = "";
    /**
     * When true, loadSpecifications auto-selects the first value of each specification, the fenqi
     * buy text is hidden, and updateActionButtons may show fenqiButton in place of buy and
     * add-to-cart.
     */
    private boolean useFqf = false;

    /**
     * Delivery area id sent with the detail and freight requests. It is set from the saved
     * address, the default address or the store region, and later from the address picker result.
     */
    private String areaId = "";
    private AddressManager addressManager = new AddressManager();
    private ModelSpu spu = new ModelSpu();
    private ModelFreight freight = new ModelFreight();
    /**
     * Tag texts keyed by slot: slot 1 holds the freight prompt, slot 2 the promotion type 1 label
     * and slot 3 the promotion type 2 label. Because each source owns a slot, it can replace or
     * remove its own tag without touching the others; refreshTags draws whatever values are
     * present.
     */
    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, String> promotionLabels = new HashMap<>();

    /**
     * Raw specification response. It stays empty until loadSpecifications succeeds, and while it
     * is empty showAttrPicker does nothing.
     */
    private String attrJson = "";
    /**
     * Quantity used for the cart, the order and the freight request. It starts at 1, the picker
     * updates it, and bindSkuState sets it to 0 when the SKU has no stock.
     */
    private int buyCount = 1;
    /**
     * Per-item price of the current SKU, which bindSkuState chooses from the regular or the
     * promotion price. While it is 0 the purchase buttons stay disabled.
     */
    private double unitPrice = 0;
    /**
     * Installment notes for the installment dialog. A non-empty value together with useFqf makes
     * updateActionButtons show fenqiButton, and hideFenqi clears it.
     */
    private String fenqiNotes;
    /**
     * buyCount times unitPrice plus freight, computed in refreshFreightAndTotal. It is passed to
     * the installment dialog and compared with the rxm limit.
     */
    private double totalMoney;

    /**
     * Gate for the countdown loop. It starts true so that no tick runs before bindSkuState or
     * onResume clears it, and onPause sets it again so that the next tick stops rescheduling.
     */
    private boolean refreshPaused = true;
    /**
     * 0 means no commission. Only a non-zero value set by loadCommission makes
     * isAgencyMakerWithCommission true.
     */
    private double commission = 0;

    /**
     * Drives the countdown. Message 0 redraws once and reposts itself after 1000 ms for as long as
     * refreshing is not paused and refreshCountdown reports time left, so the loop ends by itself
     * once the promotion has ended.
     */
    @SuppressLint("HandlerLeak")
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (!refreshPaused && refreshCountdown()) {
                        countdownHandler.sendEmptyMessageDelayed(0, 1000);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    // Returns true while there is still time left to count down.
    private boolean refreshCountdown() {
        // leftTime stays 0 only in the ended branch, and that is what makes this method return
        // false.
        int leftTime = 0;
        boolean showHour = false;

        // Server time from TimeSync is divided by 1000 into whole seconds, the unit in which it is
        // compared with the SKU start and end times below.
        int serverSecond = (int) (TimeSync.getInstance().getServerTime() / 1000);

        // Before the start, the count runs down to the start time and the hours-only display is
        // allowed for long waits.
        if (spu.getSku().getStartTime() > serverSecond) {
            killTimeStateText.setText("距开始抢购剩余");
            leftTime = spu.getSku().getStartTime() - serverSecond;
            showHour = true;
        } else if (spu.getSku().getEndTime() > serverSecond) {
            killTimeStateText.setText("距结束仅剩");
            leftTime = spu.getSku().getEndTime() - serverSecond;
            // Leaves the not-yet-started state that bindSkuState set. Once the start has passed,
            // the buttons appear if promotion stock remains; otherwise the label changes to "已售罄".
            if (actionSoldOutText.getText().equals("即将开始")) {
                if (spu.getSku().getPromotionNum() > 0) {
                    actionSoldOutText.setVisibility(View.GONE);
                    updateActionButtons();
                } else {
                    actionSoldOutText.setText("已售罄");
                }
            }
        } else {
            // Ended: the display falls back to the regular price layout and the slot-2 tag is
            // removed, and the tags are redrawn only if that tag was present.
            priceText.setPrice(spu.getSku().getPrice());
            priceLayout.setVisibility(View.VISIBLE);
            killLayout.setVisibility(View.GONE);
            if (promotionLabels.containsKey(2)) {
                promotionLabels.remove(2);
                refreshTags();
            }
        }

        if (leftTime != 0) {
            // Example: with 90061 s left, which is more than 86400, 90061 / 86400 = 1 is shown
            // with the unit "天" and the hh:mm:ss layout is hidden.
            if (leftTime > 24 * 3600) {
                int day = leftTime / (24 * 3600);
                killDayLayout.setVisibility(View.VISIBLE);
                killDayText.setText(String.valueOf(day));
                killDayUnitText.setText("天");
                killHourLayout.setVisibility(View.GONE);
            } else if (showHour & leftTime > 3600) {
                int hour = leftTime / 3600;
                killDayLayout.setVisibility(View.VISIBLE);
                killDayText.setText(String.valueOf(hour));
                killDayUnitText.setText("小时");
                killHourLayout.setVisibility(View.GONE);
            } else {
                // Under an hour, or under a day once running. Example: 3725 s gives hour 1, minute
                // (3725 - 3600) / 60 = 2 and second 3725 - 3600 - 120 = 5, shown as 01:02:05.
                int hour = leftTime / 3600;
                int minute = (leftTime - hour * 3600) / 60;
                int second = leftTime - hour * 3600 - minute * 60;

                killDayLayout.setVisibility(View.GONE);
                killHourLayout.setVisibility(View.VISIBLE);

                // Each part is zero-padded to two digits, so 5 becomes "05" while 12 stays "12".
                if (hour < 10) {
                    killHourText.setText("0" + hour);
                } else {
                    killHourText.setText(String.valueOf(hour));
                }

                if (minute < 10) {
                    killMinuteText.setText("0" + minute);
                } else {
                    killMinuteText.setText(String.valueOf(minute));
                }

                if (second < 10) {
                    killSecondText.setText("0" + second);
                } else {
                    killSecondText.setText(String.valueOf(second));
                }
            }

            // true keeps the Handler loop going for another second.
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden and stops it from resizing or panning this screen.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        // Arguments are read before findViews because initViews, which findViews calls, already
        // checks useFqf.
        readArguments();
        setContentView(R.layout.v300_fragment_product_detail);
        findViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the countdown loop that onPause stopped, and only promotion type 1 has a
        // countdown. The cart badge is re-read from CartDao on every resume.
        if (spu.getSku().getPromotionType() == 1) {
            refreshPaused = false;
            countdownHandler.sendEmptyMessage(0);
        }
        refreshCartCount();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The Handler checks this flag on its next tick and then stops reposting.
        refreshPaused = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The share SDK receives every activity result first, before this fragment handles its own
        // request codes.
        UMShareAPI.get(getActivity()).onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 21 is the request code openAddressPicker uses. Result code 22 carries the chosen
            // address as JSON in the "address" extra.
            case 21:
                switch (resultCode) {
                    case 22:
                        try {
                            ModelAddress address = new ModelAddress(
                                    new JSONObject(data.getStringExtra("address")));
                            // The chosen address is saved and becomes the delivery area. Only
                            // freight is reloaded, since the product itself has not changed.
                            addressManager.setAddress(address);
                            addressManager.save();
                            areaId = addressManager.getAddress().getAreaId();
                            areaItem.setContent(addressManager.getAddress().getAreaAddress());
                            loadFreight();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts only once the view exists, because every callback in the loading chain
        // writes to views.
        getContainerActivity().onFragmentViewCreated();
        loadAddress();
    }

    /**
     * The label "未选" means nothing has been picked yet. If value names exist the content asks for
     * a choice; otherwise the label becomes "已选" and the content shows the SKU's selection text
     * for the current buyCount.
     */
    private void refreshAttrLabel() {
        String attrLabel = attrItem.getLabel();
        String attrValueNames = spu.getSku().getValueNames();
        if ("未选".equals(attrLabel) && !TextUtils.isEmpty(attrValueNames)) {
            attrItem.setContent("请选择商品规格");
        } else {
            attrItem.setLabel("已选");
            attrItem.setContent(spu.getSku().getSelection(buyCount));
        }
    }

    /**
     * Missing keys keep the field defaults, an empty spuId and useFqf false, and no arguments at
     * all leaves both unchanged.
     */
    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("spuId")) {
                spuId = bundle.getString("spuId");
            }
            if (bundle.containsKey("useFqf")) {
                useFqf = bundle.getBoolean("useFqf");
            }
        }
    }

    /**
     * Chooses how the delivery area is resolved. Every successful path sets areaId before it calls
     * loadProductDetail, so the detail request always carries an area.
     */
    private void loadAddress() {
        if (User.getUser().isLogin()) {
            loadLoggedInAddress();
        } else {
            loadStoreAddress();
        }
    }

    /**
     * A saved address that has an id is reused directly; otherwise the member's address list is
     * fetched.
     */
    private void loadLoggedInAddress() {
        if (TextUtils.isEmpty(addressManager.getAddress().getId())) {
            loadDefaultAddress();
        } else {
            areaId = addressManager.getAddress().getAreaId();
            areaItem.setContent(addressManager.getAddress().getAreaAddress());
            loadProductDetail();
        }
    }

    /**
     * Guests use the cached store region and fetch it first when none is cached.
     */
    private void loadStoreAddress() {
        if (TextUtils.isEmpty(addressManager.getStoreAreaId())) {
            loadStoreArea();
        } else {
            areaId = addressManager.getStoreAreaId();
            areaItem.setContent(addressManager.getStoreAreaName());
            loadProductDetail();
        }
    }

    @SuppressLint("InflateParams")
    @Override
    protected void findViews() {
        navigationBar = (LinearLayout) findViewById(R.id.navigation_bar);
        navigationBarBack = (FrameLayout) findViewById(R.id.navigation_bar_back);
        navigationBarBackImage = (ImageView) findViewById(R.id.navigation_bar_back_image);
        navigationBarCar = (FrameLayout) findViewById(R.id.navigation_bar_car);
        navigationBarCarImage = (ImageView) findViewById(R.id.navigation_bar_car_image);
        navigationBarCarCount = (TextView) findViewById(R.id.navigation_bar_car_count);
        navigationBarLine = findViewById(R.id.navigation_bar_line);

        animationImage = (ImageView) findViewById(R.id.product_detail_animation_image);

        pagerView = (PagerView) findViewById(R.id.product_detail_pager);
        contentPager = (ScrollViewPager) layoutInflater
                .inflate(R.layout.v300_fragment_product_detail_content, null);
        imageContainer = (FrameLayout) contentPager.findViewById(R.id.product_detail_image);
        imageViewPager = (ViewPager) contentPager.findViewById(R.id.product_detail_image_view_pager);
        imageIndicator = (IndicatorView) contentPager.findViewById(R.id.product_detail_image_view_pager_indicator);
        soldOutText = (TextView) contentPager.findViewById(R.id.product_detail_image_sold_out);
        nameText = (TextView) contentPager.findViewById(R.id.product_detail_name);
        subtitleText = (TextView) contentPager.findViewById(R.id.product_detail_subtitle);
        shareButton = (ImageView) contentPager.findViewById(R.id.product_detail_share);
        priceLayout = (RelativeLayout) contentPager.findViewById(R.id.detail_price);
        priceText = (PriceTextView) contentPager.findViewById(R.id.product_detail_price);
        originalPriceText = (TextView) contentPager.findViewById(R.id.product_detail_price_original);
        freightText = (TextView) contentPager.findViewById(R.id.product_detail_freight);
        killLayout = (LinearLayout) contentPager.findViewById(R.id.detail_kill);
        killPriceText = (PriceTextView) contentPager.findViewById(R.id.detail_kill_price);
        killOriginalPriceText = (TextView) contentPager.findViewById(R.id.detail_kill_price_original);
        killFreightText = (TextView) contentPager.findViewById(R.id.detail_kill_freight);
        killStockText = (TextView) contentPager.findViewById(R.id.detail_kill_stock);
        killTimeStateText = (TextView) contentPager.findViewById(R.id.detail_kill_time_state);
        killDayLayout = (LinearLayout) contentPager.findViewById(R.id.detail_kill_time_d_layout);
        killDayText = (TextView) contentPager.findViewById(R.id.detail_kill_time_d);
        killDayUnitText = (TextView) contentPager.findViewById(R.id.detail_kill_time_d_text);
        killHourLayout = (LinearLayout) contentPager.findViewById(R.id.detail_kill_time_h_layout);
        killHourText = (TextView) contentPager.findViewById(R.id.detail_kill_time_h);
        killMinuteText = (TextView) contentPager.findViewById(R.id.detail_kill_time_m);
        killSecondText = (TextView) contentPager.findViewById(R.id.detail_kill_time_s);
        saleLayout = (LinearLayout) contentPager.findViewById(R.id.product_detail_sale);
        saleLabelLayout = (LinearLayout) contentPager.findViewById(R.id.product_detail_sale_label);
        areaItem = (LabelItemView) contentPager.findViewById(R.id.product_detail_area);
        attrItem = (LabelItemView) contentPager.findViewById(R.id.product_detail_attr);
        fenqiLayout = (LinearLayout) contentPager.findViewById(R.id.product_detail_fenqi);
        fenqiBuyText = (TextView) contentPager.findViewById(R.id.product_detail_fenqi_buy);
        fenqiList = (RecyclerView) contentPager.findViewById(R.id.product_detail_fenqi_list);
        rxmLayout = (LinearLayout) contentPager.findViewById(R.id.product_detail_rxm);
        rxmEduText = (TextView) contentPager.findViewById(R.id.product_detail_rxm_edu);
        rxmInfoImage = (ImageView) contentPager.findViewById(R.id.product_detail_rxm_info);
        storeLayout = (LinearLayout) contentPager.findViewById(R.id.product_detail_store);
        storeImage = (ImageView) contentPager.findViewById(R.id.product_detail_store_image);
        storeNameText = (TextView) contentPager.findViewById(R.id.product_detail_store_name);
        storeAddressText = (TextView) contentPager.findViewById(R.id.product_detail_store_address);
        storePhoneLayout = (LinearLayout) contentPager.findViewById(R.id.product_detail_store_phone_layout);
        storePhoneText = (TextView) contentPager.findViewById(R.id.product_detail_store_phone);
        storeNoticeText = (TextView) contentPager.findViewById(R.id.product_detail_store_notice);
        commissionLayout = (LinearLayout) contentPager.findViewById(R.id.detail_commission);
        commissionPriceText = (PriceTextView) contentPager.findViewById(R.id.product_detail_commission);
        qualityCheckImage = (ImageView) contentPager.findViewById(R.id.quality_check_view);
        htmlPager = (WebPager) layoutInflater.inflate(R.layout.v300_fragment_product_detail_html, null);
        htmlWebPager = (WebViewPager) htmlPager.findViewById(R.id.detail_html_web);
        htmlTopImage = (ImageView) htmlPager.findViewById(R.id.detail_html_top);

        addCarButton = (TextView) findViewById(R.id.action_bar_add_car);
        buyButton = (TextView) findViewById(R.id.action_bar_buy);
        fenqiButton = (TextView) findViewById(R.id.action_bar_fenqi);
        actionSoldOutText = (TextView) findViewById(R.id.action_bar_sold_out);

        storeActionImage = (ImageView) findViewById(R.id.image_product_detail_store);
        serviceImage = (ImageView) findViewById(R.id.image_product_detail_service);
        phoneImage = (ImageView) findViewById(R.id.image_product_detail_phone);

        initViews();
        registerViews();

        // Users who pass isMakerAgency never see the cart entry points.
        if (isMakerAgency()) {
            navigationBarCar.setVisibility(View.GONE);
            addCarButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initViews() {
        // Both purchase buttons stay disabled until bindSkuState finds a positive price and stock.
        addCarButton.setEnabled(false);
        buyButton.setEnabled(false);

        if (useFqf) {
            fenqiBuyText.setVisibility(View.GONE);
        }

        htmlPager.setWebViewPager(htmlWebPager);

        // The order matters: contentPager is the first page, which back() and goTop treat as the
        // top view.
        pagerView.setPagers(contentPager, htmlPager);

        originalPriceText.setVisibility(View.GONE);

        // Using the screen width as the height makes the image area square.
        LinearLayout.LayoutParams imageContainerLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.getScreenWidth());
        imageContainer.setLayoutParams(imageContainerLayoutParams);

        // Until loadRxmState reports a limit, the rxm row shows the not-opened notice from
        // resources.
        rxmEduText.setText(Html.fromHtml(getResources().getString(R.string.rxm_not_open_notice)));

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        fenqiList.setLayoutManager(linearLayoutManager);
    }

    /**
     * From the details page back closes the activity; from the description page it first scrolls
     * back to the details.
     */
    private void back() {
        if (pagerView.isTopViewShowing()) {
            getActivity().finish();
        } else {
            pagerView.goTop();
        }
    }

    @Override
    protected void registerViews() {
        // The listener returns true for every key code, not only for back, so all key-down events
        // that reach it are reported as handled.
        setOnKeyDownListener(new KeyListener() {
            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        back();
                        break;

                    default:
                        break;
                }
                return true;
            }
        });
        navigationBarBack.setOnClickListener(this);
        navigationBarCar.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        pagerView.setOnScrollListener(new PagerView.OnScrollListener() {
            @Override
            public void onScroll(int scrollY) {
                // alpha rises from 0 to 1 as scrolling covers the square image minus 56dp of bar.
                // For example, on a 1080 px wide screen where 56dp is 168 px, scrollY 456 gives
                // 456 / 912 = 0.5, and the clamp keeps the value within 0 to 1.
                float alpha = Math.max(Math.min(1F, scrollY / ((float) DensityUtils.getScreenWidth() - DensityUtils
                        .dpToPx(56))), 0);
                if (alpha <= 1) {
                    // Past halfway the icons switch to their dark versions with no circle behind
                    // them; at or below halfway they use the light versions over a translucent
                    // circle.
                    if (alpha > 0.5) {
                        navigationBarBackImage.setImageResource(R.drawable.icon_money_fh_h);
                        navigationBarBackImage.setBackgroundColor(0);
                        navigationBarCarImage.setImageResource(R.mipmap.v300_product_detail_car_black);
                        navigationBarCarImage.setBackgroundColor(0);
                    } else {
                        navigationBarBackImage.setImageResource(R.drawable.icon_money_fh);
                        navigationBarBackImage.setBackgroundResource(R.drawable.circle_black_trans);
                        navigationBarCarImage.setImageResource(R.mipmap.v300_product_detail_car_gray);
                        navigationBarCarImage.setBackgroundResource(R.drawable.circle_black_trans);
                    }
                    // At alpha 0.5 the bar gets alpha (int) 127.5 = 127 and the divider (int) 10.0
                    // = 10, so the divider's alpha never exceeds 20 of 255.
                    navigationBar.setBackgroundColor(Color.argb((int) (alpha * 255), 248, 248, 248));
                    navigationBarLine.setBackgroundColor(Color.argb((int) (alpha * 20), 0, 0, 0));
                }
            }
        });
        htmlTopImage.setOnClickListener(this);
        imageViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                // Keeps the dot indicator in step with the swiped image.
                imageIndicator.setCurrentIndicator(arg0);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        areaItem.setOnClickListener(this);
        attrItem.setOnClickListener(this);
        fenqiBuyText.setOnClickListener(this);
        rxmLayout.setOnClickListener(this);
        rxmInfoImage.setOnClickListener(this);
        storeLayout.setOnClickListener(this);
        addCarButton.setOnClickListener(this);
        buyButton.setOnClickListener(this);
        fenqiButton.setOnClickListener(this);

        storeActionImage.setOnClickListener(this);
        serviceImage.setOnClickListener(this);
        phoneImage.setOnClickListener(this);
    }

    /**
     * type tells the picker's confirm what to do next: 0 only selects, 1 adds to cart and 2 goes
     * to order confirmation. The current SKU JSON is passed only when a SKU id exists, and the
     * previous label lets the picker know whether a choice was already made.
     */
    private void showAttrPicker(final int type) {
        if (!TextUtils.isEmpty(attrJson)) {
            String skuJson = "";
            if (!TextUtils.isEmpty(spu.getSku().getSkuId())) {
                skuJson = spu.getSku().getJsonObject().toString();
            }
            final String lastAttrLabel = attrItem.getLabel();
            ProductSelectDialog attrSelectDialog = ProductSelectDialog.newInstanceWithCommission(isMakerAgency(), attrJson, skuJson, buyCount, lastAttrLabel, spu.getSpuId());
            attrSelectDialog.setListener(new ProductSelectDialog.ProductSelectListener() {

                @Override
                public void onSkuChanged(ModelAttrSku sku) {
                    // Each SKU change in the picker redraws price and stock immediately. Setting
                    // the label to "已选" is what lets later add and buy taps skip the picker.
                    spu.setSku(sku);
                    bindSkuState();
                    attrItem.setLabel("已选");
                }

                @Override
                public void onCountChanged(int count) {
                    // Only the field changes here; freight and the totals follow when the dialog
                    // is dismissed.
                    buyCount = count;
                }

                @Override
                public void onConfirm() {
                    // attrJson is re-checked because the confirm may arrive after the dialog was
                    // created.
                    if (!TextUtils.isEmpty(attrJson)) {
                        if (1 == type) {
                            addToCart();
                        } else if (2 == type) {
                            jumpToOrderConfirm(0, "");
                        }
                    }
                }

                @Override
                public void onDismissed() {
                    // Installment options are cleared whenever the picker closes. Freight depends
                    // on quantity and unit price, so it is recalculated if a specification has
                    // been chosen, and the cart entry points are hidden again for maker agencies.
                    fenqiLayout.setVisibility(View.GONE);
                    hideFenqi();
                    if (!TextUtils.isEmpty(attrJson) && !"未选".equals(attrItem.getLabel())) {
                        loadFreight();
                    }
                    if(isMakerAgency()){
                        addCarButton.setVisibility(View.GONE);
                        navigationBarCar.setVisibility(View.GONE);
                    }
                }
            });
            attrSelectDialog.show(getFragmentManager(), null);
        }
    }

    private void bindProductInfo() {
        // The provider reads spu each time a page is requested, so pages show whatever images spu
        // holds when they are built.
        final ImagePagerAdapter<String> imagePagerAdapter = new ImagePagerAdapter<String>(getActivity());
        imagePagerAdapter.setProvider(new ImageProvider<String>() {
            @Override
            public String getItem(int position) {
                return getImageUrl(position);
            }

            public String getImageUrl(int position) {
                // Pages and the viewer both use the large-image form of each URL.
                return getBigImageUrl(spu.getProductImages().get(position).getUrl());
            }

            @Override
            public int getCount() {
                return spu.getProductImages().size();
            }
        });
        imagePagerAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int index) {
                // Collects every large image URL so that the full-screen viewer opens at the
                // tapped index with all images available.
                String[] images = new String[spu.getProductImages().size()];
                for (int i = 0; i < images.length; i++) {
                    images[i] = imagePagerAdapter.getProvider().getItem(i);
                }

                Bundle bundle = new Bundle();
                bundle.putStringArray("images", images);
                bundle.putInt("position", index);
                jump(ProductBigImageFragment.class.getName(), "商品大图", bundle);
            }
        });
        imageViewPager.setAdapter(imagePagerAdapter);

        qualityCheckImage.setVisibility(spu.isRemove() ? View.GONE : View.VISIBLE);

        // The position is set only when images exist, so an empty list leaves an indicator with
        // count 0.
        imageIndicator.setIndicatorCount(spu.getProductImages().size());
        if (!spu.getProductImages().isEmpty()) {
            imageIndicator.setCurrentIndicator(imageViewPager.getCurrentItem());
        }

        nameText.setText(spu.getCommodityName());
        subtitleText.setText(spu.getSubtitle());
        // Visibility is decided from the text just set, so an empty subtitle takes no space.
        subtitleText.setVisibility(subtitleText.length() == 0 ? View.GONE : View.VISIBLE);

        ImageLoader.loadImage(getActivity().getApplicationContext(), spu.getAgencyImg(), storeImage);
        storeNameText.setText(spu.getAgencyName());
        storeAddressText.setText(spu.getAgencyAddress());

        // With no agency phone the whole phone row is hidden rather than left blank.
        if (TextUtils.isEmpty(spu.getAgencyPhone())) {
            storePhoneLayout.setVisibility(View.GONE);
        } else {
            storePhoneText.setText(spu.getAgencyPhone());
        }

        // The notice is rendered as HTML and shown only when present.
        if (!TextUtils.isEmpty(spu.getAgencyNotice())) {
            storeNoticeText.setVisibility(View.VISIBLE);
            storeNoticeText.setText(Html.fromHtml(spu.getAgencyNotice()));
        }

        // Ends by binding the SKU so that prices and buttons follow the freshly loaded product.
        bindSkuState();
    }

    /**
     * Redraws everything that depends on the current SKU. It first resets to a neutral state, with
     * buttons disabled and hidden, the regular price layout shown and the countdown paused, so
     * that nothing from a previous SKU remains; it then fills the views in by commodity state and
     * promotion type.
     */
    private void bindSkuState() {
        // Page 0 of the description pager loads the description for this SPU and SKU, so it is
        // reloaded whenever the SKU changes.
        htmlWebPager.setData(0, "http://mall.example/clientview/commodityDetail/description.html?spuId=" + spu
                .getSpuId() + "&skuId=" + spu.getSku().getSkuId());
        addCarButton.setEnabled(false);
        buyButton.setEnabled(false);
        refreshPaused = true;
        priceLayout.setVisibility(View.VISIBLE);
        originalPriceText.setVisibility(View.GONE);
        killLayout.setVisibility(View.GONE);
        soldOutText.setVisibility(View.GONE);
        actionSoldOutText.setVisibility(View.GONE);
        buyButton.setVisibility(View.GONE);
        addCarButton.setVisibility(View.GONE);

        // States 1, 3 and 4 lock the attribute picker and show a fixed status both over the image
        // and in the action bar. No price or stock logic runs for them, so the buttons stay
        // disabled.
        switch (spu.getCommodityState()) {
            case 1:
                attrItem.setEnabled(false);
                soldOutText.setVisibility(View.VISIBLE);
                actionSoldOutText.setVisibility(View.VISIBLE);
                soldOutText.setText("待审核");
                actionSoldOutText.setText("待审核");
                break;
            case 3:
                attrItem.setEnabled(false);
                soldOutText.setVisibility(View.VISIBLE);
                actionSoldOutText.setVisibility(View.VISIBLE);
                soldOutText.setText("已下架");
                actionSoldOutText.setText("已下架");
                break;
            case 4:
                attrItem.setEnabled(false);
                soldOutText.setVisibility(View.VISIBLE);
                actionSoldOutText.setVisibility(View.VISIBLE);
                soldOutText.setText("未通过");
                actionSoldOutText.setText("未通过");
                break;
            default:
                // Every other state: unitPrice and stock are chosen per promotion type.
                // promotionLabels is cleared here, which also drops the freight prompt until
                // loadFreight runs again.
                unitPrice = 0;
                int stock = 0;
                boolean isFlashNotBegin = false;
                promotionLabels.clear();

                switch (spu.getSku().getPromotionType()) {
                    case 1:
                        // After its end time, promotion type 1 is priced and stocked like a plain
                        // SKU and gets no tag or countdown.
                        int serverSecond = (int) (TimeSync.getInstance().getServerTime() / 1000);
                        if (serverSecond > spu.getSku().getEndTime()) {
                            unitPrice = spu.getSku().getPrice();
                            stock = spu.getSku().getQuantity();
                            priceText.setPrice(spu.getSku().getPrice());
                            isFlashNotBegin = false;
                        } else {
                            promotionLabels.put(2, "秒杀");
                            unitPrice = spu.getSku().getProprice();
                            stock = spu.getSku().getPromotionNum();
                            priceLayout.setVisibility(View.GONE);
                            killLayout.setVisibility(View.VISIBLE);
                            killPriceText.setPrice(spu.getSku().getProprice());
                            killOriginalPriceText.setText("￥" + decimalFormat.format(spu.getSku().getPrice()));
                            killStockText.setText(String.valueOf(spu.getSku().getPromotionNum()));
                            refreshPaused = false;
                            countdownHandler.sendEmptyMessage(0);
                            // isFlashNotBegin is true only while the start is still ahead. In that
                            // case the action bar shows "即将开始" until refreshCountdown sees the
                            // start pass.
                            isFlashNotBegin = spu.getSku().getStartTime() > (int) (TimeSync.getInstance()
                                    .getServerTime() / 1000);
                        }
                        break;
                    case 2:
                        // Promotion type 2 shows the promotion price in the normal price layout
                        // with the regular price next to it.
                        promotionLabels.put(3, "特价");
                        unitPrice = spu.getSku().getProprice();
                        stock = spu.getSku().getPromotionNum();
                        originalPriceText.setVisibility(View.VISIBLE);
                        priceText.setPrice(spu.getSku().getProprice());
                        originalPriceText.setText("￥" + decimalFormat.format(spu.getSku().getPrice()));
                        break;

                    default:
                        unitPrice = spu.getSku().getPrice();
                        stock = spu.getSku().getQuantity();
                        priceText.setPrice(spu.getSku().getPrice());
                        break;
                }

                // A promotion that has not started hides the purchase buttons whatever its stock.
                if (isFlashNotBegin) {
                    actionSoldOutText.setText("即将开始");
                    actionSoldOutText.setVisibility(View.VISIBLE);
                    buyButton.setVisibility(View.GONE);
                    addCarButton.setVisibility(View.GONE);
                } else {
                    // With stock, updateActionButtons picks the buttons. With none, buyCount drops
                    // to 0, which also makes refreshFreightAndTotal compute a total of 0.
                    if (stock > 0) {
                        updateActionButtons();
                    } else {
                        buyCount = 0;
                        soldOutText.setVisibility(View.VISIBLE);
                        actionSoldOutText.setText("已售罄");
                        actionSoldOutText.setVisibility(View.VISIBLE);
                    }
                }

                refreshTags();

                // The buttons are enabled only when both price and stock are positive; a sold-out
                // or zero-priced SKU stays disabled from the reset above.
                if (unitPrice > 0 && stock > 0) {
                    addCarButton.setEnabled(true);
                    buyButton.setEnabled(true);
                    refreshCartCount();
                }
                break;
        }
    }

    /**
     * Picks the visible purchase buttons, but only while actionSoldOutText is hidden; when a
     * status label is showing, the buttons stay as bindSkuState left them. With useFqf and
     * non-empty fenqiNotes, fenqiButton is shown alone.
     */
    private void updateActionButtons() {
        if (useFqf && !TextUtils.isEmpty(fenqiNotes) && actionSoldOutText.getVisibility() == View.GONE) {
            fenqiButton.setVisibility(View.VISIBLE);
            buyButton.setVisibility(View.GONE);
            addCarButton.setVisibility(View.GONE);
        } else if (actionSoldOutText.getVisibility() == View.GONE) {
            fenqiButton.setVisibility(View.GONE);
            buyButton.setVisibility(View.VISIBLE);
            if(isMakerAgency()){
                addCarButton.setVisibility(View.GONE);
            }else{
                addCarButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds one pill-shaped tag: 12dp white single-line text, 8dp horizontal and 4dp vertical
     * padding, and 4dp margins on the left and right.
     */
    private TextView createTagView(String label) {
        TextView textView = new TextView(getActivity());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12F);
        textView.setTextColor(Color.WHITE);
        textView.setLines(1);
        textView.setText(label);
        textView.setBackgroundResource(R.drawable.v227_shape_rec_round_orange_border_4dp);
        textView.setPadding(DensityUtils.dpToPx(8), DensityUtils.dpToPx(4), DensityUtils.dpToPx(8), DensityUtils
                .dpToPx(4));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(DensityUtils.dpToPx(4), 0, DensityUtils.dpToPx(4), 0);
        textView.setLayoutParams(layoutParams);
        return textView;
    }

    /**
     * Merges into any existing cart line for this SKU: the old quantity is read, the line is
     * deleted, and a new line is inserted with the sum. For example, 2 already in the cart plus a
     * buyCount of 3 inserts 5. The insert runs when the animation starts, so on API levels below
     * 11 nothing is added.
     */
    private void addToCart() {
        final String skuId = spu.getSku().getSkuId();
        if (!TextUtils.isEmpty(skuId)) {
            CartItem cartItem = CartDao.getInstance().findItem(1, skuId);
            // This local buyCount shadows the field, which is why the insert below uses
            // ProductDetailFragment.this.buyCount.
            final int buyCount = null != cartItem ? cartItem.getBuyCount() : 0;
            CartDao.getInstance().deleteItem(1, skuId);
            // The button stays disabled for the 1000 ms animation so that repeated taps do not
            // insert again, and onAnimationEnd enables it.
            addCarButton.setEnabled(false);
            if (Build.VERSION.SDK_INT >= 11) {
                ImageLoader.loadImage(getActivity(), getSmallImageUrl(spu.getSku().getImage()), animationImage);
                // The start and end points are the window positions of the add button and the cart
                // icon. X accelerates while Y decelerates, so the image travels along a curve.
                int[] needLocation = new int[2];
                navigationBarCar.getLocationInWindow(needLocation);
                int[] startLocation = new int[2];
                addCarButton.getLocationInWindow(startLocation);
                ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(animationImage, "translationX",
                        new float[]{startLocation[0], needLocation[0]});
                objectAnimatorX.setInterpolator(new AccelerateInterpolator());
                ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(animationImage, "translationY",
                        new float[]{startLocation[1], needLocation[1]});
                objectAnimatorY.setInterpolator(new DecelerateInterpolator());
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.play(objectAnimatorX).with(objectAnimatorY);
                animatorSet.setDuration(1000);
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        CartDao.getInstance().insertItem(true, buyCount + ProductDetailFragment.this.buyCount, 1, spu
                                        .getAgencyId(),
                                spu.getAgencyNo(), spu.getAgencyName(), spu.getSpuId(),
                                spu.getJsonObject().toString(), spu.getSku().getSkuId(), spu.getSku().getJsonObject()
                                        .toString());
                        Notify.show("添加到购物车成功");
                        // The badge is updated at once, while the image is still flying.
                        refreshCartCount();
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animationImage.setVisibility(View.GONE);
                        addCarButton.setEnabled(true);
                    }
                });
                animatorSet.start();
                animationImage.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * type is the payment mode passed on: 0 for a normal purchase, 1 from the installment dialog
     * and 2 from the rxm path. notes carries the dialog's procedure fee or an empty string, and
     * fromFqzq is true only for type 1 with useFqf on.
     */
    private void jumpToOrderConfirm(int type, String notes) {
        Bundle bundle = new Bundle();
        // Commission is passed only when it applies, so the order screen can tell maker-agency
        // orders apart.
        if (isAgencyMakerWithCommission()) {
            bundle.putString("commission", String.valueOf(commission));
        }
        bundle.putInt("payment", type);
        bundle.putBoolean("fromFqzq", useFqf && type == 1);
        bundle.putString("extra", notes);
        bundle.putString("spu", spu.getJsonObject().toString());
        bundle.putString("sku", spu.getSku().getJsonObject().toString());
        bundle.putInt("buyCount", buyCount);
        // Logged-in users go to ShoppingCartBuyFragment, guests to CartBuyFragment, both titled
        // "确认订单".
        if (User.getUser().isLogin()) {
            jump(ShoppingCartBuyFragment.class.getName(), "确认订单", bundle);
        } else {
            jump(CartBuyFragment.class.getName(), "确认订单", bundle);
        }
    }

    /**
     * The badge shows the total quantity across the cart: 150 shows as "99+", 0 hides the badge.
     * The method also keeps add-to-cart disabled while no SKU is selected.
     */
    private void refreshCartCount() {
        int itemCount = CartDao.getInstance().getTotalBuyCount();
        if (itemCount > 0) {
            navigationBarCarCount.setVisibility(View.VISIBLE);
            if (itemCount > 99) {
                navigationBarCarCount.setText("99+");
            } else {
                navigationBarCarCount.setText(String.valueOf(itemCount));
            }
        } else {
            navigationBarCarCount.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(spu.getSku().getSkuId())) {
            addCarButton.setEnabled(false);
        }
    }

    /**
     * Example: buyCount 2, unitPrice 99.5 and freight 10 give 2 * 99.5 + 10 = 209. With buyCount 0
     * the total stays 0 and freight is ignored.
     */
    private void refreshFreightAndTotal() {
        refreshAttrLabel();
        totalMoney = 0;
        if (buyCount > 0) {
            totalMoney = buyCount * unitPrice + freight.getMoney();
        }
        // For a single item, the rxm row is hidden when the total is above 0 and at most 1500. Any
        // other quantity hides it and clears the installment options, which also re-runs
        // updateActionButtons.
        if (buyCount == 1) {
            if (totalMoney > 0 && totalMoney <= 1500) {
                rxmLayout.setVisibility(View.GONE);
            }
        } else {
            rxmLayout.setVisibility(View.GONE);
            hideFenqi();
        }
    }

    /**
     * Stores the RxmState on rxmLayout's tag, where onRxmClick reads it. A failure clears the tag,
     * so a later tap shows the disabled notice. Return code "00" shows the remaining limit in red
     * in the text; any other code shows the not-opened notice.
     */
    private void loadRxmState() {
        RxmUtils.getState(getActivity(), new RxmUtils.OnLoadingListener<RxmUtils.RxmState>() {

            @Override
            public void onSuccess(RxmUtils.RxmState object) {
                rxmLayout.setTag(object);
                String eduText;
                if ("00".equals(object.getReturnCode())) {
                    eduText = "您还有<font color=\"#ff0000\">" + AppUtils.formatPrice(object.getAvailableLimit()) +
                            "元</font>限额未使用";
                    rxmEduText.setText(Html.fromHtml(eduText));
                } else {
                    rxmEduText.setText(Html.fromHtml(getResources().getString(R.string.rxm_not_open_notice)));
                }
            }

            @Override
            public void onFail() {
                rxmLayout.setTag(null);
                rxmEduText.setText(Html.fromHtml(getResources().getString(R.string.rxm_not_open_notice)));
            }

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFinish() {
                hideLoading();
            }
        });
    }

    /**
     * Branches on the code inside the response data. Code 0 offers activation, code 1 shows the
     * failed-activation dialog whose two actions call activateRxm with different type strings,
     * code 2 reloads the state, and other codes do nothing.
     */
    private void loadRxmActiveState() {
        RxmUtils.getActiveState(getActivity(), new RxmUtils.OnLoadingListener<JsonResponse<JSONObject>>() {
            @Override
            public void onSuccess(final JsonResponse<JSONObject> object) {
                switch (object.getData().optInt("code")) {
                    case 0:
                        SingleButtonDialog singleButtonDialog = SingleButtonDialog.newInstance
                                (getString(R.string.rxm_not_open), getString(R.string.rxm_open));
                        singleButtonDialog.setListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                activateRxm("n");
                            }
                        });
                        singleButtonDialog.show(getFragmentManager(), null);
                        break;
                    case 1:
                        ActiveFailedDialog activeFailedDialog = ActiveFailedDialog.newInstance(object.getData()
                                .optString("dateTime"));
                        activeFailedDialog.setListener(new ActiveFailedDialog.ActiveListener() {
                            @Override
                            public void onResultClick() {
                                activateRxm("o");
                            }

                            @Override
                            public void onRetry() {
                                activateRxm("n");
                            }
                        });
                        activeFailedDialog.show(getFragmentManager(), null);
                        break;
                    case 2:
                        loadRxmState();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onFail() {

            }

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFinish() {
                hideLoading();
            }
        });
    }

    /**
     * The response state decides the outcome: 0 opens LklPayFragment with the returned url, 1
     * shows a notice about setting up payment details, and any other state is shown as a raw
     * notice. An unparsable response is only logged.
     */
    private void activateRxm(String type) {
        RxmUtils.active(getActivity(), type, new RxmUtils.OnLoadingListener<String>() {
            @Override
            public void onSuccess(String object) {
                try {
                    JSONObject jsonObject = new JSONObject(object);
                    switch (jsonObject.getInt("state")) {
                        case 0:
                            LklPayFragment.open(getActivity(), jsonObject.getString("url"));
                            break;
                        case 1:
                            Notify.show("请到钱袋子设置您的支付密码并完善您的身份信息");
                            break;
                        default:
                            Notify.show("jxxhState=" + jsonObject.getInt("state"));
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail() {

            }

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFinish() {
                hideLoading();
            }
        });
    }

    /**
     * A true result goes straight to upgradeRxm; false shows UpgradeDisableDialog instead.
     */
    private void checkRxmUpgrade() {
        RxmUtils.upgradeState(getActivity(), new RxmUtils.OnLoadingListener<Boolean>() {
            @Override
            public void onSuccess(Boolean object) {
                if (object) {
                    upgradeRxm();
                } else {
                    UpgradeDisableDialog.initFields().show(getFragmentManager(), null);
                }
            }

            @Override
            public void onFail() {

            }

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFinish() {
                hideLoading();
            }
        });
    }

    /**
     * The success value is used directly as the URL that LklPayFragment opens.
     */
    private void upgradeRxm() {
        RxmUtils.upgrade(getActivity(), new RxmUtils.OnLoadingListener<String>() {
            @Override
            public void onSuccess(String object) {
                LklPayFragment.open(getActivity(), object);
            }

            @Override
            public void onFail() {

            }

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFinish() {
                hideLoading();
            }
        });
    }

    /**
     * Clearing fenqiNotes before updateActionButtons is what lets the buy and cart buttons replace
     * fenqiButton.
     */
    private void hideFenqi() {
        fenqiNotes = "";
        fenqiLayout.setVisibility(View.GONE);
        updateActionButtons();
    }

    /**
     * Rebuilds all tags from the map values and hides the whole sale row when the map is empty.
     */
    private void refreshTags() {
        saleLabelLayout.removeAllViews();
        for (String label : promotionLabels.values()) {
            saleLabelLayout.addView(createTagView(label));
        }
        if (saleLabelLayout.getChildCount() > 0) {
            saleLayout.setVisibility(View.VISIBLE);
        } else {
            saleLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sends spuId, areaId and the store id. On success spu is replaced wholesale, the views are
     * bound, and commission, specifications and agency info are requested. An unsuccessful or
     * unparsable response leaves the initial empty model in place.
     */
    private void loadProductDetail() {
        RequestParams requestParams = new RequestParams();
        requestParams.setUrl("http://mall.example/hapi/product/productManage/commodity/findCommodityDetails");
        requestParams.addParam("spuId", spuId);
        requestParams.addParam("clientType", "1");
        requestParams.addParam("areaId", areaId);
        requestParams.addParam("spId", Store.getStore().getStoreId());
        HttpClient.send(getActivity(), requestParams, new RequestCallback() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFinish() {
                hideLoading();
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        ResponseResult responseResult = new ResponseResult(new JSONObject(requestMessage.getResult
                                ()));
                        if (responseResult.isSuccess()) {
                            spu = new ModelSpu(responseResult.getDataMap());
                            // agencyPhone is taken straight from the detail data, so the phone
                            // button does not depend on loadAgencyInfo succeeding.
                            agencyPhone=spu.getAgencyPhone();
                            loadCommission();
                            bindProductInfo();
                            loadSpecifications();
                            loadAgencyInfo();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {

            }
        });
    }

    /**
     * Fetches the SKU that matches a comma-separated list of value ids and binds it as if it had
     * been picked in the picker. Freight is then reloaded for the new price.
     */
    private void loadPrices(String specifications) {
        RequestParams requestParams = new RequestParams();
        requestParams.setUrl("http://mall.example/hapi/product/productManage/commodity/findPriceAndQuantity");
        requestParams.addParam("spuId", spu.getSpuId());
        requestParams.addParam("sfcValue", specifications);
        requestParams.addParam("spId", Store.getStore().getStoreId());
        requestParams.addParam("clientType", "1");
        HttpClient.send(getActivity(), requestParams, new RequestCallback() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFinish() {
                hideLoading();
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        ResponseResult responseResult = new ResponseResult(new JSONObject(requestMessage.getResult
                                ()));
                        if (responseResult.isSuccess()) {
                            ModelAttrSku sku = new ModelAttrSku(responseResult.getDataMap());
                            spu.setSku(sku);
                            bindSkuState();
                            attrItem.setLabel("已选");
                            // The rxm row and the installment options are cleared for the new SKU.
                            rxmLayout.setVisibility(View.GONE);
                            hideFenqi();
                            loadFreight();
                            if(isMakerAgency()){
                                addCarButton.setVisibility(View.GONE);
                                navigationBarCar.setVisibility(View.GONE);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {

            }
        });
    }

    /**
     * Only hxAccount and phone are kept from this response; the rest of the parsed model is
     * discarded.
     */
    private void loadAgencyInfo() {
        RequestParams params = new RequestParams();
        params.setUrl("http://mall.example/hapi/product/productManage/product/findAgencyInfoByCommodity");
        params.addParam("id", spu.getSpuId());
        HttpClient.send(getActivity(), params, new RequestCallback() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFinish() {
                hideLoading();
            }

            @Override
            protected void onSuccess(RequestMessage message) {
                if (!TextUtils.isEmpty(message.getResult())) {
                    try {
                        ResponseResult result = new ResponseResult(new JSONObject(message.getResult()));
                        if (result.isSuccess()) {
                            // This local spu shadows the field, so the product shown on screen is
                            // not replaced.
                            ModelSpu spu = new ModelSpu(result.getDataMap());
                            hxAccount = spu.getHXAccount();
                            phone = spu.getPhone();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onFail(MissionMessage message) {

            }
        });
    }

    /**
     * Stores the raw specification response for the picker. Every outcome ends in a freight
     * request, either directly or through loadPrices.
     */
    private void loadSpecifications() {
        RequestParams requestParams = new RequestParams();
        requestParams.setUrl("http://mall.example/hapi/product/productManage/commodity/findCommoditySpecificationsNew");
        requestParams.addParam("spuId", spu.getSpuId());
        HttpClient.send(getActivity(), requestParams, new RequestCallback() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFinish() {
                hideLoading();
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        ResponseResult responseResult = new ResponseResult(new JSONObject(requestMessage.getResult
                                ()));
                        if (responseResult.isSuccess()) {
                            attrJson = requestMessage.getResult();
                            // With useFqf, the first value of each specification type is selected
                            // automatically and its SKU is fetched.
                            if (useFqf) {
                                List<ModelAttrType> attrTypes = new ArrayList<>();
                                JSONArray dataArray = responseResult.getDataList();
                                if (dataArray != null) {
                                    for (int i = 0; i < dataArray.length(); i++) {
                                        attrTypes.add(new ModelAttrType(dataArray.optJSONObject(i)));
                                    }
                                }
                                if (!attrTypes.isEmpty()) {
                                    // Example: types whose first values have ids "a1" and "b3"
                                    // give "a1,b3". Types with no values are skipped.
                                    String specification = "";
                                    for (int i = 0; i < attrTypes.size(); i++) {
                                        List<ModelAttrValue> attrValues = attrTypes.get(i).getAttrValueList();
                                        if (attrValues != null && attrValues.size() > 0) {
                                            if (!TextUtils.isEmpty(specification)) {
                                                specification += ",";
                                            }
                                            specification += attrValues.get(0).getId();
                                        }
                                    }
                                    // return skips the loadFreight call below, because loadPrices
                                    // reloads freight itself.
                                    loadPrices(specification);
                                    return;
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Every other outcome, including unsuccessful responses and parse errors, still
                // reaches loadFreight so that the freight line gets filled in.
                loadFreight();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                // A failed specification request still loads freight.
                loadFreight();
            }
        });
    }

    /**
     * Nothing is sent until a product is loaded. productNumber joins spuId, buyCount and the
     * formatted unitPrice with underscores.
     */
    private void loadFreight() {
        if (!TextUtils.isEmpty(spu.getSpuId())) {
            RequestParams requestParams = new RequestParams();
            requestParams.setUrl("http://mall.example/hapi/order/orderManage/freightTemplate/calculationOfFreight");
            requestParams.addParam("spid", spu.getAgencyId());
            requestParams.addParam("areaid", areaId);
            requestParams.addParam("productNumber", spu.getSpuId() + "_" + buyCount + "_" + AppUtils.formatPrice
                    (unitPrice));
            HttpClient.send(getActivity(), requestParams, new RequestCallback() {
                @Override
                protected void onStart() {
                    showLoading();
                }

                @Override
                protected void onFinish() {
                    hideLoading();
                }

                @Override
                protected void onSuccess(RequestMessage requestMessage) {
                    if (!TextUtils.isEmpty(requestMessage.getResult())) {
                        try {
                            ResponseResult responseResult = new ResponseResult(new JSONObject(requestMessage
                                    .getResult()));
                            if (responseResult.isSuccess()) {
                                // The response may list several services. Only the entry whose
                                // service id matches this product's agency is used, and the loop
                                // stops there. freight is reassigned for every entry examined, so
                                // a loop with no match leaves the last entry in freight.
                                for (int i = 0; i < responseResult.getDataList().length(); i++) {
                                    freight = new ModelFreight(responseResult.getDataList().optJSONObject(i));
                                    if (freight.getServiceId().equals(spu.getAgencyId())) {
                                        freightText.setText("运费￥" + decimalFormat.format(freight.getMoney()));
                                        killFreightText.setText("运费￥" + decimalFormat.format(freight.getMoney()));
                                        // A non-empty prompt goes into slot 1 of the tags, and an
                                        // empty one removes any earlier prompt.
                                        if (!TextUtils.isEmpty(freight.getPrompt())) {
                                            promotionLabels.put(1, freight.getPrompt());
                                        } else {
                                            promotionLabels.remove(1);
                                        }
                                        refreshTags();
                                        refreshFreightAndTotal();
                                        break;
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                protected void onFail(MissionMessage missionMessage) {

                }
            });
        }
    }

    /**
     * Fetches the member's addresses. The first default address wins; otherwise the first address
     * in the list is used, and an empty list falls back to the store region. A missing list or an
     * unsuccessful state does nothing.
     */
    private void loadDefaultAddress() {
        RequestParams requestParams = new RequestParams();
        requestParams.setUrl("http://mall.example/member/addressManage/MemberAddress/findAddressAll");
        requestParams.addParam("memberAccount", User.getUser().getUseraccount());
        requestParams.setShowLoading(true);
        HttpClient.send(getActivity(), requestParams, new RequestCallback() {
            @Override
            protected void onStart() {

            }

            @Override
            protected void onFinish() {

            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        JSONObject jsonObject = new JSONObject(requestMessage.getResult());
                        if (jsonObject.optString("state").equalsIgnoreCase("SUCCESS")) {
                            JSONArray dataArray = jsonObject.optJSONArray("dataList");
                            if (dataArray != null) {
                                List<ModelAddress> addressList = new ArrayList<>();
                                for (int i = 0; i < dataArray.length(); i++) {
                                    ModelAddress address = new ModelAddress(dataArray.getJSONObject(i));
                                    // return stops the scan at the first default, so later
                                    // addresses are not examined.
                                    if (address.isDefault()) {
                                        addressManager.setAddress(address);
                                        addressManager.save();
                                        areaId = addressManager.getAddress().getAreaId();
                                        areaItem.setContent(addressManager.getAddress().getAreaAddress());
                                        loadProductDetail();
                                        return;
                                    } else {
                                        addressList.add(address);
                                    }
                                }
                                // This list holds only non-default addresses, so it is empty
                                // exactly when the server returned no addresses.
                                if (addressList.isEmpty()) {
                                    loadStoreAddress();
                                } else {
                                    ModelAddress address = addressList.get(0);
                                    addressManager.setAddress(address);
                                    addressManager.save();
                                    areaId = addressManager.getAddress().getAreaId();
                                    areaItem.setContent(addressManager.getAddress().getAreaAddress());
                                    loadProductDetail();
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {

            }
        });
    }

    /**
     * Fetches the store's region entries, sorts them by type, and caches both the id of the last
     * entry and all names joined by spaces. An empty or missing list leaves the product unloaded.
     */
    private void loadStoreArea() {
        RequestParams requestParams = new RequestParams();
        requestParams.setUrl("http://mall.example/api/agency/mechanismManage/mechanism/findStoreAllOnRegional");
        requestParams.addParam("spid", Store.getStore().getStoreId());
        HttpClient.send(getActivity(), requestParams, new RequestCallback() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFinish() {
                hideLoading();
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        JSONObject jsonObject = new JSONObject(requestMessage.getResult());
                        if (jsonObject.optString("state").equalsIgnoreCase("SUCCESS")) {
                            JSONArray dataArray = jsonObject.optJSONArray("dataList");
                            if (dataArray != null && dataArray.length() != 0) {
                                List<ModelStoreArea> storeAreas = new ArrayList<>();
                                for (int i = 0; i < dataArray.length(); i++) {
                                    storeAreas.add(new ModelStoreArea(dataArray.optJSONObject(i)));
                                }
                                // Sorts ascending by type; Collections.sort is stable, so entries
                                // with equal types keep the server's order.
                                Collections.sort(storeAreas, new Comparator() {
                                    @Override
                                    public int compare(Object o1, Object o2) {
                                        return compareByType((ModelStoreArea) o1, (ModelStoreArea) o2);
                                    }

                                    private int compareByType(ModelStoreArea area1, ModelStoreArea area2) {
                                        return area1.getType() < area2.getType() ? -1 : area1.getType() ==
                                                area2.getType() ? 0 : 1;
                                    }
                                });
                                StringBuilder stringBuilder = new StringBuilder();
                                // Example: entries of types 1, 2 and 3 named X, Y and Z give the
                                // name "X Y Z" and the id of the type-3 entry.
                                String storeAreaId = storeAreas.get(storeAreas.size() - 1).getId();
                                for (int i = 0; i < storeAreas.size(); i++) {
                                    if (i > 0) {
                                        stringBuilder.append(" ");
                                    }
                                    stringBuilder.append(storeAreas.get(i).getName());
                                }
                                addressManager.setStoreAreaId(storeAreaId);
                                addressManager.setStoreAreaName(stringBuilder.toString());
                                addressManager.save();
                                areaId = addressManager.getStoreAreaId();
                                areaItem.setContent(addressManager.getStoreAreaName());
                                loadProductDetail();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {

            }
        });
    }

    /**
     * Maps the commodity type to a mall letter: 1 is A, 2 is C, 3 is E, 4 is B, 5 is F and
     * anything else is G. The request also sends the SKU, the store, the user, whether a promotion
     * applies and the current buyCount.
     */
    private void loadCommission() {
        boolean isPromotion = spu.getSku().getPromotionType() > 0;
        String type;
        switch (spu.getCommodityType()) {
            case 1:
                type = "A";
                break;
            case 2:
                type = "C";
                break;
            case 3:
                type = "E";
                break;
            case 4:
                type = "B";
                break;

            case 5:
                type = "F";
                break;
            default:
                type = "G";
                break;
        }
        RequestParams params = new RequestParams();
        params.setUrl("http://mall.example/hapi/product/productManage/product/findCommodityCommission");
        params.addParam("spuId", spu.getSpuId());
        params.addParam("skuId", spu.getSku().getSkuId());
        params.addParam("saleId", Store.getStore().getStoreId());
        params.addParam("userAccount", User.getUser().getUseraccount());
        params.addParam("mallType", type);
        params.addParam("isPromotion", String.valueOf(isPromotion));
        params.addParam("quantity", String.valueOf(buyCount));
        HttpClient.send(getActivity(), params, new RequestCallback() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFinish() {
                hideLoading();
            }

            @Override
            protected void onSuccess(RequestMessage message) {
                if (!TextUtils.isEmpty(message.getResult())) {
                    try {
                        JSONObject jsonObject = new JSONObject(message.getResult());
                        // The "object" value counts only when it is present and not the literal
                        // text "null"; otherwise commission keeps its previous value.
                        if (jsonObject.optString("state").equalsIgnoreCase("SUCCESS")
                                && !TextUtils.isEmpty(jsonObject.optString("object"))
                                && !jsonObject.optString("object").equals("null")) {
                            commission = jsonObject.optDouble("object");
                            // For a maker agency with a non-zero commission, the cart entry points
                            // are hidden and the commission row is shown.
                            if (isAgencyMakerWithCommission()) {
                                navigationBarCar.setVisibility(View.GONE);
                                addCarButton.setVisibility(View.GONE);
                                commissionLayout.setVisibility(View.VISIBLE);
                                commissionPriceText.setPrice(commission);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onFail(MissionMessage message) {
                // Unlike the other requests, a failed commission request shows its error message.
                Notify.show(message.getMessage());
            }
        });
    }

    /**
     * Nothing is shared until a SKU is selected.
     */
    private void showShareDialog() {
        if(!TextUtils.isEmpty(spu.getSku().getSkuId())){
            if (isAgencyMakerWithCommission()) {
                // Maker shares send the commission together with a signature, formatted as
                // commission_signature, where SignUtils signs the spu id, the commission and a
                // fixed suffix.
                ShareDialog.newMakerInstance(true, spu.getSpuId(), spu.getSku().getSkuId(), spu.getCommodityName(),
                        spu.getSku().getImage(), commission + "_" + SignUtils.sign(spu.getSpuId() + commission +
                                "SIGN_SALT_PLACEHOLDER")).show(getFragmentManager(), null);
            } else {
                ShareDialog.newProductInstance(spu.getSpuId(), spu.getSku().getSkuId(), spu.getCommodityName(),
                        spu.getSku().getImage()).show(getFragmentManager(), null);
            }
        }
    }

    /**
     * Only logged-in users can pick an address. Request code 21 ties the result to
     * onActivityResult, and guests are sent to login instead.
     */
    private void openAddressPicker() {
        if (User.getUser().isLogin()) {
            Bundle bundle = new Bundle();
            bundle.putString("address", addressManager.getAddress().getJsonObject().toString());
            jumpForResult(AddressSelectActivity.class.getName(), "选择收货地址", bundle, 21);
        } else {
            Notify.show("请先登录");
            jump(LoginFragment.class.getName(), "会员登录");
        }
    }

    /**
     * Commodity types 2 and 3 open ShopHomeFragment when an agency id exists, type 1 opens
     * SupplyShopFragment, and other types do nothing.
     */
    private void openStore() {
        if (spu.getCommodityType() == 2 || spu.getCommodityType() == 3) {
            if (!TextUtils.isEmpty(spu.getAgencyId())) {
                ShopHomeFragment.start(getActivity(), spu.getAgencyId());
            }
        } else if (spu.getCommodityType() == 1) {
            Bundle bundle = new Bundle();
            bundle.putString("storeId", spu.getAgencyId());
            jump(SupplyShopFragment.class.getName(), "店铺首页", bundle);
        }
    }

    private void openCart() {
        Bundle bundle = new Bundle();
        // inHome false tells CartFragment it was opened as a standalone screen.
        bundle.putBoolean("inHome", false);
        jump(CartFragment.class.getName(), "购物车", bundle);
    }

    /**
     * The dialog gets the current totalMoney. Buying from it goes on only while the buy button is
     * enabled, passing the chosen procedure fee as the order notes.
     */
    private void openFenqi() {
        InstallmentDialog fqzqDialog = InstallmentDialog.newInstance(totalMoney, fenqiNotes);
        fqzqDialog.setOnBuyListener(new InstallmentDialog.OnBuyListener() {
            @Override
            public void onBuy(String procedureFee) {
                if (buyButton.isEnabled()) {
                    jumpToOrderConfirm(1, procedureFee);
                }
            }
        });
        fqzqDialog.show(getFragmentManager(), null);
    }

    /**
     * Guests are sent to login. Otherwise the cached RxmState decides: "00" checks the limit, "02"
     * checks activation, and any other code, or no cached state, shows the disabled notice.
     */
    private void onRxmClick() {
        if (!User.getUser().isLogin()) {
            jump(LoginFragment.class.getName(), "会员登录");
            Notify.show("请登录");
        } else {
            if (null == rxmLayout.getTag()) {
                Notify.show(getString(R.string.rxm_disable));
            } else {
                RxmUtils.RxmState rxmState = (RxmUtils.RxmState) rxmLayout.getTag();
                switch (rxmState.getReturnCode()) {
                    case "00":
                        // Example: a limit of 100 against a total of 209 offers an upgrade instead
                        // of continuing to the order.
                        if (rxmState.getAvailableLimit() < totalMoney) {
                            SingleButtonDialog singleButtonDialog = SingleButtonDialog.newInstance
                                    (getString(R.string.rxm_not_enough), getString(R.string.rxm_upgrade));
                            singleButtonDialog.setListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    checkRxmUpgrade();
                                }
                            });
                            singleButtonDialog.show(getFragmentManager(), null);
                            break;
                        }
                        jumpToOrderConfirm(2, "");
                        break;
                    case "02":
                        loadRxmActiveState();
                        break;
                    default:
                        Notify.show(getString(R.string.rxm_disable));
                        break;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navigation_bar_back:
                back();
                break;
            case R.id.navigation_bar_car:
                // Maker agencies with a commission are refused the cart with a notice instead of
                // opening it.
                if (isAgencyMakerWithCommission()) {
                    Notify.show("不能在创客机构中操作购物车");
                } else {
                    openCart();
                }
                break;
            case R.id.product_detail_area:
                openAddressPicker();
                break;
            case R.id.product_detail_attr:
                showAttrPicker(0);
                break;
            case R.id.detail_html_top:
                pagerView.goTop();
                break;
            case R.id.product_detail_rxm:
                onRxmClick();
                break;
            case R.id.product_detail_rxm_info:
                WebFragment.start(getActivity(), "捷信想花详情", "http://info.example/wayWardBuy.html");
                break;
            case R.id.product_detail_store:
                openStore();
                break;

            case R.id.action_bar_add_car:
                if (isAgencyMakerWithCommission()) {
                    Notify.show("请直接购买创客商品");
                } else {
                    // If nothing has been picked yet, the picker opens and the add happens on its
                    // confirm; otherwise the item is added at once.
                    if ("未选".equals(attrItem.getLabel())) {
                        showAttrPicker(1);
                    } else {
                        addToCart();
                    }
                }
                break;
            case R.id.action_bar_buy:
                // Buying follows the same rule: open the picker first when nothing has been
                // picked.
                if ("未选".equals(attrItem.getLabel())) {
                    showAttrPicker(2);
                } else {
                    jumpToOrderConfirm(0, "");
                }
                break;
            case R.id.action_bar_fenqi:
            case R.id.product_detail_fenqi_buy:
                openFenqi();
                break;
            case R.id.image_product_detail_store:
                openStore();
                break;
            case R.id.image_product_detail_service:
                // Chat needs a logged-in user and uses the hxAccount from loadAgencyInfo.
                if (User.getUser().isLogin()) {
                    getRealNameByHXAccount(hxAccount);
                } else {
                    Notify.show("请先登录");
                    jump(LoginFragment.class.getName(), "会员登录");
                }
                break;
            case R.id.image_product_detail_phone:
                // agencyPhone from the product detail takes priority; phone from the agency info
                // is used only when it is empty, and with neither nothing happens.
                if (TextUtils.isEmpty(agencyPhone)) {
                    if (!TextUtils.isEmpty(phone)) {
                        AppUtils.callPhone(getActivity(), phone);
                    }
                } else {
                    AppUtils.callPhone(getActivity(), agencyPhone);
                }
                break;
            case R.id.product_detail_share:
                showShareDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Same test as isMakerAgency, plus a non-zero commission, so it stays false until
     * loadCommission has succeeded.
     */
    private boolean isAgencyMakerWithCommission() {
        return User.getUser().isLogin() && User.getUser().isMaker() && Store.getStore().getStoreId().equals(User
                .getUser().getRecommendAgency()) && commission != 0;
    }
    /**
     * True for a logged-in maker whose recommending agency id equals the current store id,
     * whatever the commission.
     */
    private boolean isMakerAgency(){
        boolean result = User.getUser().isLogin() && User.getUser().isMaker() && Store.getStore().getStoreId().equals(User
        .getUser().getRecommendAgency());
        return result;
    }
}
