/*
 * Shows the shopping cart as one list row per store, each row holding that store's products, and
 * lets the user select, count, delete and check out items. On each resume the fragment rebuilds
 * its groups from ShoppingCartController and starts a chain of requests: list prices, then kill
 * prices, then cloud stock states, then cloud prices. Each stage's success handler starts the next
 * stage, and the last one refreshes the list and the total. Selection flags live on the
 * ModelShoppingCart objects themselves, and countTotalMoney reads them to set the total and the
 * select-all icons. Every exit path, whether checkout, back or going to the main page, goes
 * through save(), which persists all items before it navigates.
 */
package com.belvonor.app.cart;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvonor.app.dialog.DoubleButtonDialog;
import com.belvonor.app.dialog.OnDialogOperateListener;
import com.belvonor.controller.mission.ControllableListener;
import com.belvonor.controller.mission.ControllableMission;
import com.belvonor.controller.mission.MissionController;
import com.belvonor.controller.mission.MissionMessage;
import com.belvonor.controller.mission.Request;
import com.belvonor.controller.mission.RequestListener;
import com.belvonor.controller.mission.RequestMessage;
import com.belvonor.controller.shoppingcart.ModelShoppingCart;
import com.belvonor.controller.shoppingcart.ShoppingCartController;
import com.belvonor.yitian.gogo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.BaseNotifyFragment;
import obvara.consumer.base.OnKeyDownListener;
import obvara.consumer.home.model.ModelKillPrice;
import obvara.consumer.home.model.ModelListPrice;
import obvara.consumer.local.model.ModelLocalGoods;
import obvara.consumer.local.model.ModelLocalSaleMiaoshaDetail;
import obvara.consumer.local.model.ModelLocalSaleTejiaDetail;
import obvara.consumer.local.model.ModelLocalService;
import com.belvonor.app.main.MainActivity;
import obvara.consumer.product.model.ModelProduct;
import obvara.consumer.store.model.Store;
import obvara.consumer.suning.model.ModelProductDetail;
import obvara.consumer.suning.model.ModelProductPrice;
import obvara.consumer.suning.model.SuningManager;
import obvara.consumer.user.model.User;
import obvara.consumer.user.login.LoginFragment;
import obvara.consumer.view.Notify;

/**
 * Groups cart items by provider id. The key "云商城" marks the group whose products need the remote
 * stock and price calls. Positions inside each group's list are the handles that row click
 * listeners, the edit snapshot and the stock calls use to find an item.
 */
public class ShoppingCartFragment extends BaseNotifyFragment {

    private ImageView backButton;
    private TextView editButton;
    private ListView listView;

    private LinearLayout countLayout;
    private LinearLayout selectButton;
    private ImageView selectImageView;
    private TextView totalMoneyTextView;
    private TextView buyButton;

    private LinearLayout editLayout;
    private LinearLayout editSelectButton;
    private ImageView editSelectImageView;
    private TextView editSelectTv;
    private TextView deleteButton;

    private RelativeLayout emptyLayout;
    private TextView goMainTv;
    private LinearLayout listLayout;
    /**
     * Maps a provider id to its items, in the order the controller returned them. Each key is also
     * in stores, and deleteSelected removes a key from both when its list empties.
     */
    private HashMap<String, List<ModelShoppingCart>> shoppingCartMap;
    /**
     * Display order of the store groups; the adapter's row position indexes this list. It holds a
     * provider id only once, because initShoppingCart adds an id only when it first creates that
     * group.
     */
    private List<String> stores;
    /**
     * Maps a provider id to its display name, taken from the first item seen for that provider.
     */
    private HashMap<String, String> storeNameMap;

    /**
     * Comma-joined product ids of type 1 items that are not seckill, for example "12,15". It is
     * sent as the productId parameter of getYitianPrice.
     */
    private StringBuilder yitianProductIds = new StringBuilder();
    /**
     * Comma-joined product ids of type 1 items with sale type 3, sent to getYitianKillPrice.
     */
    private StringBuilder yitianKillProductIds = new StringBuilder();
    /**
     * Responses are cached by product id. addCount, buy, countTotalMoney and newProductView all
     * treat a missing key as "no price".
     */
    private HashMap<String, ModelListPrice> yitianPriceHashMap;
    private HashMap<String, ModelKillPrice> yitianKillPriceHashMap;
    private HashMap<String, ModelProductPrice> cloudPriceHashMap;
    /**
     * Maps a product id to the raw "state" string returned by the stock query; buy accepts only
     * "00".
     */
    private HashMap<String, String> cloudStateMap;
    private StoreAdapter storeAdapter;

    /**
     * Recomputed by countTotalMoney(): it starts true and the per-store total clears it whenever
     * it meets an unselected item. The two select-all icons follow it.
     */
    private boolean isAllSelected = true;
    /**
     * Sum over all stores of count times price for selected, priced items. buy() subtracts the
     * "云商城" group's share from it.
     */
    private double totalMoney = 0;

    /**
     * Edit-mode snapshot keyed "providerId_index", for example "云商城_0" for the first item of that
     * group. It holds each item's selection from before edit mode so editComplete can restore it.
     */
    private HashMap<String, Boolean> selections = new HashMap<String, Boolean>();

    /**
     * Comes from the "inHome" argument and stays true when the argument is absent. When false, the
     * fragment shows its own back controls and intercepts the back key.
     */
    private boolean inHome = true;

    /**
     * Set inside the getProductStock mission and read in its onFinish. 0 means every item was
     * queried, 1 means a response failed to parse, and 2 means the signature had expired.
     */
    private int getStockState = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init must run before findViews, because initViews attaches storeAdapter and reads
        // inHome.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_shopping_cart);
        init();
        storeAdapter = new StoreAdapter();
        findViews();
    }

    @Override
    public void onResume() {
        // init replaces every map and list with an empty one, so initShoppingCart rebuilds the
        // groups from scratch instead of appending duplicates on each resume.
        super.onResume();
        init();
        initShoppingCart();
    }

    private void init() {
        Bundle bundle = getArguments();
        // Only overrides the default when the key is present, so a missing argument keeps the home
        // layout.
        if (bundle != null && bundle.containsKey("inHome")) {
            inHome = bundle.getBoolean("inHome");
        }
        shoppingCartMap = new HashMap<String, List<ModelShoppingCart>>();
        stores = new ArrayList<String>();
        storeNameMap = new HashMap<String, String>();
        yitianPriceHashMap = new HashMap<String, ModelListPrice>();
        yitianKillPriceHashMap = new HashMap<String, ModelKillPrice>();
        cloudPriceHashMap = new HashMap<String, ModelProductPrice>();
        cloudStateMap = new HashMap<String, String>();
    }

    @Override
    protected void findViews() {

        // Looks up every view in contentView, which exists only after setContentView. It then
        // calls initViews and registerViews so the handlers attach to the views just found.
        backButton = (ImageView) contentView.findViewById(R.id.shopping_cart_back);
        editButton = (TextView) contentView.findViewById(R.id.shopping_cart_edit);
        listView = (ListView) contentView.findViewById(R.id.shopping_cart_list);

        countLayout = (LinearLayout) contentView
                .findViewById(R.id.shopping_cart_layout_count);
        selectButton = (LinearLayout) contentView
                .findViewById(R.id.shopping_cart_select_layout);
        selectImageView = (ImageView) contentView
                .findViewById(R.id.shopping_cart_select_selection);
        totalMoneyTextView = (TextView) contentView
                .findViewById(R.id.shopping_cart_total);
        buyButton = (TextView) contentView
                .findViewById(R.id.shopping_cart_buy);

        editLayout = (LinearLayout) contentView
                .findViewById(R.id.shopping_cart_layout_edit);
        editSelectButton = (LinearLayout) contentView
                .findViewById(R.id.shopping_cart_select_layout_edit);
        editSelectImageView = (ImageView) contentView.findViewById(R.id.shopping_cart_select_selection_edit);
        editSelectTv = (TextView) contentView.findViewById(R.id.shopping_cart_tv_selectall);
        deleteButton = (TextView) contentView
                .findViewById(R.id.shopping_cart_delete);

        emptyLayout = (RelativeLayout) contentView
                .findViewById(R.id.shopping_cart_empty_layout);
        listLayout = (LinearLayout) contentView
                .findViewById(R.id.shopping_cart_list_layout);
        goMainTv = (TextView) contentView
                .findViewById(R.id.shopping_cart_gomain);

        initViews();
        registerViews();

    }

    @Override
    protected void initViews() {
        listView.setAdapter(storeAdapter);
        // Inside the home screen the fragment hides its own back arrow and go-to-main link.
        // Elsewhere it hides the container's navigation bar.
        if (inHome) {
            backButton.setVisibility(View.GONE);
            goMainTv.setVisibility(View.GONE);
        } else {
            getContainerActivity().hideNavigationBar();
        }
    }

    /**
     * Enters edit mode. It saves every item's selection under its "providerId_index" key, then
     * clears all selections so delete starts with nothing chosen. With nothing selected,
     * countTotalMoney shows a total of 0 and unchecked icons. The edit button is rebound to
     * editComplete.
     */
    private void edit() {
        countLayout.setVisibility(View.GONE);
        editLayout.setVisibility(View.VISIBLE);
        for (int i = 0; i < stores.size(); i++) {
            for (int j = 0; j < shoppingCartMap.get(stores.get(i)).size(); j++) {
                // The key is built from the store id and the list index, so editComplete can find
                // it only while the item stays at that position.
                selections.put(stores.get(i) + "_" + j, shoppingCartMap.get(stores.get(i)).get(j).isSelected());
                shoppingCartMap.get(stores.get(i)).get(j).setIsSelected(false);
            }
        }
        storeAdapter.notifyDataSetChanged();
        countTotalMoney();
        // Colours the select-all label in edit mode; the edit button's text switches to "完成".
        editSelectTv.setTextColor(getResources().getColor(R.color.cart_item_btn_eidt));
        editButton.setText("完成");
        editButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                editComplete();
            }
        });
    }

    /**
     * Leaves edit mode. It puts back each item's saved selection, looked up by the same
     * "providerId_index" key, then rebinds the edit button to edit() and refreshes the total and
     * icons.
     */
    private void editComplete() {
        countLayout.setVisibility(View.VISIBLE);
        editLayout.setVisibility(View.GONE);
        for (int i = 0; i < stores.size(); i++) {
            for (int j = 0; j < shoppingCartMap.get(stores.get(i)).size(); j++) {
                shoppingCartMap.get(stores.get(i)).get(j).setIsSelected(selections.get(stores.get(i) + "_" + j));
            }
        }
        storeAdapter.notifyDataSetChanged();
        // If every group was deleted while editing, it swaps the list for the empty layout.
        if (storeAdapter.getCount() == 0) {
            listLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
        editButton.setText("编辑");
        editButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                edit();
            }
        });
        countTotalMoney();
    }

    @Override
    protected void registerViews() {
        // This handler is replaced below, because a view keeps only its last click listener.
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        editButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                edit();
            }
        });
        // The normal-mode and edit-mode select-all buttons share one toggle, selectAll.
        selectButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectAll();
            }
        });
        buyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                buy();
            }
        });
        editSelectButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectAll();
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no stores there is nothing to delete, so it only makes sure the empty
                // layout is showing and skips the dialog.
                if (stores.isEmpty()) {
                    if (storeAdapter.getCount() == 0) {
                        listLayout.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Asks for confirmation; items are removed from memory only in onConfirm, and
                    // cancelling changes nothing.
                    DoubleButtonDialog dialog = DoubleButtonDialog.newInstance("确定要删除选中的商品吗？");
                    dialog.setOnDialogOperateListener(new OnDialogOperateListener() {
                        @Override
                        public void onConfirm() {
                            deleteSelected();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    dialog.show(getFragmentManager(), null);
                }
            }
        });
        // Replaces the finish handler set earlier. The back arrow now persists the cart through
        // save before the activity closes.
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                save(SAVE_FINISH);
            }
        });
        // Outside the home screen, both the container's back control and the hardware back key go
        // through the same save-then-finish path.
        if (!inHome) {
            onBackButtonClick(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    save(SAVE_FINISH);
                }
            });
            getContainerActivity().setOnKeyDownListener(new OnKeyDownListener() {

                @Override
                public boolean onKeyDown(int keyCode, KeyEvent event) {
                    // Returning true consumes the back key, so the activity is closed by save's
                    // onFinish only after the cart is persisted.
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        save(SAVE_FINISH);
                        return true;
                    }
                    return false;
                }
            });
        }
        goMainTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goMainPage();
            }
        });
    }

    /**
     * Persists the cart first; save's SAVE_GOMAIN branch then starts MainActivity.
     */
    private void goMainPage() {
        save(SAVE_GOMAIN);
    }

    /**
     * Builds the groups and id lists, then starts the first needed stage of the price chain. Items
     * from providers A, B, A give stores [A, B], with two items under A and one under B. Type 1
     * item ids go to the kill list when the sale type is 3, otherwise to the plain list.
     */
    private void initShoppingCart() {
        List<ModelShoppingCart> shoppingCarts = ShoppingCartController.getInstance().getAllProducts();
        for (int i = 0; i < shoppingCarts.size(); i++) {
            ModelShoppingCart shoppingCart = shoppingCarts.get(i);
            // The first item of a provider creates its group, adds it to stores and records its
            // name. Later items of the same provider only append to that group.
            if (!shoppingCartMap.containsKey(shoppingCart.getProviderId())) {
                stores.add(shoppingCart.getProviderId());
                shoppingCartMap.put(shoppingCart.getProviderId(), new ArrayList<ModelShoppingCart>());
                storeNameMap.put(shoppingCart.getProviderId(), shoppingCart.getProviderName());
            }
            shoppingCartMap.get(shoppingCart.getProviderId()).add(shoppingCart);
            //yitian product ids
            if (shoppingCart.getProductType() == 1) {
                if (shoppingCarts.get(i).getSaleType() == 3) {
                    // A comma goes in only before the second and later ids, so a single id gives
                    // "12" and two give "12,15".
                    if (yitianKillProductIds.length() > 0) {
                        yitianKillProductIds.append(",");
                    }
                    yitianKillProductIds.append(shoppingCarts.get(i).getProductId());
                } else {
                    if (yitianProductIds.length() > 0) {
                        yitianProductIds.append(",");
                    }
                    yitianProductIds.append(shoppingCarts.get(i).getProductId());
                }
            }
        }
        storeAdapter.notifyDataSetChanged();
        // Starts only the earliest stage that applies; later stages are triggered from the success
        // handlers. With no type 1 items and no "云商城" group, no request is made and the total is
        // computed at once.
        if (yitianProductIds.length() > 0) {
            getYitianPrice();
        } else if (yitianKillProductIds.length() > 0) {
            getYitianKillPrice();
        } else if (stores.contains("云商城")) {
            getProductStock();
        } else {
            countTotalMoney();
        }
        // Runs before any request returns; it depends only on whether stores is empty.
        isEmpty();
    }

    /**
     * Only switches to the empty state (hiding the edit button and the list). It never switches
     * back.
     */
    private void isEmpty() {
        if (storeAdapter.getCount() == 0) {
            editButton.setVisibility(View.GONE);
            listLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Raises an item's count by one, with rules that depend on its type. Seckill items need a
     * loaded positive kill price. Regular type 1 items need a positive price and a stock num above
     * the current count: with num 3 and count 3 it shows "库存不足" instead. Types 2 and 3 always
     * increase. Type 4 increases only after an asynchronous stock check. Each accepted change
     * re-renders the list and the total.
     */
    private void addCount(String store, int position) {
        ModelShoppingCart shoppingCart = shoppingCartMap.get(store).get(position);
        int buyCount = shoppingCart.getBuyCount();
        // product type: 1 yitian, 2 local goods, 3 local service, 4 cloud; sale type 3 is seckill
        switch (shoppingCart.getProductType()) {
            case 1:
                if (shoppingCart.getSaleType() == 3) {
                    if (yitianKillPriceHashMap.containsKey(shoppingCart.getProductId())) {
                        ModelKillPrice killPrice = yitianKillPriceHashMap.get(shoppingCart.getProductId());
                        // Without a loaded, positive kill price the tap does nothing, and no
                        // message is shown.
                        if (killPrice.getPrice() > 0) {
                            shoppingCartMap.get(store).get(position).setBuyCount(buyCount + 1);
                            storeAdapter.notifyDataSetChanged();
                            countTotalMoney();
                        }
                    }
                } else {
                    if (yitianPriceHashMap.containsKey(shoppingCart.getProductId())) {
                        ModelListPrice price = yitianPriceHashMap.get(shoppingCart.getProductId());
                        if (price.getPrice() > 0) {
                            if (price.getNum() > buyCount) {
                                shoppingCartMap.get(store).get(position).setBuyCount(buyCount + 1);
                                storeAdapter.notifyDataSetChanged();
                                countTotalMoney();
                            } else {
                                Notify.show("库存不足");
                            }
                        }
                    }
                }
                break;
            case 2:
                shoppingCartMap.get(store).get(position).setBuyCount(buyCount + 1);
                storeAdapter.notifyDataSetChanged();
                countTotalMoney();
                break;
            case 3:
                shoppingCartMap.get(store).get(position).setBuyCount(buyCount + 1);
                storeAdapter.notifyDataSetChanged();
                countTotalMoney();
                break;
            case 4:
                // Only the position is passed on. getStockBeforeAdd looks it up in the group keyed
                // "云商城", so the type 4 item must sit at this index in that group.
                getStockBeforeAdd(position);
                break;
        }
    }

    /**
     * Lowers the count by one but never below 1; at a count of 1 the tap does nothing. Cloud items
     * then query stock again for the new count.
     */
    private void deleteCount(String store, int position) {
        ModelShoppingCart shoppingCart = shoppingCartMap.get(store).get(position);
        int buyCount = shoppingCart.getBuyCount();
        if (buyCount > 1) {
            shoppingCartMap.get(store).get(position).setBuyCount(buyCount - 1);
            storeAdapter.notifyDataSetChanged();
            countTotalMoney();
            if (shoppingCartMap.get(store).get(position).getProductType() == 4) {
                getStockAfterDelete(position);
            }
        }
    }

    /**
     * Returns true for a group with no items, because the loop finds nothing unselected.
     */
    private boolean isAllSelected(String store) {
        List<ModelShoppingCart> shoppingCarts = shoppingCartMap.get(store);
        for (int i = 0; i < shoppingCarts.size(); i++) {
            if (!shoppingCarts.get(i).isSelected()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Toggles a whole group. If every item is selected it clears them all, otherwise it selects
     * them all. For example, 2 of 3 selected becomes 3 of 3.
     */
    private void select(String store) {
        boolean isAll = isAllSelected(store);
        for (int i = 0; i < shoppingCartMap.get(store).size(); i++) {
            shoppingCartMap.get(store).get(i).setIsSelected(!isAll);
        }
        storeAdapter.notifyDataSetChanged();
        countTotalMoney();
    }

    /**
     * Flips one item's selection; the adapter redraws the store header icon from isAllSelected.
     */
    private void select(String store, int position) {
        shoppingCartMap.get(store).get(position).setIsSelected(!shoppingCartMap.get(store).get(position).isSelected());
        storeAdapter.notifyDataSetChanged();
        countTotalMoney();
    }

    /**
     * Same toggle as select(store), across every group: one unselected item anywhere makes it
     * select all, otherwise it clears all.
     */
    private void selectAll() {
        boolean isAll = true;
        for (int i = 0; i < stores.size(); i++) {
            if (!isAllSelected(stores.get(i))) {
                isAll = false;
                break;
            }
        }
        for (int i = 0; i < stores.size(); i++) {
            for (int j = 0; j < shoppingCartMap.get(stores.get(i)).size(); j++) {
                shoppingCartMap.get(stores.get(i)).get(j).setIsSelected(!isAll);
            }
        }
        storeAdapter.notifyDataSetChanged();
        countTotalMoney();
    }

    /**
     * Removes selected items through iterators, which lets it delete while looping over the same
     * lists. A store left with no items is dropped from shoppingCartMap, storeNameMap and stores
     * together, keeping the three in step. The change is only in memory until save persists the
     * remaining items.
     */
    private void deleteSelected() {
        Iterator<String> storesIterator = stores.iterator();
        while (storesIterator.hasNext()) {
            String store = storesIterator.next();
            Iterator<ModelShoppingCart> shoppingCartsIterator = shoppingCartMap.get(store).iterator();
            while (shoppingCartsIterator.hasNext()) {
                if (shoppingCartsIterator.next().isSelected()) {
                    shoppingCartsIterator.remove();
                }
            }
            if (shoppingCartMap.get(store).isEmpty()) {
                shoppingCartMap.remove(store);
                storeNameMap.remove(store);
                storesIterator.remove();
            }
        }
        storeAdapter.notifyDataSetChanged();
        isEmpty();
        countTotalMoney();
    }

    /**
     * Sums count times unit price over the selected items of one group. Type 1 prices come from
     * the fetched maps, types 2 and 3 from the stored product JSON, and type 4 from
     * cloudPriceHashMap. Any unselected item clears the isAllSelected field as a side effect, so
     * callers must reset that field first. Example: two selected at 12.5 plus one selected with no
     * price gives 25.0.
     */
    private double countTotalMoney(String store) {
        double total = 0;
        List<ModelShoppingCart> shoppingCarts = shoppingCartMap.get(store);
        for (int i = 0; i < shoppingCarts.size(); i++) {
            ModelShoppingCart shoppingCart = shoppingCarts.get(i);
            if (shoppingCart.isSelected()) {
                double price = 0;
                switch (shoppingCart.getProductType()) {
                    case 1:
                        if (shoppingCart.getSaleType() == 3) {
                            if (yitianKillPriceHashMap.containsKey(shoppingCart.getProductId())) {
                                price = yitianKillPriceHashMap.get(shoppingCart.getProductId()).getPrice();
                            }
                        } else {
                            if (yitianPriceHashMap.containsKey(shoppingCart.getProductId())) {
                                price = yitianPriceHashMap.get(shoppingCart.getProductId()).getPrice();
                            }
                        }
                        break;
                    case 2:
                        // The sale type picks which model reads the stored JSON, matching the
                        // price newProductView displays. A parse failure leaves the price at 0.
                        try {
                            switch (shoppingCart.getSaleType()) {
                                case 2:
                                    JSONObject object = new JSONObject(shoppingCart.getProductObject());
                                    ModelLocalSaleTejiaDetail tejiaGoods = new ModelLocalSaleTejiaDetail(object);
                                    price = tejiaGoods.getSalePrice();
                                    break;
                                case 3:
                                    JSONObject object2 = new JSONObject(shoppingCart.getProductObject());
                                    ModelLocalSaleMiaoshaDetail seckill = new ModelLocalSaleMiaoshaDetail(object2);
                                    price = seckill.getSeckillPrice();
                                    break;
                                default:
                                    JSONObject object3 = new JSONObject(shoppingCart.getProductObject());
                                    ModelLocalGoods localGoods = new ModelLocalGoods(object3);
                                    price = localGoods.getRetailPrice();
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 3:
                        try {
                            JSONObject object4 = new JSONObject(shoppingCart.getProductObject());
                            ModelLocalService localService = new ModelLocalService(object4);
                            price = localService.getProductPrice();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 4:
                        if (cloudPriceHashMap.containsKey(shoppingCart.getProductId())) {
                            price = cloudPriceHashMap.get(shoppingCart.getProductId()).getPrice();
                        }
                        break;
                }
                int buyCount = shoppingCart.getBuyCount();
                // Items with a missing or non-positive price add nothing to the total, though they
                // can still be selected.
                if (price > 0) {
                    total = total + buyCount * price;
                }
            } else {
                isAllSelected = false;
            }
        }
        return total;
    }

    /**
     * Resets the flag and the total before summing, because the per-store method only ever clears
     * the flag. An empty cart leaves the flag true, so both icons show checked and the total reads
     * 0.
     */
    private void countTotalMoney() {
        isAllSelected = true;
        totalMoney = 0;
        for (int i = 0; i < stores.size(); i++) {
            totalMoney = totalMoney + countTotalMoney(stores.get(i));
        }
        if (isAllSelected) {
            selectImageView.setImageResource(R.mipmap.icon_check_true);
            editSelectImageView.setImageResource(R.mipmap.icon_check_true);
        } else {
            selectImageView.setImageResource(R.mipmap.icon_check_false);
            editSelectImageView.setImageResource(R.mipmap.icon_check_false);
        }
        // decimalFormat comes from the base class; the label becomes "合计:￥" followed by the
        // formatted sum.
        totalMoneyTextView.setText("合计:￥" + decimalFormat.format(totalMoney));
    }

    /**
     * Checkout needs a logged-in user; otherwise it opens the login screen. It checks each
     * selected item: type 1 needs a loaded positive price, and type 4 needs a positive cloud price
     * and the state "00". Types 2 and 3 pass unchecked. The first item that fails shows a message
     * and stops the whole checkout. It then routes by counts: nothing selected prompts the user,
     * only type 4 goes to SAVE_SUNING, no type 4 goes to SAVE_YITIAN, and a mix opens a choice
     * dialog.
     */
    private void buy() {
        if (!User.getUser().isLogin()) {
            Notify.show("请先登录");
            jump(LoginFragment.class.getName(), "登录");
        } else {
            int totalCount = 0;
            int suningCount = 0;
            for (int i = 0; i < stores.size(); i++) {
                List<ModelShoppingCart> shoppingCarts = shoppingCartMap.get(stores.get(i));
                for (int j = 0; j < shoppingCarts.size(); j++) {
                    ModelShoppingCart shoppingCart = shoppingCarts.get(j);
                    if (shoppingCart.isSelected()) {
                        switch (shoppingCart.getProductType()) {
                            case 1:
                                if (shoppingCart.getSaleType() == 3) {
                                    if (yitianKillPriceHashMap.containsKey(shoppingCart.getProductId())) {
                                        ModelKillPrice killPrice = yitianKillPriceHashMap.get(shoppingCart.getProductId());
                                        // A kill price of 0 or below, like a missing entry, blocks
                                        // checkout and names the product.
                                        if (!(killPrice.getPrice() > 0)) {
                                            errorYitianProduct(shoppingCart);
                                            return;
                                        }
                                    } else {
                                        errorYitianProduct(shoppingCart);
                                        return;
                                    }
                                } else {
                                    if (yitianPriceHashMap.containsKey(shoppingCart.getProductId())) {
                                        ModelListPrice yitianPrice = yitianPriceHashMap.get(shoppingCart.getProductId());
                                        if (!(yitianPrice.getPrice() > 0)) {
                                            errorYitianProduct(shoppingCart);
                                            return;
                                        }
                                    } else {
                                        errorYitianProduct(shoppingCart);
                                        return;
                                    }
                                }
                                break;
                            case 4:
                                if (cloudPriceHashMap.containsKey(shoppingCart.getProductId())) {
                                    ModelProductPrice price = cloudPriceHashMap.get(shoppingCart.getProductId());
                                    if (price.getPrice() > 0) {
                                        if (cloudStateMap.containsKey(shoppingCart.getProductId())) {
                                            String state = cloudStateMap.get(shoppingCart.getProductId());
                                            // Only "00" is counted as buyable. "01" and any other
                                            // value get the same error and abort.
                                            if (state.equals("01")) {
                                                errorCloudProduct(shoppingCart);
                                                return;
                                            } else if (state.equals("00")) {
                                                suningCount++;
                                            } else {
                                                errorCloudProduct(shoppingCart);
                                                return;
                                            }
                                        } else {
                                            errorCloudProduct(shoppingCart);
                                            return;
                                        }
                                    } else {
                                        errorCloudProduct(shoppingCart);
                                        return;
                                    }
                                } else {
                                    errorCloudProduct(shoppingCart);
                                    return;
                                }
                                break;
                        }
                        // Counts every selected item that passed, including types 2 and 3, which
                        // have no checks.
                        totalCount++;
                    }
                }
            }
            if (totalCount > 0) {
                if (suningCount > 0) {
                    if (suningCount == totalCount) {
                        save(SAVE_SUNING);
                    } else {
                        // For a mixed cart the dialog lets the user check out either part on its
                        // own. The money split takes the "云商城" group's total away from totalMoney:
                        // 150 overall with a group total of 40 gives yitianMoney 110. The counts
                        // split the same way: with 5 selected and 2 of type 4, yitianCount is 3.
                        try {
                            JSONObject object = new JSONObject();
                            double suningMoney = countTotalMoney("云商城");
                            object.put("yitianCount", totalCount - suningCount);
                            object.put("yitianMoney", totalMoney - suningMoney);
                            object.put("suningCount", suningCount);
                            object.put("suningMoney", suningMoney);
                            CartConfirmDialog dialog = CartConfirmDialog.newInstance(object);
                            dialog.setListener(new CartConfirmDialog.ConfirmListener() {
                                @Override
                                public void onConfirmYitian() {
                                    save(SAVE_YITIAN);
                                }

                                @Override
                                public void onConfirmSuning() {
                                    save(SAVE_SUNING);
                                }
                            });
                            dialog.show(getFragmentManager(), null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    save(SAVE_YITIAN);
                }
            } else {
                Notify.show("请勾选要购买的商品");
            }
        }
    }

    /**
     * Reads the product name from the item's stored JSON for the message; if parsing fails, no
     * message is shown.
     */
    private void errorYitianProduct(ModelShoppingCart shoppingCart) {
        try {
            JSONObject object = new JSONObject(shoppingCart.getProductObject());
            ModelProduct product = new ModelProduct(object);
            Notify.show("商品“" + product.getProductName() + "”信息有误，不能购买。");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the type 1 message, but the name comes from ModelProductDetail, the model used for
     * type 4 items.
     */
    private void errorCloudProduct(ModelShoppingCart shoppingCart) {
        try {
            JSONObject object = new JSONObject(shoppingCart.getProductObject());
            ModelProductDetail product = new ModelProductDetail(object);
            Notify.show("商品“" + product.getName() + "”信息有误，不能购买。");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates a new row on every call and binds name, image, unit price and count, picking the
     * source by product type. A missing or non-positive price shows "---". The listeners capture
     * store and position, so they act on whatever item holds that index when tapped. The adapter
     * rebuilds all rows on each notifyDataSetChanged, which keeps them in step.
     */
    private View newProductView(final String store, final int position) {
        ModelShoppingCart shoppingCart = shoppingCartMap.get(store).get(position);
        View view = layoutInflater.inflate(R.layout.item_shopping_cart_product, null);
        ProductViewHolder viewHolder = new ProductViewHolder(view);
        try {
            String name = "";
            String img = "";
            double price = 0;
            switch (shoppingCart.getProductType()) {
                case 1:
                    JSONObject productJsonObject = new JSONObject(shoppingCart.getProductObject());
                    ModelProduct product = new ModelProduct(productJsonObject);
                    name = product.getProductName();
                    img = product.getImg();
                    if (shoppingCart.getSaleType() == 3) {
                        if (yitianKillPriceHashMap.containsKey(shoppingCart.getProductId())) {
                            ModelKillPrice killPrice = yitianKillPriceHashMap.get(shoppingCart.getProductId());
                            price = killPrice.getPrice();
                        }
                    } else {
                        if (yitianPriceHashMap.containsKey(shoppingCart.getProductId())) {
                            ModelListPrice yitianPrice = yitianPriceHashMap.get(shoppingCart.getProductId());
                            price = yitianPrice.getPrice();
                        }
                    }
                    break;
                case 2:
                    JSONObject localGoodsJsonObject = new JSONObject(shoppingCart.getProductObject());
                    ModelLocalGoods localGoods = new ModelLocalGoods(localGoodsJsonObject);
                    name = localGoods.getRetailProdManagerName();
                    img = localGoods.getBigImgUrl();
                    price = localGoods.getRetailPrice();
                    // Retail price is the default. Sale type 2 or 3 replaces it with the special
                    // or seckill price parsed from the same JSON, as countTotalMoney does.
                    if (shoppingCart.getSaleType() == 2) {
                        price = new ModelLocalSaleTejiaDetail(new JSONObject(shoppingCart.getProductObject())).getSalePrice();
                    } else if (shoppingCart.getSaleType() == 3) {
                        price = new ModelLocalSaleMiaoshaDetail(new JSONObject(shoppingCart.getProductObject())).getSeckillPrice();
                    }
                    break;
                case 3:
                    JSONObject localServiceJsonObject = new JSONObject(shoppingCart.getProductObject());
                    ModelLocalService localService = new ModelLocalService(localServiceJsonObject);
                    name = localService.getProductName();
                    img = localService.getImg();
                    price = localService.getProductPrice();
                    break;
                case 4:
                    JSONObject cloudProductJsonObject = new JSONObject(shoppingCart.getProductObject());
                    ModelProductDetail productDetail = new ModelProductDetail(cloudProductJsonObject);
                    name = productDetail.getName();
                    img = productDetail.getImage();
                    if (cloudPriceHashMap.containsKey(shoppingCart.getProductId())) {
                        ModelProductPrice cloudPrice = cloudPriceHashMap.get(shoppingCart.getProductId());
                        price = cloudPrice.getPrice();
                    }
                    break;
            }
            // getSmallImageUrl comes from the base class; ImageLoader loads the image into the
            // row.
            ImageLoader.getInstance().displayImage(getSmallImageUrl(img), viewHolder.imageView);
            viewHolder.nameTextView.setText(name);
            if (price > 0) {
                viewHolder.priceTextView.setText("￥" + decimalFormat.format(price));
            } else {
                viewHolder.priceTextView.setText("---");
            }
            viewHolder.countTextView.setText(String.valueOf(shoppingCart.getBuyCount()));
            if (shoppingCart.isSelected()) {
                viewHolder.selectButton.setImageResource(R.mipmap.icon_check_true);
            } else {
                viewHolder.selectButton.setImageResource(R.mipmap.icon_check_false);
            }
            viewHolder.selectButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    select(store, position);
                }
            });
            viewHolder.countAddButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    addCount(store, position);
                }
            });
            viewHolder.countDeleteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    deleteCount(store, position);
                }
            });
        } catch (JSONException e) {
            // A parse failure skips the rest of the binding, including the click listeners, and
            // returns the row as bound so far.
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Sends the store id and the comma-joined plain ids, and fills yitianPriceHashMap keyed by
     * each entry's product id. On state SUCCESS it continues the chain: kill prices if any are
     * queued, otherwise cloud stock if a "云商城" group exists, otherwise a redraw and total. Any
     * other state, an empty body, a parse error or onFail ends the chain. onFinish hides the
     * loading indicator in every case.
     */
    private void getYitianPrice() {
        Request request = new Request();
        request.setUrl("https://api.mall.example/api/product/productManage/product/findByOpenPorudctLXPrice");
        request.addRequestParam("jmdId", Store.getStore().getStoreId());
        request.addRequestParam("productId", yitianProductIds.toString());
        MissionController.startRequestMission(getActivity(), request,
                new RequestListener() {

                    @Override
                    protected void onStart() {
                        showLoading();
                    }

                    @Override
                    protected void onSuccess(RequestMessage requestMessage) {
                        String result = requestMessage.getResult();
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                JSONObject object = new JSONObject(result);
                                // getString throws when "state" is absent; the catch below then
                                // ends the chain without a redraw.
                                if (object.getString("state").equalsIgnoreCase(
                                        "SUCCESS")) {
                                    JSONArray array = object
                                            .optJSONArray("dataList");
                                    if (array != null && array.length() > 0) {
                                        for (int i = 0; i < array.length(); i++) {
                                            ModelListPrice price = new ModelListPrice(array.getJSONObject(i));
                                            yitianPriceHashMap.put(price.getProductId(), price);
                                        }
                                    }
                                    if (yitianKillProductIds.length() > 0) {
                                        getYitianKillPrice();
                                    } else {
                                        if (stores.contains("云商城")) {
                                            getProductStock();
                                        } else {
                                            storeAdapter.notifyDataSetChanged();
                                            countTotalMoney();
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }

                    @Override
                    protected void onFail(MissionMessage missionMessage) {

                    }

                    @Override
                    protected void onFinish() {
                        hideLoading();
                    }
                });
    }

    /**
     * Fetches kill prices for the queued seckill ids. Entries are keyed by their "id" field, while
     * the other methods look them up with the item's product id, so the two values must match for
     * a price to be found.
     */
    private void getYitianKillPrice() {
        Request request = new Request();
        request.setUrl("https://api.mall.example/api/product/promotionManage/promotion/findPromotionPrice");
        request.addRequestParam("productId", yitianKillProductIds.toString());
        request.addRequestParam("type", "2");
        MissionController.startRequestMission(getActivity(), request,
                new RequestListener() {

                    @Override
                    protected void onStart() {
                        showLoading();
                    }

                    @Override
                    protected void onSuccess(RequestMessage requestMessage) {
                        if (!TextUtils.isEmpty(requestMessage.getResult())) {
                            try {
                                JSONObject object = new JSONObject(requestMessage.getResult());
                                if (object.optString("state").equalsIgnoreCase("SUCCESS")) {
                                    JSONArray array = object.optJSONArray("dataList");
                                    if (array != null) {
                                        for (int i = 0; i < array.length(); i++) {
                                            JSONObject jsonObject = array.optJSONObject(i);
                                            if (jsonObject != null) {
                                                yitianKillPriceHashMap.put(jsonObject.optString("id"), new ModelKillPrice(jsonObject));
                                            }
                                        }
                                    }
                                    // Next stage of the chain: cloud stock when a "云商城" group
                                    // exists, otherwise a final redraw.
                                    if (stores.contains("云商城")) {
                                        getProductStock();
                                    } else {
                                        storeAdapter.notifyDataSetChanged();
                                        countTotalMoney();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }

                    @Override
                    protected void onFail(MissionMessage missionMessage) {

                    }

                    @Override
                    protected void onFinish() {
                        hideLoading();
                    }
                });
    }

    /**
     * Runs a ControllableMission whose doing() calls MissionController.request once per item of
     * the "云商城" group, in order, sending its sku and current count. It records each state only
     * when isSuccess is true. onFinish branches on getStockState. With 0 and no states recorded,
     * it reports failure. With 0 and states but no prices yet, it fetches prices. Otherwise it
     * redraws. With 2, it renews the signature and reruns the whole query.
     */
    private void getProductStock() {
        // Reset on every run, so a rerun after signature renewal does not inherit an old error
        // code.
        getStockState = 0;
        ControllableMission mission = new ControllableMission() {

            @Override
            protected void doing() {
                List<ModelShoppingCart> shoppingCarts = shoppingCartMap.get("云商城");
                for (int i = 0; i < shoppingCarts.size(); i++) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("accessToken", SuningManager.getSignature()
                                .getToken());
                        jsonObject.put("appKey", "YOUR_APP_KEY");
                        jsonObject.put("v", "2.0");
                        jsonObject.put("cityId", SuningManager.getSuningAreas()
                                .getCity().getCode());
                        jsonObject.put("countyId", SuningManager.getSuningAreas()
                                .getDistrict().getCode());
                        jsonObject.put("sku", shoppingCarts.get(i).getProductId());
                        jsonObject.put("num", shoppingCarts.get(i).getBuyCount());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Request request = new Request();
                    request.setUrl("https://gcapi.suning.com/esbadapter/GEProductMgmt_GCMS/getProductInventory");
                    request.addRequestParam("data", jsonObject.toString());
                    String result = MissionController.request(request);
                    // An empty response skips the item, which then has no state, and buy rejects
                    // it later.
                    if (!TextUtils.isEmpty(result)) {
                        if (SuningManager.isSignatureOutOfDate(result)) {
                            // An expired signature stops the loop at this item; onFinish renews
                            // the signature and runs the query again.
                            getStockState = 2;
                            return;
                        } else {
                            try {
                                JSONObject object = new JSONObject(result);
                                if (object.optBoolean("isSuccess")) {
                                    cloudStateMap.put(shoppingCarts.get(i).getProductId(), object.optString("state"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                getStockState = 1;
                                return;
                            }
                        }
                    }
                }
                // Reached only when the loop finishes without an early return.
                getStockState = 0;
            }
        };
        mission.setControllableListener(new ControllableListener() {

            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFinish() {
                hideLoading();
                switch (getStockState) {
                    case 0:
                        if (cloudStateMap.isEmpty()) {
                            Notify.show("查询商品库存状态失败");
                        } else {
                            // Prices are fetched only while the map is empty. On later runs in the
                            // same session the items are just redrawn. init empties the map on
                            // each resume.
                            if (cloudPriceHashMap.isEmpty()) {
                                getSuningProductPrice();
                            } else {
                                storeAdapter.notifyDataSetChanged();
                                countTotalMoney();
                            }
                        }
                        break;
                    case 1:
                        Notify.show("查询商品库存状态失败");
                        break;
                    case 2:
                        // Reruns the stock query only if the new signature initialises. If renewal
                        // fails, nothing further happens and no message is shown.
                        SuningManager.getNewSignature(getActivity(),new RequestListener() {
                            @Override
                            protected void onStart() {

                            }

                            @Override
                            protected void onFail(MissionMessage missionMessage) {

                            }

                            @Override
                            protected void onSuccess(RequestMessage requestMessage) {
                                if (SuningManager.initSignature(requestMessage)) {
                                    getProductStock();
                                }
                            }

                            @Override
                            protected void onFinish() {

                            }
                        });
                        break;
                }
            }
        });
        MissionController.startControllableMission(getActivity(), mission);
    }

    /**
     * Queries stock for the already lowered count of the item at this position in the "云商城" group.
     * On isSuccess it stores the returned state and redraws. Any other outcome shows "库存不足". The
     * count stays decremented either way.
     */
    private void getStockAfterDelete(final int position) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("accessToken", SuningManager.getSignature().getToken());
            jsonObject.put("appKey", "YOUR_APP_KEY");
            jsonObject.put("v", "2.0");
            jsonObject.put("cityId", SuningManager.getSuningAreas().getCity().getCode());
            jsonObject.put("countyId", SuningManager.getSuningAreas().getDistrict().getCode());
            jsonObject.put("sku", shoppingCartMap.get("云商城").get(position).getProductId());
            jsonObject.put("num", shoppingCartMap.get("云商城").get(position).getBuyCount());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Request request = new Request();
        request.setUrl("https://gcapi.suning.com/esbadapter/GEProductMgmt_GCMS/getProductInventory");
        request.addRequestParam("data", jsonObject.toString());
        MissionController.startRequestMission(getActivity(), request, new RequestListener() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        JSONObject object = new JSONObject(requestMessage.getResult());
                        if (object.optBoolean("isSuccess")) {
                            cloudStateMap.put(shoppingCartMap.get("云商城").get(position).getProductId(), object.optString("state"));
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
            protected void onFail(MissionMessage missionMessage) {
                Notify.show("库存不足");
            }

            @Override
            protected void onFinish() {
                hideLoading();
            }

        });
    }

    /**
     * Queries stock for one more than the current count. The count rises only when the response
     * parses and isSuccess is true, and then the returned state is stored whatever its value. Any
     * other outcome shows "库存不足" and leaves the count as it was. A stored state other than "00"
     * still lets the count rise, but buy rejects that item.
     */
    private void getStockBeforeAdd(final int position) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("accessToken", SuningManager.getSignature().getToken());
            jsonObject.put("appKey", "YOUR_APP_KEY");
            jsonObject.put("v", "2.0");
            jsonObject.put("cityId", SuningManager.getSuningAreas().getCity().getCode());
            jsonObject.put("countyId", SuningManager.getSuningAreas().getDistrict().getCode());
            jsonObject.put("sku", shoppingCartMap.get("云商城").get(position).getProductId());
            jsonObject.put("num", shoppingCartMap.get("云商城").get(position).getBuyCount() + 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Request request = new Request();
        request.setUrl("https://gcapi.suning.com/esbadapter/GEProductMgmt_GCMS/getProductInventory");
        request.addRequestParam("data", jsonObject.toString());
        MissionController.startRequestMission(getActivity(), request, new RequestListener() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        JSONObject object = new JSONObject(requestMessage.getResult());
                        if (object.optBoolean("isSuccess")) {
                            cloudStateMap.put(shoppingCartMap.get("云商城").get(position).getProductId(), object.optString("state"));
                            int buyCount = shoppingCartMap.get("云商城").get(position).getBuyCount();
                            shoppingCartMap.get("云商城").get(position).setBuyCount(buyCount + 1);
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
            protected void onFail(MissionMessage missionMessage) {
                Notify.show("库存不足");
            }

            @Override
            protected void onFinish() {
                hideLoading();
            }

        });
    }

    /**
     * Sends every sku of the "云商城" group in one request with the city code. No county code is sent
     * here, unlike the stock query. An expired signature triggers renewal and a full retry. On
     * isSuccess each result is stored by its skuId, which must equal the item's product id for the
     * later lookups to match.
     */
    private void getSuningProductPrice() {
        Request request = new Request();
        request.setUrl("https://gcapi.suning.com/esbadapter/GEProductMgmt_GCMS/getProductSNPrice");
        JSONArray dataArray = new JSONArray();
        for (int i = 0; i < shoppingCartMap.get("云商城").size(); i++) {
            dataArray.put(shoppingCartMap.get("云商城").get(i).getProductId());
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("accessToken", SuningManager.getSignature()
                    .getToken());
            jsonObject.put("appKey", "YOUR_APP_KEY");
            jsonObject.put("v", "2.0");
            jsonObject.put("cityId", SuningManager.getSuningAreas().getCity()
                    .getCode());
            jsonObject.put("sku", dataArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request.addRequestParam("data", jsonObject.toString());
        MissionController.startRequestMission(getActivity(), request,
                new RequestListener() {

                    @Override
                    protected void onStart() {
                        showLoading();
                    }

                    @Override
                    protected void onSuccess(RequestMessage requestMessage) {
                        if (SuningManager.isSignatureOutOfDate(requestMessage
                                .getResult())) {
                            SuningManager.getNewSignature(getActivity(),
                                    new RequestListener() {

                                        @Override
                                        protected void onStart() {

                                        }

                                        @Override
                                        protected void onSuccess(
                                                RequestMessage requestMessage) {
                                            if (SuningManager
                                                    .initSignature(requestMessage)) {
                                                getSuningProductPrice();
                                            }
                                        }

                                        @Override
                                        protected void onFail(
                                                MissionMessage missionMessage) {

                                        }

                                        @Override
                                        protected void onFinish() {

                                        }
                                    });
                        } else {
                            if (!TextUtils.isEmpty(requestMessage.getResult())) {
                                try {
                                    JSONObject object = new JSONObject(
                                            requestMessage.getResult());
                                    if (object.optBoolean("isSuccess")) {
                                        JSONArray array = object
                                                .optJSONArray("result");
                                        if (array != null) {
                                            for (int i = 0; i < array.length(); i++) {
                                                ModelProductPrice productPrice = new ModelProductPrice(
                                                        array.optJSONObject(i));
                                                cloudPriceHashMap
                                                        .put(productPrice
                                                                        .getSkuId(),
                                                                productPrice);
                                            }
                                            // Redraws only when a "result" array came back;
                                            // otherwise the prices stay empty and items show
                                            // "---".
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
                    protected void onFail(MissionMessage missionMessage) {

                    }

                    @Override
                    protected void onFinish() {
                        hideLoading();
                    }
                });
    }

    /**
     * saveType values passed by callers of save; each picks one branch in its onFinish.
     */
    private static final int SAVE_YITIAN = 1;
    private static final int SAVE_SUNING = 2;
    private static final int SAVE_FINISH = 3;
    private static final int SAVE_GOMAIN = 4;

    /**
     * Persists the cart, then navigates. It flattens every group in store order into one list and
     * hands it to the controller. Items removed by deleteSelected are not in that list. onFinish
     * then opens one of the two confirm screens, finishes the activity, or starts MainActivity.
     * Only the two checkout branches hide the loading indicator.
     */
    private void save(final int saveType) {
        ControllableMission mission = new ControllableMission() {

            @Override
            protected void doing() {
                List<ModelShoppingCart> shoppingCarts = new ArrayList<>();
                for (int i = 0; i < stores.size(); i++) {
                    // Groups are flattened in stores order, so items keep their grouping and their
                    // order within each store.
                    shoppingCarts.addAll(shoppingCartMap.get(stores.get(i)));
                }
                ShoppingCartController.getInstance()
                        .saveChangedShoppingCart(shoppingCarts);
            }
        };
        mission.setControllableListener(new ControllableListener() {

            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFinish() {
                switch (saveType) {
                    case SAVE_YITIAN:
                        hideLoading();
                        jump(ShoppingCartBuyFragment.class.getName(), "确认订单");
                        break;
                    case SAVE_SUNING:
                        hideLoading();
                        jump(ShoppingCartBuySuningFragment.class.getName(), "确认订单");
                        break;
                    case SAVE_FINISH:
                        getActivity().finish();
                        break;
                    case SAVE_GOMAIN:
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), MainActivity.class);
                        getActivity().startActivity(intent);
                        break;
                }
            }
        });
        MissionController.startControllableMission(getActivity(), mission);
    }

    /**
     * Holds one store row's views. It is kept on the row through setTag, so recycled rows skip the
     * lookups.
     */
    class StoreViewHolder {

        private ImageView selectButton;
        private TextView nameTextView;
        private LinearLayout productLayout;

        public StoreViewHolder(View view) {
            selectButton = (ImageView) view.findViewById(R.id.item_cart_store_select);
            nameTextView = (TextView) view.findViewById(R.id.item_cart_store_name);
            productLayout = (LinearLayout) view.findViewById(R.id.item_cart_store_list);
        }

    }

    /**
     * Holds one product row's views. newProductView creates a new one for each row it inflates,
     * and it is not attached as a tag.
     */
    class ProductViewHolder {

        private ImageView selectButton;
        private ImageView imageView;
        private TextView nameTextView;
        private TextView priceTextView;
        private ImageView countAddButton;
        private TextView countTextView;
        private ImageView countDeleteButton;

        public ProductViewHolder(View view) {
            selectButton = (ImageView) view.findViewById(R.id.item_cart_product_select);
            imageView = (ImageView) view.findViewById(R.id.item_cart_product_image);
            nameTextView = (TextView) view.findViewById(R.id.item_cart_product_name);
            priceTextView = (TextView) view.findViewById(R.id.item_cart_product_price);
            countDeleteButton = (ImageView) view.findViewById(R.id.product_count_delete);
            countTextView = (TextView) view.findViewById(R.id.product_count);
            countAddButton = (ImageView) view.findViewById(R.id.product_count_add);
        }

    }

    /**
     * Exposes one row per entry in stores. The item is the provider id and the id is the position.
     * Because it reads the stores field on every call, it sees the new list after init replaces
     * it.
     */
    class StoreAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return stores.size();
        }

        @Override
        public Object getItem(int position) {
            return stores.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses the store row through its tag, but rebuilds that store's product rows on every
         * call. The header check icon comes from isAllSelected, and its click toggles the whole
         * group.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            StoreViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_shopping_cart_store, null);
                viewHolder = new StoreViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (StoreViewHolder) convertView.getTag();
            }
            final String store = stores.get(position);
            if (isAllSelected(store)) {
                viewHolder.selectButton.setImageResource(R.mipmap.icon_check_true);
            } else {
                viewHolder.selectButton.setImageResource(R.mipmap.icon_check_false);
            }
            viewHolder.selectButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    select(store);
                }
            });
            viewHolder.nameTextView.setText(storeNameMap.get(stores.get(position)));
            List<ModelShoppingCart> shoppingCarts = shoppingCartMap.get(stores.get(position));
            // A recycled row still holds the product views of the store it showed before; clearing
            // first keeps them from piling up under the wrong header.
            viewHolder.productLayout.removeAllViews();
            for (int i = 0; i < shoppingCarts.size(); i++) {
                viewHolder.productLayout.addView(newProductView(store, i));
            }
            return convertView;
        }

    }

}
