/*
 * Shows one cloud-mall product on two stacked pages: a scrolling summary with an image pager,
 * price, freight, delivery area and attributes, and an HTML introduction below it. A slide-up
 * panel sets the quantity and offers add-to-cart and buy. After the views are created,
 * loadProductDetail fetches the product by the skuId argument. On success it chains the image,
 * price and inventory requests, which all need the sku from that response. Every request checks
 * the token and, if it is out of date, gets a new one and repeats itself. The inventory state,
 * price and buyCount fields are shared, and they decide which buttons are enabled and what the
 * totals show.
 */
package com.belvonor.app.suning;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.belvonor.app.adapter.ImagePagerAdapter;
import com.belvonor.app.adapter.ImageProvider;
import com.belvonor.app.adapter.OnItemClickListener;
import com.belvonor.app.cart.CartFragment;
import com.belvonor.app.cart.SuningBuyFragment;
import com.belvonor.app.cart.SuningCartBuyFragment;
import com.belvonor.app.product.CountEditDialog;
import com.belvonor.app.product.ProductBigImageFragment;
import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.app.suning.model.TokenTool;
import com.belvonor.cart.db.CartDao;
import com.belvonor.library.ui.pager.PagerView;
import com.belvonor.library.ui.pager.ScrollViewPager;
import com.belvonor.library.ui.pager.WebPager;
import com.belvonor.library.ui.pager.WebViewPager;
import com.belvonor.library.ui.widget.IndicatorView;
import com.belvonor.library.ui.widget.LabelItemView;
import com.belvonor.library.ui.widget.PriceTextView;
import com.belvonor.yitian.gogo.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.KeyListener;
import obvara.consumer.base.LoadingFragment;
import obvara.consumer.suning.area.SelectAreaFragment;
import obvara.consumer.suning.model.ModelProductDetail;
import obvara.consumer.suning.model.ModelProductImage;
import obvara.consumer.suning.model.ModelProductPrice;
import obvara.consumer.suning.model.ModelSuningAreas;
import obvara.consumer.suning.model.SuningManager;
import obvara.consumer.user.model.User;
import obvara.consumer.util.DensityUtils;
import obvara.consumer.util.ImageLoader;
import obvara.consumer.view.InnerListView;
import obvara.consumer.view.Notify;

/**
 * 云商城详情
 */
public class SuningProductDetailFragment extends LoadingFragment {

	private LinearLayout navigationBar;
	private FrameLayout navigationBarBack;
	private ImageView navigationBarBackImage;
	private FrameLayout navigationBarCar;
	private ImageView navigationBarCarImage;
	private TextView navigationBarCarCount;
	private View navigationBarLine;

	private ImageView productDetailAnimationImage;
	private PagerView productDetailPager;
	private ScrollViewPager productDetailContent;
	private FrameLayout productDetailImageContainer;
	private ViewPager productDetailImagePager;
	private IndicatorView productDetailImageIndicator;
	private TextView soldOutText;
	private TextView productNameText;
	private PriceTextView productPriceText;
	private TextView freightText;
	private LabelItemView areaItemView;
	private LabelItemView attrItemView;

	private WebPager htmlPager;
	private WebViewPager htmlWebPager;
	private ImageView htmlTopImage;

	private FrameLayout actionBar;
	private TextView actionBarPriceText;
	private TextView actionBarAddCartText;
	private TextView actionBarBuyText;

	private LinearLayout selectLayout;
	private FrameLayout selectContent;
	private ImageView selectCloseImage;
	private ImageView selectImage;
	private TextView selectPriceText;
	private TextView selectSelectedText;
	private InnerListView selectAttrsList;
	private ImageView countDeleteImage;
	private TextView countText;
	private ImageView countAddImage;
	private TextView selectAddCartText;
	private TextView selectBuyText;

	/**
	 * Comes from the "skuId" argument and stays empty when the argument is absent; it is used for
	 * the first detail request and as the cart key.
	 */
	private String skuId = "";
	/**
	 * Stays empty until an inventory response arrives; addToCart and refreshCartState act only
	 * when it equals "00", the one state that enables the buy and add-to-cart buttons.
	 */
	private String inventoryState = "";

	/**
	 * Empty models let the detail, price and buy code be read before the first responses replace
	 * them.
	 */
	private ModelProductDetail productDetail = new ModelProductDetail();
	private List<ModelProductImage> productImages = new ArrayList<ModelProductImage>();
	private ModelProductPrice productPrice = new ModelProductPrice();

	private TokenTool tokenTool = new TokenTool();

	/**
	 * Holds the delivery area whose city and district codes go into the price and inventory
	 * requests; onActivityResult re-reads it after the user picks a new area.
	 */
	private ModelSuningAreas suningAreas = SuningManager.getSuningAreas();

	/**
	 * Quantity for cart and purchase; it starts at 1, and the minus button never takes it below 1.
	 */
	private int buyCount = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are read before anything else so that skuId is set when onViewCreated starts
		// the first request.
		readArguments();
		// The layout must be set before findViews, because every lookup there searches this
		// content.
		setContentView(R.layout.v300_fragment_suning_product_detail);
		findViews();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the cart badge and add-to-cart state follow changes made in the
		// cart screen.
		refreshCartState();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getContainerActivity().hideTitleBar();
		loadProductDetail();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result of the area picker opened with request code 18 is handled; other results
		// are ignored.
		if (requestCode == 18 && resultCode == 19) {
			suningAreas = SuningManager.getSuningAreas();
			// The area label joins province, city, district and town names with spaces, in the
			// same way as initViews.
			areaItemView.setContent(suningAreas.getProvince().getName() + " " + suningAreas.getCity().getName() + " " + suningAreas.getDistrict().getName() + " " + suningAreas.getTown().getName());
			// Price and stock both depend on the city and district codes, so both are queried
			// again for the new area.
			loadProductPrice();
			loadInventory();
		}
	}

	private void readArguments() {
		Bundle arguments = getArguments();
		if (arguments != null && arguments.containsKey("skuId")) {
			skuId = arguments.getString("skuId");
		}
	}

	@Override
	protected void findViews() {
		navigationBar = (LinearLayout) findViewById(R.id.navigation_bar);
		navigationBarBack = (FrameLayout) findViewById(R.id.navigation_bar_back);
		navigationBarBackImage = (ImageView) findViewById(R.id.navigation_bar_back_image);
		navigationBarCar = (FrameLayout) findViewById(R.id.navigation_bar_car);
		navigationBarCarImage = (ImageView) findViewById(R.id.navigation_bar_car_image);
		navigationBarCarCount = (TextView) findViewById(R.id.navigation_bar_car_count);
		navigationBarLine = findViewById(R.id.navigation_bar_line);

		productDetailAnimationImage = (ImageView) findViewById(R.id.product_detail_animation_image);
		productDetailPager = (PagerView) findViewById(R.id.product_detail_pager);
		// Inflated with no parent, because PagerView receives it as its top page in initViews.
		productDetailContent = (ScrollViewPager) layoutInflater.inflate(R.layout.v300_fragment_suning_product_detail_content, null);
		productDetailImageContainer = (FrameLayout) productDetailContent.findViewById(R.id.product_detail_image);
		productDetailImagePager = (ViewPager) productDetailContent.findViewById(R.id.product_detail_image_view_pager);
		productDetailImageIndicator = (IndicatorView) productDetailContent.findViewById(R.id.product_detail_image_view_pager_indicator);
		soldOutText = (TextView) productDetailContent.findViewById(R.id.product_detail_image_sold_out);
		productNameText = (TextView) productDetailContent.findViewById(R.id.product_detail_name);
		productPriceText = (PriceTextView) productDetailContent.findViewById(R.id.product_detail_price);
		freightText = (TextView) productDetailContent.findViewById(R.id.product_detail_freight);
		areaItemView = (LabelItemView) productDetailContent.findViewById(R.id.product_detail_area);
		attrItemView = (LabelItemView) productDetailContent.findViewById(R.id.product_detail_attr);

		htmlPager = (WebPager) layoutInflater.inflate(R.layout.v300_fragment_product_detail_html, null);
		htmlWebPager = (WebViewPager) htmlPager.findViewById(R.id.detail_html_web);
		htmlTopImage = (ImageView) htmlPager.findViewById(R.id.detail_html_top);

		actionBar = (FrameLayout) findViewById(com.gxz.R.id.action_bar);
		actionBarPriceText = (TextView) findViewById(R.id.action_bar_price);
		actionBarAddCartText = (TextView) findViewById(R.id.action_bar_add_car);
		actionBarBuyText = (TextView) findViewById(R.id.action_bar_buy);

		selectLayout = (LinearLayout) findViewById(R.id.product_detail_select);
		selectContent = (FrameLayout) findViewById(R.id.product_detail_select_content);
		selectCloseImage = (ImageView) findViewById(R.id.product_detail_select_close);
		selectImage = (ImageView) findViewById(R.id.product_detail_select_image);
		selectPriceText = (TextView) findViewById(R.id.product_detail_select_price);
		selectSelectedText = (TextView) findViewById(R.id.product_detail_select_selected);
		selectAttrsList = (InnerListView) findViewById(R.id.product_detail_select_attrs);
		countDeleteImage = (ImageView) findViewById(R.id.product_count_delete);
		countText = (TextView) findViewById(R.id.product_count);
		countAddImage = (ImageView) findViewById(R.id.product_count_add);
		selectAddCartText = (TextView) findViewById(R.id.product_detail_select_add_car);
		selectBuyText = (TextView) findViewById(R.id.product_detail_select_buy);

		initViews();
		registerViews();
	}

	@Override
	protected void initViews() {
		soldOutText.setText("库存不足");
		actionBarAddCartText.setEnabled(false);
		actionBarBuyText.setEnabled(false);
		selectAddCartText.setEnabled(false);
		selectBuyText.setEnabled(false);
		htmlPager.setWebViewPager(htmlWebPager);
		// The summary page goes on top and the HTML introduction page below; back() and the top
		// arrow rely on this order.
		productDetailPager.setPagers(productDetailContent, htmlPager);

		areaItemView.setContent(suningAreas.getProvince().getName() + " " + suningAreas.getCity().getName() + " " + suningAreas.getDistrict().getName() + " " + suningAreas.getTown().getName());

		// The image area's height is set to the screen width, which makes it square.
		LinearLayout.LayoutParams productDetailImageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.getScreenWidth());
		productDetailImageContainer.setLayoutParams(productDetailImageParams);

		// The selection panel content takes 70% of the screen height; on a 1920-pixel screen that
		// is 1344 pixels.
		LinearLayout.LayoutParams selectContentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (DensityUtils.getScreenHeight() * 0.7f));
		selectContent.setLayoutParams(selectContentParams);

		selectSelectedText.setVisibility(View.GONE);
		selectAttrsList.setVisibility(View.GONE);
	}

	/**
	 * Back first returns to the summary page from the introduction page, and the activity finishes
	 * only when the summary page is already showing.
	 */
	private void back() {
		if (!productDetailPager.isTopViewShowing()) {
			productDetailPager.goTop();
		} else {
			getActivity().finish();
		}
	}

	@Override
	protected void registerViews() {
		// Back presses route through back(); the listener returns true for every key code, not
		// only for back.
		setOnKeyDownListener(new KeyListener() {
			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					back();
				}
				return true;
			}
		});
		navigationBarBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		navigationBarCar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("inHome", false);
				jump(CartFragment.class.getName(), "购物车", bundle);
			}
		});
		productDetailPager.setOnScrollListener(new PagerView.OnScrollListener() {
			// The fade runs from 0 to 1 across a scroll equal to the screen width minus 56dp. With
			// a 1080-pixel width and 56dp equal to 168 pixels, the span is 912 pixels, so a scroll
			// of 456 gives 0.5, a bar alpha of 127 and a line alpha of 10. Values above 0.5 switch
			// to the dark icons on a clear background.
			@Override
			public void onScroll(int y) {
				float value = Math.min(1f, (float) y / ((float) DensityUtils.getScreenWidth() - DensityUtils.dpToPx(56.0F)));
				// A negative y, such as from overscroll, is clamped to 0 so the bar stays fully
				// transparent.
				value = Math.max(value, 0f);
				if (value <= 1) {
					if (value > 0.5) {
						navigationBarBackImage.setImageResource(R.drawable.icon_money_fh_h);
						navigationBarBackImage.setBackgroundColor(Color.TRANSPARENT);
						navigationBarCarImage.setImageResource(R.mipmap.v300_product_detail_car_black);
						navigationBarCarImage.setBackgroundColor(Color.TRANSPARENT);
					} else {
						navigationBarBackImage.setImageResource(R.drawable.icon_money_fh);
						navigationBarBackImage.setBackgroundResource(R.drawable.circle_black_trans);
						navigationBarCarImage.setImageResource(R.mipmap.v300_product_detail_car_gray);
						navigationBarCarImage.setBackgroundResource(R.drawable.circle_black_trans);
					}
					navigationBar.setBackgroundColor(Color.argb((int) (255 * value), 248, 248, 248));
					navigationBarLine.setBackgroundColor(Color.argb((int) (20 * value), 0, 0, 0));
				}
			}
		});
		htmlTopImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				productDetailPager.goTop();
			}
		});
		productDetailImagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Keeps the dot indicator in step with the image page that is showing.
				productDetailImageIndicator.setCurrentIndicator(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		areaItemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 18 is matched in onActivityResult, together with result code 19.
				jumpForResult(SelectAreaFragment.class.getName(), "设置云商城收货区域", 18);
			}
		});
		attrItemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSelectPanel();
			}
		});
		selectLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSelectPanel();
			}
		});
		selectCloseImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSelectPanel();
			}
		});
		countDeleteImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The count cannot drop below 1. A smaller count is re-checked against stock so
				// the buttons can be enabled again.
				if (buyCount > 1) {
					buyCount -= 1;
					updateCountAndPrice();
					loadInventory();
				}
			}
		});
		countAddImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An increase is not applied right away; increaseBuyCount first asks the server
				// whether buyCount + 1 is in stock.
				increaseBuyCount();
			}
		});
		countText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog gets 1000 and the current count. A chosen count is applied at once
				// and then checked with loadInventory, which disables purchase if stock cannot
				// cover it.
				CountEditDialog dialog = CountEditDialog.newInstance(1000, buyCount);
				dialog.setOnCountSelectedListener(new CountEditDialog.OnCountSelectedListener() {
					@Override
					public void onCountSelected(int count) {
						buyCount = count;
						updateCountAndPrice();
						loadInventory();
					}
				});
				dialog.show(getFragmentManager(), null);
			}
		});
		actionBarAddCartText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addToCart();
			}
		});
		actionBarBuyText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("spu", productDetail.getJsonObject().toString());
				bundle.putInt("buyCount", buyCount);
				if (User.getUser().isLogin()) {
					jump(SuningCartBuyFragment.class.getName(), "确认订单", bundle);
				} else {
					jump(SuningBuyFragment.class.getName(), "确认订单", bundle);
				}
			}
		});
		selectAddCartText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Adds first and then closes the panel. addToCart returns early, without effect,
				// when stock, price or an existing cart entry rules it out.
				addToCart();
				hideSelectPanel();
			}
		});
		selectBuyText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSelectPanel();
				Bundle bundle = new Bundle();
				bundle.putString("spu", productDetail.getJsonObject().toString());
				bundle.putInt("buyCount", buyCount);
				if (User.getUser().isLogin()) {
					jump(SuningCartBuyFragment.class.getName(), "确认订单", bundle);
				} else {
					jump(SuningBuyFragment.class.getName(), "确认订单", bundle);
				}
			}
		});
	}

	/**
	 * The panel fades in over 500 ms, and the close button is enabled only when the fade ends.
	 * Below API 11 the panel just appears.
	 */
	private void showSelectPanel() {
		selectLayout.setVisibility(View.VISIBLE);
		if (Build.VERSION.SDK_INT >= 11) {
			ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(selectLayout, "alpha", 0, 1f);
			objectAnimator.setDuration(500);
			objectAnimator.addListener(new AnimatorListenerAdapter() {

				@Override
				public void onAnimationEnd(Animator animation) {
					selectCloseImage.setEnabled(true);
				}
			});
			objectAnimator.start();
		}
	}

	/**
	 * The close button is disabled while the fade-out runs, and the panel is set to GONE only when
	 * the fade ends, so it keeps catching touches until then.
	 */
	private void hideSelectPanel() {
		if (Build.VERSION.SDK_INT >= 11) {
			ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(selectLayout, "alpha", 1f, 0);
			objectAnimator.setDuration(500);
			objectAnimator.addListener(new AnimatorListenerAdapter() {

				@Override
				public void onAnimationStart(Animator animation) {
					selectCloseImage.setEnabled(false);
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					selectLayout.setVisibility(View.GONE);
				}
			});
			objectAnimator.start();
		} else {
			selectLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Asks for the product by skuId. On success it stores the detail, binds it, then requests
	 * images, price and inventory, which all read productDetail.getSku(). Failures are silent, and
	 * an empty result or isSuccess false leaves the screen unbound.
	 */
	private void loadProductDetail() {
		RequestParams params = new RequestParams();
		params.setUrl("https://gcapi.suning.com/esbadapter/GEProductMgmt_GCMS/getProductDetail");
		JSONObject parameters = new JSONObject();
		try {
			parameters.put("accessToken", tokenTool.getToken());
			parameters.put("appKey", "YOUR_APP_KEY");
			parameters.put("v", "2.0");
			parameters.put("sku", skuId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.addParam("data", parameters.toString());
		HttpClient.request(getActivity(), params, new RequestCallback() {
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
					// When the response says the token is out of date, a new token is fetched and
					// the whole request is sent again.
					if (tokenTool.isTokenOutOfDate(requestMessage.getResult())) {
						tokenTool.getNewToken(getActivity(), new TokenTool.OnTokenUpdateListener() {
							@Override
							public void onTokenUpdated() {
								loadProductDetail();
							}
						});
					} else {
						try {
							JSONObject resultObject = new JSONObject(requestMessage.getResult());
							if (resultObject.optBoolean("isSuccess")) {
								productDetail = new ModelProductDetail(resultObject);
								bindProductDetail();
								loadProductImages();
								loadProductPrice();
								loadInventory();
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
	 * Fills name, attribute text and the HTML page. The product image loads into the panel
	 * thumbnail, and the same drawable is copied to the fly-to-cart image. Returning false from
	 * both Glide callbacks keeps Glide's normal handling of the result.
	 */
	private void bindProductDetail() {
		productNameText.setText(productDetail.getName());
		attrItemView.setContent(productDetail.getModel());
		htmlWebPager.setData(1, productDetail.getIntroduction());
		ImageLoader.loadImageWithListener(getContext(), productDetail.getImage(), null, 0, 0, 0, selectImage, new RequestListener<String, GlideDrawable>() {
			@Override
			public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
				return false;
			}

			@Override
			public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
				productDetailAnimationImage.setImageDrawable(resource);
				return false;
			}
		});
	}

	/**
	 * Only the first result entry is used, and each object in its "urls" array becomes one pager
	 * image.
	 */
	private void loadProductImages() {
		RequestParams params = new RequestParams();
		params.setUrl("https://gcapi.suning.com/esbadapter/GEProductMgmt_GCMS/getProductImage");
		JSONArray sku = new JSONArray();
		sku.put(productDetail.getSku());
		JSONObject parameters = new JSONObject();
		try {
			parameters.put("accessToken", tokenTool.getToken());
			parameters.put("appKey", "YOUR_APP_KEY");
			parameters.put("v", "2.0");
			parameters.put("sku", sku);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.addParam("data", parameters.toString());
		HttpClient.request(getActivity(), params, new RequestCallback() {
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
					if (tokenTool.isTokenOutOfDate(requestMessage.getResult())) {
						tokenTool.getNewToken(getActivity(), new TokenTool.OnTokenUpdateListener() {
							@Override
							public void onTokenUpdated() {
								loadProductImages();
							}
						});
					} else {
						try {
							JSONObject resultObject = new JSONObject(requestMessage.getResult());
							if (resultObject.optBoolean("isSuccess")) {
								JSONArray resultArray = resultObject.optJSONArray("result");
								if (resultArray != null && resultArray.length() > 0) {
									JSONObject resultItem0 = resultArray.optJSONObject(0);
									if (resultItem0 != null) {
										JSONArray urlArray = resultItem0.optJSONArray("urls");
										if (urlArray != null) {
											for (int i = 0; i < urlArray.length(); i++) {
												// New images are appended to the list, which is
												// never cleared here.
												productImages.add(new ModelProductImage(urlArray.optJSONObject(i)));
											}
											final ImagePagerAdapter<String> adapter = new ImagePagerAdapter<>(getActivity());
											// The provider reads productImages each time it is
											// called, so the adapter always reflects the current
											// list.
											adapter.setProvider(new ImageProvider() {
												@Override
												public Object getItem(int index) {
													return getImagePath(index);
												}

												public String getImagePath(int index) {
													return productImages.get(index).getPath();
												}

												@Override
												public int getCount() {
													return productImages.size();
												}
											});
											adapter.setOnItemClickListener(new OnItemClickListener() {
												@Override
												public void onItemClick(int position) {
													// A tap passes every image path and the tapped
													// position to the large-image screen, so it opens on
													// the same picture.
													int count = productImages.size();
													String[] images = new String[count];
													for (int i = 0; i < count; i++) {
														images[i] = adapter.getProvider().getItem(i);
													}
													Bundle bundle = new Bundle();
													bundle.putStringArray("images", images);
													bundle.putInt("position", position);
													jump(ProductBigImageFragment.class.getName(), "商品大图", bundle);
												}
											});
											productDetailImagePager.setAdapter(adapter);
											productDetailImageIndicator.setIndicatorCount(productImages.size());
											// The current indicator is set only when there is at
											// least one image.
											if (!productImages.isEmpty()) {
												productDetailImageIndicator.setCurrentIndicator(productDetailImagePager.getCurrentItem());
											}
										}
									}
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
	 * Price is queried per sku for the selected city. A price above 0 is shown in both price
	 * views; zero or less shows 0.0 and "---". Totals are then recomputed.
	 */
	private void loadProductPrice() {
		RequestParams params = new RequestParams();
		params.setUrl("https://gcapi.suning.com/esbadapter/GEProductMgmt_GCMS/getProductSNPrice");
		JSONArray sku = new JSONArray();
		sku.put(productDetail.getSku());
		JSONObject parameters = new JSONObject();
		try {
			parameters.put("accessToken", tokenTool.getToken());
			parameters.put("appKey", "YOUR_APP_KEY");
			parameters.put("v", "2.0");
			parameters.put("cityId", suningAreas.getCity().getCode());
			parameters.put("sku", sku);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.addParam("data", parameters.toString());
		HttpClient.request(getActivity(), params, new RequestCallback() {
			@Override
			protected void onStart() {
				showLoading();
			}

			@Override
			protected void onFail(MissionMessage missionMessage) {
				Notify.show("查询价格失败");
			}

			@Override
			protected void onSuccess(RequestMessage requestMessage) {
				if (!TextUtils.isEmpty(requestMessage.getResult())) {
					if (tokenTool.isTokenOutOfDate(requestMessage.getResult())) {
						tokenTool.getNewToken(getActivity(), new TokenTool.OnTokenUpdateListener() {
							@Override
							public void onTokenUpdated() {
								loadProductPrice();
							}
						});
						// The return skips the failure message at the end, because the request
						// will be repeated with a new token.
						return;
					} else {
						try {
							JSONObject resultObject = new JSONObject(requestMessage.getResult());
							if (resultObject.optBoolean("isSuccess")) {
								JSONArray resultArray = resultObject.optJSONArray("result");
								if (resultArray != null && resultArray.length() > 0) {
									productPrice = new ModelProductPrice(resultArray.optJSONObject(0));
									if (productPrice.getPrice() > 0) {
										productPriceText.setPrice(productPrice.getPrice());
										selectPriceText.setText("￥" + decimalFormat.format(productPrice.getPrice()));
									} else {
										productPriceText.setPrice(0.0);
										selectPriceText.setText("---");
									}
									updateCountAndPrice();
									// Returns before the trailing failure message. Reaching that
									// message means an empty body, isSuccess false, no result
									// entry or a JSON error.
									return;
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				Notify.show("查询价格失败");
			}

			@Override
			protected void onFinish() {
				hideLoading();
			}
		});
	}

	/**
	 * Checks stock for buyCount units in the selected city and district. Only isSuccess with state
	 * "00" enables the four buttons and hides the sold-out label. Any other outcome, including a
	 * network failure, shows the label and disables them.
	 */
	private void loadInventory() {
		RequestParams params = new RequestParams();
		params.setUrl("https://gcapi.suning.com/esbadapter/GEProductMgmt_GCMS/getProductInventory");
		JSONObject parameters = new JSONObject();
		try {
			parameters.put("accessToken", tokenTool.getToken());
			parameters.put("appKey", "YOUR_APP_KEY");
			parameters.put("v", "2.0");
			parameters.put("cityId", suningAreas.getCity().getCode());
			parameters.put("countyId", suningAreas.getDistrict().getCode());
			parameters.put("sku", productDetail.getSku());
			parameters.put("num", buyCount);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.addParam("data", parameters.toString());
		HttpClient.request(getActivity(), params, new RequestCallback() {
			@Override
			protected void onStart() {
				showLoading();
			}

			@Override
			protected void onFail(MissionMessage missionMessage) {
				soldOutText.setVisibility(View.VISIBLE);
				actionBarAddCartText.setEnabled(false);
				actionBarBuyText.setEnabled(false);
				selectAddCartText.setEnabled(false);
				selectBuyText.setEnabled(false);
			}

			@Override
			protected void onSuccess(RequestMessage requestMessage) {
				if (!TextUtils.isEmpty(requestMessage.getResult())) {
					if (tokenTool.isTokenOutOfDate(requestMessage.getResult())) {
						tokenTool.getNewToken(getActivity(), new TokenTool.OnTokenUpdateListener() {
							@Override
							public void onTokenUpdated() {
								loadInventory();
							}
						});
						return;
					} else {
						try {
							JSONObject resultObject = new JSONObject(requestMessage.getResult());
							if (resultObject.optBoolean("isSuccess")) {
								inventoryState = resultObject.optString("state");
								if (inventoryState.equals("00")) {
									soldOutText.setVisibility(View.GONE);
									actionBarAddCartText.setEnabled(true);
									actionBarBuyText.setEnabled(true);
									selectAddCartText.setEnabled(true);
									selectBuyText.setEnabled(true);
									// refreshCartState runs after enabling, so the add-to-cart
									// buttons are disabled again if this sku is already in the
									// cart.
									refreshCartState();
									return;
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				soldOutText.setVisibility(View.VISIBLE);
				actionBarAddCartText.setEnabled(false);
				actionBarBuyText.setEnabled(false);
				selectAddCartText.setEnabled(false);
				selectBuyText.setEnabled(false);
			}

			@Override
			protected void onFinish() {
				hideLoading();
			}
		});
	}

	/**
	 * Same inventory query as loadInventory, but with buyCount + 1. The count goes up only when
	 * that quantity comes back as "00"; otherwise a message is shown and the buttons are left as
	 * they are.
	 */
	private void increaseBuyCount() {
		RequestParams params = new RequestParams();
		params.setUrl("https://gcapi.suning.com/esbadapter/GEProductMgmt_GCMS/getProductInventory");
		JSONObject parameters = new JSONObject();
		try {
			parameters.put("accessToken", tokenTool.getToken());
			parameters.put("appKey", "YOUR_APP_KEY");
			parameters.put("v", "2.0");
			parameters.put("cityId", suningAreas.getCity().getCode());
			parameters.put("countyId", suningAreas.getDistrict().getCode());
			parameters.put("sku", productDetail.getSku());
			parameters.put("num", buyCount + 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.addParam("data", parameters.toString());
		HttpClient.request(getActivity(), params, new RequestCallback() {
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
					if (tokenTool.isTokenOutOfDate(requestMessage.getResult())) {
						tokenTool.getNewToken(getActivity(), new TokenTool.OnTokenUpdateListener() {
							@Override
							public void onTokenUpdated() {
								increaseBuyCount();
							}
						});
					} else {
						try {
							JSONObject resultObject = new JSONObject(requestMessage.getResult());
							if (resultObject.optBoolean("isSuccess")) {
								inventoryState = resultObject.optString("state");
								if (inventoryState.equals("00")) {
									buyCount++;
									updateCountAndPrice();
								} else {
									Notify.show("库存不足");
								}
							} else {
								// When isSuccess is false, the server's returnMsg is shown to the
								// user as it is.
								Notify.show(resultObject.optString("returnMsg"));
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
	 * Three guards must pass: stock state "00", a price above 0, and the sku not already in the
	 * cart. Both add buttons are then disabled, so further taps do nothing until refreshCartState
	 * runs.
	 */
	private void addToCart() {
		if (!inventoryState.equals("00")) {
			return;
		}
		if (productPrice.getPrice() <= 0) {
			return;
		}
		if (CartDao.getInstance().hasItem(2, skuId)) {
			return;
		}
		actionBarAddCartText.setEnabled(false);
		selectAddCartText.setEnabled(false);
		if (Build.VERSION.SDK_INT >= 11) {
			// The product image flies from the add button's window position to the cart icon's
			// position over one second. X accelerates and Y decelerates, which makes the path
			// curve.
			int[] location1 = new int[2];
			navigationBarCar.getLocationInWindow(location1);
			int[] location2 = new int[2];
			actionBarAddCartText.getLocationInWindow(location2);
			ObjectAnimator oa1 = ObjectAnimator.ofFloat(productDetailAnimationImage, "translationX", location2[0], location1[0]);
			oa1.setInterpolator(new AccelerateInterpolator());
			ObjectAnimator oa2 = ObjectAnimator.ofFloat(productDetailAnimationImage, "translationY", location2[1], location1[1]);
			oa2.setInterpolator(new DecelerateInterpolator());
			AnimatorSet set = new AnimatorSet();
			set.play(oa1).with(oa2);
			set.setDuration(1000);
			set.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationStart(Animator animation) {
					// The item is written at animation start with buyCount and the product JSON.
					// refreshCartState then sees the sku in the cart, keeps both add buttons
					// disabled and updates the badge.
					CartDao.getInstance().insertItem(true, buyCount, 2, "云商城", "云商城", "云商城", "", "", skuId, productDetail.getJsonObject().toString());
					Notify.show("添加到购物车成功");
					refreshCartState();
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					productDetailAnimationImage.setVisibility(View.GONE);
				}
			});
			set.start();
			productDetailAnimationImage.setVisibility(View.VISIBLE);
		}
	}

	private void refreshCartState() {
		// This local buyCount is the cart-wide total from the database, not the field.
		int buyCount = CartDao.getInstance().getTotalBuyCount();
		// 0 hides the badge, 1 to 99 show the number, and 100 or more show "99+".
		if (buyCount > 0) {
			navigationBarCarCount.setVisibility(View.VISIBLE);
			if (buyCount > 99) {
				navigationBarCarCount.setText("99+");
			} else {
				navigationBarCarCount.setText(String.valueOf(buyCount));
			}
		} else {
			navigationBarCarCount.setVisibility(View.GONE);
		}
		// Add-to-cart buttons are only touched when stock is "00", so an out-of-stock disable from
		// loadInventory is never undone here.
		if (inventoryState.equals("00")) {
			if (CartDao.getInstance().hasItem(2, skuId)) {
				actionBarAddCartText.setEnabled(false);
				selectAddCartText.setEnabled(false);
			} else {
				actionBarAddCartText.setEnabled(true);
				selectAddCartText.setEnabled(true);
			}
		}
	}

	/**
	 * Updates the count label, the attribute line ("model / 数量:n", or just the count when the
	 * model is empty) and the total. The total is zero unless the price is positive.
	 */
	private void updateCountAndPrice() {
		countText.setText(String.valueOf(buyCount));
		String model = productDetail.getModel();
		attrItemView.setContent((TextUtils.isEmpty(model) ? "" : model + " / ") + "数量:" + buyCount);
		double totalMoney = 0;
		if (productPrice.getPrice() > 0) {
			totalMoney = buyCount * productPrice.getPrice();
		}
		if (totalMoney > 0) {
			actionBarPriceText.setText("￥" + decimalFormat.format(totalMoney));
			// Freight is 5.00 below a total of 69 and free from 69 on. At a price of 23.00, two
			// units make 46.00 with 5.00 freight, and three make 69.00 with none.
			if (totalMoney < 69) {
				freightText.setText("运费:￥5.00");
			} else {
				freightText.setText("运费:￥0.00");
			}
			freightText.setVisibility(View.VISIBLE);
		} else {
			actionBarPriceText.setText("---");
			freightText.setVisibility(View.GONE);
		}
	}
}
