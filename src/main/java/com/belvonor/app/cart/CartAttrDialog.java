/*
 * A bottom dialog for changing which SKU of a product a cart line uses. newInstance stores the
 * attribute data, the current SKU as JSON and the spuId. initFields reads them in onCreate and
 * remembers the original SKU id. Each attribute choice in the AttrTypeAdapter triggers loadPrice,
 * which fetches the matching SKU; if the dialog is still open, it replaces sku and redraws the
 * image, price and selection text. Confirm dismisses the dialog and reports sku to the
 * SkuSelectListener only when its id differs from the original.
 */
package com.belvonor.app.cart;

import android.app.Dialog;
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
import com.belvonor.app.product.AttrTypeAdapter;
import com.belvonor.app.product.model.ModelAttrSku;
import com.belvonor.app.service.TimeSync;
import com.belvonor.app.tool.ResponseResult;
import com.belvonor.library.ui.widget.LoadingImageView;
import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.yitian.gogo.R;

import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.store.model.Store;
import obvara.consumer.util.DensityUtils;
import obvara.consumer.util.ImageLoader;
import obvara.consumer.view.InnerListView;

public class CartAttrDialog extends BaseDialog {

    private FrameLayout contentLayout;
    private ImageView closeView;

    private ImageView imageView;
    private TextView priceView;
    private TextView selectedView;
    private InnerListView attrList;
    private TextView confirmView;

    private AttrTypeAdapter attrAdapter;

    /**
     * This is the id of the SKU the dialog opened with. It stays "" if the selectedSku argument
     * cannot be parsed.
     */
    private String skuId = "";
    /**
     * This holds the latest SKU returned by loadPrice; until a request succeeds it is an empty
     * ModelAttrSku.
     */
    private ModelAttrSku sku = new ModelAttrSku();

    private SkuSelectListener skuListener;

    private LinearLayout loadingLayout;
    private LoadingImageView loadingImage;
    private TextView loadingText;

    public static CartAttrDialog newInstance(String attrResult, String selectedSku, String id) {
        Bundle args = new Bundle();
        args.putString("attrResult", attrResult);
        args.putString("selectedSku", selectedSku);
        // The id argument is stored under "spuId" and sent with every price request.
        args.putString("spuId", id);
        CartAttrDialog fragment = new CartAttrDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The content is inflated here because the findView calls below and initFields need it
        // before onCreateDialog builds the window.
        setContentView(inflater.inflate(R.layout.v300_fragment_product_attr_cart, null));

        loadingLayout = (LinearLayout) findView(R.id.loading);
        // Not clickable, so the overlay does not take taps for itself.
        loadingLayout.setClickable(false);
        loadingImage = (LoadingImageView) findView(R.id.loading_image);
        loadingText = (TextView) findView(R.id.loading_text);

        initFields();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // DialogFragment calls this after onCreate, so the content inflated there is ready to
        // attach.
        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        // The dialog is full screen width and 70% of screen height. Example: a 1920-pixel-tall
        // screen gives 1344 pixels, truncated to int.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(DensityUtils.getScreenWidth(), (int) (DensityUtils.getScreenHeight() * 0.7f));
        dialog.setContentView(contentView, params);

        return dialog;
    }

    private void initFields() {
        Bundle bundle = getArguments();
        String attrResult = bundle.getString("attrResult");
        String selectedSku = bundle.getString("selectedSku");
        final String spuId = bundle.getString("spuId");

        try {
            // On a JSON error this is logged and skuId stays "". Any loaded SKU with a non-empty
            // id then counts as a change on confirm.
            skuId = new ModelAttrSku(new JSONObject(selectedSku)).getSkuId();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        attrAdapter = new AttrTypeAdapter(getActivity(), attrResult, selectedSku, "已选");
        attrAdapter.setOnAttrSelectedListener(new AttrTypeAdapter.OnAttrSelectedListener() {
            @Override
            public void onAttrSelected(String selectedAttrs) {
                // Each attribute choice is passed straight through as sfcValue, so every change
                // costs one request.
                loadPrice(selectedAttrs, spuId);
            }
        });
        initViews();
    }

    @Override
    protected void initViews() {
        contentLayout = (FrameLayout) findView(R.id.product_detail_select_content);
        closeView = (ImageView) findView(R.id.product_detail_select_close);

        imageView = (ImageView) findView(R.id.product_detail_select_image);
        priceView = (TextView) findView(R.id.product_detail_select_price);
        selectedView = (TextView) findView(R.id.product_detail_select_selected);
        attrList = (InnerListView) findView(R.id.product_detail_select_attrs);
        confirmView = (TextView) findView(R.id.product_detail_select_confirm);

        initData();
        initListeners();
    }

    @Override
    protected void initData() {
        attrList.setAdapter(attrAdapter);
        attrAdapter.notifySelected();
    }

    @Override
    protected void initListeners() {
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the content frame or the close icon only dismisses; nothing is
                // reported.
                dismiss();
            }
        });
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog starts closing before the check runs. The listener is called without
                // a null check, so setSkuListener must be called before the user can confirm.
                dismiss();
                // Only ids are compared, so picking another SKU and then the original again
                // produces no callback.
                if (!skuId.equals(sku.getSkuId())) {
                    skuListener.onSkuSelected(sku);
                }
            }
        });
    }

    private void refreshSkuView() {
        ImageLoader.loadImage(getActivity(), sku.getImage(), imageView);
        double price;
        // Type 1 uses the promotion price only until its end time; type 2 always uses it
        switch (sku.getPromotionType()) {
            case 1:
                // The end time is compared in seconds against the synchronized server clock.
                // Example: a server time of 5,000,000 ms becomes 5,000 s, so an end time of 6,000
                // keeps the promotion price and 4,000 falls back to the regular price.
                if (sku.getEndTime() > (int) (TimeSync.getInstance().getServerTime() / 1000)) {
                    price = sku.getProprice();
                } else {
                    price = sku.getPrice();
                }
                break;
            case 2:
                price = sku.getProprice();
                break;
            // Any other promotion type uses the regular price.
            default:
                price = sku.getPrice();
                break;
        }
        priceView.setText("￥" + decimalFormat.format(price));
        selectedView.setText("已选:" + sku.getValueNames());
    }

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

    private void loadPrice(String sfcValue, String spuId) {
        RequestParams params = new RequestParams();
        params.setUrl("http://api.mall.example/hapi/product/productManage/commodity/findPriceAndQuantity");
        params.addParam("spuId", spuId);
        params.addParam("sfcValue", sfcValue);
        params.addParam("spId", Store.getStore().getStoreId());
        // The store id comes from the current Store, and clientType is always "1".
        params.addParam("clientType", "1");
        HttpClient.send(getActivity(), params, new RequestCallback() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        ResponseResult result = new ResponseResult(new JSONObject(requestMessage.getResult()));
                        if (result.isSuccess()) {
                            // A reply that arrives after the dialog was dismissed is dropped, so
                            // sku cannot change after the user has confirmed or closed the dialog.
                            if (getDialog() != null && getDialog().isShowing()) {
                                ModelAttrSku newSku = new ModelAttrSku(result.getDataMap());
                                sku = newSku;
                                ImageLoader.loadImage(getActivity(), sku.getImage(), imageView);
                                refreshSkuView();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                // Both onFail and onFinish hide the overlay, so hiding has to stay harmless when
                // repeated.
                hideLoading();
            }

            @Override
            protected void onFinish() {
                hideLoading();
            }
        });
    }

    /**
     * This must be set before the confirm button can be pressed, because the confirm handler calls
     * the listener directly.
     */
    public void setSkuListener(SkuSelectListener skuListener) {
        this.skuListener = skuListener;
    }

    public interface SkuSelectListener {
        void onSkuSelected(ModelAttrSku sku);
    }
}
