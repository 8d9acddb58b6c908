/*
 * Shows one supplier's page in a single RecyclerView: a header with the shop's photo, name and
 * address, then any discount entries, then the supplier's services. onCreate reads the supplier id
 * from the arguments and builds the views. onViewCreated and pull-to-refresh both call
 * loadShopPage, which fills shopInfo, preferentialList and serviceList from one response and
 * installs a new ServiceShopAdapter. listHeaderCount links these lists to adapter positions: it
 * counts the header plus the discount rows, and the adapter uses it to map each position to one of
 * the three sources.
 */
package com.belvonor.app.localService;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvonor.app.localService.model.FullCountModel;
import com.belvonor.app.localService.model.ServiceShopModel;
import com.belvonor.app.localService.model.TuanModel;
import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.app.tool.ResponseResult;
import com.belvonor.library.ui.widget.FullyLinearLayoutManager;
import com.belvonor.library.ui.widget.RefreshableRecyclerView;
import com.belvonor.yitian.gogo.R;
import obvara.consumer.base.LoadingFragment;
import obvara.consumer.util.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceShopFragment extends LoadingFragment {

    /**
     * Services shown below the header rows. A row's position minus listHeaderCount is its index in
     * this list.
     */
    private List<TuanModel> serviceList;
    /**
     * Shop header data. loadShopPage fills it in place, and ServiceHeadHolder reads it both when
     * binding and when its views are tapped.
     */
    private ServiceShopModel shopInfo;
    /**
     * Discount rows. A row's position minus 1 is its index here, because position 0 is the header.
     */
    private List<FullCountModel> preferentialList;

    private RefreshableRecyclerView refreshList;

    /**
     * Read from the "id" argument, and stays null when that argument is missing.
     */
    private String supplierId;

    /**
     * The header row plus one row per discount. It starts at 1 for the header alone and
     * loadShopPage adds the discount count to it, so it must be reset to 1 before each reload or
     * the discounts would be counted twice.
     */
    private int listHeaderCount = 1;

    //列表类型
    private final int TYPE_HEAD = 101;
    /**
     * View-type ids returned by getItemViewType and switched on in onCreateViewHolder; the values
     * only need to differ from one another.
     */
    private final int TYPE_DISCOUNT = 102;
    private final int TYPE_BODY = 104;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v30_fragment_list);
        // Views are looked up here, right after setContentView, so the list already exists when
        // onViewCreated starts the first load.
        initArguments();
    }

    private void initArguments() {
        serviceList = new ArrayList<>();
        shopInfo = new ServiceShopModel();
        preferentialList = new ArrayList<>();
        Bundle bundle = getArguments();
        if (null != bundle && bundle.containsKey("id")) {
            supplierId = bundle.getString("id");
        }
        findViews();
    }

    @Override
    protected void findViews() {
        refreshList = (RefreshableRecyclerView) contentView.findViewById(R.id.refreshable_recyclerview);
        initViews();

    }

    @Override
    protected void initViews() {
        refreshList.setCanLoadMore(false);
        refreshList.getRecyclerView().setLayoutManager(new FullyLinearLayoutManager(getActivity()));
        registerViews();
    }

    @Override
    protected void registerViews() {
        refreshList.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Empties the lists and resets the header count, then notifies the adapter so it
                // reports only the header while new data loads. loadShopPage then installs a fresh
                // adapter.
                serviceList.clear();
                listHeaderCount = 1;
                preferentialList.clear();
                RecyclerView.Adapter<?> adapter = refreshList.getRecyclerView().getAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
                loadShopPage();
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadShopPage();
    }

    //加载接口
    private void loadShopPage() {
        RequestParams params = new RequestParams();
        params.setUrl("http://service.example/hapi/serviceOrder/order/localServiceOrder/findSupplierHomePage");
        params.addParam("supplierId", supplierId);
        // Fixed page size of 10. No further pages are requested, because load-more is turned off
        // in initViews.
        params.addParam("pagesize", "10");
        HttpClient.send(getActivity(), params, new RequestCallback() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                loadingEmpty();
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                String datas = requestMessage.getResult();
                if (!TextUtils.isEmpty(datas)) {
                    try {
                        ResponseResult result = new ResponseResult(new JSONObject(requestMessage.getResult()));
                        if (result.isSuccess()) {
                            //解析数据
                            JSONObject map = result.getDataMap();
                            // getString and getJSONArray throw JSONException when a key is
                            // missing. That skips the rest of the parsing and leaves the previous
                            // adapter in place, though fields already set on shopInfo keep their
                            // new values.
                            shopInfo.setName(map.getString("supplierName"));
                            shopInfo.setAddress(map.getString("address"));
                            shopInfo.setHeadImg(map.getString("headImg"));
                            shopInfo.setPhone(map.getString("phone"));
                            shopInfo.setLng(map.getString("lng"));
                            shopInfo.setLat(map.getString("lat"));
                            //优惠部分
                            JSONArray preferArray = map.getJSONArray("preferential");
                            int preSize = preferArray.length();
                            // Each discount adds one row after the header. Example: 2 entries make
                            // listHeaderCount 3, so positions 1 and 2 are discounts and position 3
                            // is the first service.
                            listHeaderCount = listHeaderCount + preSize;
                            for (int i = 0; i < preSize; i++) {
                                JSONObject object = preferArray.getJSONObject(i);
                                FullCountModel model = new FullCountModel(object);
                                preferentialList.add(model);
                            }
                            //服务部分
                            JSONArray array = map.getJSONArray("service");
                            int length = array.length();
                            for (int i = 0; i < length; i++) {
                                JSONObject object = array.getJSONObject(i);
                                TuanModel model = new TuanModel(object);
                                serviceList.add(model);
                            }
                            // Sets a new adapter after every successful load instead of notifying
                            // the old one.
                            refreshList.getRecyclerView().setAdapter(new ServiceShopAdapter());
                        } else {//异常暂无
                            loadingEmpty();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onFinish() {
                hideLoading();
                //停止刷新
                if (refreshList.getSwipeRefreshLayout().isRefreshing() || refreshList.isLoadingMore()) {
                    refreshList.complete();
                }
            }
        });
    }

    /**
     * Maps positions to three kinds of row: 0 is the header, 1 to listHeaderCount - 1 are
     * discounts, and the rest are services. With 2 discounts and 4 services, getItemCount is 3 + 4
     * = 7, and position 6 binds serviceList index 3.
     */
    class ServiceShopAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            // Unknown view types fall back to the service row layout. Rows are inflated without a
            // parent view.
            switch (viewType) {
                case TYPE_HEAD:
                    holder = new ServiceHeadHolder(layoutInflater.inflate(R.layout.v302_item_serviceshop_head,
                            null));
                    break;
                case TYPE_BODY:
                    holder = new ServiceBodyHolder(layoutInflater.inflate(R.layout.v302_item_serviceshop_body,
                            null));
                    break;
                case TYPE_DISCOUNT:
                    holder = new FullDiscountHolder(layoutInflater.inflate(R.layout.v302_item_serviceshop_disfull,
                            null));
                    break;
                default:
                    holder = new ServiceBodyHolder(layoutInflater.inflate(R.layout.v302_item_serviceshop_body,
                            null));
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // Both offsets are computed for every row, but each is used only by its own branch:
            // serPosition for services and disPosition for discounts.
            final int serPosition = position - listHeaderCount;
            final int disPosition = position - 1;
            switch (getItemViewType(position)) {
                case TYPE_HEAD:
                    ServiceHeadHolder headHolder = (ServiceHeadHolder) holder;
                    headHolder.bind();
                    break;
                case TYPE_DISCOUNT:
                    final FullCountModel countModel = preferentialList.get(position - 1);
                    FullDiscountHolder disFullHolder = (FullDiscountHolder) holder;
                    disFullHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Bundle bundle = new Bundle();
                            // The click looks up the list again through disPosition when tapped,
                            // and passes that discount's details string under the key data to
                            // jumpAfterLogin.
                            bundle.putString("data", preferentialList.get(disPosition).getDetails());
                            jumpAfterLogin(DiscountBuyFragment.class.getName(), "优惠买单", bundle);
                        }
                    });
                    disFullHolder.nameText.setText(countModel.getName());
                    disFullHolder.dateText.setText(countModel.getDate());
                    // Type 1 sets the img_full drawable and type 2 sets img_discount. Any other
                    // value sets no image.
                    if (countModel.getType() == 1) {
                        disFullHolder.typeImage.setImageResource(R.drawable.img_full);
                    } else if (countModel.getType() == 2) disFullHolder.typeImage.setImageResource(R.drawable.img_discount);
                    break;
                case TYPE_BODY:
                    ServiceBodyHolder bodyHolder = (ServiceBodyHolder) holder;
                    TuanModel model = serviceList.get(serPosition);
                    bodyHolder.countText.setText("已售  " + model.getCount());
                    bodyHolder.priceText.setText("门市价:¥" + decimalFormat.format(model.getPrice()));
                    bodyHolder.tuanPriceText.setText("¥" + decimalFormat.format(model.getSalePrice()));
                    bodyHolder.proName.setText(model.getName());
                    ImageLoader.loadImage(getActivity(), model.getImg(), bodyHolder.proImage);
                    bodyHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Bundle bundle = new Bundle();
                            // Opens ServiceDetailsFragment with the tapped service's id under
                            // serviceId, looked up through serPosition when tapped.
                            bundle.putString("serviceId", serviceList.get(serPosition).getId());
                            jump(ServiceDetailsFragment.class.getName(), "服务详情", bundle);
                        }
                    });
            }
        }

        @Override
        public int getItemCount() {
            return listHeaderCount + serviceList.size();
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_HEAD;
            } else {
                // Position 0 is always the header. The listHeaderCount > 1 check means no position
                // is treated as a discount when there are none.
                if (listHeaderCount > 1 && position < listHeaderCount) {
                    return TYPE_DISCOUNT;
                } else {
                    return TYPE_BODY;
                }
            }
        }
    }

    //头部--店铺信息
    class ServiceHeadHolder extends RecyclerView.ViewHolder {
        CircleImageView headIcon;
        TextView shopNameText;
        TextView addressText;
        ImageView phoneCallButton;

        /**
         * Listeners are attached once per holder and read shopInfo only when tapped, so they use
         * the most recently loaded shop data.
         */
        public ServiceHeadHolder(View view) {
            super(view);
            headIcon = (CircleImageView) view.findViewById(R.id.service_headitem_headicon);
            shopNameText = (TextView) view.findViewById(R.id.service_headitem_shopname);
            addressText = (TextView) view.findViewById(R.id.service_headitem_address);
            phoneCallButton = (ImageView) view.findViewById(R.id.service_headitem_phonecall);
            phoneCallButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Starts a direct call to the shop's phone number through a tel: URI.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + shopInfo.getPhone()));
                    startActivity(intent);
                }
            });
            addressText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the map with an empty first pair of strings, then the shop's longitude
                    // and latitude as the second pair, plus the shop name and address.
                    WebMapFragment.start(getActivity(), new String[]{"", ""},
                            new String[]{String.valueOf(shopInfo.getLng()), String.valueOf(shopInfo.getLat())}, shopInfo.getName(), shopInfo.getAddress());
                }
            });
        }

        public void bind() {
            // Loads the shop photo into the round header icon, with store_no_pic passed for both
            // drawable arguments.
            ImageLoader.loadImageWithPlaceholder(getActivity(), shopInfo.getHeadImg(),
                    null, R.drawable.store_no_pic, R.drawable.store_no_pic, 0, headIcon);
            shopNameText.setText(shopInfo.getName());
            addressText.setText(shopInfo.getAddress());
        }
    }

    //    内容--服务
    class ServiceBodyHolder extends RecyclerView.ViewHolder {
        ImageView proImage;
        TextView proName;
        TextView tuanPriceText;
        TextView priceText;
        TextView countText;

        public ServiceBodyHolder(View view) {
            super(view);
            proImage = (ImageView) view.findViewById(R.id.service_bodyitem_proimg);
            proName = (TextView) view.findViewById(R.id.service_bodyitem_proname);
            tuanPriceText = (TextView) view.findViewById(R.id.service_bodyitem_tuanprice);
            priceText = (TextView) view.findViewById(R.id.service_bodyitem_price);
            countText = (TextView) view.findViewById(R.id.service_bodyitem_count);
        }
    }

    //    说明
    class FullDiscountHolder extends RecyclerView.ViewHolder {
        TextView tagText;
        ImageView typeImage;
        TextView nameText;
        TextView dateText;

        public FullDiscountHolder(View view) {
            super(view);
            typeImage = (ImageView) view.findViewById(R.id.service_disfullitem_typeimg);
            nameText = (TextView) view.findViewById(R.id.service_disfullitem_names);
            dateText = (TextView) view.findViewById(R.id.service_disfullitem_date);
        }

        public void bind() {

        }
    }

}
