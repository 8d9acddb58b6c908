/*
 * Runs checkout for either the selected cart rows of sku type 2 or a single product passed in the
 * "spu" argument. checkStock queries stock for every item on a MissionTask; its first successful
 * pass calls loadPrices, and each price reply redraws the list and recomputes the totals in
 * updateTotals. Both queries send the recipient's city codes, so saving a new address repeats
 * them. The confirm button runs submitCheckout, which checks prices, stock states and recipient
 * data before submitOrder posts the order. A successful reply feeds startPayment, which hands the
 * order numbers to payMoney and closes the activity.
 */
package com.belvonor.app.cart;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionHandler;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.MissionTask;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.app.cart.model.ModelResult;
import com.belvonor.app.pay.model.ModelPayData;
import com.belvonor.app.tool.ResponseResult;
import com.belvonor.cart.db.CartDao;
import com.belvonor.cart.db.CartItem;
import com.belvonor.yitian.gogo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.LoadingFragment;
import obvara.consumer.store.model.Store;
import obvara.consumer.suning.model.ModelProductDetail;
import obvara.consumer.suning.model.ModelProductPrice;
import obvara.consumer.suning.model.ModelSuningAreas;
import obvara.consumer.suning.model.SuningManager;
import obvara.consumer.user.model.User;
import obvara.consumer.util.ImageLoader;
import obvara.consumer.view.InnerListView;
import obvara.consumer.view.Notify;

/**
 * 购物车苏宁商品结算页面
 */
public class SuningCartBuyFragment extends LoadingFragment {

    /**
     * Shows the saved recipient. refreshAddress makes exactly one of this and addAddressLayout
     * visible, depending on whether a recipient name is set.
     */
    private LinearLayout addressLayout;
    private TextView consumerNameView;// 收件人
    private TextView consumerPhoneView;// 联系电话
    private TextView consumerAddressView;// 收件地址
    private LinearLayout addAddressLayout;
    private InnerListView productListView;
    /**
     * Shows the freight amount written by updateTotals.
     */
    private TextView sendTypeView;
    private TextView totalMoneyView;
    private TextView confirmButton;
    private ScrollView scrollView;

    private ProductAdapter adapter;

    /**
     * Non-null only when a parsable "spu" argument was given. It selects single-product mode in
     * onViewCreated and stops submitOrder's success path from deleting cart rows.
     */
    private ModelProductDetail productDetail;
    private List<CartItem> cartItems;
    /**
     * Rewritten by each updateTotals call and read back by submitOrder, so the order sends the
     * totals from the last price reply.
     */
    private double productTotal = 0, freightAmount = 0;
    private int buyCount;
    /**
     * Maps sku id to price. It is filled by loadPrices and never cleared, so a sku missing from a
     * later reply keeps its earlier price.
     */
    private HashMap<String, ModelProductPrice> productPrices;
    /**
     * Maps sku id to the state string from the last successful inventory reply; submitCheckout
     * accepts only the value "00".
     */
    private HashMap<String, String> stockStates;
    /**
     * Read once at construction and again after the address dialog saves. Every request and the
     * order take their city, district and recipient data from it.
     */
    private ModelSuningAreas suningAreas = SuningManager.getSuningAreas();
    /**
     * Filled from the order reply and summed by startPayment; entries are only ever added.
     */
    private List<ModelResult> orderResults = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // loadArguments must run before findViews, because initViews attaches the adapter that
        // loadArguments creates.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v227_fragment_shopping_cart_buy_suning);
        loadArguments();
        findViews();
    }

    /**
     * The collections and the adapter are created even without arguments. If the "spu" text fails
     * to parse, productDetail stays null and the screen falls back to the cart rows. buyCount is
     * read only alongside a valid spu.
     */
    private void loadArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            try {
                if (bundle.containsKey("spu")) {
                    productDetail = new ModelProductDetail(new JSONObject(bundle.getString("spu")));
                    buyCount = bundle.getInt("buyCount");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        cartItems = new ArrayList<>();
        productPrices = new HashMap<>();
        stockStates = new HashMap<>();
        adapter = new ProductAdapter();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts the page at the top before any list content arrives.
        scrollView.smoothScrollTo(0, 0);
        // Both branches fill cartItems and then start checkStock, which in turn triggers the first
        // price load.
        if (productDetail == null) {
            loadCartItems();
        } else {
            addSingleProduct();
        }
    }

    @Override
    protected void findViews() {
        addressLayout = (LinearLayout) contentView.findViewById(R.id.address_consumer);
        consumerNameView = (TextView) contentView.findViewById(R.id.address_consumer_name);
        consumerPhoneView = (TextView) contentView.findViewById(R.id.address_consumer_phone);
        consumerAddressView = (TextView) contentView.findViewById(R.id.address_consumer_address);
        addAddressLayout = (LinearLayout) contentView.findViewById(R.id.address_add);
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
        // Runs here so the address block reflects suningAreas before any request is made.
        refreshAddress();
    }

    @Override
    protected void registerViews() {
        addressLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openAddressPicker();
            }
        });
        addAddressLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openAddressPicker();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submitCheckout();
            }
        });
    }

    /**
     * Saving in the dialog updates the stored areas. The callback therefore reloads them, redraws
     * the address and repeats both queries, since prices depend on the city and stock depends on
     * the city and district.
     */
    private void openAddressPicker() {
        final SuningBuyFragment.AddressDialog addressDialog = new SuningBuyFragment.AddressDialog();
        addressDialog.setCallback(new SuningBuyFragment.AddressDialog.OnSavedListener() {

            @Override
            public void onSaved() {
                suningAreas = SuningManager.getSuningAreas();
                refreshAddress();
                loadPrices();
                checkStock();
            }
        });
        addressDialog.show(getFragmentManager(), null);
    }

    private void refreshAddress() {
        // INVISIBLE keeps the hidden block's space, so swapping between the two blocks does not
        // shift the page.
        if (TextUtils.isEmpty(suningAreas.getConsumerName())) {
            addressLayout.setVisibility(View.INVISIBLE);
            addAddressLayout.setVisibility(View.VISIBLE);
        } else {
            addressLayout.setVisibility(View.VISIBLE);
            addAddressLayout.setVisibility(View.INVISIBLE);
            consumerNameView.setText("收件人：" + suningAreas.getConsumerName());
            consumerPhoneView.setText(suningAreas.getConsumerPhone());
            // The shown address is the formatted region followed by the street detail; submitOrder
            // later sends this exact text.
            consumerAddressView.setText(SuningBuyFragment.formatAddress(suningAreas) + suningAreas.getConsumerAddress());
        }
    }

    private void loadCartItems() {
        // Only rows that are marked selected and have sku type 2 are loaded. The list is replaced,
        // not merged.
        cartItems = CartDao.getInstance().getSelectedBySkuType(2);
        adapter.notifyDataSetChanged();
        checkStock();
    }

    private void addSingleProduct() {
        // Builds an in-memory cart row that is never written to CartDao. It is marked selected so
        // that the totals and submitCheckout count it. The sku object keeps the product JSON,
        // which the adapter and submitOrder parse for name, image and model; the agency and spu
        // fields are blank.
        CartItem cartItem = new CartItem();
        cartItem.setSelected(true);
        cartItem.setBuyCount(buyCount);
        cartItem.setSkuType(4);
        cartItem.setAgencyId("");
        cartItem.setAgencyNumber("");
        cartItem.setAgencyName("");
        cartItem.setSpuId("");
        cartItem.setSpuObject("");
        cartItem.setSkuId(productDetail.getSku());
        cartItem.setSkuObject(productDetail.getJsonObject().toString());
        cartItems.add(cartItem);
        adapter.notifyDataSetChanged();
        checkStock();
    }

    /**
     * Sums buyCount times price over selected rows and skips any sku without a positive price. For
     * example, 2 × 10.5 plus an unpriced row gives 21. The result matches the product part of
     * updateTotals, but no fields change.
     */
    private double computeSubtotal() {
        double subtotal = 0;
        for (int i = 0; i < cartItems.size(); i++) {
            CartItem cartItem = cartItems.get(i);
            if (cartItem.isSelected()) {
                double price = 0;
                if (productPrices.containsKey(cartItem.getSkuId())) {
                    price = productPrices.get(cartItem.getSkuId()).getPrice();
                }
                int count = cartItem.getBuyCount();
                if (price > 0) {
                    subtotal += count * price;
                }
            }
        }
        return subtotal;
    }

    /**
     * Recomputes both totals from scratch and writes them to the screen. Rows whose price is
     * missing or not above zero add nothing, so the total grows as prices arrive.
     */
    private void updateTotals() {
        productTotal = 0;
        freightAmount = 0;
        for (int i = 0; i < cartItems.size(); i++) {
            CartItem cartItem = cartItems.get(i);
            if (cartItem.isSelected()) {
                double price = 0;
                if (productPrices.containsKey(cartItem.getSkuId())) {
                    price = productPrices.get(cartItem.getSkuId()).getPrice();
                }
                if (price > 0) {
                    productTotal += cartItem.getBuyCount() * price;
                }
            }
        }
        // 不满69元收取5元运费
        if (productTotal < 69) {
            // Worked example: a product total of 50 adds 5 freight and shows 55, while a total of
            // 69 or more adds nothing. An empty or fully unpriced list also totals 0 and so shows
            // freight 5.
            freightAmount = 5;
        }
        sendTypeView.setText("快递" + decimalFormat.format(freightAmount) + "元");
        totalMoneyView.setText("￥" + decimalFormat.format(productTotal + freightAmount));
    }

    private void submitCheckout() {
        // Every selected row needs a positive price and a stock state of "00". The first row that
        // fails shows its product name and stops the checkout, so only one error appears per tap.
        for (int i = 0; i < cartItems.size(); i++) {
            CartItem cartItem = cartItems.get(i);
            if (cartItem.isSelected()) {
                if (!productPrices.containsKey(cartItem.getSkuId())) {
                    showProductError(cartItem);
                    return;
                }
                if (!(productPrices.get(cartItem.getSkuId()).getPrice() > 0)) {
                    showProductError(cartItem);
                    return;
                }
                if (!stockStates.containsKey(cartItem.getSkuId())) {
                    showProductError(cartItem);
                    return;
                }
                if (!stockStates.get(cartItem.getSkuId()).equals("00")) {
                    showProductError(cartItem);
                    return;
                }
            }
        }
        // Recipient fields are checked in the order name, phone, detail address, and only the
        // first problem is reported.
        if (TextUtils.isEmpty(suningAreas.getConsumerName())) {
            Notify.show("请输入收货人姓名");
        } else if (!isPhoneNumber(suningAreas.getConsumerPhone())) {
            Notify.show("请输入正确的收货人联系电话");
        } else if (TextUtils.isEmpty(suningAreas.getConsumerAddress())) {
            Notify.show("请输入详细收货地址");
        } else {
            submitOrder();
        }
    }

    private void showProductError(CartItem cartItem) {
        // The name comes from the stored sku JSON. If that JSON cannot be parsed, no message is
        // shown, but the checkout still stops.
        try {
            Notify.show("商品“" + new ModelProductDetail(new JSONObject(cartItem.getSkuObject())).getName() + "”信息有误，不能购买。");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void checkStock() {
        // compute issues one blocking request per row and reports a result code to the handler: 0
        // when the loop finishes, 1 when a reply is not valid JSON, and 2 when the signature has
        // expired.
        MissionTask<Integer> task = new MissionTask<Integer>() {

            @Override
            protected Integer compute() {
                return computeInventory();
            }

            protected Integer computeInventory() {
                // Rows are queried one at a time with their own quantity, so stock is judged for
                // the amount being bought. Unselected rows are queried too.
                for (int i = 0; i < cartItems.size(); i++) {
                    JSONObject postData = new JSONObject();
                    try {
                        postData.put("accessToken", SuningManager.getSignature().getToken());
                        postData.put("appKey", "YOUR_APP_KEY");
                        postData.put("v", "2.0");
                        postData.put("cityId", suningAreas.getCity().getCode());
                        postData.put("countyId", suningAreas.getDistrict().getCode());
                        postData.put("sku", cartItems.get(i).getSkuId());
                        postData.put("num", cartItems.get(i).getBuyCount());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    RequestParams params = new RequestParams();
                    params.setUrl("http://gcapi.suning.com/esbadapter/GEProductMgmt_GCMS/getProductInventory");
                    params.addParam("data", postData.toString());
                    String response = HttpClient.request(params);
                    // An empty reply is skipped, which leaves that sku without a state and later
                    // blocks checkout for it.
                    if (!TextUtils.isEmpty(response)) {
                        // Stops at the first expired-signature reply; states stored for earlier
                        // rows remain.
                        if (SuningManager.isSignatureOutOfDate(response)) {
                            return 2;
                        }
                        try {
                            JSONObject responseJSONObject = new JSONObject(response);
                            // A reply without isSuccess stores nothing for that sku.
                            if (responseJSONObject.optBoolean("isSuccess")) {
                                stockStates.put(cartItems.get(i).getSkuId(), responseJSONObject.optString("state"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return 1;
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
                        // Code 0 with no stored state means no row got a successful reply.
                        // Otherwise the first pass loads prices, and later passes that find prices
                        // already held only redraw and recompute.
                        if (stockStates.isEmpty()) {
                            Notify.show("查询商品库存状态失败");
                        } else {
                            if (productPrices.isEmpty()) {
                                loadPrices();
                            } else {
                                adapter.notifyDataSetChanged();
                                updateTotals();
                            }
                        }
                        break;

                    case 1:
                        Notify.show("查询商品库存状态失败");
                        break;
                    case 2:
                        // Fetches a fresh signature and reruns the whole stock check once it is
                        // stored. A failed refresh ends without any message.
                        SuningManager.getNewSignature(getActivity(), new RequestCallback() {

                            @Override
                            protected void onSuccess(RequestMessage result) {
                                if (SuningManager.initSignature(result)) {
                                    checkStock();
                                }
                            }

                            @Override
                            protected void onStart() {
                            }

                            @Override
                            protected void onFinish() {
                            }

                            @Override
                            protected void onFail(MissionMessage result) {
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
        HttpClient.execute(getActivity(), task);
    }

    private void loadPrices() {
        // One request covers every sku in cartItems, selected or not, and sends only the city
        // code.
        RequestParams params = new RequestParams();
        params.setUrl("http://gcapi.suning.com/esbadapter/GEProductMgmt_GCMS/getProductSNPrice");
        JSONArray skuArray = new JSONArray();
        for (int i = 0; i < cartItems.size(); i++) {
            skuArray.put(cartItems.get(i).getSkuId());
        }
        JSONObject postData = new JSONObject();
        try {
            postData.put("accessToken", SuningManager.getSignature().getToken());
            postData.put("appKey", "YOUR_APP_KEY");
            postData.put("v", "2.0");
            postData.put("cityId", suningAreas.getCity().getCode());
            postData.put("sku", skuArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.addParam("data", postData.toString());
        HttpClient.request(getActivity(), params, new RequestCallback() {

            @Override
            protected void onSuccess(RequestMessage result) {
                // An expired signature triggers a refresh and, if the new signature is stored, a
                // full retry of loadPrices.
                if (SuningManager.isSignatureOutOfDate(result.getResult())) {
                    SuningManager.getNewSignature(getActivity(), new RequestCallback() {
                        @Override
                        protected void onSuccess(RequestMessage result) {
                            if (SuningManager.initSignature(result)) {
                                loadPrices();
                            }
                        }

                        @Override
                        protected void onStart() {
                        }

                        @Override
                        protected void onFinish() {
                        }

                        @Override
                        protected void onFail(MissionMessage result) {
                        }
                    });
                } else {
                    if (!TextUtils.isEmpty(result.getResult())) {
                        try {
                            JSONObject responseObject = new JSONObject(result.getResult());
                            if (responseObject.optBoolean("isSuccess")) {
                                JSONArray dataArray = responseObject.optJSONArray("result");
                                if (dataArray != null) {
                                    // Entries are keyed by the sku id in the reply and overwrite
                                    // older prices. The list and totals are redrawn only when a
                                    // result array is present.
                                    for (int i = 0; i < dataArray.length(); i++) {
                                        ModelProductPrice productPrice = new ModelProductPrice(dataArray.optJSONObject(i));
                                        productPrices.put(productPrice.getSkuId(), productPrice);
                                    }
                                    adapter.notifyDataSetChanged();
                                    updateTotals();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFinish() {
                hideLoading();
            }

            @Override
            protected void onFail(MissionMessage result) {
            }
        });
    }

    private void submitOrder() {
        // Posts one order for the current store that lists every row in cartItems. The amounts are
        // the freight and total left by the last updateTotals, and payAmount equals totalAmount
        // since no discount is sent.
        RequestParams params = new RequestParams();
        params.setUrl("http://shop.example/hapi/order/orderManage/action/addOrder");
        params.addParam("customerAccount", User.getUser().getUseraccount());// 会员账号
        params.addParam("customerName", suningAreas.getConsumerName());// 收货人姓名
        params.addParam("phone", suningAreas.getConsumerPhone());// 收货人电话
        params.addParam("discountIds", "");// 优惠券ID
        params.addParam("machineCode", "1");// 机器码
        try {
            JSONArray ordersArray = new JSONArray();
            JSONObject orderObject = new JSONObject();
            orderObject.put("salesId", Store.getStore().getStoreId());
            orderObject.put("posName", Store.getStore().getStoreName());
            orderObject.put("serviceId", "");
            orderObject.put("serviceName", "");
            // Joins the region codes with underscores; for example, province P, city C, district D
            // and town T give "P_C_D_T".
            orderObject.put("addressIds", suningAreas.getProvince().getCode() + "_"
                    + suningAreas.getCity().getCode() + "_"
                    + suningAreas.getDistrict().getCode() + "_"
                    + suningAreas.getTown().getCode());// 地址ID
            orderObject.put("addressId", "");
            orderObject.put("address", consumerAddressView.getText().toString());
            orderObject.put("discountAmount", "");
            orderObject.put("freight", decimalFormat.format(freightAmount));
            orderObject.put("totalAmount", decimalFormat.format(productTotal + freightAmount));
            orderObject.put("payAmount", decimalFormat.format(productTotal + freightAmount));
            orderObject.put("paymentType", "2");
            orderObject.put("deliveryType", "1");

            JSONArray commodityArray = new JSONArray();
            for (int i = 0; i < cartItems.size(); i++) {
                CartItem cartItem = cartItems.get(i);
                JSONObject commodityObject = new JSONObject();
                // Each row's product JSON supplies the image, name and model; the sales price is
                // looked up by that product's sku in productPrices.
                ModelProductDetail productDetail = new ModelProductDetail(new JSONObject(cartItem.getSkuObject()));
                commodityObject.put("img", productDetail.getImage());
                commodityObject.put("promotionType", "0");
                commodityObject.put("name", productDetail.getName());
                commodityObject.put("attr", productDetail.getModel());
                commodityObject.put("commedityQuantity", cartItem.getBuyCount());
                commodityObject.put("salesPrice", decimalFormat.format(productPrices.get(productDetail.getSku()).getPrice()));
                commodityObject.put("spuId", productDetail.getSku());
                commodityObject.put("skuId", "");
                commodityObject.put("classValueId", "");
                commodityObject.put("cityType", "4");
                commodityArray.put(commodityObject);
            }
            orderObject.put("orderItem", commodityArray);

            ordersArray.put(orderObject);

            params.addParam("orders", ordersArray.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.request(getActivity(), params, new RequestCallback() {

            @Override
            protected void onSuccess(RequestMessage result) {
                // An empty body or unparsable JSON falls through to the generic failure message. A
                // parsed reply returns early with either the success handling or the server's own
                // message.
                if (!TextUtils.isEmpty(result.getResult())) {
                    try {
                        ResponseResult responseResult = new ResponseResult(new JSONObject(result.getResult()));
                        if (responseResult.isSuccess()) {
                            // Every order returned is kept in orderResults for startPayment.
                            for (int i = 0; i < responseResult.getDataList().length(); i++) {
                                orderResults.add(new ModelResult(responseResult.getDataList().optJSONObject(i)));
                            }
                            Notify.show("下单成功");
                            // Only cart mode deletes the selected rows from CartDao, since a
                            // single product was never stored there.
                            if (productDetail == null) {
                                CartDao.getInstance().deleteSelected();
                            }
                            startPayment();
                        } else {
                            Notify.show(responseResult.getMessage());
                        }
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Notify.show("下单失败");
            }

            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFinish() {
                hideLoading();
            }

            @Override
            protected void onFail(MissionMessage result) {
                Notify.show("下单失败");
            }
        });
    }

    /**
     * Groups order numbers by order type and sums their pay amounts. With orders A and B of type 1
     * and C of type 2, the type map becomes {"1":"A,B","2":"C"} and the detail text lists A,B,C;
     * the order of types follows HashMap iteration.
     */
    private void startPayment() {
        StringBuilder orderNumbers = new StringBuilder();
        HashMap<Integer, List<String>> orderSet = new HashMap<>();
        double totalMoney = 0;
        for (int i = 0; i < orderResults.size(); i++) {
            int type = orderResults.get(i).getOrderType();
            if (!orderSet.containsKey(type)) {
                orderSet.put(type, new ArrayList<String>());
            }
            orderSet.get(type).add(orderResults.get(i).getOrderNumber());
            totalMoney += orderResults.get(i).getPayAmount();
        }

        JSONObject object = new JSONObject();
        try {
            for (int type : orderSet.keySet()) {
                List<String> typeOrders = orderSet.get(type);
                StringBuilder ordersBuilder = new StringBuilder();
                for (int i = 0; i < typeOrders.size(); i++) {
                    if (ordersBuilder.length() > 0) {
                        ordersBuilder.append(",");
                    }
                    ordersBuilder.append(typeOrders.get(i));
                }
                if (orderNumbers.length() > 0) {
                    orderNumbers.append(",");
                }
                orderNumbers.append(ordersBuilder.toString());
                object.put(String.valueOf(type), ordersBuilder.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ModelPayData payData = new ModelPayData();
        payData.setPayDetail("支付订单 " + orderNumbers.toString());
        payData.setTotalMoney(totalMoney);
        payData.setOrderNumberAndTypes(object.toString());

        payMoney(payData, true);
        // The activity is finished right after payMoney is called, leaving this checkout screen
        // behind.
        getActivity().finish();
    }

    /**
     * Renders cartItems as rows showing image, name, price, and model with quantity. It reads the
     * same list and price map as the totals, so notifyDataSetChanged is called whenever either
     * changes.
     */
    class ProductAdapter extends BaseAdapter {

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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ProductViewHolder viewHolder;
            // Each inflated row looks up its child views once and keeps them in its tag for reuse.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_order_detail_product, null);
                viewHolder = new ProductViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ProductViewHolder) convertView.getTag();
            }
            try {
                CartItem cartItem = cartItems.get(position);
                ModelProductDetail productDetail = new ModelProductDetail(new JSONObject(cartItem.getSkuObject()));
                ImageLoader.loadImage(getActivity(), getSmallImageUrl(productDetail.getImage()), viewHolder.productImageView);
                viewHolder.productNameView.setText(productDetail.getName());
                double price = 0;
                if (productPrices.containsKey(cartItem.getSkuId())) {
                    price = productPrices.get(cartItem.getSkuId()).getPrice();
                }
                // Shows --- until loadPrices supplies a positive price for the row's sku.
                if (price > 0) {
                    viewHolder.productPriceView.setText("￥" + decimalFormat.format(price));
                } else {
                    viewHolder.productPriceView.setText("---");
                }
                viewHolder.productAttrView.setText(productDetail.getModel() + " ×" + cartItem.getBuyCount());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }

    }

    /**
     * Caches the four child views of one product row.
     */
    class ProductViewHolder {

        private ImageView productImageView;
        private TextView productNameView;
        private TextView productAttrView;
        private TextView productPriceView;

        public ProductViewHolder(View view) {
            productImageView = (ImageView) view.findViewById(R.id.item_order_product_image);
            productNameView = (TextView) view.findViewById(R.id.item_order_product_name);
            productAttrView = (TextView) view.findViewById(R.id.item_order_product_attr);
            productPriceView = (TextView) view.findViewById(R.id.item_order_product_price);
        }
    }

}
