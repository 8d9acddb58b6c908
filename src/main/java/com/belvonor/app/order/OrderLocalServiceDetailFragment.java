/*
 * Shows one local-service order, fetched by its order number, and lets the user pay for it or
 * confirm receipt. onCreate reads the order number from the arguments, inflates the layout and
 * binds the views. Every onResume fetches the order again through getOrderDetail; a successful
 * reply replaces orderDetail and calls showOrderDetail, which fills the text views, refreshes the
 * product list and rebuilds the action buttons for the current status. Confirming receipt posts a
 * status change and fetches the order again on success. paySuccess is set from onActivityResult
 * and handed back to the calling activity when the user leaves with the back button or the back
 * key.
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

public class OrderLocalServiceDetailFragment extends BaseNotifyFragment {

    private TextView orderInfoTextView;
    private TextView consumerNameTextView;
    private TextView consumerPhoneTextView;
    private TextView consumerAddressTextView;
    private TextView serviceNameTextView;
    private InnerListView productListView;
    private TextView freightTextView;
    private TextView totalMoneyTextView;
    private LinearLayout sendInfoLayout;
    private TextView sendInfoTextView;
    private ImageView callButton;
    private LinearLayout manageLayout;

    /**
     * Starts as a default-constructed model rather than null. Each successful fetch replaces the
     * whole object. ProductAdapter reads through this field on every call, so it sees the new
     * instance once notifyDataSetChanged runs.
     */
    private ModelOrderDetail orderDetail = new ModelOrderDetail();
    private ProductAdapter productAdapter = new ProductAdapter();

    /**
     * Stays empty when the arguments carry no order number, and is then sent unchanged as the
     * request parameter.
     */
    private String orderNumber = "";

    /**
     * Written only by onActivityResult and read only by backToList, which passes it back to the
     * caller.
     */
    boolean paySuccess = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init runs before the views are bound, so orderNumber is already set when onResume
        // triggers the first fetch. findViews must come after setContentView because it looks the
        // views up in contentView.
        super.onCreate(savedInstanceState);
        init();
        setContentView(R.layout.fragment_order_local_goods_detail);
        findViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(OrderLocalServiceDetailFragment.class.getName());
        // The order is fetched again on every resume, so coming back from another screen, such as
        // payment, shows the current status and buttons.
        getOrderDetail();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(OrderLocalServiceDetailFragment.class.getName());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only the pair 18/19 is handled. Any other result leaves paySuccess at its earlier value.
        if (requestCode == 18 && resultCode == 19) {
            paySuccess = intent.getBooleanExtra("paySuccess", false);
        }
    }

    private void init() {
        Bundle bundle = getArguments();
        if (bundle != null) {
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
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        productListView.setAdapter(productAdapter);
    }

    @Override
    protected void registerViews() {
        // The on-screen back button and the hardware back key both go through backToList, so the
        // caller always gets the paySuccess result.
        onBackButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backToList();
            }
        });
        getContainerActivity().setOnKeyDownListener(new OnKeyDownListener() {
            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                boolean result = false;
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    // Only the back key is consumed. Returning false for other keys lets the host
                    // activity handle them as usual.
                    result = true;
                    backToList();
                }
                return result;
            }
        });
        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The mobile number from getPosPhone takes priority and getPosZuoJi is the
                // fallback. If both are empty, a notice is shown instead. ACTION_DIAL only opens
                // the dialer with the number filled in; it does not place the call.
                String phoneNumber = "";
                if (!TextUtils.isEmpty(orderDetail.getPosPhone())) {
                    phoneNumber = orderDetail.getPosPhone();
                } else if (!TextUtils.isEmpty(orderDetail.getPosZuoJi())) {
                    phoneNumber = orderDetail.getPosZuoJi();
                }
                if (!TextUtils.isEmpty(phoneNumber)) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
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
        // Builds the multi-line order summary: number, status, order time formatted with the
        // inherited simpleDateFormat, payment method and delivery method.
        StringBuilder orderInfoBuilder = new StringBuilder();
        orderInfoBuilder.append("订单编号:" + orderDetail.getOnumber());
        orderInfoBuilder.append("\n");
        orderInfoBuilder.append("订单状态:" + orderDetail.getOtype());
        orderInfoBuilder.append("\n");
        orderInfoBuilder.append("下单时间:" + simpleDateFormat.format(orderDetail.getSellTime()));
        orderInfoBuilder.append("\n");
        String pType = orderDetail.getPaymentType();
        // The payment codes "1" and "2" are swapped for readable labels. Any other value is shown
        // as it came from the server.
        if (pType.equals("1")) {
            pType = "货到付款";
        } else if (pType.equals("2")) {
            pType = "在线支付";
        }
        orderInfoBuilder.append("支付方式:" + pType);
        orderInfoBuilder.append("\n");
        orderInfoBuilder.append("配送方式:" + orderDetail.getDeliveryType());
        orderInfoTextView.setText(orderInfoBuilder.toString());
        StringBuilder sendInfoBuilder = new StringBuilder();
        sendInfoBuilder.append("配送方式:" + orderDetail.getDeliveryType());
        sendInfoBuilder.append("(" + orderDetail.getPosName() + ")");
        sendInfoBuilder.append("\n");
        sendInfoBuilder.append("联系方式:");
        // Uses the same priority as the call button, so the number shown is the one that gets
        // dialed. If both are empty, the line ends right after its label.
        if (!TextUtils.isEmpty(orderDetail.getPosPhone())) {
            sendInfoBuilder.append(orderDetail.getPosPhone());
        } else if (!TextUtils.isEmpty(orderDetail.getPosZuoJi())) {
            sendInfoBuilder.append(orderDetail.getPosZuoJi());
        }
        sendInfoTextView.setText(sendInfoBuilder.toString());
        consumerNameTextView.setText("收件人:" + orderDetail.getCustomerName());
        consumerPhoneTextView.setText(orderDetail.getPhone());
        consumerAddressTextView.setText(orderDetail.getAddress());
        serviceNameTextView.setText(orderDetail.getPosName());
        // Freight and total are formatted with the inherited decimalFormat and get a yuan sign in
        // front.
        freightTextView.setText("￥" + decimalFormat.format(orderDetail.getFreight()));
        totalMoneyTextView.setText("￥" + decimalFormat.format(orderDetail.getOrderPrice()));
        // Needed because the adapter reads orderDetail directly; without it the list would keep
        // showing the previous order's products.
        productAdapter.notifyDataSetChanged();
        initManageLayout();
    }

    private void initManageLayout() {
        // Clears the old buttons first. The layout is rebuilt after every fetch, and without this
        // each resume or receipt confirmation would add another copy.
        manageLayout.removeAllViews();
        manageLayout.setVisibility(View.VISIBLE);
        // Compares the status text exactly. A new order gets a pay button, a shipped order gets a
        // confirm-receipt button, and any other status hides the whole bar.
        if (orderDetail.getOtype().equals("新订单")) {
            manageLayout.addView(newManageButton("去支付", R.drawable.button_buy, R.color.white, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pay();
                }
            }));
        } else if (orderDetail.getOtype().equals("已发货")) {
            manageLayout.addView(newManageButton("确认收货", R.drawable.button_buy, R.color.white, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    receive();
                }
            }));
        } else {
            manageLayout.setVisibility(View.GONE);
        }
    }

    private void receive() {
        // Asks for confirmation before changing the order. Only onConfirm sends the request;
        // cancelling does nothing.
        DoubleButtonDialog buttonDialog = DoubleButtonDialog.newInstance("确认已经收到此订单中的货物了吗？");
        buttonDialog.setOnDialogOperateListener(new OnDialogOperateListener() {
            @Override
            public void onConfirm() {
                receiveOrder();
            }

            @Override
            public void onCancel() {

            }
        });
        buttonDialog.show(getFragmentManager(), null);
    }

    private void pay() {
        // Passes 4, a title made of a fixed prefix plus the order number, the order number itself
        // and the order price to the inherited payMoney.
        payMoney(4, "支付订单 " + orderDetail.getOnumber(), orderDetail.getOnumber(), orderDetail.getOrderPrice());
    }

    /**
     * Builds one action button as a TextView. It has 4dp margins, 8dp horizontal padding, a 72dp
     * minimum width and 12dp text, and fills the layout's height. textColor is a color resource
     * id, resolved through getResources.
     */
    private TextView newManageButton(String text, int background, int textColor, View.OnClickListener onClickListener) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(ScreenUtil.dip2px(4), ScreenUtil.dip2px(4), ScreenUtil.dip2px(4), ScreenUtil.dip2px(4));
        TextView textView = new TextView(getActivity());
        textView.setLayoutParams(layoutParams);
        textView.setPadding(ScreenUtil.dip2px(8), 0, ScreenUtil.dip2px(8), 0);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        textView.setMinWidth(ScreenUtil.dip2px(72));
        textView.setBackgroundResource(background);
        textView.setTextColor(getResources().getColor(textColor));
        textView.setOnClickListener(onClickListener);
        textView.setText(text);
        return textView;
    }

    private void backToList() {
        // Always sets result 19, whether or not a payment happened, carrying the current
        // paySuccess, and then finishes the host activity.
        Intent intent = new Intent();
        intent.putExtra("paySuccess", paySuccess);
        getActivity().setResult(19, intent);
        getActivity().finish();
    }

    private void getOrderDetail() {
        // Loading is shown in onStart and hidden in onFinish. The screen changes only when the
        // reply is non-empty, parses as JSON and JsonResponse reports success. A failed request or
        // a parse error leaves the previous orderDetail and display as they were.
        Request request = new Request();
        request.setUrl("http://api.shop.example/api/product/findSalesRankings/CloudMallOrderSerachApi/findByOrderNumber");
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
                            // A new model is built from the data map before rendering, so
                            // showOrderDetail and the adapter both read the fresh order.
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
                hideLoading();
            }
        });
    }

    private void receiveOrder() {
        // Sends the current order number under localOrderNumber, together with a fixed target
        // state.
        Request request = new Request();
        request.setUrl("http://api.shop.example/api/localService/orderManage/localOrder/updateLocalOrder");
        request.addRequestParam("localOrderNumber", orderDetail.getOnumber());
        request.addRequestParam("orderState", "已收货");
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
                        JSONObject jsonObject = new JSONObject(requestMessage.getResult());
                        // Fetches the order again only when the reply's state field equals
                        // SUCCESS, ignoring case. Fetching again changes the status, which makes
                        // initManageLayout drop the confirm button. If the reply has no state
                        // field, getString throws a JSONException, which is caught and printed.
                        if (jsonObject.getString("state").equalsIgnoreCase("SUCCESS")) {
                            getOrderDetail();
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
     * Reads the product list from the current orderDetail on every call and keeps no copy of its
     * own, so it depends on notifyDataSetChanged after each replacement.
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
            // The row position serves as the id, since the products carry no id used here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = new ViewHolder();
            if (convertView == null) {
                // New rows are inflated without a parent, and their child views are stored in a
                // ViewHolder set as the tag. Recycled rows get their holder back from the tag.
                convertView = layoutInflater.inflate(R.layout.item_order_detail_product, null);
                viewHolder.productImageView = (ImageView) convertView.findViewById(R.id.item_order_product_image);
                viewHolder.productNameTextView = (TextView) convertView.findViewById(R.id.item_order_product_name);
                viewHolder.productAttrTextView = (TextView) convertView.findViewById(R.id.item_order_product_attr);
                viewHolder.productPriceTextView = (TextView) convertView.findViewById(R.id.item_order_product_price);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The product image is loaded asynchronously through the shared ImageLoader, using the
            // small-image URL derived by the inherited getSmallImageUrl.
            ImageLoader.getInstance().displayImage(getSmallImageUrl(orderDetail.getProducts().get(position).getPimage()), viewHolder.productImageView);
            viewHolder.productNameTextView.setText(orderDetail.getProducts().get(position).getPname());
            // Shows the attribute text followed by the quantity. For example, attribute "Red" and
            // quantity 2 display as "Red ×2".
            viewHolder.productAttrTextView.setText(orderDetail.getProducts().get(position).getPattr() + " ×" + orderDetail.getProducts().get(position).getPnum());
            viewHolder.productPriceTextView.setText("￥" + decimalFormat.format(orderDetail.getProducts().get(position).getPprice()));
            return convertView;
        }

        /**
         * Caches the four child views of one row so that recycled rows skip the findViewById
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
