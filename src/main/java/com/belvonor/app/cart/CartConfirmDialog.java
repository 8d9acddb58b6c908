/*
 * Shows a bottom sheet that summarizes two groups of cart items, yitian and suning, each with an
 * item count, a money total and its own confirm button. The caller packs the four figures into a
 * JSONObject through newInstance. onCreate inflates the layout and unpacks the figures, then
 * initViews binds the views, fills the text and wires the clicks, and onCreateDialog wraps the
 * inflated view in a full-width window. Confirming either group calls the matching ConfirmListener
 * method and then dismisses, so setListener must be called before the dialog is shown.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.belvonor.app.dialog.BaseDialog;
import com.belvonor.yitian.gogo.R;

import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.util.DensityUtils;

/**
 * 确认提交对话框
 */
public class CartConfirmDialog extends BaseDialog {

    private TextView closeButton;
    private ImageView closeImageButton;
    private TextView yitianCountView, yitianMoneyView, yitianConfirmButton;
    private TextView suningCountView, suningMoneyView, suningConfirmButton;
    private ConfirmListener listener;

    /**
     * Parsed from the arguments in initFields; any figure whose key comes after a parse failure
     * stays zero.
     */
    private int yitianCount = 0;
    private double yitianMoney = 0;
    private int suningCount = 0;
    private double suningMoney = 0;

    /**
     * Stores the data as JSON text under "data", because a Bundle cannot hold a JSONObject.
     * initFields parses it back, so the object must contain yitianCount, yitianMoney, suningCount
     * and suningMoney.
     */
    public static CartConfirmDialog newInstance(JSONObject data) {
        Bundle bundle = new Bundle();
        bundle.putString("data", data.toString());
        CartConfirmDialog dialog = new CartConfirmDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The layout is inflated here rather than in onCreateDialog, so that contentView already
        // exists when the fragment later builds its dialog.
        super.onCreate(savedInstanceState);
        setContentView(inflater.inflate(R.layout.v227_dialog_cart_confirm, null));
        initFields();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // The no-title feature has to be requested before setContentView, which Android rejects
        // otherwise.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        // Width is the full screen width and height wraps the content; with the bottom gravity
        // this makes the dialog a sheet along the bottom edge.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(DensityUtils.getScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setContentView(contentView, layoutParams);
        return dialog;
    }

    /**
     * Keys are read in order, so a missing suningCount, for example, keeps the yitian figures
     * already read and leaves both suning figures at zero. The dialog still shows in that case.
     */
    private void initFields() {
        Bundle bundle = getArguments();
        try {
            JSONObject object = new JSONObject(bundle.getString("data"));
            yitianCount = object.getInt("yitianCount");
            yitianMoney = object.getDouble("yitianMoney");
            suningCount = object.getInt("suningCount");
            suningMoney = object.getDouble("suningMoney");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        initViews();
    }

    @Override
    protected void initViews() {
        closeImageButton = (ImageView) findView(R.id.cart_confirm_close);
        yitianCountView = (TextView) findView(R.id.cart_confirm_yitian_count);
        yitianMoneyView = (TextView) findView(R.id.cart_confirm_yitian_money);
        yitianConfirmButton = (TextView) findView(R.id.cart_confirm_yitian_confirm);
        suningCountView = (TextView) findView(R.id.cart_confirm_suning_count);
        suningMoneyView = (TextView) findView(R.id.cart_confirm_suning_money);
        suningConfirmButton = (TextView) findView(R.id.cart_confirm_suning_confirm);
        closeButton = (TextView) findView(R.id.cart_confirm_button_close);
        initData();
        initListeners();
    }


    @Override
    protected void initData() {
        yitianCountView.setText("共" + yitianCount + "件，合计：");
        yitianMoneyView.setText("￥" + decimalFormat.format(yitianMoney));
        suningCountView.setText("共" + suningCount + "件，合计：");
        suningMoneyView.setText("￥" + decimalFormat.format(suningMoney));
    }

    @Override
    protected void initListeners() {
        // Both close controls only dismiss; each confirm button first fires its own listener
        // method and then dismisses.
        closeImageButton.setOnClickListener(new View.OnClickListener() {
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
        yitianConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onConfirmYitian();
                dismiss();
            }
        });
        suningConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onConfirmSuning();
                dismiss();
            }
        });
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }


    /**
     * Exactly one method fires per confirm tap, matching the group whose button was pressed.
     */
    public interface ConfirmListener {
        void onConfirmYitian();

        void onConfirmSuning();
    }

}
