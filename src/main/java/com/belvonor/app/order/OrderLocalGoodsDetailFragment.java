/*
 * Shows one order's details, fetched from the server by order number, and lets the buyer pay for a
 * new order or confirm receipt of a shipped one. init reads the order number from the arguments in
 * onCreate, and every onResume reloads the order. Each reload replaces the shared orderDetail
 * model, then redraws the text fields, the product adapter and the action buttons from it.
 * Confirming receipt reloads the order on success. Leaving by the back button or back key finishes
 * the host activity with result 19 and the paySuccess flag.
 */
package com.belvonor.app.order;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvonor.app.dialog.DoubleButtonDialog;
import com.belvonor.app.dialog.OnDialogOperateListener;
import com.belvonor.app.order.model.ModelOrderDetail;
import com.belvonor.app.tool.JsonResponse;
import com.belvonor.controller.mission.MissionController;
import com.belvonor.controller.mission.MissionMessage;
import com.belvonor.controller.mission.Request;
import com.belvonor.controller.mission.RequestListener;
import com.belvonor.controller.mission.RequestMessage;
import com.belvonor.yitian.gogo.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.BaseNotifyFragment;
import obvara.consumer.base.OnKeyDownListener;
import obvara.consumer.tools.ScreenUtil;
import obvara.consumer.view.InnerListView;
import obvara.consumer.view.Notify;

public class OrderLocalGoodsDetailFragment extends BaseNotifyFragment {

    /**
     * Starts as an empty model so the adapter and click handlers have an object before the first
     * response arrives. Each successful fetch replaces it with a new instance, which
     * ProductAdapter and the handlers then read directly.
     */
    private ModelOrderDetail orderDetail = new ModelOrderDetail();

    private TextView orderInfoTextView;
    private TextView consumerNameTextView;
    private TextView consumerPhoneTextView;
    private TextView consumerAddressTextView;
    private TextView serviceNameTextView;
    private InnerListView productListView;
    /**
     * Created with the fragment and bound to the list in initViews; it holds no data of its own.
     */
    private ProductAdapter productAdapter = new ProductAdapter();
    private TextView freightTextView;
    private TextView totalMoneyTextView;
    private LinearLayout sendInfoLayout;
    private TextView sendInfoTextView;
    private ImageView callButton;
    private LinearLayout manageLayout;

    /**
     * Stays empty if the arguments carry no order number, and the request is then sent with an
     * empty value.
     */
    private String orderNumber = "";

    /**
     * Set only from a payment result in onActivityResult and handed back to the caller by
     * backToList; it stays false if the user leaves without such a result.
     */
    boolean paySuccess = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        // findViews looks its views up in contentView, so it comes after setContentView.
        setContentView(R.layout.fragment_order_local_goods_detail);
        findViews();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(OrderLocalGoodsDetailFragment.class.getName());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(OrderLocalGoodsDetailFragment.class.getName());
        // Fetching here rather than in onCreate reloads the order each time the screen returns to
        // the foreground, for example after a payment screen closes, so the shown state and
        // buttons follow the server.
        getOrderDetail();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 18 paired with result code 19 is read; any other result is ignored,
        // and a missing extra counts as false.
        if (requestCode == 18 && resultCode == 19) {
            paySuccess = data.getBooleanExtra("paySuccess", false);
        }
    }

    private void init() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The containsKey check keeps the empty default when no order number was passed.
            if (bundle.containsKey("orderNumber")) {
                orderNumber = bundle.getString("orderNumber");
            }
        }
    }

    @Override
    protected void findViews() {
        orderInfoTextView = (TextView) contentView.findViewById(R.id.order_detail_info);
        consumerNameTextView = (TextView) contentView.findViewById(R.id.order_detail_consumer_name);
        consumerPhoneTextView = (TextView) contentView.findViewById(R.id.order_detail_consumer_phone);
        consumerAddressTextView = (TextView) contentView.findViewById(R.id.order_detail_consumer_address);
        serviceNameTextView = (TextView) contentView.findViewById(R.id.order_detail_service_name);
        productListView = (InnerListView) contentView.findViewById(R.id.order_detail_products);
        freightTextView = (TextView) contentView.findViewById(R.id.order_detail_freight);
        totalMoneyTextView = (TextView) contentView.findViewById(R.id.order_detail_total_money);
        sendInfoLayout = (LinearLayout) contentView.findViewById(R.id.order_detail_send);
        sendInfoTextView = (TextView) contentView.findViewById(R.id.order_detail_send_info);
        callButton = (ImageView) contentView.findViewById(R.id.order_detail_send_call);
        manageLayout = (LinearLayout) contentView.findViewById(R.id.order_detail_manage);
        // initViews and registerViews run only after every view above is bound, since both use
        // them.
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        productListView.setAdapter(productAdapter);
    }

    @Override
    protected void registerViews() {
        onBackButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToList();
            }
        });

        // Makes the hardware back key take the same path as the on-screen back button. Returning
        // true for the back key marks it consumed; any other key returns false and is left to the
        // activity.
        getContainerActivity().setOnKeyDownListener(new OnKeyDownListener() {
            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                boolean OnKeyDowned = false;
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    backToList();
                    OnKeyDowned = true;
                }
                return OnKeyDowned;
            }
        });

        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prefers getPosPhone and falls back to getPosZuoJi; with neither set, a toast is
                // shown instead of opening the dialer.
                String phoneNumber = "";
                if (!TextUtils.isEmpty(orderDetail.getPosPhone())) {
                    phoneNumber = orderDetail.getPosPhone();
                } else if (!TextUtils.isEmpty(orderDetail.getPosZuoJi())) {
                    phoneNumber = orderDetail.getPosZuoJi();
                }
                if (!TextUtils.isEmpty(phoneNumber)) {
                    // ACTION_DIAL opens the dialer with the number filled in but does not place
                    // the call.
                    Intent intent = new Intent("android.intent.action.DIAL");
                    Uri data = Uri.parse("tel:" + phoneNumber);
                    intent.setData(data);
                    startActivity(intent);
                } else {
                    Notify.show("无联系电话");
                }
            }
        });
    }

    private void showOrderDetail() {
        // Four labeled lines for the info block; the sale time goes through the base class's
        // simpleDateFormat.
        String orderNumberString = "订单编号:" + orderDetail.getOnumber();
        String orderStateString = "订单状态:" + orderDetail.getOtype();
        String orderSellTime = "下单时间:" + simpleDateFormat.format(orderDetail.getSellTime());
        String orderPayType = "支付方式:" + orderDetail.getPaymentType();
        orderInfoTextView.setText(orderNumberString + "\n" + orderStateString + "\n" + orderSellTime + "\n" + orderPayType);
        StringBuilder sendInfo = new StringBuilder();
        sendInfo.append("配送方式:" + orderDetail.getDeliveryType());
        // The store name follows the delivery type in parentheses. The contact line then uses the
        // same phone precedence as the call button, and with no number the label is left bare.
        sendInfo.append("(" + orderDetail.getPosName() + ")");
        sendInfo.append("\n");
        sendInfo.append("联系方式:");
        if (!TextUtils.isEmpty(orderDetail.getPosPhone())) {
            sendInfo.append(orderDetail.getPosPhone());
        } else if (!TextUtils.isEmpty(orderDetail.getPosZuoJi())) {
            sendInfo.append(orderDetail.getPosZuoJi());
        }
        sendInfoTextView.setText(sendInfo.toString());
        consumerNameTextView.setText("收件人:" + orderDetail.getCustomerName());
        consumerPhoneTextView.setText(orderDetail.getPhone());
        // Falls back to getZqAddress. If both addresses are empty, the view keeps whatever text it
        // already had, such as from an earlier load.
        if (!TextUtils.isEmpty(orderDetail.getAddress())) {
            consumerAddressTextView.setText(orderDetail.getAddress());
        } else if (!TextUtils.isEmpty(orderDetail.getZqAddress())) {
            consumerAddressTextView.setText(orderDetail.getZqAddress());
        }
        serviceNameTextView.setText(orderDetail.getPosName());
        // Freight and total are formatted with the base class's decimalFormat after a yuan sign.
        freightTextView.setText("￥" + decimalFormat.format(orderDetail.getFreight()));
        totalMoneyTextView.setText("￥" + decimalFormat.format(orderDetail.getOrderPrice()));
        // The adapter reads orderDetail when it draws, so this refresh picks up the product list
        // of the model just assigned.
        productAdapter.notifyDataSetChanged();
        initManageLayout();
    }

    private void initManageLayout() {
        // Cleared on every call because showOrderDetail runs after each fetch; without this, every
        // reload would add another button.
        manageLayout.removeAllViews();
        manageLayout.setVisibility(View.VISIBLE);
        // Only two states get an action. A new order gets a pay button, a shipped order gets a
        // confirm-receipt button, and any other state hides the bar.
        if (orderDetail.getOtype().equals("新订单")) {
            manageLayout.addView(newManageButton("去支付", R.drawable.button_buy, R.color.white, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pay();
                }
            }));
        } else if (orderDetail.getOtype().equals("已发货")) {
            manageLayout.addView(newManageButton("确认收货", R.drawable.button_buy, R.color.white, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    receive();
                }
            }));
        } else {
            manageLayout.setVisibility(View.GONE);
        }
    }

    private void receive() {
        // The receipt update is sent only after the user confirms in the two-button dialog;
        // cancelling does nothing.
        DoubleButtonDialog doubleButtonDialog = DoubleButtonDialog.newInstance("确认已经收到此订单中的货物了吗？");
        doubleButtonDialog.setOnDialogOperateListener(new OnDialogOperateListener() {
            @Override
            public void onConfirm() {
                receiveOrder();
            }

            @Override
            public void onCancel() {

            }
        });
        doubleButtonDialog.show(getFragmentManager(), null);
    }

    private void pay() {
        // The order number goes in twice, once inside the display text and once as its own
        // argument, with the order price after it.
        payMoney(3, "支付订单 " + orderDetail.getOnumber(), orderDetail.getOnumber(), orderDetail.getOrderPrice());
    }

    /**
     * Builds a TextView styled as a button: wrap-content width with a 72dp minimum, full parent
     * height, 4dp margins on each side, 8dp side padding and centered 12dp text. dip2px turns each
     * dp value into pixels, and textcolory is a color resource id resolved here.
     */
    private TextView newManageButton(String string, int backgroundId, int textcolory,
                                     View.OnClickListener onClickListener) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(ScreenUtil.dip2px(4), ScreenUtil.dip2px(4), ScreenUtil.dip2px(4), ScreenUtil.dip2px(4));
        TextView button = new TextView(getActivity());
        button.setLayoutParams(layoutParams);
        button.setPadding(ScreenUtil.dip2px(8), 0, ScreenUtil.dip2px(8), 0);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        button.setMinWidth(ScreenUtil.dip2px(72));
        button.setBackgroundResource(backgroundId);
        button.setTextColor(getResources().getColor(textcolory));
        button.setOnClickListener(onClickListener);
        button.setText(string);
        return button;
    }

    private void backToList() {
        // Result code 19 is the same code onActivityResult looks for. The whole host activity is
        // then closed rather than only this fragment.
        Intent intent = new Intent();
        intent.putExtra("paySuccess", paySuccess);
        getActivity().setResult(19, intent);
        getActivity().finish();
    }

    // 网络请求
    private void getOrderDetail() {
        // On a non-empty body whose JsonResponse reports success, the data map becomes a fresh
        // ModelOrderDetail and the screen is redrawn. An empty body, an unsuccessful response or a
        // JSON error leaves the previous model and views as they were, with no message.
        Request request = new Request();
        request.setUrl("https://api.store.example/api/product/findSalesRankings/CloudMallOrderSerachApi/findByOrderNumber");
        request.addRequestParam("orderNumber", orderNumber);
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
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        JsonResponse jsonResponse = new JsonResponse(new JSONObject(requestMessage.getResult()));
                        if (jsonResponse.isSuccess()) {
                            orderDetail = new ModelOrderDetail(jsonResponse.getDataMap());
                            showOrderDetail();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onFinish() {
                // Pairs with showLoading in onStart.
                hideLoading();
            }
        });
    }

    private void receiveOrder() {
        Request request = new Request();
        // Uses the order number of the loaded model. The confirm-receipt button that leads here is
        // built only after a fetch has filled orderDetail.
        request.setUrl("https://api.store.example/api/localEBusiness/retail/orderManager/updateRetailOMState");
        request.addRequestParam("retailOrderNumber", orderDetail.getOnumber());
        request.addRequestParam("retailState", "已收货");
        MissionController.startRequestMission(getActivity(), request, new RequestListener() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                Notify.show(missionMessage.getMessage());
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        JSONObject jsonObject = new JSONObject(requestMessage.getResult());
                        // This reply is read as raw JSON with state and message fields rather than
                        // through JsonResponse. On SUCCESS the order is fetched again, so the
                        // redrawn state and buttons come from the server. A missing field raises
                        // JSONException, which is caught below.
                        if (jsonObject.getString("state").equalsIgnoreCase("SUCCESS")) {
                            getOrderDetail();
                        } else {
                            Notify.show(jsonObject.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // An empty body gets a fixed failure toast, unlike the fetch, which stays
                    // silent.
                    Notify.show("确认收货失败");
                }
            }

            @Override
            protected void onFinish() {
                hideLoading();
            }
        });
    }

    /**
     * Serves the products of whatever orderDetail holds at the moment. As an inner class it reads
     * that field on every call, so replacing the model and calling notifyDataSetChanged is enough
     * to show a new list. Item ids are just positions.
     */
    class ProductAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return orderDetail.getProducts().size();
        }

        @Override
        public Object getItem(int position) {
            return orderDetail.getProducts().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh holder is made on each call but replaced by the tagged one when a row is
            // recycled. Only new rows inflate the layout and look up their child views.
            ViewHolder viewHolder = new ViewHolder();
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_order_detail_product, null);
                viewHolder.productImageView = (ImageView) convertView.findViewById(R.id.item_order_product_image);
                viewHolder.productNameTextView = (TextView) convertView.findViewById(R.id.item_order_product_name);
                viewHolder.productAttrTextView = (TextView) convertView.findViewById(R.id.item_order_product_attr);
                viewHolder.productPriceTextView = (TextView) convertView.findViewById(R.id.item_order_product_price);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // pimage goes through the base class's getSmallImageUrl before ImageLoader loads it
            // into the row's image view.
            ImageLoader.getInstance().displayImage(
                    getSmallImageUrl(orderDetail.getProducts().get(position).getPimage()),
                    viewHolder.productImageView);
            viewHolder.productNameTextView.setText(orderDetail.getProducts().get(position)
                    .getPname());
            // Attribute and quantity share one line; for example, pattr "Red" with pnum 2 reads
            // "Red ×2".
            viewHolder.productAttrTextView.setText(orderDetail.getProducts().get(position)
                    .getPattr()
                    + " ×" + orderDetail.getProducts().get(position).getPnum());
            viewHolder.productPriceTextView.setText("￥"
                    + decimalFormat.format(orderDetail.getProducts().get(position).getPprice()));
            return convertView;
        }

        /**
         * Keeps a row's four child views in its tag so recycled rows skip the findViewById
         * lookups.
         */
        class ViewHolder {
            private ImageView productImageView;
            private TextView productNameTextView;
            private TextView productAttrTextView;
            private TextView productPriceTextView;
        }
    }

}
