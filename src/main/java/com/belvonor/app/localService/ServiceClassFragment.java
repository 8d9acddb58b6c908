/*
 * Shows a two-level catalogue of local-service categories. Each top-level category is a row
 * holding a four-column grid of its subcategories. loadServices runs once the view exists. Its
 * success path appends each parsed category to classes and records two flags per category id in
 * the shared maps: expanded starts true, and collapsible is true when the category has 12 or more
 * subcategories. onFinish then refreshes the outer list. Each row's SubClassAdapter pads its grid
 * to whole rows of four, and while both flags are true it shows only twelve cells, the twelfth
 * holding an icon that clears expanded when tapped.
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

import com.belvonor.app.localService.model.ServiceClassModel;
import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.app.tool.ResponseResult;
import com.belvonor.library.ui.widget.FullyGridLayoutManager;
import com.belvonor.library.ui.widget.FullyLinearLayoutManager;
import com.belvonor.yitian.gogo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.LoadingFragment;
import obvara.consumer.util.ImageLoader;

public class ServiceClassFragment extends LoadingFragment {

    private RecyclerView recyclerView;
    private MainClassAdapter mainAdapter;
    private List<ServiceClassModel> classes;
    /**
     * Keyed by category id. True means the grid is in its cut-off form (twelve cells, icon in the
     * last). collapse() sets it false, which shows every cell.
     */
    private Map<Integer, Boolean> expanded;
    /**
     * Keyed by category id and fixed at load time: true only when the category arrived with at
     * least 12 subcategories.
     */
    private Map<Integer, Boolean> collapsible;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v301_fragment_shopindex_list);

        // initFields triggers findViews, then initViews, then registerViews, so the outer adapter
        // is attached before onViewCreated starts the request whose onFinish refreshes it.
        initFields();
    }

    private void initFields() {
        classes = new ArrayList<>();
        expanded = new HashMap<>();
        collapsible = new HashMap<>();

        findViews();
    }

    @Override
    protected void findViews() {
        recyclerView = (RecyclerView) contentView.findViewById(R.id.id_stickynavlayout_innerscrollview);

        initViews();
    }


    @Override

    protected void initViews() {
        mainAdapter = new MainClassAdapter();
        recyclerView.setLayoutManager(new FullyLinearLayoutManager(getActivity()));
        recyclerView.setAdapter(mainAdapter);

        registerViews();
    }

    @Override
    protected void registerViews() {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The request starts only after the views and adapter exist, because onFinish calls
        // notifyDataSetChanged on mainAdapter.
        loadServices();
    }

    public void loadServices() {
        RequestParams params = new RequestParams();
        params.setUrl("http://api.example/hapi/localService/serviceClass/findServiceClass");
        HttpClient.execute(getActivity(), params, new RequestCallback() {

            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                loadingEmpty();
            }

            @Override
            protected void onSuccess(RequestMessage message) {
                // An empty body, a failed response or a JSON error leaves classes as it was.
                // classes is never cleared here, so each call appends to whatever is already held.
                if (!TextUtils.isEmpty(message.getResult())) {
                    try {
                        ResponseResult responseResult = new ResponseResult(new JSONObject(message.getResult()));
                        if (responseResult.isSuccess()) {
                            JSONArray classArray = responseResult.getDataList();
                            int length = classArray.length();
                            for (int i = 0; i < length; i++) {
                                classes.add(new ServiceClassModel(classArray.getJSONObject(i)));
                                // Every category begins in the cut-off state. This matters only
                                // for categories marked collapsible below.
                                expanded.put(classes.get(i).getId(), true);
                                // For example, 15 subcategories gives collapsible true, so the
                                // grid shows 12 cells until the icon is tapped. 11 subcategories
                                // gives false, and every cell shows.
                                if (classes.get(i).getSubClasses().size() >= 12) {
                                    collapsible.put(classes.get(i).getId(), true);
                                } else {
                                    collapsible.put(classes.get(i).getId(), false);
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
                // Refreshes the outer list with whatever classes now holds.
                mainAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * One holder per top-level row. Each holder owns its own SubClassAdapter, so the category id
     * and name used by clicks and item counts belong to that row.
     */
    class MainClassViewHolder extends RecyclerView.ViewHolder {

        ImageView iconView;
        TextView nameText;
        RecyclerView subList;
        SubClassAdapter subAdapter;

        public MainClassViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.class_mid_img);
            nameText = (TextView) itemView.findViewById(R.id.class_mid_name);
            subList = (RecyclerView) itemView.findViewById(R.id.class_mid_subclasses);
            // Four columns, matching the padding to multiples of four in bindCategory.
            subList.setLayoutManager(new FullyGridLayoutManager(getActivity(), 4));
            // The row is inflated with no parent, so full-width and wrap-content params are
            // applied here.
            itemView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            subAdapter = new SubClassAdapter();
        }

        public void bind(ServiceClassModel classModel) {
            // The same adapter is reattached on every bind. bindCategory then swaps in the new
            // category when a recycled holder shows a different row.
            subList.setAdapter(subAdapter);
            subAdapter.bindCategory(classModel);
        }
    }

    class MainClassAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindMainViewHolder((MainClassViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createMainViewHolder(parent, viewType);
        }

        public MainClassViewHolder createMainViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent; the holder constructor supplies the layout params.
            return new MainClassViewHolder(layoutInflater.inflate(R.layout.v302_item_serviceclass_main, null));
        }

        public void bindMainViewHolder(MainClassViewHolder holder, int position) {
            ServiceClassModel data = classes.get(position);
            ImageLoader.loadImage(getActivity(), data.getImg(), holder.iconView);
            holder.nameText.setText(data.getName());
            holder.bind(data);
        }

        @Override
        public int getItemCount() {
            return classes.size();
        }
    }


    class SubClassViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        ImageView iconView;

        public SubClassViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.class_min_name);
            iconView = (ImageView) itemView.findViewById(R.id.class_min_img);
        }
    }

    /**
     * Cells for one category's grid. categoryId is the key into the shared expanded and
     * collapsible maps.
     */
    class SubClassAdapter extends RecyclerView.Adapter {

        List<ServiceClassModel> subClasses = new ArrayList<>();

        private int categoryId = -1;
        private String categoryName = "";

        public void bindCategory(ServiceClassModel category) {
            // The padding below is appended to the list returned by getSubClasses.
            subClasses = category.getSubClasses();
            categoryId = category.getId();
            categoryName = category.getName();
            // 用空项补齐为4的倍数
            int remainder = subClasses.size() % 4;
            // Worked cases: 10 items gives 10 % 4 = 2, then 4 - 2 = 2 blank cells, making 12. 8
            // items gives 4, so nothing is added. 0 items also gives 4, handled by the branch that
            // adds a full blank row.
            remainder = 4 - remainder;
            if (remainder != 4) {
                for (int i = 0; i < remainder; i++) {
                    ServiceClassModel classModel = new ServiceClassModel();
                    classModel.setName("");
                    subClasses.add(classModel);
                }
            } else if (subClasses.size() == 0) {
                for (int i = 0; i < 4; i++) {
                    ServiceClassModel classModel = new ServiceClassModel();
                    classModel.setName("");
                    subClasses.add(classModel);
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindSubViewHolder((SubClassViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createSubViewHolder(parent, viewType);
        }

        public SubClassViewHolder createSubViewHolder(ViewGroup parent, int viewType) {
            return new SubClassViewHolder(layoutInflater.inflate(R.layout.v302_item_serviceclass_sub, null));
        }

        public void bindSubViewHolder(SubClassViewHolder holder, final int position) {
            // The click handlers below read the position captured at bind time.
            ServiceClassModel data = subClasses.get(position);
            holder.nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String categoryId = "" + subClasses.get(position).getId();
                    // Padding cells have an empty name, so tapping them does nothing.
                    if (!TextUtils.isEmpty(subClasses.get(position).getName())) {
                        String categoryName = subClasses.get(position).getName();
                        // A child named 全部 is sent with the parent category's name as its sub
                        // name.
                        if (categoryName.equals("全部")) {
                            categoryName = SubClassAdapter.this.categoryName;
                        }
                        Bundle bundle = new Bundle();
                        // The parent id and name are sent with the child id and name to the filter
                        // screen.
                        bundle.putString("service_primyid_tag", String.valueOf(SubClassAdapter.this.categoryId));
                        bundle.putString("service_primyname_tag", SubClassAdapter.this.categoryName);
                        bundle.putString("service_subid_tag", categoryId);
                        bundle.putString("service_subname_tag", categoryName);
                        jump(ServiceFilterFragment.class.getName(), "", bundle);
                    }
                }
            });

            holder.iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the icon clears expanded for this category, so getItemCount switches
                    // to the full list.
                    collapse();
                }
            });

            holder.nameText.setText(data.getName());
            // 折叠状态下第12项显示为“更多”图标
            if (expanded.get(categoryId) && position == 11) {
                holder.nameText.setVisibility(View.GONE);
                holder.iconView.setVisibility(View.VISIBLE);
            } else {
                holder.iconView.setVisibility(View.GONE);
                holder.nameText.setVisibility(View.VISIBLE);
            }
        }

        public void collapse() {
            expanded.put(categoryId, false);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // For example, 15 items padded to 16 show 12 cells while expanded and collapsible are
            // both true, and 16 cells after collapse().
            if (expanded.get(categoryId) && collapsible.get(categoryId)) {
                return 12;
            } else {
                return subClasses.size();
            }
        }
    }
}
