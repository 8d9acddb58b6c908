/*
 * Shows one mall order's details, fetched from the server by the order number passed in the
 * fragment arguments and fetched again on every resume. A successful response replaces
 * orderDetail; showOrderDetail then fills the text views, refreshes ProductAdapter (which reads
 * orderDetail live) and rebuilds the status-dependent buttons. Those buttons either start payment
 * or confirm receipt, and a confirmed receipt reloads the order. Per-product rows link to
 * logistics and return screens. Both the back button and the hardware back key return the
 * paySuccess flag to the caller with result code 19 and finish the hosting activity.
 */
package com.belvonor.app.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvonor.app.dialog.DoubleButtonDialog;
import com.belvonor.app.dialog.OnDialogOperateListener;
import com.belvonor.app.order.model.ModelOrderDetail;
import com.belvonor.app.order.model.ModelOrderDetailProduct;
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
import obvara.consumer.suning.area.SuningCancelFragment;
import obvara.consumer.suning.area.SuningRefundFragment;
import obvara.consumer.suning.ui.SuningOrderWuliuFragment;
import obvara.consumer.tools.ScreenUtil;
import obvara.consumer.view.InnerListView;
import obvara.consumer.view.Notify;

/**
 * Detail screen for one order; relies on the base fragment for contentView, layoutInflater, the
 * shared date and decimal formatters, loading indicators and the jump/payMoney helpers.
 */
public class OrderSuningDetailFragment extends BaseNotifyFragment {

    private TextView orderInfoTextView;
    private TextView consumerNameTextView;
    private TextView consumerPhoneTextView;
    private TextView consumerAddressTextView;
    private TextView serviceNameTextView;
    private InnerListView productListView;
    private TextView freightTextView;
    private TextView totalMoneyTextView;
    private LinearLayout manageLayout;

    /**
     * Starts as an empty model so the adapter and views have an object before the first response
     * arrives; each successful fetch replaces it wholesale.
     */
    private ModelOrderDetail orderDetail = new ModelOrderDetail();

    /**
     * Created with the fragment and attached to the product list in initViews; it reads
     * orderDetail at bind time, so it needs no data of its own.
     */
    private ProductAdapter productAdapter = new ProductAdapter();

    /**
     * Empty until init copies the "orderNumber" argument; getOrderDetail sends whatever value is
     * here.
     */
    private String orderNumber = "";

    /**
     * Set only by onActivityResult and handed back to the caller by backToList.
     */
    boolean paySuccess = false;

    /**
     * init must run before the first fetch so orderNumber is set, and setContentView must run
     * before findViews because findViews looks up views in contentView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        setContentView(R.layout.fragment_order_yitian_detail);
        findViews();
    }

    /**
     * Fetching here rather than in onCreate means the order is reloaded each time the screen comes
     * back, for example after the logistics or return screens it opens.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(OrderSuningDetailFragment.class.getName());
        getOrderDetail();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(OrderSuningDetailFragment.class.getName());
    }

    /**
     * Only request code 18 with result code 19 updates the flag; other results leave paySuccess
     * unchanged, so an earlier true value is kept.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 18 && resultCode == 19) {
            paySuccess = data.getBooleanExtra("paySuccess", false);
        }
    }

    /**
     * A missing bundle or key leaves orderNumber as the empty string.
     */
    private void init() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("orderNumber")) {
                orderNumber = bundle.getString("orderNumber");
            }
        }
    }

    /**
     * Looks up every view first, then attaches the adapter and listeners, since initViews and
     * registerViews need the looked-up views.
     */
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
        manageLayout = (LinearLayout) contentView.findViewById(R.id.order_detail_manage);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        productListView.setAdapter(productAdapter);
    }

    /**
     * Both back paths go through backToList so the paySuccess result is always set before the
     * activity closes.
     */
    @Override
    protected void registerViews() {

        onBackButtonClick(new OnClickListener() {
            @Override
            public void onClick(View v) {
                backToList();
            }
        });

        // Returning true for the back key consumes it, so the activity's default back handling
        // does not also run; other keys return false and pass through.
        getContainerActivity().setOnKeyDownListener(new OnKeyDownListener() {
            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    backToList();
                    return true;
                } else {
                    return false;
                }
            }
        });

    }

    /**
     * Asks for confirmation first; only onConfirm sends the completion request, while cancelling
     * just dismisses the dialog.
     */
    private void receive() {
        final DoubleButtonDialog dialog = DoubleButtonDialog.newInstance("确认已经收到此订单中的货物了吗？");
        dialog.setOnDialogOperateListener(new OnDialogOperateListener() {
            @Override
            public void onConfirm() {
                receiveOrder();
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show(getFragmentManager(), null);
    }

    /**
     * The amount charged is goods price plus freight, e.g. an order price of 100.0 with freight
     * 10.0 pays 110.0; the order number serves both in the label and as the reference passed on.
     */
    private void pay() {
        payMoney(4, "支付订单 " + orderDetail.getOnumber(), orderDetail.getOnumber(), orderDetail.getOrderPrice() + orderDetail.getFreight());
    }

    /**
     * Builds the five-line info block, consumer and service fields and price labels from the
     * current orderDetail, then refreshes the product rows and the status buttons.
     */
    private void showOrderDetail() {
        String orderNumber = "订单编号:" + orderDetail.getOnumber();
        String orderStatus = "订单状态:" + orderDetail.getOtype();
        String orderTime = "下单时间:" + simpleDateFormat.format(orderDetail.getSellTime());
        String orderPayment = "支付方式:" + orderDetail.getPaymentType();
        String orderDelivery = "配送方式:" + orderDetail.getDeliveryType();
        orderInfoTextView.setText(orderNumber + "\n" + orderStatus + "\n" + orderTime + "\n" + orderPayment + "\n"
                + orderDelivery);

        consumerNameTextView.setText("收件人:" + orderDetail.getCustomerName());
        consumerPhoneTextView.setText(orderDetail.getPhone());
        consumerAddressTextView.setText(orderDetail.getAddress());

        serviceNameTextView.setText(orderDetail.getPosName());

        freightTextView.setText("￥" + decimalFormat.format(orderDetail.getFreight()));
        // The total shown uses the same price-plus-freight sum that pay() charges, so the label
        // and the payment amount match.
        totalMoneyTextView.setText("￥"
                + decimalFormat.format(orderDetail.getOrderPrice() + orderDetail.getFreight()));

        productAdapter.notifyDataSetChanged();

        initManageLayout();

    }

    /**
     * Runs after every reload, so it clears old buttons first; without removeAllViews a second
     * fetch would add a duplicate button.
     */
    private void initManageLayout() {
        manageLayout.removeAllViews();
        manageLayout.setVisibility(View.VISIBLE);
        // Only "新订单" (new order) gets a pay button and only "已发货" (shipped) gets a confirm-receipt
        // button; every other status hides the whole bar.
        if (orderDetail.getOtype().equals("新订单")) {
            manageLayout.addView(newManageButton("去支付", R.drawable.button_buy, R.color.white, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pay();
                }
            }));
        } else if (orderDetail.getOtype().equals("已发货")) {
            manageLayout.addView(newManageButton("确认收货", R.drawable.button_buy, R.color.white, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    receive();
                }
            }));
        } else {
            manageLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a styled button-like TextView filling the bar's height with 4dp margins, 8dp side
     * padding and a 72dp minimum width; sizes go through ScreenUtil.dip2px.
     */
    private TextView newManageButton(String label, int drawable, int color, OnClickListener clickListener) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(ScreenUtil.dip2px(4), ScreenUtil.dip2px(4), ScreenUtil.dip2px(4), ScreenUtil.dip2px(4));
        TextView textView = new TextView(getActivity());
        textView.setLayoutParams(layoutParams);
        textView.setPadding(ScreenUtil.dip2px(8), 0, ScreenUtil.dip2px(8), 0);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        textView.setMinWidth(ScreenUtil.dip2px(72));
        textView.setBackgroundResource(drawable);
        // color is a resource id and is resolved to an actual colour value here.
        textView.setTextColor(getResources().getColor(color));
        textView.setOnClickListener(clickListener);
        textView.setText(label);
        return textView;
    }

    /**
     * Sets result code 19 with the paySuccess extra, which is the same result code
     * onActivityResult checks for.
     */
    private void backToList() {
        Intent intent = new Intent();
        intent.putExtra("paySuccess", paySuccess);
        getActivity().setResult(19, intent);
        getActivity().finish();
    }

    /**
     * Shows the loading indicator for the request's lifetime; only a non-empty body that parses
     * and reports success replaces orderDetail and redraws the screen.
     */
    private void getOrderDetail() {
        Request request = new Request();
        request.setUrl("https://mall-api.example/api/product/findSalesRankings/CloudMallOrderSerachApi/findByOrderNumber");
        request.addRequestParam("orderNumber", orderNumber);
        MissionController.startRequestMission(getActivity(), request, new RequestListener() {

            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                // An empty body, a failed response or a JSON parse error leaves the previously
                // shown order untouched, and onFail does nothing either.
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
            protected void onFail(MissionMessage missionMessage) {

            }

            @Override
            protected void onFinish() {
                hideLoading();
            }
        });
    }

    /**
     * Fixed 28dp high button with white text, used for the per-product action buttons.
     */
    private Button createActionButton(String lable, int background, OnClickListener clickListener) {
        Button actionButton = new Button(getActivity());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ScreenUtil.dip2px(28));
        actionButton.setLayoutParams(layoutParams);
        actionButton.setGravity(Gravity.CENTER);
        actionButton.setPadding(ScreenUtil.dip2px(8), 0, ScreenUtil.dip2px(8), 0);
        actionButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        actionButton.setText(lable);
        actionButton.setTextColor(getResources().getColor(R.color.white));
        actionButton.setBackgroundResource(background);
        actionButton.setOnClickListener(clickListener);
        return actionButton;
    }

    /**
     * Like createActionButton but a plain TextView with no background resource and a caller-chosen
     * text colour resource.
     */
    private TextView createActionText(String lable, int color, OnClickListener clickListener) {
        TextView actionText = new TextView(getActivity());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ScreenUtil.dip2px(28));
        actionText.setGravity(Gravity.CENTER);
        actionText.setLayoutParams(layoutParams);
        actionText.setPadding(ScreenUtil.dip2px(8), 0, ScreenUtil.dip2px(8), 0);
        actionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        actionText.setText(lable);
        actionText.setTextColor(getResources().getColor(color));
        actionText.setOnClickListener(clickListener);
        return actionText;
    }

    /**
     * Posts the order number as tradeNo with type "2"; a "state" of SUCCESS in any letter case
     * triggers a full reload, which also rebuilds the buttons for the new status, otherwise the
     * server's "message" is shown.
     */
    private void receiveOrder() {
        Request request = new Request();
        request.setUrl("https://mall-api.example/api/order/cloudMallOrder/CloudMallAction/updateOrderComplete");
        request.addRequestParam("tradeNo", orderDetail.getOnumber());
        request.addRequestParam("type", String.valueOf(2));
        MissionController.startRequestMission(getActivity(), request, new RequestListener() {

            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        JSONObject jsonObject = new JSONObject(requestMessage.getResult());
                        if (jsonObject.optString("state").equalsIgnoreCase("SUCCESS")) {
                            getOrderDetail();
                        } else {
                            Notify.show(jsonObject.optString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {

            }

            @Override
            protected void onFinish() {
                hideLoading();
            }
        });
    }

    /**
     * Row count and items come straight from orderDetail's product list, so replacing orderDetail
     * and calling notifyDataSetChanged is enough to show a new order's products.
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
            // Positions double as ids; the rows have no stable identity of their own.
            return position;
        }

        /**
         * Reuses recycled rows through the ViewHolder tag, so every field and listener is rebound
         * on each call to avoid showing a previous row's data.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                // Inflated without a parent, so the row layout's root layout params are not
                // applied against the list.
                convertView = layoutInflater.inflate(R.layout.list_suning_order_product, null);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.list_product_img);
                holder.productNameText = (TextView) convertView.findViewById(R.id.list_product_name);
                holder.productAttrText = (TextView) convertView.findViewById(R.id.list_product_attr);
                holder.productPriceText = (TextView) convertView.findViewById(R.id.list_product_price);
                holder.productCountText = (TextView) convertView.findViewById(R.id.list_product_count);
                holder.wuliuButton = (TextView) convertView.findViewById(R.id.list_product_wuliu);
                holder.actionLayout = (LinearLayout) convertView.findViewById(R.id.list_product_action);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final ModelOrderDetailProduct product = orderDetail.getProducts().get(position);
            holder.productNameText.setText(product.getPname());
            holder.productAttrText.setText(product.getPattr());
            // Unit price formatted with the shared decimal formatter; the count is shown as "×"
            // followed by the quantity.
            holder.productPriceText.setText("¥" + decimalFormat.format(product.getPprice()));
            holder.productCountText.setText("×" + product.getPnum());
            ImageLoader.getInstance().displayImage(product.getPimage(), holder.image);
            // Opens logistics for this product using the order number as orderId and the product
            // number as skuId.
            holder.wuliuButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("orderId", orderDetail.getOnumber());
                    bundle.putString("skuId", product.getPnumber());
                    jump(SuningOrderWuliuFragment.class.getName(), "物流信息", bundle);
                }
            });
            // Cleared before rebinding because a recycled row may still hold the action button
            // from the product it showed before.
            holder.actionLayout.removeAllViews();
            // New, cancelled ("已取消") and returned ("已退货") orders get no per-product action.
            if (orderDetail.getOtype().equalsIgnoreCase("新订单") || orderDetail.getOtype().equalsIgnoreCase("已取消")
                    || orderDetail.getOtype().equalsIgnoreCase("已退货")) {
                holder.actionLayout.removeAllViews();
            } else {
                // Orders not yet completed open the return screen with full product and order data
                // and type 4, then close this activity.
                if(!orderDetail.getOtype().equalsIgnoreCase("已完成")){
                    holder.actionLayout.addView(createActionButton("申请退货", R.drawable.button_buy, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putString("productName", product.getPname());
                            bundle.putDouble("productPrice", product.getPprice());
                            bundle.putInt("buyCount", product.getPnum());
                            bundle.putString("tradeNo", orderDetail.getOnumber());
                            bundle.putString("produNo", product.getPnumber());
                            bundle.putInt("type", 4);
                            jump(SuningRefundFragment.class.getName(), "申请退货", bundle);
                            // The activity is finished right after jumping, so this detail screen
                            // is not shown again when the return screen closes.
                            getActivity().finish();
                        }
                    }));
                }else{
                    // Completed ("已完成") orders open a different screen with only the product name
                    // and price.
                    holder.actionLayout.addView(createActionButton("申请退货", R.drawable.button_buy, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final Bundle bundle = new Bundle();
                            bundle.putString("productName", product.getPname());
                            bundle.putDouble("productPrice", product.getPprice());
                            jump(SuningCancelFragment.class.getName(), "申请退货", bundle);
                        }
                    }));
                }
            }

            return convertView;
        }

        /**
         * Caches the row's child views so recycled rows skip repeated findViewById lookups.
         */
        class ViewHolder {
            ImageView image;
            TextView productNameText;
            TextView productAttrText;
            TextView productPriceText;
            TextView productCountText;
            LinearLayout actionLayout;
            TextView wuliuButton;
        }

    }

}
