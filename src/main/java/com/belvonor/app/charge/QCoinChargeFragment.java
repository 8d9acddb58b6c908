/*
 * Sells Q coins for a QQ number. On view creation a single card is loaded from findCoinInfo, which
 * supplies the name, the unit price, the allowed coin counts and the stock. Its first allowed
 * count is preselected, and the total is the unit price times the count. Confirming checks login,
 * the QQ number, the selection and the stock. It then places a game-card order and hands a
 * positive order amount to payMoney. A paid result from the cashier closes the activity.
 */
package com.belvonor.app.charge;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.app.tool.ResponseResult;
import com.belvonor.yitian.gogo.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.LoadingFragment;
import obvara.consumer.bianmin.PayOrder;
import obvara.consumer.bianmin.game.model.ModelGameCard;
import obvara.consumer.user.login.LoginFragment;
import obvara.consumer.user.model.User;
import obvara.consumer.view.Notify;

/**
 * Q币充值 (wallet grid and the charge centre's third tab). Q coins are sold as a recharge card:
 * the card (id, unit price, allowed counts, stock) comes from findCoinInfo, and the order is a
 * game-card order for the QQ number without area and server, which the order list shows as
 * "为… 充值 N Q币".
 */
public class QCoinChargeFragment extends LoadingFragment {

    /**
     * Replaced by the first card of the findCoinInfo reply; the grid, the price, the stock check
     * and the order all read from it.
     */
    private ModelGameCard card = new ModelGameCard();
    /**
     * Coin count taken from card.getAmounts(); 0 means nothing is chosen, which blanks the total
     * and makes onConfirm refuse.
     */
    private int selectedCount = 0;

    private EditText numberInput;
    private TextView infoText;
    private GridView countGrid;
    private TextView totalText;
    private TextView confirmButton;

    private CountAdapter countAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_qcoin_charge);
        countAdapter = new CountAdapter();
        findViews();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The card is fetched once per view creation; until it arrives the grid reflects only the
        // default card.
        loadCoinInfo();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 18 && resultCode == 19 && data != null && data.getBooleanExtra("paySuccess", false)) {
            getActivity().finish();
        }
    }

    @Override
    protected void findViews() {
        numberInput = (EditText) findViewById(R.id.qcoin_charge_number);
        infoText = (TextView) findViewById(R.id.qcoin_charge_info);
        countGrid = (GridView) findViewById(R.id.qcoin_charge_amount);
        totalText = (TextView) findViewById(R.id.qcoin_charge_total);
        confirmButton = (TextView) findViewById(R.id.qcoin_charge_confirm);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        countGrid.setAdapter(countAdapter);
    }

    @Override
    protected void registerViews() {
        countGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position indexes the same amounts list that CountAdapter draws, so both
                // must read the same card.
                selectedCount = card.getAmounts().get(position);
                countAdapter.notifyDataSetChanged();
                updateTotal();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirm();
            }
        });
    }

    private void updateTotal() {
        // Example: a unit price of 1 and a count of 30 shows 30 through decimalFormat after the
        // "￥" sign; without a price or a count the total is blank.
        if (selectedCount > 0 && card.getSellprice() > 0) {
            totalText.setText("￥" + decimalFormat.format(card.getSellprice() * selectedCount));
        } else {
            totalText.setText("");
        }
    }

    /**
     * QQ numbers have 5 to 11 digits.
     */
    private boolean isQQNumber(String value) {
        // 10001 (5 digits) passes; 1234 (4 digits) and any 12-digit number are rejected, as is any
        // non-digit.
        return !TextUtils.isEmpty(value) && value.length() >= 5 && value.length() <= 11 && TextUtils.isDigitsOnly(value);
    }

    private void onConfirm() {
        // Read at tap time; this screen keeps no number field and runs no lookup per number.
        String qq = numberInput.getText().toString().trim();
        if (!User.getUser().isLogin()) {
            Notify.show("请先登录");
            jump(LoginFragment.class.getName(), "会员登录");
        } else if (!isQQNumber(qq)) {
            Notify.show("请输入正确的QQ号码");
        } else if (TextUtils.isEmpty(card.getCardid()) || selectedCount <= 0) {
            Notify.show("请选择充值数量");
        } else if (card.getInnum() < selectedCount) {
            Notify.show("商品仅剩" + card.getInnum() + "件");
        } else {
            submitOrder(qq);
        }
    }

    private void loadCoinInfo() {
        RequestParams params = new RequestParams();
        params.setUrl("https://shop.example/api/facilitate/recharge/findCoinInfo");
        HttpClient.execute(getActivity(), params, new RequestCallback() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                Notify.show("获取Q币信息失败，请稍候再试");
            }

            @Override
            protected void onSuccess(RequestMessage message) {
                if (!TextUtils.isEmpty(message.getResult())) {
                    try {
                        // ResponseResult carries the success flag, the message and the data list
                        // of the reply.
                        ResponseResult response = new ResponseResult(new JSONObject(message.getResult()));
                        JSONArray cards = response.getDataList();
                        if (response.isSuccess() && cards != null && cards.length() > 0) {
                            // Only the first card of the list is used.
                            card = new ModelGameCard(cards.optJSONObject(0));
                            infoText.setText(card.getCardname() + "  单价￥" + decimalFormat.format(card.getSellprice()));
                            // Preselects the first allowed count, or 0 when the card lists none,
                            // before the grid and total are redrawn.
                            selectedCount = card.getAmounts().isEmpty() ? 0 : card.getAmounts().get(0);
                            countAdapter.notifyDataSetChanged();
                            updateTotal();
                        } else {
                            Notify.show(response.getMessage());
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

    private void submitOrder(String qq) {
        RequestParams params = new RequestParams();
        // Area, server and password go out empty. game_userid carries the QQ number and cardnum
        // carries the coin count.
        params.setUrl("https://shop.example/api/facilitate/recharge/addOrder/addGameOrder");
        params.addParam("cardid", card.getCardid());
        params.addParam("game_area", "");
        params.addParam("game_srv", "");
        params.addParam("game_userid", qq);
        params.addParam("pass", "");
        params.addParam("cardnum", String.valueOf(selectedCount));
        params.addParam("memberAccount", User.getUser().getUseraccount());
        HttpClient.execute(getActivity(), params, new RequestCallback() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage error) {
                Notify.show("充值失败，" + error.getMessage());
            }

            @Override
            protected void onSuccess(RequestMessage message) {
                if (!TextUtils.isEmpty(message.getResult())) {
                    try {
                        JSONObject jsonObject = new JSONObject(message.getResult());
                        if (jsonObject.optString("state").equalsIgnoreCase("SUCCESS")) {
                            PayOrder order = new PayOrder(jsonObject.optJSONObject("dataMap"));
                            // The amount and number come from getMoney and getOrderNo; a zero
                            // amount leads to no payment and shows no message.
                            if (order.getMoney() > 0) {
                                payMoney(6, "支付订单 " + order.getOrderNo(), order.getOrderNo(), order.getMoney());
                            }
                        } else {
                            Notify.show(jsonObject.optString("message"));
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
     * One cell per allowed coin count; the count equal to selectedCount is drawn orange.
     */
    class CountAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return card.getAmounts().size();
        }

        @Override
        public Object getItem(int position) {
            return card.getAmounts().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Recycled cells are restyled in both branches below, so no highlight from an
                // earlier cell is left behind.
                convertView = layoutInflater.inflate(R.layout.v227_item_charge_amount, null);
            }
            TextView valueText = (TextView) convertView.findViewById(R.id.charge_amount_value);
            int count = card.getAmounts().get(position);
            if (count == selectedCount) {
                valueText.setTextColor(getResources().getColor(R.color.white));
                valueText.setBackgroundResource(R.drawable.v227_shape_rec_round_orange_border_4dp);
            } else {
                valueText.setTextColor(getResources().getColor(R.color.black_c0));
                valueText.setBackgroundResource(R.drawable.v227_shape_rec_round_white_border_4dp);
            }
            // Shows the count in Q coins, e.g. "30Q币".
            valueText.setText(count + "Q币");
            return convertView;
        }
    }
}
