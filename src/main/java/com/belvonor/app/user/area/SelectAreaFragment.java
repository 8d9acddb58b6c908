/*
 * Lets the user drill down an area hierarchy, starting from a root entry for China or from levels
 * passed in as a JSON array, and returns the chosen chain to the calling activity. selectedAreas
 * holds one area per level, keyed by type, and is drawn as a row of clickable breadcrumb buttons.
 * Choosing an area stores it, redraws the breadcrumbs and calls loadChildAreas, which fetches that
 * area's children and groups them under index letters. Two adapters read the shared indexes and
 * areasByIndex, so the letter list and the grouped list stay row-aligned. The confirm button calls
 * submitResult, which packs the selection into a result intent and finishes the activity.
 */
package com.belvonor.app.user.area;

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

import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.app.tool.ResponseResult;
import com.belvonor.yitian.gogo.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.LoadingFragment;
import obvara.consumer.store.model.ModelArea;
import obvara.consumer.store.model.ModelStoreArea;
import obvara.consumer.util.DensityUtils;
import obvara.consumer.view.InnerListView;

public class SelectAreaFragment extends LoadingFragment implements View.OnClickListener {

    /**
     * One area per level, keyed by its type; putting a second area of the same type replaces the
     * first, and the map starts empty when no arguments are given.
     */
    private HashMap<Integer, ModelStoreArea> selectedAreas = new HashMap<>();
    /**
     * The area whose children are loaded and whose id is returned; it starts as an empty model
     * until a selection or a restore assigns one.
     */
    private ModelStoreArea selectedArea = new ModelStoreArea();
    /**
     * Child areas grouped by index letter, each list in server order; filled and cleared together
     * with indexes.
     */
    private HashMap<String, List<ModelStoreArea>> areasByIndex;

    private LinearLayout selectedAreasLayout;
    private ListView areaListView;
    private ListView indexListView;
    private TextView indexSelectedView;

    private AreaListAdapter areaAdapter;
    private IndexAdapter indexAdapter;

    /**
     * Sorted index letters; position i here is row i in both the letter list and the grouped area
     * list.
     */
    private List<String> indexes;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The content view is set and the adapters are built before findViews, because initViews
        // hands those adapters to the list views and they would still be null otherwise.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v227_fragment_select_area);
        initArguments();
        findViews();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the views exist, since the first load writes to indexSelectedView and the
        // breadcrumb layout.
        refreshSelection();
    }

    private void initArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("area")) {
                try {
                    JSONArray areas = new JSONArray(bundle.getString("area"));
                    for (int i = 0; i < areas.length(); i++) {
                        ModelStoreArea area = new ModelStoreArea(areas.optJSONObject(i));
                        // Keyed by type, so two passed-in areas of the same level leave only the
                        // later one; a malformed array stops parsing, keeping whatever entries
                        // were read before the error.
                        selectedAreas.put(area.getType(), area);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        indexes = new ArrayList<>();
        areasByIndex = new HashMap<>();
        areaAdapter = new AreaListAdapter();
        indexAdapter = new IndexAdapter();
    }

    @Override
    protected void findViews() {
        selectedAreasLayout = (LinearLayout) contentView.findViewById(R.id.select_area_selected_areas);
        areaListView = (ListView) contentView.findViewById(R.id.select_area_areas);
        indexListView = (ListView) contentView.findViewById(R.id.select_area_index);
        indexSelectedView = (TextView) contentView.findViewById(R.id.select_area_index_selected);
        // Listeners are registered only after the adapters are attached.
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        areaListView.setAdapter(areaAdapter);
        indexListView.setAdapter(indexAdapter);
    }

    @Override
    protected void registerViews() {
        indexListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Works because the letter list and the grouped list both have one row per entry
                // of indexes, so a letter's position is also its group's row.
                areaListView.smoothScrollToPosition(position);
            }
        });
        areaListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // firstVisibleItem is a group row, which maps straight to its letter; the size
                // check covers scroll callbacks that arrive while the lists are cleared for a
                // reload.
                if (indexes.size() > firstVisibleItem) {
                    indexSelectedView.setText(indexes.get(firstVisibleItem));
                }
            }
        });
    }

    private void selectArea(ModelStoreArea area) {
        // With a null area nothing is stored and the breadcrumbs stay as they are, but the title
        // button is still cleared and the children of the current selectedArea are reloaded.
        if (area != null) {
            selectedArea = area;
            selectedAreas.put(selectedArea.getType(), selectedArea);
            renderSelectedAreas();
        }
        clearTitleButton();
        loadChildAreas();
    }

    /**
     * With nothing passed in, the root area with id "-1" and type 1 is selected. Otherwise it
     * redraws the breadcrumbs and loads children for the deepest level passed in.
     */
    private void refreshSelection() {
        if (selectedAreas.isEmpty()) {
            selectArea(new ModelStoreArea("-1", "中国", 1));
        } else {
            selectedAreasLayout.removeAllViews();
            List<Map.Entry<Integer, ModelStoreArea>> areaList = new ArrayList<>(selectedAreas.entrySet());
            Collections.sort(areaList, new Comparator<Map.Entry<Integer, ModelStoreArea>>() {
                @Override
                public int compare(Map.Entry<Integer, ModelStoreArea> o1, Map.Entry<Integer, ModelStoreArea> o2) {
                    return o1.getKey().compareTo(o2.getKey());
                }
            });
            for (int i = 0; i < areaList.size(); i++) {
                // Entries are sorted by ascending type, so after the loop selectedArea holds the
                // deepest level, e.g. type 3 when types 1, 2 and 3 were passed.
                final ModelStoreArea area = selectedArea = areaList.get(i).getValue();
                selectedAreasLayout.addView(createAreaButton(areaList.get(i).getValue().getName(), R.color.textColorPrimary, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        truncateAndSelect(area);
                    }
                }));
            }
            clearTitleButton();
            loadChildAreas();
        }
    }

    /**
     * Rebuilds the breadcrumb row from scratch in ascending type order, so the root comes first,
     * and each button jumps back to its level.
     */
    private void renderSelectedAreas() {
        selectedAreasLayout.removeAllViews();
        List<Map.Entry<Integer, ModelStoreArea>> areaList = new ArrayList<>(selectedAreas.entrySet());
        Collections.sort(areaList, new Comparator<Map.Entry<Integer, ModelStoreArea>>() {
            @Override
            public int compare(Map.Entry<Integer, ModelStoreArea> o1, Map.Entry<Integer, ModelStoreArea> o2) {
                return o1.getKey().compareTo(o2.getKey());
            }
        });
        for (int i = 0; i < areaList.size(); i++) {
            final ModelStoreArea area = areaList.get(i).getValue();
            selectedAreasLayout.addView(createAreaButton(areaList.get(i).getValue().getName(), R.color.textColorPrimary, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    truncateAndSelect(area);
                }
            }));
        }
    }

    // Drops every selected level below the given area, then selects it again.
    private void truncateAndSelect(ModelStoreArea area) {
        // Iterates over a snapshot of the entries, so removing keys from the map does not disturb
        // the loop; e.g. with types 1, 2 and 3 selected, clicking the type 2 button drops type 3
        // and reloads type 2's children.
        List<Map.Entry<Integer, ModelStoreArea>> areaList = new ArrayList<>(selectedAreas.entrySet());
        for (int i = 0; i < areaList.size(); i++) {
            if (areaList.get(i).getValue().getType() > area.getType()) {
                selectedAreas.remove(areaList.get(i).getValue().getType());
            }
        }
        selectArea(area);
    }

    /**
     * Joins the names in ascending type order with no separator, e.g. types 1 and 2 named "中国" and
     * "广东" give "中国广东".
     */
    private String buildSelectedName() {
        StringBuilder selectedAreaName = new StringBuilder();
        List<Map.Entry<Integer, ModelStoreArea>> areaList = new ArrayList<>(selectedAreas.entrySet());
        Collections.sort(areaList, new Comparator<Map.Entry<Integer, ModelStoreArea>>() {
            @Override
            public int compare(Map.Entry<Integer, ModelStoreArea> o1, Map.Entry<Integer, ModelStoreArea> o2) {
                return o1.getKey().compareTo(o2.getKey());
            }
        });
        for (int i = 0; i < areaList.size(); i++) {
            selectedAreaName.append(areaList.get(i).getValue().getName());
        }
        return selectedAreaName.toString();
    }

    private TextView createAreaButton(String name, int color, View.OnClickListener listener) {
        TextView areaTextView = new TextView(getActivity());
        // Each breadcrumb is 36dp high and as wide as its text, with 8dp of padding on each side
        // and 14sp text; the appended ">" makes consecutive buttons read as a path.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtils.dpToPx(36));
        areaTextView.setGravity(Gravity.CENTER);
        areaTextView.setLayoutParams(params);
        areaTextView.setBackgroundResource(R.drawable.selector_trans_divider);
        areaTextView.setPadding(DensityUtils.dpToPx(8), 0, DensityUtils.dpToPx(8), 0);
        areaTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        areaTextView.setText(name + ">");
        areaTextView.setTextColor(getResources().getColor(color));
        // A null listener leaves the button with no click handler.
        if (listener != null) {
            areaTextView.setOnClickListener(listener);
        }
        return areaTextView;
    }

    private void submitResult() {
        Intent intent = new Intent();
        JSONArray areas = new JSONArray();
        try {
            // Objects come from HashMap values, so their order in the array is not tied to level;
            // each carries its own type so the receiver can restore levels, as initArguments does.
            for (ModelStoreArea area : selectedAreas.values()) {
                JSONObject object = new JSONObject();
                object.put("id", area.getId());
                object.put("name", area.getName());
                object.put("type", area.getType());
                areas.put(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The id is that of selectedArea, the level whose children were last loaded, while the
        // name joins every selected level.
        intent.putExtra("id", selectedArea.getId());
        intent.putExtra("name", buildSelectedName());
        intent.putExtra("area", areas.toString());
        // The fixed result code 23 is what the caller receives with this intent.
        getActivity().setResult(23, intent);
        getActivity().finish();
    }

    private void loadChildAreas() {
        // The old children are cleared and both adapters notified before the request, so rows from
        // the previous level are not shown or clickable while loading.
        indexes.clear();
        areasByIndex.clear();
        indexAdapter.notifyDataSetChanged();
        areaAdapter.notifyDataSetChanged();
        indexSelectedView.setText("");
        String url = "http://store.example/api/agency/mechanismManage/regional/findArea";
        RequestParams requestParams = new RequestParams();
        requestParams.setUrl(url);
        // The parent is sent as "aid", taken from selectedArea at call time, so callers must
        // assign selectedArea before calling this.
        requestParams.addParam("aid", selectedArea.getId());
        HttpClient.execute(getActivity(), requestParams, new RequestCallback() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                loadingEmpty("查询区域信息失败");
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                // Every path that fully handles a parsed response returns early; the failure
                // message below is shown only for an empty body or a JSON parse error.
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        ResponseResult responseResult = new ResponseResult(new JSONObject(requestMessage.getResult()));
                        if (responseResult.isSuccess()) {
                            JSONArray areas = responseResult.getDataList();
                            if (areas != null) {
                                if (areas.length() != 0) {
                                    for (int i = 0; i < areas.length(); i++) {
                                        ModelArea area = new ModelArea(areas.getJSONObject(i));
                                        // The area type id becomes the key in selectedAreas, so
                                        // choosing this child fills or replaces that level.
                                        ModelStoreArea storeArea = new ModelStoreArea(area.getId(), area.getValuename(), area.getAreaType().getId());
                                        storeArea.setPyCode(area.getBrevitycode());
                                        String index = getIndexLetter(storeArea);
                                        // A letter's group list is created the first time the
                                        // letter appears; later areas with the same letter are
                                        // appended in server order.
                                        if (!indexes.contains(index)) {
                                            indexes.add(index);
                                            areasByIndex.put(index, new ArrayList<ModelStoreArea>());
                                        }
                                        areasByIndex.get(index).add(storeArea);
                                    }
                                    // The confirm button is offered once more than three levels
                                    // are selected, or when the current area has no children below
                                    // it.
                                    if (selectedAreas.size() > 3) {
                                        addTextButton("确认", SelectAreaFragment.this);
                                    }
                                } else {
                                    loadingEmpty("无下级区域信息");
                                    addTextButton("确认", SelectAreaFragment.this);
                                }
                                // Letters sort by String order, so "#" (for names with no usable
                                // initial) comes before "A".
                                Collections.sort(indexes);
                                indexAdapter.notifyDataSetChanged();
                                areaAdapter.notifyDataSetChanged();
                            } else {
                                loadingEmpty("无下级区域信息");
                            }
                        } else {
                            loadingEmpty(responseResult.getMessage());
                        }
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                loadingEmpty("查询区域信息失败");
            }

            @Override
            protected void onFinish() {
                hideLoading();
            }
        });
    }

    /**
     * Picks the first character of the stored pinyin code in upper case, e.g. "bj" gives "B".
     * Without a code, an empty name gives "#", and otherwise the first reading of the name's first
     * character is used.
     */
    private String getIndexLetter(ModelStoreArea area) {
        String indexLetter;
        String pycode = area.getPyCode();
        if (!TextUtils.isEmpty(pycode)) {
            indexLetter = pycode.substring(0, 1).toUpperCase();
        } else {
            String name = area.getName();
            if (TextUtils.isEmpty(name)) {
                indexLetter = "#";
            } else {
                // "重" has several readings; names starting with it are indexed under C
                if (name.startsWith("重")) {
                    indexLetter = "C";
                } else {
                    String[] initials = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(name.charAt(0));
                    // pinyin4j returns null for characters that are not Chinese, such as digits or
                    // Latin letters, so those names fall under "#".
                    if (initials != null && initials.length > 0) {
                        indexLetter = initials[0].substring(0, 1).toUpperCase();
                    } else {
                        indexLetter = "#";
                    }
                }
            }
        }
        return indexLetter;
    }

    /**
     * The fragment is the listener for the confirm title button, so a click submits the current
     * selection.
     */
    @Override
    public void onClick(View v) {
        submitResult();
    }

    /**
     * Caches the name view of a row in an inner area list so a recycled row need not look it up
     * again.
     */
    class SelectedAreaHolder {
        TextView nameView;
    }

    /**
     * One row per index letter, each showing the letter and an inner list of that letter's areas;
     * clicking an inner item selects that area and starts a load one level deeper.
     */
    class AreaListAdapter extends BaseAdapter {
        class AreaGroupHolder {
            private TextView indexView;
            private InnerListView areaList;
        }

        @Override
        public int getCount() {
            return indexes.size();
        }

        @Override
        public Object getItem(int i) {
            return indexes.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            AreaGroupHolder holder;
            if (view == null) {
                holder = new AreaGroupHolder();
                view = layoutInflater.inflate(R.layout.v227_item_area, null);
                holder.indexView = (TextView) view.findViewById(R.id.area_index);
                holder.areaList = (InnerListView) view.findViewById(R.id.area_index_ares);
                view.setTag(holder);
            } else {
                holder = (AreaGroupHolder) view.getTag();
            }
            holder.indexView.setText(indexes.get(i));
            final List<ModelStoreArea> areas = areasByIndex.get(indexes.get(i));
            // A new inner adapter is built on every bind, because recycled rows may belong to a
            // different letter.
            holder.areaList.setAdapter(new SelectedAreaAdapter(areas));
            holder.areaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // areas is captured for this bind, so the click resolves against this letter's
                    // group and not a recycled row's old one.
                    selectArea(areas.get(i));
                }
            });
            return view;
        }
    }

    /**
     * Feeds the side letter list; its rows share positions with AreaListAdapter, which the click
     * and scroll handlers depend on.
     */
    class IndexAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return indexes.size();
        }

        @Override
        public Object getItem(int i) {
            return indexes.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            TextView textView;
            if (view == null) {
                textView = new TextView(getActivity());
                textView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(24)));
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                textView.setTextColor(getResources().getColor(R.color.color_primary));
                view = textView;
                // The row view is the TextView itself, so the tag simply points back to it for
                // reuse.
                view.setTag(textView);
            } else {
                textView = (TextView) view.getTag();
            }
            textView.setText(indexes.get(i));
            return view;
        }
    }

    /**
     * Adapter for a single letter's areas, backed by the list passed in, so it shows areas added
     * to that list without a copy.
     */
    class SelectedAreaAdapter extends BaseAdapter {

        private List<ModelStoreArea> areas = new ArrayList<>();

        @Override
        public int getCount() {
            return areas.size();
        }

        @Override
        public Object getItem(int i) {
            return areas.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            SelectedAreaHolder holder;
            if (view == null) {
                view = layoutInflater.inflate(R.layout.list_area_selected, null);
                holder = new SelectedAreaHolder();
                holder.nameView = (TextView) view.findViewById(R.id.list_area_selected);
                view.setTag(holder);
            } else {
                holder = (SelectedAreaHolder) view.getTag();
            }
            holder.nameView.setText(areas.get(i).getName());
            return view;
        }

        public SelectedAreaAdapter(List<ModelStoreArea> areas) {
            this.areas = areas;
        }
    }
}
