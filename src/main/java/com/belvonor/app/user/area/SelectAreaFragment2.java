/*
 * Lets the user pick a store by walking down an area hierarchy, one level at a time. The chosen
 * areas are kept one per level in selectedAreaMap and shown as a row of breadcrumb tabs. loadAreas
 * fetches the children of currentArea and groups them under index letters; the index list and the
 * grouped list both read the same indexLetters. Tapping a child area descends a level. Tapping a
 * tab cuts the path back to that level. When an area has no children, the area views are hidden
 * and loadStores lists its stores; tapping a store hands it to Store and closes the activity.
 */
package com.belvonor.app.user.area;

import android.graphics.Color;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import java.util.Map.Entry;

import net.sourceforge.pinyin4j.PinyinHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.LoadingFragment;
import obvara.consumer.util.DensityUtils;
import obvara.consumer.store.model.ModelArea;
import obvara.consumer.store.model.ModelStoreArea;
import obvara.consumer.store.model.ModelStoreSelected;
import obvara.consumer.store.model.Store;
import obvara.consumer.view.InnerListView;

public class SelectAreaFragment2 extends LoadingFragment {

	private LinearLayout selectedAreasLayout;

	private RelativeLayout areaLayout;

	private ListView areaListView;

	private ListView indexListView;

	private TextView indexSelectedText;

	/**
	 * Sorted index letters of the current level's children. Both IndexAdapter and
	 * IndexGroupAdapter read this list, so position n in either list refers to the same letter.
	 */
	private List<String> indexLetters;

	/**
	 * Maps each index letter to its areas, kept in the order the server returned them; each key
	 * also appears in indexLetters.
	 */
	private HashMap<String, List<ModelStoreArea>> areasByIndex;

	private IndexGroupAdapter groupAdapter;

	private IndexAdapter indexAdapter;

	/**
	 * At most one area per level: the key is the area's type, so putting an area of an existing
	 * type replaces the old one. Ascending key order is the breadcrumb order.
	 */
	private HashMap<Integer, ModelStoreArea> selectedAreaMap = new HashMap<Integer, ModelStoreArea>();

	/**
	 * The deepest selected area. loadAreas requests its children, and its stores are loaded when
	 * it has none.
	 */
	private ModelStoreArea currentArea = new ModelStoreArea();

	StoreAdapter storeAdapter;

	ListView storeListView;

	/**
	 * Stores of the current leaf area; it backs StoreAdapter, and a clicked row's position indexes
	 * straight into it.
	 */
	List<ModelStoreSelected> selectedStores;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// readArguments must run before findViews: it creates the adapters that initViews attaches
		// to the list views.
		setContentView(R.layout.v227_fragment_select_area);

		readArguments();
		findViews();
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Runs after onCreate has bound every view, then builds the tabs and starts the first area
		// request.
		refreshAreaTabs();
	}

	/**
	 * Seeds selectedAreaMap from the optional "area" argument, a JSON array of areas, keyed by
	 * each area's type; a later entry of the same type replaces an earlier one. A JSONException
	 * stops parsing and keeps the entries read so far.
	 */
	private void readArguments() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			if (bundle.containsKey("area")) {
				try {
					JSONArray areaArray = new JSONArray(
							bundle.getString("area"));
					for (int i = 0; i < areaArray.length(); i++) {
						ModelStoreArea area = new ModelStoreArea(
								areaArray.optJSONObject(i));
						selectedAreaMap.put(area.getType(), area);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		// The lists and adapters are built here, not at declaration, so they exist before
		// initViews runs.
		storeAdapter = new StoreAdapter();
		selectedStores = new ArrayList<>();

		indexLetters = new ArrayList<>();
		areasByIndex = new HashMap<>();
		groupAdapter = new IndexGroupAdapter();
		indexAdapter = new IndexAdapter();
	}

	/**
	 * Binds every view from contentView first, then calls initViews and registerViews, so adapters
	 * and listeners are attached only once all references are set.
	 */
	@Override
	protected void findViews() {

		selectedAreasLayout = (LinearLayout) contentView
				.findViewById(R.id.select_area_selected_areas);

		areaLayout = (RelativeLayout) contentView
				.findViewById(R.id.select_area_layout);

		areaListView = (ListView) contentView
				.findViewById(R.id.select_area_areas);

		indexListView = (ListView) contentView
				.findViewById(R.id.select_area_index);

		indexSelectedText = (TextView) contentView
				.findViewById(R.id.select_area_index_selected);

		storeListView = (ListView) contentView
				.findViewById(R.id.store_by_area_store_list);

		initViews();
		registerViews();
	}

	@Override
	protected void initViews() {
		areaListView.setAdapter(groupAdapter);
		indexListView.setAdapter(indexAdapter);
		storeListView.setAdapter(storeAdapter);
	}

	@Override
	protected void registerViews() {
		indexListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				// Index position equals group position, because each group row holds exactly one
				// letter of indexLetters.
				areaListView.smoothScrollToPosition(index);
			}
		});
		areaListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// When the data has just been cleared, firstVisibleItem can be 0 while
				// indexLetters is empty; the check skips the lookup in that case.
				if (indexLetters.size() > firstVisibleItem) {
					indexSelectedText.setText(indexLetters.get(firstVisibleItem));
				}
			}
		});
		storeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked position comes from the same selectedStores list that StoreAdapter
				// renders.
				Store.getStore().updateStore(selectedStores.get(position));
				getActivity().finish();
			}
		});
	}

	/**
	 * Makes the area the deepest selected level, redraws the tabs, and then loads its children. A
	 * null area skips the selection but still reloads the children of the unchanged currentArea.
	 */
	private void selectArea(ModelStoreArea area) {
		if (area != null) {
			currentArea = area;
			selectedAreaMap.put(currentArea.getType(), currentArea);
			showAreaLevel();
		}
		clearTitleButton();
		loadAreas();
	}

	/**
	 * Builds the first view of the screen. With no areas passed in, it selects a root area.
	 * Otherwise it draws the passed path as tabs and loads the children of its deepest level.
	 */
	private void refreshAreaTabs() {
		if (selectedAreaMap.isEmpty()) {
			// The root area has id "-1" and type 1; selectArea stores it in the map and then
			// requests its children.
			selectArea(new ModelStoreArea("-1", "中国", 1));
		} else {
			selectedAreasLayout.removeAllViews();
			List<Map.Entry<Integer, ModelStoreArea>> areaList =
					new ArrayList<>(selectedAreaMap.entrySet());
			Collections.sort(areaList,
					new Comparator() {
						public int compare(Object areaA, Object areaB) {
							return compareEntries((Entry<Integer, ModelStoreArea>) areaA,
									(Entry<Integer, ModelStoreArea>) areaB);
						}

						public int compareEntries(
								Entry<Integer, ModelStoreArea> areaA,
								Entry<Integer, ModelStoreArea> areaB) {
							return areaA.getKey().compareTo(areaB.getKey());
						}
					});
			for (int i = 0; i < areaList.size(); i++) {
				// After the loop, currentArea is the last sorted entry, the one with the highest
				// type, so loadAreas starts from the deepest passed level.
				currentArea = areaList.get(i).getValue();
				final ModelStoreArea area = currentArea;
				selectedAreasLayout
						.addView(createAreaTab(areaList.get(i).getValue()
										.getName(), R.color.common_main,
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										drillDown(area);
									}
								}));
			}
			clearTitleButton();
			loadAreas();
		}
	}

	/**
	 * Redraws the breadcrumb tabs in ascending type order. It also brings back the area views,
	 * which loadAreas hides when it switches to the store list.
	 */
	private void showAreaLevel() {
		selectedAreasLayout.removeAllViews();
		List<Map.Entry<Integer, ModelStoreArea>> areaList = new ArrayList<Map.Entry<Integer, ModelStoreArea>>(
				selectedAreaMap.entrySet());
		Collections.sort(areaList,
				new Comparator() {
					public int compare(Object areaA, Object areaB) {
						return compareEntries((Entry<Integer, ModelStoreArea>) areaA,
								(Entry<Integer, ModelStoreArea>) areaB);
					}

					public int compareEntries(
							Entry<Integer, ModelStoreArea> areaA,
							Entry<Integer, ModelStoreArea> areaB) {
						return areaA.getKey().compareTo(areaB.getKey());
					}
				});

		areaLayout.setVisibility(View.VISIBLE);
		storeListView.setVisibility(View.GONE);

		for (int i = 0; i < areaList.size(); i++) {
			final ModelStoreArea area = areaList.get(i).getValue();
			selectedAreasLayout.addView(createAreaTab(areaList.get(i)
							.getValue().getName(), R.color.common_main,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							drillDown(area);
						}
					}));
		}
	}

	/**
	 * Cuts the path back to the tapped level and reloads that level's children. Example: with the
	 * map holding types {1, 2, 3}, tapping the type-2 tab removes type 3, leaving {1, 2};
	 * selectArea then puts the same type-2 area back and requests its children.
	 */
	private void drillDown(ModelStoreArea area) {
		List<Map.Entry<Integer, ModelStoreArea>> areaList = new ArrayList<Map.Entry<Integer, ModelStoreArea>>(
				selectedAreaMap.entrySet());
		// The loop runs over a copy of the entry set, so removing keys from selectedAreaMap inside
		// it does not disturb the iteration.
		for (int i = 0; i < areaList.size(); i++) {
			if (areaList.get(i).getValue().getType() > area.getType()) {
				selectedAreaMap.remove(areaList.get(i).getValue().getType());
			}
		}

		areaLayout.setVisibility(View.VISIBLE);
		storeListView.setVisibility(View.GONE);

		selectArea(area);

	}

	/**
	 * Joins the selected area names in ascending type order with single spaces; for areas named A
	 * (type 1) and B (type 2) it returns "A B". An empty map gives an empty string.
	 */
	private String getSelectedAreaPath() {
		StringBuilder pathBuilder = new StringBuilder();
		List<Map.Entry<Integer, ModelStoreArea>> areaList = new ArrayList<Map.Entry<Integer, ModelStoreArea>>(
				selectedAreaMap.entrySet());
		Collections.sort(areaList,
				new Comparator() {
					public int compare(Object areaA, Object areaB) {
						return compareEntries((Entry<Integer, ModelStoreArea>) areaA,
								(Entry<Integer, ModelStoreArea>) areaB);
					}

					public int compareEntries(
							Entry<Integer, ModelStoreArea> areaA,
							Entry<Integer, ModelStoreArea> areaB) {
						return areaA.getKey().compareTo(areaB.getKey());
					}
				});
		for (int i = 0; i < areaList.size(); i++) {
			if (i > 0) {
				pathBuilder.append(" ");
			}
			pathBuilder.append(areaList.get(i).getValue().getName());
		}
		return pathBuilder.toString();
	}

	/**
	 * Builds one breadcrumb tab: 36dp high, 8dp horizontal padding, 14dip text, colored from the
	 * given color resource. The click listener is optional.
	 */
	private TextView createAreaTab(String areaName, int colorId,
								   View.OnClickListener onClickListener) {
		TextView areaTab = new TextView(getActivity());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				DensityUtils.dpToPx(36));
		areaTab.setGravity(Gravity.CENTER);
		areaTab.setLayoutParams(layoutParams);
		areaTab.setBackgroundResource(R.drawable.selector_trans_divider);
		areaTab.setPadding(DensityUtils.dpToPx(8), 0,
				DensityUtils.dpToPx(8), 0);
		areaTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		// The trailing ">" separates this tab from the next one in the row.
		areaTab.setText(areaName + ">");
		areaTab.setTextColor(getResources().getColor(colorId));
		if (onClickListener != null) {
			areaTab.setOnClickListener(onClickListener);
		}
		return areaTab;
	}

	/**
	 * Requests the stores of the given area id and fills selectedStores. A failed request, a
	 * non-success result, a parse error or an empty list each show the same empty-state message.
	 */
	private void loadStores(String areaId) {
		// The old stores are cleared and the list is redrawn before the request, so results from a
		// previous area never show while loading.
		selectedStores.clear();
		storeAdapter.notifyDataSetChanged();
		RequestParams params = new RequestParams();
		params.setUrl("http://service.example/api/agency/mechanismManage/mechanism/findStoreByArea");
		params.addParam("areaId", areaId);
		HttpClient.request(getActivity(), params, new RequestCallback() {

			@Override
			protected void onStart() {
				showLoading();
			}

			@Override
			protected void onFail(MissionMessage missionMessage) {
				loadingEmpty("该区域暂无服务中心");
			}

			@Override
			protected void onSuccess(RequestMessage requestMessage) {
				String resultStr = requestMessage.getResult();
				if (!TextUtils.isEmpty(resultStr)) {
					try {
						ResponseResult result = new ResponseResult(
								new JSONObject(resultStr));
						if (result.isSuccess()) {
							JSONArray storeArray = result.getDataList();
							// A missing data list counts as zero stores and falls through to the
							// empty message below.
							int length = storeArray == null ? 0 : storeArray.length();
							for (int i = 0; i < length; i++) {
								selectedStores.add(new ModelStoreSelected(storeArray.getJSONObject(i)));
							}
							// Only a non-empty result returns early; any other case reaches
							// loadingEmpty after the try block.
							if (selectedStores.size() > 0) {
								storeAdapter.notifyDataSetChanged();
								return;
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				loadingEmpty("该区域暂无服务中心");
			}

			@Override
			protected void onFinish() {
				hideLoading();
			}
		});
	}

	/**
	 * Requests the children of currentArea and regroups them by index letter. If it has no
	 * children, it switches to the store list for currentArea instead.
	 */
	private void loadAreas() {
		// Both adapters and the selected-letter label are reset before the request, so the
		// previous level's groups disappear at once.
		indexLetters.clear();
		areasByIndex.clear();
		indexAdapter.notifyDataSetChanged();
		groupAdapter.notifyDataSetChanged();
		indexSelectedText.setText("");
		RequestParams params = new RequestParams();
		params.setUrl("http://service.example/api/agency/mechanismManage/regional/findArea");
		// The parent is passed as "aid"; for the root area this is "-1".
		params.addParam("aid", currentArea.getId());
		HttpClient.request(getActivity(), params, new RequestCallback() {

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
				if (TextUtils.isEmpty(requestMessage.getResult())) {
					loadingEmpty("查询区域信息失败");
					return;
				}
				try {
					ResponseResult result = new ResponseResult(new JSONObject(
							requestMessage.getResult()));
					if (result.isSuccess()) {
						// A null data list and an empty data list are both treated as a leaf area,
						// so the screen moves on to that area's stores.
						if (result.getDataList() == null) {
							areaLayout.setVisibility(View.GONE);
							storeListView.setVisibility(View.VISIBLE);
							loadStores(currentArea.getId());
							return;
						}
						if (result.getDataList().length() == 0) {
							// no deeper level: show the stores of the current area
							areaLayout.setVisibility(View.GONE);
							storeListView.setVisibility(View.VISIBLE);
							loadStores(currentArea.getId());
						} else {
							// Each child becomes a ModelStoreArea whose type comes from its area
							// type, so selecting it later files it under a deeper key in
							// selectedAreaMap.
							for (int i = 0; i < result.getDataList().length(); i++) {
								ModelArea area = new ModelArea(result
										.getDataList().getJSONObject(i));
								ModelStoreArea storeArea = new ModelStoreArea(
										area.getId(), area.getValuename(), area
										.getAreaType().getId());
								storeArea.setPyCode(area.getBrevitycode());
								String indexLetter = getIndexLetter(storeArea);
								// The first area seen with a letter creates that letter's bucket;
								// later areas with the same letter are appended to it.
								if (!indexLetters.contains(indexLetter)) {
									indexLetters.add(indexLetter);
									areasByIndex.put(indexLetter,
											new ArrayList<ModelStoreArea>());
								}
								areasByIndex.get(indexLetter).add(storeArea);
							}
						}
						// The letters are sorted with natural String order, so "#" (code 35) comes
						// before "A" (code 65). The area lists inside each bucket are not
						// reordered.
						Collections.sort(indexLetters);
						indexAdapter.notifyDataSetChanged();
						groupAdapter.notifyDataSetChanged();
					} else {
						// A non-success result shows the server's own message as the empty state.
						loadingEmpty(result.getMessage());
					}
				} catch (JSONException e) {
					e.printStackTrace();
					loadingEmpty("查询区域信息失败");
				}
			}

			@Override
			protected void onFinish() {
				hideLoading();
			}
		});
	}

	/**
	 * Picks the one-character group key. Example: a pyCode of "bj" gives "B". Without a pyCode, it
	 * uses the first pinyin reading of the name's first character. A name with no pinyin reading,
	 * or an empty name, gives "#".
	 */
	private String getIndexLetter(ModelStoreArea area) {
		String indexLetter = null;
		String pyCode = area.getPyCode();
		if (!TextUtils.isEmpty(pyCode)) {
			indexLetter = pyCode.substring(0, 1).toUpperCase();
		} else {
			String areaName = area.getName();
			if (TextUtils.isEmpty(areaName)) {
				indexLetter = "#";
			} else if (areaName.startsWith("重")) {
				// names starting with 重 are indexed under C
				indexLetter = "C";
			} else {
				String[] pyArray = PinyinHelper
						.toHanyuPinyinStringArray(areaName.charAt(0));
				// pinyin4j returns null for a character that is not a Chinese character, and that
				// case falls back to "#".
				if (pyArray != null && pyArray.length > 0) {
					indexLetter = pyArray[0].substring(0, 1).toUpperCase();
				} else {
					indexLetter = "#";
				}
			}
		}
		return indexLetter;
	}

	/**
	 * Lists selectedStores and marks the store whose id matches the one currently held by Store.
	 */
	class StoreAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return selectedStores.size();
		}

		@Override
		public Object getItem(int position) {
			return selectedStores.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			StoreHolder storeHolder;
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.list_store_selected, null);
				storeHolder = new StoreHolder();
				storeHolder.nameView = (TextView) convertView.findViewById(R.id.list_store_name);
				storeHolder.addressView = (TextView) convertView.findViewById(R.id.list_store_address);
				storeHolder.selectedIcon = (ImageView) convertView.findViewById(R.id.list_store_selected);
				convertView.setTag(storeHolder);
			} else {
				storeHolder = (StoreHolder) convertView.getTag();
			}
			ModelStoreSelected store = selectedStores.get(position);
			storeHolder.nameView.setText(store.getServicename());
			storeHolder.addressView.setText(store.getServiceaddress());
			// The matched store gets the check icon and accent text; every other row is reset,
			// because recycled views keep the colors of their previous row.
			if (Store.getStore().getStoreId().equals(store.getId())) {
				storeHolder.selectedIcon.setVisibility(View.VISIBLE);
				storeHolder.nameView.setTextColor(Color.parseColor("#ff5722"));
				storeHolder.addressView.setTextColor(Color.parseColor("#ff5722"));
			} else {
				storeHolder.selectedIcon.setVisibility(View.GONE);
				storeHolder.nameView.setTextColor(Color.parseColor("#232323"));
				storeHolder.addressView.setTextColor(Color.parseColor("#999999"));
			}
			return convertView;
		}

		class StoreHolder {
			TextView nameView;
			TextView addressView;
			private ImageView selectedIcon;
		}
	}

	/**
	 * Renders the side index: one 24dp-high centered letter per entry in indexLetters.
	 */
	class IndexAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return indexLetters.size();
		}

		@Override
		public Object getItem(int position) {
			return indexLetters.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView indexTab;
			if (convertView == null) {
				indexTab = new TextView(getActivity());
				AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT,
						DensityUtils.dpToPx(24));
				indexTab.setLayoutParams(layoutParams);
				indexTab.setGravity(Gravity.CENTER);
				indexTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
				indexTab.setTextColor(getResources().getColor(R.color.color_primary));
				// The row itself is its own tag, so a recycled view needs no separate holder.
				indexTab.setTag(indexTab);
				convertView = indexTab;
			} else {
				indexTab = (TextView) convertView.getTag();
			}
			indexTab.setText(indexLetters.get(position));
			return convertView;
		}

	}

	/**
	 * One row per index letter: a header, plus an inner list of that letter's areas.
	 */
	class IndexGroupAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return indexLetters.size();
		}

		@Override
		public Object getItem(int position) {
			return indexLetters.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			IndexGroupHolder indexGroupHolder;
			if (convertView == null) {
				indexGroupHolder = new IndexGroupHolder();
				convertView = layoutInflater.inflate(R.layout.v227_item_area, null);
				indexGroupHolder.indexView = (TextView) convertView.findViewById(R.id.area_index);
				indexGroupHolder.areaList = (InnerListView) convertView.findViewById(R.id.area_index_ares);
				convertView.setTag(indexGroupHolder);
			} else {
				indexGroupHolder = (IndexGroupHolder) convertView.getTag();
			}
			indexGroupHolder.indexView.setText(indexLetters.get(position));
			final List<ModelStoreArea> areas = areasByIndex.get(indexLetters.get(position));
			// Rows are recycled, so every bind replaces both the inner adapter and the click
			// listener; otherwise a row would keep a previous letter's areas.
			indexGroupHolder.areaList.setAdapter(new AreaAdapter(areas));
			indexGroupHolder.areaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
					// Tapping an area in a group descends into it: it becomes the deepest level,
					// and its children load.
					selectArea(areas.get(index));
				}
			});
			return convertView;
		}

		class IndexGroupHolder {
			private TextView indexView;
			private InnerListView areaList;
		}
	}

	/**
	 * Wraps the list passed in; the reference is kept as-is, so it is the same list stored in
	 * areasByIndex.
	 */
	class AreaAdapter extends BaseAdapter {

		private List<ModelStoreArea> areas = new ArrayList<>();

		public AreaAdapter(List<ModelStoreArea> areas) {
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
			AreaHolder areaHolder;
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.list_area_selected, null);
				areaHolder = new AreaHolder();
				areaHolder.nameView = (TextView) convertView.findViewById(R.id.list_area_selected);
				convertView.setTag(areaHolder);
			} else {
				areaHolder = (AreaHolder) convertView.getTag();
			}
			areaHolder.nameView.setText(areas.get(position).getName());
			return convertView;
		}

	}

	/**
	 * Holds the single name view of a recycled area row.
	 */
	class AreaHolder {
		TextView nameView;
	}
}
