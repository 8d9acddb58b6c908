/*
 * Shows a bottom-anchored dialog where the user picks a delivery method and a payment method for
 * the cart, and reports both through OnSetSendPayTypeListener on confirm. newInstance stores the
 * current choices as JSON strings, plus the pickup flag, in the arguments. onCreate inflates the
 * layout, and init rebuilds the models, fills the option lists and wires the views; onCreateDialog
 * then puts that content view into the window. Each grid draws from its list, and a tap replaces
 * the current choice and refreshes the adapter so the highlight moves. Choices are matched by
 * getType, not by object identity.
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
import com.belvonor.app.dialog.BaseDialogFragment;
import com.belvonor.yitian.gogo.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.tools.ScreenUtil;

/**
 * 选择配送，支付方式弹出框
 */
public class PaySendDialog extends BaseDialogFragment {

    /**
     * 配送方式列表
     */
    private List<ModelCartSendType> sendTypes;

    /**
     * 支付方式列表
     */
    private List<ModelCartPayType> payTypes;

    /**
     * 当前支付方式
     */
    private ModelCartPayType payType;

    /**
     * 当前配送方式
     */
    private ModelCartSendType sendType;

    /**
     * Read from the arguments in init; when true, a second delivery option with type 1 is added
     * after the type 2 option.
     */
    private boolean canTakeSelf = false;

    /**
     * 支付方式列表框
     */
    private GridView payTypeGridView;

    /**
     * 配送方式列表框
     */
    private GridView sendTypeGridView;

    /**
     * 确认按钮
     */
    private TextView confirmButton;

    /**
     * 关闭按钮
     */
    private ImageView closeButton;

    /**
     * 选择支付方式及配送方法回调
     */
    private OnSetSendPayTypeListener onSetSendPayTypeListener;

    /**
     * 支付方式适配器
     */
    private PayTypeAdapter payTypeAdapter;

    /**
     * 配送方式适配器
     */
    private SendTypeAdapter sendTypeAdapter;

    /**
     * Placeholder values so the fields are non-null before init runs; init replaces payType and
     * sendType from the arguments and appends the options to the empty lists.
     */
    public PaySendDialog() {
        sendTypes = new ArrayList<ModelCartSendType>();
        payTypes = new ArrayList<ModelCartPayType>();
        payType = new ModelCartPayType();
        sendType = new ModelCartSendType();
    }

    /**
     * Both models are serialized with toJsonObject into the argument bundle, which the framework
     * keeps across fragment recreation, so init can rebuild them; neither model may be null
     * because toJsonObject is called on each.
     */
    public static PaySendDialog newInstance(ModelCartPayType payType, ModelCartSendType sendType, boolean canTakeSelf) {
        Bundle bundle = new Bundle();
        bundle.putString("payType", payType.toJsonObject().toString());
        bundle.putString("sendType", sendType.toJsonObject().toString());
        bundle.putBoolean("canTakeSelf", canTakeSelf);
        PaySendDialog fragment = new PaySendDialog();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutInflater.inflate(R.layout.v300_dialog_send_pay, null));
        // The views are wired here because onCreateDialog, which runs after onCreate, attaches the
        // contentView set just above to the new Dialog.
        init();
    }

    /**
     * Builds a plain Dialog with a transparent window background and no title bar, anchored to the
     * bottom of the screen; the content is sized as a square whose width and height both equal the
     * screen width from ScreenUtil.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ScreenUtil.getScreenWidth(),
                ScreenUtil.getScreenWidth());
        dialog.setContentView(contentView, params);
        return dialog;
    }

    private void init() {
        // The arguments are expected to hold the three keys written by newInstance; a
        // JSONException is only logged, which leaves the constructor's placeholder models in
        // place.
        Bundle bundle = getArguments();
        try {
            payType = new ModelCartPayType(new JSONObject(bundle.getString("payType")));
            sendType = new ModelCartSendType(new JSONObject(bundle.getString("sendType")));
            canTakeSelf=bundle.getBoolean("canTakeSelf");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only one payment option is offered, a default-constructed ModelCartPayType. The type 2
        // delivery option always comes first; with canTakeSelf true the list becomes [type 2, type
        // 1] and the grid shows two cells.
        payTypes.add(new ModelCartPayType());
        sendTypes.add(new ModelCartSendType("物流配送", 2));
        if (canTakeSelf) {
            sendTypes.add(new ModelCartSendType("门店自提", 1));
        }
        // Both adapters must exist before findViews, because initViews attaches them to the grids.
        sendTypeAdapter = new SendTypeAdapter();
        payTypeAdapter = new PayTypeAdapter();
        findViews();
    }

    @Override
    protected void findViews() {
        payTypeGridView = (GridView) findViewById(R.id.pay_types);
        sendTypeGridView = (GridView) findViewById(R.id.send_types);
        confirmButton = (TextView) findViewById(R.id.send_pay_confirm);
        closeButton = (ImageView) findViewById(R.id.send_pay_close);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        payTypeGridView.setAdapter(payTypeAdapter);
        sendTypeGridView.setAdapter(sendTypeAdapter);

        // Closes the dialog, then passes the pair selected at that moment to the listener, which
        // has to be set through setOnSetSendPayTypeListener before the user taps confirm.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                onSetSendPayTypeListener.OnSetSendPayType(payType, sendType);
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        sendTypeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on the type that is already selected does nothing; otherwise the tapped
                // model becomes sendType and notifyDataSetChanged redraws every cell so the
                // highlight moves to it.
                if (sendType.getType() != sendTypes.get(position).getType()) {
                    sendType = sendTypes.get(position);
                    sendTypeAdapter.notifyDataSetChanged();
                }
            }
        });

        payTypeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same rule as the delivery grid, applied to payment types.
                if (payType.getType() != payTypes.get(position).getType()) {
                    payType = payTypes.get(position);
                    payTypeAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    public void setOnSetSendPayTypeListener(OnSetSendPayTypeListener onSetSendPayTypeListener) {
        this.onSetSendPayTypeListener = onSetSendPayTypeListener;
    }

    /**
     * Renders payTypes into cells of the attribute-value item layout, reusing recycled views
     * through the ViewHolder stored as the view's tag.
     */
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.v300_item_product_attr_value, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.textView.setText(payTypes.get(position).getName());
            // A cell gets white text on the orange border shape when its type equals the current
            // payType's type; the else branch resets colour and background, which a recycled cell
            // would otherwise keep from its previous position.
            if (payTypes.get(position).getType() == payType.getType()) {
                viewHolder.textView.setTextColor(Color.WHITE);
                viewHolder.textView.setBackgroundResource(R.drawable.v227_shape_rec_round_orange_border_4dp);
            } else {
                viewHolder.textView.setTextColor(Color.parseColor("#232323"));
                viewHolder.textView.setBackgroundResource(R.drawable.v227_shape_rec_round_white_border_4dp);
            }
            return convertView;
        }
    }

    /**
     * Same rendering as PayTypeAdapter, but over sendTypes and compared against sendType.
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.v300_item_product_attr_value, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.textView.setText(sendTypes.get(position).getName());
            if (sendTypes.get(position).getType() == sendType.getType()) {
                viewHolder.textView.setTextColor(Color.WHITE);
                viewHolder.textView.setBackgroundResource(R.drawable.v227_shape_rec_round_orange_border_4dp);
            } else {
                viewHolder.textView.setTextColor(Color.parseColor("#232323"));
                viewHolder.textView.setBackgroundResource(R.drawable.v227_shape_rec_round_white_border_4dp);
            }
            return convertView;
        }
    }

    /**
     * Shared by both adapters; it caches the item's single text view so getView skips repeated
     * findViewById calls.
     */
    private class ViewHolder {

        private TextView textView;

        public ViewHolder(View view) {
            textView = (TextView) view.findViewById(R.id.item_attr_value);
        }
    }

    /**
     * Called from the confirm button after the dialog is dismissed, with the currently selected
     * payment and delivery types.
     */
    public interface OnSetSendPayTypeListener {
        void OnSetSendPayType(ModelCartPayType payType, ModelCartSendType sendType);
    }
}
