/*
 * Lets the user pick a province, city, district and town in turn from lists fetched one level at a
 * time from a remote area service, then saves the chosen chain. Picks live in selectedAreas keyed
 * by level, with a fixed root at key 0; refreshSelectedViews redraws them as a clickable
 * breadcrumb and, on its first pass, starts the opening load. Each load method clears and refills
 * the shared indexes and areasByIndex, which both adapters read, grouping names under pinyin
 * initials so the index column can drive the main list. The confirm button checks each level
 * before submitSelection writes the picks back and finishes the activity.
 */
package obvara.consumer.suning.area;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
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

import obvara.consumer.base.KeyListener;
import obvara.consumer.base.LoadingFragment;
import obvara.consumer.suning.model.ModelSuningArea;
import obvara.consumer.suning.model.ModelSuningAreas;
import obvara.consumer.suning.model.SuningManager;
import obvara.consumer.util.DensityUtils;
import obvara.consumer.view.InnerListView;
import obvara.consumer.view.Notify;

/**
 * Setup runs in a fixed order: onCreate builds fields, then views and listeners, and only
 * onViewCreated triggers the first network load through refreshSelectedViews.
 */
public class SelectAreaFragment extends LoadingFragment {

    private LinearLayout selectedLayout;
    private ListView areaListView;
    private ListView indexListView;
    private TextView indexTitle;

    /**
     * Saved selection read once in initFields; initViews and initSelectedAreas use it to decide
     * what to preload and whether the user may leave.
     */
    ModelSuningAreas areas;

    /**
     * Sorted initials; row i of both the index list and the area list shows indexes.get(i), so the
     * two lists share positions.
     */
    private List<String> indexes;//索引，索引列表的内容
    /**
     * Maps each initial in indexes to the areas whose names start with it; a key exists exactly
     * when its letter is in indexes.
     */
    private HashMap<String, List<ModelSuningArea>> areasByIndex;

    private AreaListAdapter areaAdapter;
    private IndexAdapter indexAdapter;

    /**
     * One-shot flag so the saved-selection preload in refreshSelectedViews runs only on the first
     * redraw.
     */
    private boolean isFirstLoad = true;
    private boolean provinceEmpty = false;//已保存的地区没有省级
    /**
     * Set when a district request returns an empty array; it lets confirm succeed without a
     * district or town and stops submitSelection from writing a town. selectArea clears it again.
     */
    private boolean noTowns = false;//区县列表为空时可以不选乡镇
    private boolean townEmpty = false;//已保存的地区没有乡镇级，首次加载区县

    /**
     * Key is the area's level type: 0 root, 1 province, 2 city, 3 district, 4 town. The load
     * methods read the parent codes from keys 1, 2 and 3.
     */
    private HashMap<Integer, ModelSuningArea> selectedAreas = new HashMap<>();

    /**
     * Most recently picked or clicked area; every write to it also stores it in selectedAreas.
     */
    private ModelSuningArea currentArea = new ModelSuningArea();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setContentView must come before findViews, which looks views up in contentView.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v227_fragment_select_area);
        // Runs before findViews because initViews reads areas and attaches the adapters created
        // here.
        initFields();
        findViews();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Draws the breadcrumb and starts the first load once the view exists; with nothing saved
        // this loads provinces, otherwise districts or towns for the saved chain.
        refreshSelectedViews();
    }

    private void initFields() {
        indexes = new ArrayList<>();
        areasByIndex = new HashMap<>();
        areaAdapter = new AreaListAdapter();
        indexAdapter = new IndexAdapter();
        areas = SuningManager.getSuningAreas();
        // Fixed root crumb at level 0; its presence makes a map size of 1 mean that no real area
        // is picked yet.
        ModelSuningArea dransparent = new ModelSuningArea("3253", "中国");
        selectedAreas.put(0, dransparent);
    }

    @Override
    protected void findViews() {
        selectedLayout = (LinearLayout) contentView.findViewById(R.id.select_area_selected_areas);
        areaListView = (ListView) contentView.findViewById(R.id.select_area_areas);
        indexListView = (ListView) contentView.findViewById(R.id.select_area_index);
        indexTitle = (TextView) contentView.findViewById(R.id.select_area_index_selected);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        areaListView.setAdapter(areaAdapter);
        indexListView.setAdapter(indexAdapter);
        // When the saved town code is empty, the back button is hidden and the back key is
        // reported as handled, so the screen can only be left through confirm.
        if (TextUtils.isEmpty(areas.getTown().getCode())) {
            hideBackButton();
            setOnKeyDownListener(new KeyListener() {
                @Override
                public boolean onKeyDown(int keyCode, KeyEvent event) {
                    return event.getKeyCode() == KeyEvent.KEYCODE_BACK;
                }
            });
        }
        initSelectedAreas();
    }


    private void initSelectedAreas() {
        // Only the exact empty string counts as missing here; a null name takes the else branch
        // and seeds levels 1 to 4.
        if ("".equals(areas.getProvince().getName())) {
            provinceEmpty = true;
        } else {
            // A saved chain without a town makes the first redraw load districts of the saved city
            // instead of towns of the saved district.
            if ("".equals(areas.getTown().getName())) {
                townEmpty = true;
            }
            // Seeds all four levels from the saved selection so the breadcrumb shows it and the
            // first load has its parent codes.
            selectedAreas.put(1, areas.getProvince());
            selectedAreas.put(2, areas.getCity());
            selectedAreas.put(3, areas.getDistrict());
            selectedAreas.put(4, areas.getTown());
        }
    }

    @Override
    protected void registerViews() {
        addTextButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks levels from the top and names the first missing one. With noTowns set, a
                // province and city are enough: the district check and the town check both pass
                // through noTowns.
                if (selectedAreas.containsKey(1)) {
                    if (selectedAreas.containsKey(2)) {
                        if (selectedAreas.containsKey(3) || noTowns) {
                            if (selectedAreas.containsKey(4)) {
                                submitSelection();
                            } else if (noTowns) {
                                submitSelection();
                            } else {
                                Notify.show("请选择所在镇");
                            }
                        } else {
                            Notify.show("请选择所在区县");
                        }
                    } else {
                        Notify.show("请选择所在市");
                    }
                } else {
                    Notify.show("请选择所在省");
                }
            }
        });
        indexListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Index row i and area row i carry the same letter, so the same position is used
                // to scroll.
                areaListView.smoothScrollToPosition(position);
            }
        });
        areaListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // i is the first visible area row; the guard covers scroll callbacks that arrive
                // while indexes has just been cleared.
                if (indexes.size() > i) {
                    indexTitle.setText(indexes.get(i));
                }
            }
        });
    }

    /**
     * 提交结果
     */
    public void submitSelection() {
        // Writes into the shared areas object from SuningManager and saves it; result code 19
        // tells the calling activity a selection was made.
        ModelSuningAreas areas = SuningManager.getSuningAreas();
        areas.setProvince(selectedAreas.get(1));
        areas.setCity(selectedAreas.get(2));
        areas.setDistrict(selectedAreas.get(3));
        // With no towns the stored town is left untouched rather than overwritten.
        if (!noTowns) {
            areas.setTown(selectedAreas.get(4));
        }
        areas.save();
        getActivity().setResult(19);
        getActivity().finish();
    }


    /**
     * 选中省/市/区县
     */
    private void selectArea(ModelSuningArea area) {
        // Any level picked through here ends the no-towns state set by an earlier empty district
        // list.
        noTowns = false;
        if (area != null) {
            currentArea = area;
            // Replaces the entry for this level only; redraws the breadcrumb before loading the
            // children of the picked area.
            selectedAreas.put(currentArea.getType(), currentArea);
            refreshSelectedViews();
            // Loads the children of the picked level: root gives provinces, province gives cities,
            // city gives districts; district and town load nothing.
            switch (area.getType()) {
                case 0:
                    loadProvinces();
                    break;
                case 1:
                    loadCities();
                    break;
                case 2:
                    loadDistricts();
                    break;
                case 3:
                    break;
                case 4:
                    break;
            }
        }
    }

    /**
     * 点击列表中的省/市/区县
     */
    private void onSelectedAreaClicked(ModelSuningArea area) {
        if (area != null) {
            currentArea = area;
            selectedAreas.put(currentArea.getType(), currentArea);
            refreshSelectedViews();
            switch (area.getType()) {
                case 0:
                    break;
                case 1:
                    loadCities();
                    break;
                case 2:
                    loadDistricts();
                    break;
                case 3:
                    loadTowns();
                    break;
                case 4:
                    break;
            }
        }
    }


    /**
     * 刷新选好的结果
     */
    private void refreshSelectedViews() {

        // The breadcrumb is rebuilt from scratch on every call, so it always mirrors
        // selectedAreas.
        selectedLayout.removeAllViews();

        // Size 1 means only the root is present, so the province list is loaded.
        if (selectedAreas.size() == 1) {
            loadProvinces();
        } else {
            if (!provinceEmpty) {
                // First pass with a saved chain: loads the list for the deepest saved level's
                // parent so the user can change the last pick.
                if (isFirstLoad) {
                    isFirstLoad = false;
                    if (townEmpty) {
                        loadDistricts();
                    } else {
                        loadTowns();
                    }
                }
            }
        }

        List<Map.Entry<Integer, ModelSuningArea>> entries =
                new ArrayList<Map.Entry<Integer, ModelSuningArea>>(selectedAreas.entrySet());
        // HashMap order is unspecified, so entries are sorted by level key to show root, province,
        // city, district, town left to right.
        Collections.sort(entries, new Comparator() {
            @Override
            public int compare(Object arg0, Object arg1) {
                return compareEntries((Map.Entry) arg0, (Map.Entry) arg1);
            }

            public int compareEntries(Map.Entry<Integer, ModelSuningArea> entry1, Map.Entry<Integer, ModelSuningArea> entry2) {
                return entry1.getKey().compareTo(entry2.getKey());

            }

        });
        for (int i = 0; i < entries.size(); i++) {
            // Captured as final so each crumb's listener resets from its own area.
            final ModelSuningArea area = entries.get(i).getValue();
            selectedLayout.addView(createSelectedItemView(entries.get(i).getValue().getName(), R.color.textColorPrimary, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    resetSelectionFrom(area);
                }
            }));
        }
    }

    /**
     * Drops every level deeper than the tapped crumb, then reselects it so its child list reloads.
     * Example: with levels 0 to 4 present, tapping the city crumb (type 2) removes keys 3 and 4
     * and then loads districts.
     */
    private void resetSelectionFrom(ModelSuningArea area) {
        // Iterates over a copied entry list so removing from selectedAreas inside the loop does
        // not disturb the iteration.
        List<Map.Entry<Integer, ModelSuningArea>> entries =
                new ArrayList<Map.Entry<Integer, ModelSuningArea>>(selectedAreas.entrySet());
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).getValue().getType() > area.getType()) {
                selectedAreas.remove(Integer.valueOf(entries.get(i).getValue().getType()));
            }
        }
        refreshSelectedViews();
        selectArea(area);
    }

    /**
     * Builds one breadcrumb item: 36dp tall, 8dp side padding, 14dip text with ">" appended as a
     * separator, e.g. "中国>".
     */
    private TextView createSelectedItemView(String text, int textColorRes, View.OnClickListener onClickListener) {
        TextView textView = new TextView(getActivity());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtils.dpToPx(36.0F));
        textView.setGravity(Gravity.CENTER);
        textView.setLayoutParams(layoutParams);
        textView.setBackgroundResource(R.drawable.selector_trans_divider);
        textView.setPadding(DensityUtils.dpToPx(8.0F), 0, DensityUtils.dpToPx(8.0F), 0);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textView.setText(text + ">");
        textView.setTextColor(getResources().getColor(textColorRes));
        // A null listener leaves the item not clickable.
        if (onClickListener != null) {
            textView.setOnClickListener(onClickListener);
        }
        return textView;
    }

    /**
     * 获取名称的索引字母
     */
    private String getIndexLetter(String name) {
        String letter;
        if (TextUtils.isEmpty(name)) {
            letter = "#";
        } else if (name.startsWith("重")) {
            letter = "C";
        } else {
            String tmp[] = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(name.charAt(0));
            if (tmp != null && tmp.length > 0) {
                letter = tmp[0].substring(0, 1).toUpperCase();
            } else {
                letter = "#";
            }
        }
        return letter;
    }

    /**
     * 加载省级
     */
    private void loadProvinces() {
        // Empties both lists and the index title before the request so the previous level's
        // entries are not shown while loading.
        indexes.clear();
        areasByIndex.clear();
        indexAdapter.notifyDataSetChanged();
        areaAdapter.notifyDataSetChanged();
        indexTitle.setText("");
        RequestParams params = new RequestParams();
        params.setUrl("https://gcapi.suning.com/esbadapter/GEBaseInfoMgmt_GCMS/getProvinceInfo");
        JSONObject jsonObject = new JSONObject();
        try {
            // The request body is a JSON string sent as the single "data" parameter, carrying the
            // current access token, app key and version.
            jsonObject.put("accessToken", SuningManager.getSignature().getToken());
            jsonObject.put("appKey", "YOUR_APP_KEY");
            jsonObject.put("v", "2.0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.addParam("data", jsonObject.toString());
        HttpClient.send(getActivity(), params, new RequestCallback() {
            @Override
            protected void onStart() {
                // Shown per request; onFinish hides it.
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage message) {

            }

            @Override
            protected void onSuccess(RequestMessage message) {
                if (!TextUtils.isEmpty(message.getResult())) {
                    // An expired-token reply triggers a token refresh; when the new signature is
                    // stored the same load is started again from the top. Every reply that still
                    // reports expiry repeats this cycle.
                    if (SuningManager.isSignatureOutOfDate(message.getResult())) {
                        SuningManager.getNewSignature(getActivity(), new RequestCallback() {
                            @Override
                            protected void onStart() {

                            }

                            @Override
                            protected void onFail(MissionMessage message) {

                            }

                            @Override
                            protected void onSuccess(RequestMessage message) {
                                // Only a successful initSignature retries; otherwise the list
                                // stays empty.
                                if (SuningManager.initSignature(message)) {
                                    loadProvinces();
                                }
                            }

                            @Override
                            protected void onFinish() {

                            }
                        });
                    } else {
                        try {
                            // Cleared again because the lists may have been filled by another load
                            // finishing after this request began.
                            indexes.clear();
                            areasByIndex.clear();
                            JSONObject jsonObject = new JSONObject(message.getResult());
                            // For provinces the service message is shown when isSuccess is false;
                            // a missing "province" array just leaves the list empty.
                            if (jsonObject.optBoolean("isSuccess")) {
                                JSONArray jsonArray = jsonObject.optJSONArray("province");
                                if (jsonArray != null) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        // Type 1 marks each entry as a province, which later
                                        // decides its key in selectedAreas and which level a click
                                        // loads.
                                        ModelSuningArea ModelSuningArea = new ModelSuningArea(jsonArray.optJSONObject(i), 1);
                                        String letter = getIndexLetter(ModelSuningArea.getName());
                                        // The first area with a new initial adds the letter and an
                                        // empty bucket; later ones append to that bucket, keeping
                                        // the server order inside each letter.
                                        if (!indexes.contains(letter)) {
                                            indexes.add(letter);
                                            areasByIndex.put(letter, new ArrayList<ModelSuningArea>());
                                        }
                                        areasByIndex.get(letter).add(ModelSuningArea);
                                    }
                                    // Natural String order, so "#" sorts before the letters.
                                    // Example: initials B, S, C arrive in that order and become B,
                                    // C, S.
                                    Collections.sort(indexes);
                                    indexAdapter.notifyDataSetChanged();
                                    areaAdapter.notifyDataSetChanged();
                                }
                            } else {
                                Notify.show(jsonObject.optString("returnMsg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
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
     * 加载市级
     */
    private void loadCities() {
        indexes.clear();
        areasByIndex.clear();
        indexAdapter.notifyDataSetChanged();
        areaAdapter.notifyDataSetChanged();
        indexTitle.setText("");
        RequestParams params = new RequestParams();
        params.setUrl("https://gcapi.suning.com/esbadapter/GEBaseInfoMgmt_GCMS/getCityInfo");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("accessToken", SuningManager.getSignature().getToken());
            jsonObject.put("appKey", "YOUR_APP_KEY");
            jsonObject.put("v", "2.0");
            // Cities are requested for the province stored at level 1; this needs that entry to be
            // present.
            jsonObject.put("provinceId", selectedAreas.get(1).getCode());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.addParam("data", jsonObject.toString());
        HttpClient.send(getActivity(), params, new RequestCallback() {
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
                    // Same token-refresh and retry cycle as loadProvinces, rerunning loadCities.
                    if (SuningManager.isSignatureOutOfDate(message.getResult())) {
                        SuningManager.getNewSignature(getActivity(), new RequestCallback() {
                            @Override
                            protected void onStart() {

                            }

                            @Override
                            protected void onFail(MissionMessage message) {

                            }

                            @Override
                            protected void onSuccess(RequestMessage message) {
                                if (SuningManager.initSignature(message)) {
                                    loadCities();
                                }
                            }

                            @Override
                            protected void onFinish() {

                            }
                        });
                    } else {
                        try {
                            // Unlike loadProvinces, the lists are not cleared again here, and the
                            // service message is shown only when isSuccess is true but the "city"
                            // array is missing; isSuccess false shows nothing.
                            JSONObject jsonObject = new JSONObject(message.getResult());
                            if (jsonObject.optBoolean("isSuccess")) {
                                JSONArray jsonArray = jsonObject.optJSONArray("city");
                                if (jsonArray != null) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        // Type 2 marks each entry as a city.
                                        ModelSuningArea ModelSuningArea = new ModelSuningArea(jsonArray.optJSONObject(i), 2);
                                        String letter = getIndexLetter(ModelSuningArea.getName());
                                        if (!indexes.contains(letter)) {
                                            indexes.add(letter);
                                            areasByIndex.put(letter, new ArrayList<ModelSuningArea>());
                                        }
                                        areasByIndex.get(letter).add(ModelSuningArea);
                                    }
                                    Collections.sort(indexes);
                                    indexAdapter.notifyDataSetChanged();
                                    areaAdapter.notifyDataSetChanged();
                                } else {
                                    Notify.show(jsonObject.optString("returnMsg"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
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
     * 加载区县
     */
    private void loadDistricts() {
        indexes.clear();
        areasByIndex.clear();
        indexAdapter.notifyDataSetChanged();
        areaAdapter.notifyDataSetChanged();
        indexTitle.setText("");
        RequestParams params = new RequestParams();
        params.setUrl("https://gcapi.suning.com/esbadapter/GEBaseInfoMgmt_GCMS/getDistrictInfo");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("accessToken", SuningManager.getSignature().getToken());
            jsonObject.put("appKey", "YOUR_APP_KEY");
            jsonObject.put("v", "2.0");
            // Districts are requested for the city stored at level 2.
            jsonObject.put("cityId", selectedAreas.get(2).getCode());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.addParam("data", jsonObject.toString());
        HttpClient.send(getActivity(), params, new RequestCallback() {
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
                    // Same token-refresh and retry cycle, rerunning loadDistricts.
                    if (SuningManager.isSignatureOutOfDate(message.getResult())) {
                        SuningManager.getNewSignature(getActivity(), new RequestCallback() {
                            @Override
                            protected void onStart() {

                            }

                            @Override
                            protected void onFail(MissionMessage message) {

                            }

                            @Override
                            protected void onSuccess(RequestMessage message) {
                                if (SuningManager.initSignature(message)) {
                                    loadDistricts();
                                }
                            }

                            @Override
                            protected void onFinish() {

                            }
                        });
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject(message.getResult());
                            if (jsonObject.optBoolean("isSuccess")) {
                                // Message handling follows loadCities: shown only when isSuccess
                                // is true and the "district" array is absent.
                                JSONArray jsonArray = jsonObject.optJSONArray("district");
                                if (jsonArray != null) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        // Type 3 marks each entry as a district.
                                        ModelSuningArea ModelSuningArea = new ModelSuningArea(jsonArray.optJSONObject(i), 3);
                                        String letter = getIndexLetter(ModelSuningArea.getName());
                                        if (!indexes.contains(letter)) {
                                            indexes.add(letter);
                                            areasByIndex.put(letter, new ArrayList<ModelSuningArea>());
                                        }
                                        areasByIndex.get(letter).add(ModelSuningArea);
                                    }
                                    Collections.sort(indexes);
                                    indexAdapter.notifyDataSetChanged();
                                    areaAdapter.notifyDataSetChanged();
                                    // An empty but present array means the city has no districts;
                                    // noTowns then lets confirm submit with the city as the last
                                    // level.
                                    if (jsonArray.length() == 0) {
                                        noTowns = true;
                                    }
                                } else {
                                    Notify.show(jsonObject.optString("returnMsg"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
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
     * 加载乡镇
     */
    private void loadTowns() {
        indexes.clear();
        areasByIndex.clear();
        indexAdapter.notifyDataSetChanged();
        areaAdapter.notifyDataSetChanged();
        indexTitle.setText("");
        RequestParams params = new RequestParams();
        params.setUrl("https://gcapi.suning.com/esbadapter/GEBaseInfoMgmt_GCMS/getTownInfo");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("accessToken", SuningManager.getSignature().getToken());
            jsonObject.put("appKey", "YOUR_APP_KEY");
            jsonObject.put("v", "2.0");
            // Towns need both the city at level 2 and the district at level 3; either missing
            // entry makes this step fail before the request.
            jsonObject.put("cityId", selectedAreas.get(2).getCode());
            jsonObject.put("countyId", selectedAreas.get(3).getCode());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.addParam("data", jsonObject.toString());
        HttpClient.send(getActivity(), params, new RequestCallback() {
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
                    // Same token-refresh and retry cycle, rerunning loadTowns.
                    if (SuningManager.isSignatureOutOfDate(message.getResult())) {
                        SuningManager.getNewSignature(getActivity(), new RequestCallback() {
                            @Override
                            protected void onStart() {

                            }

                            @Override
                            protected void onFail(MissionMessage message) {

                            }

                            @Override
                            protected void onSuccess(RequestMessage message) {
                                if (SuningManager.initSignature(message)) {
                                    loadTowns();
                                }
                            }

                            @Override
                            protected void onFinish() {

                            }
                        });
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject(message.getResult());
                            if (jsonObject.optBoolean("isSuccess")) {
                                // Message handling follows loadCities: shown only when isSuccess
                                // is true and the "town" array is absent.
                                JSONArray jsonArray = jsonObject.optJSONArray("town");
                                if (jsonArray != null) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        // Type 4 marks each entry as a town; onSelectedAreaClicked
                                        // loads nothing further for it.
                                        ModelSuningArea ModelSuningArea = new ModelSuningArea(jsonArray.optJSONObject(i), 4);
                                        String letter = getIndexLetter(ModelSuningArea.getName());
                                        if (!indexes.contains(letter)) {
                                            indexes.add(letter);
                                            areasByIndex.put(letter, new ArrayList<ModelSuningArea>());
                                        }
                                        areasByIndex.get(letter).add(ModelSuningArea);
                                    }
                                    Collections.sort(indexes);
                                    indexAdapter.notifyDataSetChanged();
                                    areaAdapter.notifyDataSetChanged();
                                } else {
                                    Notify.show(jsonObject.optString("returnMsg"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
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
     * Records an area from the nested list's item click and redraws the breadcrumb without loading
     * another level.
     */
    private void chooseArea(ModelSuningArea ModelSuningArea) {
        if (ModelSuningArea != null) {
            currentArea = ModelSuningArea;
            selectedAreas.put(currentArea.getType(), currentArea);
            refreshSelectedViews();
        }
    }

    /**
     * Drives the narrow index column: one 24dp centered row per initial in indexes.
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
                textView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(24.0F)));
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                textView.setTextColor(getResources().getColor(R.color.color_primary));
                // The TextView is its own tag, so a recycled row is used again directly.
                textView.setTag(textView);
                view = textView;
            } else {
                textView = (TextView) view.getTag();
            }
            textView.setText(indexes.get(i));
            return view;
        }
    }

    class IndexHolder {
        TextView label;
    }

    /**
     * Lists the areas of one initial inside an area-list row; a tap on a row goes to
     * onSelectedAreaClicked, which records it and loads the next level.
     */
    class SelectedAreaAdapter extends BaseAdapter {

        /**
         * Replaced by the constructor argument; the list is read, not copied, so it is the same
         * bucket held in areasByIndex.
         */
        private List<ModelSuningArea> areas = new ArrayList<>();

        public SelectedAreaAdapter(List<ModelSuningArea> areas) {
            this.areas = areas;
        }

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
                holder.label = (TextView) view.findViewById(R.id.list_area_selected);
                view.setTag(holder);
            } else {
                holder = (SelectedAreaHolder) view.getTag();
            }
            final ModelSuningArea ModelSuningArea = areas.get(i);
            holder.label.setText(ModelSuningArea.getName());
            // The listener is set again on every bind so a recycled view reports the area now at
            // this position.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onSelectedAreaClicked(ModelSuningArea);
                }
            });
            return view;
        }

        class SelectedAreaHolder {
            TextView label;
        }
    }

    /**
     * Drives the main list with one row per initial: a letter header above a nested list of that
     * letter's areas.
     */
    class AreaListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Counts initials, not areas, which is what lets index row i and area row i line up.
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
            AreaListHolder holder;
            if (view == null) {
                holder = new AreaListHolder();
                view = layoutInflater.inflate(R.layout.v227_item_area, null);
                holder.indexView = (TextView) view.findViewById(R.id.area_index);
                holder.areaList = (InnerListView) view.findViewById(R.id.area_index_ares);
                view.setTag(holder);
            } else {
                holder = (AreaListHolder) view.getTag();
            }
            holder.indexView.setText(indexes.get(i));
            // The bucket for this row's letter; indexes and areasByIndex are filled together, so
            // the key is present.
            final List<ModelSuningArea> areas = areasByIndex.get(indexes.get(i));
            // A new adapter is made on each bind so a recycled row shows the current letter's
            // areas.
            holder.areaList.setAdapter(new SelectedAreaAdapter(areas));
            holder.areaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // Position is within this letter's bucket, not within the whole area list.
                    chooseArea(areas.get(position));
                }
            });
            return view;
        }

        class AreaListHolder {
            private TextView indexView;
            private InnerListView areaList;
        }
    }
}
