/*
 * Loads service orders page by page over HTTP and feeds them into a ServiceOrderAdapter that this
 * class owns, reporting progress to the ServiceOrderView. pageNum holds the last page requested.
 * loadOrders advances it and rolls it back when a request fails or yields no usable data. reload
 * cancels pending requests and starts again from page 1 with an empty list. Row clicks arrive as
 * positions and are passed to the view together with the matching OrderListItem.
 */
package com.belvonor.app.order.service2;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.belvonor.app.adapter.OnItemClickListener;
import com.belvonor.app.order.model2.OrderListItem;
import com.belvonor.app.tool.ResponseResult;
import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.user.model.User;

public class ServiceOrderPresenter implements OnItemClickListener {

    private ServiceOrderView view;
    private ServiceOrderAdapter adapter;

    /**
     * Last page requested; 0 means nothing has been requested since creation or the last reload.
     */
    private int pageNum = 0;

    public ServiceOrderPresenter(Fragment fragment, ServiceOrderView view) {
        this.view = view;
        this.adapter = new ServiceOrderAdapter(fragment);
        adapter.setClickListener(this);
        this.view.showAdapter(adapter);
    }

    public void loadOrders(Context context, int orderState) {
        // page remembers which page this request asks for. For example, with pageNum at 2 it
        // becomes 3, and pagenum=3 is sent.
        final int page = ++pageNum;
        final RequestParams params = new RequestParams();
        params.setUrl("http://shop.example/hapi/serviceOrder/order/localServiceOrder/findServiceOrder");
        params.addParam("pagenum", pageNum + "");
        params.addParam("pagesize", "20");
        params.addParam("memberAccount", User.getUser().getUseraccount());
        params.addParam("orderState", orderState + "");
        HttpClient.send(context, params, new RequestCallback() {
            @Override
            protected void onStart() {
                // Only the first page switches the view to the list with a spinner.
                if (pageNum == 1) {
                    view.onConfirm();
                }
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                String result = requestMessage.getResult();
                boolean loaded = false;
                if (!TextUtils.isEmpty(result)) {
                    try {
                        ResponseResult responseResult = new ResponseResult(new JSONObject(result));
                        if (responseResult.isSuccess()) {
                            JSONArray dataArray = responseResult.getDataList();
                            int size = dataArray.length();
                            for (int i = 0; i < size; i++) {
                                // Each returned object is appended as an order, so pages
                                // accumulate in request order.
                                adapter.getOrders().add(new OrderListItem(dataArray.optJSONObject(i)));
                            }
                            adapter.notifyDataSetChanged();
                            loaded = true;
                            // A page shorter than the page size of 20 ends paging. For example, 20
                            // results keep load-more on, while 7 call onDone.
                            if (size < 20) {
                                view.onDone();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Rolls back so the next load retries the same page; for example, page 3 failing
                // leaves pageNum at 2. The check is skipped when a reload has changed the counter
                // since this request began.
                if (!loaded && pageNum == page) {
                    --pageNum;
                }
                // The placeholder appears only when nothing at all is loaded, not when a later
                // page is empty.
                if (adapter.getItemCount() == 0) {
                    view.showEmpty();
                }
            }

            @Override
            protected void onFinish() {
                // Runs for every request, so the spinner and load-more state are released even
                // after a failure.
                view.onCancel();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                if (pageNum == page) {
                    --pageNum;
                }
            }
        });
    }

    public void reload(Context context, int orderState) {
        // Pending requests for this context are cancelled before the counter and list are reset
        // and page 1 is requested.
        HttpClient.cancelRequests(context);
        pageNum = 0;
        adapter.getOrders().clear();
        adapter.notifyDataSetChanged();
        loadOrders(context, orderState);
    }

    @Override
    public void onItemClick(int position) {
        // The position comes from the adapter and indexes the same list the presenter fills.
        view.onItemClick(position, adapter.getOrders().get(position));
    }

    public ServiceOrderAdapter getAdapter() {
        return adapter;
    }

}
