/*
 * Bottom-sheet dialog for choosing a product SKU by its attribute values. The attribute data and
 * the preselected SKU come in through the arguments and are handed to an AttrTypeAdapter. Each
 * time the adapter reports a selected SKU, the dialog stores it and refreshes the image, price and
 * selected-values text. Confirming dismisses the dialog and passes the stored SKU to the
 * OnAttrChangedListener.
 */
package com.belvonor.app.cart;

import android.app.Dialog;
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
import com.belvonor.app.product.AttrTypeAdapter;
import com.belvonor.app.product.model.ModelAttrSku;
import com.belvonor.app.service.TimeSync;
import com.belvonor.yitian.gogo.R;

import obvara.consumer.tools.ScreenUtil;
import obvara.consumer.view.InnerListView;

public class AttrCartSelectDialog extends BaseDialogFragment {

    /**
     * Starts as an empty SKU; confirming before the adapter reports any selection passes this
     * empty one to the listener.
     */
    private ModelAttrSku sku = new ModelAttrSku();
    private OnAttrChangedListener onAttrChangedListener;

    private AttrTypeAdapter attrTypeAdapter;
    private FrameLayout contentLayout;
    private ImageView closeButton;
    private ImageView imageView;
    private TextView priceTextView;
    private TextView attrTextView;
    private InnerListView attrListView;
    private TextView confirmButton;

    public interface OnAttrChangedListener {

        void onSkuChanged(ModelAttrSku sku);

    }

    public static AttrCartSelectDialog newInstance(String attrResult, String sku) {
        Bundle b = new Bundle();
        b.putString("attrResult", attrResult);
        b.putString("selectedSku", sku);
        AttrCartSelectDialog dialog = new AttrCartSelectDialog();
        dialog.setArguments(b);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view is built here because onCreateDialog, which runs after onCreate,
        // attaches this same contentView to the dialog.
        setContentView(layoutInflater.inflate(R.layout.v300_fragment_product_attr_cart, null));
        init();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        // Full screen width and 70% of screen height, truncated to int. For example, a 1920 px
        // screen gives (int) 1344.0 = 1344 px, anchored at the bottom.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ScreenUtil.getScreenWidth(), (int) (ScreenUtil.getScreenHeight() * .7f));
        dialog.setContentView(contentView, layoutParams);
        return dialog;
    }

    private void init() {
        Bundle b = getArguments();
        String attrResult = b.getString("attrResult");
        String selectedSku = b.getString("selectedSku");
        // The adapter must exist before findViews, because initViews attaches it to the list and
        // calls checkSelection on it.
        attrTypeAdapter = new AttrTypeAdapter(getActivity(), attrResult, selectedSku);
        attrTypeAdapter.setOnSkuSelectListener(new AttrTypeAdapter.OnSkuSelectListener() {
            @Override
            public void onSkuSelected(ModelAttrSku attrSku) {
                sku = attrSku;
                // Loads the new SKU's image; showSkuDetail then sets the image again along with
                // the texts.
                ImageLoader.getInstance().displayImage(sku.getImage(), imageView);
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
        confirmButton = (TextView) findViewById(R.id.product_detail_select_confirm);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        attrListView.setAdapter(attrTypeAdapter);
        attrTypeAdapter.checkSelection();
    }

    @Override
    protected void registerViews() {
        // Tapping the outer content frame closes the dialog without reporting a SKU.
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
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The listener is called after dismiss and is not null-checked, so it must be set
                // before the user can confirm.
                onAttrChangedListener.onSkuChanged(sku);
            }
        });
    }

    private void showSkuDetail() {
        double price;
        ImageLoader.getInstance().displayImage(sku.getImage(), imageView);
        switch (sku.getPromotionType()) {
            case 1:
                // promotional price only while the promotion has not ended
                if (sku.getEndTime() > (int) (TimeSync.getInstance().getServerTime() / 1000)) {
                    price = sku.getProprice();
                } else {
                    price = sku.getPrice();
                }
                break;
            case 2:
                // Type 2 always uses the promotional price, with no end-time check.
                price = sku.getProprice();
                break;
            default:
                price = sku.getPrice();
                break;
        }
        // decimalFormat is not declared here, so the price formatting comes from the base dialog
        // class.
        priceTextView.setText("￥" + decimalFormat.format(price));
        attrTextView.setText("已选：" + sku.getValueNames());
    }

    public void setOnAttrChangedListener(OnAttrChangedListener onAttrChangedListener) {
        this.onAttrChangedListener = onAttrChangedListener;
    }

}
