/*
 * Shows one paged list of sale promotions whose category comes from the "ms_type" argument.
 * onCreate reads the argument, inflates the layout and runs findViews. findViews sets up the
 * adapter and fires the first request, then registers load-more and pull-to-refresh. Each response
 * appends ModelMSoon items to mDataList, and onFinish ends the refresh or load-more state and
 * redraws. For type 2, rows run their own Timers. A Timer task lowers the holder's countdown and
 * posts to the holder's Handler, which updates the clock on the UI thread. All such Timers are
 * collected in timers and cancelled in onDestroy.
 */
package com.belvonor.app.localbusiness;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvonor.app.miaosha.model.ModelMSoon;
import com.belvonor.app.service.TimeSync;
import com.belvonor.app.tool.JsonResponse;
import com.belvonor.app.tool.AppUtils;
import com.belvonor.controller.mission.MissionController;
import com.belvonor.controller.mission.MissionMessage;
import com.belvonor.controller.mission.Request;
import com.belvonor.controller.mission.RequestListener;
import com.belvonor.controller.mission.RequestMessage;
import com.belvonor.library.ui.widget.LineTextView;
import com.belvonor.library.ui.widget.OnLoadMoreListener;
import com.belvonor.library.ui.widget.OnRecyclerViewListener;
import com.belvonor.library.ui.widget.RefreshableRecyclerView;
import com.belvonor.yitian.gogo.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.BaseNotifyFragment;
import obvara.consumer.store.model.Store;

public class LocalMiaoshaFragment extends BaseNotifyFragment {
	private RefreshableRecyclerView recyclerView;
	private MiaoShaAdapter msAdapter;
	private List<ModelMSoon> mDataList;
	/**
	 * Every Timer a countdown bind creates is added here, so the list grows with each such bind
	 * and is emptied only in onDestroy.
	 */
	private final List<Timer> timers = new ArrayList<Timer>();

	/**
	 * Values 1, 2 and 3 choose the sekillType request value and the row layout. Any other value
	 * sends no sekillType and binds only the common fields.
	 */
	private int type; // 秒杀状态 久等了秒杀 即将开始秒杀
	/**
	 * One-based page number. Load-more raises it before the request, refresh resets it to 1, and
	 * onFail rolls a raised page back.
	 */
	private int page = 1; // 页数
	private final int pageNum = 20; // 每页数据量
	private long systemTime; // 系统时间

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		setContentView(R.layout.v30_fragment_list);
		findViews();
	}

	/**
	 * 初始化操作
	 */
	private void init() {
		mDataList = new ArrayList<ModelMSoon>();
		// 获取秒杀信息 久等了秒杀 正在进行秒杀 即将开始秒杀
		type = getArguments().getInt("ms_type");
	}

	@Override
	protected void findViews() {
		recyclerView = (RefreshableRecyclerView) contentView
				.findViewById(R.id.refreshable_recyclerview);
		initViews();
		registerViews();
	}

	@Override
	protected void initViews() {
		msAdapter = new MiaoShaAdapter();
		recyclerView.getRecyclerView().setAdapter(msAdapter);
		recyclerView.getRecyclerView().setLayoutManager(
				new LinearLayoutManager(getActivity()));
		// Load-more starts enabled and is switched off when a response returns fewer than pageNum
		// items.
		recyclerView.setCanLoadMore(true);
		getMSList();
	}

	@Override
	protected void registerViews() {
		recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {

			@Override
			protected void onLoadMore() {
				page = page + 1;
				getMSList();
			}
		});
		recyclerView.getSwipeRefreshLayout().setOnRefreshListener(
				new SwipeRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// Old rows are cleared and the adapter is notified before the new request,
						// so the list starts empty while page 1 loads.
						mDataList.clear();
						msAdapter.notifyDataSetChanged();
						page = 1; // 刷新界面从第一页开始获取
						systemTime = TimeSync.getInstance().getServerTime();
						// 重新获取数据列表
						getMSList();
					}
				});
	}

	/**
	 * Sends the current page, a page size of 20, the store id, fixed promotionType "1" and type
	 * "3", plus sekillType from type. For example, type 2 sends sekillType=2.
	 */
	private void getMSList() {
		Request request = new Request();
		request.setUrl("http://e3.shop.example/hapi/promotion/salepromoManage/salepromo/findSalePromotAppList");
		request.addRequestParam("pagenum", String.valueOf(page));
		request.addRequestParam("pagesize", String.valueOf(pageNum));
		request.addRequestParam("promotionType", "1");
		request.addRequestParam("providerId", Store.getStore().getStoreId());
		request.addRequestParam("type", "3");
		switch (type) {
		case 1:
			request.addRequestParam("sekillType", "1");
			break;
		case 2:
			request.addRequestParam("sekillType", "2");
			break;
		case 3:
			request.addRequestParam("sekillType", "3");
			break;
		default:
			break;
		}

		MissionController.startRequestMission(getActivity(), request,
				new RequestListener() {

					@Override
					protected void onStart() {
						showLoading();
					}

					@Override
					protected void onFail(MissionMessage missionMessage) {
						// Undoes the load-more increment so the same page is asked for again. If
						// page 3 fails, page returns to 2 and the next load-more retries 3. Page 1
						// is never lowered.
						if (page > 1) {
							page--;
						}
						loadingEmpty();
					}

					@Override
					protected void onSuccess(RequestMessage requestMessage) {
						// An empty result body adds nothing, but onFinish still redraws and ends
						// the loading state.
						if (!TextUtils.isEmpty(requestMessage.getResult())) {
							try {
								JsonResponse jsonResponse = new JsonResponse(
										new JSONObject(
												requestMessage.getResult()));
								if (jsonResponse.isSuccess()) {
									if (jsonResponse.isSuccess()) {
										JSONArray listArray = jsonResponse
												.getDataList();
										if (listArray != null) {
											int arrayLength = listArray.length();
											// Items are appended in response order after the rows
											// already held; the adapter is told in onFinish.
											for (int i = 0; i < arrayLength; i++) {
												mDataList
														.add(new ModelMSoon(
																listArray
																		.getJSONObject(i)));
											}
											// A full page keeps load-more on, for example 20
											// items. A short page such as 7 items turns it off.
											if (arrayLength < pageNum) {
												recyclerView
														.setCanLoadMore(false);
											}
											// The empty view shows only when the first page comes
											// back empty. An empty later page only disables
											// load-more.
											if (page == 1 && arrayLength == 0) {
												loadingEmpty();
											}
										}
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								// Items parsed before the exception stay in the list. The empty
								// view shows only if nothing has been loaded at all.
								if (mDataList.size() == 0) {
									loadingEmpty();
								}
							}
						}
					}

					@Override
					protected void onFinish() {
						hideLoading();
						// complete() is called only while a refresh or load-more is in progress.
						if (recyclerView.getSwipeRefreshLayout()
								.isRefreshing() || recyclerView.isLoadingMore()) {
							recyclerView.complete();
						}
						// Runs after success and failure alike, so the list always reflects
						// mDataList.
						msAdapter.notifyDataSetChanged();
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Stops every countdown so no task keeps posting after the fragment is gone.
		for (Timer timer : timers) {
			timer.cancel();
		}
		timers.clear();
		super.onDestroy();
	}

	/* Adapter部分 */
	class MiaoShaAdapter extends RecyclerView.Adapter<MiaoShaViewHolder> {

		@Override
		public MiaoShaViewHolder onCreateViewHolder(ViewGroup viewGroup,
				int viewType) {
			return new MiaoShaViewHolder(layoutInflater.inflate(
					R.layout.v30_ms_item_soon, null));
		}

		@Override
		public void onBindViewHolder(MiaoShaViewHolder miaoShaViewHolder,
				final int position) {
			ModelMSoon soons = mDataList.get(position);
			miaoShaViewHolder.msPriceTv.setText("￥"
					+ decimalFormat.format(soons.getKillPrice()));
			miaoShaViewHolder.nameTv.setText(soons.getCommodityName());
			ImageLoader.getInstance().displayImage(soons.getCommodityImg(),
					miaoShaViewHolder.msImg);
			miaoShaViewHolder.priceTv.setText("￥"
					+ decimalFormat.format(soons.getPrice()));
			// type picks which per-row layout is shown. Case 1 shows the in-progress layout with
			// the remaining sale count.
			switch (type) {
			case 1:
				miaoShaViewHolder.otwLayout.setVisibility(View.VISIBLE); // 进行中秒杀状态中
				miaoShaViewHolder.soonTv.setVisibility(View.INVISIBLE);
				miaoShaViewHolder.otwTv.setText("剩余" + soons.getSaleCount()
						+ "件");
				break;
			case 2:
				// Server time is read fresh on each bind. If AppUtils.getRemainingSeconds returns
				// -1, any running clock is cancelled and text from getCountdownText is shown. Any
				// other value starts a ticking clock from that number.
				systemTime = TimeSync.getInstance().getServerTime();
				int second = AppUtils.getRemainingSeconds(systemTime,
						soons.getStartTime());
				if (second == -1) {
					if (miaoShaViewHolder.timer != null) {
						miaoShaViewHolder.timer.cancel();
					}
					miaoShaViewHolder.clockLayout.setVisibility(View.INVISIBLE);
					String date = AppUtils.getCountdownText(systemTime,
							soons.getStartTime());
					miaoShaViewHolder.soonTv.setText(Html.fromHtml(date)); // 设置日期剩余时间
					miaoShaViewHolder.soonTv.setVisibility(View.VISIBLE);
					miaoShaViewHolder.otwLayout.setVisibility(View.INVISIBLE);
				} else {
					// 显示时间倒计时
					miaoShaViewHolder.clockLayout.setVisibility(View.VISIBLE); // 显示时钟
					miaoShaViewHolder.soonTv.setVisibility(View.INVISIBLE); // 隐藏显示时间文字
					// 隐藏进行中布局
					miaoShaViewHolder.otwLayout.setVisibility(View.INVISIBLE);
					// The holder keeps the seconds count that its task lowers on each tick.
					miaoShaViewHolder.second = second;
					// Each bind in this branch creates a new Timer for the holder and schedules
					// a fresh TimerTask on it.
					if (miaoShaViewHolder.timer != null) {
						miaoShaViewHolder.timer.cancel();
					}
					miaoShaViewHolder.task = miaoShaViewHolder.newTask();
					miaoShaViewHolder.timer = new Timer();
					timers.add(miaoShaViewHolder.timer);
					// 开始减少秒数
					miaoShaViewHolder.timer.schedule(miaoShaViewHolder.task,
							1000, 1000);
				}
				break;
			case 3:
				miaoShaViewHolder.icon.setVisibility(View.VISIBLE); // 秒杀状态显示图标
				// A sale count of 0 selects the ms_home_ysq image; any other count selects
				// ms_home_yjs.
				if (soons.getSaleCount() == 0) {
					miaoShaViewHolder.icon
							.setImageResource(R.drawable.ms_home_ysq);
				} else {
					miaoShaViewHolder.icon
							.setImageResource(R.drawable.ms_home_yjs);
				}
				break;
			default:
				break;
			}
			// The listener captures the position passed to this bind and looks up that index in
			// mDataList on click.
			miaoShaViewHolder.itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onRecyclerViewListener.onItemClick(position);
				}
			});
		}

		@Override
		public int getItemCount() {
			return mDataList.size();
		}
	}

	class MiaoShaViewHolder extends RecyclerView.ViewHolder {
		ImageView msImg, icon;
		TextView nameTv, msPriceTv, soonTv, otwTv, clockTv;
		LineTextView priceTv;
		Timer timer;
		RelativeLayout clockLayout, otwLayout;
		int second;

		public MiaoShaViewHolder(View itemView) {
			super(itemView);
			// Builds a row holder and, as a side effect, updates the fragment's systemTime.
			systemTime = TimeSync.getInstance().getServerTime();
			msImg = (ImageView) itemView.findViewById(R.id.ms_item_soon_img);
			icon = (ImageView) itemView.findViewById(R.id.ms_item_soon_icon);
			nameTv = (TextView) itemView.findViewById(R.id.ms_item_soon_name);
			msPriceTv = (TextView) itemView
					.findViewById(R.id.ms_item_soon_msprice);
			priceTv = (LineTextView) itemView
					.findViewById(R.id.ms_item_soon_price);
			soonTv = (TextView) itemView.findViewById(R.id.ms_item_soon_time);
			otwTv = (TextView) itemView.findViewById(R.id.ms_item_soon_otwtv);
			clockLayout = (RelativeLayout) itemView
					.findViewById(R.id.ms_item_soon_clocklayout);
			clockTv = (TextView) itemView.findViewById(R.id.ms_item_soon_clock);
			otwLayout = (RelativeLayout) itemView
					.findViewById(R.id.ms_item_soon_otwlayout);
		}

		TimerTask task;

		/**
		 * Runs on the Timer's background thread. It only lowers second and posts message 1; all
		 * view changes happen in handler.
		 */
		private TimerTask newTask() {
			return new TimerTask() {

				@Override
				public void run() {
					try {
						second = second - 1; // 时间递减
						Message message = new Message();
						message.what = 1;
						handler.sendMessage(message);
					} catch (Exception e) {
					}
				}
			};
		}

		/**
		 * Built with no Looper argument, so it delivers on the thread that created the holder.
		 */
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					clockTv.setText(AppUtils.formatSecond(second)); // 显示时间转换
					// Once second is negative, this holder's current timer stops and the clock is
					// removed from layout.
					if (second < 0) {
						timer.cancel();
						clockLayout.setVisibility(View.GONE);
					}
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * Opens product detail for the tapped row using its product id.
	 */
	OnRecyclerViewListener onRecyclerViewListener = new OnRecyclerViewListener() {

		@Override
		public void onItemClick(int position) {
			ModelMSoon soons = mDataList.get(position);
			showProductDetail(soons.getProductId());
		}
	};
}
