/*
 * Builds a local-business home screen from three network requests and shows the results through
 * shared lists and adapters. On creation, init creates the adapters and lists. findViews binds the
 * views and then calls initViews, which attaches the adapters, and registerViews, which sets the
 * listeners and starts the home-info and shop-info requests. onCreate then asks for the first page
 * of new goods. The response callbacks append to fields (listResourceEntity for the banner,
 * localBusinessHome for shops, listlocalNewsGoodsEntity for new goods, brands and saleThemes), and
 * showData or notifyDataSetChanged redraws the adapters that read those fields. Pull-to-refresh
 * clears the new-goods list and restarts paging. Scrolling to the bottom loads the next page.
 * Banner taps are routed by clickAdvertise according to the content type.
 */
package obvara.consumer.main.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvonor.app.localbusiness.LocalBusinessHomeEntity;
import com.belvonor.app.localbusiness.LocalClassesFragment;
import com.belvonor.app.localbusiness.LocalGoodShopFragment;
import com.belvonor.app.localbusiness.LocalGoodsRecommendFragment;
import com.belvonor.app.localbusiness.LocalLoveFreshFragment;
import com.belvonor.app.localbusiness.LocalModelProductEntity;
import com.belvonor.app.localbusiness.LocalNewsGoodsEntity;
import com.belvonor.app.localbusiness.LocalResourceEntity;
import com.belvonor.app.localbusiness.LocalShopHomePageActivity;
import com.belvonor.app.miaosha.MiaoShaFramgment;
import com.belvonor.app.nongtechan.LocalHomeFragment;
import com.belvonor.app.search.SearchActivity;
import com.belvonor.app.tool.BundleType;
import com.belvonor.app.tool.JsonResponse;
import com.belvonor.controller.mission.MissionController;
import com.belvonor.controller.mission.MissionMessage;
import com.belvonor.controller.mission.Request;
import com.belvonor.controller.mission.RequestListener;
import com.belvonor.controller.mission.RequestMessage;
import com.belvonor.library.ui.widget.IndicatorView;
import com.belvonor.library.ui.widget.NotifyingScrollView;
import com.belvonor.library.ui.widget.OnScroll2PageListener;
import com.belvonor.yitian.gogo.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.activity.dialog.GoldenEggFragment;
import obvara.consumer.activity.shake.ui.ShakeActivity;
import obvara.consumer.base.BaseNotifyFragment;
import obvara.consumer.home.model.ModelListPrice;
import obvara.consumer.home.model.ModelSaleTheme;
import com.belvonor.app.localService.LocalServiceFragment;
import obvara.consumer.main.ui.model.ModelBrand;
import obvara.consumer.product.ui.SaleSpecialFragment;
import obvara.consumer.product.ui.WebFragment;
import obvara.consumer.store.model.Store;
import obvara.consumer.tools.ScreenUtil;
import obvara.consumer.user.model.User;
import obvara.consumer.user.login.LoginFragment;
import obvara.consumer.view.AutoScrollViewPager;
import obvara.consumer.view.InnerGridView;
import obvara.consumer.view.InnerListView;
import obvara.consumer.view.Notify;

/**
 * contentView, layoutInflater, pagenum, setContentView, jump, jumpFull, showProductDetail,
 * getSmallImageUrl, jumpProductList and the loading helpers are not declared here, so Java
 * resolves them through BaseNotifyFragment or its supertypes.
 */
public class LocalBusinessFragment extends BaseNotifyFragment {
	private SwipeRefreshLayout refreshLayout;
	private NotifyingScrollView scrollView;

	// title
	private FrameLayout titleLayout;
	private View titleShadowView;
	private View titleBackView;
	private View titleLineView;
	private ImageView classImageView;
	private LinearLayout searchLayout;
	private ImageView searchImageView;
	private TextView searchTextView;

	// theme
	private FrameLayout themeLayout;
	private AutoScrollViewPager themeViewPager;
	private IndicatorView themeIndicatorView;
	/**
	 * Turns each banner or new-goods JSON object, passed in as its text form, into an entity
	 * class.
	 */
	private Gson gson = new Gson();

	// main
	private LinearLayout productLayout;
	private InnerGridView productGridView;
	private String storeId = "";
	private LinearLayout newGoodsShop;
	private LinearLayout main_yi_mall_more;
	private ImageView topButton;
	private RelativeLayout v30NewAi, v30NewZb;
	/**
	 * Shops filled by getShopInfo and read directly by LocalBusinessShopAdapter. The shown code
	 * only appends to it and never clears it.
	 */
	private List<LocalBusinessHomeEntity> localBusinessHome = new ArrayList<>();
	/**
	 * Accumulates every page of new goods returned by getNewGoods. refresh clears it so paging
	 * starts over.
	 */
	private List<LocalNewsGoodsEntity> listlocalNewsGoodsEntity = new ArrayList<>();
	/**
	 * Holds the shop parsed most recently; each one is also appended to localBusinessHome, which
	 * is what the adapters read.
	 */
	private LocalBusinessHomeEntity localBusinessHomeEntity;
	/**
	 * Holds the new-goods item parsed most recently; the list field is the one ProductAdapter
	 * reads.
	 */
	private LocalNewsGoodsEntity localNewsGoodsEntity;
	private LinearLayout localMiao;
	private LinearLayout main_home_store_more;
	private ProductAdapter productAdapter;
	private InnerListView localBusinessShop;
	private ImageView localSale, localRecommend;
	private LocalBusinessShopAdapter localBusinessShopAdapter;
	/**
	 * Formats prices to two decimals, for example 12.5 becomes "12.50" and 3 becomes "3.00".
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("0.00");
	/**
	 * Banner entries appended by getShopInfo. SaleThemeAdapter is given this same list reference,
	 * not a copy.
	 */
	private List<LocalResourceEntity> listResourceEntity = new ArrayList<>();

	/**
	 * Filled with theme entries by parseData; refresh swaps in a new empty list.
	 */
	private List<ModelSaleTheme> saleThemes;
	/**
	 * Filled by parseData and read live by BrandAdapter through this field, so replacing the list
	 * in refresh is seen on the next bind.
	 */
	private List<ModelBrand> brands;
	private List<LocalModelProductEntity> products;
	private HashMap<String, ModelListPrice> priceHashMap;

	private BrandAdapter brandAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// init must run before findViews because initViews attaches productAdapter and
		// localBusinessShopAdapter, which init creates. getNewGoods then increments pagenum before
		// sending, so it asks for page 1 if pagenum starts at 0.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v30_local_business_view);
		init();
		findViews();
		getNewGoods();
	}

	/**
	 * Resets the screen for pull-to-refresh. It swaps in new theme and brand lists, empties the
	 * product lists and sets pagenum to 0, so the getNewGoods call that follows requests page 1.
	 * The banner adapter is rebuilt from listResourceEntity, which is not cleared, while the
	 * indicator count is set to 0 until showData runs again.
	 */
	private void refresh() {
		saleThemes = new ArrayList<ModelSaleTheme>();
		brands = new ArrayList<ModelBrand>();
		themeViewPager.setAdapter(new SaleThemeAdapter(listResourceEntity));
		themeIndicatorView.setIndicatorCount(0);
		brandAdapter.notifyDataSetChanged();

		products.clear();
		listlocalNewsGoodsEntity.clear();
		productAdapter.notifyDataSetChanged();
		// Returns paging to the start. getNewGoods adds 1 before it sends, so the next request is
		// for page 1.
		pagenum = 0;

		// Stops the refresh spinner and the loading overlay 800 ms later on this thread's looper.
		// Any exception raised while doing so is printed and swallowed.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					refreshLayout.setRefreshing(false);
					hideLoading();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 800);
	}

	/**
	 * Creates the collections and adapters once. findViews and initViews expect them to be
	 * non-null.
	 */
	private void init() {
		saleThemes = new ArrayList<ModelSaleTheme>();
		brands = new ArrayList<ModelBrand>();
		products = new ArrayList<LocalModelProductEntity>();
		priceHashMap = new HashMap<String, ModelListPrice>();
		brandAdapter = new BrandAdapter();
		productAdapter = new ProductAdapter();
		localBusinessShopAdapter = new LocalBusinessShopAdapter();
	}

	@Override
	protected void findViews() {
		// Every lookup goes through contentView, so setContentView in onCreate must already have
		// run. The method ends by calling initViews and then registerViews, and both rely on every
		// field bound here.
		refreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.main_yi_mall_refresh);
		scrollView = (NotifyingScrollView) contentView.findViewById(R.id.main_yi_mall_scroll);

		// title
		titleLayout = (FrameLayout) contentView.findViewById(R.id.main_yi_mall_title);
		titleShadowView = contentView.findViewById(R.id.main_yi_mall_title_shadow);
		titleBackView = contentView.findViewById(R.id.main_yi_mall_title_back);
		titleLineView = contentView.findViewById(R.id.main_yi_mall_title_line);
		classImageView = (ImageView) contentView.findViewById(R.id.main_yi_mall_title_class);
		searchLayout = (LinearLayout) contentView.findViewById(R.id.main_yi_mall_title_search);
		searchImageView = (ImageView) contentView.findViewById(R.id.main_yi_mall_title_search_image);
		searchTextView = (TextView) contentView.findViewById(R.id.main_yi_mall_title_search_text);

		// theme
		themeLayout = (FrameLayout) contentView.findViewById(R.id.main_home_theme);

		themeViewPager = (AutoScrollViewPager) contentView.findViewById(R.id.main_home_theme_view_pager);
		themeIndicatorView = (IndicatorView) contentView.findViewById(R.id.main_home_theme_indicator);

		// new product
		productLayout = (LinearLayout) contentView.findViewById(R.id.main_home_new);
		productGridView = (InnerGridView) contentView.findViewById(R.id.main_home_new_list);

		// 向下滑动
		main_yi_mall_more = (LinearLayout) contentView.findViewById(R.id.main_yi_mall_more);
		topButton = (ImageView) contentView.findViewById(R.id.main_yi_mall_top);

		// 农特产品跳转按钮
		v30NewAi = (RelativeLayout) contentView.findViewById(R.id.v30NewAi);

		// 周边服务
		v30NewZb = (RelativeLayout) contentView.findViewById(R.id.v30NewZb);

		// 限时秒杀
		localMiao = (LinearLayout) contentView.findViewById(R.id.localMiao);

		// 周边好店更多
		main_home_store_more = (LinearLayout) contentView.findViewById(R.id.main_home_store_more);

		// 特价、推荐
		localSale = (ImageView) contentView.findViewById(R.id.localSale);
		localRecommend = (ImageView) contentView.findViewById(R.id.localRecommend);

		localBusinessShop = (InnerListView) contentView.findViewById(R.id.localBusinessShop);

		// 周边好店的父控件
		newGoodsShop = (LinearLayout) contentView.findViewById(R.id.newGoodsShop);
		initViews();
		registerViews();
	}

	@Override
	protected void initViews() {
		// Sets the pull-to-refresh spinner colour to orange (RGB 255, 87, 34).
		refreshLayout.setColorSchemeColors(Color.rgb(255, 87, 34));
		// Makes the banner half as tall as the screen is wide. A 1080 px wide screen gives a 540
		// px banner.
		LinearLayout.LayoutParams layoutParams12 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (ScreenUtil.getScreenWidth() / 2F));
		themeLayout.setLayoutParams(layoutParams12);
		LinearLayout.LayoutParams brandLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (ScreenUtil.getScreenWidth() * 0.34F));
		brandLayoutParams.setMargins(ScreenUtil.dip2px(10), 0, ScreenUtil.dip2px(10), 0);
		LinearLayoutManager brandLayoutManager = new LinearLayoutManager(getActivity());
		brandLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

		// The grid shows listlocalNewsGoodsEntity through productAdapter. Later
		// notifyDataSetChanged calls redraw it as pages arrive.
		productGridView.setAdapter(productAdapter);
		// The banner advances on its own every 6000 ms once auto-scroll starts.
		themeViewPager.setInterval(6000);
		themeViewPager.setAutoScrollDurationFactor(5);
		themeViewPager.startAutoScroll();
		// The shop list shows localBusinessHome. showData notifies this adapter after shop data
		// arrives.
		localBusinessShop.setAdapter(localBusinessShopAdapter);
	}

	@Override
	protected void registerViews() {

		// Pull-to-refresh clears the product lists and then requests page 1 again. The banner and
		// shop requests are not repeated here.
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refresh();
				getNewGoods();
			}
		});

		scrollView.setOnScrollChangedListener(new NotifyingScrollView.OnScrollChangedListener() {
			@Override
			public void onScrollChanged(int l, int t, int oldl, int oldt) {
				// Turns the scroll offset into a title opacity between 0 and 1, reaching 1 once t
				// equals half the screen width minus 56 dp. For example, with a width of 1080 and
				// dip2px(56) returning 168, the divisor is 372, so t = 186 gives 0.5.
				float alpha = Math.max(Math.min(1, t / (ScreenUtil.getScreenWidth() / 2F - ScreenUtil.dip2px(56))), 0);
				if (alpha <= 1) {
					// Above half opacity the title uses dark icons on a solid search field and
					// hides the shadow. Otherwise it uses white icons over the banner and shows
					// the shadow.
					if (alpha > 0.5) {
						classImageView.setImageResource(R.mipmap.v227_icon_yi_mall_title_class_black);
						searchLayout.setBackgroundResource(R.drawable.v227_shape_home_search_normal);
						searchImageView.setImageResource(R.mipmap.v227_icon_home_title_search_gray);
						searchTextView.setTextColor(getResources().getColor(R.color.common_title_sub));
						titleShadowView.setVisibility(View.GONE);
					} else {
						classImageView.setImageResource(R.mipmap.v227_icon_yi_mall_title_class_white);
						searchLayout.setBackgroundResource(R.drawable.v227_shape_home_search);
						searchImageView.setImageResource(R.mipmap.v227_icon_home_title_search_white);
						searchTextView.setTextColor(getResources().getColor(R.color.white));
						titleShadowView.setVisibility(View.VISIBLE);
					}
					// The title background fades from transparent to light grey (alpha 255 ×
					// alpha). The bottom line only reaches alpha 20, for example 10 at half
					// scroll.
					titleBackView.setBackgroundColor(Color.argb((int) (255 * alpha), 248, 248, 248));
					titleLineView.setBackgroundColor(Color.argb((int) (20 * alpha), 0, 0, 0));
				}
			}
		});

		scrollView.setOnScroll2PageListener(new OnScroll2PageListener() {
			@Override
			public void onScroll2Page(boolean moreThan2Page) {
				// The scroll view reports whether the user has scrolled past two pages, and the
				// back-to-top button is shown only in that case.
				if (moreThan2Page) {
					topButton.setVisibility(View.VISIBLE);
				} else {
					topButton.setVisibility(View.GONE);
				}
			}
		});
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// When the finger lifts, diff is the content height minus the bottom edge of the
				// visible window. For example, content of 3000 with scrollY 2200 and height 800
				// gives 0, so the next page is loaded. No load starts while a refresh is running.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					View view = (View) ((NotifyingScrollView) v).getChildAt(0);
					// Calculate the scrolldiff
					int diff = (view.getMeasuredHeight() - (v.getScrollY() + v.getHeight()));
					if (diff <= 0 && !refreshLayout.isRefreshing()) {
						main_yi_mall_more.setVisibility(View.GONE);
						if (main_yi_mall_more.getVisibility() == View.GONE) {
							// Requests the next page and shows the "more" indicator. onFinish of
							// that request hides the indicator again.
							getNewGoods();
							main_yi_mall_more.setVisibility(View.VISIBLE);
						}
					}
				}
				// Returning false leaves the touch to the scroll view, so scrolling and flinging
				// still work.
				return false;
			}
		});

		// 农特产品跳转
		v30NewAi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				jump(LocalLoveFreshFragment.class.getName(), "农特产品");
			}
		});

		// 周边服务跳转
		v30NewZb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				jump(LocalServiceFragment.class.getName(), "周边服务");
			}
		});

		localMiao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// Passes ms_mall = 2 to the flash-sale screen.
				bundle.putInt("ms_mall", 2);
				jump(MiaoShaFramgment.class.getName(), "限时秒杀", bundle);
			}
		});

		// 特价
		localSale.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// Passes type 3 to the special-offer screen.
				bundle.putInt("type", 3);
				jump(SaleSpecialFragment.class.getName(), "特价促销", bundle);
			}
		});

		// 推荐
		localRecommend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				jump(LocalGoodsRecommendFragment.class.getName(), "好货推荐");
			}
		});

		// 周边好店更多
		main_home_store_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				jump(LocalGoodShopFragment.class.getName(), "周边好店");
			}
		});

		classImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				jump(LocalClassesFragment.class.getName(), "商品分类");
			}
		});

		searchLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens search with search_type 2 and sets the shared static
				// BundleType.SEARCH_MALL, which is outside this fragment's own state.
				Intent intent = new Intent(getActivity(), SearchActivity.class);
				intent.putExtra("search_type", 2);
				startActivity(intent);
				BundleType.SEARCH_MALL = "filter_mall";
			}
		});

		themeViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Keeps the indicator dot in step with the banner page, whether the page changed
				// by swipe or by auto-scroll.
				themeIndicatorView.setCurrentIndicator(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		topButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Scrolls smoothly back to the top. onScroll2Page then reports false and hides
				// this button.
				scrollView.smoothScrollTo(0, 0);
			}
		});
		// Both requests start here, so they run once each time the views are set up. The shown
		// code does not call either of them again on refresh or on scroll.
		getYiMallInfo();
		getShopInfo();
	}

	/**
	 * Loads banners and nearby shops for the current store. A successful reply with state SUCCESS
	 * appends the adverList entries to listResourceEntity and the goodshop entries to
	 * localBusinessHome, then calls showData. Any other state leaves the lists unchanged. JSON
	 * errors are printed and swallowed, and onFinish always clears the spinner, the loading
	 * overlay and the "more" indicator.
	 */
	private void getShopInfo() {
		Request request = new Request();
		request.setUrl("http://e3.mall.example/hapi/product/productManage/LocalEBusiness/index");
		request.addRequestParam("spid", Store.getStore().getStoreId());
		request.addRequestParam("machine", "");
		MissionController.startRequestMission(getActivity(), request, new RequestListener() {
			@Override
			protected void onStart() {
				// Covers the screen with the loading overlay and starts the spinner while the
				// request runs.
				showLoadingWithBackground();
				refreshLayout.setRefreshing(true);
			}

			@Override
			protected void onFail(MissionMessage missionMessage) {
				Log.d("missionMessage", "missionMessage=" + missionMessage);
				refreshLayout.setRefreshing(false);
			}

			@Override
			protected void onSuccess(RequestMessage requestMessage) {
				try {
					JSONObject object = new JSONObject(requestMessage.getResult());
					String state = object.optString("state"); // 请求结果：成功为SUCCESS
					if (state.equalsIgnoreCase("SUCCESS")) {
						JSONObject dataMap = object.optJSONObject("dataMap");
						JSONArray goodshop = dataMap.optJSONArray("goodshop");
						dataMap.optJSONArray("new");
						JSONArray adverList = dataMap.optJSONArray("adverList");
						if (adverList != null) {
							for (int i = 0; i < adverList.length(); i++) {
								JSONObject obj = adverList.optJSONObject(i);
								// Concatenating with "" turns the JSONObject into its JSON text,
								// which Gson then maps onto LocalResourceEntity.
								LocalResourceEntity localResourceEntity = gson.fromJson("" + obj, LocalResourceEntity.class);
								listResourceEntity.add(localResourceEntity);
							}
						}
						if (goodshop != null) {
							for (int i = 0; i < goodshop.length(); i++) {
								localBusinessHomeEntity = new LocalBusinessHomeEntity(goodshop.optJSONObject(i));
								localBusinessHome.add(localBusinessHomeEntity);
							}
						}
						if (goodshop != null) {
							// An empty JSONArray prints as "[]", so the nearby-shops section is
							// hidden when the server sends no shops. If goodshop is absent
							// entirely, the section stays as it was.
							if (goodshop.toString().length() == 0 || goodshop.toString().equals("[]")) {
								newGoodsShop.setVisibility(View.GONE);
							}
						}
						showData();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			protected void onFinish() {
				refreshLayout.setRefreshing(false);
				hideLoading();
				main_yi_mall_more.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Loads the theme and brand lists for the current store, with newProductSize set to 1. The
	 * reply text goes to parseData.
	 */
	private void getYiMallInfo() {
		Request request = new Request();
		request.setUrl("http://e3.mall.example/hapi/product/productManage/product/findMallHome");
		request.addRequestParam("newProductSize", "1");
		request.addRequestParam("storeId", Store.getStore().getStoreId());
		MissionController.startRequestMission(getActivity(), request, new RequestListener() {
			@Override
			protected void onStart() {
				showLoadingWithBackground();
				refreshLayout.setRefreshing(true);
			}

			@Override
			protected void onFail(MissionMessage missionMessage) {
				refreshLayout.setRefreshing(false);
			}

			@Override
			protected void onSuccess(RequestMessage requestMessage) {
				parseData(requestMessage.getResult());
			}

			@Override
			protected void onFinish() {
				refreshLayout.setRefreshing(false);
				hideLoading();
				main_yi_mall_more.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Empty text is ignored. JsonResponse decides success, and theme and brand entries from its
	 * dataMap are appended to saleThemes and brands. Either array may be missing, in which case it
	 * is skipped. JSON errors are printed and swallowed.
	 */
	private void parseData(String data) {
		if (!TextUtils.isEmpty(data)) {
			try {
				JsonResponse response = new JsonResponse(new JSONObject(data));
				if (response.isSuccess()) {
					JSONArray themeArray = response.getDataMap().optJSONArray("theme");
					if (themeArray != null) {
						for (int i = 0; i < themeArray.length(); i++) {
							saleThemes.add(new ModelSaleTheme(themeArray.optJSONObject(i)));
						}
					}

					JSONArray brandArray = response.getDataMap().optJSONArray("brand");
					if (brandArray != null) {
						for (int i = 0; i < brandArray.length(); i++) {
							brands.add(new ModelBrand(brandArray.optJSONObject(i)));
						}
					}

					showData();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Called after both the shop reply and the home-info reply. It always notifies the shop list.
	 * The banner is rebuilt only when listResourceEntity has entries, and the indicator count is
	 * then reset to the page count and the current page is re-selected.
	 */
	private void showData() {

		localBusinessShopAdapter.notifyDataSetChanged();

		if (!listResourceEntity.isEmpty()) {
			themeLayout.setVisibility(View.VISIBLE);
			themeViewPager.setAdapter(new SaleThemeAdapter(listResourceEntity));
			themeIndicatorView.setIndicatorCount(themeViewPager.getAdapter().getCount());
			themeIndicatorView.setCurrentIndicator(themeViewPager.getCurrentItem());
		}

		if (!brands.isEmpty()) {
			brandAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Appends each object of one page to listlocalNewsGoodsEntity, then shows the new-goods
	 * section and redraws the grid. Because it appends, the pages accumulate until refresh clears
	 * them.
	 */
	private void getNewsGoods(JSONArray jsonArray) {
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.optJSONObject(i);
			localNewsGoodsEntity = gson.fromJson("" + jsonObject, LocalNewsGoodsEntity.class);
			listlocalNewsGoodsEntity.add(localNewsGoodsEntity);
		}
		productLayout.setVisibility(View.VISIBLE);
		productAdapter.notifyDataSetChanged();
	}

	private void getNewGoods() {
		// The counter is incremented before the request is sent and is not rolled back if the
		// request fails, so the next call asks for the page after it.
		pagenum += 1;
		Request request = new Request();
		request.setUrl("http://e3.mall.example/hapi/product/productManage/LocalEBusiness/findNewLocalEbusiness");
		request.addRequestParam("spid", Store.getStore().getStoreId());
		request.addRequestParam("pagenum", "" + pagenum);
		// Asks for 20 items per page.
		request.addRequestParam("pagesize", "20");
		MissionController.startRequestMission(getActivity(), request, new RequestListener() {
			@Override
			protected void onStart() {
				// Unlike the other two requests, this one only shows the spinner and no loading
				// overlay.
				refreshLayout.setRefreshing(true);
			}

			@Override
			protected void onFail(MissionMessage missionMessage) {
				Log.d("missionMessage", "missionMessage=" + missionMessage);
				refreshLayout.setRefreshing(false);
			}

			@Override
			protected void onSuccess(RequestMessage requestMessage) {
				try {
					JSONObject object = new JSONObject(requestMessage.getResult());
					String state = object.optString("state"); // 请求结果：成功为SUCCESS
					if (state.equalsIgnoreCase("SUCCESS")) {
						JSONArray dataList = object.optJSONArray("dataList");
						// A reply without "dataList" adds no goods.
						if (dataList != null) {
							getNewsGoods(dataList);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			protected void onFinish() {
				refreshLayout.setRefreshing(false);
				main_yi_mall_more.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Chooses what a banner tap opens from its content type. An empty type shows a notice. The
	 * text is parsed with Integer.valueOf, which throws NumberFormatException for non-numeric
	 * text. Types 0 to 5 each have a case, and any other number does nothing.
	 */
	private void clickAdvertise(LocalResourceEntity advertise) {
		if (TextUtils.isEmpty(advertise.getContentType())) {
			Notify.show("活动类型不正确");
		} else {
			int type = Integer.valueOf(advertise.getContentType());
			switch (type) {
				case 0:
					// Type 0 treats adverUrl as a product identifier and opens the product detail.
					showProductDetail(advertise.getAdverUrl());
					break;
				case 1:
					Bundle themeBundle = new Bundle();
					themeBundle.putInt("type", 1);
					// Type 1 prefixes the mall host, so adverUrl is a path here. Type 4 below
					// passes adverUrl unchanged as the whole web address.
					themeBundle.putString("url", "http://e3.mall.example" + advertise.getAdverUrl());
					jump(WebFragment.class.getName(), advertise.getAdverName(), themeBundle);
					break;
				case 2:
					// Types 2 and 5 start an activity only for a logged-in user. Otherwise they
					// show a notice and open the login screen.
					if (User.getUser().isLogin()) {
						Bundle eggBundle = new Bundle();
						eggBundle.putString("activityId", advertise.getAdverUrl());
						jumpFull(GoldenEggFragment.class.getName(), "砸金蛋", eggBundle);
					} else {
						Notify.show("请先登录");
						jump(LoginFragment.class.getName(), "会员登录");
					}
					break;
				case 3:
					Bundle ntgBundle = new Bundle();
					// Type 3 passes adverUrl as the store id for LocalHomeFragment, with an empty
					// title.
					ntgBundle.putString("ntg_storeid", advertise.getAdverUrl());
					jump(LocalHomeFragment.class.getName(), "", ntgBundle);
					break;
				case 4:
					Bundle webBundle = new Bundle();
					webBundle.putInt("type", 1);
					webBundle.putString("url", advertise.getAdverUrl());
					jump(WebFragment.class.getName(), advertise.getAdverName(), webBundle);
					break;
				case 5:
					if (User.getUser().isLogin()) {
						Bundle shakeBundle = new Bundle();
						shakeBundle.putString("activityId", advertise.getAdverUrl());
						jumpFull(ShakeActivity.class.getName(), advertise.getAdverName(), shakeBundle);
					} else {
						Notify.show("请先登录");
						jump(LoginFragment.class.getName(), "会员登录");
					}
					break;
			}
		}
	}

	/**
	 * Pager adapter for the banner. It keeps the list reference it is given, so the page count
	 * follows that list. Each page's view is also the object the pager tracks.
	 */
	class SaleThemeAdapter extends PagerAdapter {
		private List<LocalResourceEntity> listResourceEntity = new ArrayList<LocalResourceEntity>();

		public SaleThemeAdapter(List<LocalResourceEntity> saleThemes) {
			this.listResourceEntity = saleThemes;
		}

		@Override
		public int getCount() {
			return listResourceEntity.size();
		}

		@Override
		public Object instantiateItem(ViewGroup view, final int index) {
			// Inflates with the pager as parent so layout params are resolved, but passes false so
			// the view is not attached yet. It is attached explicitly below.
			View itemView = layoutInflater.inflate(R.layout.item_viewpager, view, false);
			assert itemView != null;
			ImageView imageView = (ImageView) itemView.findViewById(R.id.view_pager_img);
			try {
				// Image loading errors are printed and do not stop the page from being added.
				ImageLoader.getInstance().displayImage(listResourceEntity.get(index).getUrl(), imageView);
			} catch (Exception e) {
				e.printStackTrace();
			}
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Looks up the entry at tap time using the index captured when the page was
					// created.
					LocalResourceEntity localResourceEntity = listResourceEntity.get(index);
					clickAdvertise(localResourceEntity);
				}
			});
			view.addView(itemView, 0);
			return itemView;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {
			// Returning null and ignoring restoreState means the pager saves and restores no
			// adapter state.
			return null;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the view itself, so a page matches its object only by
			// equality with that view.
			return view.equals(object);
		}
	}

	/**
	 * Horizontal brand cells read from the brands field. A tap opens the product list with the
	 * brand's name and id and the value 1.
	 */
	class BrandAdapter extends RecyclerView.Adapter<BrandViewHolder> {

		@Override
		public BrandViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new BrandViewHolder(layoutInflater.inflate(R.layout.v227_item_yi_mall_brand, null));
		}

		@Override
		public void onBindViewHolder(BrandViewHolder holder, final int position) {
			// Loads the smaller image variant returned by getSmallImageUrl for the brand logo.
			ImageLoader.getInstance().displayImage(getSmallImageUrl(brands.get(position).getBrandLogo()),
					holder.imageView);
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					jumpProductList(brands.get(position).getBrandName(), brands.get(position).getBrandId(),
							1);
				}
			});
		}

		@Override
		public int getItemCount() {
			return brands.size();
		}
	}

	class BrandViewHolder extends RecyclerView.ViewHolder {
		private ImageView imageView;

		public BrandViewHolder(View view) {
			super(view);
			imageView = (ImageView) view.findViewById(R.id.yi_mall_brand_image);
			// Sizes each brand cell as 25 % by 34 % of the screen width; a width of 1080 gives 270
			// × 367 px.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (ScreenUtil.getScreenWidth() * 0.25F), (int) (ScreenUtil.getScreenWidth() * 0.34F));
			view.setLayoutParams(layoutParams);
		}
	}

	class ProductViewHolder {
		private ImageView imageView;
		private TextView nameTextView;
		private TextView priceTextView;

		public ProductViewHolder(View itemView) {
			imageView = (ImageView) itemView.findViewById(R.id.item_product_image);
			nameTextView = (TextView) itemView.findViewById(R.id.item_product_name);
			priceTextView = (TextView) itemView.findViewById(R.id.item_product_price);
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, (int) (ScreenUtil.getScreenWidth() * 0.72F));
			itemView.setLayoutParams(layoutParams);
		}
	}

	/**
	 * Grid adapter over listlocalNewsGoodsEntity. Its count follows that list, so
	 * notifyDataSetChanged after appending or clearing is enough to redraw it.
	 */
	class ProductAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return listlocalNewsGoodsEntity.size();
		}

		@Override
		public Object getItem(int i) {
			return listlocalNewsGoodsEntity.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(final int position, View view, ViewGroup viewGroup) {
			ProductViewHolder viewHolder;
			// Inflates and caches a holder only for new cells. Recycled cells reuse the holder
			// stored in their tag.
			if (view == null) {
				view = layoutInflater.inflate(R.layout.v30_item_home_product, null);
				viewHolder = new ProductViewHolder(view);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ProductViewHolder) view.getTag();
			}
			ImageLoader.getInstance().displayImage(
					getSmallImageUrl(listlocalNewsGoodsEntity.get(position).getCommodityImg()),
					viewHolder.imageView);
			viewHolder.nameTextView.setText(listlocalNewsGoodsEntity.get(position).getCommodityName());
			// The price is converted with Double.valueOf and formatted to two decimals, for
			// example "9.9" becomes "￥9.90".
			viewHolder.priceTextView.setText("￥" +	decimalFormat.format(Double.valueOf(listlocalNewsGoodsEntity.get(position).getMinprice())));
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Opens the product detail using the item's number, looked up by the position
					// captured at bind time.
					showProductDetail(listlocalNewsGoodsEntity.get(position).getNumber());
				}
			});
			return view;
		}
	}


	/**
	 * One row per shop in localBusinessHome. Each row shows a header image, the shop name and a
	 * nested grid of that shop's goods.
	 */
	class LocalBusinessShopAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return localBusinessHome.size();
		}

		@Override
		public Object getItem(int position) {
			return localBusinessHome.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.v30_local_business_rimshop_details , null);
				holder.itemHomeStoreBkg = (ImageView) convertView.findViewById(R.id.itemHomeStoreBkg);
				holder.item_home_store_enter = (TextView) convertView.findViewById(R.id.item_home_store_enter);
				holder.item_home_store_name = (TextView) convertView.findViewById(R.id.item_home_store_name);
				holder.localBusinessHListView = (InnerGridView) convertView.findViewById(R.id.localBusinessHListView);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}

			// The header image is loaded only when a URL is present.
			if(!TextUtils.isEmpty(localBusinessHome.get(position).getImghead())){
			ImageLoader.getInstance().displayImage(localBusinessHome.get(position).getImghead(), holder.itemHomeStoreBkg);
			}
			holder.item_home_store_name.setText("" + localBusinessHome.get(position).getServicename());

			List<LocalBusinessHomeEntity.Commditylist> comm = localBusinessHome.get(position).getCommditylist();
			// Each bind creates a new LocalCommdityAdapter over that shop's own goods list and
			// sets it on the nested grid.
			LocalCommdityAdapter localCommdityAdapter = new LocalCommdityAdapter(comm);
			holder.localBusinessHListView.setAdapter(localCommdityAdapter);
			holder.item_home_store_enter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					// Puts the shop id under "storeId" inside a bundle, and the bundle is attached
					// to the intent as the "shophomepage" extra.
					bundle.putString("storeId",localBusinessHome.get(position).getId());
					Intent intent = new Intent();
					intent.putExtra("shophomepage", bundle);
					intent.setClass(getActivity(), LocalShopHomePageActivity.class);
					getActivity().startActivity(intent);
				}
			});
			return convertView;
		}

		class ViewHolder {
			private ImageView itemHomeStoreBkg;
			private TextView item_home_store_enter;
			private TextView item_home_store_name;
			private InnerGridView localBusinessHListView;
		}

	}

	/**
	 * Adapter for one shop's nested goods grid. It holds the list passed in and reads size and
	 * items from it directly.
	 */
	class LocalCommdityAdapter extends BaseAdapter {

		private List<LocalBusinessHomeEntity.Commditylist> comm;

		public LocalCommdityAdapter(List<LocalBusinessHomeEntity.Commditylist> comm) {
			this.comm = comm;
		}

		@Override
		public int getCount() {
			return comm.size();
		}

		@Override
		public Object getItem(int position) {
			return comm.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.v30_local_commdity_item, null);
				holder.item_product_name = (TextView) convertView.findViewById(R.id.item_product_name);
				holder.item_product_price = (TextView) convertView.findViewById(R.id.item_product_price);
				holder.item_product_image = (ImageView) convertView.findViewById(R.id.item_product_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.item_product_name.setText("" + comm.get(position).getCommodityName());
			// Same two-decimal price format as the main grid, for example 20 becomes "￥20.00".
			holder.item_product_price.setText("￥" + decimalFormat.format(Double.valueOf(comm.get(position).getMinprice())));
			ImageLoader.getInstance().displayImage(comm.get(position).getCommodityImg(), holder.item_product_image);
			// Only the image opens the detail, using the item's id. Any exception from opening it
			// is printed and swallowed.
			holder.item_product_image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						showProductDetail(comm.get(position).getId());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			return convertView;
		}

		class ViewHolder {
			private ImageView item_product_image;
			private TextView item_product_name;
			private TextView item_product_price;
		}

	}
}
