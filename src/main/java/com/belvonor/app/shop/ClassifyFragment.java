/*
 * Shows a shop's goods categories and opens a product search for the one tapped. onCreate reads
 * the shop id and shop type from the arguments and builds the views, and onViewCreated requests
 * all of the shop's labels in one call. The response becomes a list of models behind one or two
 * fixed entries that depend on shopInfoType. The adapter, the click listener and the divider
 * decoration all read that same list and shop type, and pull-to-refresh clears the list and
 * requests it again.
 */
package com.belvonor.app.shop;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvonor.app.shop.model.ShopGoodsClassifyModel;
import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.app.tool.ResponseResult;
import com.belvonor.library.ui.widget.OnLoadMoreListener;
import com.belvonor.library.ui.widget.OnRecyclerViewListener;
import com.belvonor.library.ui.widget.RefreshableRecyclerView;
import com.belvonor.yitian.gogo.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.LoadingFragment;

public class ClassifyFragment extends LoadingFragment {

	/**
	 * Shop id, sent with the label request and forwarded to the search screen.
	 */
	private String spId;
	/**
	 * Chooses which fixed entries head the list and where the divider gap falls. Types 2 and 3
	 * give two entries and 4 gives one; any other value leaves the list empty even when the
	 * response has labels.
	 */
	private int shopInfoType;
	private RefreshableRecyclerView recyclerView;
	private ClassifyAdapter adapter;
	private List<ShopGoodsClassifyModel> classifies;

	private OnRecyclerViewListener itemClickListener = new OnRecyclerViewListener() {

		@Override
		public void onItemClick(int position) {
			ShopGoodsClassifyModel classifyModel = classifies.get(position);
			String name = classifyModel.getName();
			int id = classifyModel.getId();
			Bundle arguments = new Bundle();
			arguments.putString("spId", spId);
			arguments.putString("classifyName", name);
			// The tapped row's name decides the search type: the three fixed entries map to types
			// 1 to 3 by their exact text, and every other name maps to type 4 with its label id. A
			// server label whose name equals one of those texts is treated as that fixed entry.
			if ("全部商品".equals(name)) {
				arguments.putInt("type", 1);
				jump(ProductSearchFragment.class.getName(), "店铺商品分类搜素", arguments);
			} else if ("本地商品".equals(name)) {
				arguments.putInt("type", 2);
				jump(ProductSearchFragment.class.getName(), "店铺商品分类搜素", arguments);
			} else if ("农特产品".equals(name)) {
				arguments.putInt("type", 3);
				jump(ProductSearchFragment.class.getName(), "店铺商品分类搜索", arguments);
			} else {
				arguments.putInt("type", 4);
				arguments.putInt("labelId", id);
				jump(ProductSearchFragment.class.getName(), "店铺商品分类搜索", arguments);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set first because findViews looks up the recycler view inside contentView.
		setContentView(R.layout.v30_fragment_list);
		readArguments();
		findViews();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The request starts only once the view exists, because its callbacks drive the
		// swipe-refresh indicator.
		loadClassifies();
	}

	private void readArguments() {
		Bundle arguments = getArguments();
		if (arguments != null) {
			if (arguments.containsKey("spId")) {
				spId = arguments.getString("spId");
			}
			if (arguments.containsKey("shopInfoType")) {
				shopInfoType = arguments.getInt("shopInfoType");
			}
		}
		// Created here, before any request, because the adapter, the click listener and the
		// decoration all read it.
		classifies = new ArrayList<>();
		// Load-more stays off because the whole list arrives in one response; the request itself
		// sends no page parameters.
		pagenum = 1;
		pagesize = 20;
	}

	@Override
	protected void findViews() {
		recyclerView = (RefreshableRecyclerView) contentView.findViewById(R.id.refreshable_recyclerview);
		initViews();
		registerViews();
	}

	@Override
	protected void initViews() {
		adapter = new ClassifyAdapter();
		recyclerView.setCanLoadMore(false);
		// 28 is the extra top gap, in pixels, that DividerDecoration adds above the first server
		// label.
		recyclerView.getRecyclerView().addItemDecoration(new DividerDecoration(28, getActivity().getApplicationContext()));
		recyclerView.getRecyclerView().setAdapter(adapter);
	}

	@Override
	protected void registerViews() {
		recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {

			@Override
			protected void onLoadMore() {
				pagenum++;
				loadClassifies();
			}
		});
		recyclerView.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// The list is cleared before reloading because onSuccess appends rather than
				// replaces. The adapter is notified at once so old rows don't linger while the
				// request runs.
				pagenum = 1;
				classifies.clear();
				adapter.notifyDataSetChanged();
				loadClassifies();
			}
		});
	}

	private void loadClassifies() {
		RequestParams requestParams = new RequestParams();
		requestParams.setUrl("http://api.example/api/product/productManage/commodityLabel/findAllLabelByApp");
		requestParams.addParam("spId", spId);
		HttpClient.request(getActivity(), requestParams, new RequestCallback() {
			@Override
			protected void onStart() {
				// Shows the refresh spinner for a first-page load.
				if (pagenum == 1) {
					recyclerView.getSwipeRefreshLayout().setRefreshing(true);
				}
			}

			@Override
			protected void onFail(MissionMessage missionMessage) {
			}

			@Override
			protected void onSuccess(RequestMessage requestMessage) {
				if (!TextUtils.isEmpty(requestMessage.getResult())) {
					try {
						ResponseResult responseResult = new ResponseResult(new JSONObject(requestMessage.getResult()));
						if (responseResult.isSuccess()) {
							JSONArray array = responseResult.getDataList();
							if (array != null) {
								int length = array.length();
								// Fixed entries go first, then the labels in response order, with
								// each loop index shifted by the number of fixed entries. Example:
								// shop type 2 with 3 labels gives 5 rows, with the labels at
								// positions 2 to 4 read from array indexes 0 to 2.
								switch (shopInfoType) {
									case 2:
									case 3:
										classifies.add(new ShopGoodsClassifyModel("本地商品"));
										classifies.add(new ShopGoodsClassifyModel("农特产品"));
										for (int i = 2; i < length + 2; i++) {
											classifies.add(new ShopGoodsClassifyModel(array.getJSONObject(i - 2)));
										}
										break;
									case 4:
										classifies.add(new ShopGoodsClassifyModel("全部商品"));
										for (int i = 1; i < length + 1; i++) {
											classifies.add(new ShopGoodsClassifyModel(array.getJSONObject(i - 1)));
										}
										break;
								}
								// Fewer than 20 labels disables load-more; initViews has already
								// disabled it.
								if (length < 20) {
									recyclerView.setCanLoadMore(false);
								}
								adapter.notifyDataSetChanged();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			protected void onFinish() {
				// complete() is called after both success and failure, so the refresh state is
				// closed either way.
				recyclerView.complete();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	class ClassifyAdapter extends RecyclerView.Adapter {
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new ClassifyHolder(layoutInflater.inflate(R.layout.v30_fragment_classify_item, parent, false));
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			ClassifyHolder classifyHolder = (ClassifyHolder) holder;
			ShopGoodsClassifyModel classifyModel = classifies.get(position);
			// The bound position is stored so that a click reports the row this holder currently
			// shows.
			classifyHolder.position = position;
			classifyHolder.name.setText(classifyModel.getName());
		}

		@Override
		public int getItemCount() {
			return classifies.size();
		}

		class ClassifyHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
			public int position;
			LinearLayout item;
			public TextView name;

			public ClassifyHolder(View itemView) {
				super(itemView);
				item = (LinearLayout) itemView.findViewById(R.id.classify_item);
				name = (TextView) item.findViewById(R.id.classify_name);
				item.setOnClickListener(this);
			}

			@Override
			public void onClick(View v) {
				itemClickListener.onItemClick(position);
			}
		}
	}

	class DividerDecoration extends RecyclerView.ItemDecoration {

		private final int[] attrs = new int[]{android.R.attr.listDivider};

		private Drawable divider;

		private int offset;

		public DividerDecoration(int offset, Context context) {
			this.offset = offset;
			// Reads the theme's list divider drawable, then recycles the attribute array once the
			// drawable has been taken.
			TypedArray a = context.obtainStyledAttributes(attrs);
			divider = a.getDrawable(0);
			a.recycle();
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			// Every row gets the divider's height as bottom spacing. The first server label also
			// gets the fixed gap on top, separating it from the fixed entries: at position 2 for
			// shop types 2 and 3, and at position 1 for type 4.
			outRect.set(0, 0, 0, divider.getIntrinsicHeight());
			switch (shopInfoType) {
				case 2:
				case 3:
					if (parent.getChildAdapterPosition(view) == 2) {
						outRect.top = offset;
					}
					break;
				case 4:
					if (parent.getChildAdapterPosition(view) == 1) {
						outRect.top = offset;
					}
					break;
			}
		}
	}
}
