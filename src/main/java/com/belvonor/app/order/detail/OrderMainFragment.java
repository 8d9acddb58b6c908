/*
 * Shows the signed-in user's orders in a paged, pull-to-refresh list that is filtered by an order
 * type picked from a drop-down under the title and by a state tab. Choosing type 5 swaps the
 * recycler to a second adapter fed by a separate endpoint and hides the tabs, while every other
 * type uses the order adapter and sends state and type as request parameters. reloadOrders is the
 * single reset point: it cancels requests, zeroes the page counter, clears both lists, attaches
 * the matching adapter and fetches page 1, and load-more then asks the same loader for the next
 * page. Each order row gets action buttons built from its status id, and those buttons end in
 * requests that either reload the list or remove a row. The detail page reports back through
 * onActivityResult under request code 18.
 */
package com.belvonor.app.order.detail;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.dialog.ChoiceListener;
import com.belvonor.app.dialog.ConfirmListener;
import com.belvonor.app.dialog.DoubleButtonDialog;
import com.belvonor.app.dialog.InstallDialog;
import com.belvonor.app.order.model.ModelOrder;
import com.belvonor.app.order.model.ModelOrderType;
import com.belvonor.app.order.model.OrderTool;
import com.belvonor.app.tool.ResponseResult;
import com.belvonor.library.ui.widget.OnLoadMoreListener;
import com.belvonor.library.ui.widget.RefreshableRecyclerView;
import com.belvonor.library.ui.widget.TabView;
import com.belvonor.yitian.gogo.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.LoadingFragment;
import obvara.consumer.util.DensityUtils;
import obvara.consumer.util.ImageLoader;
import obvara.consumer.bianmin.order.BianminOrderDetailFragment;
import obvara.consumer.bianmin.order.ModelBianminOrder;
import obvara.consumer.user.model.User;
import obvara.consumer.view.Notify;

/**
 * The inherited fields pagenum, pagesize, layoutInflater, contentView and decimalFormat are shared
 * by both loaders and all adapters here. pagenum is the only paging state, and both loaders
 * advance it.
 */
public class OrderMainFragment extends LoadingFragment {

    /**
     * The title view is inflated apart from the content and handed to the container activity as
     * its navigation bar title. Tapping it opens or closes the type drop-down.
     */
    private View titleView;
    /**
     * Overlay that wraps typeList. Its visibility is the open/closed flag that the title click
     * handler reads, and a tap on it outside the list closes the drop-down.
     */
    private LinearLayout typeListLayout;
    private ListView typeList;
    /**
     * One recycler serves both order kinds. reloadOrders decides whether orderAdapter or
     * bianminAdapter is attached to it.
     */
    private RefreshableRecyclerView refreshableList;
    /**
     * Holds the state tabs. When getSelectedOrderState is non-zero, loadOrders sends it as
     * orderStatusId.
     */
    private TabView tabView;

    /**
     * Backs orderAdapter. A row's index here is passed to the detail page and to deleteOrder, and
     * it comes back in onActivityResult to pick the row to remove.
     */
    private List<ModelOrder> orders;
    private OrderAdapter orderAdapter;

    /**
     * Backs bianminAdapter, which is only attached while selectedType has id 5.
     */
    private List<ModelBianminOrder> bianminOrders;
    private BianminOrderAdapter bianminAdapter;

    /**
     * The fixed type choices shown in the drop-down. A tapped row's position indexes straight into
     * this list.
     */
    private List<ModelOrderType> orderTypes;
    private OrderTypeAdapter typeAdapter;

    /**
     * Starts as a default-constructed type that is not one of the orderTypes entries. Code only
     * compares its id, never its name: to choose the loader, to add the orderType filter, and to
     * place the check mark.
     */
    private ModelOrderType selectedType = new ModelOrderType();

    /**
     * Tab to select once the view exists. It stays 0 unless the fragment arguments carry "state".
     */
    private int initialState = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initData runs before the content is set so that the adapters and the type list already
        // exist when findViews and initViews attach them to the views.
        super.onCreate(savedInstanceState);
        initData();
        setContentView(R.layout.fragment_order_main);
        findViews();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title view is handed over here, after the view exists, rather than in findViews
        // where it is inflated.
        getContainerActivity().setNavigationBarTitle(titleView);
        // Nothing in onCreate or onViewCreated calls reloadOrders directly. The first fetch is
        // left to the tab-change listener registered in registerViews.
        tabView.selectTab(initialState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 18 is the request code used when opening the order detail page
        if (requestCode == 18) {
            // Result 19 carries a pay outcome. Result 20 carries a "result" code: 1 switches tabs
            // like a successful payment, and 2 removes the row that the detail page was opened
            // from.
            switch (resultCode) {
                case 19:
                    // Only a successful payment changes the tab. A false or missing flag leaves
                    // the list as it is.
                    boolean paySuccess = data.getBooleanExtra("paySuccess", false);
                    if (paySuccess) {
                        tabView.selectTab(2);
                    }
                    break;
                case 20:
                    switch (data.getIntExtra("result", 0)) {
                        case 1:
                            tabView.selectTab(2);
                            break;
                        case 2:
                            // This is the position that onBindViewHolder put into the detail
                            // bundle, so it points at the row whose detail page was opened.
                            int position = data.getIntExtra("position", 0);
                            orders.remove(position);
                            // Redrawing the whole list also rebinds the remaining rows, so each
                            // row's click handlers capture its new index.
                            orderAdapter.notifyDataSetChanged();
                            break;
                        default:
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * Arguments are optional: without a bundle or a "state" key, initialState keeps its default of
     * 0.
     */
    private void initData() {
        Bundle pageBundle = getArguments();
        if (pageBundle != null) {
            if (pageBundle.containsKey("state")) {
                initialState = pageBundle.getInt("state");
            }
        }

        orders = new ArrayList<>();
        orderAdapter = new OrderAdapter();

        bianminOrders = new ArrayList<>();
        bianminAdapter = new BianminOrderAdapter();

        // The ids run 0, 1, 4, 2, 5, 3 in display order, not in id order. Id 0 sends no orderType
        // filter, and id 5 switches to the second loader and adapter.
        orderTypes = new ArrayList<>();
        orderTypes.add(new ModelOrderType(0, "全部"));
        orderTypes.add(new ModelOrderType(1, "易商城"));
        orderTypes.add(new ModelOrderType(4, "云商城"));
        orderTypes.add(new ModelOrderType(2, "易商圈"));
        orderTypes.add(new ModelOrderType(5, "便民服务"));
        orderTypes.add(new ModelOrderType(3, "农特馆"));

        typeAdapter = new OrderTypeAdapter();
    }

    @Override
    protected void findViews() {
        // Inflating with a null parent drops the layout params from the XML root, which is why
        // initViews sets them by hand.
        titleView = layoutInflater.inflate(R.layout.v228_fragment_order_main_type, null);
        typeListLayout = (LinearLayout) contentView.findViewById(R.id.order_main_type_list_layout);
        typeList = (ListView) contentView.findViewById(R.id.order_main_type_list);
        refreshableList = (RefreshableRecyclerView) contentView.findViewById(R.id.refreshable_recycler_view);
        tabView = (TabView) contentView.findViewById(R.id.order_main_tab);
        // The views must all be found before initViews and registerViews run, because both use the
        // fields assigned just above.
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        // The title is sized to its content in width, fills the bar's height and is centred.
        FrameLayout.LayoutParams titleLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        titleLayoutParams.gravity = Gravity.CENTER;
        titleView.setLayoutParams(titleLayoutParams);

        typeList.setAdapter(typeAdapter);

        // The second argument is each tab's state value. The first tab uses 0, which matches
        // loadOrders leaving out orderStatusId whenever the selected state is 0.
        tabView.addTab("全部", 0);
        tabView.addTab("待付款", 1);
        tabView.addTab("待发货", 2);
        tabView.addTab("待收货", 3);
    }

    @Override
    protected void registerViews() {
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overlay's visibility is the only open/closed flag. collapseTypeList sets it
                // to GONE only when its animation ends, so during the slide-up it still reads as
                // open.
                if (typeListLayout.getVisibility() == View.VISIBLE) {
                    collapseTypeList();
                } else {
                    expandTypeList();
                }
            }
        });
        typeListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                collapseTypeList();
            }
        });
        typeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The slide-up starts first, and the selection, the redrawn check mark and the
                // reload all happen while the list is animating away.
                collapseTypeList();
                selectedType = orderTypes.get(position);
                // Redrawing the type list moves the check mark, since OrderTypeAdapter compares
                // each row's id with selectedType.
                typeAdapter.notifyDataSetChanged();
                reloadOrders();
            }
        });

        tabView.setOnTabChangedListener(new TabView.OnTabChangedListener() {
            @Override
            public void onTabChanged() {
                // A new tab is treated as a new filter: the list restarts from page 1 instead of
                // filtering the rows already loaded.
                reloadOrders();
            }
        });

        refreshableList.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            protected void onLoadMore() {
                // This is the same id test that reloadOrders uses, so load-more always continues
                // with the loader that matches the attached adapter.
                if (selectedType.getId() == 5) {
                    loadBianminOrders();
                } else {
                    loadOrders();
                }
            }
        });

        refreshableList.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh goes through the full reset, so it drops the rows already loaded
                // and fetches page 1 again.
                reloadOrders();
            }
        });

    }

    private void expandTypeList() {
        // The overlay becomes visible before the slide so the list can be seen moving from minus
        // its height down to 0.
        typeListLayout.setVisibility(View.VISIBLE);
        // The title, overlay and list stay disabled for the 300 ms slide and are re-enabled only
        // in onAnimationEnd, so they take no clicks during the animation.
        disableViews();
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(typeList, "translationY", -typeList.getHeight(), 0);
        objectAnimator.setDuration(300);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                enableViews();
            }
        });
        objectAnimator.start();
    }

    private void collapseTypeList() {
        disableViews();
        // The slide goes from 0 up to minus the list's current height, measured when the collapse
        // starts.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(typeList, "translationY", 0, -typeList.getHeight());
        objectAnimator.setDuration(300);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The overlay is hidden only after the slide finishes, so the list stays visible
                // while it moves up.
                typeListLayout.setVisibility(View.GONE);
                enableViews();
            }
        });
        objectAnimator.start();
    }

    /**
     * These three views are exactly the ones whose click handlers start an expand or a collapse.
     */
    private void disableViews() {
        titleView.setEnabled(false);
        typeListLayout.setEnabled(false);
        typeList.setEnabled(false);
    }

    private void enableViews() {
        titleView.setEnabled(true);
        typeListLayout.setEnabled(true);
        typeList.setEnabled(true);
    }

    private void reloadOrders() {
        // Requests are cancelled before the lists are cleared, so a cancelled earlier request adds
        // no rows to the emptied list.
        HttpClient.cancelRequests(getActivity());
        resetLoading();
        // Both loaders add 1 before they build a request, so 0 here makes the next request ask for
        // page 1.
        pagenum = 0;
        // This clears any end-of-data flag that the previous filter's last page set.
        refreshableList.setCanLoadMore(true);
        refreshableList.clear();

        // Both lists are cleared whichever type is selected, so the adapter attached next starts
        // empty and the other one holds no leftover rows.
        orders.clear();
        orderAdapter.notifyDataSetChanged();
        bianminOrders.clear();
        bianminAdapter.notifyDataSetChanged();
        // type 5 lists convenience-service orders, which have no state tabs
        if (selectedType.getId() == 5) {
            tabView.setVisibility(View.GONE);
            refreshableList.getRecyclerView().setAdapter(bianminAdapter);
            loadBianminOrders();
        } else {
            tabView.setVisibility(View.VISIBLE);
            refreshableList.getRecyclerView().setAdapter(orderAdapter);
            loadOrders();
        }
    }

    private void loadOrders() {
        // Worked example: reload sets 0 and this asks for page 1. Success leaves pagenum at 1, so
        // the next load-more asks for page 2. If that request fails, onFail lowers pagenum to 1
        // and the next attempt asks for page 2 again.
        pagenum = pagenum + 1;
        RequestParams params = new RequestParams();
        params.setUrl("http://shop.example/hapi/order/orderManage/action/findOrderBystateAndType");
        // The account comes from the signed-in user, so this assumes User.getUser returns a user.
        params.addParam("customerAccount", User.getUser().getUseraccount());
        params.addParam("pageNum", String.valueOf(pagenum));
        params.addParam("pageSize", String.valueOf(pagesize));
        if (tabView.getSelectedOrderState() != 0) {
            params.addParam("orderStatusId", String.valueOf(tabView.getSelectedOrderState()));
        }
        // Only positive ids add a type filter, so the type with id 0 lists orders of every type.
        if (selectedType.getId() > 0) {
            params.addParam("orderType", String.valueOf(selectedType.getId()));
        }
        HttpClient.request(getActivity(), params, new RequestCallback() {

            @Override
            protected void onStart() {
                // The swipe spinner is only turned on for the first page. Later pages are
                // requested without it.
                if (pagenum == 1) {
                    refreshableList.getSwipeRefreshLayout().setRefreshing(true);
                }
            }

            @Override
            protected void onFail(MissionMessage message) {
                pagenum = pagenum - 1;
            }

            @Override
            protected void onSuccess(RequestMessage message) {
                // An empty body, a JSON error or an unsuccessful response adds no rows, but the
                // adapter is still redrawn and the empty check still runs.
                if (!TextUtils.isEmpty(message.getResult())) {
                    try {
                        ResponseResult response = new ResponseResult(new JSONObject(message.getResult()));
                        if (response.isSuccess()) {
                            // End-of-data is detected by page size. For example, with pagesize 10:
                            // 10 rows are added and more can load; 7 rows are added and load-more
                            // is turned off; 0 rows turn it off. A last page of exactly 10 leads
                            // to one more request that comes back empty.
                            if (response.getDataList().length() > 0) {
                                if (response.getDataList().length() < pagesize) {
                                    refreshableList.setCanLoadMore(false);
                                }
                                for (int i = 0; i < response.getDataList().length(); i++) {
                                    // Each element is handed to ModelOrder as it is. optJSONObject
                                    // gives no JSONException for an element that is not an object.
                                    orders.add(new ModelOrder(response.getDataList().optJSONObject(i)));
                                }
                            } else {
                                refreshableList.setCanLoadMore(false);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                orderAdapter.notifyDataSetChanged();
                // Rows are only ever added here, so the list can only be empty at this point after
                // page 1.
                if (orders.isEmpty()) {
                    loadingEmpty();
                }
            }

            @Override
            protected void onFinish() {
                // This runs after onSuccess or onFail, so both paths end the list's refresh or
                // load-more state.
                refreshableList.complete();
            }
        });
    }

    private void loadBianminOrders() {
        // Paging works as in loadOrders, with the same pre-increment and the same rollback in
        // onFail. The parameter names differ (pagenum, pagesize, memberAccount), and there is no
        // state or type filter.
        pagenum = pagenum + 1;
        RequestParams params = new RequestParams();
        params.setUrl("http://shop.example/api/facilitate/recharge/rechargeOrder/findOrderByMember");
        params.addParam("pagenum", String.valueOf(pagenum));
        params.addParam("pagesize", String.valueOf(pagesize));
        params.addParam("memberAccount", User.getUser().getUseraccount());
        HttpClient.request(getActivity(), params, new RequestCallback() {

            @Override
            protected void onStart() {
                if (pagenum == 1) {
                    refreshableList.getSwipeRefreshLayout().setRefreshing(true);
                }
            }

            @Override
            protected void onFail(MissionMessage message) {
                pagenum = pagenum - 1;
            }

            @Override
            protected void onSuccess(RequestMessage message) {
                if (!TextUtils.isEmpty(message.getResult())) {
                    try {
                        ResponseResult response = new ResponseResult(new JSONObject(message.getResult()));
                        if (response.isSuccess()) {
                            if (response.getDataList().length() > 0) {
                                // The same page-size rule as loadOrders decides when load-more
                                // stops.
                                if (response.getDataList().length() < pagesize) {
                                    refreshableList.setCanLoadMore(false);
                                }
                                for (int i = 0; i < response.getDataList().length(); i++) {
                                    bianminOrders.add(new ModelBianminOrder(response.getDataList().optJSONObject(i)));
                                }
                            } else {
                                refreshableList.setCanLoadMore(false);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Unlike loadOrders, the adapter is redrawn and the empty check runs only when
                    // the response body is non-empty.
                    bianminAdapter.notifyDataSetChanged();
                    if (bianminOrders.isEmpty()) {
                        loadingEmpty();
                    }
                }
            }

            @Override
            protected void onFinish() {
                // complete is called on every outcome here, as it is in loadOrders.
                refreshableList.complete();
            }
        });
    }

    /**
     * Adapter for regular orders. Each row is laid out by how many items its order contains.
     */
    class OrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemViewType(int position) {
            // Exactly one item gives view type 1. Any other count, including zero, gives type 2.
            if (orders.get(position).getOrderItems().size() == 1) {
                return 1;
            } else {
                return 2;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case 1:
                    // Every type other than 1 gets the multi-item holder, so the casts in
                    // onBindViewHolder line up with what is created here.
                    return new SingleItemViewHolder(layoutInflater.inflate(R.layout.item_order_single, null));
                default:
                    return new MultiItemViewHolder(layoutInflater.inflate(R.layout.item_order, null));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final ModelOrder order = orders.get(position);
            // The amount shown is the order's pay amount. It is formatted with the inherited
            // decimalFormat.
            double commodityPrice = order.getPayAmount();
            // A tap anywhere on the row opens the detail page for a result under code 18 and
            // passes this row's position, which onActivityResult uses when the detail page asks
            // for removal.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle detailBundle = new Bundle();
                    detailBundle.putString("orderId", order.getId());
                    detailBundle.putInt("position", position);
                    jumpForResult(OrderDetailFragment.class.getName(), "订单详情", detailBundle, 18);
                }
            });
            // The type is worked out again from the order so that the cast below matches the
            // holder that onCreateViewHolder created.
            switch (getItemViewType(position)) {
                case 1:
                    SingleItemViewHolder singleItemViewHolder = (SingleItemViewHolder) holder;
                    singleItemViewHolder.storeView.setText(order.getServiceName());
                    singleItemViewHolder.stateView.setText(OrderTool.getOrderStateName(order.getOrderStatusId()));
                    singleItemViewHolder.moneyView.setText(String.format("实付款:￥%s", decimalFormat.format(commodityPrice)));

                    // View type 1 is only given when there is exactly one item, so index 0 always
                    // exists here.
                    ModelOrder.ModelOrderItem item = order.getOrderItems().get(0);
                    ImageLoader.loadImage(getActivity(), getSmallImageUrl(item.getImg()), singleItemViewHolder.productImageView);
                    singleItemViewHolder.productNameView.setText(item.getName());
                    singleItemViewHolder.productAttrView.setText(item.getAttr());

                    addOrderButtons(singleItemViewHolder.manageLayout, position);
                    break;
                case 2:
                    MultiItemViewHolder multiItemViewHolder = (MultiItemViewHolder) holder;
                    multiItemViewHolder.storeView.setText(order.getServiceName());
                    multiItemViewHolder.stateView.setText(OrderTool.getOrderStateName(order.getOrderStatusId()));
                    multiItemViewHolder.moneyView.setText(String.format("实付款:￥%s", decimalFormat.format(commodityPrice)));

                    // Holders are recycled, so the thumbnails from the order bound before must be
                    // removed or they would pile up.
                    multiItemViewHolder.productLayout.removeAllViews();
                    // Both product containers open the same detail page as the row click, so taps
                    // over the thumbnail strip also lead to the detail page.
                    multiItemViewHolder.productLayouts.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Bundle detailBundle = new Bundle();
                            detailBundle.putString("orderId", order.getId());
                            detailBundle.putInt("position", position);
                            jumpForResult(OrderDetailFragment.class.getName(), "订单详情", detailBundle, 18);
                        }
                    });
                    multiItemViewHolder.productLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Bundle detailBundle = new Bundle();
                            detailBundle.putString("orderId", order.getId());
                            detailBundle.putInt("position", position);
                            jumpForResult(OrderDetailFragment.class.getName(), "订单详情", detailBundle, 18);
                        }
                    });
                    // One thumbnail is built for each item in the order. For example, a three-item
                    // order shows three 72 dp squares, each with a 4 dp margin.
                    for (int i = 0; i < orders.get(position).getOrderItems().size(); i++) {
                        ModelOrder.ModelOrderItem orderItem = orders.get(position).getOrderItems().get(i);
                        final ImageView productImageView = new ImageView(getActivity());
                        LinearLayout.LayoutParams productImageViewParams = new LinearLayout.LayoutParams(DensityUtils.dpToPx(72), DensityUtils.dpToPx(72));
                        productImageViewParams.setMargins(DensityUtils.dpToPx(4), DensityUtils.dpToPx(4), DensityUtils.dpToPx(4), DensityUtils.dpToPx(4));
                        productImageView.setLayoutParams(productImageViewParams);
                        productImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        productImageView.setBackgroundResource(R.drawable.back_white_rec_border);
                        // The thumbnails are made non-clickable so that touches on them fall
                        // through to productLayout's click listener.
                        productImageView.setClickable(false);
                        ImageLoader.loadImage(getActivity(), getSmallImageUrl(orderItem.getImg()), productImageView);
                        multiItemViewHolder.productLayout.addView(productImageView);
                    }

                    // The buttons are rebuilt on every bind, so they always reflect the order's
                    // current status id.
                    addOrderButtons(multiItemViewHolder.manageLayout, position);
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return orders.size();
        }
    }

    /**
     * Holder for orders with one item. It shows that item's image, name and attribute text
     * directly.
     */
    class SingleItemViewHolder extends RecyclerView.ViewHolder {

        private TextView storeView;
        private TextView stateView;
        private TextView moneyView;
        private LinearLayout manageLayout;

        private ImageView productImageView;
        private TextView productNameView;
        private TextView productAttrView;

        public SingleItemViewHolder(View itemView) {
            super(itemView);

            storeView = (TextView) itemView.findViewById(R.id.item_order_store);
            stateView = (TextView) itemView.findViewById(R.id.item_order_state);

            moneyView = (TextView) itemView.findViewById(R.id.item_order_money);
            manageLayout = (LinearLayout) itemView.findViewById(R.id.item_order_manage);

            productImageView = (ImageView) itemView.findViewById(R.id.item_order_product_image);
            productNameView = (TextView) itemView.findViewById(R.id.item_order_product_name);
            productAttrView = (TextView) itemView.findViewById(R.id.item_order_product_attr);
        }
    }

    /**
     * Holder for orders with more than one item. It gets one thumbnail per item added at bind
     * time.
     */
    class MultiItemViewHolder extends RecyclerView.ViewHolder {

        private TextView storeView;
        private TextView stateView;
        private TextView moneyView;
        private LinearLayout manageLayout;
        private LinearLayout productLayout;
        private LinearLayout productLayouts;

        public MultiItemViewHolder(View itemView) {
            super(itemView);

            storeView = (TextView) itemView.findViewById(R.id.item_order_store);
            stateView = (TextView) itemView.findViewById(R.id.item_order_state);

            moneyView = (TextView) itemView.findViewById(R.id.item_order_money);
            manageLayout = (LinearLayout) itemView.findViewById(R.id.item_order_manage);
            productLayout = (LinearLayout) itemView.findViewById(R.id.item_order_product_layout);
            productLayouts = (LinearLayout) itemView.findViewById(R.id.item_order_product_layouts);
        }
    }

    // Fills the order's action buttons according to its status id
    private void addOrderButtons(LinearLayout manageView, final int position) {
        // The button row belongs to a recycled holder, so the old buttons are removed before the
        // new ones are added.
        manageView.removeAllViews();
        final ModelOrder order = orders.get(position);
        // Buttons by status: 1 gets pay; 3 gets confirm receipt plus a possible logistics button;
        // 4 gets a possible logistics button plus delete; 5 gets delete; any other status gets no
        // buttons.
        switch (order.getOrderStatusId()) {
            case 1:
                manageView.addView(createButton("去支付", R.drawable.button_buy, R.color.white, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        payOrder(order);
                    }
                }));
                break;
            case 3:
                manageView.addView(createButton("确认收货", R.drawable.button_buy, R.color.white, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        confirmReceipt(order);
                    }
                }));
                // Logistics rule: never shown for order type 4. For a distribution order it is
                // shown only when the mode is "1", and for any other order it is always shown. For
                // example, type 1 with distribution and mode "2" shows only the confirm button.
                if (order.getOrderType() != 4) {
                    if (order.isDistribution()) {
                        if (order.getDistributionMode().equals("1")) {
                            manageView.addView(createButton("查看物流", R.drawable.button_rec_round, R.color.black_80, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    openLogistics(order);
                                }
                            }));
                        }
                    } else {
                        manageView.addView(createButton("查看物流", R.drawable.button_rec_round, R.color.black_80, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                openLogistics(order);
                            }
                        }));
                    }
                }
                break;
            case 4:
                if (order.getOrderType() != 4) {
                    if (order.isDistribution()) {
                        if (order.getDistributionMode().equals("1")) {
                            manageView.addView(createButton("查看物流", R.drawable.button_rec_round, R.color.black_80, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    openLogistics(order);
                                }
                            }));
                        }
                    } else {
                        manageView.addView(createButton("查看物流", R.drawable.button_rec_round, R.color.black_80, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                openLogistics(order);
                            }
                        }));
                    }
                }
                // The delete button captures the position from bind time, which confirmDelete then
                // passes on to deleteOrder.
                manageView.addView(createButton("删除订单", R.drawable.button_rec_round, R.color.common_title_sub, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        confirmDelete(position);
                    }
                }));
                break;
            case 5:
                manageView.addView(createButton("删除订单", R.drawable.button_rec_round, R.color.common_title_sub, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        confirmDelete(position);
                    }
                }));
                break;
            default:
                break;
        }
    }

    /**
     * Builds a TextView styled as a button: 4 dp margins, 4 dp padding on the sides, a minimum
     * width of 64 dp, the full height of the row and centred text. The 12-unit size uses
     * COMPLEX_UNIT_DIP, so it does not follow the user's font-scale setting.
     */
    private TextView createButton(String text, int backgroundResourceId, int textColorId, View.OnClickListener onClickListener) {
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        buttonParams.setMargins(DensityUtils.dpToPx(4), DensityUtils.dpToPx(4), DensityUtils.dpToPx(4), DensityUtils.dpToPx(4));
        TextView button = new TextView(getActivity());
        button.setLayoutParams(buttonParams);
        button.setPadding(DensityUtils.dpToPx(4), 0, DensityUtils.dpToPx(4), 0);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        button.setMinWidth(DensityUtils.dpToPx(64));
        button.setBackgroundResource(backgroundResourceId);
        // textColorId is a colour resource id and is resolved through the fragment's resources.
        button.setTextColor(getResources().getColor(textColorId));
        button.setOnClickListener(onClickListener);
        button.setText(text);
        return button;
    }

    private void confirmReceipt(final ModelOrder order) {
        // Orders that need installation ask a choice question, and the chosen string goes to the
        // server as isInstall. All other orders send the fixed value "2" after a yes/no
        // confirmation.
        if (order.isInstallation()) {
            final InstallDialog installDialog = InstallDialog.newInstance("是否需要安装?");
            installDialog.setListener(new ChoiceListener() {
                @Override
                public void onSelect(String select) {
                    updateOrderState(order, select);
                }

                @Override
                public void onCancel() {

                }
            });
            // Cancelling either dialog does nothing, so the order keeps its current status.
            installDialog.show(getFragmentManager(), null);
        } else {
            final DoubleButtonDialog buttonDialog = DoubleButtonDialog.newInstance("是否确认收货？");
            buttonDialog.setListener(new ConfirmListener() {
                @Override
                public void onConfirm() {
                    updateOrderState(order, "2");
                }

                @Override
                public void onCancel() {

                }
            });
            buttonDialog.show(getFragmentManager(), null);
        }
    }

    private void payOrder(ModelOrder order) {
        // shopCarType stays 0 for order type 4. Otherwise it is the total item quantity; for
        // example, items with quantities 2 and 3 give 5.
        int shopCarType = 0;
        if (order.getOrderType() == 4) {
            shopCarType = 0;
        } else {
            for (int i = 0; i < order.getOrderItems().size(); i++) {
                shopCarType += order.getOrderItems().get(i).getCommedityQuantity();
            }
        }
        // The order number serves both as part of the title text and as the payment reference. The
        // trailing 0 is passed on unchanged.
        payMoney(order.getOrderType(), "支付订单 " + order.getOrderNumber(), order.getOrderNumber(), order.getPayAmount(), shopCarType, 0);
    }

    private void updateOrderState(final ModelOrder order, String isInstall) {
        RequestParams params = new RequestParams();
        params.setUrl("http://shop.example/hapi/order/orderManage/action/updateOrderState");
        params.addParam("orderNumber", order.getOrderNumber());
        // Confirming receipt always requests status 4, whichever dialog was used. Only isInstall
        // differs between the two paths.
        params.addParam("orderStatusId", "4");
        params.addParam("isInstall", isInstall);
        HttpClient.request(getActivity(), params, new RequestCallback() {

            @Override
            protected void onStart() {
                // showLoading in onStart and hideLoading in onFinish bracket the request, so a
                // failure still hides the loading view.
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage message) {

            }

            @Override
            protected void onSuccess(RequestMessage message) {
                if (!TextUtils.isEmpty(message.getResult())) {
                    try {
                        ResponseResult response = new ResponseResult(new JSONObject(message.getResult()));
                        if (response.isSuccess()) {
                            // On success the whole list is reloaded from page 1, not patched in
                            // place, so the order shows up under its new status and buttons.
                            reloadOrders();
                        } else {
                            // A server-side refusal is shown to the user as the server's message,
                            // and the list is left as it is.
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

    private void openLogistics(ModelOrder order) {
        Bundle expressBundle = new Bundle();
        expressBundle.putString("orderNumber", order.getOrderNumber());
        // The first item's image goes to the logistics page, or an empty string when the order has
        // no items.
        expressBundle.putString("image", order.getOrderItems().isEmpty() ? "" : order.getOrderItems().get(0).getImg());
        // This uses jump rather than jumpForResult, so nothing comes back to onActivityResult from
        // the logistics page.
        jump(ExpressFragment.class.getName(), "物流信息", expressBundle);
    }

    private void confirmDelete(final int position) {
        final DoubleButtonDialog buttonDialog = DoubleButtonDialog.newInstance("是否删除该订单？");
        buttonDialog.setListener(new ConfirmListener() {
            @Override
            public void onConfirm() {
                // Deletion starts only after confirmation. Cancelling leaves both the row and the
                // server untouched.
                deleteOrder(position);
            }

            @Override
            public void onCancel() {

            }
        });
        buttonDialog.show(getFragmentManager(), null);
    }

    private void deleteOrder(final int position) {
        RequestParams params = new RequestParams();
        params.setUrl("http://shop.example/hapi/order/unified/orderManage/updateOrderIsDelete");
        // The order number is read by position when the request is built, not when the dialog was
        // opened.
        params.addParam("orderNumber", orders.get(position).getOrderNumber());
        HttpClient.request(getActivity(), params, new RequestCallback() {

            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage message) {

            }

            @Override
            protected void onSuccess(RequestMessage message) {
                if (!TextUtils.isEmpty(message.getResult())) {
                    try {
                        ResponseResult response = new ResponseResult(new JSONObject(message.getResult()));
                        if (response.isSuccess()) {
                            // On success the same index is removed locally instead of reloading.
                            // The full redraw that follows rebinds the later rows so their buttons
                            // capture their shifted positions.
                            orders.remove(position);
                            orderAdapter.notifyDataSetChanged();
                        } else {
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
     * Adapter for the drop-down type list. It reads orderTypes and marks the row whose id equals
     * selectedType's id.
     */
    class OrderTypeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return orderTypes.size();
        }

        @Override
        public Object getItem(int i) {
            return orderTypes.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row id is simply the position. The click handler maps position back to a type
            // through orderTypes.
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            final OrderTypeViewHolder viewHolder;
            // Rows are reused through the holder kept in the view's tag, so findViewById only runs
            // when a row is first inflated.
            if (view == null) {
                view = layoutInflater.inflate(R.layout.item_order_type, null);
                viewHolder = new OrderTypeViewHolder();
                viewHolder.nameView = (TextView) view.findViewById(R.id.order_type_name);
                viewHolder.checkedView = (ImageView) view.findViewById(R.id.order_type_checked);
                view.setTag(viewHolder);
            } else {
                viewHolder = (OrderTypeViewHolder) view.getTag();
            }
            viewHolder.nameView.setText(orderTypes.get(i).getName());
            // Matching is by id, so the check mark shows only when the selected type's id equals
            // one of the list entries.
            if (orderTypes.get(i).getId() == selectedType.getId()) {
                viewHolder.nameView.setTextColor(getResources().getColor(R.color.common_main));
                viewHolder.checkedView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.nameView.setTextColor(getResources().getColor(R.color.common_title));
                // The check mark is made INVISIBLE, not GONE, so it keeps its space and the row
                // layout stays the same whether or not the row is selected.
                viewHolder.checkedView.setVisibility(View.INVISIBLE);
            }
            return view;
        }
    }

    class OrderTypeViewHolder {

        private TextView nameView;
        private ImageView checkedView;
    }

    /**
     * Adapter for the orders shown when type 5 is selected. It has a single view type and casts
     * every holder to BianminOrderViewHolder.
     */
    class BianminOrderAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindBianminOrder((BianminOrderViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return bianminOrders.size();
        }

        public BianminOrderViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            // The viewType argument is ignored, since this adapter only has one layout.
            return new BianminOrderViewHolder(layoutInflater.inflate(R.layout.list_order_bianmin, null));
        }

        public void bindBianminOrder(BianminOrderViewHolder holder, final int position) {
            ModelBianminOrder order = bianminOrders.get(position);
            holder.stateView.setText(order.getOrderState());
            holder.dateView.setText(order.getOrderTime());
            holder.moneyView.setText("¥" + decimalFormat.format(order.getSellprice()));
            holder.typeView.setText(order.getRechargeType());
            holder.accountView.setText(order.getRechargeAccount());
            // The detail line depends on the recharge type string. The first two labels share one
            // format with the account and amount. For the game label, an empty game area shows the
            // account and count, and otherwise shows area, server, unit price and count.
            switch (order.getRechargeType()) {
                case "手机":
                    holder.detailView.setText("为" + order.getRechargeAccount() + "充值" + decimalFormat.format(order.getRechargeMoney()) + "元");
                    break;
                case "固话/宽带":
                    holder.detailView.setText("为" + order.getRechargeAccount() + "充值" + decimalFormat.format(order.getRechargeMoney()) + "元");
                    break;
                case "游戏/Q币":
                    if (TextUtils.isEmpty(order.getGame_area())) {
                        holder.detailView.setText("为" + order.getRechargeAccount() + "充值" + order.getRechargeNum() + "Q币");
                    } else {
                        holder.detailView.setText(order.getGame_area() + "/" + order.getGame_server() + "(单价:" + order.getRechargeMoney() + "/数量:" + order.getRechargeNum() + ")");
                    }
                    break;
                default:
                    break;
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bianminOrderBundle = new Bundle();
                    // The whole order is passed as its JSON text under "object", looked up by
                    // position when tapped. jump is used, so no result comes back from this detail
                    // page.
                    bianminOrderBundle.putString("object", bianminOrders.get(position).getJsonObject().toString());
                    jump(BianminOrderDetailFragment.class.getName(), "订单详情", bianminOrderBundle);
                }
            });
        }
    }

    /**
     * Holder for one row of the type-5 list.
     */
    class BianminOrderViewHolder extends RecyclerView.ViewHolder {

        private TextView stateView;
        private TextView moneyView;
        private TextView dateView;
        private TextView typeView;
        private TextView accountView;

        private TextView detailView;

        public BianminOrderViewHolder(View itemView) {
            super(itemView);
            stateView = (TextView) itemView.findViewById(R.id.list_order_state);
            moneyView = (TextView) itemView.findViewById(R.id.list_order_money);
            dateView = (TextView) itemView.findViewById(R.id.list_order_date);
            typeView = (TextView) itemView.findViewById(R.id.list_order_type);
            accountView = (TextView) itemView.findViewById(R.id.list_order_account);
            detailView = (TextView) itemView.findViewById(R.id.list_order_detail);
        }
    }
}
