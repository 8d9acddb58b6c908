/*
 * Lets the user pick a province and then a city from lists fetched over HTTP, and hands the choice
 * back to the hosting activity as JSON strings. Fragment arguments may seed the province and city,
 * and onViewCreated then loads either that province's cities or the province list. getProvince and
 * getCity refill the shared indexs list and areaHashMap, grouping areas by the first pinyin letter
 * of each name, then rebind AreaIndexAdapter, whose rows each nest an AreaAdapter for one letter.
 * IndexAdapter shows the same letters as a side index that scrolls the main list. A row of
 * breadcrumb TextViews lets the user step back up, and choosing a city adds a confirm button.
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
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belvonor.app.money.model.ModelTakeOutArea;
import com.belvonor.controller.mission.MissionController;
import com.belvonor.controller.mission.MissionMessage;
import com.belvonor.controller.mission.Request;
import com.belvonor.controller.mission.RequestListener;
import com.belvonor.controller.mission.RequestMessage;
import com.belvonor.yitian.gogo.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.BaseNotifyFragment;
import obvara.consumer.tools.ScreenUtil;
import obvara.consumer.view.InnerListView;

public class TakeOutAreaFragment extends BaseNotifyFragment {

    private HorizontalScrollView areasScrollView;

    private LinearLayout selectedAreaLayout;
    private ListView areaListView;
    private ListView indexListView;
    private TextView selectedIndexTextView;

    /**
     * countryArea is the fixed root crumb and is never reassigned; provinceArea and cityArea count
     * as unset when their id is empty, which is how refreshSelectedArea, onViewCreated and the
     * loaders test them.
     */
    private ModelTakeOutArea countryArea = new ModelTakeOutArea("中国");
    private ModelTakeOutArea provinceArea = new ModelTakeOutArea();
    private ModelTakeOutArea cityArea = new ModelTakeOutArea();

    /**
     * Sorted letter buckets; entry i is row i in both the side index list and the main area list,
     * so positions can be passed between the two lists unchanged.
     */
    private List<String> indexs;
    /**
     * Maps each letter in indexs to its areas, kept in the order the server returned them.
     */
    private HashMap<String, List<ModelTakeOutArea>> areaHashMap;

    private IndexAdapter indexAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v227_fragment_select_area);
        // init must run before findViews, because initViews hands indexAdapter to the index list
        // and would otherwise set a null adapter.
        init();
        // findViews looks views up in contentView, so it comes after setContentView.
        findViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TakeOutAreaFragment.class.getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TakeOutAreaFragment.class.getName());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Draws the breadcrumb first so an argument-seeded province and city show before any data
        // arrives.
        refreshSelectedArea();
        // A province passed in the arguments skips the province step and goes straight to its
        // cities.
        if (!TextUtils.isEmpty(provinceArea.getId())) {
            getCity();
        } else {
            getProvince();
        }
    }

    private void init() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            try {
                // If the province JSON throws, the city entry is never parsed, and both fields
                // keep their empty defaults.
                if (bundle.containsKey("province")) {
                    provinceArea = new ModelTakeOutArea(new JSONObject(bundle.getString("province")));
                }
                if (bundle.containsKey("city")) {
                    cityArea = new ModelTakeOutArea(new JSONObject(bundle.getString("city")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // These collections are cleared and refilled by the loaders rather than replaced, so
        // adapters reading them through the fragment always see the current data.
        indexs = new ArrayList<>();
        areaHashMap = new HashMap<>();
        indexAdapter = new IndexAdapter();
    }

    @Override
    protected void findViews() {
        areasScrollView = (HorizontalScrollView) contentView.findViewById(R.id.select_area_scroll);
        selectedAreaLayout = (LinearLayout) contentView.findViewById(R.id.select_area_selected_areas);
        areaListView = (ListView) contentView.findViewById(R.id.select_area_areas);
        indexListView = (ListView) contentView.findViewById(R.id.select_area_index);
        selectedIndexTextView = (TextView) contentView.findViewById(R.id.select_area_index_selected);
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
                // This works because the main list's row count and order also come from indexs, so
                // index position 2 scrolls to the third letter group.
                areaListView.smoothScrollToPosition(position);
            }
        });
        areaListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Guards against firstVisibleItem lying past the letter list, for example position
                // 0 while indexs is empty just after a loader clears it.
                if (indexs.size() > firstVisibleItem) {
                    selectedIndexTextView.setText(indexs.get(firstVisibleItem));
                }
            }
        });
    }

    /**
     * Going back to the country level drops both choices and reloads the province list.
     */
    private void selectCountry() {
        provinceArea = new ModelTakeOutArea();
        cityArea = new ModelTakeOutArea();
        clearTitleButton();
        refreshSelectedArea();
        getProvince();
    }

    /**
     * Tapping the province crumb drops only the city; the province stays set and no new request is
     * made, so the list already loaded stays on screen.
     */
    private void selectProvince() {
        cityArea = new ModelTakeOutArea();
        clearTitleButton();
        refreshSelectedArea();
    }

    /**
     * Picking a province from the list discards any city and fetches that province's cities.
     */
    private void selectProvince(ModelTakeOutArea area) {
        provinceArea = area;
        cityArea = new ModelTakeOutArea();
        clearTitleButton();
        refreshSelectedArea();
        getCity();
    }

    /**
     * Each selection step calls clearTitleButton, and only this one calls addTextButton, so the
     * confirm action is offered only once a city is set.
     */
    private void selectCity(ModelTakeOutArea area) {
        cityArea = area;
        clearTitleButton();
        refreshSelectedArea();
        addTextButton("确认", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
    }

    /**
     * Rebuilds the breadcrumb from scratch on every call, adding the province and city crumbs only
     * when their ids are non-empty; the city crumb has an empty click handler.
     */
    private void refreshSelectedArea() {
        selectedAreaLayout.removeAllViews();
        selectedAreaLayout.addView(newTextView(countryArea.getName(), R.color.textColorPrimary, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectCountry();
            }
        }));
        if (!TextUtils.isEmpty(provinceArea.getId())) {
            selectedAreaLayout.addView(newTextView(provinceArea.getName(), R.color.textColorPrimary, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectProvince();
                }
            }));
        }
        if (!TextUtils.isEmpty(cityArea.getId())) {
            selectedAreaLayout.addView(newTextView(cityArea.getName(), R.color.textColorPrimary, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            }));
        }
    }

    /**
     * Builds one breadcrumb crumb 36dp high with 8dp side padding and 14dp text; a label "X" is
     * shown as "X>". A null listener leaves the view without a click handler.
     */
    private TextView newTextView(String label, int textColorResId, View.OnClickListener onClickListener) {
        TextView textView = new TextView(getActivity());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, ScreenUtil.dip2px(36));
        textView.setGravity(Gravity.CENTER);
        textView.setLayoutParams(layoutParams);
        textView.setBackgroundResource(R.drawable.selector_trans_divider);
        textView.setPadding(ScreenUtil.dip2px(8), 0, ScreenUtil.dip2px(8), 0);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textView.setText(label + ">");
        textView.setTextColor(getResources().getColor(textColorResId));
        if (onClickListener != null) {
            textView.setOnClickListener(onClickListener);
        }
        return textView;
    }

    /**
     * Uses the same "province" and "city" keys that init reads, so the returned strings can be
     * passed back in as arguments; the activity finishes with result code 23.
     */
    private void confirm() {
        Intent intent = new Intent();
        intent.putExtra("province", provinceArea.getJsonObject().toString());
        intent.putExtra("city", cityArea.getJsonObject().toString());
        getActivity().setResult(23, intent);
        getActivity().finish();
    }

    /**
     * Side index adapter: one 24dp centered TextView per letter in indexs, with ids equal to
     * positions.
     */
    class IndexAdapter extends BaseAdapter {

        class ViewHolder {
            TextView textView;
        }

        @Override
        public int getCount() {
            return indexs.size();
        }

        @Override
        public Object getItem(int position) {
            return indexs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // A recycled row already carries its ViewHolder in the tag, so only a new row builds
            // the TextView.
            if (convertView == null) {
                TextView textView = new TextView(getActivity());
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(24));
                textView.setLayoutParams(layoutParams);
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                textView.setTextColor(getResources().getColor(R.color.color_primary));
                convertView = textView;
                viewHolder = new ViewHolder();
                viewHolder.textView = textView;
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.textView.setText(indexs.get(position));
            return convertView;
        }
    }

    /**
     * Lists the areas of one letter bucket; it holds the list that areaHashMap stores rather than
     * a copy.
     */
    class AreaAdapter extends BaseAdapter {

        class ViewHolder {
            TextView textView;
        }

        private List<ModelTakeOutArea> areas;

        public AreaAdapter(List<ModelTakeOutArea> areas) {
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
            ViewHolder viewHolder = null;
            if (convertView == null) {
                // Inflated without a parent, so the layout's root layout parameters are not
                // applied by the inflater.
                convertView = layoutInflater.inflate(R.layout.list_area_selected, null);
                viewHolder = new ViewHolder();
                viewHolder.textView = (TextView) convertView.findViewById(R.id.list_area_selected);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.textView.setText(areas.get(position).getName());
            return convertView;
        }
    }

    /**
     * Main list adapter: each row shows a letter and a nested InnerListView of that letter's
     * areas. type 1 makes a tap select a city; any other value selects a province.
     */
    class AreaIndexAdapter extends BaseAdapter {

        class ViewHolder {
            private TextView indexTextView;
            private InnerListView areaListView;
        }

        private int type = 0;

        public AreaIndexAdapter(int type) {
            this.type = type;
        }

        @Override
        public int getCount() {
            return indexs.size();
        }

        @Override
        public Object getItem(int position) {
            return indexs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.v227_item_area, null);
                viewHolder.indexTextView = (TextView) convertView.findViewById(R.id.area_index);
                viewHolder.areaListView = (InnerListView) convertView.findViewById(R.id.area_index_ares);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.indexTextView.setText(indexs.get(position));
            // Final so the click listener below can read the list of the letter bound at this
            // moment.
            final List<ModelTakeOutArea> areas = areaHashMap.get(indexs.get(position));
            viewHolder.areaListView.setAdapter(new AreaAdapter(areas));
            // The listener is set again on every bind, so a recycled row never keeps the list of
            // an earlier letter; the inner position is the tap's place within that letter's areas.
            viewHolder.areaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    switch (type) {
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
    }

    private void getProvince() {
        // Clears the shared data and rebinds an empty adapter before the request, so the old city
        // or province list disappears while loading.
        indexs.clear();
        areaHashMap.clear();
        selectedIndexTextView.setText("");
        indexAdapter.notifyDataSetChanged();
        areaListView.setAdapter(new AreaIndexAdapter(0));
        Request request = new Request();
        request.setUrl("https://pay.example/member/bank/getpaypro");
        request.setUseCookie(true);
        MissionController.startRequestMission(getActivity(), request, new RequestListener() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {

            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        JSONObject jsonObjectres = new JSONObject(requestMessage.getResult());
                        // Only a state of "success", in any letter case, is processed; any other
                        // state, empty body or parse error leaves the list empty with no message.
                        if (jsonObjectres.optString("state").equalsIgnoreCase("success")) {
                            JSONArray jsonArray = jsonObjectres.optJSONArray("databody");
                            if (jsonArray != null) {
                                // An empty databody shows the empty notice, yet still falls
                                // through to the sort and rebind below, which then display
                                // nothing.
                                if (jsonArray.length() == 0) {
                                    loadingEmpty("无下级区域信息");
                                } else {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        ModelTakeOutArea area = new ModelTakeOutArea(jsonArray.optJSONObject(i));
                                        String index = getWordIndex(area.getName());
                                        // The first area under a new letter creates its bucket;
                                        // later areas with that letter are appended to it.
                                        if (!indexs.contains(index)) {
                                            indexs.add(index);
                                            areaHashMap.put(index, new ArrayList<ModelTakeOutArea>());
                                        }
                                        areaHashMap.get(index).add(area);
                                    }
                                }
                                // Sorted as strings, so "#" comes before the letters: buckets
                                // added as B, A, # end up as #, A, B.
                                Collections.sort(indexs);
                                indexAdapter.notifyDataSetChanged();
                                // Setting a fresh adapter rather than notifying resets the main
                                // list to its top for the new data.
                                areaListView.setAdapter(new AreaIndexAdapter(0));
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
            protected void onFinish() {
                hideLoading();
            }
        });
    }

    /**
     * Same flow as getProvince, but it sends the chosen province id and builds AreaIndexAdapter
     * with type 1, so a tap selects a city.
     */
    private void getCity() {
        indexs.clear();
        areaHashMap.clear();
        selectedIndexTextView.setText("");
        indexAdapter.notifyDataSetChanged();
        areaListView.setAdapter(new AreaIndexAdapter(1));
        Request request = new Request();
        request.setUrl("https://pay.example/member/bank/getpaycity");
        request.setUseCookie(true);
        // Sent as the "proid" parameter, so provinceArea must have an id before this runs.
        request.addRequestParam("proid", provinceArea.getId());
        MissionController.startRequestMission(getActivity(), request, new RequestListener() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {

            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        JSONObject jsonObjectres = new JSONObject(requestMessage.getResult());
                        if (jsonObjectres.optString("state").equalsIgnoreCase("success")) {
                            JSONArray jsonArray = jsonObjectres.optJSONArray("databody");
                            if (jsonArray != null) {
                                if (jsonArray.length() == 0) {
                                    loadingEmpty("无下级区域信息");
                                } else {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        ModelTakeOutArea area = new ModelTakeOutArea(jsonArray.optJSONObject(i));
                                        String index = getWordIndex(area.getName());
                                        if (!indexs.contains(index)) {
                                            indexs.add(index);
                                            areaHashMap.put(index, new ArrayList<ModelTakeOutArea>());
                                        }
                                        areaHashMap.get(index).add(area);
                                    }
                                }
                                Collections.sort(indexs);
                                indexAdapter.notifyDataSetChanged();
                                areaListView.setAdapter(new AreaIndexAdapter(1));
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
            protected void onFinish() {
                hideLoading();
            }
        });
    }

    /**
     * Returns the upper-case first pinyin letter of the name's first character, or "#" when the
     * name is empty or that character has no pinyin.
     */
    private String getWordIndex(String word) {
        String index = "#";
        if (TextUtils.isEmpty(word)) {
            index = "#";
        } else if (word.startsWith("重")) {
            // 重 is read "chong" in place names, not its first pinyin reading
            index = "C";
        } else {
            char[] chars = word.toCharArray();
            // pinyin4j returns null for a character that is not Chinese, such as a Latin letter or
            // digit, which falls through to "#".
            String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(chars[0]);
            if (pinyins != null && pinyins.length > 0) {
                // Takes the first reading and its first letter: a first reading "bei3" gives "B".
                index = pinyins[0].substring(0, 1).toUpperCase();
            } else {
                index = "#";
            }
        }
        return index;
    }
}
