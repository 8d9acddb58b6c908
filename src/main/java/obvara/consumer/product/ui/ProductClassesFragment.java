/*
 * Shows a category browser with a search entry. The left list holds top classes fetched from the
 * server and sorted by id; picking one, or the first one automatically, requests that class's
 * children by classId and fills the right list, where each child row carries a grid of its own
 * sub-classes, and tapping a grid cell calls jumpProductList with that cell's name and id.
 * selectedIndex is shared by the left adapter, which highlights that row, and by loadSubClasses,
 * which sends that class's id. filterMall, read from the arguments, goes to both the search screen
 * and jumpProductList.
 */
package obvara.consumer.product.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belvonor.app.search.SearchActivity;
import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.yitian.gogo.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.LoadingFragment;
import obvara.consumer.home.model.ModelClass;
import obvara.consumer.view.InnerGridView;

public class ProductClassesFragment extends LoadingFragment {

    /**
     * The left list shows mainClasses and the right list shows midClasses.
     */
    ListView mainListView, midListView;
    List<ModelClass> mainClasses, midClasses;
    MainClassAdapter mainAdapter;
    MidClassAdapter midAdapter;
    /**
     * Position, in the sorted mainClasses, of the highlighted class; MainClassAdapter colors that
     * row and loadSubClasses sends that class's id.
     */
    int selectedIndex = 0;
    /**
     * Counts sub-class requests so that only the response to the latest one fills midClasses.
     */
    private int subClassRequest = 0;
    /**
     * Inflated apart from contentView and handed to the host activity as its navigation bar title
     * in onViewCreated.
     */
    private View searchBarView;
    private LinearLayout searchTitleBar;
    /**
     * Stays 0 when the arguments lack filter_mall; it is sent as the search_type extra and as the
     * last argument to jumpProductList.
     */
    private int filterMall;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_product_classes);
        // setContentView must come first because findViews reads contentView, and initData must
        // run before findViews because initViews, reached from findViews, attaches the adapters
        // that initData creates.
        initData();
        findViews();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // searchBarView is already set here, because findViews runs in onCreate, which comes
        // before onViewCreated.
        getContainerActivity().setNavigationBarTitle(searchBarView);
        // Each call starts a fresh load; onStart empties mainClasses first, so rows are not
        // doubled.
        loadMainClasses();
    }

    private void initData() {
        mainClasses = new ArrayList<>();
        midClasses = new ArrayList<>();
        mainAdapter = new MainClassAdapter();
        midAdapter = new MidClassAdapter();
        Bundle arguments = getArguments();
        if (arguments != null && arguments.containsKey("filter_mall")) {
            filterMall = arguments.getInt("filter_mall");
        }
    }

    @Override
    protected void findViews() {
        mainListView = (ListView) contentView.findViewById(R.id.classes_primary);
        midListView = (ListView) contentView.findViewById(R.id.classes_second);
        searchBarView = layoutInflater.inflate(R.layout.v300_fragment_class_search, null);
        searchTitleBar = (LinearLayout) searchBarView.findViewById(R.id.class_title_search);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        mainListView.setAdapter(mainAdapter);
        midListView.setAdapter(midAdapter);
    }

    @Override
    protected void registerViews() {
        mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectClass(position);
            }
        });
        searchTitleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                intent.putExtra("search_type", filterMall);
                startActivity(intent);
            }
        });
    }

    /**
     * Records the new position, redraws the left list so the highlight moves, then asks for that
     * class's children; position must be a valid index into mainClasses, which loadSubClasses
     * reads directly.
     */
    private void selectClass(int position) {
        selectedIndex = position;
        mainAdapter.notifyDataSetChanged();
        loadSubClasses();
    }

    private void addParam(String key, String value) {

    }

    /**
     * 加载主分类
     */
    private void loadMainClasses() {
        RequestParams requestParams = new RequestParams();
        // Without a classId this address returns the top classes; loadSubClasses calls the same
        // address and adds classId to get one class's children.
        requestParams.setUrl("http://api.mall.example/hapi/product/productManage/commodityClass/findAllYSQClassValue");
        HttpClient.request(getActivity(), requestParams, new RequestCallback() {
            @Override
            protected void onStart() {
                showLoading();
                // Cleared at the start so a reload replaces the rows instead of appending to them.
                mainClasses.clear();
                mainAdapter.notifyDataSetChanged();
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        JSONObject jsonObject = new JSONObject(requestMessage.getResult());
                        // getString throws when state is missing, which reaches the catch and
                        // shows the empty state, as any state other than SUCCESS (in any letter
                        // case) also does.
                        if (jsonObject.getString("state").equalsIgnoreCase("SUCCESS")) {
                            JSONArray jsonArray = jsonObject.optJSONArray("dataList");
                            // An absent or empty dataList leaves the list blank without calling
                            // loadingEmpty.
                            if (jsonArray != null && jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    mainClasses.add(new ModelClass(jsonArray.getJSONObject(i)));
                                }
                                if (mainClasses.size() > 0) {
                                    // Sorting before selectClass(0) makes the automatically
                                    // selected class the one with the smallest id.
                                    sortClasses(mainClasses);
                                    mainAdapter.notifyDataSetChanged();
                                    selectClass(0);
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
            protected void onFail(MissionMessage missionMessage) {

            }

            @Override
            protected void onFinish() {
                // Pairs with the showLoading call in onStart.
                hideLoading();
            }
        });
    }

    /**
     * 按照id顺序排序
     *
     * @param list 分类列表
     */
    private void sortClasses(List<ModelClass> list) {
        // The Comparator is raw, so each argument is cast to ModelClass; any other element type
        // would throw ClassCastException.
        Collections.sort(list, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                ModelClass a = (ModelClass) lhs;
                ModelClass b = (ModelClass) rhs;
                return compareById(a, b);
            }

            public int compareById(ModelClass a, ModelClass b) {
                // Sorts ascending by id through Integer.compareTo, which cannot overflow the way a
                // subtraction of ids could; for example, ids 12, 3, 7 end up as 3, 7, 12.
                return new Integer(a.getId()).compareTo(new Integer(b.getId()));
            }
        });
    }

    /**
     * 加载子分类
     */
    private void loadSubClasses() {
        RequestParams requestParams = new RequestParams();
        requestParams.setUrl("http://api.mall.example/hapi/product/productManage/commodityClass/findAllYSQClassValue");
        // Sends the id of the class at selectedIndex, so mainClasses must be non-empty and
        // selectedIndex in range when this runs.
        requestParams.addParam("classId", String.valueOf(mainClasses.get(selectedIndex).getId()));
        // Each call takes a new ticket. If class A is tapped (ticket 1) and then B (ticket 2), A's
        // late reply sees 1 != 2 in onSuccess and is dropped.
        final int request = ++subClassRequest;
        HttpClient.request(getActivity(), requestParams, new RequestCallback() {
            @Override
            protected void onStart() {
                showLoading();
                // The right list is emptied as soon as a request starts, so the previous class's
                // children disappear even if this reply is later dropped.
                midClasses.clear();
                midAdapter.notifyDataSetChanged();
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (request != subClassRequest) {
                    return;
                }
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        JSONObject jsonObject = new JSONObject(requestMessage.getResult());
                        if (jsonObject.getString("state").equalsIgnoreCase("SUCCESS")) {
                            JSONArray jsonArray = jsonObject.optJSONArray("dataList");
                            if (jsonArray != null && jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    ModelClass modelClass = new ModelClass(jsonArray.getJSONObject(i));
                                    // Children with no sub-classes are left out, so every row on
                                    // the right has at least one grid cell to tap.
                                    if (!modelClass.getSubClasses().isEmpty()) {
                                        midClasses.add(modelClass);
                                    }
                                }
                                // The empty list was already drawn in onStart, so a redraw is
                                // needed only when rows were added.
                                if (midClasses.size() > 0) {
                                    midAdapter.notifyDataSetChanged();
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
            protected void onFail(MissionMessage missionMessage) {

            }

            @Override
            protected void onFinish() {
                hideLoading();
            }
        });
    }

    /**
     * 第一级分类适配器
     */
    class MainClassAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mainClasses.size();
        }

        @Override
        public Object getItem(int position) {
            return mainClasses.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView,
                            ViewGroup parent) {
            MainClassHolder holder;
            // Rows are recycled: a new row stores its views in a holder set as the view's tag, and
            // a reused row reads that holder back.
            if (convertView == null) {
                holder = new MainClassHolder();
                convertView = layoutInflater.inflate(
                        R.layout.v227_item_class_main, null);
                holder.selector = convertView.findViewById(R.id.class_main_selector);
                holder.nameView = (TextView) convertView
                        .findViewById(R.id.class_main_name);
                convertView.setTag(holder);
            } else {
                holder = (MainClassHolder) convertView.getTag();
            }
            // Both branches set the background, text color and marker, because a recycled row
            // keeps whatever its last position left on it.
            if (selectedIndex == position) {
                convertView.setBackgroundResource(android.R.color.transparent);
                holder.nameView.setTextColor(getResources().getColor(R.color.textColorCompany));
                holder.selector.setVisibility(View.VISIBLE);
            } else {
                convertView.setBackgroundResource(R.color.white);
                holder.nameView.setTextColor(getResources().getColor(R.color.textColorPrimary));
                holder.selector.setVisibility(View.GONE);
            }
            holder.nameView.setText(mainClasses.get(position).getName());
            return convertView;
        }

        class MainClassHolder {
            View selector;
            TextView nameView;
        }

    }

    /**
     * 第二级分类适配器
     */
    class MidClassAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return midClasses.size();
        }

        @Override
        public Object getItem(int position) {
            return midClasses.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView,
                            ViewGroup parent) {
            MidClassHolder holder;
            if (convertView == null) {
                holder = new MidClassHolder();
                convertView = layoutInflater.inflate(R.layout.list_class_mid,
                        null);

                holder.nameView = (TextView) convertView
                        .findViewById(R.id.class_mid_name);
                holder.subClassGrid = (InnerGridView) convertView
                        .findViewById(R.id.class_mid_subclasses);
                convertView.setTag(holder);
            } else {
                holder = (MidClassHolder) convertView.getTag();
            }

            // A new SubClassAdapter is built on every bind, and the click listener captures this
            // row's list, so a tap on a reused row resolves against the row's current data.
            final List<ModelClass> subClasses = midClasses.get(position)
                    .getSubClasses();
            holder.nameView.setText(midClasses.get(position).getName());
            SubClassAdapter subClassAdapter = new SubClassAdapter(subClasses);
            holder.subClassGrid.setAdapter(subClassAdapter);
            // The grid cell index i picks the entry from the captured subClasses; its name, its id
            // as text, 0 and filterMall are passed to jumpProductList.
            holder.subClassGrid
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            //产品列表
                            jumpProductList(subClasses.get(i).getName(), String.valueOf(subClasses.get(i).getId()), 0, filterMall);
                        }
                    });

            return convertView;
        }

        class MidClassHolder {
            TextView nameView;
            InnerGridView subClassGrid;
        }

    }

    /**
     * 第三级分类适配器
     */
    class SubClassAdapter extends BaseAdapter {
        /**
         * Keeps the list it was given rather than a copy, so it shows the same entries as the mid
         * class it came from.
         */
        List<ModelClass> subClasses;

        public SubClassAdapter(List<ModelClass> subClasses) {
            this.subClasses = subClasses;
        }

        @Override
        public int getCount() {
            return subClasses.size();
        }

        @Override
        public Object getItem(int position) {
            return subClasses.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView,
                            ViewGroup parent) {
            SubClassHolder holder;
            if (convertView == null) {
                holder = new SubClassHolder();
                convertView = layoutInflater.inflate(R.layout.list_class_min, null);

                holder.nameView = (TextView) convertView.findViewById(R.id.class_min_name);
                convertView.setTag(holder);
            } else {
                holder = (SubClassHolder) convertView.getTag();
            }

            // Each cell shows only the sub-class name.
            holder.nameView.setText(subClasses.get(position).getName());
            return convertView;
        }

        class SubClassHolder {
            ImageView icon;
            TextView nameView;
        }

    }

}
