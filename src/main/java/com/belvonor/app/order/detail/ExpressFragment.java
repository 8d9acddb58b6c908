/*
 * Shows the shipment tracking for one order as a list with a header row followed by one row per
 * tracking event. Arguments read in onCreate choose the path: a non-empty courier value is sent
 * straight to the logistics query, otherwise the order's delivery records are fetched first and
 * the first record's waybill is queried. Both requests replace fields that the adapter reads on
 * every bind, then call notifyDataSetChanged. Pull-to-refresh runs the same load again, and the
 * refresh spinner is only stopped by refreshableList.complete() at the end of whichever request
 * runs last.
 */
package com.belvonor.app.order.detail;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.app.order.model.ExpressCompany;
import com.belvonor.app.order.model.ModelOrderExpress;
import com.belvonor.app.tool.JsonWrapper;
import com.belvonor.app.tool.ResponseResult;
import com.belvonor.library.ui.widget.RefreshableRecyclerView;
import com.belvonor.yitian.gogo.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.LoadingFragment;
import obvara.consumer.util.ImageLoader;

public class ExpressFragment extends LoadingFragment {

    /**
     * Bundle values only overwrite these empty defaults when their key is present, so absent keys
     * leave empty strings rather than null.
     */
    private String orderNumber = "";
    /**
     * A non-empty value skips the delivery-record lookup and is used directly as the logistics
     * number; it also makes the header show company and number from the logistics reply instead of
     * the order record.
     */
    private String courier = "";
    /**
     * Passed to getSmallImageUrl and shown in the header image.
     */
    private String image = "";

    /**
     * Starts as an empty instance with no traces, so the adapter shows only the header until a
     * query succeeds; replaced on each logistics reply.
     */
    private LogisticsInfo expressInfo;
    /**
     * Used only to look up a company name by the upper-cased type from the logistics reply.
     */
    private ExpressCompany expressCompany;

    /**
     * Replaced with the first delivery record when the order lookup succeeds; the header reads it
     * only when courier is empty.
     */
    private ModelOrderExpress expressOrder;

    private ExpressAdapter adapter;

    private RefreshableRecyclerView refreshableList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView and findViews because initViews attaches the adapter created
        // here; reversing the order would attach a null adapter.
        loadArguments();
        setContentView(R.layout.v227_fragment_refresh_recycler_view);
        findViews();
    }

    private void loadArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("orderNumber")) {
                orderNumber = bundle.getString("orderNumber");
            }
            if (bundle.containsKey("image")) {
                image = bundle.getString("image");
            }
            if (bundle.containsKey("courier")) {
                courier = bundle.getString("courier");
            }
        }
        // Empty placeholders let the adapter and header bind before any reply arrives without null
        // checks.
        expressInfo = new LogisticsInfo();
        adapter = new ExpressAdapter();

        expressOrder = new ModelOrderExpress();
        expressCompany = new ExpressCompany();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load starts only once the view exists, since the request callbacks touch
        // refreshableList.
        loadExpress();
    }

    @Override
    protected void findViews() {
        refreshableList = (RefreshableRecyclerView) contentView.findViewById(R.id.refreshable_recycler_view);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        // The list is a single fixed result, so only pull-to-refresh is enabled.
        refreshableList.setCanLoadMore(false);
        refreshableList.getRecyclerView().setAdapter(adapter);
    }

    @Override
    protected void registerViews() {
        refreshableList.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadExpress();
            }
        });
    }

    private void loadExpress() {
        // Clears the previous empty or loading state before each new load, including refreshes.
        resetLoading();
        // With a courier value the order lookup is skipped entirely and its number goes straight
        // to queryLogistics.
        if (!TextUtils.isEmpty(courier)) {
            queryLogistics(courier);
        } else {
            RequestParams requestParams = new RequestParams();
            requestParams.setUrl("http://shop.example/api/mobilePhone/deliveryRecord/logisticsManage/findDeliveryRecords");
            requestParams.addParam("orderNumber", orderNumber);
            // The spinner started in onStart is left running on the success path below, because
            // queryLogistics starts another request whose onFinish calls complete.
            HttpClient.request(getActivity(), requestParams, new RequestCallback() {
                @Override
                protected void onStart() {
                    refreshableList.getSwipeRefreshLayout().setRefreshing(true);
                }

                @Override
                protected void onFail(MissionMessage mission) {
                    refreshableList.complete();
                }

                @Override
                protected void onSuccess(RequestMessage message) {
                    if (!TextUtils.isEmpty(message.getResult())) {
                        try {
                            ResponseResult responseResult = new ResponseResult(new JSONObject(message.getResult()));
                            if (responseResult.isSuccess()) {
                                // Only the first delivery record is used; an empty list falls
                                // through to the shared failure handling below.
                                if (responseResult.getDataList().length() > 0) {
                                    expressOrder = new ModelOrderExpress(responseResult.getDataList().optJSONObject(0));
                                    adapter.notifyDataSetChanged();
                                    queryLogistics(expressOrder.getWayBill());
                                    // Returning here skips the complete() below so the spinner
                                    // keeps running until the second request ends.
                                    return;
                                }
                            } else {
                                // A reply whose result is not a success shows the server's own
                                // message instead of the fixed text.
                                loadingEmpty(responseResult.getMessage());
                                refreshableList.complete();
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Reached for an empty body, a JSON parse error, or a successful reply with no
                    // records.
                    loadingEmpty("查询失败");
                    refreshableList.complete();
                }

                @Override
                protected void onFinish() {

                }
            });
        }
    }

    /**
     * Works the same whether the number came from the courier argument or from a delivery record's
     * waybill.
     */
    private void queryLogistics(String number) {
        RequestParams requestParams = new RequestParams();
        requestParams.setUrl("http://shop.example/api/terminal/deliveryRecord/logisticsManage/getLogisticsInfo");
        requestParams.addParam("number", number);
        HttpClient.request(getActivity(), requestParams, new RequestCallback() {
            @Override
            protected void onStart() {
                refreshableList.getSwipeRefreshLayout().setRefreshing(true);
            }

            @Override
            protected void onFail(MissionMessage mission) {
                refreshableList.complete();
            }

            @Override
            protected void onSuccess(RequestMessage message) {
                if (!TextUtils.isEmpty(message.getResult())) {
                    try {
                        // expressInfo is replaced before the success check, so a failed reply
                        // still clears old traces; the adapter then shows only the header.
                        expressInfo = new LogisticsInfo(new JSONObject(message.getResult()));
                        if (expressInfo.isSuccess()) {
                            adapter.notifyDataSetChanged();
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Refreshes the list even on failure so stale traces from a previous load
                // disappear.
                adapter.notifyDataSetChanged();
                loadingEmpty("查询失败");
            }

            @Override
            protected void onFinish() {
                // complete() is called here once the request ends, in addition to the call in
                // onFail.
                refreshableList.complete();
            }
        });
    }

    /**
     * Row 0 is the header and rows 1 and up map to traces at index position - 1. For 3 traces,
     * getItemCount returns 4: header, one row in the recent layout, then two in the normal layout.
     */
    public class ExpressAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder;
            switch (viewType) {
                case 1:
                    // Inflating with a null parent drops the root's layout_* attributes, which is
                    // why the header holder sets its own layout params.
                    viewHolder = new HeaderViewHolder(layoutInflater.inflate(R.layout.v301_fragment_order_express_header, null));
                    break;
                case 2:
                    viewHolder = new TraceViewHolder(layoutInflater.inflate(R.layout.v301_item_order_express_recent, null));
                    break;
                default:
                    viewHolder = new TraceViewHolder(layoutInflater.inflate(R.layout.v301_item_order_express_normal, null));
                    break;
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Casts rely on getItemViewType giving position 0 a header holder and every other
            // position a trace holder.
            if (position == 0) {
                ((HeaderViewHolder) holder).bindView();
            } else {
                TraceViewHolder traceViewHolder = (TraceViewHolder) holder;
                traceViewHolder.messageView.setText(expressInfo.getTraces().get(position - 1).getStatus());
                traceViewHolder.dateView.setText(expressInfo.getTraces().get(position - 1).getTime());
            }
        }

        @Override
        public int getItemCount() {
            return expressInfo.getTraces().size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Gives the first trace (position 1) its own view type so it uses a separate layout
            // from the older traces.
            return position == 0
                    ? 1
                    : position == 1
                    ? 2
                    : 3;
        }

        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            private ImageView imageView;
            private TextView stateView;
            private TextView numberView;
            private TextView companyView;
            private TextView phoneView;

            public HeaderViewHolder(View itemView) {
                super(itemView);
                // Width match_parent and height wrap_content are set here because the header was
                // inflated without a parent.
                itemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                imageView = (ImageView) itemView.findViewById(R.id.express_image);
                stateView = (TextView) itemView.findViewById(R.id.express_state);
                companyView = (TextView) itemView.findViewById(R.id.express_company);
                numberView = (TextView) itemView.findViewById(R.id.express_number);
                phoneView = (TextView) itemView.findViewById(R.id.express_phone);
            }

            public void bindView() {
                ImageLoader.loadImage(getActivity(), getSmallImageUrl(image), imageView);
                stateView.setText(expressInfo.getStatusText());
                // Without a courier argument the data comes from the delivery record; with one it
                // comes from the logistics reply, and the phone is left blank.
                if (TextUtils.isEmpty(courier)) {
                    companyView.setText(expressOrder.getCompanyName());
                    numberView.setText(expressOrder.getWayBill());
                    phoneView.setText(expressOrder.getLogisticsPhone());
                } else {
                    // The type is upper-cased before lookup, and an unknown company shows an empty
                    // name.
                    ExpressCompany.Company company = expressCompany.getCompany(expressInfo.getType().toUpperCase());
                    companyView.setText(company == null ? "" : company.getName());
                    numberView.setText(expressInfo.getNumber());
                    phoneView.setText("");
                }
            }
        }

        public class TraceViewHolder extends RecyclerView.ViewHolder {
            public TextView messageView;
            public TextView dateView;

            public TraceViewHolder(View itemView) {
                super(itemView);
                messageView = (TextView) itemView.findViewById(R.id.express_message);
                dateView = (TextView) itemView.findViewById(R.id.express_date);
            }
        }

    }

    /**
     * Wraps a logistics reply: a top-level state string plus a dataMap object holding the number,
     * carrier type, a numeric delivery status and a list of trace entries.
     */
    public class LogisticsInfo extends JsonWrapper {
        private String state = "";

        private String number = "";

        /**
         * -1 lies outside the cases handled by getStatusText, so an unparsed status shows an empty
         * label.
         */
        private int deliveryStatus = -1;

        private String type = "";

        private List<LogisticsTrace> traces = new ArrayList<>();

        /**
         * Leaves state empty, so isSuccess is false and traces is an empty list.
         */
        public LogisticsInfo() {

        }

        public LogisticsInfo(JSONObject object) {
            super(object);
            state = object.optString("state");
            JSONObject jsonObject = object.optJSONObject("dataMap");
            if (jsonObject != null) {
                // The strict getters throw on the first missing or mistyped key, and fields after
                // it keep their defaults. If "deliverystatus" is missing, number and type are set
                // but deliveryStatus stays -1 and traces stays empty.
                try {
                    number = jsonObject.getString("number");
                    type = jsonObject.getString("type");
                    deliveryStatus = jsonObject.getInt("deliverystatus");
                    JSONArray jsonArray = jsonObject.getJSONArray("list");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // optJSONObject yields null for a list entry that is not an object; that
                        // null is passed to the LogisticsTrace constructor.
                        traces.add(new LogisticsTrace(jsonArray.optJSONObject(i)));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        public boolean isSuccess() {
            // The comparison ignores case, so "success" and "SUCCESS" both count.
            return state.equalsIgnoreCase("SUCCESS");
        }

        public String getNumber() {
            return number;
        }

        public String getType() {
            return type;
        }

        public List<LogisticsTrace> getTraces() {
            return traces;
        }

        /**
         * Maps statuses 0 through 6 to fixed labels; any other value, including the default -1,
         * gives an empty string.
         */
        public String getStatusText() {
            String statusText;
            switch (deliveryStatus) {
                case 0:
                    statusText = "在途";
                    break;
                case 1:
                    statusText = "揽件";
                    break;
                case 2:
                    statusText = "疑难";
                    break;
                case 3:
                    statusText = "签收";
                    break;
                case 4:
                    statusText = "退签";
                    break;
                case 5:
                    statusText = "派件";
                    break;
                case 6:
                    statusText = "退回";
                    break;
                default:
                    statusText = "";
                    break;
            }
            return statusText;
        }

        public class LogisticsTrace extends JsonWrapper {

            private String time = "";

            private String status = "";

            /**
             * Reads time and status through the getString helper of the JsonWrapper base class.
             */
            public LogisticsTrace(JSONObject object) {
                super(object);
                time = getString("time");
                status = getString("status");
            }

            public String getStatus() {
                return status;
            }

            public String getTime() {
                return time;
            }

        }

    }

}
