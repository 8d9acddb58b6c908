/*
 * Shows the locally stored cart grouped by agencyId and lets the user select, recount, delete and
 * re-spec items before writing the result back. Each time the fragment is shown, init() replaces
 * every map and initShoppingCart() rebuilds them from CartDao. A chain of requests then fills
 * price and stock data, stock states and prices for the "云商城" group, and coupon flags, and each
 * response redraws the list and calls countTotalMoney(). StoreAdapter binds one row per group and
 * one ProductAdapter per row, whose buttons call back into the select and count methods.
 * save(action) writes every item back in a background task, and the action code then picks a
 * reload, an order screen, closing the activity, or nothing.
 */
package com.belvonor.app.cart;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvonor.app.coupon.CouponCenterFragment;
import com.belvonor.app.cart.model.ModelPriceStock;
import com.belvonor.app.dialog.ConfirmListener;
import com.belvonor.app.dialog.DoubleButtonDialog;
import com.belvonor.app.main.MainActivity;
import com.belvonor.app.product.CountEditDialog;
import com.belvonor.app.product.model.ModelAttrSku;
import com.belvonor.app.product.model.ModelSpu;
import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionHandler;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.MissionTask;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.app.suning.SuningProductDetailFragment;
import com.belvonor.app.suning.model.TokenTool;
import com.belvonor.app.tool.ResponseResult;
import com.belvonor.cart.db.CartDao;
import com.belvonor.cart.db.CartItem;
import com.belvonor.yitian.gogo.R;
import obvara.consumer.base.KeyListener;
import obvara.consumer.base.LoadingFragment;
import obvara.consumer.util.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.store.model.Store;
import obvara.consumer.suning.model.ModelProductDetail;
import obvara.consumer.suning.model.ModelProductPrice;
import obvara.consumer.suning.model.ModelSuningAreas;
import obvara.consumer.suning.model.SuningManager;
import obvara.consumer.user.model.User;
import obvara.consumer.view.InnerListView;
import obvara.consumer.view.Notify;

/**
 * 购物车
 */
public class CartFragment extends LoadingFragment {

    private ImageView backButton;//返回
    private TextView editButton;//编辑、完成
    private ListView listView;//商品列表
    private LinearLayout countLayout;//合计布局
    private LinearLayout selectButton;//全选
    private ImageView selectImageView;//全选图标
    private TextView totalMoneyTextView;//合计
    private TextView buyButton;//结算
    private LinearLayout editLayout;//编辑布局
    private LinearLayout editSelectButton;//全选
    private ImageView editSelectImageView;//全选图标
    private TextView editSelectTv;// 全选文字
    private TextView deleteButton;//删除
    private RelativeLayout emptyLayout;//空购物车布局
    private LinearLayout listLayout;//商品列表布局
    private TextView goMainTv;//去逛逛
    private StoreAdapter storeAdapter;//门店适配器
    /**
     * Group ids in the order they first appear in CartDao.getAll(). Both adapters and every loop
     * walk this list, and each id in it needs entries in shoppingCartMap and cartSelectState,
     * because the code dereferences those lookups without null checks.
     */
    private List<String> stores;//门店列表
    private HashMap<String, String> storeNameMap;//门店名称
    /**
     * Group id to its items. ProductAdapter keeps the same list object, so a setBuyCount on an
     * item here shows in the row after notifyDataSetChanged().
     */
    private HashMap<String, List<CartItem>> shoppingCartMap;//购物车
    /**
     * Group id to skuId to selected flag. Every item starts unselected on each reload. Because the
     * inner key is the skuId, two items with the same skuId in one group share one flag.
     */
    private HashMap<String, HashMap<String, Boolean>> cartSelectState;//选中状态
    /**
     * skuId to price and stock for items that are not skuType 2, filled by getPriceAndStock(). A
     * missing entry is read as price 0 and stock 0 by the totals, addCount(), editCount() and
     * buy().
     */
    private HashMap<String, ModelPriceStock> priceStockHashMap;//价格库存
    /**
     * Holds true only for groups whose coupon array came back non-empty. An absent key keeps that
     * group's coupon button hidden.
     */
    private HashMap<String, Boolean> hasCoupon;//是否有优惠券
    /**
     * Recomputed on every countTotalMoney() call: it is set to true, then
     * countTotalMoney(agencyId) clears it for any unselected item. The result drives both
     * select-all icons.
     */
    private boolean isAllSelected = true;//是否全选
    /**
     * Sum of the selected items over all groups from the last countTotalMoney() call. buy()
     * subtracts the "云商城" share from it to split the totals.
     */
    private double totalMoney = 0;//金额
    /**
     * Flags stashed by edit() so that edit mode starts with nothing selected and editComplete()
     * can put the checkout selection back. init() does not reset this map, so its entries survive
     * reloads.
     */
    private HashMap<String, HashMap<String, Boolean>> cartSelectStateEdit = new HashMap<String, HashMap<String, Boolean>>();
    /**
     * Set to false only by an "inHome" argument. When false, the back button and back key save
     * with action 3, which finishes the activity, and the empty-cart link starts MainActivity
     * instead of switching pages.
     */
    private boolean inHome = true;
    /**
     * 云商城对应
     */
    private TokenTool tokenTool = new TokenTool();
    /**
     * Read once when the fragment is created. Its city code goes into every stock and price
     * request for skuType 2 items, and its district code goes into the stock requests.
     */
    private ModelSuningAreas suningAreas = SuningManager.getSuningAreas();
    /**
     * skuId to price for skuType 2 items, filled by getSuningProductPrice(). getProductStock()
     * requests prices only while this map is still empty.
     */
    private HashMap<String, ModelProductPrice> cloudPriceHashMap;//云商城商品价格
    /**
     * skuId to the "state" string from the inventory response. buy() accepts a selected skuType 2
     * item only when its entry equals "00".
     */
    private HashMap<String, String> cloudStateMap;//云商城商品状态

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The soft-input mode is set on the host activity's window, so it stays in force for the
        // whole activity and not only while this fragment is visible.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.fragment_shopping_cart);
        // With no arguments, or no "inHome" key, the field keeps its default of true.
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("inHome")) {
            inHome = bundle.getBoolean("inHome");
        }
        // The maps must exist before findViews() runs, because initViews() binds storeAdapter,
        // whose getCount() reads stores.
        init();
        // The adapter is created before findViews() because initViews() sets it on the list view.
        storeAdapter = new StoreAdapter();
        findViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume discards the in-memory cart and reloads it from CartDao. Count changes
        // survive only if a save() has run, as it does when the fragment is hidden or a detail
        // page opens.
        init();
        initShoppingCart();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When shown, the cart is rebuilt from storage. When hidden, save(4) stores the current
        // counts, marks every item unselected, and does nothing after the write.
        if (!hidden) {
            init();
            initShoppingCart();
        } else {
            save(4);
        }
    }

    private void init() {
        // New map objects are created instead of clearing the old ones, so a save() task still
        // iterating the previous collections is not disturbed. Every reload path calls init()
        // right before initShoppingCart().
        shoppingCartMap = new HashMap<String, List<CartItem>>();
        stores = new ArrayList<String>();
        storeNameMap = new HashMap<String, String>();
        cartSelectState = new HashMap<String, HashMap<String, Boolean>>();
        priceStockHashMap = new HashMap<String, ModelPriceStock>();
        hasCoupon = new HashMap<String, Boolean>();
        cloudPriceHashMap = new HashMap<String, ModelProductPrice>();
        cloudStateMap = new HashMap<String, String>();
    }

    @Override
    protected void findViews() {
        backButton = (ImageView) contentView.findViewById(R.id.shopping_cart_back);
        editButton = (TextView) contentView.findViewById(R.id.shopping_cart_edit);
        listView = (ListView) contentView.findViewById(R.id.shopping_cart_list);
        countLayout = (LinearLayout) contentView.findViewById(R.id.shopping_cart_layout_count);
        selectButton = (LinearLayout) contentView.findViewById(R.id.shopping_cart_select_layout);
        selectImageView = (ImageView) contentView.findViewById(R.id.shopping_cart_select_selection);
        totalMoneyTextView = (TextView) contentView.findViewById(R.id.shopping_cart_total);
        buyButton = (TextView) contentView.findViewById(R.id.shopping_cart_buy);
        editLayout = (LinearLayout) contentView.findViewById(R.id.shopping_cart_layout_edit);
        editSelectButton = (LinearLayout) contentView.findViewById(R.id.shopping_cart_select_layout_edit);
        editSelectImageView = (ImageView) contentView.findViewById(R.id.shopping_cart_select_selection_edit);
        editSelectTv = (TextView) contentView.findViewById(R.id.shopping_cart_tv_selectall);
        deleteButton = (TextView) contentView.findViewById(R.id.shopping_cart_delete);
        emptyLayout = (RelativeLayout) contentView.findViewById(R.id.shopping_cart_empty_layout);
        listLayout = (LinearLayout) contentView.findViewById(R.id.shopping_cart_list_layout);
        goMainTv = (TextView) contentView.findViewById(R.id.shopping_cart_gomain);

        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        listView.setAdapter(storeAdapter);
        if (inHome) {
            backButton.setVisibility(View.GONE);
        } else {
            // Outside the home page the host activity's title bar is hidden. Inside it the back
            // button is hidden instead.
            getContainerActivity().hideTitleBar();
        }
    }

    private void edit() {
        // Entering edit mode moves each live flag into cartSelectStateEdit and clears it. For
        // example, group A {s1:true, s2:false} is stashed as-is, the live map becomes {s1:false,
        // s2:false}, and the total drops to 0.
        countLayout.setVisibility(View.GONE);
        editLayout.setVisibility(View.VISIBLE);
        for (int i = 0; i < stores.size(); i++) {
            String agencyId = stores.get(i);
            if (!cartSelectStateEdit.containsKey(agencyId)) {
                cartSelectStateEdit.put(agencyId, new HashMap<String, Boolean>());
            }
            // Every group in stores must have a cartSelectState entry here, or get(agencyId)
            // returns null and the loop throws.
            for (String skuId : cartSelectState.get(agencyId).keySet()) {
                cartSelectStateEdit.get(agencyId).put(skuId, cartSelectState.get(agencyId).get(skuId));
                cartSelectState.get(agencyId).put(skuId, false);
            }
        }
        storeAdapter.notifyDataSetChanged();
        countTotalMoney();
        editSelectTv.setTextColor(getResources().getColor(R.color.cart_item_btn_eidt));
        // ProductAdapter reads this button text. Rows show the attribute picker only while the
        // text is not "编辑", so the text and this listener must change together.
        editButton.setText("完成");
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editComplete();
            }
        });
    }

    private void editComplete() {
        countLayout.setVisibility(View.VISIBLE);
        editLayout.setVisibility(View.GONE);
        for (int i = 0; i < stores.size(); i++) {
            String agencyId = stores.get(i);
            // Only skus stashed when edit mode began are restored. Items deleted during editing
            // are no longer in stores, so they are skipped, as are stores added since edit mode
            // began, which have no stash entry from edit().
            if (!cartSelectStateEdit.containsKey(agencyId)) {
                continue;
            }
            for (String skuId : cartSelectStateEdit.get(agencyId).keySet()) {
                cartSelectState.get(agencyId).put(skuId, cartSelectStateEdit.get(agencyId).get(skuId));
            }
        }
        storeAdapter.notifyDataSetChanged();
        // If deletions during editing emptied the cart, the empty layout replaces the list.
        if (storeAdapter.getCount() == 0) {
            listLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
        // Setting the text back to "编辑" hides the attribute pickers on the next redraw, and the
        // listener goes back to edit().
        editButton.setText("编辑");
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edit();
            }
        });
        countTotalMoney();
    }

    @Override
    protected void registerViews() {

        // The back handlers exist only outside the home page. The key listener returns true for
        // every key code, but only the back key triggers save(3).
        if (!inHome) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    save(3);
                }
            });
            setOnKeyDownListener(new KeyListener() {
                @Override
                public boolean onKeyDown(int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        save(3);
                    }
                    return true;
                }
            });
        }

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edit();
            }
        });

        // The normal and edit-mode select-all buttons share one toggle. In edit mode it acts on
        // the cleared flags, not on the stashed ones.
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectAll();
            }
        });

        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A JSONException from parsing the stored item JSON inside buy() is only printed,
                // so the tap ends without a message.
                try {
                    buy();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        editSelectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectAll();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no groups left, delete just makes sure the empty layout is showing.
                // Otherwise it asks for confirmation only when at least one item is selected.
                if (stores.isEmpty()) {
                    if (storeAdapter.getCount() == 0) {
                        listLayout.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (isSelectedDelete()) {
                        final DoubleButtonDialog confirmDialog = DoubleButtonDialog.newInstance("确定要删除选中的商品吗？");
                        confirmDialog.setListener(new ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                deleteSelected();
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                        confirmDialog.show(getFragmentManager(), null);
                    } else {
                        Notify.show("您未选中要删除的商品");
                    }
                }
            }
        });

        goMainTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On the home page the host must be MainActivity, because the cast is unchecked.
                // Page 0 is selected there.
                if (inHome) {
                    ((MainActivity) getActivity()).selectPage(0);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), MainActivity.class);
                    getActivity().startActivity(intent);
                }
            }
        });

    }

    /**
     * 获取购物车
     */
    private void initShoppingCart() {
        // Items are grouped by agencyId, and the group name is taken from the first item of each
        // group. For example, rows (A,s1), (B,s2), (A,s3) give stores [A,B] and A:[s1,s3]. The
        // method appends to the maps, so it relies on init() having just replaced them.
        List<CartItem> cartItemList = CartDao.getInstance().getAll();
        for (int i = 0; i < cartItemList.size(); i++) {
            CartItem cartItem = cartItemList.get(i);
            if (!shoppingCartMap.containsKey(cartItem.getAgencyId())) {
                stores.add(cartItem.getAgencyId());
                shoppingCartMap.put(cartItem.getAgencyId(), new ArrayList<CartItem>());
                storeNameMap.put(cartItem.getAgencyId(), cartItem.getAgencyName());
                cartSelectState.put(cartItem.getAgencyId(), new HashMap<String, Boolean>());
            }
            shoppingCartMap.get(cartItem.getAgencyId()).add(cartItem);
            cartSelectState.get(cartItem.getAgencyId()).put(cartItem.getSkuId(), false);
        }

        if (stores.isEmpty()) {
            editButton.setVisibility(View.GONE);
            listLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            editButton.setVisibility(View.VISIBLE);
            listLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            storeAdapter.notifyDataSetChanged();
            // Prices and stock drive the totals and the later "云商城" requests. The coupon lookup
            // runs alongside it and only affects the coupon buttons.
            getPriceAndStock();
            getCouponState();
        }
    }

    /**
     * 增加商品数量
     */
    private void addCount(String agencyId, int position) {
        // skuType 2 items are checked remotely before the count changes. Other items are checked
        // against the cached stock: with stock 3, a count of 2 becomes 3, and a count of 3 shows
        // "库存不足". An item with no cached entry has stock 0 and can never be raised.
        CartItem cartItem = shoppingCartMap.get(agencyId).get(position);
        int currentCount = cartItem.getBuyCount();
        int skuType = cartItem.getSkuType();
        switch (skuType) {
            case 2:
                // Only the position is passed on, and getStockBeforeAdd() looks it up in the "云商城"
                // list.
                getStockBeforeAdd(position);
                break;
            default:
                int storeNumber = 0;
                if (priceStockHashMap.containsKey(cartItem.getSkuId())) {
                    storeNumber = priceStockHashMap.get(cartItem.getSkuId()).getStock();
                }
                if (currentCount < storeNumber) {
                    shoppingCartMap.get(agencyId).get(position).setBuyCount(currentCount + 1);
                    storeAdapter.notifyDataSetChanged();
                    countTotalMoney();
                } else {
                    Notify.show("库存不足");
                }
                break;
        }
    }

    /**
     * 减少商品数量
     */
    private void deleteCount(String agencyId, int position) {
        int currentCount = shoppingCartMap.get(agencyId).get(position).getBuyCount();
        // The count never goes below 1, so tapping minus at 1 does nothing. For skuType 2 the
        // count drops locally first and the stock state is then re-queried for the new count. A
        // failed query shows a message but does not restore the count.
        if (currentCount > 1) {
            shoppingCartMap.get(agencyId).get(position).setBuyCount(currentCount - 1);
            storeAdapter.notifyDataSetChanged();
            countTotalMoney();
            if (shoppingCartMap.get(agencyId).get(position).getSkuType() == 2) {
                getStockAfterDelete(position);
            }
        }
    }

    /**
     * 编辑商品数量
     */
    private void editCount(final String agencyId, final int position) {
        CartItem cartItem = shoppingCartMap.get(agencyId).get(position);
        int skuType = cartItem.getSkuType();
        switch (skuType) {
            case 2:
                // For skuType 2 the dialog cap is a fixed 1000. The chosen count is applied at
                // once, and only afterwards is its stock state queried.
                CountEditDialog countDialog = CountEditDialog.newInstance(1000, cartItem.getBuyCount());
                countDialog.setOnCountSelectedListener(new CountEditDialog.OnCountSelectedListener() {
                    @Override
                    public void onCountSelected(int number) {
                        shoppingCartMap.get(agencyId).get(position).setBuyCount(number);
                        storeAdapter.notifyDataSetChanged();
                        countTotalMoney();
                        getStockAfterDelete(position);
                    }
                });
                countDialog.show(getFragmentManager(), null);
                break;
            default:
                int storeNumber = 0;
                if (priceStockHashMap.containsKey(cartItem.getSkuId())) {
                    storeNumber = priceStockHashMap.get(cartItem.getSkuId()).getStock();
                }
                // For other items the cap is the cached stock. With stock 0 or no cached entry, no
                // dialog opens and nothing is shown.
                if (storeNumber > 0) {
                    CountEditDialog countEditDialog = CountEditDialog.newInstance(storeNumber, cartItem.getBuyCount());
                    countEditDialog.setOnCountSelectedListener(new CountEditDialog.OnCountSelectedListener() {
                        @Override
                        public void onCountSelected(int number) {
                            shoppingCartMap.get(agencyId).get(position).setBuyCount(number);
                            storeAdapter.notifyDataSetChanged();
                            countTotalMoney();
                        }
                    });
                    countEditDialog.show(getFragmentManager(), null);
                }
                break;
        }
    }

    /**
     * 门店是否全部选中
     */
    private boolean isAllSelected(String agencyId) {
        // This method and the boolean field of the same name are separate: the method only reads
        // cartSelectState. A group with no flags counts as fully selected.
        boolean isSelected = true;
        HashMap<String, Boolean> itemState = cartSelectState.get(agencyId);
        for (boolean itemIsSelect : itemState.values()) {
            if (!itemIsSelect) {
                isSelected = false;
                break;
            }
        }
        return isSelected;
    }

    /**
     * 门店选中按钮点击
     */
    private void select(String agencyId) {
        // Toggles a whole group. If every item is selected, all are cleared; otherwise all are
        // selected, so {true, false} becomes {true, true}.
        boolean isAllSelectedTemp = isAllSelected(agencyId);
        HashMap<String, Boolean> itemState = cartSelectState.get(agencyId);
        for (String skuId : itemState.keySet()) {
            cartSelectState.get(agencyId).put(skuId, !isAllSelectedTemp);
        }
        storeAdapter.notifyDataSetChanged();
        countTotalMoney();
    }

    /**
     * 门店选中
     */
    private void select(String agencyId, boolean isSelected) {
        // This overload only writes the flags. The caller must redraw and recount.
        HashMap<String, Boolean> itemState = cartSelectState.get(agencyId);
        for (String skuId : itemState.keySet()) {
            cartSelectState.get(agencyId).put(skuId, isSelected);
        }
    }

    /**
     * 商品选中按钮点击
     */
    private void select(String agencyId, String skuId) {
        // The flag is unboxed, so it must exist for this skuId in the group.
        boolean isSelected = cartSelectState.get(agencyId).get(skuId);
        cartSelectState.get(agencyId).put(skuId, !isSelected);
        storeAdapter.notifyDataSetChanged();
        countTotalMoney();
    }

    /**
     * 全部选中按钮点击
     */
    private void selectAll() {
        // Same toggle rule across all groups: if any group has an unselected item, everything is
        // selected; otherwise everything is cleared. With no groups the loops do nothing and only
        // the recount runs.
        boolean isAllSelectedTemp = true;
        for (int i = 0; i < stores.size(); i++) {
            String agencyId = stores.get(i);
            if (!isAllSelected(agencyId)) {
                isAllSelectedTemp = false;
                break;
            }
        }
        for (int i = 0; i < stores.size(); i++) {
            String agencyId = stores.get(i);
            select(agencyId, !isAllSelectedTemp);
        }
        storeAdapter.notifyDataSetChanged();
        countTotalMoney();
    }

    /**
     * 删除选中商品
     */
    private void deleteSelected() {
        // Explicit iterators allow both items and whole groups to be removed during the walk. A
        // group left without items also loses its name entry and its place in stores.
        for (Iterator<String> storeListIterator = stores.iterator(); storeListIterator.hasNext(); ) {
            String agencyId = storeListIterator.next();
            for (Iterator<CartItem> productListIterator = shoppingCartMap.get(agencyId).iterator(); productListIterator.hasNext(); ) {
                CartItem item = productListIterator.next();
                if (cartSelectState.get(agencyId).get(item.getSkuId())) {
                    productListIterator.remove();
                }
            }

            if (shoppingCartMap.get(agencyId).isEmpty()) {
                shoppingCartMap.remove(agencyId);
                storeNameMap.remove(agencyId);
                storeListIterator.remove();
            }
        }
        // Action 0 writes the remaining items and then reloads, so flags reset to unselected and
        // prices are fetched again.
        save(0);
    }

    /**
     * 是否有选中的商品
     */
    private boolean isSelectedDelete() {
        // Returns true as soon as the count of selected items across all groups is above zero.
        boolean isSelectedDelete = false;
        int selectedCount = 0;
        for (int i = 0; i < stores.size(); i++) {
            String agencyId = stores.get(i);
            List<CartItem> productList = shoppingCartMap.get(stores.get(i));
            for (CartItem product : productList) {
                if (cartSelectState.get(agencyId).get(product.getSkuId())) {
                    selectedCount++;
                }
            }
        }
        if (selectedCount > 0) {
            isSelectedDelete = true;
        }
        return isSelectedDelete;
    }

    /**
     * 计算门店总金额
     */
    private double countTotalMoney(String agencyId) {
        // Only selected items with a price above 0 add count × price, and the price source depends
        // on skuType. For example, 2 × 12.5 plus 1 × an unknown price gives 25.0. Any unselected
        // item also clears the isAllSelected field, which is a side effect on every caller.
        double totalMoney = 0;
        List<CartItem> cartItemList = shoppingCartMap.get(agencyId);
        for (CartItem cartItem : cartItemList) {

            if (cartSelectState.get(agencyId).get(cartItem.getSkuId())) {
                double price = 0;
                int itemType = cartItem.getSkuType();
                switch (itemType) {
                    case 2:
                        if (cloudPriceHashMap.containsKey(cartItem.getSkuId())) {
                            price = cloudPriceHashMap.get(cartItem.getSkuId()).getPrice();
                        }
                        break;
                    default:
                        if (priceStockHashMap.containsKey(cartItem.getSkuId())) {
                            price = priceStockHashMap.get(cartItem.getSkuId()).getPrice();
                        }
                        break;
                }
                if (price > 0) {
                    totalMoney += cartItem.getBuyCount() * price;
                }
            } else {
                isAllSelected = false;
            }
        }
        return totalMoney;
    }

    /**
     * 计算所有商品总金额
     */
    private void countTotalMoney() {

        // The flag must be reset before the per-group sums, because they can only clear it. With
        // no groups the total is 0 and both icons show checked.
        isAllSelected = true;
        totalMoney = 0;
        for (int i = 0; i < stores.size(); i++) {
            String agencyId = stores.get(i);
            totalMoney += countTotalMoney(agencyId);
        }

        if (isAllSelected) {
            selectImageView.setImageResource(R.mipmap.icon_check_true);
            editSelectImageView.setImageResource(R.mipmap.icon_check_true);
        } else {
            selectImageView.setImageResource(R.mipmap.icon_check_false);
            editSelectImageView.setImageResource(R.mipmap.icon_check_false);
        }
        // The field total is shown through decimalFormat with a "合计:￥" prefix.
        totalMoneyTextView.setText("合计:￥" + decimalFormat.format(totalMoney));
    }

    /**
     * 购买
     *
     * @throws JSONException
     */
    private void buy() throws JSONException {

        // Selected items are checked in order, and the first one that fails shows a message naming
        // it and returns, so nothing is saved. skuType 2 needs a cached price above 0 and state
        // "00". Other items need price above 0, stock above 0 and a count within stock: stock 2
        // with count 3 reports that only 2 are left.
        int selectedCount = 0;
        int selectedSuningCount = 0;

        for (int i = 0; i < stores.size(); i++) {
            String agencyId = stores.get(i);
            List<CartItem> productList = shoppingCartMap.get(stores.get(i));

            for (CartItem product : productList) {

                if (cartSelectState.get(agencyId).get(product.getSkuId())) {

                    switch (product.getSkuType()) {
                        case 2:
                            // The stored sku JSON is parsed before the checks so the message can
                            // name the product. Malformed JSON throws out of buy().
                            ModelProductDetail productDetail = new ModelProductDetail(new JSONObject(product.getSkuObject()));
                            if (cloudPriceHashMap.containsKey(product.getSkuId())) {
                                ModelProductPrice cloudPrice = cloudPriceHashMap.get(product.getSkuId());
                                if (cloudPrice.getPrice() > 0) {
                                    if (cloudStateMap.containsKey(product.getSkuId())) {
                                        String state = cloudStateMap.get(product.getSkuId());
                                        if (state.equals("00")) {
                                            selectedSuningCount++;
                                        } else if (state.equals("01")) {
                                            Notify.show("商品“" + productDetail.getName() + "”暂不销售，暂不能购买");
                                            return;
                                        } else {
                                            Notify.show("商品“" + productDetail.getName() + "”无货，暂不能购买");
                                            return;
                                        }
                                    } else {
                                        Notify.show("商品“" + productDetail.getName() + "”价格库存失败，暂不能购买");
                                        return;
                                    }
                                } else {
                                    Notify.show("商品“" + productDetail.getName() + "”价格异常，暂不能购买");
                                    return;
                                }
                            } else {
                                Notify.show("商品“" + productDetail.getName() + "”价格查询失败，暂不能购买");
                                return;
                            }
                            break;
                        default:
                            ModelSpu modelSpu = new ModelSpu(new JSONObject(product.getSpuObject()));
                            if (priceStockHashMap.containsKey(product.getSkuId())) {
                                ModelPriceStock priceAndStock = priceStockHashMap.get(product.getSkuId());
                                if (priceAndStock.getPrice() > 0) {
                                    if (priceAndStock.getStock() > 0) {
                                        if (product.getBuyCount() > priceAndStock.getStock()) {
                                            Notify.show("商品“" + modelSpu.getCommodityName() + "”库存不足，仅剩" + priceAndStock.getStock() + "件");
                                            return;
                                        }
                                    } else {
                                        Notify.show("商品“" + modelSpu.getCommodityName() + "”无货，暂不能购买");
                                        return;
                                    }
                                } else {
                                    Notify.show("商品“" + modelSpu.getCommodityName() + "”价格异常，暂不能购买");
                                    return;
                                }
                            } else {
                                Notify.show("商品“" + modelSpu.getCommodityName() + "”价格查询失败，暂不能购买");
                                return;
                            }
                            break;
                    }
                        // Every selected item that passed is counted here. selectedSuningCount
                        // counts the subset that passed the skuType 2 branch.
                        selectedCount++;

                }
            }
        }
        // Only skuType 2 items selected leads to save(2). A mix opens a dialog that offers either
        // side. None of them selected leads to save(1). No selection at all only shows a message.
        if (selectedCount > 0) {
            if (selectedSuningCount > 0) {
                if (selectedSuningCount == selectedCount) {
                    save(2);
                } else {
                    try {
                        JSONObject totalValues = new JSONObject();
                        // For example, with 3 selected items, one of them skuType 2 worth 50, and
                        // a total of 180, the dialog gets yitianCount 2, yitianMoney 130,
                        // suningCount 1 and suningMoney 50. This call also recomputes the
                        // isAllSelected field as a side effect.
                        double cloudTotalMoney = countTotalMoney("云商城");
                        totalValues.put("yitianCount", selectedCount - selectedSuningCount);
                        totalValues.put("yitianMoney", totalMoney - cloudTotalMoney);
                        totalValues.put("suningCount", selectedSuningCount);
                        totalValues.put("suningMoney", cloudTotalMoney);
                        CartConfirmDialog dialog = CartConfirmDialog.newInstance(totalValues);
                        dialog.setListener(new CartConfirmDialog.ConfirmListener() {
                            @Override
                            public void onConfirmYitian() {
                                save(1);
                            }

                            @Override
                            public void onConfirmSuning() {
                                save(2);
                            }
                        });
                        dialog.show(getFragmentManager(), null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                save(1);
            }
        } else {
            Notify.show("您还没有选择商品哦");
        }
    }

    /**
     * 获取云商城库存
     */
    private void getProductStock() {
        // Sends one synchronous inventory request per "云商城" item inside a background task. The
        // task result is 0 for done, 1 for an unparsable reply and 2 for an expired token. An
        // empty reply or isSuccess false is skipped and stores no state.
        MissionTask cloudStockTask = new MissionTask() {
            @Override
            protected Object compute() {
                return queryStock();
            }

            protected Integer queryStock() {
                int shouldUpdateToken = 0;
                // The "云商城" key must be present. Both callers check stores.contains("云商城") first.
                for (CartItem cartItem : shoppingCartMap.get("云商城")) {

                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("accessToken", tokenTool.getToken());
                        jsonObject.put("appKey", "YOUR_APP_KEY");
                        jsonObject.put("v", "2.0");
                        jsonObject.put("cityId", suningAreas.getCity().getCode());
                        jsonObject.put("countyId", suningAreas.getDistrict().getCode());
                        jsonObject.put("sku", cartItem.getSkuId());
                        jsonObject.put("num", cartItem.getBuyCount());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    RequestParams requestParams = new RequestParams();
                    requestParams.setUrl("https://gcapi.suning.com/esbadapter/GEProductMgmt_GCMS/getProductInventory");
                    requestParams.addParam("data", jsonObject.toString());
                    String result = HttpClient.requestSync(requestParams);
                    if (!TextUtils.isEmpty(result)) {
                        // An expired token stops the loop, so the remaining items are not queried.
                        // The handler then fetches a new token and reruns the whole method.
                        if (tokenTool.isTokenOutOfDate(result)) {
                            shouldUpdateToken = 2;//TOKEN过期
                            break;
                        } else {
                            try {
                                JSONObject resultObject = new JSONObject(result);
                                if (resultObject.optBoolean("isSuccess")) {
                                    cloudStateMap.put(cartItem.getSkuId(), resultObject.optString("state"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                shouldUpdateToken = 1;//处理失败
                                break;
                            }
                        }
                    }
                }
                return shouldUpdateToken;
            }
        };
        cloudStockTask.setHandler(new MissionHandler<Integer>() {
            @Override
            protected void startLoading() {
                showLoading();
            }

            @Override
            protected void handleResult(Integer result) {
                // For result 0, an empty state map counts as failure. Otherwise prices are
                // requested only if none are cached yet; if they are, the list is simply redrawn.
                switch (result) {
                    case 1:
                        Notify.show("查询商品库存状态失败");
                        break;
                    case 2:
                        tokenTool.getNewToken(getActivity(), new TokenTool.OnTokenUpdateListener() {
                            @Override
                            public void onTokenUpdated() {
                                getProductStock();
                            }
                        });
                        break;
                    default:
                        if (cloudStateMap.isEmpty()) {
                            Notify.show("查询商品库存状态失败");
                        } else {
                            if (cloudPriceHashMap.isEmpty()) {
                                getSuningProductPrice();
                            } else {
                                storeAdapter.notifyDataSetChanged();
                                countTotalMoney();
                            }
                        }
                        break;
                }
            }

            @Override
            protected void stopLoading() {
                hideLoading();
            }
        });
        HttpClient.execute(getActivity(), cloudStockTask);
    }

    /**
     * 删除数量后查询库存
     */
    private void getStockAfterDelete(final int position) {
        // Runs after the count has already been changed and asks about that new count. position
        // indexes the "云商城" list. On isSuccess the returned state is stored and the total
        // recounted. A failure only shows "库存不足" and leaves the count as is.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("accessToken", tokenTool.getToken());
            jsonObject.put("appKey", "YOUR_APP_KEY");
            jsonObject.put("v", "2.0");
            jsonObject.put("cityId", suningAreas.getCity().getCode());
            jsonObject.put("countyId", suningAreas.getDistrict().getCode());
            jsonObject.put("sku", shoppingCartMap.get("云商城").get(position).getSkuId());
            jsonObject.put("num", shoppingCartMap.get("云商城").get(position).getBuyCount());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestParams requestParams = new RequestParams();
        requestParams.setUrl("https://gcapi.suning.com/esbadapter/GEProductMgmt_GCMS/getProductInventory");
        requestParams.addParam("data", jsonObject.toString());

        HttpClient.request(getActivity(), requestParams, new RequestCallback() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onSuccess(RequestMessage result) {
                if (!TextUtils.isEmpty(result.getResult())) {
                    try {
                        JSONObject resultObject = new JSONObject(result.getResult());
                        if (resultObject.optBoolean("isSuccess")) {
                            cloudStateMap.put(shoppingCartMap.get("云商城").get(position).getSkuId(), resultObject.optString("state"));
                            storeAdapter.notifyDataSetChanged();
                            countTotalMoney();
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Notify.show("库存不足");
            }

            @Override
            protected void onFail(MissionMessage errorMsg) {
                Notify.show("库存不足");
            }

            @Override
            protected void onFinish() {
                hideLoading();
            }
        });
    }

    /**
     * 增加数量前查询库存
     */
    private void getStockBeforeAdd(final int position) {

        // Asks about count + 1 before changing anything. On isSuccess the state is stored and the
        // count goes up by one, whatever state string came back. Any other outcome shows "库存不足"
        // and keeps the count.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("accessToken", tokenTool.getToken());
            jsonObject.put("appKey", "YOUR_APP_KEY");
            jsonObject.put("v", "2.0");
            jsonObject.put("cityId", suningAreas.getCity().getCode());
            jsonObject.put("countyId", suningAreas.getDistrict().getCode());
            jsonObject.put("sku", shoppingCartMap.get("云商城").get(position).getSkuId());
            jsonObject.put("num", shoppingCartMap.get("云商城").get(position).getBuyCount() + 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestParams requestParams = new RequestParams();
        requestParams.setUrl("https://gcapi.suning.com/esbadapter/GEProductMgmt_GCMS/getProductInventory");
        requestParams.addParam("data", jsonObject.toString());

        HttpClient.request(getActivity(), requestParams, new RequestCallback() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onSuccess(RequestMessage result) {
                if (!TextUtils.isEmpty(result.getResult())) {
                    try {
                        JSONObject resultObject = new JSONObject(result.getResult());
                        if (resultObject.optBoolean("isSuccess")) {
                            cloudStateMap.put(shoppingCartMap.get("云商城").get(position).getSkuId(), resultObject.optString("state"));
                            int currentOldCount = shoppingCartMap.get("云商城").get(position).getBuyCount();
                            shoppingCartMap.get("云商城").get(position).setBuyCount(currentOldCount + 1);
                            storeAdapter.notifyDataSetChanged();
                            countTotalMoney();
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Notify.show("库存不足");
            }

            @Override
            protected void onFail(MissionMessage errorMsg) {
                Notify.show("库存不足");
            }

            @Override
            protected void onFinish() {
                hideLoading();
            }
        });
    }

    /**
     * 查询苏宁商品价格
     */
    private void getSuningProductPrice() {

        // One request carries every "云商城" sku as a JSON array with only the city code. An expired
        // token triggers a refresh and a full retry. Prices are stored under the skuId the reply
        // returns, so skus missing from the reply keep price 0 in the totals. Failures are silent.
        RequestParams requestParams = new RequestParams();
        requestParams.setUrl("https://gcapi.suning.com/esbadapter/GEProductMgmt_GCMS/getProductSNPrice");

        JSONArray skuArray = new JSONArray();
        for (int i = 0; i < shoppingCartMap.get("云商城").size(); i++) {
            skuArray.put(shoppingCartMap.get("云商城").get(i).getSkuId());
        }
        JSONObject productsObject = new JSONObject();
        try {
            productsObject.put("accessToken", tokenTool.getToken());
            productsObject.put("appKey", "YOUR_APP_KEY");
            productsObject.put("v", "2.0");
            productsObject.put("cityId", suningAreas.getCity().getCode());
            productsObject.put("sku", skuArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestParams.addParam("data", productsObject.toString());

        HttpClient.request(getActivity(), requestParams, new RequestCallback() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onSuccess(RequestMessage result) {
                if (!TextUtils.isEmpty(result.getResult())) {
                    if (tokenTool.isTokenOutOfDate(result.getResult())) {
                        tokenTool.getNewToken(getActivity(), new TokenTool.OnTokenUpdateListener() {
                            @Override
                            public void onTokenUpdated() {
                                getSuningProductPrice();
                            }
                        });
                    } else {
                        try {
                            JSONObject resultObject = new JSONObject(result.getResult());
                            if (resultObject.optBoolean("isSuccess")) {
                                JSONArray resultList = resultObject.optJSONArray("result");
                                if (resultList != null) {
                                    for (int i = 0; i < resultList.length(); i++) {
                                        ModelProductPrice modelProductPrice = new ModelProductPrice(resultList.optJSONObject(i));
                                        cloudPriceHashMap.put(modelProductPrice.getSkuId(), modelProductPrice);
                                    }
                                    storeAdapter.notifyDataSetChanged();
                                    countTotalMoney();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            protected void onFail(MissionMessage errorMsg) {

            }

            @Override
            protected void onFinish() {
                hideLoading();
            }
        });
    }

    /**
     * 保存购物车数据
     */
    private void save(final int action) {
        // Saving runs as a background task. It iterates the collections captured here off the
        // main thread, so init() may rebuild the fields meanwhile.
        final List<String> saveStores = stores;
        final HashMap<String, List<CartItem>> saveCartMap = shoppingCartMap;
        final HashMap<String, HashMap<String, Boolean>> saveSelectState = cartSelectState;
        MissionTask missionTask = new MissionTask() {
            @Override
            protected Object compute() {
                return saveCart();
            }

            // The selected flag is stored only for the side being checked out. Action 2 keeps the
            // flags of "云商城" items, action 1 keeps those of all other groups, and every other
            // action stores false. For example, with action 1, selected s1 in group A and selected
            // c1 in "云商城", s1 is stored true and c1 false.
            protected Boolean saveCart() {
                List<CartItem> cartItemList = new ArrayList<CartItem>();
                for (int i = 0; i < saveStores.size(); i++) {
                    String agencyId = saveStores.get(i);
                    for (CartItem cartItem : saveCartMap.get(agencyId)) {
                        if ((action == 2) & agencyId.equals("云商城")) {
                            // The in-memory flag is unboxed, so every item needs an entry in the
                            // captured selection map.
                            cartItem.setSelected(saveSelectState.get(agencyId).get(cartItem.getSkuId()));
                        } else if ((action == 1) & !agencyId.equals("云商城")) {
                            cartItem.setSelected(saveSelectState.get(agencyId).get(cartItem.getSkuId()));
                        } else {
                            cartItem.setSelected(false);
                        }
                        cartItemList.add(cartItem);
                    }
                }
                // The whole stored cart is replaced by this list, unselected items included. For
                // an empty cart the list is empty.
                CartDao.getInstance().replaceAll(cartItemList);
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
                hideLoading();
                // Navigation runs after the loading indicator closes. 0 reloads, 1 and 2 open the
                // order screen for their side, picked by login state, 3 finishes the activity, and
                // 4 or any other value does nothing.
                switch (action) {
                    case 0:
                        init();
                        initShoppingCart();
                        break;
                    case 1:
                        if (User.getUser().isLogin()) {
                            jump(ShoppingCartBuyFragment.class.getName(), "确认订单");
                        } else {
                            jump(CartBuyFragment.class.getName(), "确认订单");
                        }
                        break;
                    case 2:
                        if (User.getUser().isLogin()) {
                            jump(SuningCartBuyFragment.class.getName(), "确认订单");
                        } else {
                            jump(SuningBuyFragment.class.getName(), "确认订单");
                        }
                        break;
                    case 3:
                        getActivity().finish();
                        break;
                    default:
                        break;
                }

            }
        });
        HttpClient.execute(getActivity(), missionTask);
    }

    /**
     * 获取商品属性
     */
    private void getProductAttr(String agencyId, int position) {
        // Fetches spec data by the item's spuId and opens the picker only when the response parses
        // and reports success. Other outcomes are silent.
        final CartItem item = shoppingCartMap.get(agencyId).get(position);

        final String spuId = item.getSpuId();

        RequestParams requestParams = new RequestParams();
        requestParams.setUrl("https://api.mall.example/hapi/product/productManage/commodity/findCommoditySpecificationsNew");
        requestParams.addParam("spuId", spuId);
        HttpClient.request(getActivity(), requestParams, new RequestCallback() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onSuccess(RequestMessage result) {
                String attrJson = result.getResult();
                if (!TextUtils.isEmpty(attrJson)) {
                    try {
                        JSONObject jsonObject = new JSONObject(attrJson);
                        ResponseResult responseResult = new ResponseResult(jsonObject);
                        if (responseResult.isSuccess()) {
                            showAttrDialog(attrJson, item, spuId);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onFail(MissionMessage errorMsg) {

            }

            @Override
            protected void onFinish() {
                hideLoading();
            }
        });
    }

    /**
     * 显示属性对话框
     */
    private void showAttrDialog(String attrJson, final CartItem item, String spuId) {
        // The dialog gets the spec JSON plus the item's current sku JSON. The chosen sku goes to
        // changeAttr() with the original item.
        CartAttrDialog dialog = CartAttrDialog.newInstance(attrJson, item.getSkuObject(), spuId);
        dialog.setSkuListener(new CartAttrDialog.SkuSelectListener() {
            @Override
            public void onSkuSelected(ModelAttrSku modelAttrSku) {
                changeAttr(item, modelAttrSku);
            }
        });
        dialog.show(getFragmentManager(), null);
    }

    /**
     * 切换规格
     */
    private void changeAttr(final CartItem oldItem, final ModelAttrSku newSku) {
        // The snapshot is built before the task starts, so it holds the in-memory counts as they
        // were at the moment of choosing. These are written before the old row is changed.
        final List<CartItem> currentItems = new ArrayList<CartItem>();
        for (int i = 0; i < stores.size(); i++) {
            currentItems.addAll(shoppingCartMap.get(stores.get(i)));
        }
        MissionTask missionTask = new MissionTask() {
            @Override
            protected Object compute() {
                return applyChange();
            }

            protected Boolean applyChange() {
                int skuType = oldItem.getSkuType();
                // The current counts are stored first, and the old sku row is then deleted. If the
                // new sku is already in the cart, the two
                // rows are merged into one, with the counts added together, for example 2 + 3 = 5.
                // Otherwise the old row is re-inserted under the new sku id and sku JSON. Either
                // way the row is stored as selected.
                CartDao.getInstance().replaceAll(currentItems);
                CartDao.getInstance().deleteItem(skuType, oldItem.getSkuId());
                String newSkuId = newSku.getSkuId();
                CartItem sameItem = CartDao.getInstance().findItem(skuType, newSkuId);

                if (sameItem != null) {
                    CartDao.getInstance().deleteItem(sameItem.getSkuType(), newSkuId);
                    CartDao.getInstance().insertItem(true, sameItem.getBuyCount() + oldItem.getBuyCount(), skuType,
                            sameItem.getAgencyId(), sameItem.getAgencyNumber(), sameItem.getAgencyName(),
                            sameItem.getSpuId(), sameItem.getSpuObject(), sameItem.getSkuId(), sameItem.getSkuObject());
                } else {
                    CartDao.getInstance().insertItem(true, oldItem.getBuyCount(), skuType, oldItem.getAgencyId(),
                            oldItem.getAgencyNumber(), oldItem.getAgencyName(), oldItem.getSpuId(), oldItem.getSpuObject(),
                            newSku.getSkuId(), newSku.getJsonObject().toString());
                }

                // The task returns null, and handleResult ignores its argument and always reloads.
                // After the reload the item shows unselected, because initShoppingCart() clears
                // every flag.
                return null;
            }
        };
        missionTask.setHandler(new MissionHandler<Boolean>() {
            @Override
            protected void startLoading() {
                showLoading();
            }

            @Override
            protected void handleResult(Boolean result) {
                init();
                initShoppingCart();
            }

            @Override
            protected void stopLoading() {
                hideLoading();
            }
        });
        HttpClient.execute(getActivity(), missionTask);
    }

    /**
     * 获取商品价格库存
     */
    private void getPriceAndStock() {
        // Builds one comma-joined list of every sku outside "云商城". A successful reply fills
        // priceStockHashMap and then continues to the "云商城" stock query if that group exists, or
        // recounts otherwise.
        RequestParams requestParams = new RequestParams();
        requestParams.setUrl("https://api.mall.example/hapi/product/productManage/commodity/findCommodityPriceAndNumber");
        String skuIds = "";
        for (int i = 0; i < stores.size(); i++) {
            String agencyId = stores.get(i);
            // The "云商城" group is skipped, so skus from all other groups in stores are sent,
            // joined with commas, for example "11,12,20". skuType 2 prices come from a
            // separate request.
            if (agencyId.equals("云商城")) {
                continue;
            } else {
                List<CartItem> items = shoppingCartMap.get(agencyId);
                for (int j = 0; j < items.size(); j++) {
                    if (!TextUtils.isEmpty(skuIds)) {
                        skuIds += ",";
                    }
                    skuIds += items.get(j).getSkuId();
                }
            }
        }

        // With no ordinary skus, the price request is skipped and the chain continues right away.
        if (TextUtils.isEmpty(skuIds)) {
            if (stores.contains("云商城")) {
                getProductStock();
            } else {
                countTotalMoney();
            }
        } else {
            requestParams.addParam("skuId", skuIds);
            // The store id comes from Store.getStore() and clientType is "1". Both are sent with
            // the sku list.
            requestParams.addParam("spId", Store.getStore().getStoreId());
            requestParams.addParam("clientType", "1");
            HttpClient.request(getActivity(), requestParams, new RequestCallback() {
                @Override
                protected void onStart() {
                    showLoading();
                }

                @Override
                protected void onSuccess(RequestMessage result) {
                    if (!TextUtils.isEmpty(result.getResult())) {
                        try {
                            JSONObject jsonObject = new JSONObject(result.getResult());
                            ResponseResult responseResult = new ResponseResult(jsonObject);
                            // Only a successful reply continues the chain. If the request fails or
                            // reports failure, the "云商城" stock and price queries do not run and
                            // the total is not recounted.
                            if (responseResult.isSuccess()) {
                                for (int i = 0; i < responseResult.getDataList().length(); i++) {
                                    ModelPriceStock modelPriceStock = new ModelPriceStock(responseResult.getDataList().optJSONObject(i));
                                    priceStockHashMap.put(modelPriceStock.getSkuId(), modelPriceStock);
                                }
                                storeAdapter.notifyDataSetChanged();

                                if (stores.contains("云商城")) {
                                    getProductStock();
                                } else {
                                    countTotalMoney();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                protected void onFail(MissionMessage errorMsg) {

                }

                @Override
                protected void onFinish() {
                    hideLoading();
                }
            });
        }
    }

    /**
     * 获取商品价格库存
     */
    private void getPriceAndStock(String skuId) {
        // Refreshes the cached price and stock for the given skuId value. Returned entries are
        // merged into priceStockHashMap without clearing others, and the list is redrawn and
        // recounted.
        RequestParams requestParams = new RequestParams();
        requestParams.setUrl("https://api.mall.example/hapi/product/productManage/commodity/findCommodityPriceAndNumber");
        requestParams.addParam("skuId", skuId);
        requestParams.addParam("spId", Store.getStore().getStoreId());
        requestParams.addParam("clientType", "1");
        HttpClient.request(getActivity(), requestParams, new RequestCallback() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onSuccess(RequestMessage result) {
                if (!TextUtils.isEmpty(result.getResult())) {
                    try {
                        JSONObject jsonObject = new JSONObject(result.getResult());
                        ResponseResult responseResult = new ResponseResult(jsonObject);
                        if (responseResult.isSuccess()) {
                            for (int i = 0; i < responseResult.getDataList().length(); i++) {
                                ModelPriceStock modelPriceStock = new ModelPriceStock(responseResult.getDataList().optJSONObject(i));
                                priceStockHashMap.put(modelPriceStock.getSkuId(), modelPriceStock);
                            }
                            storeAdapter.notifyDataSetChanged();
                            countTotalMoney();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onFail(MissionMessage errorMsg) {

            }

            @Override
            protected void onFinish() {
                hideLoading();
            }
        });
    }

    /**
     * 获取优惠券状态
     */
    private void getCouponState() {
        // Sends the ids of all groups except "云商城" as providerIds, together with the current
        // user's id. Nothing is sent when no such group exists.
        RequestParams requestParams = new RequestParams();
        requestParams.setUrl("https://api.mall.example/hapi/promotion/couponManage/coupon/findAvailablecoupon");
        String stringIds = "";
        for (int i = 0; i < stores.size(); i++) {
            String agencyId = stores.get(i);
            // Coupon lookup uses the same rule as the price request: the "云商城" group is skipped.
            if (agencyId.equals("云商城")) {
                continue;
            }
            if (!TextUtils.isEmpty(stringIds)) {
                stringIds += ",";
            }
            stringIds += agencyId;
        }
        if (!TextUtils.isEmpty(stringIds)) {
            requestParams.addParam("providerIds", stringIds);
            requestParams.addParam("memberId", User.getUser().getId());
            HttpClient.request(getActivity(), requestParams, new RequestCallback() {
                @Override
                protected void onStart() {
                    showLoading();
                }

                @Override
                protected void onSuccess(RequestMessage result) {
                    if (!TextUtils.isEmpty(result.getResult())) {
                        try {
                            JSONObject jsonObject = new JSONObject(result.getResult());
                            ResponseResult responseResult = new ResponseResult(jsonObject);
                            if (responseResult.isSuccess()) {
                                for (int i = 0; i < stores.size(); i++) {
                                    // The reply maps group ids to coupon arrays. Only non-empty
                                    // arrays set true; nothing here sets false, so stale flags are
                                    // cleared only by init().
                                    if (responseResult.getDataMap().has(stores.get(i))) {
                                        JSONArray couponArray = responseResult.getDataMap().optJSONArray(stores.get(i));
                                        if (couponArray != null && couponArray.length() > 0) {
                                            hasCoupon.put(stores.get(i), true);
                                        }
                                    }
                                }
                                storeAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                protected void onFail(MissionMessage errorMsg) {

                }

                @Override
                protected void onFinish() {
                    hideLoading();
                }
            });
        }
    }

    /**
     * 门店适配器
     *
     */
    class StoreAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One row per group, in the order of stores.
            return stores.size();
        }

        @Override
        public Object getItem(int i) {
            return stores.get(i);
        }

        @Override
        public long getItemId(int id) {
            return id;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            StoreViewHolder storeViewHolder;
            if (view == null) {
                view = layoutInflater.inflate(R.layout.item_shopping_cart_store, null);
                storeViewHolder = new StoreViewHolder(view);
                view.setTag(storeViewHolder);
            } else {
                storeViewHolder = (StoreViewHolder) view.getTag();
            }
            final String agencyId = stores.get(i);
            // The group checkbox is recomputed on every bind from the live flags.
            if (isAllSelected(agencyId)) {
                storeViewHolder.selectImageView.setImageResource(R.mipmap.icon_check_true);
            } else {
                storeViewHolder.selectImageView.setImageResource(R.mipmap.icon_check_false);
            }

            // Listeners are rebound on every bind because recycled rows may now show a different
            // group.
            storeViewHolder.selectImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    select(agencyId);
                }
            });

            storeViewHolder.nameTextView.setText(storeNameMap.get(agencyId));

            storeViewHolder.ticketTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putString("spId", agencyId);
                    // The cart is saved with action 4 before leaving, and the coupon page opens
                    // through jumpAfterLogin with the group id as "spId".
                    save(4);
                    jumpAfterLogin(CouponCenterFragment.class.getName(), storeNameMap.get(agencyId), bundle);
                }
            });
            // Visibility is reset first because a recycled row may still show the previous group's
            // coupon button.
            storeViewHolder.ticketTextView.setVisibility(View.GONE);
            if (hasCoupon.containsKey(agencyId) && hasCoupon.get(agencyId)) {
                storeViewHolder.ticketTextView.setVisibility(View.VISIBLE);
            }

            // A fresh ProductAdapter is created on every bind, so the inner list always reads the
            // group's current item list.
            storeViewHolder.itemListView.setAdapter(new ProductAdapter(agencyId));
            return view;
        }
    }

    /**
     * 门店视图
     *
     */
    class StoreViewHolder {
        private ImageView selectImageView;//选中图标
        private TextView nameTextView;//名称
        private TextView ticketTextView;//电子券
        private InnerListView itemListView;//商品列表

        public StoreViewHolder(View view) {
            selectImageView = (ImageView) view.findViewById(R.id.item_cart_store_select);
            nameTextView = (TextView) view.findViewById(R.id.item_cart_store_name);
            ticketTextView = (TextView) view.findViewById(R.id.item_cart_store_ticket);
            itemListView = (InnerListView) view.findViewById(R.id.item_cart_store_list);
        }
    }

    /**
     * 商品适配器
     *
     */
    class ProductAdapter extends BaseAdapter {
        private String agencyId = "";
        private List<CartItem> items = new ArrayList<CartItem>();

        public ProductAdapter(String id) {
            this.agencyId = id;
            // The adapter holds the same list object as shoppingCartMap, so count changes made
            // elsewhere appear on the next redraw.
            items = shoppingCartMap.get(agencyId);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int id) {
            return id;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ProductViewHolder productViewHolder;
            if (view == null) {
                view = layoutInflater.inflate(R.layout.item_shopping_cart_product, null);
                productViewHolder = new ProductViewHolder(view);
                view.setTag(productViewHolder);
            } else {
                productViewHolder = (ProductViewHolder) view.getTag();
            }
            //属性
            productViewHolder.attrLayout.setBackgroundColor(Color.parseColor("#00ffffff"));
            // The picker is reset to a fully transparent background, a hidden arrow and a no-op
            // click on every bind. It is enabled further down only in edit mode, so a recycled row
            // cannot keep another item's picker.
            productViewHolder.attrMoreImageView.setVisibility(View.GONE);
            productViewHolder.attrLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            final CartItem item = items.get(position);
            try {
                // The selected flag is unboxed, so it must exist for this item's skuId.
                boolean isSelect = cartSelectState.get(agencyId).get(item.getSkuId());
                int countNumber = item.getBuyCount();
                String productName = "";
                String productImage = "";
                double productPrice = 0;
                String productAttrName = "";
                switch (item.getSkuType()) {
                    case 2:
                        // For skuType 2, the name and image come from the stored sku JSON and the
                        // price from cloudPriceHashMap. Tapping the image saves with action 4 and
                        // then opens the detail page by skuId.
                        ModelProductDetail modelProductDetail = new ModelProductDetail(new JSONObject(item.getSkuObject()));
                        productName = modelProductDetail.getName();
                        productImage = modelProductDetail.getImage();
                        if (cloudPriceHashMap.containsKey(item.getSkuId())) {
                            productPrice = cloudPriceHashMap.get(item.getSkuId()).getPrice();
                        }
                        productViewHolder.productImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Bundle bundle = new Bundle();
                                bundle.putString("skuId", item.getSkuId());
                                save(4);
                                jump(SuningProductDetailFragment.class.getName(), "商品详情", bundle);
                            }
                        });
                        break;
                    default:
                        // For other items, the image comes from the sku and falls back to the
                        // first spu image when empty. The attribute text comes from the sku's
                        // value names.
                        ModelSpu modelSpu = new ModelSpu(new JSONObject(item.getSpuObject()));
                        ModelAttrSku modelAttrSku = new ModelAttrSku(new JSONObject(item.getSkuObject()));
                        productName = modelSpu.getCommodityName();
                        productImage = modelAttrSku.getImage();
                        productAttrName = modelAttrSku.getValueNames();
                        if (priceStockHashMap.containsKey(modelAttrSku.getSkuId())) {
                            productPrice = priceStockHashMap.get(modelAttrSku.getSkuId()).getPrice();
                        }
                        if (TextUtils.isEmpty(productImage) && !modelSpu.getProductImages().isEmpty()) {
                            productImage = modelSpu.getProductImages().get(0).getUrl();
                        }
                        // Edit mode is detected from the edit button's text. Only skus with value
                        // ids get the tappable picker, which reloads specs for this position.
                        if (!editButton.getText().equals("编辑")) {
                            if (!TextUtils.isEmpty(modelAttrSku.getValueIds())) {
                                //属性
                                productViewHolder.attrLayout.setBackgroundResource(R.drawable.v300_selector_cart_edit_attr);
                                productViewHolder.attrMoreImageView.setVisibility(View.VISIBLE);
                                productViewHolder.attrLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        getProductAttr(agencyId, position);
                                    }
                                });
                            }
                        }
                        productViewHolder.productImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                save(4);
                                showProductDetail(item.getSpuId());
                            }
                        });
                        break;
                }

                ImageLoader.loadImage(getActivity(), getSmallImageUrl(productImage), productViewHolder.productImageView);
                productViewHolder.nameTextView.setText(productName);
                if (TextUtils.isEmpty(productAttrName)) {
                    productViewHolder.attrNameTextView.setVisibility(View.GONE);
                } else {
                    productViewHolder.attrNameTextView.setVisibility(View.VISIBLE);
                    productViewHolder.attrNameTextView.setText(productAttrName);
                }
                // A price of 0 or below, including an unknown price, is shown as "---".
                if (productPrice > 0) {
                    productViewHolder.priceTextView.setText("￥" + decimalFormat.format(productPrice));
                } else {
                    productViewHolder.priceTextView.setText("---");
                }
                productViewHolder.countTextView.setText(String.valueOf(countNumber));
                if (isSelect) {
                    productViewHolder.selectImageView.setImageResource(R.mipmap.icon_check_true);
                } else {
                    productViewHolder.selectImageView.setImageResource(R.mipmap.icon_check_false);
                }
                productViewHolder.selectImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        select(agencyId, item.getSkuId());
                    }
                });
                // The count buttons capture this bind's position and the group's id. They index
                // shoppingCartMap.get(agencyId) directly, not this adapter's list.
                productViewHolder.countAddImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        addCount(agencyId, position);
                    }
                });
                productViewHolder.countDeleteImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        deleteCount(agencyId, position);
                    }
                });
                productViewHolder.countTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        editCount(agencyId, position);
                    }
                });
            } catch (JSONException e) {
                // A JSON parse failure leaves the row partly bound, and the view is still
                // returned.
                e.printStackTrace();
            }
            return view;
        }
    }

    /**
     * 商品视图
     *
     */
    class ProductViewHolder {
        private ImageView selectImageView;//选中图标
        private ImageView productImageView;//商品图片
        private ImageView countDeleteImageView;//数量-
        private ImageView countAddImageView;//数量+
        private TextView countTextView;//数量
        private TextView nameTextView;//商品名称
        private TextView priceTextView;//商品价格
        private LinearLayout attrLayout;//属性布局
        private TextView attrNameTextView;//属性名称
        private ImageView attrMoreImageView;//属性更多

        public ProductViewHolder(View view) {
            selectImageView = (ImageView) view.findViewById(R.id.item_cart_product_select);
            productImageView = (ImageView) view.findViewById(R.id.item_cart_product_image);
            nameTextView = (TextView) view.findViewById(R.id.item_cart_product_name);
            attrLayout = (LinearLayout) view.findViewById(R.id.item_cart_product_attr);
            attrNameTextView = (TextView) view.findViewById(R.id.item_cart_product_attr_name);
            attrMoreImageView = (ImageView) view.findViewById(R.id.item_cart_product_attr_more);
            priceTextView = (TextView) view.findViewById(R.id.item_cart_product_price);
            countDeleteImageView = (ImageView) view.findViewById(R.id.product_count_delete);
            countTextView = (TextView) view.findViewById(R.id.product_count);
            countAddImageView = (ImageView) view.findViewById(R.id.product_count_add);
        }
    }
}
