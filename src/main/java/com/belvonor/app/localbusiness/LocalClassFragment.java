/*
 * Shows a two-level product class picker: a list of primary classes and a grid with the selected
 * class's child classes. onCreate loads the primary classes over HTTP. On success the first class
 * is selected, which highlights it and sends a second request for its children. The adapters read
 * both list fields directly, so every change to them is followed by notifyDataSetChanged. A
 * sequence counter lets only the latest child request fill the grid.
 */
package com.belvonor.app.localbusiness;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.search.SearchActivity;
import com.belvonor.app.tool.AppUtils;
import com.belvonor.yitian.gogo.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.LoadingFragment;
import obvara.consumer.store.model.Store;
import obvara.consumer.view.InnerGridView;

public class LocalClassFragment extends LoadingFragment {

    /**
     * Inflated in findViews during onCreate, then handed to the container activity as the
     * navigation bar title in onViewCreated, which the lifecycle calls later.
     */
    private View titleView;
    private LinearLayout titleSearchLayout;

    private ListView primaryListView;
    private InnerGridView childGridView;
    private PrimaryClassAdapter primaryAdapter;
    private ChildClassAdapter childAdapter;
    /**
     * Read directly by PrimaryClassAdapter and indexed by selectPrimary, so any change must be
     * followed by primaryAdapter.notifyDataSetChanged.
     */
    private List<LocalClassEntity> primaryClasses = new ArrayList<>();
    /**
     * Read by ChildClassAdapter and by the grid click listener, so a grid position maps straight
     * to an entry here; it is cleared at the start of each child request.
     */
    private List<LocalClassEntity> childClasses = new ArrayList<>();

    private LocalClassEntity selectedChild = null;

    /**
     * Incremented once per child request; a response is applied only while the number it captured
     * still equals this field.
     */
    private int childRequestSeq = 0;

    /**
     * Index into primaryClasses of the highlighted row; it starts at 0 and changes only in
     * selectPrimary.
     */
    int selectedPosition = 0;

    /**
     * initAdapters must run before findViews, because findViews calls initViews, which would
     * otherwise pass null adapters to setAdapter. The request is started last, once the views and
     * listeners exist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v30_local_class_view);
        initAdapters();
        findViews();
        loadPrimaryClasses();//加载父类数据
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
         getContainerActivity().setNavigationBarTitle(titleView);
    }

    private void initAdapters() {
        primaryAdapter = new PrimaryClassAdapter();
        childAdapter = new ChildClassAdapter();
    }

    /**
     * The title view is inflated with no parent because it is not placed in contentView; it is
     * passed to setNavigationBarTitle instead. The method ends with initViews and then
     * registerViews, so the adapters are set before the listeners are added.
     */
    @Override
    protected void findViews() {
        primaryListView = (ListView) contentView
                .findViewById(R.id.classes_primary);
        titleView = layoutInflater.inflate(
                R.layout.v300_fragment_class_search, null);
        titleSearchLayout = (LinearLayout) titleView
                .findViewById(R.id.class_title_search);
        childGridView = (InnerGridView) contentView
                .findViewById(R.id.mid_subclasses);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        primaryListView.setAdapter(primaryAdapter);
        childGridView.setAdapter(childAdapter);
    }

    @Override
    protected void registerViews() {
        primaryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectPrimary(position);
            }
        });
        childGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                jumpProductList(childClasses.get(position).getRetailProdTypeValueName(), childClasses.get(position).getId(), 0, 2);
            }
        });
        titleSearchLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                intent.putExtra("search_type", 2);
                startActivity(intent);
                AppUtils.filterSource = "filter_mall";
            }
        });
    }

    /**
     * position must be a valid index into primaryClasses, because get is called with it. Both
     * lists are redrawn at once so the highlight moves before the child request returns, and
     * loadChildClasses then empties childClasses in its onStart.
     */
    private void selectPrimary(int position) {
        selectedPosition = position;
        primaryAdapter.notifyDataSetChanged();
        childAdapter.notifyDataSetChanged();
        loadChildClasses(primaryClasses.get(position).getId());
    }

    /**
     * 读父数据
     */
    private void loadPrimaryClasses()
    {
        // Asks for the primary classes with an empty serviceProviderID and the current store's id
        // as machine. The same URL serves the child query, sent with other parameters.
        RequestParams requestParams = new RequestParams();
        requestParams
                .setUrl("http://api.shop.example/hapi/localEBusiness/retail/productClassType/queryRPBigClassType");
        requestParams.addParam("serviceProviderID", "");
        requestParams.addParam("machine",
                Store.getStore().getStoreId());

        HttpClient.request(getActivity(), requestParams, new RequestCallback() {

            @Override
            protected void onStart() {
                showLoading();
                primaryClasses.clear();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                Log.d("missionMessage","missionMessage="+missionMessage);
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                // An empty or null result body is ignored: the list is not changed and no empty
                // state is shown.
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    primaryClasses.clear();
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(requestMessage.getResult());
                        // getString throws JSONException when "state" is missing. That lands in
                        // the catch below and shows the empty state, just as a value other than
                        // SUCCESS does; the comparison ignores case.
                        if (jsonObject.getString("state").equalsIgnoreCase("SUCCESS")) {
                            JSONArray array = jsonObject.optJSONArray("dataList");
                            // A missing or non-array dataList gives null from optJSONArray, so
                            // nothing is added and the empty state is not shown either.
                            if (array != null) {
                                String temp;
                                LocalClassEntity entity;
                                for (int i = 0; i < array.length(); i++) {
                                    try {
                                        // Each element is turned into a string, stripped of
                                        // quotes, square brackets and all spaces, then split at
                                        // the first comma: the id is before it and the name after.
                                        // Example: ["12","Fruit Tea"] becomes 12,FruitTea, giving
                                        // id 12 and name FruitTea. Spaces inside names are lost,
                                        // and any later commas stay in the name.
                                        temp = array.get(i).toString().replace("\"", "").replace("[", "").replace("]", "").replace(" ", "");
                                        // An element with no comma makes indexOf return -1, so
                                        // substring throws; the catch below skips only that
                                        // element and the loop goes on.
                                        String id = temp.substring(0, temp.indexOf(","));
                                        entity = new LocalClassEntity();
                                        entity.setId(id);
                                        entity.setRetailProdTypeValueName(temp.substring(id.length() + 1, temp.length()));
                                        primaryClasses.add(entity);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                primaryAdapter.notifyDataSetChanged();
                                // Selecting row 0 highlights it and starts the child request for
                                // it; if no element parsed, nothing is selected and the grid is
                                // not loaded.
                                if (!primaryClasses.isEmpty()) {
                                    selectPrimary(0);
                                }
                            }
                        } else {
                            loadingEmpty();
                        }
                    } catch (JSONException e) {
                        loadingEmpty();
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onFinish() {
                hideLoading();
            }

            ;
        });
    }



    /**
     * 读子数据
     */
    private void loadChildClasses(String id) {
        RequestParams requestParams = new RequestParams();
        requestParams
                .setUrl("http://api.shop.example/hapi/localEBusiness/retail/productClassType/queryRPBigClassType");
        // Sends the parent id as productTypeValueID and an empty machine, to the same URL as the
        // primary query.
        requestParams.addParam("productTypeValueID", id);
        requestParams.addParam("machine",  "");
        final int seq = ++childRequestSeq;
       HttpClient.request(getActivity(), requestParams, new RequestCallback() {

            @Override
            protected void onStart() {
                showLoading();
                // The list is cleared and the grid redrawn so no old rows stay shown.
                childClasses.clear();
                childAdapter.notifyDataSetChanged();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {

            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                // Drops responses from older requests. Example: tapping row 1 and then row 2
                // quickly gives seq 1 and seq 2. If row 1's answer arrives after the second
                // request has started, childRequestSeq is already 2, so 1 != 2 and the answer is
                // ignored. Only row 2's children fill the grid.
                if (seq != childRequestSeq) {
                    return;
                }
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(requestMessage.getResult());
                        if (jsonObject.getString("state").equalsIgnoreCase("SUCCESS")) {
                            JSONArray array = jsonObject.optJSONArray("dataList");
                            // An empty or missing dataList leaves the grid empty without calling
                            // loadingEmpty, unlike a state other than SUCCESS.
                            if (array != null && array.length()!=0) {
                                String temp;
                                for (int i = 0; i < array.length(); i++) {
                                    try {
                                        // Uses the same strip-and-split rule as the primary list,
                                        // so an element without a comma is skipped by the catch.
                                        temp = array.get(i).toString().replace("\"", "").replace("[", "").replace("]", "").replace(" ", "");
                                        String id = temp.substring(0, temp.indexOf(","));
                                        selectedChild = new LocalClassEntity();
                                        selectedChild.setId(id);
                                        selectedChild.setRetailProdTypeValueName(temp.substring(id.length()+1, temp.length()));
                                        childClasses.add(selectedChild);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                childAdapter.notifyDataSetChanged();
                            }
                        } else {
                            loadingEmpty();
                        }
                    } catch (JSONException e) {
                        loadingEmpty();
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onFinish() {
                hideLoading();
            }

           ;
        });
    }

    /**
     * Reads primaryClasses on every call rather than keeping a copy, so it reflects the list as
     * soon as notifyDataSetChanged runs; item ids are simply positions.
     */
    class PrimaryClassAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return primaryClasses.size();
        }

        @Override
        public Object getItem(int position) {
            return primaryClasses.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PrimaryClassViewHolder viewHolder;
            // Rows are recycled through a view holder stored as the tag, so findViewById runs only
            // when a row is first inflated.
            if (convertView == null) {
                viewHolder = new PrimaryClassViewHolder();
                convertView = layoutInflater.inflate(
                        R.layout.v227_item_class_main, null);
                viewHolder.selector = convertView
                        .findViewById(R.id.class_main_selector);
                viewHolder.nameView = (TextView) convertView
                        .findViewById(R.id.class_main_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (PrimaryClassViewHolder) convertView.getTag();
            }
            // Both branches set the background, text color and selector visibility, because a
            // recycled row still has the look of the row it showed before. The selected row gets a
            // transparent background, the company text color and a visible selector; other rows
            // get white with the primary text color.
            if (selectedPosition == position) {
                convertView.setBackgroundResource(android.R.color.transparent);
                viewHolder.nameView.setTextColor(getResources().getColor(
                        R.color.textColorCompany));
                viewHolder.selector.setVisibility(View.VISIBLE);
            } else {
                convertView.setBackgroundResource(R.color.white);
                viewHolder.nameView.setTextColor(getResources().getColor(
                        R.color.textColorPrimary));
                viewHolder.selector.setVisibility(View.GONE);
            }
            viewHolder.nameView.setText(primaryClasses.get(position).getRetailProdTypeValueName());
            return convertView;
        }

        class PrimaryClassViewHolder {
            TextView nameView;
            View selector;
        }
    }

    /**
     * Backed directly by childClasses, which is emptied in each child request's onStart and
     * refilled on success, with notifyDataSetChanged called after both.
     */
    class ChildClassAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return childClasses.size();
        }

        @Override
        public Object getItem(int position) {
            return childClasses.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ChildClassViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ChildClassViewHolder();
                convertView = layoutInflater.inflate(R.layout.list_class_min,
                        null);
                viewHolder.nameView = (TextView) convertView
                        .findViewById(R.id.class_min_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ChildClassViewHolder) convertView.getTag();
            }
            viewHolder.nameView
                    .setText(childClasses.get(position).getRetailProdTypeValueName());
            return convertView;
        }

        class ChildClassViewHolder {
            TextView nameView;
            ImageView icon;
        }
    }
}
