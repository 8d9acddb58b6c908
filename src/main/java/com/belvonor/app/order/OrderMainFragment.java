/*
 * Shows the signed-in user's orders in a refreshable, paged list, filtered by a store type chosen
 * from a drop-down in the navigation bar and, for most types, by an order-state tab. Choosing a
 * type, switching a tab or pulling to refresh all go through refresh, which clears both lists and
 * reloads from page one; scrolling to the end loads the next page. Type id 5 uses its own request,
 * model list and adapter, and hides the tabs; every other type shares getOrders and OrderAdapter.
 * The two request methods share the pagenum counter, so only one list is paged at a time. Order
 * rows add action buttons by state: pay, or confirm receipt, which posts a state change and
 * reloads.
 */
package com.belvonor.app.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvonor.app.dialog.DoubleButtonDialog;
import com.belvonor.app.dialog.OnDialogOperateListener;
import com.belvonor.app.order.data.ModelOrder;
import com.belvonor.app.order.data.OrderTool;
import com.belvonor.app.order.model.ModelOrderType;
import com.belvonor.app.tool.JsonResponse;
import com.belvonor.controller.mission.MissionController;
import com.belvonor.controller.mission.MissionMessage;
import com.belvonor.controller.mission.Request;
import com.belvonor.controller.mission.RequestListener;
import com.belvonor.controller.mission.RequestMessage;
import com.belvonor.library.ui.widget.OnLoadMoreListener;
import com.belvonor.library.ui.widget.RefreshableRecyclerView;
import com.belvonor.library.ui.widget.TabView;
import com.belvonor.yitian.gogo.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.BaseNotifyFragment;
import obvara.consumer.bianmin.order.BianminOrderDetailFragment;
import obvara.consumer.bianmin.order.ModelBianminOrder;
import obvara.consumer.tools.ScreenUtil;
import obvara.consumer.user.model.User;
import obvara.consumer.view.Notify;

/**
 * The tab-changed listener, the type drop-down and pull-to-refresh all lead to refresh, so the
 * list is always rebuilt from page one rather than patched in place.
 */
public class OrderMainFragment extends BaseNotifyFragment {

	/**
	 * Inflated on its own and placed in the container's navigation bar as the title, not inside
	 * contentView; tapping it opens or closes the type list.
	 */
	private View orderTypeView;
	private TextView orderTypeTextView;
	/**
	 * Overlay that wraps the type list; tapping outside the list, on this layout, closes it.
	 */
	private LinearLayout orderTypeListLayout;
	private ListView orderTypeList;

	private RefreshableRecyclerView recyclerView;

	private TabView tabView;

	private List<ModelOrderType> orderTypes;
	private OrderTypeAdapter orderTypeAdapter;
	/**
	 * The selected store type; its id picks the request, the adapter, whether tabs show and which
	 * row of the drop-down is checked.
	 */
	private ModelOrderType orderType = new ModelOrderType();

	/**
	 * Filled only while type 5 is selected; refresh empties it whenever the type changes.
	 */
	private List<ModelBianminOrder> bianminOrders;

	/**
	 * Pages are appended here in arrival order; OrderAdapter reads it directly, so every change
	 * must be followed by notifyDataSetChanged.
	 */
	private List<ModelOrder> orders;
	private OrderAdapter orderAdapter;
	private BianminOrderAdapter bianminOrderAdapter;

	/**
	 * init runs before setContentView and findViews because findViews calls initViews and
	 * registerViews, which attach the adapters and read orderTypes; these would be null otherwise.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		setContentView(R.layout.fragment_order_main);
		findViews();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(OrderMainFragment.class.getName());
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(OrderMainFragment.class.getName());
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		tabView.selectTab(0);
	}

	/**
	 * Request code 18 matches the one passed to jumpForResult when an order row opens the detail
	 * screen. A result of 19 whose paySuccess extra is true moves to the third tab.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 18 && resultCode == 19) {
			boolean paySuccess = data.getBooleanExtra("paySuccess", false);
			if (paySuccess) {
				tabView.selectTab(2);
			}
		}
	}

	/**
	 * Builds both list models and adapters and the fixed drop-down entries. Entry order is display
	 * order, while the numeric ids are what the server receives, so they are not in sequence. Id 0
	 * means no type filter, and id 5 is the one handled by the separate request path.
	 */
	private void init() {
		orders = new ArrayList<>();
		orderAdapter = new OrderAdapter();
		bianminOrders = new ArrayList<>();
		bianminOrderAdapter = new BianminOrderAdapter();
		orderTypes = new ArrayList<>();
		orderTypes.add(new ModelOrderType(0, "全部"));
		orderTypes.add(new ModelOrderType(1, "易商城"));
		orderTypes.add(new ModelOrderType(4, "云商城"));
		orderTypes.add(new ModelOrderType(2, "易商圈"));
		orderTypes.add(new ModelOrderType(5, "便民服务"));
		orderTypes.add(new ModelOrderType(3, "农特馆"));
		orderTypeAdapter = new OrderTypeAdapter();
	}

	@Override
	protected void findViews() {
		// Inflating with a null parent drops the root layout params, which is why initViews sets
		// FrameLayout params before handing the view to the navigation bar.
		orderTypeView = layoutInflater.inflate(R.layout.v228_fragment_order_main_type, null);
		orderTypeTextView = (TextView) orderTypeView.findViewById(R.id.order_main_type);
		orderTypeListLayout = (LinearLayout) contentView.findViewById(R.id.order_main_type_list_layout);
		orderTypeList = (ListView) contentView.findViewById(R.id.order_main_type_list);
		recyclerView = (RefreshableRecyclerView) contentView.findViewById(R.id.refreshable_recycler_view);
		tabView = (TabView) contentView.findViewById(R.id.order_main_tab);
		initViews();
		registerViews();
	}

	@Override
	protected void initViews() {

		// Wrap width, full height and centre gravity so the title view sits centred in the
		// navigation bar's frame.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		layoutParams.gravity = Gravity.CENTER;
		orderTypeView.setLayoutParams(layoutParams);
		getContainerActivity().setNavigationBarTitle(orderTypeView);

		orderTypeList.setAdapter(orderTypeAdapter);

		// The second argument is the state value the tab stands for; getOrders sends the selected
		// value as orderStatusId and skips it when it is 0.
		tabView.addTab("全部", 0);
		tabView.addTab("待付款", 1);
		tabView.addTab("待发货", 2);
		tabView.addTab("待收货", 3);

	}

	@Override
	protected void registerViews() {
		orderTypeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (orderTypeListLayout.getVisibility() == View.VISIBLE) {
					orderTypeListLayout.setVisibility(View.GONE);
				} else {
					orderTypeListLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		orderTypeListLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				orderTypeListLayout.setVisibility(View.GONE);
			}
		});
		// Closes the overlay, stores the picked type, redraws the list so the check mark moves to
		// the new row, then reloads.
		orderTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				orderTypeListLayout.setVisibility(View.GONE);
				orderType = orderTypes.get(position);
				orderTypeAdapter.notifyDataSetChanged();
				refresh();
			}
		});
		tabView.setOnTabChangedListener(new TabView.OnTabChangedListener() {
			@Override
			public void onTabChanged() {
				refresh();
			}
		});
		// Picks the paging method by type id, so the next page comes from the same endpoint as the
		// list now on screen.
		recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			protected void onLoadMore() {
				if (orderType.getId() == 5) {
					getBianminOrder();
				} else {
					getOrders();
				}
			}
		});
		recyclerView.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refresh();
			}
		});
	}

	/**
	 * Setting pagenum to 0 makes the following request ask for page 1, because both request
	 * methods increment before sending. Both lists are cleared and both adapters notified, since
	 * either may be attached. Load-more is turned back on in case an earlier short page turned it
	 * off. Type 5 hides the tabs because its request sends no state filter, then attaches its own
	 * adapter before loading.
	 */
	private void refresh() {
		pagenum = 0;
		recyclerView.setCanLoadMore(true);
		recyclerView.clear();
		orders.clear();
		orderAdapter.notifyDataSetChanged();
		bianminOrders.clear();
		bianminOrderAdapter.notifyDataSetChanged();
		if (orderType.getId() == 5) {
			tabView.setVisibility(View.GONE);
			recyclerView.getRecyclerView().setAdapter(bianminOrderAdapter);
			getBianminOrder();
		} else {
			tabView.setVisibility(View.VISIBLE);
			recyclerView.getRecyclerView().setAdapter(orderAdapter);
			getOrders();
		}
	}

	/**
	 * Appends one page for the current type and tab. If pagenum was 2, it becomes 3 and page 3 is
	 * asked for; onFail puts it back to 2 so the next load-more asks for page 3 again instead of
	 * skipping it.
	 */
	private void getOrders() {
		pagenum++;
		Request request = new Request();
		request.setUrl("http://e3.mall.example/hapi/order/orderManage/action/findOrderBystateAndType");
		request.addRequestParam("customerAccount", User.getUser().getUseraccount());
		request.addRequestParam("pageNum", String.valueOf(pagenum));
		request.addRequestParam("pageSize", String.valueOf(pagesize));
		// A state of 0 sends no orderStatusId, so the server returns every state; a type id of 0
		// likewise leaves out orderType.
		if (tabView.getSelectedOrderState() != 0) {
			request.addRequestParam("orderStatusId", String.valueOf(tabView.getSelectedOrderState()));
		}
		if (orderType.getId() > 0) {
			request.addRequestParam("orderType", String.valueOf(orderType.getId()));
		}
		MissionController.startRequestMission(getActivity(), request, new RequestListener() {

			@Override
			protected void onStart() {
				showLoading();
			}

			@Override
			protected void onFail(MissionMessage missionMessage) {
				pagenum--;
			}

			@Override
			protected void onSuccess(RequestMessage requestMessage) {
				if (!TextUtils.isEmpty(requestMessage.getResult())) {
					try {
						JsonResponse jsonResponse = new JsonResponse(new JSONObject(requestMessage.getResult()));
						// A response that is not marked as success adds nothing and leaves
						// load-more on, so a later scroll will retry the same page number.
						if (jsonResponse.isSuccess()) {
							if (jsonResponse.getDataList().length() > 0) {
								// A page shorter than pagesize is taken as the last one: with
								// pagesize 10, a page of 7 rows adds all 7 and then turns off
								// load-more; an empty page turns it off without adding anything.
								if (jsonResponse.getDataList().length() < pagesize) {
									recyclerView.setCanLoadMore(false);
								}
								for (int i = 0; i < jsonResponse.getDataList().length(); i++) {
									orders.add(new ModelOrder(jsonResponse.getDataList().optJSONObject(i)));
								}
							} else {
								recyclerView.setCanLoadMore(false);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Runs even when the body is empty or fails to parse, so the empty state shows
				// whenever nothing has been loaded overall, not just for this page.
				orderAdapter.notifyDataSetChanged();
				if (orders.isEmpty()) {
					loadingEmpty();
				}
			}

			// Runs after success and after failure, so the loading view and the refresh or
			// load-more spinner always stop.
			@Override
			protected void onFinish() {
				hideLoading();
				recyclerView.complete();
			}
		});
	}

	/**
	 * Same paging scheme as getOrders, but on the type-5 endpoint with lower-case pagenum and
	 * pagesize parameter names and the account as memberAccount; it sends no state or type filter.
	 */
	private void getBianminOrder() {
		pagenum++;
		Request request = new Request();
		request.setUrl("http://e3.mall.example/api/facilitate/recharge/rechargeOrder/findOrderByMember");
		request.addRequestParam("pagenum", String.valueOf(pagenum));
		request.addRequestParam("pagesize", String.valueOf(pagesize));
		request.addRequestParam("memberAccount", User.getUser().getUseraccount());
		MissionController.startRequestMission(getActivity(), request, new RequestListener() {

			@Override
			protected void onStart() {
				showLoading();
			}

			@Override
			protected void onFail(MissionMessage missionMessage) {
				pagenum--;
			}

			@Override
			protected void onSuccess(RequestMessage requestMessage) {
				if (!TextUtils.isEmpty(requestMessage.getResult())) {
					try {
						JsonResponse jsonResponse = new JsonResponse(new JSONObject(requestMessage.getResult()));
						if (jsonResponse.isSuccess()) {
							if (jsonResponse.getDataList().length() > 0) {
								if (jsonResponse.getDataList().length() < pagesize) {
									recyclerView.setCanLoadMore(false);
								}
								for (int i = 0; i < jsonResponse.getDataList().length(); i++) {
									bianminOrders.add(new ModelBianminOrder(jsonResponse.getDataList().optJSONObject(i)));
								}
							} else {
								recyclerView.setCanLoadMore(false);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Unlike getOrders, the adapter update and empty check happen only when the
					// response body is non-empty.
					bianminOrderAdapter.notifyDataSetChanged();
					if (bianminOrders.isEmpty()) {
						loadingEmpty();
					}
				}
			}

			@Override
			protected void onFinish() {
				hideLoading();
				recyclerView.complete();
			}
		});
	}

	/**
	 * Rows are recycled, so the layout is made visible again first and callers empty it before
	 * this call. State 1 adds a pay button and state 3 a confirm-receipt button behind a
	 * confirmation dialog. States 2, 4 and 5 leave the layout visible but with no buttons. Any
	 * other state hides it.
	 */
	private void initManageLayout(LinearLayout manageLayout, ModelOrder order) {
		manageLayout.setVisibility(View.VISIBLE);
		switch (order.getOrderStatusId()) {
			case 1:
				manageLayout.addView(newManageButton("去支付", R.drawable.button_buy, R.color.white, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						payOrder(order);
					}
				}));
				break;

			case 3:
				manageLayout.addView(newManageButton("确认收货", R.drawable.button_buy, R.color.white, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DoubleButtonDialog dialog = DoubleButtonDialog.newInstance("是否确认收货？");
						dialog.setOnDialogOperateListener(new OnDialogOperateListener() {
							@Override
							public void onConfirm() {
								// Only a confirm in the dialog sends the update; cancelling does
								// nothing.
								receiveOrder(order);
							}

							@Override
							public void onCancel() {

							}
						});
						dialog.show(getFragmentManager(), null);
					}
				}));
				break;

			case 2:
				break;

			case 4:
				break;
			case 5:
				break;

			default:
				manageLayout.setVisibility(View.GONE);
				break;
		}
	}

	/**
	 * Builds an action button as a styled TextView: 4dp margins on every side, 4dp side padding,
	 * 12dip text, 64dp minimum width, with the caller's background, text colour and click handler.
	 * The colour argument is a resource id and is resolved here.
	 */
	private TextView newManageButton(String text, int backgroundResId, int textColorResId, View.OnClickListener onClickListener) {

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		layoutParams.setMargins(ScreenUtil.dip2px(4), ScreenUtil.dip2px(4), ScreenUtil.dip2px(4), ScreenUtil.dip2px(4));
		TextView textView = new TextView(getActivity());
		textView.setLayoutParams(layoutParams);
		textView.setPadding(ScreenUtil.dip2px(4), 0, ScreenUtil.dip2px(4), 0);
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		textView.setMinWidth(ScreenUtil.dip2px(64));
		textView.setBackgroundResource(backgroundResId);
		textView.setTextColor(getResources().getColor(textColorResId));
		textView.setOnClickListener(onClickListener);
		textView.setText(text);
		return textView;
	}

	private void payOrder(ModelOrder order) {
		// Passes the order's type, a label that includes the order number, the number itself and
		// the amount due to payMoney.
		payMoney(order.getOrderType(), "支付订单 " + order.getOrderNumber(), order.getOrderNumber(), order.getPayAmount());
	}

	/**
	 * Asks the server to set this order's state to 4. On success the whole list reloads from page
	 * one so the row moves out of its current tab; a failed response shows the server's message. A
	 * transport failure does nothing beyond hiding the loading view in onFinish.
	 */
	private void receiveOrder(ModelOrder order) {
		Request request = new Request();
		request.setUrl("http://e3.mall.example/hapi/order/orderManage/action/updateOrderState");
		request.addRequestParam("orderNumber", order.getOrderNumber());
		request.addRequestParam("orderStatusId", "4");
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
						JsonResponse jsonResponse = new JsonResponse(new JSONObject(requestMessage.getResult()));
						if (jsonResponse.isSuccess()) {
							refresh();
						} else {
							Notify.show(jsonResponse.getMessage());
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
	 * Uses two row layouts chosen by item count: view type 1 for an order with exactly one item,
	 * which shows that item's image, name and attributes, and type 2 for everything else, which
	 * shows a row of thumbnails.
	 */
	class OrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			if (viewType == 1) {
				return new OrderSingleViewHolder(layoutInflater.inflate(R.layout.item_order_single, null));
			} else {
				return new OrderViewHolder(layoutInflater.inflate(R.layout.item_order, null));
			}
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
			final ModelOrder order = orders.get(position);
			double totalMoney = order.getPayAmount();
			// Tapping any order row opens the detail screen for a result with request code 18,
			// which onActivityResult handles.
			viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("orderId", order.getId());
					jumpForResult(OrderDetailFragment.class.getName(), "订单详情", bundle, 18);
				}
			});
			switch (getItemViewType(position)) {
				case 1:
					OrderSingleViewHolder singleViewHolder = (OrderSingleViewHolder) viewHolder;
					singleViewHolder.storeTextView.setText(order.getServiceName());
					singleViewHolder.stateTextView.setText(OrderTool.getOrderStateName(order.getOrderStatusId()));
					singleViewHolder.moneyTextView.setText("实付款:￥" + decimalFormat.format(totalMoney));
					// Safe to index 0 only because getItemViewType returns 1 when the order has
					// exactly one item.
					ModelOrder.ModelOrderItem orderItem = order.getOrderItems().get(0);
					ImageLoader.getInstance().displayImage(getSmallImageUrl(orderItem.getImg()), singleViewHolder.productImageView);
					singleViewHolder.productNameTextView.setText(orderItem.getName());
					singleViewHolder.productAttrTextView.setText(orderItem.getAttr());
					singleViewHolder.manageLayout.removeAllViews();
					initManageLayout(singleViewHolder.manageLayout, order);
					break;

				case 2:
					OrderViewHolder orderViewHolder = (OrderViewHolder) viewHolder;
					orderViewHolder.storeTextView.setText(order.getServiceName());
					orderViewHolder.stateTextView.setText(OrderTool.getOrderStateName(order.getOrderStatusId()));
					orderViewHolder.moneyTextView.setText("实付款:￥" + decimalFormat.format(totalMoney));
					// The holder is recycled, so old thumbnails are removed before one 72dp square
					// image per item is added. An order with no items also lands here and shows an
					// empty thumbnail row.
					orderViewHolder.productLayout.removeAllViews();
					for (int i = 0; i < orders.get(position).getOrderItems().size(); i++) {
						ModelOrder.ModelOrderItem orderProduct = orders.get(position).getOrderItems().get(i);
						ImageView imageView = new ImageView(getActivity());
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtil.dip2px(72), ScreenUtil.dip2px(72));
						params.setMargins(ScreenUtil.dip2px(4), ScreenUtil.dip2px(4), ScreenUtil.dip2px(4), ScreenUtil.dip2px(4));
						imageView.setLayoutParams(params);
						imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						imageView.setBackgroundResource(R.drawable.back_white_rec_border);
						ImageLoader.getInstance().displayImage(getSmallImageUrl(orderProduct.getImg()), imageView);
						orderViewHolder.productLayout.addView(imageView);
					}
					// Emptied before initManageLayout adds buttons, or a recycled row would keep
					// the buttons of a previous order.
					orderViewHolder.manageLayout.removeAllViews();
					initManageLayout(orderViewHolder.manageLayout, order);
					break;
			}
		}

		@Override
		public int getItemViewType(int position) {
			// Only a count of exactly 1 gives the single layout; zero and two or more items both
			// give 2.
			if (orders.get(position).getOrderItems().size() == 1) {
				return 1;
			} else {
				return 2;
			}
		}

		@Override
		public int getItemCount() {
			return orders.size();
		}

	}

	/**
	 * Holder for the multi-item layout; productLayout is filled with thumbnails at bind time.
	 */
	class OrderViewHolder extends RecyclerView.ViewHolder {

		private TextView storeTextView;
		private TextView stateTextView;
		private TextView moneyTextView;
		private LinearLayout manageLayout;

		private LinearLayout productLayout;

		public OrderViewHolder(View itemView) {
			super(itemView);
			storeTextView = (TextView) itemView.findViewById(R.id.item_order_store);
			stateTextView = (TextView) itemView.findViewById(R.id.item_order_state);
			moneyTextView = (TextView) itemView.findViewById(R.id.item_order_money);
			manageLayout = (LinearLayout) itemView.findViewById(R.id.item_order_manage);
			productLayout = (LinearLayout) itemView.findViewById(R.id.item_order_product_layout);
		}

	}

	/**
	 * Holder for the single-item layout, which adds fixed views for one product's image, name and
	 * attributes.
	 */
	class OrderSingleViewHolder extends RecyclerView.ViewHolder {

		private TextView storeTextView;
		private TextView stateTextView;
		private TextView moneyTextView;
		private LinearLayout manageLayout;

		private ImageView productImageView;
		private TextView productNameTextView;
		private TextView productAttrTextView;

		public OrderSingleViewHolder(View itemView) {
			super(itemView);
			storeTextView = (TextView) itemView.findViewById(R.id.item_order_store);
			stateTextView = (TextView) itemView.findViewById(R.id.item_order_state);
			moneyTextView = (TextView) itemView.findViewById(R.id.item_order_money);
			manageLayout = (LinearLayout) itemView.findViewById(R.id.item_order_manage);

			productImageView = (ImageView) itemView.findViewById(R.id.item_order_product_image);
			productNameTextView = (TextView) itemView.findViewById(R.id.item_order_product_name);
			productAttrTextView = (TextView) itemView.findViewById(R.id.item_order_product_attr);
		}

	}

	/**
	 * Binds type-5 orders. The detail line is chosen by comparing the recharge type text: two
	 * types share the account-and-amount wording, the third uses a quantity-based wording that
	 * adds area and server when an area is present, and any other type leaves the detail text as
	 * it was.
	 */
	class BianminOrderAdapter extends RecyclerView.Adapter<BianminOrderViewHolder> {

		@Override
		public BianminOrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new BianminOrderViewHolder(layoutInflater.inflate(R.layout.list_order_bianmin, null));
		}

		@Override
		public void onBindViewHolder(BianminOrderViewHolder holder, final int position) {
			final ModelBianminOrder bianminOrder = bianminOrders.get(position);
			holder.orderStateText.setText(bianminOrder.getOrderState());
			holder.orderTimeText.setText(bianminOrder.getOrderTime());
			holder.orderMoneyText.setText("¥" + decimalFormat.format(bianminOrder.getSellprice()));
			holder.typeTextView.setText(bianminOrder.getRechargeType());
			holder.accountTextView.setText(bianminOrder.getRechargeAccount());
			if (bianminOrder.getRechargeType().equals("手机")) {
				holder.detailTextView.setText("为" + bianminOrder.getRechargeAccount() + "充值" + decimalFormat.format(bianminOrder.getRechargeMoney()) + "元");
			} else if (bianminOrder.getRechargeType().equals("固话/宽带")) {
				holder.detailTextView.setText("为" + bianminOrder.getRechargeAccount() + "充值" + decimalFormat.format(bianminOrder.getRechargeMoney()) + "元");
			} else if (bianminOrder.getRechargeType().equals("游戏/Q币")) {
				if (TextUtils.isEmpty(bianminOrder.getGame_area())) {
					holder.detailTextView.setText("为" + bianminOrder.getRechargeAccount() + "充值" + bianminOrder.getRechargeNum() + "Q币");
				} else {
					holder.detailTextView.setText(bianminOrder.getGame_area() + "/" + bianminOrder.getGame_server() + "(单价:" + bianminOrder.getRechargeMoney()
							+ "/数量:" + bianminOrder.getRechargeNum() + ")");
				}
			}
			// Opens the detail screen without asking for a result and passes the order as its JSON
			// string under the key object.
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("object", bianminOrders.get(position).getJsonObject().toString());
					jump(BianminOrderDetailFragment.class.getName(), "订单详情", bundle);
				}
			});
		}

		@Override
		public int getItemCount() {
			return bianminOrders.size();
		}

	}

	class BianminOrderViewHolder extends RecyclerView.ViewHolder {

		private TextView orderStateText;
		private TextView orderMoneyText;
		private TextView orderTimeText;
		private TextView typeTextView;
		private TextView accountTextView;
		private TextView detailTextView;

		public BianminOrderViewHolder(View itemView) {
			super(itemView);
			orderStateText = (TextView) itemView.findViewById(R.id.list_order_state);
			orderMoneyText = (TextView) itemView.findViewById(R.id.list_order_money);
			orderTimeText = (TextView) itemView.findViewById(R.id.list_order_date);
			typeTextView = (TextView) itemView.findViewById(R.id.list_order_type);
			accountTextView = (TextView) itemView.findViewById(R.id.list_order_account);
			detailTextView = (TextView) itemView.findViewById(R.id.list_order_detail);
		}
	}

	/**
	 * Backs the drop-down of store types. Views are reused through a tag holder, and the row whose
	 * id equals the selected type's id gets the highlight colour and a visible check mark; other
	 * rows keep the mark INVISIBLE so text does not shift.
	 */
	class OrderTypeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return orderTypes.size();
		}

		@Override
		public Object getItem(int position) {
			return orderTypes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			OrderTypeViewHolder viewHolder;
			if (view == null) {
				view = layoutInflater.inflate(R.layout.item_order_type, null);
				viewHolder = new OrderTypeViewHolder();
				viewHolder.typeNameTextView = (TextView) view.findViewById(R.id.order_type_name);
				viewHolder.checkedImageView = (ImageView) view.findViewById(R.id.order_type_checked);
				view.setTag(viewHolder);
			} else {
				viewHolder = (OrderTypeViewHolder) view.getTag();
			}
			viewHolder.typeNameTextView.setText(orderTypes.get(position).getName());
			if (orderTypes.get(position).getId() == orderType.getId()) {
				viewHolder.typeNameTextView.setTextColor(getResources().getColor(R.color.common_main));
				viewHolder.checkedImageView.setVisibility(View.VISIBLE);
			} else {
				viewHolder.typeNameTextView.setTextColor(getResources().getColor(R.color.common_title));
				viewHolder.checkedImageView.setVisibility(View.INVISIBLE);
			}
			return view;
		}
	}

	/**
	 * Caches the two child views of a type row so getView skips findViewById on reused views.
	 */
	class OrderTypeViewHolder {
		private TextView typeNameTextView;
		private ImageView checkedImageView;
	}
}
