/*
 * A bottom sheet for choosing a product's attribute values and quantity. The arguments carry the
 * attribute list, the current SKU as JSON, the count and a selection label. AttrTypeAdapter draws
 * the attributes; once every attribute has a value, the joined value ids trigger requestPrice. The
 * returned SKU replaces sku, and refreshStock recomputes price, stock and count before
 * refreshSelection updates the texts. Each count or SKU change is reported to
 * ProductSelectListener, which is called without a null check and so has to be set before the
 * dialog is shown.
 */
package com.belvonor.app.product;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvonor.app.dialog.BaseDialog;
import com.belvonor.app.product.model.ModelAttrSku;
import com.belvonor.app.service.TimeSync;
import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.app.tool.ResponseResult;
import com.belvonor.library.ui.widget.LoadingImageView;
import com.belvonor.yitian.gogo.R;

import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.store.model.Store;
import obvara.consumer.util.DensityUtils;
import obvara.consumer.util.ImageLoader;
import obvara.consumer.view.InnerListView;
import obvara.consumer.view.Notify;

public class ProductSelectDialog extends BaseDialog implements View.OnClickListener {

    private FrameLayout contentLayout;
    private ImageView closeButton;
    private ImageView productImage;
    private TextView priceText;
    private TextView selectedText;
    private InnerListView attrList;
    private ImageView countMinusButton;
    private TextView countText;
    private ImageView countAddButton;
    private TextView confirmButton;
    /**
     * Set from the selectedSku argument and again after each successful price request; price and
     * stock are always taken from it.
     */
    private ModelAttrSku sku = new ModelAttrSku();
    private int stock = 0;
    private double price = 0;
    /**
     * Kept between 1 and stock while both price and stock are positive, and set to 0 otherwise
     * (see refreshStock).
     */
    private int buyCount = 1;

    private boolean commission = false;

    private AttrTypeAdapter attrAdapter;

    /**
     * An empty or "未选" value means nothing is chosen: AttrTypeAdapter then clears its preselection
     * and initData shows the prompt text.
     */
    private String selectedLabel = "";

    /**
     * No spuId or label is passed here, so in initFields both lookups return null, and a null
     * label shows the prompt text.
     */
    public static ProductSelectDialog newInstance(String attrResult, String selectedSku, int count) {
        Bundle bundle = new Bundle();
        bundle.putString("attrResult", attrResult);
        bundle.putString("selectedSku", selectedSku);
        bundle.putInt("buyCount", count);
        ProductSelectDialog dialog = new ProductSelectDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    public static ProductSelectDialog newInstanceWithCommission(boolean commission, String attrResult, String selectedSku,
                                                                int count, String selectedLabel, String spuId) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("commission", commission);
        bundle.putString("attrResult", attrResult);
        bundle.putString("selectedSku", selectedSku);
        bundle.putInt("buyCount", count);
        bundle.putString("selectedLabel", selectedLabel);
        bundle.putString("spuId", spuId);
        ProductSelectDialog dialog = new ProductSelectDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.v300_fragment_product_attr, null);
        setContentView(view);
        // The loading views are bound first because the price request later calls showLoading and
        // hideLoading on them.
        loadingLayout = (LinearLayout) findView(R.id.loading);
        loadingLayout.setClickable(false);
        loadingImage = (LoadingImageView) findView(R.id.loading_image);
        loadingText = (TextView) findView(R.id.loading_text);
        // initFields also builds the adapter and runs initViews, so every view is bound by the end
        // of onCreate, before onCreateDialog attaches the content.
        initFields();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        // Full screen width and 70% of the height; on a screen 1920 px tall, that is 1344 px.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(DensityUtils.getScreenWidth(), (int) (DensityUtils.getScreenHeight() * 0.7f));
        dialog.setContentView(contentView, layoutParams);
        return dialog;
    }

    /**
     * 关闭弹窗，回调
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Both the close button and a tap on the content background end up here through dismiss.
        listener.onDismissed();
    }

    private LinearLayout loadingLayout;
    private LoadingImageView loadingImage;
    private TextView loadingText;

    private void initFields() {
        Bundle bundle = getArguments();
        if (bundle.containsKey("commission")) {
            commission = bundle.getBoolean("commission");
        }
        String attrResult = bundle.getString("attrResult");
        String selectedSku = bundle.getString("selectedSku");
        final String spuId = bundle.getString("spuId");
        buyCount = bundle.getInt("buyCount");
        selectedLabel = bundle.getString("selectedLabel");

        try {
            // If parsing fails, sku keeps its default instance.
            sku = new ModelAttrSku(new JSONObject(selectedSku));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The adapter gets the raw strings and parses them itself; its listener fires only when
        // every attribute has a selection.
        attrAdapter = new AttrTypeAdapter(getActivity(), attrResult, selectedSku, selectedLabel);
        attrAdapter.setOnAttrSelectedListener(new AttrTypeAdapter.OnAttrSelectedListener() {
            @Override
            public void onAttrSelected(String valueIds) {
                requestPrice(valueIds, spuId);
            }
        });
        initViews();
    }

    @Override
    protected void initViews() {
        contentLayout = (FrameLayout) findView(R.id.product_detail_select_content);
        closeButton = (ImageView) findView(R.id.product_detail_select_close);
        productImage = (ImageView) findView(R.id.product_detail_select_image);
        priceText = (TextView) findView(R.id.product_detail_select_price);
        selectedText = (TextView) findView(R.id.product_detail_select_selected);
        attrList = (InnerListView) findView(R.id.product_detail_select_attrs);
        countMinusButton = (ImageView) findView(R.id.product_count_delete);
        countText = (TextView) findView(R.id.product_count);
        countAddButton = (ImageView) findView(R.id.product_count_add);
        confirmButton = (TextView) findView(R.id.product_detail_select_confirm);

        if (commission) {
        }
        initData();
        initListeners();
    }

    @Override
    protected void initData() {
        attrList.setAdapter(attrAdapter);
        ImageLoader.loadImage(getActivity(), sku.getImage(), productImage);
        // Runs after the views are bound in initViews, since it enables the confirm button and
        // writes the count and price texts.
        refreshStock();
        // The prompt text also acts as a "nothing selected" flag: refreshSelection and the confirm
        // branch both compare selectedText with it.
        if (TextUtils.isEmpty(selectedLabel) || "未选".equals(selectedLabel))
            selectedText.setText("请选择商品规格");
    }

    @Override
    protected void initListeners() {
        contentLayout.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        countMinusButton.setOnClickListener(this);
        countAddButton.setOnClickListener(this);
        countText.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.product_detail_select_content:
                dismiss();
                break;
            case R.id.product_detail_select_close:
                dismiss();
                break;
            case R.id.product_count:
                // The count editor opens only when there is stock, and it caps its input at that
                // stock.
                if (stock > 0) {
                    CountEditDialog countEditDialog = CountEditDialog.newInstance(stock, buyCount);
                    countEditDialog
                            .setOnCountSelectedListener(countSelectedListener);
                    countEditDialog.show(getFragmentManager(), null);
                }
                break;
            case R.id.product_count_add:
                // With stock 3 and buyCount 3, add shows the low-stock notice and the count stays
                // 3; minus never goes below 1.
                if (buyCount < stock) {
                    buyCount++;
                    listener.onCountChanged(buyCount);
                    refreshSelection();
                } else {
                    Notify.show("库存不足");
                }
                break;
            case R.id.product_count_delete:
                if (buyCount > 1) {
                    buyCount--;
                    listener.onCountChanged(buyCount);
                    refreshSelection();
                }
                break;
            case R.id.product_detail_select_confirm:
                // Confirm is refused while the prompt text is shown, so a selection label or a
                // fetched SKU is needed first.
                if (!"请选择商品规格".equals(String.valueOf(selectedText.getText()))) {
                    listener.onConfirm();
                    dismiss();
                } else
                    Notify.show("请选择规格");
                break;
        }
    }

    /**
     * Picks price and stock by promotion type. Type 0 and unknown types use the regular price and
     * quantity; type 2 always uses the promotion values; type 1 uses them only while the end time
     * is after the server time. buyCount is then clamped: with stock 4, a count of 6 becomes 4 and
     * a count of 0 becomes 1. A missing price or stock sets the count to 0 and keeps confirm
     * disabled.
     */
    private void refreshStock() {
        confirmButton.setEnabled(false);
        ImageLoader.loadImage(getActivity(), sku.getImage(), productImage);

        stock = 0;
        price = 0;
        switch (sku.getPromotionType()) {
            case 0:
                price = sku.getPrice();
                stock = sku.getQuantity();
                break;
            case 1:
                // Server time is in milliseconds, so dividing by 1000 compares it in seconds with
                // getEndTime.
                boolean isPromotion = sku.getEndTime() > (int) (TimeSync.getInstance().getServerTime() / 1000);
                if (isPromotion) {
                    price = sku.getProprice();
                    stock = sku.getPromotionNum();
                } else {
                    price = sku.getPrice();
                    stock = sku.getQuantity();
                }
                break;
            case 2:
                price = sku.getProprice();
                stock = sku.getPromotionNum();
                break;
            default:
                price = sku.getPrice();
                stock = sku.getQuantity();
                break;
        }
        if (price > 0) {
            if (stock > 0) {
                if (buyCount > stock) {
                    buyCount = stock;
                    listener.onCountChanged(buyCount);
                } else if (buyCount == 0) {
                    buyCount = 1;
                    listener.onCountChanged(buyCount);
                }
                confirmButton.setEnabled(true);
            } else {
                buyCount = 0;
                listener.onCountChanged(buyCount);
            }
        } else {
            buyCount = 0;
            listener.onCountChanged(buyCount);
        }

        refreshSelection();
    }

    private void refreshSelection() {
        // The text is only rewritten once it no longer shows the prompt, which is why requestPrice
        // blanks it before calling refreshStock.
        if (!"请选择商品规格".equals(String.valueOf(selectedText.getText())))
            selectedText.setText("已选:" + sku.getSelection(buyCount));
        countText.setText(String.valueOf(buyCount));
        // The total is unit price times count: 12.5 × 3 = 37.5, formatted by decimalFormat and
        // shown after the currency sign.
        priceText.setText("￥" + decimalFormat.format(price * buyCount));
    }

    /**
     * The count from CountEditDialog is already between 1 and the stock, so it is applied and
     * reported without another check.
     */
    private CountEditDialog.OnCountSelectedListener countSelectedListener = new CountEditDialog.OnCountSelectedListener() {
        @Override
        public void onCountSelected(int count) {
            buyCount = count;
            listener.onCountChanged(buyCount);
            refreshSelection();
        }
    };

    private void showLoading() {
        loadingLayout.setBackgroundResource(android.R.color.transparent);
        loadingText.setText("请稍候");
        loadingLayout.setVisibility(View.VISIBLE);
        loadingImage.start();
    }

    private void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
        loadingImage.stop();
    }

    private void requestPrice(String valueIds, String spuId) {
        RequestParams requestParams = new RequestParams();
        requestParams.setUrl("http://api.example/hapi/product/productManage/commodity/findPriceAndQuantity");
        requestParams.addParam("spuId", spuId);
        requestParams.addParam("sfcValue", valueIds);
        requestParams.addParam("spId", Store.getStore().getStoreId());
        requestParams.addParam("clientType", "1");
        HttpClient.request(getActivity(), requestParams, new RequestCallback() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                hideLoading();
            }

            @Override
            protected void onSuccess(RequestMessage msg) {
                if (!TextUtils.isEmpty(msg.getResult())) {
                    try {
                        ResponseResult result = new ResponseResult(new JSONObject(msg.getResult()));
                        // The result is applied only while the dialog is showing, so a reply after
                        // dismissal changes nothing. The listener hears about the new SKU first.
                        // selectedText is then blanked so refreshSelection writes the new
                        // selection text, and refreshStock runs last.
                        if (result.isSuccess() && getDialog() != null && getDialog().isShowing()) {
                            ModelAttrSku skuNew = new ModelAttrSku(result.getDataMap());
                            listener.onSkuChanged(skuNew);
                            sku = skuNew;
                            selectedText.setText("");
                            refreshStock();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onFinish() {
                // Also hides the loading view after a success, so it does not stay on screen
                // whatever the outcome.
                hideLoading();
            }
        });
    }

    private ProductSelectListener listener;

    public void setListener(ProductSelectListener listener) {
        this.listener = listener;
    }

    public interface ProductSelectListener {
        void onSkuChanged(ModelAttrSku sku);

        void onCountChanged(int buyCount);

        void onConfirm();

        void onDismissed();
    }
}
