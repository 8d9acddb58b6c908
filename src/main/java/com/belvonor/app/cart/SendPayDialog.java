/*
 * Shows a bottom-anchored dialog in which the user picks a delivery method and a payment method
 * from two grids, and reports both through OnSendPayConfirmListener on confirm. newInstance
 * serializes the current choices and a pickup flag into the arguments. onCreate inflates the
 * layout, then initFields parses the arguments back, builds the option lists and wires the grids
 * and buttons. Each grid's adapter highlights the entry whose type equals the current selection. A
 * tap swaps the selection object and redraws only that grid.
 */
package com.belvonor.app.cart;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvonor.app.cart.model.ModelCartPayType;
import com.belvonor.app.cart.model.ModelCartSendType;
import com.belvonor.app.dialog.BaseDialog;
import com.belvonor.yitian.gogo.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.util.DensityUtils;

/**
 * 支付方式
 */
public class SendPayDialog extends BaseDialog {

    private List<ModelCartSendType> sendTypes = new ArrayList<>();
    private List<ModelCartPayType> payTypes = new ArrayList<>();

    private GridView payTypeGrid, sendTypeGrid;
    private TextView confirmButton;
    private ImageView closeButton;

    /**
     * These defaults remain only if the argument JSON fails to parse; otherwise initFields
     * replaces them with the parsed values.
     */
    private ModelCartPayType selectedPayType = new ModelCartPayType();
    private ModelCartSendType selectedSendType = new ModelCartSendType();

    /**
     * Controls whether a second send type, with type code 1, is offered next to the always-present
     * type 2.
     */
    private boolean canTakeSelf = false;

    private OnSendPayConfirmListener confirmListener;

    private SendTypeAdapter sendTypeAdapter;
    private PayTypeAdapter payTypeAdapter;

    /**
     * The choices travel as JSON strings from toJsonObject so the arguments bundle can carry them.
     * initFields reads them back under the same keys.
     */
    public static SendPayDialog newInstance(ModelCartPayType payType, ModelCartSendType sendType, boolean canTakeSelf) {
        Bundle bundle = new Bundle();
        bundle.putString("payType", payType.toJsonObject().toString());
        bundle.putString("sendType", sendType.toJsonObject().toString());
        bundle.putBoolean("canTakeSelf", canTakeSelf);
        SendPayDialog sendPayDialog = new SendPayDialog();
        sendPayDialog.setArguments(bundle);
        return sendPayDialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view is inflated here, before onCreateDialog attaches it to the dialog
        // window, so this order must hold.
        setContentView(inflater.inflate(R.layout.v300_dialog_send_pay, null));
        initFields();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        // A transparent window background lets the layout's own shape show. The no-title feature
        // and bottom gravity make the dialog sit as a panel at the screen's bottom edge.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        // Width and height are both the screen width, which gives a square panel. A screen 1080
        // pixels wide, for example, yields 1080 by 1080.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(DensityUtils.getScreenWidth(), DensityUtils.getScreenWidth());
        dialog.setContentView(contentView, params);
        return dialog;
    }

    private void initFields() {
        Bundle arguments = getArguments();
        // All three reads share one try block. A parse failure in payType therefore skips the
        // sendType and canTakeSelf reads too, leaving the field defaults, with canTakeSelf false.
        try {
            selectedPayType = new ModelCartPayType(new JSONObject(arguments.getString("payType")));
            selectedSendType = new ModelCartSendType(new JSONObject(arguments.getString("sendType")));
            canTakeSelf = arguments.getBoolean("canTakeSelf");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Only one pay option is ever offered: a default-constructed ModelCartPayType.
        payTypes.add(new ModelCartPayType());

        // Type 2 is always the first send option, and type 1 follows only when canTakeSelf is
        // true. A passed-in send type that matches neither code leaves no cell highlighted until
        // the user taps one.
        sendTypes.add(new ModelCartSendType("物流配送", 2));
        if (canTakeSelf) {
            sendTypes.add(new ModelCartSendType("门店自提", 1));
        }

        sendTypeAdapter = new SendTypeAdapter();
        payTypeAdapter = new PayTypeAdapter();

        initViews();

    }

    @Override
    protected void initViews() {
        payTypeGrid = (GridView) findView(R.id.pay_types);
        sendTypeGrid = (GridView) findView(R.id.send_types);
        confirmButton = (TextView) findView(R.id.send_pay_confirm);
        closeButton = (ImageView) findView(R.id.send_pay_close);
        initData();
        initListeners();
    }

    @Override
    protected void initData() {
        payTypeGrid.setAdapter(payTypeAdapter);
        sendTypeGrid.setAdapter(sendTypeAdapter);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener is notified. setConfirmListener must
                // be called before the user can confirm, because confirmListener is used without a
                // null check.
                dismiss();
                confirmListener.onConfirm(selectedPayType, selectedSendType);
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        sendTypeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The comparison is by type code, so tapping the option that is already selected
                // does nothing and skips a redraw.
                if (selectedSendType.getType() != sendTypes.get(position).getType()) {
                    selectedSendType = sendTypes.get(position);
                    sendTypeAdapter.notifyDataSetChanged();
                }
            }
        });
        payTypeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (selectedPayType.getType() != payTypes.get(position).getType()) {
                    selectedPayType = payTypes.get(position);
                    payTypeAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    public void setConfirmListener(OnSendPayConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public interface OnSendPayConfirmListener {
        void onConfirm(ModelCartPayType payType, ModelCartSendType sendType);
    }

    /**
     * Both adapters use the same item layout and AttrViewHolder; they differ only in which list
     * and which selection they read.
     */
    class SendTypeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return sendTypes.size();
        }

        @Override
        public Object getItem(int position) {
            return sendTypes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            AttrViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.v300_item_product_attr_value, null);
                holder = new AttrViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (AttrViewHolder) view.getTag();
            }
            holder.valueText.setText(sendTypes.get(position).getName());
            // The selected cell gets white text on the orange-bordered shape, and all other cells
            // get the white-bordered shape.
            if (sendTypes.get(position).getType() == selectedSendType.getType()) {
                holder.valueText.setTextColor(Color.WHITE);
                holder.valueText.setBackgroundResource(R.drawable.v227_shape_rec_round_orange_border_4dp);
            } else {
                holder.valueText.setTextColor(Color.parseColor("#232323"));
                holder.valueText.setBackgroundResource(R.drawable.v227_shape_rec_round_white_border_4dp);
            }
            return view;
        }

    }


    class PayTypeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return payTypes.size();
        }

        @Override
        public Object getItem(int position) {
            return payTypes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            AttrViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.v300_item_product_attr_value, null);
                holder = new AttrViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (AttrViewHolder) view.getTag();
            }
            holder.valueText.setText(payTypes.get(position).getName());
            if (payTypes.get(position).getType() == selectedPayType.getType()) {
                holder.valueText.setTextColor(Color.WHITE);
                holder.valueText.setBackgroundResource(R.drawable.v227_shape_rec_round_orange_border_4dp);
            } else {
                holder.valueText.setTextColor(Color.parseColor("#232323"));
                holder.valueText.setBackgroundResource(R.drawable.v227_shape_rec_round_white_border_4dp);
            }
            return view;
        }

    }

    /**
     * Holds the single text view of the shared option cell layout, looked up once for each
     * inflated cell.
     */
    private class AttrViewHolder {

        private TextView valueText;

        public AttrViewHolder(View v) {
            valueText = (TextView) v.findViewById(R.id.item_attr_value);
        }

    }

}
