/*
 * Lets the user pick a province and then a city from server lists grouped by the first pinyin
 * letter, and returns the pair to the calling activity. Arguments may preselect a province and
 * city as JSON strings. With a province id the city list loads at once, otherwise the province
 * list. loadProvinces and loadCities fill the shared indexes list and areasByIndex map:
 * IndexAdapter shows them as a letter strip, and AreaAdapter shows one row per letter with a
 * nested list of that letter's areas. Tapping an area calls selectProvince or selectCity,
 * depending on the adapter mode. The breadcrumb row built by refreshSelectedViews lets the user
 * step back, and confirming puts both areas as JSON into the activity result.
 */
package com.belvonor.app.money;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belvonor.app.money.model.ModelTakeOutArea;
import com.belvonor.network.mission.MissionCallback;
import com.belvonor.network.mission.MissionError;
import com.belvonor.network.mission.MissionParameters;
import com.belvonor.network.mission.MissionResult;
import com.belvonor.network.mission.MissionSender;
import com.belvonor.yitian.gogo.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.BaseLoadingFragment;
import obvara.consumer.util.DensityUtils;
import obvara.consumer.view.InnerListView;

public class AreaSelectFragment extends BaseLoadingFragment {

    private LinearLayout selectedAreasLayout;
    private ListView areaListView;
    private ListView indexListView;
    private TextView indexSelectedView;

    /**
     * Sorted first letters of the loaded areas. Position i here is both row i of the index strip
     * and group row i of the area list, so index taps and scroll tracking can share one position.
     */
    private List<String> indexes;
    /**
     * Areas for each letter, in server order. Every letter in indexes has an entry here, created
     * when that letter is first seen during a load.
     */
    private HashMap<String, List<ModelTakeOutArea>> areasByIndex;

    private ModelTakeOutArea rootArea = new ModelTakeOutArea("中国");
    /**
     * Empty models mean nothing is chosen. The code tests getId() for emptiness rather than
     * testing for null, and these fields are never set to null.
     */
    private ModelTakeOutArea provinceArea = new ModelTakeOutArea();
    private ModelTakeOutArea cityArea = new ModelTakeOutArea();

    private IndexAdapter indexAdapter;// index适配器

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v227_fragment_select_area);
        // Must run before findViews, because findViews calls initViews, which hands indexAdapter
        // to the index list, and indexAdapter is created in readArguments.
        readArguments();
        findViews();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The breadcrumb is built here, after onCreate has found its container, so any preselected
        // province and city show at once.
        refreshSelectedViews();
        // A preselected province skips straight to its cities. A preselected city only appears in
        // the breadcrumb, because selectCity is not called, so no confirm button is added for it.
        if (!TextUtils.isEmpty(provinceArea.getId())) {
            loadCities();
        } else {
            loadProvinces();
        }
    }

    private void readArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            try {
                // Each argument is a JSON object string. If the province string is malformed, the
                // exception also skips the city, and both fields keep the models they held before.
                if (arguments.containsKey("province")) {
                    provinceArea = new ModelTakeOutArea(new JSONObject(arguments.getString("province")));
                }
                if (arguments.containsKey("city")) {
                    cityArea = new ModelTakeOutArea(new JSONObject(arguments.getString("city")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The shared lists and the adapter are created here, before findViews hands indexAdapter
        // to the list view.
        indexes = new ArrayList<>();
        areasByIndex = new HashMap<>();
        indexAdapter = new IndexAdapter();
    }

    @Override
    protected void findViews() {
        selectedAreasLayout = (LinearLayout) contentView.findViewById(R.id.select_area_selected_areas);
        areaListView = (ListView) contentView.findViewById(R.id.select_area_areas);
        indexListView = (ListView) contentView.findViewById(R.id.select_area_index);
        indexSelectedView = (TextView) contentView.findViewById(R.id.select_area_index_selected);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        indexListView.setAdapter(indexAdapter);
    }

    @Override
    protected void registerViews() {
        indexListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This works because AreaAdapter has exactly one row per entry of indexes, in the
                // same order. For example, tapping the third letter scrolls to the third group
                // row.
                areaListView.smoothScrollToPosition(position);
            }
        });
        areaListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Keeps the lookup in range when indexes is shorter than the reported position,
                // for example right after a reload has cleared it.
                if (indexes.size() > firstVisibleItem) {
                    indexSelectedView.setText(indexes.get(firstVisibleItem));
                }
            }
        });
    }

    /**
     * Runs when the province crumb is tapped. It drops the city and clears title buttons but does
     * not reload, so the city list already shown stays in place.
     */
    private void resetCity() {
        cityArea = new ModelTakeOutArea();
        clearTitleButton();
        refreshSelectedViews();
    }

    /**
     * Runs when the root crumb is tapped. It forgets both levels and fetches the province list
     * again.
     */
    private void resetSelection() {
        provinceArea = new ModelTakeOutArea();
        cityArea = new ModelTakeOutArea();
        clearTitleButton();
        refreshSelectedViews();
        loadProvinces();
    }

    /**
     * A new province invalidates any earlier city, so the city is cleared before the breadcrumb is
     * redrawn and before the cities for model's id are requested.
     */
    private void selectProvince(ModelTakeOutArea model) {
        provinceArea = model;
        cityArea = new ModelTakeOutArea();
        clearTitleButton();
        refreshSelectedViews();
        loadCities();
    }

    /**
     * This is the only place that adds the confirm button, so a result can only be returned after
     * a city has been picked from the list.
     */
    private void selectCity(ModelTakeOutArea model) {
        cityArea = model;
        clearTitleButton();
        refreshSelectedViews();
        addTextButton("确认", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmSelection();
            }
        });
    }

    /**
     * Rebuilds the breadcrumb from scratch on every change. The root is always shown; the province
     * and city are shown only when their id is non-empty, so with a province and no city there are
     * two cells.
     */
    private void refreshSelectedViews() {
        selectedAreasLayout.removeAllViews();
        selectedAreasLayout.addView(createSelectedItemView(rootArea.getName(), R.color.textColorPrimary, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                resetSelection();
            }
        }));

        if (!TextUtils.isEmpty(provinceArea.getId())) {
            selectedAreasLayout.addView(createSelectedItemView(provinceArea.getName(), R.color.textColorPrimary, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    resetCity();
                }
            }));
        }

        if (!TextUtils.isEmpty(cityArea.getId())) {
            selectedAreasLayout.addView(createSelectedItemView(cityArea.getName(), R.color.textColorPrimary, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            }));
        }
    }

    /**
     * Builds one breadcrumb cell in code: 36dp tall, 8dp side padding, 14dip text with a trailing
     * '>', so a name X shows as "X>". color is a color resource id resolved here. A null listener
     * leaves the cell without a click handler.
     */
    private TextView createSelectedItemView(String text, int color, View.OnClickListener onClickListener) {
        TextView view = new TextView(getActivity());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, DensityUtils.dpToPx(36.0F));
        view.setGravity(Gravity.CENTER);
        view.setLayoutParams(params);
        view.setBackgroundResource(R.drawable.selector_trans_divider);
        view.setPadding(DensityUtils.dpToPx(8.0F), 0, DensityUtils.dpToPx(8.0F), 0);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        view.setText(text + ">");
        view.setTextColor(getResources().getColor(color));
        if (onClickListener != null) {
            view.setOnClickListener(onClickListener);
        }
        return view;
    }

    /**
     * Puts both areas in the same JSON string form that readArguments parses, under the same keys.
     * Result code 21 is what the caller has to check.
     */
    private void confirmSelection() {
        Intent intent = new Intent();
        intent.putExtra("province", provinceArea.getJsonObject().toString());
        intent.putExtra("city", cityArea.getJsonObject().toString());
        getActivity().setResult(21, intent);
        getActivity().finish();
    }

    // 获取区域数据
    private void loadProvinces() {
        // Clears the shared data and installs an empty adapter before the request, so the old rows
        // and the old letter disappear while loading. Mode 0 makes taps select a province.
        indexes.clear();
        areasByIndex.clear();
        indexSelectedView.setText("");
        indexAdapter.notifyDataSetChanged();
        areaListView.setAdapter(new AreaAdapter(0));
        MissionParameters missionParameters = new MissionParameters();
        missionParameters.setUrl("https://pay.mall.example/member/bank/getpaypro");
        missionParameters.setCacheEnabled(true);
        MissionSender.send(getActivity(), missionParameters, new MissionCallback() {

            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onSuccess(MissionResult missionResult) {
                // Only a non-empty body with state "success" (any letter case) is parsed. Any
                // other response, or a request failure, leaves the lists empty and shows no
                // message.
                if (!TextUtils.isEmpty(missionResult.getResult())) {
                    try {
                        JSONObject jsonResult = new JSONObject(missionResult.getResult());
                        String state = jsonResult.optString("state");
                        if (state.equalsIgnoreCase("success")) {
                            JSONArray dataBody = jsonResult.optJSONArray("databody");
                            if (dataBody != null) {
                                // An empty array shows the empty-state text. indexes stays empty,
                                // so both lists stay blank.
                                if (dataBody.length() == 0) {
                                    loadingEmpty("无下级区域信息");
                                } else {
                                    for (int i = 0; i < dataBody.length(); i++) {
                                        ModelTakeOutArea item = new ModelTakeOutArea(dataBody.optJSONObject(i));
                                        // Groups areas by letter. The first area with a letter
                                        // appends the letter to indexes and creates its list;
                                        // later areas with that letter are appended to that list
                                        // in server order.
                                        String indexLetter = getIndexLetter(item.getName());
                                        if (!indexes.contains(indexLetter)) {
                                            indexes.add(indexLetter);
                                            areasByIndex.put(indexLetter, new ArrayList<ModelTakeOutArea>());
                                        }
                                        areasByIndex.get(indexLetter).add(item);
                                    }
                                }
                                // Only the letter list needs sorting, because groups are looked up
                                // by key. '#' sorts before 'A' because its character code is
                                // lower, so ungrouped names come first.
                                Collections.sort(indexes);
                                indexAdapter.notifyDataSetChanged();
                                // A new adapter is bound, rather than only notifying the old one,
                                // so the list rebuilds its rows from the filled data. It keeps
                                // mode 0.
                                areaListView.setAdapter(new AreaAdapter(0));
                            } else {
                                // A missing databody array is treated like an empty one.
                                loadingEmpty("无下级区域信息");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onFail(MissionError missionResult) {

            }

            @Override
            protected void onFinish() {
                // Pairs with showLoading in onStart, so the loading view closes whether the
                // request succeeds or fails.
                hideLoading();
            }
        });
    }

    // 获取区域数据
    private void loadCities() {
        // Same flow as loadProvinces, but it uses adapter mode 1 so taps select a city, and the
        // request carries the chosen province's id.
        indexes.clear();
        areasByIndex.clear();
        indexSelectedView.setText("");
        indexAdapter.notifyDataSetChanged();
        areaListView.setAdapter(new AreaAdapter(1));
        MissionParameters missionParameters = new MissionParameters();
        missionParameters.setUrl("https://pay.mall.example/member/bank/getpaycity");
        missionParameters.setCacheEnabled(true);
        // provinceArea has an id here: onViewCreated checks it, and selectProvince sets it from a
        // tapped list item.
        missionParameters.addParameter("proid", provinceArea.getId());
        MissionSender.send(getActivity(), missionParameters, new MissionCallback() {

            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onSuccess(MissionResult missionResult) {
                if (!TextUtils.isEmpty(missionResult.getResult())) {
                    try {
                        JSONObject jsonResult = new JSONObject(missionResult.getResult());
                        String state = jsonResult.optString("state");
                        if (state.equalsIgnoreCase("success")) {
                            JSONArray dataBody = jsonResult.optJSONArray("databody");
                            if (dataBody != null) {
                                if (dataBody.length() == 0) {
                                    loadingEmpty("无下级区域信息");
                                } else {
                                    for (int i = 0; i < dataBody.length(); i++) {
                                        ModelTakeOutArea item = new ModelTakeOutArea(dataBody.optJSONObject(i));
                                        String indexLetter = getIndexLetter(item.getName());
                                        if (!indexes.contains(indexLetter)) {
                                            indexes.add(indexLetter);
                                            areasByIndex.put(indexLetter, new ArrayList<ModelTakeOutArea>());
                                        }
                                        areasByIndex.get(indexLetter).add(item);
                                    }
                                }
                                // As with provinces, only the letter order changes. The groups
                                // keep server order inside each letter.
                                Collections.sort(indexes);
                                indexAdapter.notifyDataSetChanged();
                                areaListView.setAdapter(new AreaAdapter(1));
                            } else {
                                loadingEmpty("无下级区域信息");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onFail(MissionError missionResult) {

            }

            @Override
            protected void onFinish() {
                hideLoading();
            }
        });
    }

    /**
     * Maps a name to its index key using only the first character. An empty name gives "#". A name
     * starting with 重 gives "C". Otherwise the first letter of the first pinyin reading is
     * uppercased, so a first reading of "bei3" gives "B". Characters pinyin4j has no reading for,
     * such as Latin letters or digits, return null and fall through to "#".
     */
    private String getIndexLetter(String name) {
        String indexLetter;
        if (TextUtils.isEmpty(name)) {
            indexLetter = "#";
        } else if (name.startsWith("重")) {
            indexLetter = "C";
        } else {
            String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(name.charAt(0));
            if (pinyins != null && pinyins.length > 0) {
                indexLetter = pinyins[0].substring(0, 1).toUpperCase();
            } else {
                indexLetter = "#";
            }
        }
        return indexLetter;
    }

    // 筛选index适配器
    class IndexAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Same row count as AreaAdapter, which keeps each strip position aligned with a group
            // row.
            return indexes.size();
        }

        @Override
        public Object getItem(int position) {
            return indexes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textIndex;
            // The letter cell is built in code at 24dp high and tags itself, so a recycled view
            // serves as its own holder.
            if (convertView == null) {
                textIndex = new TextView(getActivity());
                textIndex.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(24.0F)));
                textIndex.setGravity(Gravity.CENTER);
                textIndex.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                textIndex.setTextColor(getResources().getColor(R.color.color_primary));
                textIndex.setTag(textIndex);
                convertView = textIndex;
            } else {
                textIndex = (TextView) convertView.getTag();
            }
            textIndex.setText(indexes.get(position));
            return convertView;
        }

    }

    // 选中区域适配器
    class SelectedAreasAdapter extends BaseAdapter {

        /**
         * The constructor replaces this with the list stored in areasByIndex. That list is held by
         * reference, so it is the same object the map entry holds.
         */
        private List<ModelTakeOutArea> areas = new ArrayList<>();

        public SelectedAreasAdapter(List<ModelTakeOutArea> areas) {
            this.areas = areas;
        }

        @Override
        public int getCount() {
            return areas.size();
        }

        @Override
        public Object getItem(int position) {
            return areas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SelectedHolder holder;
            if (convertView == null) {
                // Inflated with no parent. The holder caches the name view so recycled rows skip
                // findViewById.
                convertView = layoutInflater.inflate(R.layout.list_area_selected, null);
                holder = new SelectedHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.list_area_selected);
                convertView.setTag(holder);
            } else {
                holder = (SelectedHolder) convertView.getTag();
            }

            holder.nameView.setText(areas.get(position).getName());
            return convertView;
        }
    }

    // 选中区域类
    class SelectedHolder {
        TextView nameView;
    }

    // 区域适配器
    class AreaAdapter extends BaseAdapter {

        /**
         * 1 makes item taps select a city. Any other value, including the default 0, selects a
         * province.
         */
        private int mode = 0;

        public AreaAdapter(int mode) {
            this.mode = mode;
        }

        @Override
        public int getCount() {
            // One row per letter, not per area; each row nests all the areas for its letter.
            return indexes.size();
        }

        @Override
        public Object getItem(int position) {
            return indexes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AreaGroupHolder holder;
            if (convertView == null) {
                holder = new AreaGroupHolder();
                convertView = layoutInflater.inflate(R.layout.v227_item_area, null);
                holder.indexView = (TextView) convertView.findViewById(R.id.area_index);
                holder.areaList = (InnerListView) convertView.findViewById(R.id.area_index_ares);
                convertView.setTag(holder);
            } else {
                holder = (AreaGroupHolder) convertView.getTag();
            }

            holder.indexView.setText(indexes.get(position));
            // The list is read at bind time, so a recycled row always shows its current letter's
            // areas. It is final so the click listener below can capture it.
            final List<ModelTakeOutArea> areas = areasByIndex.get(indexes.get(position));
            // A fresh inner adapter and listener are set on each bind, replacing the ones from the
            // row's previous letter.
            holder.areaList.setAdapter(new SelectedAreasAdapter(areas));
            holder.areaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position here shadows the outer row position: it is an index into this
                    // letter's areas.
                    switch (mode) {
                        case 1:
                            selectCity(areas.get(position));
                            break;
                        default:
                            selectProvince(areas.get(position));
                            break;
                    }
                }
            });
            return convertView;
        }

        class AreaGroupHolder {
            private TextView indexView;
            private InnerListView areaList;
        }
    }
}
