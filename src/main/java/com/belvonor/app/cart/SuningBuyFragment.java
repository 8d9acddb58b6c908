/*
 * Runs the checkout page for a list of products: either the selected cart rows of sku type 2
 * loaded from CartDao, or one product passed in the arguments as JSON with a buy count. After the
 * views exist, checkStock queries stock for every item, and once that succeeds fetchPrices loads
 * prices for the delivery city, which refreshes the list and calculateTotal. The shared maps
 * productPrices and stockStates, keyed by SKU id, are what submitOrder checks before it allows an
 * order. Submitting runs registerMember when the user is not yet a member, then queryMember and
 * createOrder, and finally payOrders, which hands a combined payment to payMoney and closes the
 * activity. AddressDialog edits the saved recipient and reports back through OnSavedListener,
 * which triggers a new address display, price fetch and stock check.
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

import com.belvonor.cart.db.CartDao;
import com.belvonor.cart.db.CartItem;
import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionHandler;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.MissionTask;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.app.cart.model.ModelResult;
import com.belvonor.app.pay.model.ModelPayData;
import com.belvonor.app.tool.ActivityLauncher;
import com.belvonor.app.tool.ResponseResult;
import com.belvonor.yitian.gogo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.LoadingFragment;
import obvara.consumer.store.model.Store;
import obvara.consumer.suning.area.SelectAreaFragment;
import obvara.consumer.suning.model.ModelProductDetail;
import obvara.consumer.suning.model.ModelProductPrice;
import obvara.consumer.suning.model.ModelSuningAreas;
import obvara.consumer.suning.model.SuningManager;
import obvara.consumer.user.model.User;
import obvara.consumer.util.DensityUtils;
import obvara.consumer.util.ImageLoader;
import obvara.consumer.view.InnerListView;
import obvara.consumer.view.Notify;

public class SuningBuyFragment extends LoadingFragment {

    private LinearLayout consumerAddressLayout;
    private TextView consumerNameView;
    private TextView consumerPhoneView;
    private TextView consumerAddressView;
    private LinearLayout addressAddLayout;

    private ScrollView scrollView;
    private InnerListView productListView;
    private TextView sendTypeView;
    private TextView totalMoneyView;
    private TextView confirmButton;

    /**
     * Set only when the arguments carry "spu". Its presence also selects single-product mode,
     * which keeps the cart rows when an order succeeds.
     */
    private ModelProductDetail product;
    /**
     * Quantity for single-product mode. It defaults to 0 when the argument is missing.
     */
    private int buyCount;
    private List<CartItem> cartItems;
    /**
     * Prices by SKU id, filled by fetchPrices. Entries are overwritten on later fetches but never
     * removed, and a missing entry or a price of 0 or less marks the item as unbuyable.
     */
    private HashMap<String, ModelProductPrice> productPrices;
    /**
     * Stock state strings by SKU id, written inside the stock task only when a response reports
     * isSuccess.
     */
    private HashMap<String, String> stockStates;
    private CartAdapter adapter;
    /**
     * Written only by calculateTotal. createOrder reuses it together with freight, so the
     * submitted amounts match the total on screen.
     */
    private double totalPrice = 0;
    private double freight = 0;

    /**
     * Recipient and area settings, read once here and read again after the address dialog saves.
     */
    private ModelSuningAreas areas = SuningManager.getSuningAreas();
    /**
     * Collects the results parsed from createOrder responses, and payOrders sums them into one
     * payment.
     */
    private List<ModelResult> orderResults = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v227_fragment_shopping_cart_buy_suning);
        // Must run before findViews, because initViews attaches the adapter that readArguments
        // creates.
        readArguments();
        findViews();
    }

    private void readArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            try {
                // Without "spu" the product stays null, and onViewCreated then loads the cart
                // instead.
                if (arguments.containsKey("spu")) {
                    product = new ModelProductDetail(new JSONObject(arguments.getString("spu")));
                    buyCount = arguments.getInt("buyCount");
                }
            } catch (JSONException e) {
                // A malformed "spu" string leaves product null, so the page falls back to cart
                // mode.
                e.printStackTrace();
            }
        }
        // These are created whatever the arguments hold, so the adapter and the loops never see
        // null collections.
        cartItems = new ArrayList<>();
        productPrices = new HashMap<>();
        stockStates = new HashMap<>();
        adapter = new CartAdapter();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts the page at the top before the list fills.
        scrollView.smoothScrollTo(0, 0);
        // Both branches end in checkStock, which starts the stock and price loading chain.
        if (product == null) {
            loadCartItems();
        } else {
            addSingleProduct();
        }
    }

    @Override
    protected void findViews() {
        // Runs from onCreate, so every view below is looked up before initViews and registerViews
        // use them.
        consumerAddressLayout = (LinearLayout) contentView.findViewById(R.id.address_consumer);
        consumerNameView = (TextView) contentView.findViewById(R.id.address_consumer_name);
        consumerPhoneView = (TextView) contentView.findViewById(R.id.address_consumer_phone);
        consumerAddressView = (TextView) contentView.findViewById(R.id.address_consumer_address);
        addressAddLayout = (LinearLayout) contentView.findViewById(R.id.address_add);
        productListView = (InnerListView) contentView.findViewById(R.id.shopping_cart_buy_product_list);
        sendTypeView = (TextView) contentView.findViewById(R.id.shopping_cart_buy_send_type);
        totalMoneyView = (TextView) contentView.findViewById(R.id.shopping_cart_buy_total_money);
        confirmButton = (TextView) contentView.findViewById(R.id.shopping_cart_buy_confirm);
        scrollView = (ScrollView) contentView.findViewById(R.id.shopping_cart_buy_scrollview);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        productListView.setAdapter(adapter);
        // Fills the recipient section from the saved areas, which may also start a silent member
        // lookup.
        refreshAddress();
    }

    @Override
    protected void registerViews() {
        // The filled address block and the empty "add address" block both open the same editor.
        consumerAddressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddressDialog();
            }
        });
        addressAddLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddressDialog();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitOrder();
            }
        });
    }

    private void showAddressDialog() {
        AddressDialog dialog = new AddressDialog();
        dialog.setCallback(new AddressDialog.OnSavedListener() {
            @Override
            public void onSaved() {
                // Re-reads the settings the dialog just saved. Prices depend on the city code and
                // stock on the city and district codes, so both are fetched again.
                areas = SuningManager.getSuningAreas();
                refreshAddress();
                fetchPrices();
                checkStock();
            }
        });
        dialog.show(getFragmentManager(), null);
    }

    private void refreshAddress() {
        // An empty recipient name counts as no address at all.
        if (TextUtils.isEmpty(areas.getConsumerName())) {
            // INVISIBLE rather than GONE, so the hidden block still keeps its space in the layout.
            consumerAddressLayout.setVisibility(View.INVISIBLE);
            addressAddLayout.setVisibility(View.VISIBLE);
        } else {
            consumerAddressLayout.setVisibility(View.VISIBLE);
            addressAddLayout.setVisibility(View.INVISIBLE);
            consumerNameView.setText("收件人：" + areas.getConsumerName());
            consumerPhoneView.setText(areas.getConsumerPhone());
            // The detail address is appended directly to the formatted area, with no separator
            // between them.
            consumerAddressView.setText(formatAddress(areas) + areas.getConsumerAddress());

            // With showError false this only refreshes the current user. A failure stays silent
            // and never places an order.
            queryMember(false);
        }
    }

    /**
     * Joins the area names with spaces and stops at the first empty level. For example, a province
     * "A", city "B", empty district and town "D" gives "A B", and the town is dropped because the
     * district is missing.
     */
    public static String formatAddress(ModelSuningAreas areas) {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(areas.getProvince().getName())) {
            builder.append(areas.getProvince().getName());
            if (!TextUtils.isEmpty(areas.getCity().getName())) {
                builder.append(" ");
                builder.append(areas.getCity().getName());
                if (!TextUtils.isEmpty(areas.getDistrict().getName())) {
                    builder.append(" ");
                    builder.append(areas.getDistrict().getName());
                    if (!TextUtils.isEmpty(areas.getTown().getName())) {
                        builder.append(" ");
                        builder.append(areas.getTown().getName());
                    }
                }
            }
        }
        return builder.toString();
    }

    private void loadCartItems() {
        // Replaces the empty list from readArguments with the selected cart rows of sku type 2.
        cartItems = CartDao.getInstance().getSelectedBySkuType(2);
        adapter.notifyDataSetChanged();
        checkStock();
    }

    /**
     * Builds a temporary row that is never stored in CartDao. Only the SKU id, sku JSON, quantity
     * and selection matter to the rest of this page, so the other fields are set to empty strings.
     */
    private void addSingleProduct() {
        CartItem cartItem = new CartItem();
        cartItem.setSelected(true);
        cartItem.setBuyCount(buyCount);
        cartItem.setSkuType(4);
        cartItem.setAgencyId("");
        cartItem.setAgencyNumber("");
        cartItem.setAgencyName("");
        cartItem.setSpuId("");
        cartItem.setSpuObject("");
        cartItem.setSkuId(product.getSku());
        cartItem.setSkuObject(product.getJsonObject().toString());
        cartItems.add(cartItem);
        adapter.notifyDataSetChanged();
        checkStock();
    }

    private void calculateTotal() {
        // Both totals are reset, so each call recomputes from scratch and does not add onto the
        // previous result.
        totalPrice = 0;
        freight = 0;
        for (int i = 0; i < cartItems.size(); i++) {
            CartItem cartItem = cartItems.get(i);
            if (cartItem.isSelected()) {
                double price = 0;
                if (productPrices.containsKey(cartItem.getSkuId())) {
                    price = productPrices.get(cartItem.getSkuId()).getPrice();
                }
                // Items without a positive price add nothing. Example: 20 × 2 plus 15 × 1 gives
                // 55, which is below the threshold, so freight is 5 and the shown total is 60.
                if (price > 0) {
                    totalPrice += price * cartItem.getBuyCount();
                }
            }
        }
        // Orders below 69 pay a flat express freight of 5
        if (totalPrice < 69) {
            freight = 5.00;
        }
        // decimalFormat, like the other unqualified helpers here, comes from the LoadingFragment
        // hierarchy.
        sendTypeView.setText("快递" + decimalFormat.format(freight) + "元");
        totalMoneyView.setText("￥" + decimalFormat.format(totalPrice + freight));
    }

    private void submitOrder() {
        // Each selected item must have a known positive price and a stock state equal to "00". The
        // first item that fails shows its own name and stops the submit.
        for (int i = 0; i < cartItems.size(); i++) {
            CartItem cartItem = cartItems.get(i);
            if (cartItem.isSelected()) {
                if (!productPrices.containsKey(cartItem.getSkuId())) {
                    showInvalidProduct(cartItem);
                    return;
                } else if (!(productPrices.get(cartItem.getSkuId()).getPrice() > 0)) {
                    showInvalidProduct(cartItem);
                    return;
                } else if (!stockStates.containsKey(cartItem.getSkuId())) {
                    showInvalidProduct(cartItem);
                    return;
                } else if (!stockStates.get(cartItem.getSkuId()).equals("00")) {
                    showInvalidProduct(cartItem);
                    return;
                }
            }
        }
        // The address checks come after the item checks, so a bad item is reported even when the
        // address is also incomplete.
        if (TextUtils.isEmpty(areas.getConsumerName())) {
            Notify.show("请输入收货人姓名");
        } else if (!isPhoneNumber(areas.getConsumerPhone())) {
            Notify.show("请输入正确的收货人联系电话");
        } else if (TextUtils.isEmpty(areas.getConsumerAddress())) {
            Notify.show("请输入详细收货地址");
        } else {
            // Members order directly. Other users are first registered with the recipient details,
            // and that path reaches createOrder through queryMember(true).
            if (User.getUser().isVisit()) {
                createOrder();
            } else {
                registerMember();
            }
        }
    }

    private void showInvalidProduct(CartItem cartItem) {
        try {
            // The item's name comes from its stored sku JSON. If that JSON does not parse, no
            // message is shown at all.
            Notify.show("商品“" + new ModelProductDetail(new JSONObject(cartItem.getSkuObject())).getName() + "”信息有误，不能购买。");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void checkStock() {
        // Result codes: 0 finished, 1 unreadable response, 2 signature expired
        MissionTask<Integer> task = new MissionTask() {
            @Override
            protected Object compute() {
                return queryStockStates();
            }

            protected Integer queryStockStates() {
                // Sends one request per item in sequence and stops at the first expired-signature
                // or unparseable response.
                for (int i = 0; i < cartItems.size(); i++) {
                    JSONObject object = new JSONObject();
                    try {
                        object.put("accessToken", SuningManager.getSignature().getToken());
                        object.put("appKey", "YOUR_APP_KEY");
                        object.put("v", "2.0");
                        object.put("cityId", areas.getCity().getCode());
                        object.put("countyId", areas.getDistrict().getCode());
                        object.put("sku", cartItems.get(i).getSkuId());
                        // The quantity is sent with the query, so the stock state it returns is
                        // for this buy count.
                        object.put("num", cartItems.get(i).getBuyCount());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    RequestParams params = new RequestParams();
                    params.setUrl("http://gcapi.suning.com/esbadapter/GEProductMgmt_GCMS/getProductInventory");
                    params.addParam("data", object.toString());
                    String response = HttpClient.request(params);
                    // An empty response is skipped without a result code, so that item simply has
                    // no stock entry.
                    if (!TextUtils.isEmpty(response)) {
                        if (SuningManager.isSignatureOutOfDate(response)) {
                            // Returning here abandons the remaining items. The handler renews the
                            // signature and then reruns the whole query.
                            return 2;
                        } else {
                            try {
                                JSONObject responseInfo = new JSONObject(response);
                                if (responseInfo.optBoolean("isSuccess")) {
                                    // Failed lookups leave no entry, which submitOrder later
                                    // treats as an invalid item.
                                    stockStates.put(cartItems.get(i).getSkuId(), responseInfo.optString("state"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                return 1;
                            }
                        }
                    }
                }
                return 0;
            }
        };
        task.setHandler(new MissionHandler<Integer>() {
            @Override
            protected void startLoading() {
                showLoading();
            }

            @Override
            protected void handleResult(Integer result) {
                switch (result) {
                    case 0:
                        // A code of 0 with an empty map means no item got a successful answer.
                        if (stockStates.isEmpty()) {
                            Notify.show("查询商品库存状态失败");
                        } else {
                            // The first successful check moves on to prices. Later checks only
                            // redraw, because the prices are already known.
                            if (productPrices.isEmpty()) {
                                fetchPrices();
                            } else {
                                adapter.notifyDataSetChanged();
                                calculateTotal();
                            }
                        }
                        break;
                    case 1:
                        Notify.show("查询商品库存状态失败");
                        break;
                    case 2:
                        // checkStock runs again only if the new signature initializes. Otherwise
                        // nothing else happens.
                        SuningManager.getNewSignature(getActivity(), new RequestCallback() {
                            @Override
                            protected void onStart() {

                            }

                            @Override
                            protected void onFail(MissionMessage message) {

                            }

                            @Override
                            protected void onSuccess(RequestMessage response) {
                                if (SuningManager.initSignature(response)) {
                                    checkStock();
                                }
                            }

                            @Override
                            protected void onFinish() {

                            }
                        });
                        break;
                }
            }

            @Override
            protected void stopLoading() {
                hideLoading();
            }
        });
        // The loading indicator is tied to the task through the handler's start and stop hooks.
        HttpClient.execute(getActivity(), task);
    }

    /**
     * Fetches all SKU prices in one request, for every cart item and not just the selected ones,
     * priced for the current city code.
     */
    private void fetchPrices() {
        RequestParams params = new RequestParams();
        params.setUrl("http://gcapi.suning.com/esbadapter/GEProductMgmt_GCMS/getProductSNPrice");
        JSONArray array = new JSONArray();
        for (int i = 0; i < cartItems.size(); i++) {
            array.put(cartItems.get(i).getSkuId());
        }
        JSONObject object = new JSONObject();
        try {
            object.put("accessToken", SuningManager.getSignature().getToken());
            object.put("appKey", "YOUR_APP_KEY");
            object.put("v", "2.0");
            object.put("cityId", areas.getCity().getCode());
            object.put("sku", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.addParam("data", object.toString());
        HttpClient.execute(getActivity(), params, new RequestCallback() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage message) {

            }

            @Override
            protected void onSuccess(RequestMessage response) {
                // An expired signature triggers renewal and then a full retry. The response body
                // is not parsed in that case.
                if (SuningManager.isSignatureOutOfDate(response.getResult())) {
                    SuningManager.getNewSignature(getActivity(), new RequestCallback() {
                        @Override
                        protected void onStart() {

                        }

                        @Override
                        protected void onFail(MissionMessage message) {

                        }

                        @Override
                        protected void onSuccess(RequestMessage response) {
                            if (SuningManager.initSignature(response)) {
                                fetchPrices();
                            }
                        }

                        @Override
                        protected void onFinish() {

                        }
                    });
                } else if (!TextUtils.isEmpty(response.getResult())) {
                    try {
                        JSONObject responseInfo = new JSONObject(response.getResult());
                        if (responseInfo.optBoolean("isSuccess")) {
                            // Each result entry becomes a ModelProductPrice stored under its own
                            // SKU id, so SKUs missing from the answer keep any earlier price.
                            JSONArray array = responseInfo.optJSONArray("result");
                            if (array != null) {
                                for (int i = 0; i < array.length(); i++) {
                                    ModelProductPrice price = new ModelProductPrice(array.optJSONObject(i));
                                    productPrices.put(price.getSkuId(), price);
                                }
                                // The list and the total are only refreshed when a result array is
                                // present.
                                adapter.notifyDataSetChanged();
                                calculateTotal();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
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
     * Finds or creates a member record for the recipient's phone at this store. The idCard field
     * is always sent empty.
     */
    private void registerMember() {
        RequestParams params = new RequestParams();
        params.setUrl("http://api.shop.example/api/member/memberManage/member/findOrAddMember");
        params.addParam("machine", Store.getStore().getStoreId());
        params.addParam("phone", areas.getConsumerPhone());
        params.addParam("realname", areas.getConsumerName());
        params.addParam("address", areas.getConsumerAddress());
        params.addParam("idCard", "");
        HttpClient.execute(getActivity(), params, new RequestCallback() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage message) {
                Notify.show("用户注册失败，下单失败，请重试！");
            }

            @Override
            protected void onSuccess(RequestMessage response) {
                if (!TextUtils.isEmpty(response.getResult())) {
                    try {
                        ResponseResult result = new ResponseResult(new JSONObject(response.getResult()));
                        if (result.isSuccess()) {
                            // A successful registration still needs the member lookup, which sets
                            // the current user and then places the order.
                            queryMember(true);
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Any empty, unparseable or unsuccessful response ends in the same failure
                // message.
                Notify.show("用户注册失败，下单失败，请重试！");
            }

            @Override
            protected void onFinish() {
                hideLoading();
            }
        });
    }

    /**
     * Looks up the member by the recipient's phone. With showError true it also places the order
     * once a member is found. With false, from refreshAddress, it only updates the current user
     * and shows no message.
     */
    private void queryMember(final boolean showError) {
        RequestParams params = new RequestParams();
        params.setUrl("http://api.shop.example/api/member/memberManage/member/findMemberByPhone");
        params.addParam("machine", Store.getStore().getStoreId());
        params.addParam("phone", areas.getConsumerPhone());
        HttpClient.execute(getActivity(), params, new RequestCallback() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage message) {
                if (showError) {
                    Notify.show("获取用户信息失败，下单失败，请重试！");
                }
            }

            @Override
            protected void onSuccess(RequestMessage response) {
                if (!TextUtils.isEmpty(response.getResult())) {
                    try {
                        ResponseResult result = new ResponseResult(new JSONObject(response.getResult()));
                        if (result.isSuccess()) {
                            // Replaces the global current user whether or not the result passes
                            // the isVisit check below.
                            User.setCurrentUser(new User(result.getObject(), 2));
                            if (User.getUser().isVisit()) {
                                // The silent call returns here without placing an order.
                                if (showError) {
                                    createOrder();
                                }
                                return;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Reached when the response is empty, fails to parse, is unsuccessful, or the user
                // still fails isVisit.
                if (showError) {
                    Notify.show("获取用户信息失败，下单失败，请重试！");
                }
            }

            @Override
            protected void onFinish() {
                hideLoading();
            }
        });
    }

    /**
     * Builds one order for this store from the current address, totals and item list. The order is
     * submitted even if building the JSON failed partway, in which case the "orders" parameter is
     * left out.
     */
    private void createOrder() {
        RequestParams params = new RequestParams();
        params.setUrl("http://api.shop.example/hapi/order/orderManage/action/addOrder");
        params.addParam("customerAccount", User.getUser().getUseraccount());
        params.addParam("customerName", areas.getConsumerName());
        params.addParam("phone", areas.getConsumerPhone());
        params.addParam("discountIds", "");
        params.addParam("machineCode", "1");
        try {
            JSONArray orders = new JSONArray();
            JSONObject order = new JSONObject();
            order.put("salesId", Store.getStore().getStoreId());
            order.put("posName", Store.getStore().getStoreName());
            order.put("serviceId", "");
            order.put("serviceName", "");
            // Area codes are joined with underscores in the order province_city_district_town.
            order.put("addressIds", areas.getProvince().getCode() + "_" + areas.getCity().getCode() + "_" + areas.getDistrict().getCode() + "_" + areas.getTown().getCode());
            order.put("addressId", "");
            // Uses the displayed text, meaning the formatted area followed by the detail address.
            order.put("address", consumerAddressView.getText().toString());
            order.put("discountAmount", "");
            // freight and totalPrice are the values from the last calculateTotal, so they reflect
            // the prices known at that point.
            order.put("freight", decimalFormat.format(freight));
            order.put("totalAmount", decimalFormat.format(totalPrice + freight));
            order.put("payAmount", decimalFormat.format(totalPrice + freight));
            order.put("paymentType", "2");
            order.put("deliveryType", "1");
            JSONArray orderItems = new JSONArray();
            // Loops over every row in cartItems. In both modes these are the selected items: the
            // cart query returns only selected rows, and the single product is created selected.
            for (int i = 0; i < cartItems.size(); i++) {
                CartItem cartItem = cartItems.get(i);
                JSONObject itemObject = new JSONObject();
                ModelProductDetail detail = new ModelProductDetail(new JSONObject(cartItem.getSkuObject()));
                itemObject.put("img", detail.getImage());
                itemObject.put("promotionType", "0");
                itemObject.put("name", detail.getName());
                itemObject.put("attr", detail.getModel());
                itemObject.put("commedityQuantity", cartItem.getBuyCount());
                // The price is looked up by the SKU from the item's stored JSON.
                itemObject.put("salesPrice", decimalFormat.format(productPrices.get(detail.getSku()).getPrice()));
                itemObject.put("spuId", detail.getSku());
                itemObject.put("skuId", "");
                itemObject.put("classValueId", "");
                itemObject.put("cityType", "4");
                orderItems.put(itemObject);
            }
            order.put("orderItem", orderItems);
            orders.put(order);
            params.addParam("orders", orders.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.execute(getActivity(), params, new RequestCallback() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage message) {
                Notify.show("下单失败");
            }

            @Override
            protected void onSuccess(RequestMessage response) {
                if (!TextUtils.isEmpty(response.getResult())) {
                    try {
                        ResponseResult result = new ResponseResult(new JSONObject(response.getResult()));
                        if (result.isSuccess()) {
                            // The server may return several orders, and every one is collected for
                            // a single payment.
                            for (int i = 0; i < result.getDataList().length(); i++) {
                                orderResults.add(new ModelResult(result.getDataList().optJSONObject(i)));
                            }
                            Notify.show("下单成功");
                            // Only cart mode removes the purchased rows from the local cart. The
                            // single-product row was never stored.
                            if (product == null) {
                                CartDao.getInstance().deleteSelected();
                            }
                            // Payment starts only after the results are recorded, because
                            // payOrders reads orderResults.
                            payOrders();
                            return;
                        } else {
                            Notify.show(result.getMessage());
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Notify.show("下单失败");
            }

            @Override
            protected void onFinish() {
                hideLoading();
            }
        });
    }

    /**
     * Groups the order numbers by order type and sums their pay amounts. For example, type 1 with
     * N1 and N2 and type 3 with N3 give {"1":"N1,N2","3":"N3"} and a detail list of N1,N2,N3,
     * whose group order follows the HashMap iteration.
     */
    private void payOrders() {
        StringBuilder builder = new StringBuilder();
        HashMap<Integer, List<String>> ordersByType = new HashMap<>();
        double payTotal = 0;
        for (int i = 0; i < orderResults.size(); i++) {
            int orderType = orderResults.get(i).getOrderType();
            if (!ordersByType.containsKey(orderType)) {
                ordersByType.put(orderType, new ArrayList<String>());
            }
            ordersByType.get(orderType).add(orderResults.get(i).getOrderNumber());
            payTotal += orderResults.get(i).getPayAmount();
        }
        JSONObject object = new JSONObject();
        try {
            for (int orderType : ordersByType.keySet()) {
                List<String> orderNumbers = ordersByType.get(orderType);
                StringBuilder orderNumberBuilder = new StringBuilder();
                for (int i = 0; i < orderNumbers.size(); i++) {
                    // A comma goes before each number except the first, so there is none at the
                    // start or the end.
                    if (orderNumberBuilder.length() > 0) {
                        orderNumberBuilder.append(",");
                    }
                    orderNumberBuilder.append(orderNumbers.get(i));
                }
                if (builder.length() > 0) {
                    builder.append(",");
                }
                builder.append(orderNumberBuilder.toString());
                object.put(String.valueOf(orderType), orderNumberBuilder.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ModelPayData payData = new ModelPayData();
        payData.setPayDetail("支付订单 " + builder.toString());
        payData.setTotalMoney(payTotal);
        payData.setOrderNumberAndTypes(object.toString());
        // The activity is finished right after payMoney is called, so this page does not stay in
        // the back stack.
        payMoney(payData, true);
        getActivity().finish();
    }

    /**
     * Bottom-sheet editor for the recipient name, phone and detail address. Area selection is
     * handed off to SelectAreaFragment. setCallback must be called before the user confirms, since
     * confirm calls the callback without a null check.
     */
    public static class AddressDialog extends DialogFragment {

        private View rootView;

        private TextView cancelButton;
        private TextView confirmButton;

        private EditText nameInput;
        private EditText phoneInput;
        private TextView areaView;
        private EditText addressInput;

        /**
         * Read when the dialog is constructed. Confirm saves into this object, and the host then
         * reads the settings again.
         */
        private ModelSuningAreas areas = SuningManager.getSuningAreas();

        private OnSavedListener callback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The views are inflated in onCreate, so rootView already exists when onCreateDialog
            // attaches it.
            bindViews();
        }


        @Override
        @NonNull
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = new Dialog(getActivity());
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // requestWindowFeature is called before setContentView, which the platform Dialog
            // requires.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            // Screen width and a bottom gravity make the content span the full width at the bottom
            // of the screen.
            dialog.setContentView(rootView, new ViewGroup.LayoutParams(DensityUtils.getScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
            return dialog;
        }

        private void bindViews() {
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_suning_consumer_info, null);

            nameInput = (EditText) rootView.findViewById(R.id.address_consumer_name);
            phoneInput = (EditText) rootView.findViewById(R.id.address_consumer_phone);
            addressInput = (EditText) rootView.findViewById(R.id.address_area_detail);
            areaView = (TextView) rootView.findViewById(R.id.address_area);
            cancelButton = (TextView) rootView.findViewById(R.id.address_cancel);
            confirmButton = (TextView) rootView.findViewById(R.id.address_confirm);

            fillFields();
            bindListeners();
        }

        private void fillFields() {
            areaView.setText(formatAddress(areas));
            nameInput.setText(areas.getConsumerName());
            phoneInput.setText(areas.getConsumerPhone());
            addressInput.setText(areas.getConsumerAddress());
        }

        private void bindListeners() {
            areaView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens area selection in a separate container, and only the area name line
                    // depends on it.
                    ActivityLauncher.startContainer(getActivity(), SelectAreaFragment.class.getName(), "设置云商城收货区域");
                }
            });
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String name = nameInput.getText().toString();
                    if (TextUtils.isEmpty(name)) {
                        Notify.show("请输入收货人姓名");
                    } else {
                        String phone = phoneInput.getText().toString();
                        // Only the length is checked here, while submitOrder applies its own
                        // isPhoneNumber check to the saved value.
                        if (phone.length() != 11) {
                            Notify.show("请输入正确的收货人联系电话");
                        } else {
                            String address = addressInput.getText().toString();
                            if (TextUtils.isEmpty(address)) {
                                Notify.show("请输入详细收货地址");
                            } else {
                                // Saves only after all three checks pass, then notifies the host
                                // before the dialog closes.
                                areas.setConsumerName(name);
                                areas.setConsumerPhone(phone);
                                areas.setConsumerAddress(address);
                                areas.save();
                                callback.onSaved();
                                dismiss();
                            }
                        }
                    }
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        public void setCallback(OnSavedListener callback) {
            this.callback = callback;
        }

        public interface OnSavedListener {
            void onSaved();
        }

    }

    /**
     * Shows each item's image, name, model with quantity, and the known price. It reads the
     * fragment's cartItems and productPrices, so notifyDataSetChanged is needed after either
     * changes.
     */
    class CartAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return cartItems.size();
        }

        @Override
        public Object getItem(int position) {
            return cartItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, since the rows have no stable identifier.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are inflated once and reused, with their child views cached in a ViewHolder
            // tag.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_order_detail_product, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            try {
                CartItem cartItem = cartItems.get(position);
                // The sku JSON is parsed again on every bind. If it does not parse, the recycled
                // row keeps its previous contents.
                ModelProductDetail detail = new ModelProductDetail(new JSONObject(cartItem.getSkuObject()));
                ImageLoader.loadImage(getActivity(), getSmallImageUrl(detail.getImage()), viewHolder.imageView);
                viewHolder.nameView.setText(detail.getName());
                double price = 0;
                if (productPrices.containsKey(cartItem.getSkuId())) {
                    price = productPrices.get(cartItem.getSkuId()).getPrice();
                }
                // A missing or non-positive price shows "---", matching the items that submitOrder
                // rejects.
                if (price > 0) {
                    viewHolder.priceView.setText("￥" + decimalFormat.format(price));
                } else {
                    viewHolder.priceView.setText("---");
                }
                viewHolder.attrView.setText(detail.getModel() + " ×" + cartItem.getBuyCount());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    /**
     * Caches one row's child views so getView does not repeat findViewById on every bind.
     */
    class ViewHolder {

        private ImageView imageView;
        private TextView nameView;
        private TextView attrView;
        private TextView priceView;

        public ViewHolder(View itemView) {
            imageView = (ImageView) itemView.findViewById(R.id.item_order_product_image);
            nameView = (TextView) itemView.findViewById(R.id.item_order_product_name);
            attrView = (TextView) itemView.findViewById(R.id.item_order_product_attr);
            priceView = (TextView) itemView.findViewById(R.id.item_order_product_price);
        }
    }

}
