/*
 * Builds an order-confirmation screen for either the selected cart items or one product passed in
 * the arguments, then posts the orders and hands the result to payment. Items are grouped by store
 * id: the storeIds list fixes row order for the adapter, and parallel maps keyed by store id hold
 * names, numbers, phones, pay and send types, freight and remarks, while prices are keyed by sku
 * id and deliverability by spu id. Loading runs as a chain: items, then prices, then coupons with
 * isAfterDelete true, then the coupon discount, and finally the address fragment is attached.
 * Address changes reload freight and deliverability. Every change ends in refreshTotals, which
 * recomputes the sums from those maps and couponDiscount.
 */
package com.belvonor.app.cart;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belvonor.app.cart.model.ModelCartPayType;
import com.belvonor.app.cart.model.ModelCartSendType;
import com.belvonor.app.cart.model.ModelCoupon;
import com.belvonor.app.cart.model.ModelPriceStock;
import com.belvonor.app.cart.model.ModelResult;
import com.belvonor.app.dialog.ConfirmListener;
import com.belvonor.app.dialog.DoubleButtonDialog;
import com.belvonor.app.pay.model.ModelPayData;
import com.belvonor.app.product.model.ModelAttrSku;
import com.belvonor.app.product.model.ModelFreight;
import com.belvonor.app.product.model.ModelSpu;
import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionHandler;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.MissionTask;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.app.tool.ResponseResult;
import com.belvonor.cart.db.CartDao;
import com.belvonor.cart.db.CartItem;
import com.belvonor.yitian.gogo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.LoadingFragment;
import obvara.consumer.store.model.Store;
import obvara.consumer.user.model.User;
import obvara.consumer.util.ImageLoader;
import obvara.consumer.util.ResponseCache;
import obvara.consumer.view.InnerListView;
import obvara.consumer.view.Notify;

public class ShoppingCartBuyFragment extends LoadingFragment {

	/**
	 * Set only when the arguments carry an "spu" entry; a non-null spu selects single-product mode
	 * and also keeps cart rows from being deleted after a successful order.
	 */
	private ModelSpu spu;
	private ModelAttrSku sku;
	private int buyCount;

	private InnerListView productListView;
	private LinearLayout ticketLayout;
	private TextView totalProductText;
	private TextView totalFreightText;
	private TextView totalDiscountText;
	private TextView totalMoneyText;
	private TextView confirmButton;
	private ScrollView scrollView;
	/**
	 * Store ids in first-seen order; adapter positions index this list, and every per-store map
	 * below uses these ids as keys.
	 */
	private List<String> storeIds;
	private HashMap<String, String> storeNames;
	private HashMap<String, String> storeNos;
	private HashMap<String, String> agencyPhones;
	/**
	 * Each store gets a default pay type and send type the first time it is seen, so lookups for
	 * any id in storeIds find an entry.
	 */
	private HashMap<String, ModelCartPayType> payTypes;
	/**
	 * Send type 1 is the case rendered with the pickup label and charged no freight by
	 * calculateFreight; any other type uses the store's entry in freights.
	 */
	private HashMap<String, ModelCartSendType> sendTypes;
	private HashMap<String, List<CartItem>> orderItemsByStore;
	/**
	 * Keyed by sku id, not store id; an sku with no entry or a non-positive price counts as zero
	 * in totals and blocks submission.
	 */
	private HashMap<String, ModelPriceStock> priceStocks;
	/**
	 * Keyed by store id and cleared at the start of every loadFreights, so a store without an
	 * entry has either not been answered yet or had no priced items to quote.
	 */
	private HashMap<String, ModelFreight> freights;
	private HashMap<String, String> remarks;
	/**
	 * Keyed by spu id and only ever merged into; an spu missing from the map is treated as
	 * deliverable.
	 */
	private HashMap<String, Boolean> distributionSupport;
	private CartAdapter cartAdapter;

	private CartAddressFragment addressFragment;

	private double totalPrice = 0D;
	private double totalFreight = 0D;
	/**
	 * Whole-order coupon amount, subtracted once from the grand total in refreshTotals rather than
	 * from any single store.
	 */
	private double couponDiscount = 0D;

	private boolean fromInstallment;

	/**
	 * Filled from the add-order response and read by onOrderSuccess to build the payment data.
	 */
	private List<ModelResult> orderResults = new ArrayList<>();

	private int payment = 0;
	private String extra = "";

	/**
	 * JSON array string built by loadCoupons and passed to the coupon picker so it can offer
	 * coupons for the same stores and amounts.
	 */
	private String attribute = "";
	/**
	 * Ids of the chosen coupons joined with "_"; an empty value means no coupon, and the discount
	 * is then zero.
	 */
	private String couponId = "";
	/**
	 * Companion list to couponId, joined the same way; it is the value sent as discountIds when
	 * the order is posted.
	 */
	private String orderCouponId = "";
	private boolean superposable = true;

	private String commission = "";

	/**
	 * Total quantity across all items, reset and re-summed on every postOrder and passed to
	 * payment as the item count.
	 */
	private int orderCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initData must run before findViews, because initViews sets the adapter created there on
		// the list view.
		setContentView(R.layout.fragment_shopping_cart_buy);
		initData();
		findViews();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result of the coupon picker opened from the ticket layout with request code 18; result
		// code 19 carries the chosen coupons.
		if (requestCode == 18 && resultCode == 19) {
			// 选择优惠券
			couponId = data.getStringExtra("couponId");
			orderCouponId = data.getStringExtra("orderCouponId");
			superposable = data.getBooleanExtra("superposable", true);
			// Clearing the coupon needs no server call, so the discount is zeroed locally;
			// otherwise the discount is requested with isAfterDelete false so the totals refresh
			// once it arrives.
			if (TextUtils.isEmpty(couponId)) {
				couponDiscount = 0;
				refreshTotals();
			} else {
				try {
					calculateCouponDiscount(false);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void initData() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			try {
				// Product fields are read only when "spu" is present. A JSONException is only
				// printed, so if the spu JSON fails to parse, spu stays null and the cart path is
				// used.
				if (bundle.containsKey("spu")) {
					fromInstallment = bundle.getBoolean("fromFqzq");
					payment = bundle.getInt("payment");
					extra = bundle.getString("extra");
					spu = new ModelSpu(new JSONObject(bundle.getString("spu")));
					sku = new ModelAttrSku(new JSONObject(bundle.getString("sku")));
					buyCount = bundle.getInt("buyCount");
				}
				if (bundle.containsKey("commission")) {
					commission = bundle.getString("commission");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Publishes the commission string through ResponseCache under a fixed key; it is an empty
		// string when the arguments carry none.
		ResponseCache.put("hello,com", String.valueOf(commission));
		orderItemsByStore = new HashMap<>();
		storeIds = new ArrayList<>();
		storeNames = new HashMap<>();
		storeNos = new HashMap<>();
		agencyPhones = new HashMap<>();
		payTypes = new HashMap<>();
		sendTypes = new HashMap<>();
		priceStocks = new HashMap<>();
		freights = new HashMap<>();
		remarks = new HashMap<>();
		distributionSupport = new HashMap<>();
		cartAdapter = new CartAdapter();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// A null spu means the items come from the cart database; otherwise a single synthetic
		// item is built from spu, sku and buyCount.
		if (spu == null) {
			loadCartItems();
		} else {
			loadSingleProduct();
		}
		scrollView.smoothScrollTo(0, 0);
	}

	@Override
	protected void findViews() {
		productListView = (InnerListView) contentView.findViewById(R.id.shopping_cart_buy_product);
		ticketLayout = (LinearLayout) contentView.findViewById(R.id.shopping_cart_total_ticket_layout);
		totalProductText = (TextView) contentView.findViewById(R.id.shopping_cart_total_product);
		totalFreightText = (TextView) contentView.findViewById(R.id.shopping_cart_total_freight);
		totalDiscountText = (TextView) contentView.findViewById(R.id.shopping_cart_total_discount);
		totalMoneyText = (TextView) contentView.findViewById(R.id.shopping_cart_buy_total_money);
		confirmButton = (TextView) contentView.findViewById(R.id.shopping_cart_buy_confirm);
		scrollView = (ScrollView) contentView.findViewById(R.id.shopping_cart_buy_scrollview);
		initViews();
		registerViews();
	}

	@Override
	protected void initViews() {
		addressFragment = CartAddressFragment.newInstance();
		// Any address change invalidates freight and deliverability, since both requests send the
		// address area id.
		addressFragment.setAddressListener(new CartAddressFragment.AddressChangeListener() {
			@Override
			public void onAddressChanged() {
				loadFreights();
				loadDistribution();
			}
		});
		productListView.setAdapter(cartAdapter);
	}

	@Override
	protected void registerViews() {
		// Passes the current coupon state so the picker can show the present choice; request code
		// 18 must match the check in onActivityResult.
		ticketLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				b.putString("attribute", attribute);
				b.putString("couponId", couponId);
				b.putString("orderCouponId", orderCouponId);
				b.putBoolean("superposable", superposable);
				jumpForResult(CartCouponFragment.class.getName(), "使用优惠券", b, 18);
			}
		});
		// JSONException from the submit checks is only printed, so a malformed stored product
		// silently does nothing.
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					submitOrder();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Caches the views of one store row; one holder is created per inflated row and reused through
	 * the view tag.
	 */
	class StoreViewHolder {
		private TextView storeName;
		private ImageView callView;
		private LinearLayout productList;
		private LinearLayout sendTypeLayout;
		private TextView sendTypeText;
		private EditText remarkEdit;

		public StoreViewHolder(View view) {
			storeName = (TextView) view.findViewById(R.id.item_cart_buy_store_name);
			callView = (ImageView) view.findViewById(R.id.item_cart_buy_store_call);
			productList = (LinearLayout) view.findViewById(R.id.item_cart_buy_store_list);
			sendTypeLayout = (LinearLayout) view.findViewById(R.id.item_cart_buy_store_send_type_layout);
			sendTypeText = (TextView) view.findViewById(R.id.item_cart_buy_store_send_type);
			remarkEdit = (EditText) view.findViewById(R.id.item_cart_buy_store_remark);
		}
	}

	/**
	 * Holds the views of one product line; a new one is made for every product view because
	 * product lines are rebuilt on each bind.
	 */
	class ProductViewHolder {
		private ImageView image;
		private TextView disableView;
		private TextView nameView;
		private TextView attrView;
		private TextView priceView;
		private TextView deleteView;

		public ProductViewHolder(View view) {
			image = (ImageView) view.findViewById(R.id.item_order_product_image);
			disableView = (TextView) view.findViewById(R.id.item_order_product_disable);
			nameView = (TextView) view.findViewById(R.id.item_order_product_name);
			attrView = (TextView) view.findViewById(R.id.item_order_product_attr);
			priceView = (TextView) view.findViewById(R.id.item_order_product_price);
			deleteView = (TextView) view.findViewById(R.id.item_order_product_delete);
		}
	}

	/**
	 * One row per store id. getItem returns the store id, and each row rebuilds its product lines
	 * from orderItemsByStore on every bind.
	 */
	class CartAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return storeIds.size();
		}

		@Override
		public Object getItem(int position) {
			return storeIds.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			StoreViewHolder holder;
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.item_shopping_cart_buy_store, null);
				holder = new StoreViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (StoreViewHolder) convertView.getTag();
			}
			final String storeId = storeIds.get(position);
			// 标题
			holder.storeName.setText(storeNames.get(storeIds.get(position)));
			final String agencyPhone = agencyPhones.get(storeId);
			holder.callView.setVisibility(TextUtils.isEmpty(agencyPhone) ? View.GONE : View.VISIBLE);
			// 商品列表
			List<CartItem> items = orderItemsByStore.get(storeIds.get(position));
			// A recycled row still holds the previous store's product views, so they are removed
			// before the current store's items are added.
			holder.productList.removeAllViews();
			for (int i = 0; i < items.size(); i++) {
				holder.productList.addView(createProductView(storeId, i));
			}
			// 配送方式
			if (sendTypes.get(storeId).getType() == 1) {
				holder.sendTypeText.setText("门店自提");
			} else {
				double freight = 0;
				if (freights.containsKey(storeId)) {
					freight = freights.get(storeId).getMoney();
				}
				holder.sendTypeText.setText("快递" + decimalFormat.format(freight) + "元");
			}

			View.OnClickListener clickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.item_cart_buy_store_call:
						callStore(storeId);
						break;
					case R.id.item_cart_buy_store_send_type_layout:
						showSendTypeDialog(storeId);
						break;
					default:
						break;
					}
				}
			};

			holder.callView.setOnClickListener(clickListener);
			holder.sendTypeLayout.setOnClickListener(clickListener);
			// Keeps the remarks map current as the user types, so postOrder reads the text from
			// the map rather than from the views.
			bindRemarkWatcher(storeId, holder.remarkEdit);
			return convertView;
		}

	}

	/**
	 * 加载购物车商品列表
	 */
	private void loadCartItems() {
		// Takes the selected items of sku type 1 and groups them by agency id in first-seen order.
		// For example, items A from s1, B from s2 and C from s1 give storeIds [s1, s2], with s1
		// holding [A, C].
		List<CartItem> cartItems = CartDao.getInstance().getSelectedBySkuType(1);
		for (int i = 0; i < cartItems.size(); i++) {
			CartItem cartItem = cartItems.get(i);
			// The first item of a store creates that store's entries in every per-store map; later
			// items of the same store are only appended to its list.
			if (!orderItemsByStore.containsKey(cartItem.getAgencyId())) {
				storeIds.add(cartItem.getAgencyId());
				orderItemsByStore.put(cartItem.getAgencyId(), new ArrayList<CartItem>());
				storeNames.put(cartItem.getAgencyId(), cartItem.getAgencyName());
				storeNos.put(cartItem.getAgencyId(), cartItem.getAgencyNumber());
				agencyPhones.put(cartItem.getAgencyId(), getAgencyPhone(cartItem));
				payTypes.put(cartItem.getAgencyId(), new ModelCartPayType());
				sendTypes.put(cartItem.getAgencyId(), new ModelCartSendType());
			}
			orderItemsByStore.get(cartItem.getAgencyId()).add(cartItem);
		}
		cartAdapter.notifyDataSetChanged();
		// The rows are drawn before prices are known, so price labels show "---" until loadPrices
		// repopulates the list.
		loadPrices();
	}

	/**
	 * 加载单个商品
	 */
	private void loadSingleProduct() {
		// Builds an in-memory CartItem from the passed spu and sku; it is never written to CartDao
		// here, which is why postOrder skips the cart delete in this mode.
		CartItem cartItem = new CartItem();
		cartItem.setSelected(true);
		cartItem.setBuyCount(buyCount);
		cartItem.setSkuType(spu.getCommodityType());
		cartItem.setAgencyId(spu.getAgencyId());
		cartItem.setAgencyNumber(spu.getAgencyNo());
		cartItem.setAgencyName(spu.getAgencyName());
		cartItem.setSpuId(spu.getSpuId());
		cartItem.setSpuObject(spu.getJsonObject().toString());
		cartItem.setSkuId(sku.getSkuId());
		cartItem.setSkuObject(sku.getJsonObject().toString());
		if (!orderItemsByStore.containsKey(cartItem.getAgencyId())) {
			storeIds.add(cartItem.getAgencyId());
			orderItemsByStore.put(cartItem.getAgencyId(), new ArrayList<CartItem>());
			storeNames.put(cartItem.getAgencyId(), cartItem.getAgencyName());
			storeNos.put(cartItem.getAgencyId(), cartItem.getAgencyNumber());
			agencyPhones.put(cartItem.getAgencyId(), getAgencyPhone(cartItem));
			payTypes.put(cartItem.getAgencyId(), new ModelCartPayType());
			sendTypes.put(cartItem.getAgencyId(), new ModelCartSendType());
		}
		orderItemsByStore.get(cartItem.getAgencyId()).add(cartItem);
		cartAdapter.notifyDataSetChanged();
		loadPrices();
	}

	/**
	 * Reads the phone from the item's stored spu JSON and returns an empty string if that JSON
	 * cannot be parsed.
	 */
	private String getAgencyPhone(CartItem cartItem) {
		String agencyPhone = "";
		try {
			agencyPhone = new ModelSpu(new JSONObject(cartItem.getSpuObject())).getAgencyPhone();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return agencyPhone;
	}

	/**
	 * 计算单个商项总价
	 */
	private double calculateProductTotal(String storeId) {
		// Sums price times quantity over selected items that have a positive price. For example,
		// an item at 12.5 × 2 plus an item at 3 × 1 gives 28.0; an item with no price entry adds
		// nothing.
		double total = 0F;
		List<CartItem> cartItems = orderItemsByStore.get(storeId);
		for (int i = 0; i < cartItems.size(); i++) {
			CartItem cartItem = cartItems.get(i);
			if (cartItem.isSelected()) {
				double price = 0;
				if (priceStocks.containsKey(cartItem.getSkuId())) {
					price = priceStocks.get(cartItem.getSkuId()).getPrice();
				}
				if (price > 0) {
					total = total + (price * cartItem.getBuyCount());
				}
			}
		}
		return total;
	}

	/**
	 * Zero for send type 1 or when no freight has been loaded for the store; otherwise the loaded
	 * freight amount.
	 */
	private double calculateFreight(String storeId) {
		double freight = 0;
		if (sendTypes.get(storeId).getType() != 1) {
			if (freights.containsKey(storeId)) {
				freight = freights.get(storeId).getMoney();
			}
		}
		return freight;
	}

	/**
	 * 刷新总价
	 */
	private void refreshTotals() {
		// Recomputes both sums from scratch so repeated calls never accumulate. For example,
		// products 28, freight 6 and discount 5 show a payable amount of 29, with each part shown
		// on its own line.
		totalPrice = 0F;
		totalFreight = 0F;
		for (int i = 0; i < storeIds.size(); i++) {
			String storeId = storeIds.get(i);
			totalPrice = totalPrice + calculateProductTotal(storeId);
			totalFreight = totalFreight + calculateFreight(storeId);
		}
		totalMoneyText.setText("￥" + decimalFormat.format(totalPrice + totalFreight - couponDiscount));
		totalProductText.setText("￥" + decimalFormat.format(totalPrice) + "元");
		totalFreightText.setText("￥" + decimalFormat.format(totalFreight) + "元");
		totalDiscountText.setText("-￥" + decimalFormat.format(couponDiscount) + "元");
	}

	/**
	 * 提交订单
	 */
	private void submitOrder() throws JSONException {
		// A missing area id means no address is chosen; freight and deliverability were queried
		// with that id, so nothing further is checked.
		if (TextUtils.isEmpty(addressFragment.getAddress().getAreaId())) {
			Notify.show("收货地址为空");
		} else {
			boolean unsupportedDistribution = false;
			for (int i = 0; i < storeIds.size(); i++) {
				String storeId = storeIds.get(i);
				// If any store lacks a freight entry, the screen is closed instead of letting the
				// user retry on this page.
				if (!freights.containsKey(storeId)) {
					Notify.show("查询运费失败，请重试");
					getActivity().finish();
					return;
				}
				List<CartItem> cartItems = orderItemsByStore.get(storeId);
				for (CartItem item : cartItems) {
					ModelSpu spu = new ModelSpu(new JSONObject(item.getSpuObject()));
					// Once any spu is marked undeliverable the flag stays true; spus not present
					// in the map do not affect it.
					if (!unsupportedDistribution) {
						if (distributionSupport.containsKey(spu.getSpuId())) {
							unsupportedDistribution = !distributionSupport.get(spu.getSpuId());
						}
					}
					// Checks run in a fixed order, and the first failure shows its message and
					// stops the submit: price known, price above zero, stock above zero, then
					// quantity within stock. For example, stock 3 with quantity 5 reports that
					// only 3 are left.
					if (priceStocks.containsKey(item.getSkuId())) {
						ModelPriceStock ps = priceStocks.get(item.getSkuId());
						if (ps.getPrice() > 0) {
							if (ps.getStock() > 0) {
								if (item.getBuyCount() > ps.getStock()) {
									Notify.show("商品“" + spu.getCommodityName() + "”" + "库存不足，仅剩" + ps.getStock() + "件");
									return;
								}
							} else {
								Notify.show("商品“" + spu.getCommodityName() + "”" + "无货，暂不能购买");
								return;
							}
						} else {
							Notify.show("商品“" + spu.getCommodityName() + "”" + "价格异常，暂不能购买");
							return;
						}
					} else {
						Notify.show("商品“" + spu.getCommodityName() + "”" + "价格查询失败，暂不能购买");
						return;
					}
				}
			}
			// Undeliverable items do not block the order. The dialog lets the user go on, and only
			// onConfirm posts; onCancel leaves the screen as it is.
			if (unsupportedDistribution) {
				DoubleButtonDialog doubleButtonDialog = DoubleButtonDialog.newInstance("商品已超出配送范围，请联系商家确认后再下单", "联系商家", "继续下单");
				doubleButtonDialog.setListener(new ConfirmListener() {
					@Override
					public void onConfirm() {
						postOrder();
					}

					@Override
					public void onCancel() {

					}
				});
				doubleButtonDialog.show(getFragmentManager(), null);
			} else {
				postOrder();
			}
		}
	}

	/**
	 * ACTION_CALL places the call directly with the store phone as a tel: URI, which on Android
	 * requires the CALL_PHONE permission.
	 */
	private void callStore(String storeId) {
		String storePhone = agencyPhones.get(storeId);
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_CALL);
		intent.setData(Uri.parse("tel:" + storePhone));
		startActivity(intent);
	}

	/**
	 * 选择配送方式
	 */
	private void showSendTypeDialog(final String storeId) {
		// The flag comes from the loaded freight and defaults to false when freight for the store
		// is unknown; it is passed to the dialog together with the current pay and send types.
		boolean configurationFile = false;
		if (freights.containsKey(storeId)) {
			configurationFile = freights.get(storeId).isConfigurationFile();
		}
		SendPayDialog dialog = SendPayDialog.newInstance(payTypes.get(storeId), sendTypes.get(storeId), configurationFile);
		dialog.setConfirmListener(new SendPayDialog.OnSendPayConfirmListener() {
			@Override
			public void onConfirm(ModelCartPayType payType, ModelCartSendType sendType) {
				// The chosen types replace the store's entries. The rows redraw to show the new
				// send label, and the totals change because a type-1 choice drops freight.
				payTypes.put(storeId, payType);
				sendTypes.put(storeId, sendType);
				cartAdapter.notifyDataSetChanged();
				refreshTotals();
			}
		});
		dialog.show(getFragmentManager(), null);
	}

	private void bindRemarkWatcher(final String storeId, final EditText editText) {
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Stores the full text after every edit, so an emptied field leaves an empty
				// string rather than removing the key.
				remarks.put(storeId, s.toString());
			}
		});
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Places the cursor at the end of any existing remark when the field gains
					// focus.
					editText.setSelection(editText.length());
				}
			}
		});
	}

	/**
	 * 订单项目View
	 */
	private View createProductView(final String storeId, final int index) {
		// Index is a position in the store's item list at the time this view was built; the delete
		// button captures the same index.
		final CartItem cartItem = orderItemsByStore.get(storeId).get(index);
		View view = layoutInflater.inflate(R.layout.item_order_detail_product, null);
		ProductViewHolder holder = new ProductViewHolder(view);
		try {
			ModelSpu spu = new ModelSpu(new JSONObject(cartItem.getSpuObject()));
			ModelAttrSku attrSku = new ModelAttrSku(new JSONObject(cartItem.getSkuObject()));
			String name = spu.getCommodityName();
			String attr = attrSku.getValueNames();
			String image = attrSku.getImage();
			ImageLoader.loadImage(getActivity(), getSmallImageUrl(image), holder.image);
			holder.nameView.setText(name);
			holder.attrView.setText(attr + " ×" + cartItem.getBuyCount());
			double price = 0;
			if (priceStocks.containsKey(cartItem.getSkuId())) {
				price = priceStocks.get(cartItem.getSkuId()).getPrice();
			}
			// A missing or non-positive price shows "---", matching the items that
			// calculateProductTotal leaves out.
			if (price > 0) {
				holder.priceView.setText("￥" + decimalFormat.format(price));
			} else {
				holder.priceView.setText("---");
			}
			// Undeliverable products show the disable label and a delete button; deliverable or
			// not-yet-checked products hide both.
			boolean distribution = true;
			if (distributionSupport.containsKey(spu.getSpuId())) {
				distribution = distributionSupport.get(spu.getSpuId());
			}
			if (distribution) {
				holder.disableView.setVisibility(View.GONE);
				holder.deleteView.setVisibility(View.GONE);
			} else {
				holder.disableView.setVisibility(View.VISIBLE);
				holder.deleteView.setVisibility(View.VISIBLE);
			}

			holder.deleteView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmDeleteProduct(storeId, index);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return view;
	}

	/**
	 * 确认删除单个商品
	 */
	private void confirmDeleteProduct(final String storeId, final int index) {
		DoubleButtonDialog doubleButtonDialog = DoubleButtonDialog.newInstance("是否删除？");
		doubleButtonDialog.setListener(new ConfirmListener() {
			@Override
			public void onConfirm() {
				// Removing a store's last item also drops its id from storeIds, so later loops
				// skip it; when no store remains, the screen closes before any reload.
				orderItemsByStore.get(storeId).remove(index);
				if (orderItemsByStore.get(storeId).isEmpty()) {
					storeIds.remove(storeId);
					if (storeIds.isEmpty()) {
						getActivity().finish();
						return;
					}
				}
				cartAdapter.notifyDataSetChanged();
				// Freight and coupons depend on the remaining items, so both are requested again.
				// Passing false makes the coupon chain end in refreshTotals instead of
				// re-attaching the address fragment.
				loadFreights();
				loadCoupons(false);
			}

			@Override
			public void onCancel() {

			}
		});
		doubleButtonDialog.show(getFragmentManager(), null);
	}

	/**
	 * 提交订单
	 */
	private void postOrder() {
		orderCount = 0;
		// Collects every sku id that is posted, so that exactly those rows can be removed from the
		// cart when the order succeeds.
		final List<String> skuIds = new ArrayList<>();
		RequestParams params = new RequestParams();
		params.setUrl("http://api.mall.example/hapi/order/orderManage/action/addOrder");
		params.addParam("customerAccount", User.getUser().getUseraccount());
		params.addParam("customerName", addressFragment.getAddress().getPersonName());
		params.addParam("phone", addressFragment.getAddress().getPhone());
		params.addParam("discountIds", orderCouponId);
		params.addParam("machineCode", "1");
		try {
			JSONArray orders = new JSONArray();
			final int storeCount = storeIds.size();
			for (int i = 0; i < storeCount; i++) {
				String storeId = storeIds.get(i);
				List<CartItem> cartItems = orderItemsByStore.get(storeId);
				// One order object per store. Its totalAmount and payAmount are both product total
				// plus freight; the coupon discount is not subtracted per store and reaches the
				// server only through discountIds.
				JSONObject orderObject = new JSONObject();
				orderObject.put("salesId", Store.getStore().getStoreId());
				orderObject.put("posName", Store.getStore().getStoreName());
				orderObject.put("serviceId", storeId);
				orderObject.put("serviceName", storeNames.get(storeId));
				orderObject.put("addressIds", "");
				orderObject.put("addressId", addressFragment.getAddress().getAreaId());
				orderObject.put("address", addressFragment.getAddress().getAreaAddress() + addressFragment.getAddress().getDetailedAddress());
				orderObject.put("discountAmount", "");
				double freight = calculateFreight(storeId);
				double productTotal = calculateProductTotal(storeId);
				orderObject.put("freight", decimalFormat.format(freight));
				orderObject.put("totalAmount", decimalFormat.format(productTotal + freight));
				// 支付金额
				orderObject.put("payAmount", decimalFormat.format(freight + productTotal));
				orderObject.put("paymentType", payTypes.get(storeId).getType());
				orderObject.put("deliveryType", sendTypes.get(storeId).getType());
				orderObject.put("remarks", remarks.containsKey(storeId) ? remarks.get(storeId) : "");
				JSONArray orderItems = new JSONArray();
				int cartItemsCount = cartItems.size();
				for (int j = 0; j < cartItemsCount; j++) {
					CartItem cartItem = cartItems.get(j);
					JSONObject itemObject = new JSONObject();
					ModelSpu spu = new ModelSpu(new JSONObject(cartItem.getSpuObject()));
					ModelAttrSku attrSku = new ModelAttrSku(new JSONObject(cartItem.getSkuObject()));
					skuIds.add(attrSku.getSkuId());
					itemObject.put("img", attrSku.getImage());
					itemObject.put("promotionType", attrSku.getPromotionType());
					itemObject.put("name", spu.getCommodityName());
					itemObject.put("attr", attrSku.getValueNames());
					itemObject.put("commedityQuantity", cartItem.getBuyCount());
					orderCount = orderCount + cartItem.getBuyCount();
					// Reads the price map directly; submitOrder has already verified that every
					// item has a price entry before postOrder can run.
					itemObject.put("salesPrice", decimalFormat.format(priceStocks.get(attrSku.getSkuId()).getPrice()));
					itemObject.put("spuId", spu.getSpuId());
					itemObject.put("skuId", attrSku.getSkuId());
					itemObject.put("classValueId", spu.getClassId());
					itemObject.put("cityType", spu.getCommodityType());
					// Commission is attached to every item only when one was passed in the
					// arguments.
					if (!TextUtils.isEmpty(commission)) {
						itemObject.put("commission", commission);
					}
					orderItems.put(itemObject);

				}
				orderObject.put("orderItem", orderItems);
				orders.put(orderObject);
			}
			params.addParam("orders", orders.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpClient.request(getActivity(), params, new RequestCallback() {
			@Override
			protected void onStart() {
				showLoading();
			}

			@Override
			protected void onFail(MissionMessage missionMessage) {
				Notify.show("下单失败");
			}

			@Override
			protected void onSuccess(RequestMessage requestMessage) {
				// Only a parsed success response with results leads to payment. A server refusal
				// shows the server's message, and every other path, including an empty body or bad
				// JSON, shows the generic failure message.
				if (!TextUtils.isEmpty(requestMessage.getResult())) {
					try {
						ResponseResult result = new ResponseResult(new JSONObject(requestMessage.getResult()));
						if (result.isSuccess()) {
							for (int i = 0; i < result.getDataList().length(); i++) {
								orderResults.add(new ModelResult(result.getDataList().optJSONObject(i)));
							}
							Notify.show("下单成功");
							// 单件商品不需要删除购物车数据
							if (spu == null) {
								CartDao.getInstance().deleteBySkuIds(skuIds);
							}
							onOrderSuccess();
							return;
						} else {
							Notify.show(result.getMessage());
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Notify.show("下单失败");
			}

			@Override
			protected void onFinish() {
				hideLoading();
			}
		});
	}

	/**
	 * Groups the returned order numbers by order type and sums their pay amounts. For example,
	 * type 1 with [A, B] and type 2 with [C] give orderNumberAndTypes {"1":"A,B","2":"C"} and a
	 * detail string listing A, B and C; the order of the types follows HashMap iteration.
	 */
	private void onOrderSuccess() {
		StringBuilder orderNumbers = new StringBuilder();
		HashMap<Integer, List<String>> numbersByTypes = new HashMap<>();
		double totalAmount = 0;
		for (int i = 0; i < orderResults.size(); i++) {
			int orderType = orderResults.get(i).getOrderType();
			if (!numbersByTypes.containsKey(orderType)) {
				numbersByTypes.put(orderType, new ArrayList<String>());
			}
			numbersByTypes.get(orderType).add(orderResults.get(i).getOrderNumber());
			totalAmount = totalAmount + orderResults.get(i).getPayAmount();
		}
		JSONObject orderNumberAndTypes = new JSONObject();
		try {
			Set<Integer> keys = numbersByTypes.keySet();
			for (int orderType : keys) {
				List<String> n = numbersByTypes.get(orderType);
				// 订单号
				StringBuilder builderNumbers = new StringBuilder();
				for (int i = 0; i < n.size(); i++) {
					if (builderNumbers.length() > 0) {
						builderNumbers.append(",");
					}
					builderNumbers.append(n.get(i));
				}
				if (orderNumbers.length() > 0) {
					orderNumbers.append(",");
				}
				orderNumbers.append(builderNumbers.toString());
				orderNumberAndTypes.put(String.valueOf(orderType), builderNumbers.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ModelPayData payData = new ModelPayData();
		payData.setNumber(orderCount);
		payData.setPayment(payment);
		payData.setExtra(extra);
		payData.setPayDetail("支付订单 " + orderNumbers.toString());
		payData.setTotalMoney(totalAmount);
		payData.setOrderNumberAndTypes(orderNumberAndTypes.toString());
		// Starts payment with the grouped numbers and total, then closes this screen whether or
		// not payment has finished.
		payMoney(payData, true, fromInstallment);
		getActivity().finish();
	}

	/**
	 * 查询商品最新售价和库存
	 */
	private void loadPrices() {
		// Requests current prices and stock for all items as one comma-joined sku list; items of
		// the store whose id equals the fixed literal are left out and keep no price.
		RequestParams params = new RequestParams();
		params.setUrl("http://api.mall.example/hapi/product/productManage/commodity/findCommodityPriceAndNumber");
		String skuIds = "";
		for (int i = 0; i < storeIds.size(); i++) {
			String storeId = storeIds.get(i);
			if (storeId.equals("云商城")) {
				continue;
			}
			List<CartItem> items = orderItemsByStore.get(storeId);
			for (int j = 0; j < items.size(); j++) {
				if (!TextUtils.isEmpty(skuIds)) {
					skuIds = skuIds + ",";
				}
				skuIds = skuIds + items.get(j).getSkuId();
			}
		}
		// With no skus to query, the totals are refreshed at once and the coupon step is not
		// started.
		if (TextUtils.isEmpty(skuIds)) {
			refreshTotals();
		} else {
			params.addParam("skuId", skuIds);
			params.addParam("spId", Store.getStore().getStoreId());
			params.addParam("clientType", "1");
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
						try {
							ResponseResult result = new ResponseResult(new JSONObject(requestMessage.getResult()));
							if (result.isSuccess()) {
								for (int i = 0; i < result.getDataList().length(); i++) {
									ModelPriceStock priceStock = new ModelPriceStock(result.getDataList().optJSONObject(i));
									priceStocks.put(priceStock.getSkuId(), priceStock);
								}
								cartAdapter.notifyDataSetChanged();
								// True marks the initial load, so the coupon chain finishes by
								// attaching the address fragment instead of only refreshing
								// totals.
								loadCoupons(true);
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
	}

	/**
	 * 获取运费
	 */
	private void loadFreights() {
		// The map is cleared first, so stale freight from an earlier address cannot be used; each
		// store is then quoted by a synchronous request inside the background task.
		freights.clear();
		MissionTask<Boolean> missionTask = new MissionTask<Boolean>() {
			@Override
			protected Boolean compute() {
				for (int i = 0; i < storeIds.size(); i++) {
					final String storeId = storeIds.get(i);
					final RequestParams params = new RequestParams();
					params.setUrl("http://api.mall.example/hapi/order/orderManage/freightTemplate/calculationOfFreight");
					params.addParam("spid", storeId);
					params.addParam("areaid", addressFragment.getAddress().getAreaId());
					List<CartItem> items = orderItemsByStore.get(storeId);
					String productNumber = "";
					// Builds one "spuId_count_price" entry per priced item, joined by commas.
					// Items without a positive price are left out, and a store with none of them
					// gets no request and therefore no freight entry.
					for (int j = 0; j < items.size(); j++) {
						CartItem cartItem = items.get(j);
						double price = 0;
						if (priceStocks.containsKey(cartItem.getSkuId())) {
							price = priceStocks.get(cartItem.getSkuId()).getPrice();
						}
						if (price > 0) {
							if (!TextUtils.isEmpty(productNumber)) {
								productNumber = productNumber + ",";
							}
							productNumber = productNumber + cartItem.getSpuId();
							productNumber = productNumber + "_" + cartItem.getBuyCount();
							productNumber = productNumber + "_" + decimalFormat.format(price);
						}
					}
					if (!TextUtils.isEmpty(productNumber)) {
						params.addParam("productNumber", productNumber);
						String responseString = HttpClient.requestSync(params);
						if (!TextUtils.isEmpty(responseString)) {
							try {
								ResponseResult result = new ResponseResult(new JSONObject(responseString));
								if (result.isSuccess()) {
									for (int k = 0; k < result.getDataList().length(); k++) {
										ModelFreight freight = new ModelFreight(result.getDataList().optJSONObject(k));
										// The response may list several services; only the entry
										// whose service id matches the requested store is kept.
										if (freight.getServiceId().equals(storeId)) {
											freights.put(storeId, freight);
										}
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}
				return true;
			}
		};
		missionTask.setHandler(new MissionHandler<Boolean>() {
			@Override
			protected void startLoading() {
				showLoading();
			}

			@Override
			protected void handleResult(Boolean result) {

			}

			@Override
			protected void stopLoading() {
				// The UI refresh happens in stopLoading rather than in handleResult, so rows and
				// totals redraw after the task ends whatever its result.
				hideLoading();
				cartAdapter.notifyDataSetChanged();
				refreshTotals();
			}
		});
		HttpClient.execute(getActivity(), missionTask);
	}

	/**
	 * 查询配送范围内
	 */
	private void loadDistribution() {
		RequestParams params = new RequestParams();
		params.setUrl("http://api.mall.example/hapi/product/productManage/product/supportDistribution");
		params.addParam("reId", addressFragment.getAddress().getAreaId());
		String spuIds = "";
		// Collects distinct spu ids across all stores. Wrapping both sides in commas avoids
		// partial matches: with "12,3" already collected, id 2 is tested as ",2," against ",12,3,"
		// and is added.
		for (int i = 0, l = storeIds.size(); i < l; i++) {
			List<CartItem> orderItems = orderItemsByStore.get(storeIds.get(i));
			for (int j = 0, ll = orderItems.size(); j < ll; j++) {
				String id = orderItems.get(j).getSpuId();
				if (!("," + spuIds + ",").contains("," + id + ",")) {
					if (!TextUtils.isEmpty(spuIds)) {
						spuIds = spuIds + ",";
					}
					spuIds = spuIds + id;
				}
			}
		}
		params.addParam("spuId", spuIds);
		HttpClient.request(getActivity(), params, new RequestCallback() {
			@Override
			protected void onStart() {
			}

			@Override
			protected void onFail(MissionMessage missionMessage) {
			}

			@Override
			protected void onSuccess(RequestMessage requestMessage) {
				if (!TextUtils.isEmpty(requestMessage.getResult())) {
					try {
						ResponseResult result = new ResponseResult(new JSONObject(requestMessage.getResult()));
						if (result.isSuccess()) {
							JSONObject object = result.getDataMap();
							for (Iterator<String> iterator = object.keys(); iterator.hasNext(); ) {
								String key = iterator.next();
								// Each key of the data map is an spu id mapped to whether it can
								// be delivered to the chosen area; existing entries are
								// overwritten and none are removed.
								distributionSupport.put(key, object.getBoolean(key));
							}
							cartAdapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			protected void onFinish() {
			}
		});
	}

	/**
	 * 查询可用优惠券
	 */
	private void loadCoupons(final boolean isAfterDelete) {
		// The coupon choice is reset before the query, so totals never keep a discount that was
		// computed for a different set of items.
		couponId = "";
		orderCouponId = "";
		couponDiscount = 0;
		RequestParams params = new RequestParams();
		params.setUrl("http://api.mall.example/hapi/promotion/couponManage/coupon/findAllcoupon");
		params.addParam("spId", Store.getStore().getStoreId());
		params.addParam("memberId", User.getUser().getId());
		JSONArray attributes = new JSONArray();
		for (int i = 0; i < storeIds.size(); i++) {
			String couponAttribute = "";
			// Each store contributes "storeId_productTotal_sku1,sku2_type", where the type is read
			// from the first item's spu. The store's list is not empty here because stores whose
			// last item was deleted have left storeIds.
			couponAttribute = couponAttribute + storeIds.get(i);
			couponAttribute = couponAttribute + "_" + decimalFormat.format(calculateProductTotal(storeIds.get(i)));
			couponAttribute = couponAttribute + "_";
			List<CartItem> items = orderItemsByStore.get(storeIds.get(i));
			for (int j = 0; j < items.size(); j++) {
				if (j > 0) {
					couponAttribute = couponAttribute + ",";
				}
				couponAttribute = couponAttribute + items.get(j).getSkuId();
			}
			try {
				ModelSpu spu = new ModelSpu(new JSONObject(items.get(0).getSpuObject()));
				couponAttribute = couponAttribute + "_" + spu.getCommodityType();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			attributes.put(couponAttribute);
		}
		attribute = attributes.toString();
		params.addParam("attribute", attribute);
		HttpClient.request(getActivity(), params, new RequestCallback() {
			@Override
			protected void onStart() {
				showLoading();
			}

			@Override
			protected void onFail(MissionMessage missionMessage) {
				// On failure the chain still ends: the initial load attaches the address fragment,
				// and any other call refreshes the totals.
				if (isAfterDelete) {
					getFragmentManager().beginTransaction().replace(R.id.shopping_cart_buy_address, addressFragment).commit();
				} else {
					refreshTotals();
				}

			}

			@Override
			protected void onSuccess(RequestMessage requestMessage) {
				if (!TextUtils.isEmpty(requestMessage.getResult())) {
					try {
						ResponseResult result = new ResponseResult(new JSONObject(requestMessage.getResult()));
						if (result.isSuccess()) {
							int count = result.getDataList().length();
							if (count > 0) {
								List<String> overlapedCouponIds = new ArrayList<>();
								ModelCoupon defaultCoupon = null;
								for (int i = 0; i < count; i++) {
									ModelCoupon coupon = new ModelCoupon(result.getDataList().optJSONObject(i));
									// Only usable coupons count. Every usable coupon that can be
									// combined is added once, joined by "_"; the first usable
									// coupon is used alone only when none can be combined. For
									// example, usable X (not combinable), Y and Z (combinable)
									// give "Y_Z".
									if (coupon.getIsUse() == 1) {
										if (defaultCoupon == null) {
											defaultCoupon = coupon;
										}
										if (coupon.getIsOverlap() == 1) {
											String id = coupon.getId();
											if (!overlapedCouponIds.contains(id)) {
												overlapedCouponIds.add(id);
												if (!TextUtils.isEmpty(couponId)) {
													couponId = couponId + "_";
													orderCouponId = orderCouponId + "_";
												}
												couponId = couponId + id;
												orderCouponId = orderCouponId + coupon.getCouponIdeal();
											}
										}
									}
								}
								if (TextUtils.isEmpty(couponId) && defaultCoupon != null) {
									couponId = defaultCoupon.getId();
									orderCouponId = defaultCoupon.getCouponIdeal();
								}
								if (!TextUtils.isEmpty(couponId)) {
									// Returning here skips the fallback below, because
									// calculateCouponDiscount finishes the chain itself, including
									// the address attachment in the initial-load case.
									calculateCouponDiscount(isAfterDelete);
									return;
								}
							}
							// Reached when no coupon applies; the chain ends the same way as in
							// onFail.
							if (isAfterDelete) {
								getFragmentManager().beginTransaction().replace(R.id.shopping_cart_buy_address, addressFragment).commit();
							} else {
								refreshTotals();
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
	 * 计算优惠金额
	 */
	private void calculateCouponDiscount(final boolean isAfterDelete) throws JSONException {
		RequestParams params = new RequestParams();
		params.setUrl("http://api.mall.example/hapi/promotion/couponManage/coupon/countAmountByCoupon");
		// Sends each store's id, its unformatted product total and the sku, class and type of each
		// item, so the server can compute the discount for the chosen couponId.
		JSONArray spIdTotalMoney = new JSONArray();
		for (int i = 0; i < storeIds.size(); i++) {
			JSONObject object = new JSONObject();
			String spid = storeIds.get(i);
			object.put("spId", spid);
			object.put("totalMoney", calculateProductTotal(spid));
			Iterator<CartItem> iterator = orderItemsByStore.get(spid).iterator();
			JSONArray products = new JSONArray();
			while (iterator.hasNext()) {
				CartItem cartItem = iterator.next();
				JSONObject product = new JSONObject();
				product.put("skuId", cartItem.getSkuId());
				ModelSpu spu = new ModelSpu(new JSONObject(cartItem.getSpuObject()));
				product.put("classId", spu.getClassId());
				product.put("cityType", spu.getCommodityType());
				products.put(product);
			}
			object.put("product", products);
			spIdTotalMoney.put(object);
		}
		params.addParam("attribute", spIdTotalMoney.toString());
		params.addParam("couponId", couponId);
		params.addParam("salesId", Store.getStore().getStoreId());
		HttpClient.request(getActivity(), params, new RequestCallback() {
			@Override
			protected void onStart() {
				showLoading();
			}

			@Override
			protected void onFail(MissionMessage missionMessage) {
				// In the initial-load case totals are not refreshed here; the freight reload that
				// follows the address attachment refreshes them instead.
				if (!isAfterDelete) {
					couponDiscount = 0;
					refreshTotals();
				}
			}

			@Override
			protected void onSuccess(RequestMessage requestMessage) {
				if (!TextUtils.isEmpty(requestMessage.getResult())) {
					try {
						ResponseResult result = new ResponseResult(new JSONObject(requestMessage.getResult()));
						// The discount is carried in the response message. A missing message, a
						// failed result or a NaN value resets it to zero when totals are refreshed
						// here.
						if (result.isSuccess() && !TextUtils.isEmpty(result.getMessage())) {
							double discount = Double.parseDouble(result.getMessage());
							if (!Double.isNaN(discount)) {
								couponDiscount = discount;
								if (!isAfterDelete) {
									refreshTotals();
								}
							} else {
								if (!isAfterDelete) {
									couponDiscount = 0;
									refreshTotals();
								}
							}
						} else {
							if (!isAfterDelete) {
								couponDiscount = 0;
								refreshTotals();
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
				// For the initial load this is where the address fragment is finally placed into
				// its container, ending the loading chain.
				if (isAfterDelete) {
					getFragmentManager().beginTransaction().replace(R.id.shopping_cart_buy_address, addressFragment).commit();
				}
			}
		});
	}

}
