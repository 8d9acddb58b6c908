/*
 * Builds the order confirmation screen: it groups the items being bought by store id, fetches
 * prices, freight, delivery support and coupons from the server, shows one block per store through
 * an adapter, and submits a single order request that covers every store. Items come either from
 * the selected cart rows in CartDao or, when a spu argument is present, from one spu/sku pair
 * wrapped into a transient CartItem. The maps keyed by store id, sku id or spu id are the shared
 * state, and refreshTotals recomputes every displayed amount from them. Prices have to arrive
 * before freight, because freight is only requested for priced items. A filled address starts
 * member lookup, freight and delivery-support checks. Submitting validates address, freight, price
 * and stock, registers or looks up the member when needed, posts the orders, then hands the
 * returned order numbers to payment and closes the activity.
 */
package com.belvonor.app.cart;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belvonor.app.cart.model.ModelCartPayType;
import com.belvonor.app.cart.model.ModelCartSendType;
import com.belvonor.app.cart.model.ModelCoupon;
import com.belvonor.app.cart.model.ModelPriceStock;
import com.belvonor.app.cart.model.ModelResult;
import com.belvonor.app.dialog.ConfirmListener;
import com.belvonor.app.dialog.DoubleButtonDialog;
import com.belvonor.app.pay.model.ModelPayData;
import com.belvonor.app.product.model.ModelAttrSku;
import com.belvonor.app.product.model.ModelFreight;
import com.belvonor.app.product.model.ModelSpu;
import com.belvonor.app.tool.AppUtils;
import com.belvonor.app.tool.ResponseResult;
import com.belvonor.app.user.address.AddressEditFragment;
import com.belvonor.app.user.address.model.ModelAddress;
import com.belvonor.cart.db.CartDao;
import com.belvonor.cart.db.CartItem;
import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionHandler;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.MissionTask;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.yitian.gogo.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.LoadingFragment;
import obvara.consumer.store.model.Store;
import obvara.consumer.user.model.User;
import obvara.consumer.util.ImageLoader;
import obvara.consumer.view.InnerListView;
import obvara.consumer.view.Notify;

/**
 * 确认订单页面
 */
public class CartBuyFragment extends LoadingFragment {

    /**
     * Set only when the arguments contain "spu". A non-null spu switches onViewCreated to
     * single-item mode and stops submitOrder from deleting cart rows.
     */
    private ModelSpu spu;
    private ModelAttrSku sku;
    /**
     * Quantity for the single-item mode, copied into the transient CartItem built by loadBuyItem.
     */
    private int buyCount;
    /**
     * Read from the arguments and passed unchanged as the last argument of payMoney.
     */
    private boolean fromFqzq;
    /**
     * Defaults to 0, and extra defaults to "", before the arguments are read. Both are copied into
     * ModelPayData in goToPay.
     */
    private int payment;
    private String extra;

    private LinearLayout addAddressLayout;
    private LinearLayout addressLayout;
    private TextView addressName;
    private TextView addressPhone;
    private TextView addressDetail;

    private InnerListView productList;

    private LinearLayout ticketLayout;
    private TextView totalProductView;
    private TextView totalFreightView;
    private TextView totalDiscountView;
    private TextView totalMoneyView;

    private TextView confirmButton;

    private ScrollView scrollView;

    /**
     * Ordered store ids that define the adapter rows, the order of the per-store order JSON and
     * every total loop. A store stays in this list only while it still has items.
     */
    private List<String> storeIds;
    private HashMap<String, String> storeNames;
    private HashMap<String, String> storePhones;
    private HashMap<String, String> storeAgencyPhones;
    /**
     * Every store starts with freshly constructed pay and send type models. They are replaced
     * together when the SendPayDialog is confirmed.
     */
    private HashMap<String, ModelCartPayType> payTypes;
    private HashMap<String, ModelCartSendType> sendTypes;
    private HashMap<String, List<CartItem>> storeItems;
    /**
     * Keyed by sku id and filled by loadPrices. A missing entry counts as price 0, so the item is
     * left out of totals and freight and is rejected by checkOrder.
     */
    private HashMap<String, ModelPriceStock> priceStocks;
    /**
     * Keyed by store id and refilled from scratch by loadFreight. checkOrder refuses to continue
     * while any store in storeIds lacks an entry.
     */
    private HashMap<String, ModelFreight> freights;
    /**
     * Remark text per store id, written by the TextWatcher from bindRemark. Stores without an
     * entry send an empty string.
     */
    private HashMap<String, String> remarks;
    /**
     * Keyed by spu id from the delivery-support reply. An absent key counts as enabled in both the
     * view and checkOrder.
     */
    private HashMap<String, Boolean> spuEnabled;

    private CartBuyAdapter adapter;

    /**
     * Starts as an empty model, so the first refreshAddress shows the add-address layout until the
     * address editor returns a result.
     */
    private ModelAddress address = new ModelAddress();

    /**
     * JSON array string last sent to the coupon list request, forwarded unchanged to the coupon
     * picker screen.
     */
    private String attribute = "";
    /**
     * couponId holds coupon ids joined by "_" and drives the amount query. orderCouponId holds the
     * matching getCouponIdeal values in the same order and is sent as discountIds with the order.
     */
    private String couponId = "";
    private String orderCouponId = "";
    /**
     * Amount subtracted from product plus freight in refreshTotals. It is reset to 0 whenever
     * coupons are cleared or the amount query yields nothing usable.
     */
    private double couponDiscount = 0;
    /**
     * Passed to and returned from the coupon picker. It stays true until a picker result says
     * otherwise.
     */
    private boolean superposable = true;

    /**
     * One ModelResult per order returned by the addOrder reply. goToPay groups these by order
     * type.
     */
    private List<ModelResult> orderResults = new ArrayList<>();

    /**
     * Sum of buy counts added while submitOrder builds the request, later sent to payment as the
     * item number.
     */
    private int orderCount = 0;

    /**
     * readArguments must run before findViews, because initViews binds the adapter that
     * readArguments creates and refreshAddress reads the address field.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_shopping_cart_buy_without_login);

        readArguments();

        findViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The address editor and the coupon picker are both opened with request code 18, so the
        // result code tells them apart: 19 carries coupon extras and 25 carries an address JSON
        // string.
        if (requestCode == 18) {
            switch (resultCode) {
                case 19:
                    couponId = data.getStringExtra("couponId");
                    orderCouponId = data.getStringExtra("orderCouponId");
                    superposable = data.getBooleanExtra("superposable", true);
                    // An empty couponId means the user chose no coupon. The discount is cleared
                    // locally without a server call.
                    if (TextUtils.isEmpty(couponId)) {
                        couponDiscount = 0;
                        refreshTotals();
                    } else {
                        try {
                            loadCouponAmount();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 25:
                    try {
                        // The returned address replaces the whole model. refreshAddress then shows
                        // it and starts the member, freight and delivery-support requests for the
                        // new area.
                        address = new ModelAddress(new JSONObject(data.getStringExtra("address")));
                        refreshAddress();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * Parses the spu, sku and count arguments for single-item mode, then creates every state map
     * and the adapter. Creation happens after the try block, so the maps exist even when argument
     * parsing throws.
     */
    private void readArguments() {
        payment = 0;
        extra = "";
        Bundle arguments = getArguments();
        if (arguments != null) {
            try {
                if (arguments.containsKey("spu")) {
                    fromFqzq = arguments.getBoolean("fromFqzq");
                    payment = arguments.getInt("payment");
                    extra = arguments.getString("extra");
                    spu = new ModelSpu(new JSONObject(arguments.getString("spu")));
                    sku = new ModelAttrSku(new JSONObject(arguments.getString("sku")));
                    buyCount = arguments.getInt("buyCount");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        storeItems = new HashMap<>();
        storeIds = new ArrayList<>();
        storeNames = new HashMap<>();
        storePhones = new HashMap<>();
        storeAgencyPhones = new HashMap<>();
        payTypes = new HashMap<>();
        sendTypes = new HashMap<>();
        priceStocks = new HashMap<>();
        freights = new HashMap<>();
        remarks = new HashMap<>();
        spuEnabled = new HashMap<>();
        adapter = new CartBuyAdapter();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A null spu means no single item was passed, so the selected cart rows are used instead.
        if (spu == null) {
            loadCartItems();
        } else {
            loadBuyItem();
        }
        // Brings the scroll view back to the top after the content has been filled.
        scrollView.smoothScrollTo(0,0);
    }

    /**
     * Finds the address views and the list, total and confirm views, then initializes and
     * registers them. It runs from onCreate right after setContentView.
     */
    @Override
    protected void findViews() {
        addressLayout = (LinearLayout) findViewById(R.id.address_consumer);
        addressName = (TextView) findViewById(R.id.address_consumer_name);
        addressPhone = (TextView) findViewById(R.id.address_consumer_phone);
        addressDetail = (TextView) findViewById(R.id.address_consumer_address);
        addAddressLayout = (LinearLayout) findViewById(R.id.address_add);
        productList = (InnerListView) contentView.findViewById(R.id.shopping_cart_buy_product);
        ticketLayout = (LinearLayout) contentView.findViewById(R.id.shopping_cart_total_ticket_layout);
        totalProductView = (TextView) contentView.findViewById(R.id.shopping_cart_total_product);
        totalFreightView = (TextView) contentView.findViewById(R.id.shopping_cart_total_freight);
        totalDiscountView = (TextView) contentView.findViewById(R.id.shopping_cart_total_discount);
        totalMoneyView = (TextView) contentView.findViewById(R.id.shopping_cart_buy_total_money);
        confirmButton = (TextView) contentView.findViewById(R.id.shopping_cart_buy_confirm);
        scrollView = (ScrollView) contentView.findViewById(R.id.shopping_cart_buy_scrollview);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        // With the initial empty address this only toggles the layouts. No requests start until an
        // address with a person name is set.
        refreshAddress();
        productList.setAdapter(adapter);
    }

    @Override
    protected void registerViews() {
        // Both address views open AddressEditFragment with type 1 and request code 18. Only the
        // filled address view also passes the current address JSON.
        addAddressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("type", 1);
                jumpForResult(AddressEditFragment.class.getName(), "编辑收货地址", bundle, 18);
            }
        });

        addressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("address", address.getJsonObject().toString());
                bundle.putInt("type", 1);
                jumpForResult(AddressEditFragment.class.getName(), "编辑收货地址", bundle, 18);
            }
        });

        // The coupon picker gets the last coupon-list attribute and the current selection, and it
        // comes back through onActivityResult with result code 19.
        ticketLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("attribute", attribute);
                bundle.putString("couponId", couponId);
                bundle.putString("orderCouponId", orderCouponId);
                bundle.putBoolean("superposable", superposable);
                jumpForResult(CartCouponFragment.class.getName(), "使用优惠券", bundle, 18);
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A JSONException while parsing item JSON during validation is only printed,
                    // and no order is placed.
                    checkOrder();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The person name decides which layout shows. INVISIBLE rather than GONE keeps the hidden
     * layout's space.
     */
    private void refreshAddress() {
        if (TextUtils.isEmpty(address.getPersonName())) {
            addAddressLayout.setVisibility(View.VISIBLE);
            addressLayout.setVisibility(View.INVISIBLE);
        } else {
            addressLayout.setVisibility(View.VISIBLE);
            addAddressLayout.setVisibility(View.INVISIBLE);
            addressName.setText("收件人：" + address.getPersonName());
            addressPhone.setText(address.getPhone());
            addressDetail.setText(address.getAreaAddress() + address.getDetailedAddress());
            // Passing false keeps the member lookup silent on failure. A successful lookup for a
            // known visitor then loads coupons instead of submitting.
            queryMember(false);
            // Freight and delivery support depend on the area id, so both are requested again
            // whenever the address changes.
            loadFreight();
            loadDistribution();
        }
    }

    /**
     * Groups the cart rows of sku type 1 by agency id. The first row of each agency creates that
     * store's entries, so storeIds follows the order of first appearance. Example: rows for
     * agencies A, B, A give storeIds [A, B], with A holding two items.
     */
    private void loadCartItems() {
        List<CartItem> cartItems = CartDao.getInstance().getSelectedBySkuType(1);
        for (int i = 0; i < cartItems.size(); i++) {
            CartItem cartItem = cartItems.get(i);
            if (!storeItems.containsKey(cartItem.getAgencyId())) {
                storeIds.add(cartItem.getAgencyId());
                storeItems.put(cartItem.getAgencyId(), new ArrayList<CartItem>());
                storeNames.put(cartItem.getAgencyId(), cartItem.getAgencyName());
                storePhones.put(cartItem.getAgencyId(), cartItem.getAgencyNumber());
                storeAgencyPhones.put(cartItem.getAgencyId(), getAgencyPhone(cartItem));
                payTypes.put(cartItem.getAgencyId(), new ModelCartPayType());
                sendTypes.put(cartItem.getAgencyId(), new ModelCartSendType());
            }
            storeItems.get(cartItem.getAgencyId()).add(cartItem);
        }
        adapter.notifyDataSetChanged();
        // Prices are requested at once. Freight waits for an address, because loadFreight needs
        // the area id.
        loadPrices();
    }

    /**
     * Wraps the passed spu and sku in a CartItem that is never written to CartDao. It is marked
     * selected so getProductTotal counts it, and it is then registered with the same per-store
     * setup as the cart rows.
     */
    private void loadBuyItem() {
        CartItem cartItem = new CartItem();
        cartItem.setSelected(true);
        cartItem.setBuyCount(buyCount);
        cartItem.setSkuType(spu.getCommodityType());
        cartItem.setAgencyId(spu.getAgencyId());
        cartItem.setAgencyNumber(spu.getAgencyNo());
        cartItem.setAgencyName(spu.getAgencyName());
        cartItem.setSpuId(spu.getSpuId());
        cartItem.setSpuObject(spu.getJsonObject().toString());
        cartItem.setSkuId(sku.getSkuId());
        cartItem.setSkuObject(sku.getJsonObject().toString());

        if (!storeItems.containsKey(cartItem.getAgencyId())) {
            storeIds.add(cartItem.getAgencyId());
            storeItems.put(cartItem.getAgencyId(), new ArrayList<CartItem>());
            storeNames.put(cartItem.getAgencyId(), cartItem.getAgencyName());
            storePhones.put(cartItem.getAgencyId(), cartItem.getAgencyNumber());
            storeAgencyPhones.put(cartItem.getAgencyId(), getAgencyPhone(cartItem));
            payTypes.put(cartItem.getAgencyId(), new ModelCartPayType());
            sendTypes.put(cartItem.getAgencyId(), new ModelCartSendType());
        }
        storeItems.get(cartItem.getAgencyId()).add(cartItem);
        adapter.notifyDataSetChanged();
        loadPrices();
    }

    /**
     * Reads the agency phone from the spu JSON stored in the item, not from the agency number. It
     * returns "" when parsing fails, which hides the store's call button.
     */
    private String getAgencyPhone(CartItem cartItem) {
        String agencyPhone = "";
        try {
            ModelSpu spu = new ModelSpu(new JSONObject(cartItem.getSpuObject()));
            agencyPhone = spu.getAgencyPhone();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return agencyPhone;
    }

    /**
     * Sums price times buy count over the selected items of one store whose price is known and
     * positive. Example: an item priced 12.5 with count 2 plus an unpriced item gives 25.0.
     */
    private double getProductTotal(String storeId) {
        List<CartItem> cartItems = storeItems.get(storeId);
        double money = 0;
        for (int i = 0; i < cartItems.size(); i++) {
            CartItem cartItem = cartItems.get(i);
            if (cartItem.isSelected()) {
                double price = 0;
                if (priceStocks.containsKey(cartItem.getSkuId())) {
                    price = priceStocks.get(cartItem.getSkuId()).getPrice();
                }
                if (price > 0) {
                    money += price * cartItem.getBuyCount();
                }
            }
        }
        return money;
    }

    private double getFreightFee(String storeId) {
        // Send type 1, or no freight loaded for the store, counts as no freight. Otherwise the
        // freight model's money is used.
        return sendTypes.get(storeId).getType() == 1 || !freights.containsKey(storeId) ? 0 : freights.get(storeId).getMoney();
    }

    /**
     * Recomputes all four amounts from the shared maps over storeIds. Example: products 100,
     * freight 8 and a coupon discount of 10 show a total of 98, with each amount rendered through
     * decimalFormat.
     */
    private void refreshTotals() {
        double productTotal = 0;
        double freightTotal = 0;
        for (int i = 0; i < storeIds.size(); i++) {
            String storeId = storeIds.get(i);
            productTotal += getProductTotal(storeId);
            freightTotal += getFreightFee(storeId);
        }
        totalMoneyView.setText("￥" + decimalFormat.format(productTotal + freightTotal - couponDiscount));
        totalProductView.setText("￥" + decimalFormat.format(productTotal) + "元");
        totalFreightView.setText("￥" + decimalFormat.format(freightTotal) + "元");
        totalDiscountView.setText("-￥" + decimalFormat.format(couponDiscount) + "元");
    }

    /**
     * Checks run in a fixed order and the first failure stops with a message. First the address
     * must have an area id. Then every store needs a freight entry; a missing one closes the whole
     * screen. Then every item needs a known price above 0, stock above 0, and a buy count not
     * exceeding stock. Example: stock 3 with buy count 5 reports that only 3 are left.
     */
    private void checkOrder() throws JSONException {
        if (!TextUtils.isEmpty(address.getAreaId())) {
            boolean disabled = false;
            for (int i = 0; i < storeIds.size(); i++) {
                String storeId = storeIds.get(i);
                if (!freights.containsKey(storeId)) {
                    Notify.show("查询运费失败，请重试");
                    getActivity().finish();
                    return;
                }
                for (CartItem cartItem : storeItems.get(storeId)) {
                    ModelSpu cartItemSpu = new ModelSpu(new JSONObject(cartItem.getSpuObject()));
                    // disabled becomes true once any item's spu is reported as not deliverable and
                    // stays true. Spus missing from spuEnabled leave it unchanged.
                    if (!disabled && spuEnabled.containsKey(cartItemSpu.getSpuId())) {
                        disabled = !spuEnabled.get(cartItemSpu.getSpuId());
                    }
                    if (!priceStocks.containsKey(cartItem.getSkuId())) {
                        Notify.show("商品“" + cartItemSpu.getCommodityName() + "”价格查询失败，暂不能购买");
                        return;
                    }
                    ModelPriceStock priceStock = priceStocks.get(cartItem.getSkuId());
                    double price = priceStock.getPrice();
                    int stock = priceStock.getStock();
                    if (!(price > 0)) {
                        Notify.show("商品“" + cartItemSpu.getCommodityName() + "”价格异常，暂不能购买");
                        return;
                    } else if (stock <= 0) {
                        Notify.show("商品“" + cartItemSpu.getCommodityName() + "”无货，暂不能购买");
                        return;
                    } else if (cartItem.getBuyCount() > stock) {
                        Notify.show("商品“" + cartItemSpu.getCommodityName() + "”库存不足，仅剩" + stock + "件");
                        return;
                    }
                }
            }
            // Out-of-range items do not block the order. The dialog's confirm callback continues
            // exactly like the normal path, and cancel does nothing.
            if (disabled) {
                DoubleButtonDialog dialog = DoubleButtonDialog.newInstance("商品已超出配送范围，请联系商家确认后再下单", "联系商家", "继续下单");
                dialog.setListener(new ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        if (User.getUser().isVisit()) {
                            submitOrder();
                        } else {
                            registerVisitor();
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                dialog.show(getFragmentManager(), null);
            } else {
                // A user that is already a visitor member submits directly. Otherwise
                // registerVisitor runs first, and its follow-up lookup submits the order.
                if (User.getUser().isVisit()) {
                    submitOrder();
                } else {
                    registerVisitor();
                }
            }
        } else {
            Notify.show("请完善收货地址");
        }
    }

    /**
     * canSend comes from the store's freight model and is false when no freight has loaded.
     * Confirming the dialog stores both chosen types, redraws the rows and recomputes totals,
     * since send type 1 drops that store's freight.
     */
    private void showPayTypeDialog(String storeId) {
        boolean canSend = false;
        if (freights.containsKey(storeId)) {
            canSend = freights.get(storeId).isConfigurationFile();
        }
        SendPayDialog dialog = SendPayDialog.newInstance(payTypes.get(storeId), sendTypes.get(storeId), canSend);
        dialog.setConfirmListener(new SendPayDialog.OnSendPayConfirmListener() {
            @Override
            public void onConfirm(ModelCartPayType payType, ModelCartSendType sendType) {
                payTypes.put(storeId, payType);
                sendTypes.put(storeId, sendType);
                adapter.notifyDataSetChanged();
                refreshTotals();
            }
        });
        dialog.show(getFragmentManager(), null);
    }

    /**
     * Reused row views carry an EditText that may still hold a watcher for another store. The tag
     * keeps the current watcher so it can be removed before a new one is added; otherwise one edit
     * would write into several stores' remarks.
     */
    private void bindRemark(final String storeId, final EditText editText) {
        Object oldWatcher = editText.getTag();
        if (oldWatcher instanceof TextWatcher) {
            editText.removeTextChangedListener((TextWatcher) oldWatcher);
        }
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                remarks.put(storeId, s.toString());
            }
        };
        editText.addTextChangedListener(watcher);
        editText.setTag(watcher);
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Puts the cursor after the existing text whenever the field gains focus.
                    editText.setSelection(editText.length());
                }
            }
        });
    }

    /**
     * Inflates a new product row each time the store row is drawn. The price shows "---" until a
     * positive price is known. The not-deliverable label and the delete button appear only when
     * spuEnabled holds false for the spu. If the item JSON fails to parse, the row is returned
     * unfilled.
     */
    private View createProductView(final String storeId, final int index) {
        final CartItem cartItem = storeItems.get(storeId).get(index);
        View view = layoutInflater.inflate(R.layout.item_order_detail_product, null);
        ProductViewHolder holder = new ProductViewHolder(view);
        try {
            ModelSpu cartItemSpu = new ModelSpu(new JSONObject(cartItem.getSpuObject()));
            ModelAttrSku cartItemSku = new ModelAttrSku(new JSONObject(cartItem.getSkuObject()));
            String productName = cartItemSpu.getCommodityName();
            String productAttr = cartItemSku.getValueNames();
            String productImage = cartItemSku.getImage();
            ImageLoader.loadImage(getActivity(), getSmallImageUrl(productImage), holder.image);
            holder.productName.setText(productName);
            holder.productAttr.setText(productAttr + " ×" + cartItem.getBuyCount());
            double price = 0;
            if (priceStocks.containsKey(cartItem.getSkuId())) {
                price = priceStocks.get(cartItem.getSkuId()).getPrice();
            }
            if (price > 0) {
                holder.productPrice.setText("￥" + decimalFormat.format(price));
            } else {
                holder.productPrice.setText("---");
            }

            boolean spuOn = true;
            if (spuEnabled.containsKey(cartItemSpu.getSpuId())) {
                spuOn = spuEnabled.get(cartItemSpu.getSpuId());
            }
            if (spuOn) {
                holder.disableLabel.setVisibility(View.GONE);
                holder.deleteButton.setVisibility(View.GONE);
            } else {
                holder.disableLabel.setVisibility(View.VISIBLE);
                holder.deleteButton.setVisibility(View.VISIBLE);
            }

            // storeId and index are captured when the row is built. Every data change rebuilds the
            // rows, so the index matches the store's current list.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDelete(storeId, index);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * After confirmation the item is removed by index. An emptied store is dropped from storeIds,
     * which every loop iterates, so its remaining map entries are ignored. Removing the last store
     * finishes the activity.
     */
    private void confirmDelete(final String storeId, final int index) {
        DoubleButtonDialog dialog = DoubleButtonDialog.newInstance("是否删除？");
        dialog.setListener(new ConfirmListener() {
            @Override
            public void onConfirm() {
                storeItems.get(storeId).remove(index);
                if (storeItems.get(storeId).isEmpty()) {
                    storeIds.remove(storeId);
                    if (storeIds.isEmpty()) {
                        getActivity().finish();
                        return;
                    }
                }
                adapter.notifyDataSetChanged();
                // Totals changed, so freight is requested again. loadCoupons also clears the
                // current coupon choice and picks a new one.
                loadFreight();
                loadCoupons();
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.show(getFragmentManager(), null);
    }

    /**
     * Asks the server to find or create a member from the address phone, name and full address,
     * with an empty idCard. On success, queryMember(true) loads that member and continues to
     * submitOrder; every other outcome shows the registration failure message.
     */
    private void registerVisitor() {
        RequestParams params = new RequestParams();
        params.setUrl("http://mall.example/api/member/memberManage/member/findOrAddMember");
        params.addParam("machine", Store.getStore().getStoreId());
        params.addParam("phone", address.getPhone());
        params.addParam("realname", address.getPersonName());
        params.addParam("address", address.getAreaAddress() + address.getDetailedAddress());
        params.addParam("idCard", "");
        HttpClient.request(getActivity(), params, new RequestCallback() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage e) {
                Notify.show("用户注册失败，下单失败，请重试！");
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        ResponseResult responseResult = new ResponseResult(new JSONObject(requestMessage.getResult()));
                        if (responseResult.isSuccess()) {
                            queryMember(true);
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Notify.show("用户注册失败，下单失败，请重试！");
            }

            @Override
            protected void onFinish() {
                hideLoading();
            }
        });
    }

    /**
     * Looks up the member by the address phone and installs it as the current user, built with the
     * reply object and 2. isRegister chooses both the follow-up and whether failures are shown.
     * True submits the order, false only reloads coupons. Nothing follows unless the installed
     * user reports isVisit.
     */
    private void queryMember(final boolean isRegister) {
        RequestParams params = new RequestParams();
        params.setUrl("http://mall.example/api/member/memberManage/member/findMemberByPhone");
        params.addParam("machine", Store.getStore().getStoreId());
        params.addParam("phone", address.getPhone());
        HttpClient.request(getActivity(), params, new RequestCallback() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage e) {
                if (isRegister)
                    Notify.show("获取用户信息失败，下单失败，请重试！");
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        ResponseResult responseResult = new ResponseResult(new JSONObject(requestMessage.getResult()));
                        if (responseResult.isSuccess()) {
                            User.setCurrentUser(new User(responseResult.getObject(), 2));
                            if (User.getUser().isVisit()) {
                                if (isRegister) {
                                    submitOrder();
                                } else {
                                    loadCoupons();
                                }
                                return;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (isRegister)
                    Notify.show("获取用户信息失败，下单失败，请重试！");
            }

            @Override
            protected void onFinish() {
                hideLoading();
            }
        });
    }

    /**
     * Builds one order object per store, in storeIds order, each with its own freight, product
     * total, pay and send types, remark and item list. The coupon discount is not subtracted here;
     * the coupons go along as discountIds. Example: a store with products 50 and freight 6 sends
     * freight 6, and both totalAmount and payAmount as 56, each formatted by decimalFormat.
     */
    private void submitOrder() {
        final List<String> skuIds = new ArrayList<>();
        RequestParams params = new RequestParams();
        params.setUrl("http://mall.example/hapi/order/orderManage/action/addOrder");
        params.addParam("customerAccount", User.getUser().getUseraccount());
        params.addParam("customerName", address.getPersonName());
        params.addParam("phone", address.getPhone());
        params.addParam("discountIds", orderCouponId);
        params.addParam("machineCode", "1");
        try {
            JSONArray ps = new JSONArray();
            for (int i = 0; i < storeIds.size(); i++) {
                String storeId = storeIds.get(i);
                List<CartItem> storeCartItems = storeItems.get(storeId);
                JSONObject p = new JSONObject();
                p.put("salesId", Store.getStore().getStoreId());
                p.put("posName", Store.getStore().getStoreName());
                p.put("serviceId", storeId);
                p.put("serviceName", storeNames.get(storeId));
                p.put("addressIds", "");
                p.put("addressId", address.getAreaId());
                p.put("address", address.getAreaAddress() + address.getDetailedAddress());
                p.put("discountAmount", "");
                double freight = getFreightFee(storeId);
                double productMoney = getProductTotal(storeId);
                p.put("freight", decimalFormat.format(freight));
                p.put("totalAmount", decimalFormat.format(productMoney + freight));
                p.put("payAmount", decimalFormat.format(freight + productMoney));
                p.put("paymentType", payTypes.get(storeId).getType());
                p.put("deliveryType", sendTypes.get(storeId).getType());
                p.put("remarks", remarks.containsKey(storeId) ? remarks.get(storeId) : "");

                JSONArray orderItems = new JSONArray();
                int storeCartItemsSize = storeCartItems.size();
                for (int k = 0; k < storeCartItemsSize; k++) {
                    CartItem cartItem = storeCartItems.get(k);
                    JSONObject orderItem = new JSONObject();
                    ModelSpu cartItemSpu = new ModelSpu(new JSONObject(cartItem.getSpuObject()));
                    ModelAttrSku cartItemSku = new ModelAttrSku(new JSONObject(cartItem.getSkuObject()));
                    // Sku ids are collected so that the matching cart rows can be deleted after a
                    // successful order.
                    skuIds.add(cartItemSku.getSkuId());
                    orderItem.put("img", cartItemSku.getImage());
                    orderItem.put("promotionType", cartItemSku.getPromotionType());
                    orderItem.put("name", cartItemSpu.getCommodityName());
                    orderItem.put("attr", cartItemSku.getValueNames());
                    orderItem.put("commedityQuantity", cartItem.getBuyCount());
                    orderCount += cartItem.getBuyCount();
                    // checkOrder has already required a price entry for every sku before this
                    // method is reached, so the lookup finds one.
                    orderItem.put("salesPrice", decimalFormat.format(priceStocks.get(cartItemSku.getSkuId()).getPrice()));
                    orderItem.put("spuId", cartItemSpu.getSpuId());
                    orderItem.put("skuId", cartItemSku.getSkuId());
                    orderItem.put("classValueId", cartItemSpu.getClassId());
                    orderItem.put("cityType", cartItemSpu.getCommodityType());
                    orderItems.put(orderItem);
                }
                p.put("orderItem", orderItems);
                ps.put(p);
            }
            params.addParam("orders", ps.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.request(getActivity(), params, new RequestCallback() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage e) {
                Notify.show("下单失败");
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        ResponseResult responseResult = new ResponseResult(new JSONObject(requestMessage.getResult()));
                        if (responseResult.isSuccess()) {
                            // Each entry of the reply's data list becomes a ModelResult for the
                            // payment step.
                            for (int i = 0; i < responseResult.getDataList().length(); i++) {
                                orderResults.add(new ModelResult(responseResult.getDataList().optJSONObject(i)));
                            }
                            Notify.show("下单成功");
                            // Only cart mode deletes rows, by the collected sku ids. The single
                            // item was never stored in CartDao.
                            if (spu == null) {
                                CartDao.getInstance().deleteBySkuIds(skuIds);
                            }
                            goToPay();
                            return;
                        } else {
                            Notify.show(responseResult.getMessage());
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
     * Groups the returned order numbers by order type and joins each group with commas.
     * numberAndTypes maps each type to its group, and the payment detail joins all groups in
     * HashMap key order. Example: results (1, A1), (2, B7) and (1, A2) give
     * {"1":"A1,A2","2":"B7"}. The total paid is the sum of the server's pay amounts, not the local
     * totals.
     */
    private void goToPay() {
        StringBuilder paymentNumbers = new StringBuilder();
        HashMap<Integer, List<String>> paymentMap = new HashMap<>();
        double payAmount = 0;
        for (int i = 0; i < orderResults.size(); i++) {
            int orderType = orderResults.get(i).getOrderType();
            if (!paymentMap.containsKey(orderType)) {
                paymentMap.put(orderType, new ArrayList<String>());
            }
            paymentMap.get(orderType).add(orderResults.get(i).getOrderNumber());
            payAmount += orderResults.get(i).getPayAmount();
        }
        JSONObject numberAndTypes = new JSONObject();
        try {
            for (int paymentKey : paymentMap.keySet()) {
                List<String> numbers = paymentMap.get(paymentKey);
                StringBuilder numberBuilder = new StringBuilder();
                for (int i = 0; i < numbers.size(); i++) {
                    if (numberBuilder.length() > 0) {
                        numberBuilder.append(",");
                    }
                    numberBuilder.append(numbers.get(i));
                }
                if (paymentNumbers.length() > 0) {
                    paymentNumbers.append(",");
                }
                paymentNumbers.append(numberBuilder.toString());
                numberAndTypes.put(String.valueOf(paymentKey), numberBuilder.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ModelPayData data = new ModelPayData();
        data.setNumber(orderCount);
        data.setPayment(payment);
        data.setExtra(extra);
        data.setPayDetail("支付订单 " + paymentNumbers.toString());
        data.setTotalMoney(payAmount);
        data.setOrderNumberAndTypes(numberAndTypes.toString());
        // Payment is started first and the confirmation screen is then closed.
        payMoney(data, true, fromFqzq);
        getActivity().finish();
    }

    /**
     * Joins the sku ids of every store except the store whose id equals the literal in the check
     * below. Example: stores A [s1, s2] and B [s3] send "s1,s2,s3". With no ids, only the totals
     * are refreshed. A failed request is silent and leaves priceStocks unchanged.
     */
    private void loadPrices() {
        RequestParams params = new RequestParams();
        params.setUrl("http://mall.example/hapi/product/productManage/commodity/findCommodityPriceAndNumber");
        String skuIds = "";
        for (int i = 0; i < storeIds.size(); i++) {
            String storeId = storeIds.get(i);
            if (storeId.equals("云商城")) {
                continue;
            }
            List<CartItem> storeItem = storeItems.get(storeId);
            for (int j = 0; j < storeItem.size(); j++) {
                if (!TextUtils.isEmpty(skuIds)) {
                    skuIds += ",";
                }
                skuIds += storeItem.get(j).getSkuId();
            }
        }
        if (TextUtils.isEmpty(skuIds)) {
            refreshTotals();
        } else {
            params.addParam("skuId", skuIds);
            params.addParam("spId", Store.getStore().getStoreId());
            params.addParam("clientType", "1");
            HttpClient.request(getActivity(), params, new RequestCallback() {
                @Override
                protected void onStart() {
                    showLoading();

                }

                @Override
                protected void onFail(MissionMessage e) {
                }

                @Override
                protected void onSuccess(RequestMessage requestMessage) {
                    if (!TextUtils.isEmpty(requestMessage.getResult())) {
                        try {
                            ResponseResult responseResult = new ResponseResult(new JSONObject(requestMessage.getResult()));
                            if (responseResult.isSuccess()) {
                                for (int i = 0; i < responseResult.getDataList().length(); i++) {
                                    ModelPriceStock priceStock = new ModelPriceStock(responseResult.getDataList().optJSONObject(i));
                                    priceStocks.put(priceStock.getSkuId(), priceStock);
                                }
                                adapter.notifyDataSetChanged();
                                refreshTotals();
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
    }

    /**
     * Clears the coupon choice first, so a failed or empty reply leaves no coupon applied. Each
     * store becomes an attribute string "storeId_total_skuIds_type", where type comes from the
     * store's first item. Example: store S9 with total 30 and skus k1 and k2 of type 1 gives
     * "S9_30_k1,k2_1", if decimalFormat renders 30 that way.
     */
    private void loadCoupons() {
        couponId = "";
        orderCouponId = "";
        couponDiscount = 0;
        RequestParams params = new RequestParams();
        params.setUrl("http://mall.example/hapi/promotion/couponManage/coupon/findAllcoupon");
        params.addParam("spId", Store.getStore().getStoreId());
        params.addParam("memberId", User.getUser().getId());
        JSONArray sids = new JSONArray();
        for (int i = 0; i < storeIds.size(); i++) {
            String s = "";
            s += storeIds.get(i);
            s += "_";
            s += decimalFormat.format(getProductTotal(storeIds.get(i)));
            s += "_";
            List<CartItem> cartItems = storeItems.get(storeIds.get(i));
            for (int j = 0; j < cartItems.size(); j++) {
                if (j > 0) {
                    s += ",";
                }
                s += cartItems.get(j).getSkuId();
            }
            try {
                ModelSpu spu = new ModelSpu(new JSONObject(cartItems.get(0).getSpuObject()));
                s += "_";
                s += spu.getCommodityType();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sids.put(s);
        }
        attribute = sids.toString();
        params.addParam("attribute", attribute);
        HttpClient.request(getActivity(), params, new RequestCallback() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage e) {
                Notify.show("获取数据失败");
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        ResponseResult responseResult = new ResponseResult(new JSONObject(requestMessage.getResult()));
                        if (responseResult.isSuccess()) {
                            int length = responseResult.getDataList().length();
                            if (length > 0) {
                                List<String> ben = new ArrayList<>();
                                ModelCoupon first = null;
                                for (int i = 0; i < length; i++) {
                                    ModelCoupon coupon = new ModelCoupon(responseResult.getDataList().optJSONObject(i));
                                    // Only coupons with isUse 1 are considered. The first usable
                                    // coupon is kept as a fallback. Every overlapping one
                                    // (isOverlap 1) is added once by id, with couponId and
                                    // orderCouponId extended together so their parts stay aligned.
                                    if (coupon.getIsUse() == 1) {
                                        if (first == null) {
                                            first = coupon;
                                        }
                                        if (coupon.getIsOverlap() == 1) {
                                            String bankId = coupon.getId();
                                            if (!ben.contains(bankId)) {
                                                ben.add(bankId);
                                                if (!TextUtils.isEmpty(couponId)) {
                                                    couponId += "_";
                                                    orderCouponId += "_";
                                                }
                                                couponId += bankId;
                                                orderCouponId += coupon.getCouponIdeal();
                                            }
                                        }
                                    }
                                }
                                // When no overlapping coupon was found, the first usable coupon is
                                // chosen alone. Any chosen coupon then triggers the amount query.
                                if (TextUtils.isEmpty(couponId) && first != null) {
                                    couponId = first.getId();
                                    orderCouponId = first.getCouponIdeal();
                                }
                                if (!TextUtils.isEmpty(couponId)) {
                                    loadCouponAmount();
                                }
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
     * Sends one entry per store with its raw product total and each item's sku, class and
     * commodity type, together with the chosen couponId. The reply's message text holds the
     * discount amount. A failed request or an empty or unsuccessful reply resets the discount to 0
     * and refreshes totals.
     */
    private void loadCouponAmount() throws JSONException {
        RequestParams params = new RequestParams();
        params.setUrl("http://mall.example/hapi/promotion/couponManage/coupon/countAmountByCoupon");
        JSONArray attributes = new JSONArray();
        for (int i = 0; i < storeIds.size(); i++) {
            JSONObject attribute = new JSONObject();
            String storeId = storeIds.get(i);
            attribute.put("spId", storeId);
            attribute.put("totalMoney", getProductTotal(storeId));
            JSONArray products = new JSONArray();
            List<CartItem> cartItems = storeItems.get(storeId);
            for (CartItem cartItem : cartItems) {
                JSONObject product = new JSONObject();
                product.put("skuId", cartItem.getSkuId());
                ModelSpu spu = new ModelSpu(new JSONObject(cartItem.getSpuObject()));
                product.put("classId", spu.getClassId());
                product.put("cityType", spu.getCommodityType());
                products.put(product);
            }
            attribute.put("product", products);
            attributes.put(attribute);
        }
        params.addParam("attribute", attributes.toString());
        params.addParam("couponId", couponId);
        params.addParam("salesId", Store.getStore().getStoreId());
        HttpClient.request(getActivity(), params, new RequestCallback() {

            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage e) {
                couponDiscount = 0;
                refreshTotals();
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        ResponseResult responseResult = new ResponseResult(new JSONObject(requestMessage.getResult()));
                        if (responseResult.isSuccess() && !TextUtils.isEmpty(responseResult.getMessage())) {
                            double amount = Double.parseDouble(responseResult.getMessage());
                            // The message "NaN" parses without an exception, so it is checked here
                            // and treated as no discount.
                            if (!Double.isNaN(amount)) {
                                couponDiscount = amount;
                                refreshTotals();
                                return;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                couponDiscount = 0;
                refreshTotals();
            }

            @Override
            protected void onFinish() {
                hideLoading();
            }
        });
    }

    /**
     * Clears all freight, then asks for each store in turn with synchronous requests inside one
     * MissionTask. productNumber lists "spuId_count_price" for priced items only. Example: (p1, 2,
     * 9.9) and (p2, 1, 20) give "p1_2_9.9,p2_1_20". A store with no priced items gets no request
     * and no freight entry, which later makes checkOrder close the screen.
     */
    private void loadFreight() {
        freights.clear();
        MissionTask<Boolean> task = new MissionTask<Boolean>() {
            @Override
            protected Boolean compute() {
                for (int i = 0; i < storeIds.size(); i++) {
                    String storeId = storeIds.get(i);
                    RequestParams params = new RequestParams();
                    params.setUrl("http://mall.example/hapi/order/orderManage/freightTemplate/calculationOfFreight");
                    params.addParam("spid", storeId);
                    params.addParam("areaid", address.getAreaId());
                    List<CartItem> items = storeItems.get(storeId);
                    String numbers = "";
                    for (int j = 0; j < items.size(); j++) {
                        CartItem cartItem = items.get(j);
                        double price = 0;
                        if (priceStocks.containsKey(cartItem.getSkuId())) {
                            price = priceStocks.get(cartItem.getSkuId()).getPrice();
                        }
                        if (price > 0) {
                            if (!TextUtils.isEmpty(numbers)) {
                                numbers += ",";
                            }
                            numbers += cartItem.getSpuId();
                            numbers += "_";
                            numbers += cartItem.getBuyCount();
                            numbers += "_";
                            numbers += decimalFormat.format(price);
                        }
                    }
                    if (!TextUtils.isEmpty(numbers)) {
                        params.addParam("productNumber", numbers);
                        String result = HttpClient.request(params);
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                ResponseResult responseResult = new ResponseResult(new JSONObject(result));
                                if (responseResult.isSuccess()) {
                                    for (int j = 0; j < responseResult.getDataList().length(); j++) {
                                        ModelFreight freight = new ModelFreight(responseResult.getDataList().optJSONObject(j));
                                        // Only freight entries whose service id equals the store
                                        // id being asked about are stored for that store.
                                        if (freight.getServiceId().equals(storeId)) {
                                            freights.put(storeId, freight);
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                return true;
            }
        };
        task.setHandler(new MissionHandler<Boolean>() {
            @Override
            protected void startLoading() {
                showLoading();
            }

            // The results come through the shared freights map instead, so there is nothing to
            // handle here.
            @Override
            protected void handleResult(Boolean processedResult) {
            }

            // The rows and totals are redrawn when loading stops, whether or not any freight
            // arrived.
            @Override
            protected void stopLoading() {
                hideLoading();
                adapter.notifyDataSetChanged();
                refreshTotals();
            }
        });
        HttpClient.request(getActivity(), task);
    }

    /**
     * Sends the area id and the de-duplicated spu ids of all stores. The reply maps spu ids to
     * booleans that are merged into spuEnabled; ids not in the reply keep their old value. It
     * shows no loading indicator, and failures are silent.
     */
    private void loadDistribution() {
        RequestParams params = new RequestParams();
        params.setUrl("http://mall.example/hapi/product/productManage/product/supportDistribution");
        params.addParam("reId", address.getAreaId());
        String spuIds = "";
        int size = storeIds.size();
        for (int i = 0; i < size; i++) {
            List<CartItem> cartItems = storeItems.get(storeIds.get(i));
            int cartItemsSize = cartItems.size();
            for (int j = 0; j < cartItemsSize; j++) {
                // Example: with spuIds "12,3", sid 2 is still added, because splitting yields "12"
                // and "3". On the first item, "" splits to [""], so any non-empty id is added.
                String sid = cartItems.get(j).getSpuId();
                // compare whole ids, not substrings of the joined list
                if (!Arrays.asList(spuIds.split(",")).contains(sid)) {
                    if (!TextUtils.isEmpty(spuIds)) {
                        spuIds += ",";
                    }
                    spuIds += sid;
                }
            }
        }
        params.addParam("spuId", spuIds);
        HttpClient.request(getActivity(), params, new RequestCallback() {
            @Override
            protected void onStart() {
            }

            @Override
            protected void onFail(MissionMessage e) {
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        ResponseResult responseResult = new ResponseResult(new JSONObject(requestMessage.getResult()));
                        if (responseResult.isSuccess()) {
                            JSONObject disableInfo = responseResult.getDataMap();
                            Iterator<String> keys = disableInfo.keys();
                            while (keys.hasNext()) {
                                String spuId = keys.next();
                                spuEnabled.put(spuId, disableInfo.getBoolean(spuId));
                            }
                            adapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onFinish() {
            }
        });
    }

    /**
     * Caches one store row's views in the row's tag, so reused rows skip the lookups.
     */
    class StoreViewHolder {
        private TextView storeName;
        private ImageView callButton;
        private LinearLayout storeList;
        private LinearLayout sendTypeLayout;
        private TextView sendTypeText;
        private EditText remarkEdit;

        public StoreViewHolder(View view) {
            storeName = (TextView) view.findViewById(R.id.item_cart_buy_store_name);
            callButton = (ImageView) view.findViewById(R.id.item_cart_buy_store_call);
            storeList = (LinearLayout) view.findViewById(R.id.item_cart_buy_store_list);
            sendTypeLayout = (LinearLayout) view.findViewById(R.id.item_cart_buy_store_send_type_layout);
            sendTypeText = (TextView) view.findViewById(R.id.item_cart_buy_store_send_type);
            remarkEdit = (EditText) view.findViewById(R.id.item_cart_buy_store_remark);
        }
    }

    /**
     * Built for every product row, since product rows are rebuilt on each draw and never reused.
     */
    class ProductViewHolder {
        private ImageView image;
        private TextView disableLabel;
        private TextView productName;
        private TextView productAttr;
        private TextView productPrice;
        private TextView deleteButton;

        public ProductViewHolder(View view) {
            image = (ImageView) view.findViewById(R.id.item_order_product_image);
            disableLabel = (TextView) view.findViewById(R.id.item_order_product_disable);
            productName = (TextView) view.findViewById(R.id.item_order_product_name);
            productAttr = (TextView) view.findViewById(R.id.item_order_product_attr);
            productPrice = (TextView) view.findViewById(R.id.item_order_product_price);
            deleteButton = (TextView) view.findViewById(R.id.item_order_product_delete);
        }
    }

    /**
     * Shows one row per entry in storeIds. Each draw rebuilds the product rows and rebinds the
     * listeners, so any change to the shared maps shows after notifyDataSetChanged.
     */
    class CartBuyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return storeIds.size();
        }

        @Override
        public Object getItem(int position) {
            return storeIds.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            StoreViewHolder holder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_shopping_cart_buy_store, null);
                holder = new StoreViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (StoreViewHolder) convertView.getTag();
            }
            final String storeId = storeIds.get(position);
            holder.storeName.setText(storeNames.get(storeIds.get(position)));
            String phone = storeAgencyPhones.get(storeId);
            holder.callButton.setVisibility(TextUtils.isEmpty(phone) ? View.GONE : View.VISIBLE);
            final List<CartItem> products = storeItems.get(storeIds.get(position));
            // Reused rows still hold the previous store's products, so they are cleared before the
            // current ones are added.
            holder.storeList.removeAllViews();
            for (int i = 0; i < products.size(); i++) {
                holder.storeList.addView(createProductView(storeId, i));
            }

            // Send type 1 shows a fixed label. Otherwise the freight amount is shown, which is 0
            // until loadFreight has stored one for the store.
            if (sendTypes.get(storeId).getType() == 1) {
                holder.sendTypeText.setText("门店自提");
            } else {
                double freight = 0;
                if (freights.containsKey(storeId)) {
                    freight = freights.get(storeId).getMoney();
                }
                holder.sendTypeText.setText("快递" + decimalFormat.format(freight) + "元");
            }

            // One listener serves the call button and the send type layout, told apart by view id,
            // both tied to this row's storeId.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.item_cart_buy_store_call:
                            AppUtils.callPhone(getContext(), storeAgencyPhones.get(storeId));
                            break;
                        case R.id.item_cart_buy_store_send_type_layout:
                            showPayTypeDialog(storeId);
                            break;
                    }
                }
            };
            holder.callButton.setOnClickListener(listener);
            holder.sendTypeLayout.setOnClickListener(listener);
            // Rebinding on every draw moves the remark watcher to the store this reused row now
            // shows.
            bindRemark(storeId, holder.remarkEdit);
            return convertView;
        }
    }
}
