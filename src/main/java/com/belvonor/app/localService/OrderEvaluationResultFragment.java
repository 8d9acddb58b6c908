/*
 * Lists the user's service orders; each row shows an image, prices, the supplier name and an
 * evaluate link that opens OrderEvaluationFragment for that order's id. loadOrders requests page 1
 * with size 20 for the current account and orderState "3", and appends each entry of the reply's
 * data list to orderItems. Its onFinish shows the result layout and attaches a new adapter only
 * when at least one order is present. The setup chain from onCreate only finds the views and sets
 * the layout manager.
 */
package com.belvonor.app.localService;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvonor.app.order.model2.OrderListItem;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.tool.AppUtils;
import com.belvonor.app.tool.ResponseResult;
import com.belvonor.library.ui.widget.FullyLinearLayoutManager;
import com.belvonor.yitian.gogo.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.LoadingFragment;
import obvara.consumer.user.model.User;
import obvara.consumer.util.ImageLoader;

public class OrderEvaluationResultFragment extends LoadingFragment {

    private LinearLayout resultLayout;
    private RecyclerView resultRecycler;

    /**
     * Filled only by loadOrders and read by the adapter by position; a second load appends to the
     * list without clearing it.
     */
    private List<OrderListItem> orderItems;

    private ResultAdapter resultAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v302_fragment_orderevaluationresult);
        initData();
    }

    private void initData() {
        orderItems = new ArrayList<>();
        Bundle arguments = getArguments();
        if (arguments != null) {

        }
        findViews();
    }

    @Override
    protected void findViews() {
        resultLayout = (LinearLayout) contentView.findViewById(R.id.order_evaluation_layout);
        resultRecycler = (RecyclerView) contentView.findViewById(R.id.order_evaluation_recycler);
        initViews();
    }

    @Override
    protected void initViews() {
        resultRecycler.setLayoutManager(new FullyLinearLayoutManager(getActivity()));
        registerViews();
    }

    @Override
    protected void registerViews() {
    }

    private void loadOrders() {
        RequestParams params = new RequestParams();
        // Filters by the current account and orderState "3", asking for the first page of 20.
        params.setUrl("http://api.shop.example/hapi/serviceOrder/order/localServiceOrder/findServiceOrder");
        params.addParam("pagenum", "1");
        params.addParam("pagesize", "20");
        params.addParam("memberAccount", User.getUser().getUseraccount());
        params.addParam("orderState", "3");

        HttpClient.request(getActivity(), params, new RequestCallback() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage error) {

            }

            @Override
            protected void onSuccess(RequestMessage result) {

                // An empty body, an unsuccessful ResponseResult or a null data list adds nothing;
                // a JSONException partway through keeps the orders added before it.
                if (!TextUtils.isEmpty(result.getResult())) {
                    try {
                        ResponseResult r = new ResponseResult(new JSONObject(result.getResult()));
                        if (r.isSuccess()) {
                            if (r.isSuccess()) {
                                JSONArray array = r.getDataList();
                                if (array != null) {
                                    int c = array.length();
                                    for (int i = 0; i < c; i++) {
                                        orderItems.add(new OrderListItem(array.getJSONObject(i)));
                                    }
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
                // With no orders, the layout keeps its initial visibility and no adapter is set.
                if (orderItems.size() > 0) {
                    resultLayout.setVisibility(View.VISIBLE);
                    // The adapter is created here, after all orders are in the list, so it needs
                    // no change notification.
                    resultRecycler.setAdapter(new ResultAdapter());
                }
            }
        });

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * One row per entry of orderItems, bound by bindItem.
     */
    class ResultAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ResultViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItem(parent, viewType);
        }

        public ResultViewHolder createItem(ViewGroup parent, int viewType) {
            return new ResultViewHolder(layoutInflater.inflate(R.layout.v302_item_ordereva_body,
                    null));
        }

        public void bindItem(ResultViewHolder holder, final int position) {
            OrderListItem item = orderItems.get(position);
            // Image, prices and name are filled in only for order states 1, 2 and 3; other states
            // keep whatever the reused holder last showed.
            switch (item.getOrderState()) {
                // State 1 shows getPrice and getYtPrice; states 2 and 3 show getPayMoney and
                // getTotalMoney in the same two text views.
                case 1:
                    ImageLoader.loadImage(getActivity(), item.getFirstImage(), holder
                            .productImage);
                    holder.groupPriceText.setText(AppUtils.formatPrice(item.getPrice()));
                    holder.priceText.setText(decimalFormat.format(item.getYtPrice()));
                    holder.productName.setText(item.getSupplierName());
                    break;
                case 2:
                case 3:
                    ImageLoader.loadImage(getActivity(), item.getFirstImage(), holder
                            .productImage);
                    holder.groupPriceText.setText(AppUtils.formatPrice(item.getPayMoney()));
                    holder.priceText.setText(decimalFormat.format(item.getTotalMoney()));
                    holder.productName.setText(item.getSupplierName());
                    break;
            }
            // The listener is set for every state and looks up the order by the position at bind
            // time; it passes the order's id under "id", the key OrderEvaluationFragment reads.
            holder.evaluateText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", orderItems.get(position).getId());
                    jump(OrderEvaluationFragment.class.getName(), "评价", bundle);
                }
            });
        }

        @Override
        public int getItemCount() {
            return orderItems.size();
        }
    }

    class ResultViewHolder extends RecyclerView.ViewHolder {
        ImageView productImage;
        TextView groupPriceText;
        TextView priceText;
        TextView productName;
        TextView evaluateText;

        /**
         * Looks up the row's image, name, two price fields and evaluate link once for each
         * inflated row.
         */
        public ResultViewHolder(View itemView) {
            super(itemView);
            productImage = (ImageView) itemView.findViewById(R.id.service_bodyitem_proimg);
            productName = (TextView) itemView.findViewById(R.id.service_bodyitem_proname);
            priceText = (TextView) itemView.findViewById(R.id.service_bodyitem_price);
            groupPriceText = (TextView) itemView.findViewById(R.id.service_bodyitem_tuanprice);
            evaluateText = (TextView) itemView.findViewById(R.id.service_bodyitem_eva);
        }
    }

}
