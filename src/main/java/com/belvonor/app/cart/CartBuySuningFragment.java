/*
 * Builds a checkout screen for cloud-mall items: it lists the products, shows and edits the
 * delivery contact and area, fetches live stock state and prices for each SKU, computes freight
 * and total, and submits an order that leads straight into payment. The products come either from
 * a single product passed in the arguments or from the shopping cart's selected items. Stock is
 * queried first; when it finishes, prices are fetched once, then the list and totals refresh. Both
 * queries renew the SuningManager signature and retry themselves when it has expired. The contact
 * dialog writes back into the shared area model and re-runs both queries.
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
import com.belvonor.app.cart.model.ModelResult;
import com.belvonor.app.pay.model.ModelPayData;
import com.belvonor.app.tool.JsonResponse;
import com.belvonor.controller.cart.ModelShoppingCart;
import com.belvonor.controller.cart.ShoppingCartController;
import com.belvonor.controller.mission.ControllableListener;
import com.belvonor.controller.mission.ControllableMission;
import com.belvonor.controller.mission.MissionController;
import com.belvonor.controller.mission.MissionMessage;
import com.belvonor.controller.mission.Request;
import com.belvonor.controller.mission.RequestListener;
import com.belvonor.controller.mission.RequestMessage;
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
 * Checkout fragment whose confirm button validates every listed item against the fetched price and
 * stock maps, then validates the contact fields before it submits anything.
 */
public class CartBuySuningFragment extends BaseNotifyFragment {

    /**
     * Items being bought. It is filled either by initSpu with one entry or by initShoppingCart
     * from the cart controller, and the adapter, the totals and both order builders all read it.
     */
    private List<ModelShoppingCart> shoppingCarts;
    private ProductAdapter productAdapter;

    private LinearLayout addLayout;
    private LinearLayout consumerLayout;

    private TextView labelTextView;
    private TextView consumerNameTextView;
    private TextView consumerPhoneTextView;
    private TextView consumerAddressTextView;

    private InnerListView productListView;

    private TextView sendTypeTextView;
    private TextView totalMoneyTextView;
    private TextView confirmButton;

    private ScrollView scrollView;

    /**
     * Goods total plus freight, recomputed from zero on every countTotalMoney call.
     */
    private double totalMoney = 0;

    /**
     * Order results parsed from a successful addOrder response; payMoney() sums and groups them.
     */
    private List<ModelResult> orderResults = new ArrayList<>();

    /**
     * Contact name, phone, detail address and the province, city, district and town codes. The
     * stock, price and order requests all read it, and the address dialog replaces it after
     * saving.
     */
    private ModelSuningAreas suningAreas = SuningManager.getSuningAreas();
    private ModelProductDetail productDetail;
    /**
     * Price model per SKU id. An entry is added only after a successful price response. A missing
     * entry shows as "---", is left out of totals and blocks confirm.
     */
    private HashMap<String, ModelProductPrice> cloudPriceHashMap;
    /**
     * Raw stock "state" string per SKU id, stored only when that SKU's stock response reports
     * isSuccess; confirm accepts only "00".
     */
    private HashMap<String, String> cloudStateMap;

    /**
     * Quantity for the single-product path, read from the "buyCount" argument together with "spu".
     */
    private int buyCount;

    /**
     * Result code of the last stock run: 0 completed, 1 a response failed to parse, 2 the
     * signature had expired.
     */
    private int getStockState = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before findViews looks up children in it.
        setContentView(R.layout.v227_fragment_shopping_cart_buy_suning);
        // init must run before findViews, because findViews goes on to initViews, which hands
        // productAdapter to the list and would pass null if init had not yet run.
        init();
        findViews();
    }

    private void init() {
        Bundle bundle = getArguments();
        if (null != bundle) {
            try {
                // Only a "spu" argument switches to single-product mode. Malformed JSON leaves
                // productDetail null, so onViewCreated falls back to the cart path.
                if (bundle.containsKey("spu")) {
                    productDetail = new ModelProductDetail(new JSONObject(bundle.getString("spu")));
                    buyCount = bundle.getInt("buyCount");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // These collections are always created fresh here, so later code can add to them and look
        // keys up without null checks.
        shoppingCarts = new ArrayList<>();
        cloudPriceHashMap = new HashMap<>();
        cloudStateMap = new HashMap<>();
        productAdapter = new ProductAdapter();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts the page at the top rather than at whatever position the inner list's layout
        // might scroll to.
        scrollView.smoothScrollTo(0, 0);
        // A null productDetail means no usable "spu" argument, so the items come from the shopping
        // cart instead.
        if (null == productDetail) {
            initShoppingCart();
        } else {
            initSpu();
        }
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

        // Listeners and initial content are applied only after every view reference has been
        // looked up.
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        // This screen has no use for the address label, so it is removed from layout.
        labelTextView.setVisibility(View.GONE);
        productListView.setAdapter(productAdapter);
        // Fills the contact block from the saved area model as soon as the views exist, before any
        // network call.
        showConsumerInfo();
    }

    @Override
    protected void registerViews() {
        // Tapping the filled contact block or the empty "add" block opens the same editing dialog.
        // It goes through the child fragment manager so the dialog can reach this fragment as its
        // parent.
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
     * An empty consumer name counts as "no contact yet", even if phone or address are stored.
     * INVISIBLE keeps the two blocks' space reserved, so switching between them does not shift the
     * layout.
     */
    private void showConsumerInfo() {
        if (TextUtils.isEmpty(suningAreas.getConsumerName())) {
            consumerLayout.setVisibility(View.INVISIBLE);
            addLayout.setVisibility(View.VISIBLE);
        } else {
            consumerLayout.setVisibility(View.VISIBLE);
            addLayout.setVisibility(View.INVISIBLE);
            // Prefixes the name with a label meaning "recipient:".
            consumerNameTextView.setText("收件人：" + suningAreas.getConsumerName());
            consumerPhoneTextView.setText(suningAreas.getConsumerPhone());
            // The area path from getAresString is prefixed to the detail address with no separator
            // between them.
            consumerAddressTextView.setText(getAresString() + suningAreas.getConsumerAddress());
        }
    }

    /**
     * Joins area names from province down with ">", stopping at the first empty level. For
     * example, province "A", city "B", empty district and town "D" gives "A>B", because the town
     * is never checked once the district is empty.
     */
    private String getAresString() {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(suningAreas.getProvince().getName())) {
            builder.append(suningAreas.getProvince().getName());
            if (!TextUtils.isEmpty(suningAreas.getCity().getName())) {
                builder.append(">").append(suningAreas.getCity().getName());
                if (!TextUtils.isEmpty(suningAreas.getDistrict().getName())) {
                    builder.append(">").append(suningAreas.getDistrict().getName());
                    if (!TextUtils.isEmpty(suningAreas.getTown().getName())) {
                        builder.append(">").append(suningAreas.getTown().getName());
                    }
                }
            }
        }
        return builder.toString();
    }

    /**
     * Caches the four child views of one list row so that a recycled row skips findViewById.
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
     * Adapter over shoppingCarts that rebuilds each row's product from its stored SKU JSON on
     * every bind.
     */
    class ProductAdapter extends BaseAdapter {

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
            ProductViewHolder holder;
            if (null == convertView) {
                // Inflates with a null parent when no recycled row is available; later rows reuse
                // the view and the holder stored in its tag.
                convertView = layoutInflater.inflate(R.layout.item_order_detail_product, null);
                holder = new ProductViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ProductViewHolder) convertView.getTag();
            }
            try {
                ModelShoppingCart shoppingCart = shoppingCarts.get(position);
                // Each row parses its own SKU JSON; if parsing fails, the row is returned with
                // whatever text it already showed.
                ModelProductDetail productDetail = new ModelProductDetail(new JSONObject(shoppingCart.getSkuObject()));
                ImageLoader.getInstance().displayImage(getSmallImageUrl(productDetail.getImage()), holder.productImageView);
                holder.productNameTextView.setText(productDetail.getName());

                double price = 0;
                // The price comes only from the fetched map; the SKU JSON's own data is not used
                // for it.
                if (cloudPriceHashMap.containsKey(shoppingCart.getSkuId())) {
                    price = cloudPriceHashMap.get(shoppingCart.getSkuId()).getPrice();
                }

                // A zero or missing price shows "---" rather than "￥0.00".
                if (price > 0) {
                    holder.productPriceTextView.setText("￥" + decimalFormat.format(price));
                } else {
                    holder.productPriceTextView.setText("---");
                }

                // The attribute line shows the model followed by the quantity, e.g. "Red ×2".
                holder.productAttrTextView.setText(productDetail.getModel() + " ×" + shoppingCart.getBuyCount());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    /**
     * Bottom-sheet dialog for editing the contact name, phone, area and detail address. It is
     * static and reaches its host only through getParentFragment, so it must be shown from a
     * CartBuySuningFragment's child fragment manager, or host() fails its cast.
     */
    public static class SuningAddressDialog extends DialogFragment {

        private CartBuySuningFragment host() {
            return (CartBuySuningFragment) getParentFragment();
        }

        private View dialogView;

        private EditText consumerNameEditText;
        private EditText consumerPhoneEditText;

        private TextView areaTextView;
        private EditText detailAddressEditText;

        private TextView cancelButton;
        private TextView confirmButton;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The view is inflated in onCreate so that dialogView already exists when
            // onCreateDialog attaches it.
            findViews();
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = new Dialog(getActivity());
            // The transparent window background and the lack of a title let the inflated layout
            // supply all the visible chrome.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            // Forces the content to full screen width and pins the window to the bottom edge.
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
            // Prefills from the host's current area model, so reopening the dialog shows the last
            // saved values.
            areaTextView.setText(host().getAresString());
            consumerNameEditText.setText(host().suningAreas.getConsumerName());
            consumerPhoneEditText.setText(host().suningAreas.getConsumerPhone());
            detailAddressEditText.setText(host().suningAreas.getConsumerAddress());
        }

        private void registerViews() {
            areaTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the area picker; the chosen area is not read back here but when the
                    // host's area model is next reloaded.
                    host().jump(SelectAreaFragment.class.getName(), "设置云商城收货区域");
                }
            });

            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CartBuySuningFragment host = host();
                    // Copies the edited text into the shared model and persists it. The host's
                    // reference is then reloaded from SuningManager so that later requests use the
                    // saved data.
                    host.suningAreas.setConsumerName(consumerNameEditText.getText().toString());
                    host.suningAreas.setConsumerPhone(consumerPhoneEditText.getText().toString());
                    host.suningAreas.setConsumerAddress(detailAddressEditText.getText().toString());
                    host.suningAreas.save();
                    host.suningAreas = SuningManager.getSuningAreas();
                    // After closing, the host redraws the contact block and re-queries prices and
                    // stock, since both requests send the area's city code.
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

    private void initShoppingCart() {
        // Loads the cart controller's selected products for type 2 and starts the stock check;
        // prices are fetched only after stock succeeds.
        shoppingCarts = ShoppingCartController.getInstance().getSelectedProducts(2);
        productAdapter.notifyDataSetChanged();
        getProductStock();
    }

    private void initSpu() {
        // Builds a cart entry for the single product. It is marked selected so confirm and
        // countCloudMoney include it. The agency and SPU fields are blanked, and the SKU id and
        // JSON are taken from the product detail so the same code paths as cart items work on it.
        ModelShoppingCart shoppingCart = new ModelShoppingCart();
        shoppingCart.setSelected(true);
        shoppingCart.setBuyCount(buyCount);
        shoppingCart.setSkuType(4);
        shoppingCart.setAgencyId("");
        shoppingCart.setAgencyNumber("");
        shoppingCart.setAgencyName("");
        shoppingCart.setSpuId("");
        shoppingCart.setSpuObject("");
        shoppingCart.setSkuId(productDetail.getSku());
        shoppingCart.setSkuObject(productDetail.getJsonObject().toString());
        // Adds to the empty list made in init; this path always yields exactly one item.
        shoppingCarts.add(shoppingCart);
        productAdapter.notifyDataSetChanged();
        getProductStock();
    }

    /**
     * 统计云商城商品价格
     */
    private double countCloudMoney() {
        // Sums price × quantity over selected items that have a positive fetched price. For
        // example, a SKU at 12.5 ×2 plus one SKU with no price yields 25.0. eachMoney is reset for
        // every item so that a missing price never reuses the previous item's price.
        double eachMoney = 0;
        double money = 0;
        for (int i = 0; i < shoppingCarts.size(); i++) {
            ModelShoppingCart shoppingCart = shoppingCarts.get(i);
            if (shoppingCart.isSelected()) {
                eachMoney = 0;
                if (cloudPriceHashMap.containsKey(shoppingCart.getSkuId())) {
                    eachMoney = cloudPriceHashMap.get(shoppingCart.getSkuId()).getPrice();
                }
                int count = shoppingCart.getBuyCount();
                if (eachMoney > 0) {
                    money += eachMoney * count;
                }
            }
        }
        return money;
    }

    /**
     * 统计各部分和总金额
     */
    private void countTotalMoney() {
        // Freight is 5 only when the goods total is positive and below 69. Goods of 50 give
        // freight 5 and a total of 55; 80 gives 0 and 80; an empty or unpriced list gives 0 and 0.
        totalMoney = 0;
        double cloudMoney = countCloudMoney();
        int isCloudFree = (cloudMoney < 69) ? 1 : 0;//云商城是否收取运费
        isCloudFree = (cloudMoney > 0) ? isCloudFree : 0;//云商城是否收取运费
        double freight = isCloudFree * 5;
        totalMoney = cloudMoney + freight;
        // The delivery label reads "express" + freight + "yuan", and the total is formatted with
        // decimalFormat.
        sendTypeTextView.setText("快递" + decimalFormat.format(freight) + "元");
        totalMoneyTextView.setText("￥" + decimalFormat.format(totalMoney));
    }

    private void confirm() {
        // Every selected item needs a positive fetched price and a recorded stock state of "00".
        // The first item that fails either check is named in a message and stops the confirm
        // without checking the rest.
        for (int i = 0; i < shoppingCarts.size(); i++) {
            ModelShoppingCart shoppingCart = shoppingCarts.get(i);
            if (shoppingCart.isSelected()) {
                if (!cloudPriceHashMap.containsKey(shoppingCart.getSkuId())) {
                    errorCloudProduct(shoppingCart);
                    return;
                } else {
                    if (!(cloudPriceHashMap.get(shoppingCart.getSkuId()).getPrice() > 0)) {
                        errorCloudProduct(shoppingCart);
                        return;
                    }
                }
                if (cloudStateMap.containsKey(shoppingCart.getSkuId())) {
                    if (!cloudStateMap.get(shoppingCart.getSkuId()).equals("00")) {
                        errorCloudProduct(shoppingCart);
                        return;
                    }
                } else {
                    errorCloudProduct(shoppingCart);
                    return;
                }
            }
        }
        // Contact checks run only after all items pass, in this order: name not empty, phone
        // passes isPhoneNumber, address not empty. Only then is the order submitted.
        if (TextUtils.isEmpty(suningAreas.getConsumerName())) {
            Notify.show("请输入收货人姓名");
        } else if (!isPhoneNumber(suningAreas.getConsumerPhone())) {
            Notify.show("请输入正确的收货人联系电话");
        } else if (TextUtils.isEmpty(suningAreas.getConsumerAddress())) {
            Notify.show("请输入详细收货地址");
        } else {
            buy();
        }
    }

    /**
     * Shows a message that the named product's data is wrong and it cannot be bought. If the
     * item's JSON fails to parse, no message is shown at all.
     */
    private void errorCloudProduct(ModelShoppingCart shoppingCart) {
        try {
            ModelProductDetail product = new ModelProductDetail(new JSONObject(shoppingCart.getSkuObject()));
            Notify.show("商品“" + product.getName() + "”信息有误，不能购买。");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取商品最新库存
     */
    private void getProductStock() {
        // Resets the result before a new run. A retry after a signature refresh therefore starts
        // again from 0.
        getStockState = 0;//初始化状态码
        ControllableMission controllableMission = new ControllableMission() {
            @Override
            protected void doing() {
                // Sends one blocking request per item, in list order, with that item's quantity
                // and the contact's city and county codes. cloudStateMap keeps entries from
                // earlier runs and is only overwritten per SKU.
                for (int i = 0; i < shoppingCarts.size(); i++) {
                    JSONObject data = new JSONObject();
                    try {
                        data.put("accessToken", SuningManager.getSignature().getToken());
                        data.put("appKey", "YOUR_APP_KEY");
                        data.put("v", "2.0");
                        data.put("cityId", suningAreas.getCity().getCode());//收货人城市id
                        data.put("countyId", suningAreas.getDistrict().getCode());//收货人县id
                        data.put("sku", shoppingCarts.get(i).getSkuId());
                        data.put("num", shoppingCarts.get(i).getBuyCount());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Request request = new Request();
                    request.setUrl("http://gcapi.suning.com/esbadapter/GEProductMgmt_GCMS/getProductInventory");// 获取商品最新库存
                    request.addRequestParam("data", data.toString());
                    String response = MissionController.request(request);
                    // An empty response is skipped without recording a state, so that SKU later
                    // fails confirm's stock check.
                    if (!TextUtils.isEmpty(response)) {
                        // An expired signature stops the loop at once with state 2; items after it
                        // are not queried in this run.
                        if (SuningManager.isSignatureOutOfDate(response)) {
                            //签名超时
                            getStockState = 2;
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A response without isSuccess is ignored rather than counted as an
                            // error, so the run can still finish with state 0.
                            if (jsonObject.optBoolean("isSuccess")) {
                                cloudStateMap.put(shoppingCarts.get(i).getSkuId(), jsonObject.optString("state"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A response that cannot be parsed ends the loop with state 1.
                            getStockState = 1;
                            return;
                        }
                    }
                }
                // Reached only when no early return happened.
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
                switch (getStockState) {
                    case 0:
                        // A completed run with no recorded states means no stock query succeeded,
                        // which is reported as a failure to query stock state.
                        if (cloudStateMap.isEmpty()) {
                            Notify.show("查询商品库存状态失败");
                        } else {
                            // An empty price map triggers the first price fetch, which redraws and
                            // totals on its own; otherwise only a redraw and a new total are
                            // needed.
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
                        // Fetches a new signature and, if SuningManager accepts it, restarts the
                        // whole stock check. When the refresh fails, nothing is shown to the user.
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
     * 获取商品价格
     */
    private void getSuningProductPrice() {
        Request request = new Request();
        request.setUrl("http://gcapi.suning.com/esbadapter/GEProductMgmt_GCMS/getProductSNPrice");
        // Unlike the stock check, prices for all SKUs go out in one request as a JSON array,
        // priced for the contact's city.
        JSONArray dataArray = new JSONArray();
        for (int i = 0; i < shoppingCarts.size(); i++) {
            dataArray.put(shoppingCarts.get(i).getSkuId());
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
                // An expired signature triggers a refresh and then a full repeat of this price
                // request. Otherwise the result is parsed only if it is not empty.
                if (SuningManager.isSignatureOutOfDate(requestMessage.getResult())) {
                    //签名超时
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
                } else if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        JSONObject response = new JSONObject(requestMessage.getResult());
                        if (response.optBoolean("isSuccess")) {
                            // Each returned entry is stored under the SKU id from the response
                            // itself, so SKUs the server leaves out stay unpriced. A repeated SKU
                            // id keeps the last entry.
                            JSONArray dataArray = response.optJSONArray("result");
                            if (null != dataArray) {
                                JSONObject dataObject;
                                for (int i = 0; i < dataArray.length(); i++) {
                                    dataObject = dataArray.optJSONObject(i);
                                    ModelProductPrice ProductPrice = new ModelProductPrice(dataObject);
                                    cloudPriceHashMap.put(ProductPrice.getSkuId(), ProductPrice);
                                }
                                // The list and totals refresh only when a result array is present;
                                // a failed or empty response leaves the old prices displayed.
                                productAdapter.notifyDataSetChanged();
                                countTotalMoney();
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
     * 提交订单
     */
    private void buy() {
        Request request = new Request();
        // Submits all items as one order object inside the "orders" array, tied to the current
        // store and the contact's four area codes joined with "_".
        request.setUrl("http://api.mall.example/hapi/order/orderManage/action/addOrder");
        request.addRequestParam("customerAccount", User.getUser().getUseraccount());
        request.addRequestParam("customerName", suningAreas.getConsumerName());
        request.addRequestParam("phone", suningAreas.getConsumerPhone());
        request.addRequestParam("discountIds", "");
        request.addRequestParam("machineCode", "1");
        try {
            JSONArray orderArray = new JSONArray();

            // 商品金额，不含运费
            double cloudMoney = countCloudMoney();

            JSONObject orderObject = new JSONObject();
            orderObject.put("salesId", Store.getStore().getStoreId());
            orderObject.put("posName", Store.getStore().getStoreName());
            orderObject.put("serviceId", "");
            orderObject.put("serviceName", "");
            orderObject.put("addressIds", suningAreas.getProvince().getCode() + "_" + suningAreas.getCity().getCode() + "_" + suningAreas.getDistrict().getCode() + "_" + suningAreas.getTown().getCode());
            orderObject.put("address", suningAreas.getConsumerAddress());
            orderObject.put("discountAmount", "");
            // The goods total is charged 5 freight when under 69 and 0 otherwise. Goods of 60 give
            // freight "5.00", with total and pay amount "65.00". totalAmount and payAmount are
            // always the same value.
            orderObject.put("freight", decimalFormat.format(cloudMoney >= 69 ? 0.0 : 5.0));
            orderObject.put("totalAmount", decimalFormat.format(cloudMoney + (cloudMoney >= 69 ? 0.0 : 5.0)));
            orderObject.put("payAmount", decimalFormat.format(cloudMoney + (cloudMoney >= 69 ? 0.0 : 5.0)));
            orderObject.put("paymentType", "2");
            orderObject.put("deliveryType", "1");

            JSONArray storeProductArray = new JSONArray();

            for (int i = 0; i < shoppingCarts.size(); i++) {
                ModelShoppingCart shoppingCart = shoppingCarts.get(i);

                JSONObject productObject = new JSONObject();
                // Each item's name, model and image are re-read from its stored SKU JSON at submit
                // time.
                ModelProductDetail productDetail = new ModelProductDetail(new JSONObject(shoppingCart.getSkuObject()));
                productObject.put("img", productDetail.getImage());
                productObject.put("promotionType", "0");
                productObject.put("name", productDetail.getName());
                productObject.put("attr", productDetail.getModel());
                productObject.put("commedityQuantity", shoppingCart.getBuyCount());
                // The map lookup relies on confirm having already required a price for every
                // selected item; an unpriced item here would throw outside the JSONException
                // catch.
                productObject.put("salesPrice", decimalFormat.format(cloudPriceHashMap.get(productDetail.getSku()).getPrice()));
                productObject.put("spuId", productDetail.getSku());
                productObject.put("skuId", "");
                productObject.put("classValueId", "");
                productObject.put("cityType", "4");

                storeProductArray.put(productObject);
            }

            orderObject.put("orderItem", storeProductArray);

            orderArray.put(orderObject);

            request.addRequestParam("orders", orderArray.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The order request is sent even if building the orders JSON threw part-way; in that case
        // the "orders" parameter may be missing.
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
                // Only a non-empty, parseable response returns early, either with success or with
                // the server's message. Every other outcome ends in the generic message meaning
                // "order failed".
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        JsonResponse response = new JsonResponse(new JSONObject(requestMessage.getResult()));
                        if (response.isSuccess()) {
                            // Every returned order record is collected before the cart is cleared
                            // of bought items and payment starts.
                            for (int i = 0; i < response.getDataList().length(); i++) {
                                orderResults.add(new ModelResult(response.getDataList().optJSONObject(i)));
                            }
                            Notify.show("下单成功");
                            ShoppingCartController.getInstance().removeBoughtProducts();
                            payMoney();
                        } else {
                            Notify.show(response.getMessage());
                        }
                        return;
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

    private void payMoney() {
        // Groups the order numbers by order type and sums the pay amounts. For example, results
        // (type 1, "A", 10), (type 1, "B", 5) and (type 2, "C", 3) give typeToNumbers
        // {"1":"A,B","2":"C"}, a total of 18, and orderNumbers "A,B,C". The order of the types
        // follows HashMap iteration.
        double allAmount = 0;
        StringBuilder orderNumbers = new StringBuilder();
        HashMap<Integer, List<String>> orderMap = new HashMap<>();
        for (int i = 0; i < orderResults.size(); i++) {
            int orderType = orderResults.get(i).getOrderType();
            if (!orderMap.containsKey(orderType)) {
                orderMap.put(orderType, new ArrayList<String>());
            }
            orderMap.get(orderType).add(orderResults.get(i).getOrderNumber());
            allAmount += orderResults.get(i).getPayAmount();
        }
        JSONObject typeToNumbers = new JSONObject();
        try {
            for (int orderType : orderMap.keySet()) {
                List<String> orderNumberList = orderMap.get(orderType);
                StringBuilder orderNumber = new StringBuilder();
                for (int i = 0; i < orderNumberList.size(); i++) {
                    // Commas go only between entries, never before the first one.
                    if (orderNumber.length() > 0) {
                        orderNumber.append(",");
                    }
                    orderNumber.append(orderNumberList.get(i));
                }
                if (orderNumbers.length() > 0) {
                    orderNumbers.append(",");
                }
                orderNumbers.append(orderNumber.toString());
                typeToNumbers.put(String.valueOf(orderType), orderNumber.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ModelPayData payData = new ModelPayData();
        // The combined payment is tagged with type 0, with the per-type numbers passed as a JSON
        // string.
        payData.setOrderType(0);
        payData.setPayDetail("支付订单 " + orderNumbers.toString());
        payData.setTotalMoney(allAmount);
        payData.setOrderNumberAndTypes(typeToNumbers.toString());
        // Hands the data to the inherited payment entry point and then closes this screen's
        // activity.
        payMoney(payData);
        getActivity().finish();
    }

    /**
     * 提交订单
     */
    private void buySuning() {
        // Alternative submission that sends flat form fields instead of a nested order JSON. The
        // amount excludes freight, and only items that have a fetched price are listed.
        Request request = new Request();
        request.setUrl("http://api.mall.example/api/order/cloudMallOrder/CloudMallAction/CreatSuNingOrder");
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
        JSONArray skuArray = new JSONArray();
        for (int i = 0; i < shoppingCarts.size(); i++) {
            ModelShoppingCart shoppingCart = shoppingCarts.get(i);
            try {
                ModelProductDetail productDetail = new ModelProductDetail(new JSONObject(shoppingCart.getSkuObject()));
                // Unpriced items are dropped from the SKU list instead of stopping the submission.
                if (cloudPriceHashMap.containsKey(productDetail.getSku())) {
                    try {
                        JSONObject skuObject = new JSONObject();
                        skuObject.put("number", productDetail.getSku());
                        skuObject.put("num", shoppingCart.getBuyCount());
                        skuObject.put("price", decimalFormat.format(cloudPriceHashMap.get(productDetail.getSku()).getPrice()));
                        skuObject.put("name", productDetail.getName());
                        skuObject.put("attr", productDetail.getModel());
                        skuArray.put(skuObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        request.addRequestParam("sku", skuArray.toString());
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
                        JsonResponse response = new JsonResponse(new JSONObject(requestMessage.getResult()));
                        if (response.isSuccess()) {
                            ShoppingCartController.getInstance().removeBoughtProducts();
                            Notify.show("下单成功");
                            ModelSuningOrderResult orderResult = new ModelSuningOrderResult(response.getDataMap());
                            // Starts payment as type 4 for the single returned order number,
                            // paying the order's getZongjine plus its freight, and then closes the
                            // activity.
                            payMoney(4, "支付订单 " + orderResult.getOrderNumber(), orderResult.getOrderNumber(), orderResult.getZongjine() + orderResult.getFreight());
                            getActivity().finish();
                        } else {
                            Notify.show(response.getMessage());
                        }
                        return;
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

}
