/*
 * Shows products grouped into categories. loadPreferences fetches the category list for the
 * horizontal strip and then selects the first entry. selectPreference resets paging and calls
 * loadProducts, which requests one page for selectedClassId and appends it to the image list;
 * load-more asks for the next page, and pull-to-refresh starts over from the categories.
 * selectedPosition, selectedClassId and the inherited pagenum counter are shared between these
 * calls, and replies for a category that is no longer selected are ignored. The app bar's offset
 * decides whether the separate navigation bar is visible.
 */
package obvara.consumer.product.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvonor.app.main.model.ModelPreference;
import com.belvonor.app.main.model.ModelProduct;
import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.app.tool.ResponseResult;
import com.belvonor.library.ui.widget.HorizontalListView;
import com.belvonor.library.ui.widget.OnLoadMoreListener;
import com.belvonor.library.ui.widget.OnRecyclerViewListener;
import com.belvonor.library.ui.widget.RefreshableRecyclerView;
import com.belvonor.yitian.gogo.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.ContainerActivity;
import obvara.consumer.base.LoadingFragment;
import obvara.consumer.util.DensityUtils;
import obvara.consumer.util.ImageLoader;
import obvara.consumer.view.CustomLayoutManager;

public class ProductPreferenceFragment extends LoadingFragment implements AppBarLayout.OnOffsetChangedListener {

    private FrameLayout navigationBar;
    private ImageView navBackButton, preferBackButton;
    private TextView navTitle;

    private AppBarLayout appBar;
    private HorizontalListView topList;
    private TopListAdapter topAdapter;
    private List<ModelPreference> preferences;

    private RefreshableRecyclerView recyclerView;
    private PreferenceAdapter productAdapter;
    private CustomLayoutManager layoutManager;
    private List<ModelProduct> products;

    /**
     * selectedPosition indexes preferences to highlight an entry in the strip; selectedClassId is
     * the id sent as classId and compared against each product reply.
     */
    private int selectedPosition = 0;
    private int selectedClassId = 0;
    /**
     * position comes from the holder's stored adapter position and picks the product whose
     * commodity id, as text, opens the detail screen.
     */
    private OnRecyclerViewListener itemClickListener = new OnRecyclerViewListener() {
        @Override
        public void onItemClick(int position) {
            String productId = "" + products.get(position).getCommodityId();
            showProductDetail(productId);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ContainerActivity containerActivity = getContainerActivity();
        // getContainerActivity may return null, so the disconnect view is set up only when a
        // container exists.
        if (containerActivity != null) {
            containerActivity.initDisconnectView();
        }
        setContentView(R.layout.fragment_product_preference);
        // The lists are created before findViews, since findViews ends by starting
        // loadPreferences, which fills them.
        initLists();
        findViews();
    }

    private void initLists() {
        preferences = new ArrayList<>();
        products = new ArrayList<>();
    }

    @Override
    protected void findViews() {
        navigationBar = (FrameLayout) contentView.findViewById(R.id.container_navigation_bar);
        navBackButton = (ImageView) contentView.findViewById(R.id.container_navigation_bar_back);
        navTitle = (TextView) contentView.findViewById(R.id.container_navigation_bar_title_text);

        preferBackButton = (ImageView) contentView.findViewById(R.id.prefer_back);
        appBar = (AppBarLayout) contentView.findViewById(R.id.preference_app_bar);
        topList = (HorizontalListView) contentView.findViewById(R.id.top_list);
        recyclerView = (RefreshableRecyclerView) contentView.findViewById(R.id.refreshable_recycler);
        initViews();
        registerViews();
        loadPreferences();
    }

    @Override
    protected void initViews() {
        navTitle.setText("优品购");
        topAdapter = new TopListAdapter();
        topList.setAdapter(topAdapter);
        layoutManager = new CustomLayoutManager(getContext());
        // The custom layout manager lets the scroll-state listener below switch vertical scrolling
        // on and off.
        recyclerView.getRecyclerView().setLayoutManager(layoutManager);
        productAdapter = new PreferenceAdapter();
        recyclerView.getRecyclerView().setAdapter(productAdapter);
    }

    @Override
    protected void registerViews() {
        // Both back buttons finish the host activity; getActivity is null once the fragment is
        // detached, and finishing is skipped then.
        preferBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                }
            }
        });
        navBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                }
            }
        });
        recyclerView.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh rebuilds everything: loadPreferences empties both lists and then
                // selects the first category again.
                loadPreferences();
            }
        });
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            protected void onLoadMore() {
                loadProducts();
            }
        });
        topList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps on the current entry do nothing, and the size check keeps preferences.get
                // in range. showLoading comes first because the product request's onFinish hides
                // it.
                if (position != selectedPosition && position < preferences.size()) {
                    showLoading();
                    selectPreference(position);
                    // Redraws the strip so the highlight follows selectedPosition, which
                    // selectPreference has just set.
                    topAdapter.notifyDataSetChanged();
                }
            }
        });
        topList.setOnScrollStateChangedListener(new HorizontalListView.OnScrollStateChangedListener() {
            @Override
            public void onScrollStateChanged(HorizontalListView.OnScrollStateChangedListener.ScrollState scrollState) {
                // first state: idle; the other two: scrolling
                switch (scrollState.ordinal()) {
                    // Idle (ordinal 0) unlocks the product list and the app bar. The two scrolling
                    // states lock both, so a sideways drag of the strip does not also move the
                    // page.
                    case 0:
                        layoutManager.setScrollEnabled(true);
                        appBar.setEnabled(true);
                        break;
                    case 1:
                    case 2:
                        layoutManager.setScrollEnabled(false);
                        appBar.setEnabled(false);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the add in onResume, so this fragment receives offset changes only while it
        // is resumed and is registered once.
        appBar.removeOnOffsetChangedListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        appBar.addOnOffsetChangedListener(this);
    }

    /**
     * 选择分类
     *
     * @param position 索引
     */
    private void selectPreference(int position) {
        // Clears the old products, sets pagenum to 0 so the pre-increment in loadProducts asks for
        // page 1, and stores the new class id before loadProducts reads it.
        products.clear();
        pagenum = 0;
        selectedPosition = position;
        selectedClassId = preferences.get(position).getId();
        loadProducts();
    }

    /**
     * 加载顶部分类列表
     */
    private void loadPreferences() {
        // Both lists are emptied before the request, so a refresh never mixes old categories with
        // new ones.
        recyclerView.clear();
        preferences.clear();
        RequestParams requestParams = new RequestParams();
        requestParams.setUrl("http://api.mall.example/hapi/preferred/findallclass");
        HttpClient.request(getContext(), requestParams, new RequestCallback() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                try {
                    if (!TextUtils.isEmpty(requestMessage.getResult())) {
                        ResponseResult responseResult = new ResponseResult(new JSONObject(requestMessage.getResult()));
                        if (responseResult.isSuccess()) {
                            for (int i = 0; i < responseResult.getDataList().length(); i++) {
                                preferences.add(new ModelPreference(responseResult.getDataList().optJSONObject(i)));
                            }
                            // When categories exist, selecting the first one starts the product
                            // load. When none exist, complete() is called here, because no product
                            // request will run to call it in its onFinish.
                            if (preferences != null && !preferences.isEmpty()) {
                                selectPreference(0);
                            } else {
                                recyclerView.complete();
                            }
                            // Redrawn after selectPreference, so the first entry is already
                            // highlighted.
                            topAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                topAdapter.notifyDataSetChanged();
                recyclerView.complete();
            }

            @Override
            protected void onFinish() {
                hideLoading();
            }
        });
    }

    /**
     * 加载产品列表
     */
    private void loadProducts() {
        // Pre-increment: after selectPreference sets 0 the first request asks for page 1, and each
        // later load-more asks for the next page, such as 2 and then 3.
        ++pagenum;
        // The class id is captured now so onSuccess can tell whether the user switched category
        // while this page was loading.
        final int requestClassId = selectedClassId;
        RequestParams requestParams = new RequestParams();
        requestParams.setUrl("http://api.mall.example/hapi/preferred/findpreferredcommodity");
        requestParams.addParam("pageNum", String.valueOf(pagenum));
        requestParams.addParam("pageSize", String.valueOf(pagesize));
        requestParams.addParam("classId", String.valueOf(selectedClassId));
        HttpClient.request(getContext(), requestParams, new RequestCallback() {
            @Override
            protected void onStart() {
                // Load-more is switched back on at the start of each request, so a stop set by an
                // earlier short or failed page does not carry over.
                recyclerView.setCanLoadMore(true);
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        ResponseResult responseResult = new ResponseResult(new JSONObject(requestMessage.getResult()));
                        // A reply for a category that is no longer selected is dropped without
                        // touching products or pagenum.
                        if (responseResult.isSuccess() && requestClassId == selectedClassId) {
                            // A page shorter than pagesize is the last one. With pagesize 10, a
                            // reply of 4 items stops further load-more calls, while a reply of
                            // exactly 10 allows another request.
                            if (responseResult.getDataList().length() < pagesize) {
                                recyclerView.setCanLoadMore(false);
                            }
                            for (int i = 0; i < responseResult.getDataList().length(); i++) {
                                products.add(new ModelProduct(responseResult.getDataList().optJSONObject(i)));
                            }
                            productAdapter.notifyDataSetChanged();
                        } else if (requestClassId == selectedClassId) {
                            // The server said no, so the next load-more asks for this page again.
                            --pagenum;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                // A failed request stops load-more, and pagenum keeps its advanced value.
                recyclerView.setCanLoadMore(false);
            }

            @Override
            protected void onFinish() {
                // hideLoading pairs with the showLoading calls on category taps and in
                // loadPreferences; complete() ends the list's refresh or load-more state.
                hideLoading();
                recyclerView.complete();
            }
        });
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        // The offset runs from 0 when the app bar is fully expanded to minus the total scroll
        // range when it is collapsed, so the sum is 0 only at full collapse. With a range of 300,
        // offset -300 shows the navigation bar and -299 hides it.
        if (appBarLayout.getTotalScrollRange() + i == 0) {
            navigationBar.setVisibility(View.VISIBLE);
        } else {
            navigationBar.setVisibility(View.GONE);
        }
    }

    class PreferenceAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PreferenceHolder(layoutInflater.inflate(R.layout.fragment_preference_item, null));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PreferenceHolder preferenceHolder = (PreferenceHolder) holder;
            // The adapter position is stored for the click handler, which reads it instead of the
            // bind argument.
            preferenceHolder.position = holder.getAdapterPosition();
            // Each row shows only the product's preferred image.
            String imageUrl = products.get(position).getPreferredImage();
            ImageLoader.loadImage(getContext(), imageUrl, preferenceHolder.imageView);
        }

        @Override
        public int getItemCount() {
            return products.size();
        }

        class PreferenceHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private ImageView imageView;
            public int position;

            private PreferenceHolder(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView.findViewById(R.id.preference_item_img);
                // Each image takes the full screen width and a third of the screen height, for
                // example 1080 by 640 on a 1080x1920 screen.
                imageView.setLayoutParams(new LinearLayout.LayoutParams(DensityUtils.getScreenWidth(), DensityUtils.getScreenHeight() / 3));
                imageView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                itemClickListener.onItemClick(position);
            }
        }

    }

    class TopListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return preferences.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem returns null, so callers read preferences directly by position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TopListHolder holder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.list_class_preference, null);
                holder = new TopListHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (TopListHolder) convertView.getTag();
            }
            // Both branches set the text color because a recycled row keeps the color from its
            // last position.
            if (selectedPosition == position) {
                holder.nameView.setTextColor(getResources().getColor(R.color.textColorCompany));
            } else {
                holder.nameView.setTextColor(getResources().getColor(R.color.textColorPrimary));
            }
            String preferName = preferences.get(position).getClassName();
            holder.nameView.setText(preferName);
            return convertView;
        }

        class TopListHolder {
            TextView nameView;

            private TopListHolder(View convertView) {
                nameView = (TextView) convertView.findViewById(R.id.class_preference_name);
            }

        }

    }

}
