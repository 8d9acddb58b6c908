/*
 * Shows one order fetched from the server and lets the user act on it according to its status. The
 * order id comes from the fragment arguments, and the order is requested again on every resume. A
 * successful reply replaces orderDetail, which showOrderDetail, the manage buttons and
 * ProductAdapter all read. Confirming receipt sends a status update and then fetches the order
 * again, which redraws the whole screen. Leaving the screen always ends the host activity with
 * result code 19 and the paySuccess flag, so the screen that started it can tell whether a payment
 * finished here.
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
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvonor.app.dialog.DoubleButtonDialog;
import com.belvonor.app.dialog.OnDialogOperateListener;
import com.belvonor.app.order.data.ModelOrder;
import com.belvonor.app.order.data.OrderTool;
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
import com.belvonor.app.order.detail.ExpressFragment;
import obvara.consumer.tools.ScreenUtil;
import obvara.consumer.view.InnerListView;
import obvara.consumer.view.Notify;

public class OrderDetailFragment extends BaseNotifyFragment {

    /**
     * Replaced as a whole by each successful fetch, never changed in place, so the adapter and
     * every view read whichever instance is current.
     */
    private ModelOrder orderDetail = new ModelOrder();
    private ProductAdapter productAdapter = new ProductAdapter();

    /**
     * Keeps its initial value unless the arguments carry an orderId; getOrderDetail sends it as
     * the id parameter.
     */
    private String orderId = "";

    /**
     * Set only by onActivityResult and handed back to the caller by backToList.
     */
    boolean paySuccess = false;

    private TextView orderInfoTextView;
    private TextView consumerNameTextView;
    private TextView consumerPhoneTextView;
    private TextView consumerAddressTextView;
    private TextView serviceNameTextView;
    private InnerListView productListView;
    private TextView freightTextView;
    private TextView totalMoneyTextView;
    private LinearLayout manageLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init runs first so orderId is ready before onResume sends the first request; findViews
        // reads contentView, so it must follow setContentView.
        init();
        setContentView(R.layout.fragment_order_yitian_detail);
        findViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(OrderDetailFragment.class.getName());
        // Fetching here and not in onCreate means the screen shows the server's latest status
        // after returning from payment.
        getOrderDetail();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(OrderDetailFragment.class.getName());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 18: payment request, 19: payment result
        switch (requestCode) {
            case 18:
                switch (resultCode) {
                    case 19:
                        // The flag falls back to false when the extra is absent, so a result
                        // without it counts as not paid.
                        paySuccess = data.getBooleanExtra("paySuccess", false);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Leaves orderId unchanged when there are no arguments or no orderId key.
     */
    private void init() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("orderId")) {
                orderId = bundle.getString("orderId");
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
        manageLayout = (LinearLayout) contentView.findViewById(R.id.order_detail_manage);

        // Called here so both run only after every view field has been looked up.
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        productListView.setAdapter(productAdapter);
    }

    @Override
    protected void registerViews() {
        onBackButtonClick(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                backToList();
            }
        });
        // Set on the container activity, so hardware back also goes through backToList and returns
        // the paySuccess result.
        getContainerActivity().setOnKeyDownListener(new OnKeyDownListener() {
            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                boolean consume = false;
                // Only the back key is consumed; every other key returns false so the activity
                // handles it as usual.
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_BACK:
                        consume = true;
                        backToList();
                        break;
                    default:
                        break;
                }
                return consume;
            }
        });
    }

    /**
     * Passes the current order number to ExpressFragment through jump; the third argument is that
     * fragment's bundle.
     */
    private void showWuliu() {
        Bundle bundle = new Bundle();
        bundle.putString("orderNumber", orderDetail.getOrderNumber());
        jump(ExpressFragment.class.getName(), "物流信息", bundle);
    }

    private void receive() {
        // Confirm calls receiveOrder; cancel only closes the dialog, and nothing is sent.
        DoubleButtonDialog receiveDialog = DoubleButtonDialog.newInstance("是否确认收货？");
        receiveDialog.setOnDialogOperateListener(new OnDialogOperateListener() {
            @Override
            public void onConfirm() {
                receiveOrder();
            }

            @Override
            public void onCancel() {
            }
        });
        receiveDialog.show(getFragmentManager(), null);

    }

    private void pay() {
        // Hands payMoney the order type, a label made of fixed text plus the order number, the
        // order number and the pay amount, all from the last loaded order.
        payMoney(orderDetail.getOrderType(), "支付订单 " + orderDetail.getOrderNumber(), orderDetail.getOrderNumber(), orderDetail.getPayAmount());
    }

    private void showOrderDetail() {
        // Builds five lines in one string; only the last one has no trailing newline, so the text
        // view ends without a blank line.
        String info = "订单编号:" + orderDetail.getOrderNumber() + "\n";
        info += "订单状态:" + OrderTool.getOrderStateName(orderDetail.getOrderStatusId()) + "\n";
        info += "下单时间:" + orderDetail.getCreateTime() + "\n";
        info += "支付方式:" + OrderTool.getPaymentName(orderDetail.getPaymentThis()) + "\n";
        info += "配送方式:" + OrderTool.getSendTypeName(orderDetail.getDeliveryType());
        orderInfoTextView.setText(info);

        consumerNameTextView.setText("收件人:" + orderDetail.getCustomerName());
        consumerPhoneTextView.setText(orderDetail.getMobile());
        consumerAddressTextView.setText(orderDetail.getAddress());
        serviceNameTextView.setText(orderDetail.getServiceName());

        // Both amounts go through the inherited decimalFormat, so the freight and the total are
        // shown in the same number format.
        freightTextView.setText("￥" + decimalFormat.format(orderDetail.getFreight()));
        totalMoneyTextView.setText("￥" + decimalFormat.format(orderDetail.getPayAmount()));

        // The adapter reads orderDetail directly, so this refresh is what makes the list show the
        // items of the object just loaded.
        productAdapter.notifyDataSetChanged();

        initManageLayout();
    }

    private void initManageLayout() {
        // The layout is rebuilt after every fetch; without clearing it first, each resume or
        // status update would add another button.
        manageLayout.removeAllViews();
        manageLayout.setVisibility(View.VISIBLE);
        // Status 1 gets a pay button and status 3 a confirm-receipt button; 2, 4 and 5 leave the
        // bar visible but empty, and any other value hides it.
        switch (orderDetail.getOrderStatusId()) {
            case 1:
                manageLayout.addView(newManageButton("去支付", R.drawable.button_buy, R.color.white, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pay();
                    }
                }));
                break;
            case 3:
                manageLayout.addView(newManageButton("确认收货", R.drawable.button_buy, R.color.white, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        receive();
                    }
                }));
                break;
            case 2:
                break;
            case 4:
                break;
            case 5:
                break;
            default:
                manageLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * The button fills the bar's height with a 4dp margin, has 8dp side padding, a 72dp minimum
     * width and 12dip text; id is a background drawable and color is a color resource id resolved
     * here.
     */
    private TextView newManageButton(String title, int id, int color, OnClickListener onClickListener) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params.setMargins(ScreenUtil.dip2px(4), ScreenUtil.dip2px(4), ScreenUtil.dip2px(4), ScreenUtil.dip2px(4));

        TextView button = new TextView(getActivity());
        button.setLayoutParams(params);
        button.setPadding(ScreenUtil.dip2px(8), 0, ScreenUtil.dip2px(8), 0);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        button.setMinWidth(ScreenUtil.dip2px(72));
        button.setBackgroundResource(id);
        button.setTextColor(getResources().getColor(color));
        button.setOnClickListener(onClickListener);
        button.setText(title);
        return button;
    }

    /**
     * Result code 19 matches the result code onActivityResult expects, and the intent carries
     * whatever paySuccess holds at that moment; the host activity is then finished.
     */
    private void backToList() {
        Intent intent = new Intent();
        intent.putExtra("paySuccess", paySuccess);
        getActivity().setResult(19, intent);
        getActivity().finish();
    }

    /**
     * Shows the loading view from onStart to onFinish; the views change only when the reply is
     * non-empty, parses as JSON and reports success, otherwise the earlier content stays on
     * screen.
     */
    private void getOrderDetail() {
        Request request = new Request();
        request.setUrl("http://api.shop.example/hapi/order/orderManage/action/findOrdersById");
        request.addRequestParam("id", orderId);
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
                        JsonResponse response = new JsonResponse(new JSONObject(requestMessage.getResult()));
                        if (response.isSuccess()) {
                            // Swapped in before showOrderDetail so the text views, the manage bar
                            // and the adapter all see the same order.
                            orderDetail = new ModelOrder(response.getObject());
                            showOrderDetail();
                        }
                    } catch (JSONException e) {
                        // A reply that is not valid JSON is only logged, and the screen keeps its
                        // earlier content.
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
     * Builds a 28dp-high Button with white 12dip text, the given background drawable and 8dp side
     * padding.
     */
    private Button createActionButton(String title, int id, OnClickListener onClickListener) {
        Button button = new Button(getActivity());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, ScreenUtil.dip2px(28));
        button.setLayoutParams(params);
        button.setGravity(Gravity.CENTER);
        button.setPadding(ScreenUtil.dip2px(8), 0, ScreenUtil.dip2px(8), 0);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        button.setText(title);
        button.setTextColor(getResources().getColor(R.color.white));
        button.setBackgroundResource(id);
        button.setOnClickListener(onClickListener);
        return button;
    }

    /**
     * Like createActionButton but as a plain TextView with no background; color is a color
     * resource id.
     */
    private TextView createActionText(String title, int color, OnClickListener onClickListener) {
        TextView button = new TextView(getActivity());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, ScreenUtil.dip2px(28));
        button.setGravity(Gravity.CENTER);
        button.setLayoutParams(params);
        button.setPadding(ScreenUtil.dip2px(8), 0, ScreenUtil.dip2px(8), 0);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        button.setText(title);
        button.setTextColor(getResources().getColor(color));
        button.setOnClickListener(onClickListener);
        return button;
    }

    /**
     * Builds a 28dp square image scaled to fit inside its bounds and centered.
     */
    private ImageView createActionImage(int id, OnClickListener onClickListener) {
        ImageView button = new ImageView(getActivity());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtil.dip2px(28), ScreenUtil.dip2px(28));
        button.setLayoutParams(params);
        button.setScaleType(ImageView.ScaleType.FIT_CENTER);
        button.setImageResource(id);
        button.setOnClickListener(onClickListener);
        return button;
    }

    /**
     * Sends the order number with status "4"; that status has no button in initManageLayout, so
     * after the update the bar shows no button for this order.
     */
    private void receiveOrder() {
        Request request = new Request();
        request.setUrl("http://api.shop.example/hapi/order/orderManage/action/updateOrderState");
        request.addRequestParam("orderNumber", orderDetail.getOrderNumber());
        request.addRequestParam("orderStatusId", "4");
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
                        JsonResponse response = new JsonResponse(new JSONObject(requestMessage.getResult()));
                        if (response.isSuccess()) {
                            // Fetching again rather than editing orderDetail locally keeps the
                            // screen matching what the server now holds.
                            getOrderDetail();
                        } else {
                            // A rejected update shows the server's message, and the order is not
                            // fetched again.
                            Notify.show(response.getMessage());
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
     * Holds no list of its own; every call reads orderDetail.getOrderItems(), so it follows the
     * current order without being handed data.
     */
    class ProductAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return orderDetail.getOrderItems().size();
        }

        @Override
        public Object getItem(int i) {
            return orderDetail.getOrderItems().get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id, so ids are not stable when the item list changes.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            // Rows are inflated once and reused; the holder saved in the tag skips the lookups on
            // reuse.
            if (convertView == null) {
                // Inflated with a null parent, so the item layout's root layout parameters are not
                // applied against the list.
                convertView = layoutInflater.inflate(R.layout.item_order_detail_yitian_product, null);
                holder = new ViewHolder();

                holder.image = (ImageView) convertView.findViewById(R.id.list_product_img);
                holder.productNameText = (TextView) convertView.findViewById(R.id.list_product_name);
                holder.productAttrText = (TextView) convertView.findViewById(R.id.list_product_attr);
                holder.productPriceText = (TextView) convertView.findViewById(R.id.list_product_price);
                holder.productCountText = (TextView) convertView.findViewById(R.id.list_product_count);
                holder.actionLayout = (LinearLayout) convertView.findViewById(R.id.list_product_action);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ModelOrder.ModelOrderItem modelOrderItem = orderDetail.getOrderItems().get(position);

            // The image URL is built from the item's img value by getSmallImageUrl before
            // ImageLoader loads it into the row.
            ImageLoader.getInstance().displayImage(getSmallImageUrl(modelOrderItem.getImg()), holder.image);
            holder.productNameText.setText(modelOrderItem.getName());
            holder.productAttrText.setText(modelOrderItem.getAttr());
            // Unit price uses the same decimalFormat as the totals; the count is shown with a ×
            // prefix.
            holder.productPriceText.setText("¥" + decimalFormat.format(modelOrderItem.getSalesPrice()));
            holder.productCountText.setText("×" + modelOrderItem.getCommedityQuantity());

            // Cleared on every bind so a reused row keeps no action views from the item it showed
            // before.
            holder.actionLayout.removeAllViews();

            return convertView;
        }

        /**
         * Caches the row's child views so getView looks each one up only once per inflated row.
         */
        class ViewHolder {

            ImageView image;
            TextView productNameText;
            TextView productAttrText;
            TextView productPriceText;
            TextView productCountText;
            LinearLayout actionLayout;

        }

    }

}
