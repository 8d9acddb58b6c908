/*
 * Shows a bottom-anchored dialog where the user picks a product SKU and a quantity, then adds it
 * to the cart or buys it. Arguments from newInstance are read in init, which builds the attribute
 * adapter, binds views, fills them, and wires the click handlers. Each SKU change from the adapter
 * runs through showSkuDetail, which works out price and stock, clamps the count and toggles the
 * action buttons. Every change, plus closing, add-to-cart and buy, is reported through
 * OnAttrChangedListener, which must be set before the dialog is created because init may already
 * call it.
 */
package com.belvonor.app.product;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvonor.app.dialog.BaseDialogFragment;
import com.belvonor.app.product.model.ModelAttrSku;
import com.belvonor.app.service.TimeSync;
import com.belvonor.controller.cart.ShoppingCartController;
import com.belvonor.yitian.gogo.R;

import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.tools.ScreenUtil;
import obvara.consumer.view.InnerListView;
import obvara.consumer.view.Notify;

public class AttrSelectDialog extends BaseDialogFragment {

    private FrameLayout contentLayout;
    private ImageView closeButton;
    private ImageView imageView;
    private TextView priceTextView;
    private TextView attrTextView;
    private InnerListView attrListView;
    private AttrTypeAdapter attrTypeAdapter;

    private ImageView countDeleteButton;
    private TextView countTextView;
    private ImageView countAddButton;

    private TextView addCarButton;
    private TextView buyButton;
    private ModelAttrSku sku = new ModelAttrSku();

    /**
     * Sellable stock and unit price of the current SKU, recomputed by showSkuDetail; both stay 0
     * when the SKU cannot be sold.
     */
    private int stock = 0;
    private double price = 0D;
    /**
     * Chosen quantity, kept within 1..stock by the count buttons and by showSkuDetail.
     */
    private int buyCount = 1;

    private OnAttrChangedListener onAttrChangedListener;

    /**
     * Packs the raw attribute JSON, the selected SKU JSON and the initial count into the arguments
     * that init reads back under the same keys.
     */
    public static AttrSelectDialog newInstance(String attrResult, String selectedSku, int buyCount) {
        Bundle args = new Bundle();
        args.putString("attrResult", attrResult);
        args.putString("selectedSku", selectedSku);
        args.putInt("buyCount", buyCount);
        AttrSelectDialog fragment = new AttrSelectDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflating and initialising here, before onCreateDialog, ensures the content view and all
        // bound views exist when the dialog attaches them.
        setContentView(layoutInflater.inflate(R.layout.v300_fragment_product_attr, null));
        init();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Bottom-aligned, untitled, transparent window sized to full width and 70% of screen
        // height, e.g. 1920 px becomes 1344 px.
        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ScreenUtil.getScreenWidth(), (int) (ScreenUtil.getScreenHeight() * 0.7f));
        dialog.setContentView(contentView, layoutParams);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        onAttrChangedListener.onClose();
    }

    private void init() {
        final Bundle bundle = getArguments();
        String attrResult = bundle.getString("attrResult");
        String selectedSku = bundle.getString("selectedSku");
        buyCount = bundle.getInt("buyCount");
        try {
            // If the JSON cannot be parsed, sku keeps the empty default model, so the later views
            // show that model.
            sku = new ModelAttrSku(new JSONObject(selectedSku));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        attrTypeAdapter = new AttrTypeAdapter(getActivity(), attrResult, selectedSku);
        // The listener is told first, then the local SKU is replaced and the price, stock and
        // count are recomputed.
        attrTypeAdapter.setOnSkuSelectListener(new AttrTypeAdapter.OnSkuSelectListener() {
            @Override
            public void onSkuSelected(ModelAttrSku attrSku) {
                onAttrChangedListener.onSkuChanged(attrSku);
                sku = attrSku;
                showSkuDetail();
            }
        });
        findViews();
    }

    @Override
    protected void findViews() {
        contentLayout = (FrameLayout) findViewById(R.id.product_detail_select_content);
        closeButton = (ImageView) findViewById(R.id.product_detail_select_close);
        imageView = (ImageView) findViewById(R.id.product_detail_select_image);
        priceTextView = (TextView) findViewById(R.id.product_detail_select_price);
        attrTextView = (TextView) findViewById(R.id.product_detail_select_selected);
        attrListView = (InnerListView) findViewById(R.id.product_detail_select_attrs);
        countDeleteButton = (ImageView) findViewById(R.id.product_count_delete);
        countTextView = (TextView) findViewById(R.id.product_count);
        countAddButton = (ImageView) findViewById(R.id.product_count_add);
        addCarButton = (TextView) findViewById(R.id.product_detail_select_add_car);
        buyButton = (TextView) findViewById(R.id.product_detail_select_buy);
        // Views must be bound before initViews fills them and registerViews attaches handlers.
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        attrListView.setAdapter(attrTypeAdapter);
        ImageLoader.getInstance().displayImage(sku.getImage(), imageView);
        showSkuDetail();
    }

    @Override
    protected void registerViews() {
        // Tapping the outer content area closes the dialog like the close button does.
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        countDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count never goes below 1.
                if (buyCount > 1) {
                    buyCount--;
                    onAttrChangedListener.onBuyCountChanged(buyCount);
                    showBuyCount();
                }
            }
        });
        countAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When stock is 0 every tap shows the out-of-stock message instead of increasing
                // the count.
                if (buyCount < stock) {
                    buyCount++;
                    onAttrChangedListener.onBuyCountChanged(buyCount);
                    showBuyCount();
                } else {
                    Notify.show("库存不足");
                }
            }
        });
        addCarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener acts, so onClose is triggered
                // through onDismiss as well.
                dismiss();
                onAttrChangedListener.onAddCar();
            }
        });
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                onAttrChangedListener.onBuy();
            }
        });
    }

    /**
     * Buttons start disabled and price and stock start at 0; only a SKU with both above 0
     * re-enables them.
     */
    private void showSkuDetail() {
        addCarButton.setEnabled(false);
        buyButton.setEnabled(false);
        ImageLoader.getInstance().displayImage(sku.getImage(), imageView);
        stock = 0;
        price = 0;
        switch (sku.getPromotionType()) {
            // Type 1 is a timed promotion: the server time in seconds is compared with the SKU end
            // time, e.g. end 1000 against now 900 uses the promotional price and stock, while now
            // 1000 falls back to the regular ones.
            case 1:
                int time = (int) (TimeSync.getInstance().getServerTime() / 1000);
                if (sku.getEndTime() > time) {
                    price = sku.getProprice();
                    stock = sku.getPromotionNum();
                } else {
                    price = sku.getPrice();
                    stock = sku.getQuantity();
                }
                break;
            // Type 2 always uses the promotional price and stock; any other type uses the regular
            // price and quantity.
            case 2:
                price = sku.getProprice();
                stock = sku.getPromotionNum();
                break;
            default:
                price = sku.getPrice();
                stock = sku.getQuantity();
                break;
        }
        if (price > 0 && stock > 0) {
            // Clamps the count to the new stock, e.g. 5 with stock 3 becomes 3, and turns 0 into
            // 1, reporting each change to the listener.
            if (buyCount > stock) {
                buyCount = stock;
                onAttrChangedListener.onBuyCountChanged(buyCount);
            } else if (buyCount == 0) {
                buyCount = 1;
                onAttrChangedListener.onBuyCountChanged(buyCount);
            }
            addCarButton.setEnabled(true);
            buyButton.setEnabled(true);
            // Runs after both buttons are enabled so it can switch add-to-cart back off.
            checkCar();
        }
        // Runs even for an unsellable SKU, so the labels show a total of 0.
        showBuyCount();
    }

    private void showBuyCount() {
        attrTextView.setText("已选：" + sku.getValueNames() + " " + buyCount + "个");
        countTextView.setText(String.valueOf(buyCount));
        // Total is unit price times count, e.g. 19.9 × 3 shows 59.7 formatted by decimalFormat.
        priceTextView.setText("￥" + decimalFormat.format(price * buyCount));
    }

    private void checkCar() {
        // Add-to-cart is disabled when the cart already holds this SKU under type 1. It is also
        // disabled when the count exceeds the regular quantity, even if promotional stock allowed
        // it. For example, promotional stock 10, quantity 2 and count 3 leave only buy enabled.
        if (ShoppingCartController.getInstance().hasProduct(1, sku.getSkuId())) {
            addCarButton.setEnabled(false);
        } else {
            if (buyCount > sku.getQuantity()) {
                addCarButton.setEnabled(false);
            } else {
                addCarButton.setEnabled(true);
            }
        }
    }

    public void setOnAttrChangedListener(OnAttrChangedListener onAttrChangedListener) {
        this.onAttrChangedListener = onAttrChangedListener;
    }

    /**
     * Receives the dialog's events; onSkuChanged and onBuyCountChanged carry the new value, while
     * onAddCar and onBuy follow a dismissal.
     */
    public interface OnAttrChangedListener {

        void onSkuChanged(ModelAttrSku sku);

        void onBuyCountChanged(int count);

        void onClose();

        void onAddCar();

        void onBuy();
    }

}
