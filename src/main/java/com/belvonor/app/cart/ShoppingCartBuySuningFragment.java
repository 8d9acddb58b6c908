/*
 * Builds the checkout screen for selected cart products bought through the cloud channel. It shows
 * the saved consignee, lists the products, queries stock and price for each one, works out the
 * total with freight, and submits the order. When the view is created, initShoppingCart loads the
 * products and starts getProductStock; when that background mission succeeds, it calls
 * getSuningProductPrice, whose reply fills cloudPriceHashMap and refreshes the list and totals.
 * The adapter, the totals, the confirm checks and the order request all read cloudStateMap and
 * cloudPriceHashMap. The child SuningAddressDialog edits the consignee data in suningAreas, saves
 * it and reruns both queries, and an expired signature is renewed before the failed query is
 * repeated.
 */
package com.belvonor.app.cart;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvonor.app.tool.JsonResponse;
import com.belvonor.controller.mission.ControllableListener;
import com.belvonor.controller.mission.ControllableMission;
import com.belvonor.controller.mission.MissionController;
import com.belvonor.controller.mission.MissionMessage;
import com.belvonor.controller.mission.Request;
import com.belvonor.controller.mission.RequestListener;
import com.belvonor.controller.mission.RequestMessage;
import com.belvonor.controller.cart.ModelShoppingCart;
import com.belvonor.controller.cart.ShoppingCartController;
import com.belvonor.yitian.gogo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.BaseNotifyFragment;
import obvara.consumer.store.model.Store;
import obvara.consumer.suning.model.ModelProductDetail;
import obvara.consumer.suning.model.ModelProductPrice;
import obvara.consumer.suning.model.ModelSuningAreas;
import obvara.consumer.suning.model.ModelSuningOrderResult;
import obvara.consumer.suning.model.SuningManager;
import obvara.consumer.suning.area.SelectAreaFragment;
import obvara.consumer.tools.ScreenUtil;
import obvara.consumer.user.model.User;
import obvara.consumer.view.InnerListView;
import obvara.consumer.view.Notify;

/**
 * findViews runs in onCreate right after setContentView, so every view field is bound before
 * onViewCreated starts loading data.
 */
public class ShoppingCartBuySuningFragment extends BaseNotifyFragment {

    private TextView labelTextView;

    private LinearLayout consumerLayout;
    private TextView consumerNameTextView;
    private TextView consumerPhoneTextView;
    private TextView consumerAddressTextView;

    private LinearLayout addLayout;

    private InnerListView productListView;
    private ProductAdapter productAdapter;
    private List<ModelShoppingCart> shoppingCarts;

    private TextView sendTypeTextView;
    private TextView storeTotalMoneyTextView;
    private TextView totalMoneyTextView;

    private TextView confirmButton;

    private ScrollView scrollView;

    /**
     * Consignee and region data, read from SuningManager when the fragment is built and replaced
     * by a fresh read after the dialog saves. Its region codes go into every stock, price and
     * order request.
     */
    private ModelSuningAreas suningAreas;

    /**
     * Payable sum from the last countTotalMoney run, meaning goods money plus freight; it is reset
     * to 0 at the start of each run.
     */
    private double totalMoney = 0;

    /**
     * Price per sku id from the price query. An item that is missing here, or whose price is 0 or
     * below, shows "---", adds nothing to the totals and makes confirm refuse the order.
     */
    private HashMap<String, ModelProductPrice> cloudPriceHashMap;
    /**
     * Stock state string per product id from the stock query. confirm accepts an item only when
     * its entry exists and equals "00".
     */
    private HashMap<String, String> cloudStateMap;

    public ShoppingCartBuySuningFragment() {
        suningAreas = SuningManager.getSuningAreas();
    }

    /**
     * Outcome of the last stock mission. The worker writes it and onFinish reads it: 0 means every
     * request was handled, 1 means a reply failed to parse, and 2 means the signature had expired.
     */
    private int getStockState = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v227_fragment_shopping_cart_buy_suning);
        // init must run before findViews, because initViews attaches productAdapter to the list
        // and the adapter must already exist.
        init();
        findViews();
    }

    private void init() {
        shoppingCarts = new ArrayList<>();

        cloudPriceHashMap = new HashMap<>();
        cloudStateMap = new HashMap<>();

        productAdapter = new ProductAdapter();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Resets the scroll position to the top before the product data starts loading.
        scrollView.smoothScrollTo(0, 0);
        initShoppingCart();
    }

    @Override
    protected void findViews() {
        labelTextView = (TextView) contentView.findViewById(R.id.address_label);
        consumerLayout = (LinearLayout) contentView.findViewById(R.id.address_consumer);
        consumerNameTextView = (TextView) contentView.findViewById(R.id.address_consumer_name);
        consumerPhoneTextView = (TextView) contentView.findViewById(R.id.address_consumer_phone);
        consumerAddressTextView = (TextView) contentView.findViewById(R.id.address_consumer_address);
        addLayout = (LinearLayout) contentView.findViewById(R.id.address_add);
        productListView = (InnerListView) contentView.findViewById(R.id.shopping_cart_buy_product_list);
        sendTypeTextView = (TextView) contentView.findViewById(R.id.shopping_cart_buy_send_type);
        totalMoneyTextView = (TextView) contentView.findViewById(R.id.shopping_cart_buy_total_money);
        confirmButton = (TextView) contentView.findViewById(R.id.shopping_cart_buy_confirm);
        scrollView = (ScrollView) contentView.findViewById(R.id.shopping_cart_buy_scrollview);
        // initViews needs the bound list and labels, and registerViews needs the bound buttons, so
        // both run only after every lookup.
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        labelTextView.setVisibility(View.GONE);
        productListView.setAdapter(productAdapter);
        showConsumerInfo();
    }

    @Override
    protected void registerViews() {
        // Both the filled consignee block and the empty add block open the same dialog. It is
        // shown through the child fragment manager, so the dialog can reach this fragment via
        // getParentFragment.
        consumerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SuningAddressDialog().show(getChildFragmentManager(), null);
            }
        });
        addLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SuningAddressDialog().show(getChildFragmentManager(), null);
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
    }

    /**
     * Only the presence of a consignee name decides which block is shown. INVISIBLE, unlike GONE,
     * keeps the hidden block's space in the layout.
     */
    private void showConsumerInfo() {
        if (TextUtils.isEmpty(suningAreas.getConsumerName())) {
            consumerLayout.setVisibility(View.INVISIBLE);
            addLayout.setVisibility(View.VISIBLE);
        } else {
            consumerLayout.setVisibility(View.VISIBLE);
            addLayout.setVisibility(View.INVISIBLE);
            consumerNameTextView.setText("收件人：" + suningAreas.getConsumerName());
            consumerPhoneTextView.setText(suningAreas.getConsumerPhone());
            // The address line is the region path followed directly by the detail address with no
            // separator. For example, region "A>B" and detail "No.1" give "A>BNo.1".
            consumerAddressTextView.setText(getAresString() + suningAreas.getConsumerAddress());
        }
    }

    /**
     * Joins region names from province down to town with ">", stopping at the first empty level. A
     * missing city therefore hides district and town even when they are set: province P, city C,
     * empty district and town T give "P>C".
     */
    private String getAresString() {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(suningAreas.getProvince().getName())) {
            builder.append(suningAreas.getProvince().getName());
            if (!TextUtils.isEmpty(suningAreas.getCity().getName())) {
                builder.append(">");
                builder.append(suningAreas.getCity().getName());
                if (!TextUtils.isEmpty(suningAreas.getDistrict().getName())) {
                    builder.append(">");
                    builder.append(suningAreas.getDistrict().getName());
                    if (!TextUtils.isEmpty(suningAreas.getTown().getName())) {
                        builder.append(">");
                        builder.append(suningAreas.getTown().getName());
                    }
                }
            }
        }
        return builder.toString();
    }

    private void initShoppingCart() {
        // Replaces the list with the cart controller's selected products for code 4, the same code
        // passed to removeBoughtProducts after an order succeeds, then starts the stock query.
        shoppingCarts = ShoppingCartController.getInstance().getSelectedProducts(4);
        productAdapter.notifyDataSetChanged();
        getProductStock();
    }

    /**
     * Adds buy count times cloud price for each selected item; an item without a known positive
     * price adds nothing. For example, 2 × 30.5 plus one item with no price gives 61.0.
     */
    private double countCloudMoney() {
        double money = 0;
        for (int i = 0; i < shoppingCarts.size(); i++) {
            ModelShoppingCart shoppingCart = shoppingCarts.get(i);
            if (shoppingCart.isSelected()) {
                double price = 0;
                if (cloudPriceHashMap.containsKey(shoppingCart.getProductId())) {
                    price = cloudPriceHashMap.get(shoppingCart.getProductId()).getPrice();
                }
                int count = shoppingCart.getBuyCount();
                if (price > 0) {
                    money += count * price;
                }
            }
        }
        return money;
    }

    /**
     * Derives the freight and the grand total from countCloudMoney and writes them to the labels.
     * Freight is 5 only when goods money is above 0 and below 69: 50 gives a total of 55, 69 gives
     * 69, and an empty order gives 0 with no freight.
     */
    private void countTotalMoney() {
        totalMoney = 0;

        double cloudMoney = countCloudMoney();
        double cloudFreight = 0;
        if (cloudMoney < 69 & cloudMoney > 0) {
            cloudFreight = 5;
        }
        totalMoney += cloudMoney + cloudFreight;
        sendTypeTextView.setText("快递" + decimalFormat.format(cloudFreight) + "元");
        // The store total label is written only when it has been assigned, because findViews does
        // not bind it.
        if (storeTotalMoneyTextView != null) {
            storeTotalMoneyTextView.setText("￥" + decimalFormat.format(totalMoney));
        }

        totalMoneyTextView.setText("总价:￥" + decimalFormat.format(totalMoney));
    }

    /**
     * Checks the selected items in list order and stops at the first bad one, naming it in a
     * message. Each item needs a positive cloud price, a stock state entry and the state "00".
     * Only after all items pass are the name, the phone (through isPhoneNumber) and the detail
     * address checked, each with its own message, before buySuning is called.
     */
    private void confirm() {
        for (int i = 0; i < shoppingCarts.size(); i++) {
            ModelShoppingCart shoppingCart = shoppingCarts.get(i);
            if (shoppingCart.isSelected()) {
                // The empty if branches stand for "passes"; only the else paths act, returning
                // right after the error message.
                if (cloudPriceHashMap.containsKey(shoppingCart.getProductId()) && cloudPriceHashMap.get(shoppingCart.getProductId()).getPrice() > 0) {
                } else {
                    errorCloudProduct(shoppingCart);
                    return;
                }
                if (cloudStateMap.containsKey(shoppingCart.getProductId())) {
                } else {
                    errorCloudProduct(shoppingCart);
                    return;
                }
                if (cloudStateMap.get(shoppingCart.getProductId()).equals("00")) {
                } else {
                    errorCloudProduct(shoppingCart);
                    return;
                }
            }
        }
        if (TextUtils.isEmpty(suningAreas.getConsumerName())) {
            Notify.show("请输入收货人姓名");
        } else if (isPhoneNumber(suningAreas.getConsumerPhone())) {
            if (TextUtils.isEmpty(suningAreas.getConsumerAddress())) {
                Notify.show("请输入详细收货地址");
            } else {
                buySuning();
            }
        } else {
            Notify.show("请输入正确的收货人联系电话");
        }
    }

    /**
     * Parses the stored product JSON only to get the name for the message. If parsing fails, no
     * message appears, and confirm still returns without ordering.
     */
    private void errorCloudProduct(ModelShoppingCart shoppingCart) {
        try {
            ModelProductDetail product = new ModelProductDetail(new JSONObject(shoppingCart.getProductObject()));
            Notify.show("商品“" + product.getName() + "”信息有误，不能购买。");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取库存状态
     */
    private void getProductStock() {
        // Reset before the mission starts, so onFinish never sees the outcome of an earlier run.
        getStockState = 0;
        ControllableMission controllableMission = new ControllableMission() {
            @Override
            protected void doing() {
                // Runs on the mission's worker and sends one blocking request per cart item,
                // covering every item in shoppingCarts.
                for (int i = 0; i < shoppingCarts.size(); i++) {
                    JSONObject data = new JSONObject();
                    try {
                        data.put("accessToken", SuningManager.getSignature().getToken());
                        data.put("appKey", "YOUR_APP_KEY");
                        data.put("v", "2.0");
                        data.put("cityId", suningAreas.getCity().getCode());
                        data.put("countyId", suningAreas.getDistrict().getCode());
                        data.put("sku", shoppingCarts.get(i).getProductId());
                        data.put("num", shoppingCarts.get(i).getBuyCount());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Request request = new Request();
                    request.setUrl("http://gcapi.suning.com/esbadapter/GEProductMgmt_GCMS/getProductInventory");
                    request.addRequestParam("data", data.toString());
                    String result = MissionController.request(request);
                    // An empty reply skips the item and leaves it without a stock state, so
                    // confirm rejects it later.
                    if (!TextUtils.isEmpty(result)) {
                        // An expired signature stops the loop with state 2, so onFinish can renew
                        // the signature and restart the whole query.
                        if (SuningManager.isSignatureOutOfDate(result)) {
                            getStockState = 2;
                            return;
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // Only a reply with isSuccess true records a state; any other
                                // reply leaves the item without an entry.
                                if (jsonObject.optBoolean("isSuccess")) {
                                    cloudStateMap.put(shoppingCarts.get(i).getProductId(), jsonObject.optString("state"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A reply that cannot be parsed ends the loop with state 1; states
                                // already stored for earlier items stay in the map.
                                getStockState = 1;
                                return;
                            }
                        }
                    }
                }
                getStockState = 0;
            }
        };
        controllableMission.setControllableListener(new ControllableListener() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFinish() {
                hideLoading();
                // In case 0, an empty state map still counts as a failure. Prices are requested
                // only while the price map is empty; later runs just refresh the list and totals
                // with the prices already held.
                switch (getStockState) {
                    case 0:
                        if (cloudStateMap.isEmpty()) {
                            Notify.show("查询商品库存状态失败");
                        } else {
                            if (cloudPriceHashMap.isEmpty()) {
                                getSuningProductPrice();
                            } else {
                                productAdapter.notifyDataSetChanged();
                                countTotalMoney();
                            }
                        }
                        break;
                    case 1:
                        Notify.show("查询商品库存状态失败");
                        break;
                    case 2:
                        // Renews the signature and reruns the stock query from the start only if
                        // initSignature accepts the reply. A failed renewal produces no message.
                        SuningManager.getNewSignature(getActivity(), new RequestListener() {
                            @Override
                            protected void onStart() {

                            }

                            @Override
                            protected void onFail(MissionMessage missionMessage) {

                            }

                            @Override
                            protected void onSuccess(RequestMessage requestMessage) {
                                if (SuningManager.initSignature(requestMessage)) {
                                    getProductStock();
                                }
                            }

                            @Override
                            protected void onFinish() {

                            }
                        });
                        break;
                }
            }
        });
        MissionController.startControllableMission(getActivity(), controllableMission);
    }

    /**
     * 获取苏宁商品价格
     */
    private void getSuningProductPrice() {
        // A single request carries every cart product id as a sku array, together with the token
        // and the city code.
        Request request = new Request();
        request.setUrl("http://gcapi.suning.com/esbadapter/GEProductMgmt_GCMS/getProductSNPrice");
        JSONArray dataArray = new JSONArray();
        for (int i = 0; i < shoppingCarts.size(); i++) {
            dataArray.put(shoppingCarts.get(i).getProductId());
        }
        JSONObject data = new JSONObject();
        try {
            data.put("accessToken", SuningManager.getSignature().getToken());
            data.put("appKey", "YOUR_APP_KEY");
            data.put("v", "2.0");
            data.put("cityId", suningAreas.getCity().getCode());
            data.put("sku", dataArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request.addRequestParam("data", data.toString());
        MissionController.startRequestMission(getActivity(), request, new RequestListener() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {

            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                // When the signature has expired, it is renewed and this method calls itself again
                // only if initSignature accepts the new one; the expired reply is not parsed.
                if (SuningManager.isSignatureOutOfDate(requestMessage.getResult())) {
                    SuningManager.getNewSignature(getActivity(), new RequestListener() {
                        @Override
                        protected void onStart() {

                        }

                        @Override
                        protected void onFail(MissionMessage missionMessage) {

                        }

                        @Override
                        protected void onSuccess(RequestMessage requestMessage) {
                            if (SuningManager.initSignature(requestMessage)) {
                                getSuningProductPrice();
                            }
                        }

                        @Override
                        protected void onFinish() {

                        }
                    });
                } else {
                    if (!TextUtils.isEmpty(requestMessage.getResult())) {
                        try {
                            JSONObject jsonObject = new JSONObject(requestMessage.getResult());
                            if (jsonObject.optBoolean("isSuccess")) {
                                // Each entry is stored under its own sku id, so a cart item gets a
                                // price only where getSkuId equals its product id. The list and
                                // totals are refreshed only when a result array is present.
                                JSONArray priceJsonArray = jsonObject.optJSONArray("result");
                                if (priceJsonArray != null) {
                                    for (int i = 0; i < priceJsonArray.length(); i++) {
                                        ModelProductPrice price = new ModelProductPrice(priceJsonArray.optJSONObject(i));
                                        cloudPriceHashMap.put(price.getSkuId(), price);
                                    }
                                    productAdapter.notifyDataSetChanged();
                                    countTotalMoney();
                                }
                            }
                        } catch (JSONException e) {
                            // A reply that cannot be parsed leaves the price map, list and totals
                            // unchanged, with no message to the user.
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            protected void onFinish() {
                hideLoading();
            }
        });
    }

    /**
     * Sends the order with the member account, consignee fields, store id and all four region
     * codes. The amount is countCloudMoney formatted with decimalFormat, with no freight added.
     */
    private void buySuning() {
        Request request = new Request();
        request.setUrl("http://e3.shop.example/api/order/cloudMallOrder/CloudMallAction/CreatSuNingOrder");
        request.addRequestParam("menberAccount", User.getUser().getUseraccount());
        request.addRequestParam("name", suningAreas.getConsumerName());
        request.addRequestParam("mobile", suningAreas.getConsumerPhone());
        request.addRequestParam("address", suningAreas.getConsumerAddress());
        request.addRequestParam("spId", Store.getStore().getStoreId());
        request.addRequestParam("amount", decimalFormat.format(countCloudMoney()));
        request.addRequestParam("provinceId", suningAreas.getProvince().getCode());
        request.addRequestParam("cityId", suningAreas.getCity().getCode());
        request.addRequestParam("countyId", suningAreas.getDistrict().getCode());
        request.addRequestParam("townId", suningAreas.getTown().getCode());

        // Builds one line per cart item whose product sku has a cloud price. An item whose JSON
        // fails to parse, or whose sku has no price, is left out without a message.
        JSONArray skuJsonArray = new JSONArray();
        for (int i = 0; i < shoppingCarts.size(); i++) {
            ModelShoppingCart shoppingCart = shoppingCarts.get(i);
            try {
                ModelProductDetail product = new ModelProductDetail(new JSONObject(shoppingCart.getProductObject()));
                if (cloudPriceHashMap.containsKey(product.getSku())) {
                    try {
                        JSONObject skuObject = new JSONObject();
                        skuObject.put("number", product.getSku());
                        skuObject.put("num", shoppingCart.getBuyCount());
                        skuObject.put("price", decimalFormat.format(cloudPriceHashMap.get(product.getSku()).getPrice()));
                        skuObject.put("name", product.getName());
                        skuObject.put("attr", product.getModel());
                        skuJsonArray.put(skuObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        request.addRequestParam("sku", skuJsonArray.toString());

        MissionController.startRequestMission(getActivity(), request, new RequestListener() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                Notify.show("下单失败");
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        // On success, the bought items leave the cart first, then payment starts
                        // for the order number with zongjine plus freight as the amount, and the
                        // activity finishes. A failed reply shows the server's message and keeps
                        // the screen open.
                        JsonResponse response = new JsonResponse(new JSONObject(requestMessage.getResult()));
                        if (response.isSuccess()) {
                            ShoppingCartController.getInstance().removeBoughtProducts(4);
                            Notify.show("下单成功");
                            ModelSuningOrderResult orderResult = new ModelSuningOrderResult(response.getDataMap());
                            payMoney(4, "支付订单 " + orderResult.getOrderNumber(), orderResult.getOrderNumber(), orderResult.getZongjine() + orderResult.getFreight());
                            getActivity().finish();
                        } else {
                            Notify.show(response.getMessage());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Notify.show("下单失败");
                    }
                } else {
                    Notify.show("下单失败");
                }
            }

            @Override
            protected void onFinish() {
                hideLoading();
            }
        });
    }

    /**
     * Bottom dialog for editing the consignee name, phone and detail address. host() casts
     * getParentFragment to the checkout fragment, so the dialog must be shown through that
     * fragment's child manager, as registerViews does.
     */
    public static class SuningAddressDialog extends DialogFragment {

        private ShoppingCartBuySuningFragment host() {
            return (ShoppingCartBuySuningFragment) getParentFragment();
        }

        private View dialogView;

        private EditText consumerNameEditText;
        private EditText consumerPhoneEditText;
        private EditText detailAddressEditText;

        private TextView areaTextView;

        private TextView cancelButton;
        private TextView confirmButton;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The dialog view is inflated in onCreate, so dialogView already exists when
            // onCreateDialog sets it as the dialog's content.
            findViews();
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = new Dialog(getActivity());
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            // The content is given the full screen width, and a transparent window background with
            // bottom gravity makes it sit flush along the bottom edge.
            dialog.setContentView(dialogView, new ViewGroup.LayoutParams(ScreenUtil.getScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
            return dialog;
        }

        private void findViews() {
            dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_suning_consumer_info, null);
            consumerNameEditText = (EditText) dialogView.findViewById(R.id.address_consumer_name);
            consumerPhoneEditText = (EditText) dialogView.findViewById(R.id.address_consumer_phone);
            detailAddressEditText = (EditText) dialogView.findViewById(R.id.address_area_detail);
            areaTextView = (TextView) dialogView.findViewById(R.id.address_area);
            cancelButton = (TextView) dialogView.findViewById(R.id.address_cancel);
            confirmButton = (TextView) dialogView.findViewById(R.id.address_confirm);
            initViews();
            registerViews();
        }

        private void initViews() {
            // Prefills every field from the host's current suningAreas, including the region path
            // built by getAresString.
            areaTextView.setText(host().getAresString());
            consumerNameEditText.setText(host().suningAreas.getConsumerName());
            consumerPhoneEditText.setText(host().suningAreas.getConsumerPhone());
            detailAddressEditText.setText(host().suningAreas.getConsumerAddress());
        }

        private void registerViews() {
            areaTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the area selection screen through the host's jump, with its title
                    // text.
                    host().jump(SelectAreaFragment.class.getName(), "设置云商城收货区域");
                }
            });
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShoppingCartBuySuningFragment host = host();
                    // Writes the edited fields into the host's suningAreas, saves them, and reads
                    // them back from SuningManager so the host uses the stored copy. After
                    // closing, it refreshes the consignee block and restarts both the price and
                    // stock queries for the possibly changed region.
                    host.suningAreas.setConsumerName(consumerNameEditText.getText().toString());
                    host.suningAreas.setConsumerPhone(consumerPhoneEditText.getText().toString());
                    host.suningAreas.setConsumerAddress(detailAddressEditText.getText().toString());
                    host.suningAreas.save();
                    host.suningAreas = SuningManager.getSuningAreas();
                    dismiss();
                    host.showConsumerInfo();
                    host.getSuningProductPrice();
                    host.getProductStock();
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

    }

    /**
     * Caches the four row views so a recycled row avoids repeated findViewById calls.
     */
    class ProductViewHolder {

        private ImageView productImageView;
        private TextView productNameTextView;
        private TextView productAttrTextView;
        private TextView productPriceTextView;

        public ProductViewHolder(View view) {
            productImageView = (ImageView) view.findViewById(R.id.item_order_product_image);
            productNameTextView = (TextView) view.findViewById(R.id.item_order_product_name);
            productAttrTextView = (TextView) view.findViewById(R.id.item_order_product_attr);
            productPriceTextView = (TextView) view.findViewById(R.id.item_order_product_price);
        }

    }

    /**
     * Reads shoppingCarts directly, so notifyDataSetChanged must follow whenever the list is
     * replaced or prices arrive, as initShoppingCart and both queries do.
     */
    class ProductAdapter extends BaseAdapter {

        ProductAdapter() {
        }

        @Override
        public int getCount() {
            return shoppingCarts.size();
        }

        @Override
        public Object getItem(int position) {
            return shoppingCarts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ProductViewHolder productViewHolder;
            if (convertView == null) {
                // A new row is inflated only when there is no recycled view; otherwise the holder
                // stored in its tag is reused.
                convertView = layoutInflater.inflate(R.layout.item_order_detail_product, null);
                productViewHolder = new ProductViewHolder(convertView);
                convertView.setTag(productViewHolder);
            } else {
                productViewHolder = (ProductViewHolder) convertView.getTag();
            }
            try {
                ModelShoppingCart shoppingCart = shoppingCarts.get(position);
                ModelProductDetail product = new ModelProductDetail(new JSONObject(shoppingCart.getProductObject()));
                ImageLoader.getInstance().displayImage(getSmallImageUrl(product.getImage()), productViewHolder.productImageView);
                productViewHolder.productNameTextView.setText(product.getName());
                double price = 0;
                // The price is shown only when a positive cloud price is known, otherwise "---".
                // The attribute line is the model, " ×" and the count: model M with 2 pieces gives
                // "M ×2".
                if (cloudPriceHashMap.containsKey(shoppingCart.getProductId())) {
                    price = cloudPriceHashMap.get(shoppingCart.getProductId()).getPrice();
                }
                if (price > 0) {
                    productViewHolder.productPriceTextView.setText("￥" + decimalFormat.format(price));
                } else {
                    productViewHolder.productPriceTextView.setText("---");
                }
                productViewHolder.productAttrTextView.setText(product.getModel() + " ×" + shoppingCart.getBuyCount());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }

    }

}
