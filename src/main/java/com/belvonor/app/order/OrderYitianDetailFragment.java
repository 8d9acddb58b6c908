/*
 * Shows one order's details, fetched from the server by the order number passed in the arguments,
 * and offers actions that depend on the order's status text. On each resume getOrderDetail
 * requests the order and, on success, replaces orderDetail and calls showOrderDetail, which fills
 * the header views, refreshes the product list and rebuilds the action bar. ProductAdapter reads
 * the orderDetail field on every call, so swapping the model and calling notifyDataSetChanged is
 * enough to redraw the rows. Confirming receipt posts a state change and then refetches, which
 * rebuilds the screen. Leaving by the back button or back key returns the paySuccess flag to the
 * calling activity with result code 19.
 */
package com.belvonor.app.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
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
import obvara.consumer.order.refund.RefundApplyFragment;
import obvara.consumer.order.ui.OrderPlatformReturnResultFragment;
import com.belvonor.app.order.detail.ExpressFragment;
import obvara.consumer.tools.ScreenUtil;
import obvara.consumer.view.InnerListView;
import obvara.consumer.view.Notify;

public class OrderYitianDetailFragment extends BaseNotifyFragment {

    private TextView orderInfoTextView;
    private TextView consumerNameTextView;
    private TextView consumerPhoneTextView;
    private TextView consumerAddressTextView;
    private TextView serviceNameTextView;
    private TextView freightTextView;
    private TextView totalMoneyTextView;
    /**
     * Nested list that hosts one row per product of the order, backed by productAdapter.
     */
    private InnerListView productListView;
    /**
     * Bottom bar whose buttons are rebuilt from the order status on every refresh.
     */
    private LinearLayout manageLayout;

    /**
     * Starts as a fresh model and is replaced as a whole by each successful fetch; the adapter and
     * all action handlers read this field rather than keeping a copy.
     */
    private ModelOrderDetail orderDetail = new ModelOrderDetail();
    private ProductAdapter productAdapter = new ProductAdapter();

    /**
     * Stays empty when the arguments carry no order number, in which case the fetch is sent with
     * an empty value.
     */
    private String orderNumber = "";

    /**
     * Reported back to the calling activity by backToList; set only through onActivityResult.
     */
    boolean paySuccess = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init runs before the layout is inflated, so orderNumber is known before any view or
        // request uses it.
        super.onCreate(savedInstanceState);
        init();
        setContentView(R.layout.fragment_order_yitian_detail);
        findViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(OrderYitianDetailFragment.class.getName());
        // The order is fetched on every resume, so coming back from payment, refund or logistics
        // screens shows the current server state.
        getOrderDetail();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(OrderYitianDetailFragment.class.getName());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 18 with result code 19 updates the flag; any other result leaves
        // paySuccess unchanged.
        if (requestCode == 18) {
            if (resultCode == 19) {
                paySuccess = data.getBooleanExtra("paySuccess", false);
            }
        }
    }

    /**
     * Copies the order number from the fragment arguments if present; a missing bundle or key
     * keeps the empty default.
     */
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

        manageLayout = (LinearLayout) contentView.findViewById(R.id.order_detail_manage);

        // Views must be looked up before initViews, because it attaches the adapter to
        // productListView.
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
        // The key listener is set on the hosting activity, so the hardware back key goes through
        // backToList as well.
        getContainerActivity().setOnKeyDownListener(new OnKeyDownListener() {
            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    backToList();
                    // Returning true consumes the back key so the default back handling does not
                    // also run.
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Opens the logistics screen for this order, passing its order number under the same key this
     * fragment reads in init.
     */
    private void showWuliu() {
        Bundle orderWuliuBundle = new Bundle();
        orderWuliuBundle.putString("orderNumber", orderDetail.getOnumber());
        jump(ExpressFragment.class.getName(), "物流信息", orderWuliuBundle);
    }

    /**
     * Asks for confirmation before marking the order as received; only the confirm button sends
     * the request.
     */
    private void receive() {
        DoubleButtonDialog dialog = DoubleButtonDialog.newInstance("确认已经收到此订单中的货物了吗？");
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

    private void pay() {
        // The amount charged is the goods price plus freight, e.g. 100.00 + 8.00 gives 108.00, the
        // same sum shown as the total on screen.
        payMoney(1, "支付订单 " + orderDetail.getOnumber(), orderDetail.getOnumber(), orderDetail.getOrderPrice() + orderDetail.getFreight());
    }

    private void showOrderDetail() {
        String onumber = "订单编号:" + orderDetail.getOnumber();
        String otype = "订单状态:" + orderDetail.getOtype();
        // Uses the date formatter that the base class supplies.
        String sellTime = "下单时间:" + simpleDateFormat.format(orderDetail.getSellTime());
        String paymentType = "支付方式:" + orderDetail.getPaymentType();
        orderInfoTextView.setText(onumber + "\n" + otype + "\n" + sellTime + "\n" + paymentType);

        consumerNameTextView.setText("收件人:" + orderDetail.getCustomerName());
        consumerPhoneTextView.setText(orderDetail.getPhone());
        consumerAddressTextView.setText(orderDetail.getAddress());

        serviceNameTextView.setText(orderDetail.getPosName());

        freightTextView.setText("￥" + decimalFormat.format(orderDetail.getFreight()));
        // Total shown is order price plus freight, computed again here rather than read from the
        // model.
        totalMoneyTextView.setText("￥" + decimalFormat.format(orderDetail.getOrderPrice() + orderDetail.getFreight()));

        // Rows are redrawn from the new orderDetail because the adapter reads the field directly.
        productAdapter.notifyDataSetChanged();

        initManageLayout();
    }

    private void initManageLayout() {
        // Cleared first so repeated refreshes, one per resume and one after confirming receipt, do
        // not stack duplicate buttons.
        manageLayout.removeAllViews();
        manageLayout.setVisibility(View.VISIBLE);
        // Matches the status text exactly: new order shows pay, shipped shows logistics and
        // confirm receipt, received and completed show logistics only.
        if (orderDetail.getOtype().equals("新订单")) {
            manageLayout.addView(newManageButton("去支付", R.drawable.button_buy, R.color.white, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pay();
                }
            }));
        } else if (orderDetail.getOtype().equals("已发货")) {
            manageLayout.addView(newManageButton("查看物流", R.drawable.button_rec_round, R.color.black_80, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showWuliu();
                }
            }));
            manageLayout.addView(newManageButton("确认收货", R.drawable.button_buy, R.color.white, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    receive();
                }
            }));
        } else if (orderDetail.getOtype().equals("已收货")) {
            manageLayout.addView(newManageButton("查看物流", R.drawable.button_rec_round, R.color.black_80, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showWuliu();
                }
            }));
        } else if (orderDetail.getOtype().equals("完成")) {
            manageLayout.addView(newManageButton("查看物流", R.drawable.button_rec_round, R.color.black_80, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showWuliu();
                }
            }));
        } else {
            // Any other status text hides the whole bar, so it takes no space.
            manageLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one bar button as a styled TextView: 4dp margins, 8dp side padding, 72dp minimum
     * width, 12dp text and full bar height.
     */
    private TextView newManageButton(String text, int background, int textColor, View.OnClickListener onClickListener) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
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

    /**
     * Returns paySuccess to the host activity with result code 19, the same code onActivityResult
     * accepts, then closes the activity.
     */
    private void backToList() {
        Intent intent = new Intent();
        intent.putExtra("paySuccess", paySuccess);
        getActivity().setResult(19, intent);
        getActivity().finish();
    }

    /**
     * Adapter over the products of the current orderDetail; each call looks up the list again, so
     * a replaced model is picked up on the next redraw.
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
        public long getItemId(int id) {
            // Uses the row position as the item id.
            return id;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder viewHolder;
            // Standard holder pattern: the row is inflated and its child views are looked up only
            // once, then reused through the view tag.
            if (view == null) {
                view = layoutInflater.inflate(R.layout.item_order_detail_yitian_product, null);
                viewHolder = new ViewHolder();

                viewHolder.image = (ImageView) view.findViewById(R.id.list_product_img);
                viewHolder.productNameText = (TextView) view.findViewById(R.id.list_product_name);
                viewHolder.productAttrText = (TextView) view.findViewById(R.id.list_product_attr);
                viewHolder.productPriceText = (TextView) view.findViewById(R.id.list_product_price);
                viewHolder.productCountText = (TextView) view.findViewById(R.id.list_product_count);

                viewHolder.actionLayout = (LinearLayout) view.findViewById(R.id.list_product_action);

                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            final ModelOrderDetailProduct product = orderDetail.getProducts().get(position);

            // The image loader loads the product picture asynchronously into the row's image view.
            ImageLoader.getInstance().displayImage(product.getPimage(), viewHolder.image);

            viewHolder.productNameText.setText(product.getPname());
            viewHolder.productAttrText.setText(product.getPattr());
            viewHolder.productPriceText.setText("¥" + decimalFormat.format(product.getPprice()));
            viewHolder.productCountText.setText("×" + product.getPnum());

            // Recycled rows still hold the previous product's actions, so the bar is emptied
            // before new ones are added.
            viewHolder.actionLayout.removeAllViews();

            // Return actions appear only when the flag equals 1; any other value leaves the row
            // without actions.
            if (product.getDisplayReturnButton() == 1) {
                switch (product.getReturnState()) {
                    // State 0 offers the return request; states 2, 3 and 6 all show the same
                    // in-progress text, and unknown states show nothing.
                    case 0:
                        viewHolder.actionLayout.addView(createActionButton("申请退货", R.drawable.button_buy, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Bundle bundle = new Bundle();
                                // The value stored under productName is the product number, not
                                // its name.
                                bundle.putString("productName", product.getPnumber());
                                bundle.putDouble("productPrice", product.getPprice());
                                bundle.putString("saleId", orderDetail.getSaleId());
                                bundle.putString("supplierId", orderDetail.getSupplierId());
                                bundle.putString("orderNumber", orderDetail.getOnumber());
                                bundle.putString("productInfo", product.getProductInfo());
                                bundle.putInt("buyCount", product.getPnum());
                                // Opens the refund form with the sale, supplier, order and product
                                // data it needs, plus the bought quantity.
                                jump(RefundApplyFragment.class.getName(), "申请退货", bundle);
                            }
                        }));
                        break;
                    case 1:
                        viewHolder.actionLayout.addView(createActionImage(R.drawable.order_return_fail, null));
                        viewHolder.actionLayout.addView(createActionText("退货申请未通过", R.color.textColorSecond, null));
                        break;
                    case 2:
                        viewHolder.actionLayout.addView(createActionText("退货处理中", R.color.product_price, null));
                        break;
                    case 3:
                        viewHolder.actionLayout.addView(createActionText("退货处理中", R.color.product_price, null));
                        break;
                    case 4:
                        viewHolder.actionLayout.addView(createActionText("退货已受理", R.color.product_price, null));
                        // State 4 adds a button that opens the return result screen; its bundle is
                        // empty, so no order data is passed along.
                        viewHolder.actionLayout.addView(createActionButton("查看结果", R.drawable.button_add_car, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Bundle bundle = new Bundle();
                                jump(OrderPlatformReturnResultFragment.class.getName(), "退货结果", bundle);
                            }
                        }));
                        break;
                    case 5:
                        viewHolder.actionLayout.addView(createActionImage(R.drawable.order_return_success, null));
                        viewHolder.actionLayout.addView(createActionText("退货成功", R.color.textColorSecond, null));
                        break;
                    case 6:
                        viewHolder.actionLayout.addView(createActionText("退货处理中", R.color.product_price, null));
                        break;
                    default:
                        viewHolder.actionLayout.removeAllViews();
                        break;
                }
            } else {
                viewHolder.actionLayout.removeAllViews();
            }

            return view;
        }

        class ViewHolder {
            ImageView image;
            TextView productNameText;
            TextView productAttrText;
            TextView productPriceText;
            TextView productCountText;

            LinearLayout actionLayout;
        }

    }

    /**
     * Helpers for the product action bar all use a 28dp height and 12dp text so buttons, labels
     * and icons line up; a null listener leaves the view without click handling.
     */
    private Button createActionButton(String lable, int background, View.OnClickListener onClickListener) {
        Button button = new Button(getActivity());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, ScreenUtil.dip2px(28));
        button.setLayoutParams(layoutParams);
        button.setGravity(Gravity.CENTER);
        button.setPadding(ScreenUtil.dip2px(8), 0, ScreenUtil.dip2px(8), 0);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        button.setText(lable);
        button.setTextColor(getResources().getColor(R.color.white));
        button.setBackgroundResource(background);
        button.setOnClickListener(onClickListener);
        return button;
    }

    private TextView createActionText(String lable, int color, View.OnClickListener onClickListener) {
        TextView textView = new TextView(getActivity());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, ScreenUtil.dip2px(28));
        textView.setGravity(Gravity.CENTER);
        textView.setLayoutParams(layoutParams);
        textView.setPadding(ScreenUtil.dip2px(8), 0, ScreenUtil.dip2px(8), 0);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        textView.setText(lable);
        textView.setTextColor(getResources().getColor(color));
        textView.setOnClickListener(onClickListener);
        return textView;
    }

    /**
     * Square 28dp icon scaled to fit, shown beside a label for failed or successful returns.
     */
    private ImageView createActionImage(int resId, View.OnClickListener onClickListener) {
        ImageView imageView = new ImageView(getActivity());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ScreenUtil.dip2px(28), ScreenUtil.dip2px(28));
        imageView.setLayoutParams(layoutParams);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageResource(resId);
        imageView.setOnClickListener(onClickListener);
        return imageView;
    }

    /**
     * Requests the order by orderNumber; the loading indicator is shown on start and hidden in
     * onFinish.
     */
    private void getOrderDetail() {
        Request request = new Request();
        request.setUrl("https://api.shop.example/api/product/findSalesRankings/CloudMallOrderSerachApi/findByOrderNumber");
        request.addRequestParam("orderNumber", orderNumber);
        MissionController.startRequestMission(getActivity(), request, new RequestListener() {

            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage message) {

            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                // An empty result, a response not marked as success, or malformed JSON all leave
                // the current orderDetail and views unchanged.
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    JsonResponse response = null;
                    try {
                        response = new JsonResponse(new JSONObject(requestMessage.getResult()));
                        if (response.isSuccess()) {
                            // Replacing the model before showOrderDetail matters, because every
                            // view update and the adapter read this field.
                            orderDetail = new ModelOrderDetail(response.getDataMap());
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

    /**
     * Sends the order number twice, as orderNumber and onlyOne, together with state id 7.
     */
    private void receiveOrder() {
        Request request = new Request();
        request.setUrl("https://api.shop.example/api/order/unified/orderManage/updateYiShopOrOCOOrderState");
        request.addRequestParam("orderNumber", orderDetail.getOnumber());
        request.addRequestParam("stateId", "7");
        request.addRequestParam("onlyOne", orderDetail.getOnumber());
        MissionController.startRequestMission(getActivity(), request, new RequestListener() {

            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage message) {

            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        JSONObject result = new JSONObject(requestMessage.getResult());
                        // Success is detected by the state field, ignoring case; on success the
                        // order is refetched so the status text and action bar reflect the new
                        // state.
                        if (result.optString("state").equalsIgnoreCase("SUCCESS")) {
                            getOrderDetail();
                        } else {
                            // On any other state the server's message is shown and the screen
                            // keeps its current data.
                            Notify.show(result.optString("message"));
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
