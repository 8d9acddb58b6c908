/*
 * Shows one local store's home page: a header with the store's name, address and avatar, a
 * horizontal flash-sale strip, a special-price grid and a recommendation grid. onCreate reads the
 * store id from the intent, then findViews wires views and adapters, calls registerViews and
 * starts the first load through initData. getShopHome requests the store's data and, on success,
 * refills the three lists that the adapters share by reference before notifying them. A pull to
 * refresh reruns the same request. Taps on items open product detail, and section buttons jump to
 * other screens with the store id or number in a Bundle.
 */
package com.belvonor.app.localbusiness;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvonor.app.miaosha.MiaoShaFramgment;
import com.belvonor.app.shop.ShopHomeFarmingGoodsFragment;
import com.belvonor.app.shop.ShopHomeGoodsFragment;
import com.belvonor.app.tool.BundleType;
import com.belvonor.controller.mission.MissionController;
import com.belvonor.controller.mission.MissionMessage;
import com.belvonor.controller.mission.Request;
import com.belvonor.controller.mission.RequestListener;
import com.belvonor.controller.mission.RequestMessage;
import com.belvonor.library.ui.widget.NotifyingScrollView;
import com.belvonor.library.ui.widget.OnScroll2PageListener;
import com.belvonor.yitian.gogo.R;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.BaseActivity;
import obvara.consumer.local.ui.LocalServiceFragment;
import obvara.consumer.product.ui.SaleSpecialFragment;
import obvara.consumer.tools.ScreenUtil;
import obvara.consumer.view.InnerGridView;
import obvara.consumer.view.Notify;

public class LocalShopHomePageActivity extends BaseActivity implements
		View.OnClickListener {

	private RelativeLayout sale, tj;
	private LinearLayout shopFarming;// 商家农产品
	private LinearLayout shopGoods;// 商家商品
	private LinearLayout shopServices;// 商家服务

	private LinearLayout killMoreButton;
	private LinearLayout killLayout;
	private RecyclerView killRecyclerView;

	private ImageView shop_title_back;
	private TextView shop_title_title;
	private ImageView shop_heart_bkg_img;
	private ImageView shop_heart_img;
	private TextView shop_heart_name;
	private TextView shop_heart_add;

	private ImageView main_shophome_top;
	private SwipeRefreshLayout main_shophome_refresh;
	private NotifyingScrollView main_shophome_scroll;

	private DecimalFormat decimalFormat = new DecimalFormat("0.00");
	private int pagenum = 0;

	private LocalShopInfoEntity localShopInfoEntity;

	private LocalShopKillEntity localShopKillEntity;
	/**
	 * Shared by reference with localShopKillAdapter, so the adapter's positions index this list;
	 * getShopHome clears and refills it on each successful load.
	 */
	private List<LocalShopKillEntity> listKill = new ArrayList<>();

	private LocalShopSaleEntity localShopSaleEntity;
	/**
	 * Shared by reference with localShopSaleAdapter; SOnItem resolves grid positions against this
	 * same list.
	 */
	private List<LocalShopSaleEntity> listSale = new ArrayList<>();

	private LocalShopRecommendEntity localShopRecommendEntity;
	/**
	 * Shared by reference with localShopRecommenddapter; TOnItem resolves grid positions against
	 * it.
	 */
	private List<LocalShopRecommendEntity> listShopRecommendEntity = new ArrayList<>();

	/**
	 * Set only in onCreate and stays null when the intent carries no "shophomepage" bundle. It is
	 * sent as the request's spid and handed to the special-price screen.
	 */
	private String storeId;
	private String storeName;
	private String storeNumber;

	private LocalShopKillAdapter localShopKillAdapter;
	private LocalShopSaleAdapter localShopSaleAdapter;// 特价
	private LocalShopRecommenddapter localShopRecommenddapter;// 推荐

	private InnerGridView main_home_tejia_list;
	private InnerGridView main_home_tuij;
	private LinearLayout main_home_tejia_more;
	private LinearLayout main_home_sale;
	private LinearLayout main_shophome_tj;
	/**
	 * Starts at 1 so that only the first finished load scrolls back to the top; onFinish then sets
	 * it to 0, leaving later refreshes at the user's scroll position.
	 */
	private int scllo = 1;

	private Gson gson = new Gson();
	private LinearLayout base_fragment_loading;
	private ImageView base_fragment_loading_anim;
	private AnimationDrawable animationDrawable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v228_activity_shop_homepage);
		// A missing bundle or key is only logged, so the page still builds and requests with a
		// null store id.
		try {
			Bundle bundle = getIntent().getBundleExtra("shophomepage");
			storeId = bundle.getString("storeId");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// findViews also starts the first network load, so storeId has to be read before this
		// call.
		findViews();
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void findViews() {
		shop_title_back = (ImageView) findViewById(R.id.shop_title_back);
		shop_title_title = (TextView) findViewById(R.id.shop_title_title);

		main_shophome_top = (ImageView) findViewById(R.id.main_shophome_top);
		main_shophome_refresh = (SwipeRefreshLayout) findViewById(R.id.main_shophome_refresh);
		main_shophome_scroll = (NotifyingScrollView) findViewById(R.id.main_shophome_scroll);

		shop_heart_bkg_img = (ImageView) findViewById(R.id.shop_heart_bkg_img);
		shop_heart_img = (ImageView) findViewById(R.id.shop_heart_img);
		shop_heart_name = (TextView) findViewById(R.id.shop_heart_name);
		shop_heart_add = (TextView) findViewById(R.id.shop_heart_add);

		// /////////////////////////////limit///////////////////////////////
		killLayout = (LinearLayout) findViewById(R.id.main_home_kill);
		killMoreButton = (LinearLayout) findViewById(R.id.main_home_kill_more);
		killRecyclerView = (RecyclerView) findViewById(R.id.main_home_kill_list);

		// Opens the flash-sale screen with ms_mall set to 4 in its Bundle.
		killMoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("ms_mall", 4);
				jump(MiaoShaFramgment.class.getName(), "本店秒杀", bundle);
			}
		});
		localShopKillAdapter = new LocalShopKillAdapter(this, listKill);
		localShopKillAdapter
				.setOnItemSelectListener(new LocalShopKillAdapter.OnItemSelectListener() {
					@Override
					public void onItemSelect(int position) {
						// The position comes from the adapter and indexes listKill directly.
						LocalShopHomePageActivity.this
								.showProductDetail(
										listKill.get(position).getProductId(), 0);

					}
				});
		// Strip height is 38% of screen width, the same height LocalShopKillAdapter gives each
		// card, so cards fill the strip exactly; on a 1080 px wide screen that is 410 px.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, (int) (ScreenUtil.getScreenWidth() * 0.38f));
		killRecyclerView.setLayoutParams(layoutParams);

		LinearLayoutManager killLayoutManager = new LinearLayoutManager(this);
		killLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

		killRecyclerView.setLayoutManager(killLayoutManager);
		killRecyclerView.setAdapter(localShopKillAdapter);

		// //////////////////////列表////////////////////////
		main_home_tejia_list = (InnerGridView) findViewById(R.id.main_home_tejia_list);

		main_home_tejia_list.setOnItemClickListener(new SOnItem());
		main_home_tejia_more = (LinearLayout) findViewById(R.id.main_home_tejia_more);
		main_home_tejia_more.setOnClickListener(this);
		localShopSaleAdapter = new LocalShopSaleAdapter(this, listSale);
		main_home_tejia_list.setAdapter(localShopSaleAdapter);
		main_home_sale = (LinearLayout) findViewById(R.id.main_home_sale);
		// //////////////////////推荐////////////////////////
		main_home_tuij = (InnerGridView) findViewById(R.id.main_home_tuij);
		main_home_tuij.setOnItemClickListener(new TOnItem());
		localShopRecommenddapter = new LocalShopRecommenddapter(this,
				listShopRecommendEntity);
		main_home_tuij.setAdapter(localShopRecommenddapter);
		main_shophome_tj = (LinearLayout) findViewById(R.id.main_shophome_tj);
		sale = (RelativeLayout) findViewById(R.id.sale);
		tj = (RelativeLayout) findViewById(R.id.tj);

		// /////////////////loading/////////////////////
		base_fragment_loading = (LinearLayout) findViewById(R.id.base_fragment_loading);
		base_fragment_loading_anim = (ImageView) findViewById(R.id.base_fragment_loading_anim);
		// The loading image's drawable must be an AnimationDrawable for this cast. The overlay
		// stays visible and animating until a request callback hides it.
		animationDrawable = (AnimationDrawable) base_fragment_loading_anim
				.getDrawable();
		registerViews();
		base_fragment_loading.setVisibility(View.VISIBLE);
		animationDrawable.start();

		shopGoods = (LinearLayout) findViewById(R.id.shopGoods);
		shopGoods.setOnClickListener(this);
		shopFarming = (LinearLayout) findViewById(R.id.shopFarming);
		shopFarming.setOnClickListener(this);
		shopServices = (LinearLayout) findViewById(R.id.shopServices);
		shopServices.setOnClickListener(this);

		// Runs last because the response handlers write into the views and adapters set up above.
		initData();
	}

	@Override
	protected void registerViews() {
		shop_title_back.setOnClickListener(this);
		shop_title_title.setOnClickListener(this);
		main_shophome_top.setOnClickListener(this);
		main_shophome_refresh
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Reloads the whole page; onFinish clears the spinner again.
						main_shophome_refresh.setRefreshing(true);
						getShopHome();
					}
				});
		// The back-to-top button shows only while the scroll view reports more than two pages
		// scrolled.
		main_shophome_scroll.setOnScroll2PageListener(new OnScroll2PageListener() {
			public void onScroll2Page(boolean moreThan2Page) {
				if (moreThan2Page) {
					main_shophome_top.setVisibility(View.VISIBLE);
				} else {
					main_shophome_top.setVisibility(View.GONE);
				}
			}
		});
	}

	private void initData() {
		shop_title_title.setText("商家店铺");
		getShopHome();
	}

	@Override
	public void onClick(View v) {
		// A shop_title_title tap reaches this method but matches no case, so it does nothing.
		Bundle bundle;
		switch (v.getId()) {
		case R.id.shop_title_back:
			finish();
			break;
		case R.id.main_home_tejia_more:
			bundle = new Bundle();
			// type 4 plus the store id as providerId scope the special-price list to this store.
			bundle.putInt("type", 4);
			bundle.putString("providerId", storeId);
			jump(SaleSpecialFragment.class.getName(), "特价促销", bundle);
			break;
		case R.id.main_shophome_top:
			main_shophome_scroll.smoothScrollTo(0, 0);
			break;
		case R.id.shopGoods:
			// The goods and farming screens receive storeNumber, while the services screen is
			// opened with no extras.
			Bundle bund = new Bundle();
			bund.putString("storeNumber", storeNumber);
			jump(ShopHomeGoodsFragment.class.getName(), "本店商品", bund);
			break;
		case R.id.shopFarming:
			Bundle bundle1 = new Bundle();
			bundle1.putString("storeNumber", storeNumber);
			jump(ShopHomeFarmingGoodsFragment.class.getName(), "本店农产品",
					bundle1);
			break;
		case R.id.shopServices:
			jump(LocalServiceFragment.class.getName(), "本店服务");
			break;
		}
	}

	// 获取商家店铺信息
	private void getShopHome() {

		Request request = new Request();
		request.setUrl("http://api.shop.example/hapi/product/productManage/LocalEBusiness/shopDetail");

		// The store id is the only request parameter.
		request.addRequestParam("spid", storeId);

		// Also publishes the id through the static BundleType.STORE_ID, where other screens opened
		// from here can read the current store.
		BundleType.STORE_ID = storeId;// BundleType存储的业务流程

		MissionController.startRequestMission(this, request,
				new RequestListener() {

					@Override
					protected void onStart() {
						Log.d("onStart", "onStart");
					}

					@Override
					protected void onFail(MissionMessage missionMessage) {
						Log.d("onFail", "onFail");

						// On failure the flash-sale strip, the sale section and both section
						// headers are hidden along with the loading overlay, and none of these are
						// shown again by later code in this class.
						killLayout.setVisibility(View.GONE);
						main_home_sale.setVisibility(View.GONE);

						sale.setVisibility(View.GONE);
						tj.setVisibility(View.GONE);

						Notify.show("获取店铺信息失败");
						base_fragment_loading.setVisibility(View.GONE);
						animationDrawable.stop();

					}

					@Override
					protected void onSuccess(RequestMessage requestMessage) {
						// An empty body changes nothing here; the loader is left for onFinish to
						// hide.
						if (!TextUtils.isEmpty(requestMessage.getResult())) {
							try {
								JSONObject jsonObjectpers = new JSONObject(
										requestMessage.getResult());
								// state is compared case-insensitively; any other value shows the
								// server's message and leaves all three lists as they were.
								if (jsonObjectpers.optString("state")
										.equalsIgnoreCase("SUCCESS")) {
									final JSONObject dataMap = jsonObjectpers
											.optJSONObject("dataMap");
									final JSONArray specialPrice = dataMap
											.optJSONArray("sale");
									final JSONArray recommend = dataMap
											.optJSONArray("recommend");
									final JSONObject seckill = dataMap
											.optJSONObject("seckill");
									final JSONArray NotStarted = seckill
											.optJSONArray("NotStarted");
									final JSONArray during = seckill
											.optJSONArray("during");
									final JSONArray overdue = seckill
											.optJSONArray("overdue");

									// Header fields are read by deserialising the entire dataMap
									// object with Gson.
									localShopInfoEntity = gson.fromJson(
											dataMap + "",
											LocalShopInfoEntity.class);

									// Concatenating with "" turns a null address or name into the
									// text "null" rather than failing.
									shop_heart_add.setText(""
											+ localShopInfoEntity
													.getShopaddress());
									shop_heart_name.setText(""
											+ localShopInfoEntity.getShopname());
									ImageLoader
											.getInstance()
											.displayImage(
													localShopInfoEntity
															.getImagehead(),
													shop_heart_img);

									// Running items take priority and upcoming ones fill the strip
									// only when during yields none. Example: during empty,
									// NotStarted with 3 items and overdue with 1 gives 4 cards,
									// the 3 upcoming first and then the overdue one.
									try {
										listKill.clear();
										for (int i = 0; i < during.length(); i++) {
											JSONObject jsonObject = during
													.optJSONObject(i);
											localShopKillEntity = gson.fromJson(
													jsonObject + "",
													LocalShopKillEntity.class);
											listKill.add(localShopKillEntity);
										}
										if (listKill.size() == 0) {
											for (int i = 0; i < NotStarted
													.length(); i++) {
												JSONObject jsonObject = NotStarted
														.optJSONObject(i);
												localShopKillEntity = gson
														.fromJson(
																jsonObject
																		+ "",
																LocalShopKillEntity.class);
												listKill.add(localShopKillEntity);
											}
										}
										localShopKillAdapter
												.notifyDataSetChanged();
									} catch (Exception e) {
										e.printStackTrace();
									}

									// This block adds "during" only while the list is still empty,
									// and the next appends "overdue" to the same list. After a
									// refresh with 2 running items the list holds those 2, then
									// every overdue item.
									try {
										for (int i = 0; i < during.length() && listKill.isEmpty(); i++) {
											JSONObject jsonObject = during
													.optJSONObject(i);
											LocalShopKillEntity killEntity = gson.fromJson(
													jsonObject + "",
													LocalShopKillEntity.class);
											listKill.add(killEntity);
										}
										localShopKillAdapter.notifyDataSetChanged();
									} catch (Exception e) {
										e.printStackTrace();
									}

									try {
										// Overdue items always go after the running or upcoming
										// ones, so they appear at the end of the strip.
										for (int i = 0; i < overdue.length(); i++) {
											JSONObject jsonObject = overdue.optJSONObject(i);
											LocalShopKillEntity killoverdue = gson.fromJson(jsonObject + "",
															LocalShopKillEntity.class);
											listKill.add(killoverdue);
										}
										localShopKillAdapter.notifyDataSetChanged();
									} catch (Exception e) {
										e.printStackTrace();
									}

									// The strip is hidden only when NotStarted and during are both
									// empty. It stays visible when either has items, even if
									// overdue is empty. Once hidden, no code here shows it again.
									if (!(NotStarted == null && during == null && overdue == null)) {
										// A null NotStarted or during counts as empty.
										if (!((NotStarted == null || NotStarted.length() == 0) && (during == null || during.length() == 0))) {
										} else {
											killLayout.setVisibility(View.GONE);
										}
									}

									try {
										// Each load replaces the sale list; a null sale array
										// throws inside this try and leaves the list empty.
										listSale.clear();
										for (int i = 0; i < specialPrice
												.length(); i++) {
											JSONObject jsonObject = specialPrice
													.optJSONObject(i);
											localShopSaleEntity = gson.fromJson(
													jsonObject + "",
													LocalShopSaleEntity.class);
											listSale.add(localShopSaleEntity);
										}
										localShopSaleAdapter
												.notifyDataSetChanged();
									} catch (Exception e) {
										e.printStackTrace();
									}
									// The section is hidden when the array serialises to "[]".
									// Visibility is only ever set to GONE here, so a later refresh
									// that returns items does not show it again.
									if (!(specialPrice == null)) {
										if (!(specialPrice.toString().length() == 0 || specialPrice
												.toString().equals("[]"))) {
										} else {
											main_home_sale
													.setVisibility(View.GONE);
										}
									}
									try {

										listShopRecommendEntity.clear();
										for (int i = 0; i < recommend.length(); i++) {
											JSONObject jsonObject = recommend
													.optJSONObject(i);
											localShopRecommendEntity = gson
													.fromJson(
															jsonObject + "",
															LocalShopRecommendEntity.class);
											listShopRecommendEntity
													.add(localShopRecommendEntity);
										}
										localShopRecommenddapter
												.notifyDataSetChanged();
									} catch (Exception e) {
										e.printStackTrace();
									}
									// An empty recommendation array hides the tj header, not the
									// main_shophome_tj container.
									if (!(recommend == null)) {
										if (!(recommend.toString().length() == 0 || recommend
												.toString().equals("[]"))) {
										} else {
											tj.setVisibility(View.GONE);
										}
									}

								} else {
									Notify.show(jsonObjectpers
											.optString("message"));
								}
							} catch (JSONException e) {

								e.printStackTrace();

								// Malformed JSON hides the loader here; onFinish hides it again.
								base_fragment_loading.setVisibility(View.GONE);
								animationDrawable.stop();

							}
						}
					}

					@Override
					protected void onFinish() {
						// Stops the pull-to-refresh spinner and the loading overlay, and scrolls
						// to the top only on the first completed load.
						main_shophome_refresh.setRefreshing(false);

						base_fragment_loading.setVisibility(View.GONE);
						animationDrawable.stop();
						if (scllo == 1) {
							main_shophome_scroll.smoothScrollTo(0, 0);
							scllo = 0;
						}
					}
				});
	}

	/**
	 * Opens product detail for the tapped special-price item. Positions match listSale because the
	 * grid's adapter renders that same list.
	 */
	class SOnItem implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			LocalShopHomePageActivity.this.showProductDetail(listSale.get(position)
					.getProductId(), 0);
		}
	}

	/**
	 * Recommendation items open detail by spu id rather than product id. A bad position or null
	 * entry is logged instead of crashing.
	 */
	class TOnItem implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			try {
				LocalShopHomePageActivity.this.showProductDetail(
						listShopRecommendEntity.get(position).getSpuId(), 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Resolves a position against listKill and opens that item's product detail.
	 */
	class KOnItem implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			LocalShopHomePageActivity.this.showProductDetail(listKill.get(position)
					.getProductId(), 0);
		}
	}
}
