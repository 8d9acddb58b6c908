/*
 * Runs the second step of the game top-up. It reads the game id, name, area and server from its
 * arguments and loads the cards on offer for that id. It then lets the user pick a card and a
 * quantity, and places an order that is paid through payMoney. cards, selectedCard and amount make
 * up the shared selection. loadCardInfo preselects the first card and its first amount, and
 * ChargeTypeFragment and GameFilterFragment change them through onActivityResult under request
 * code 18. updateTotal recomputes the shown price whenever either value changes. A paySuccess
 * result is passed up with result code 19 before the activity closes.
 */
package com.belvonor.app.charge;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.app.tool.ResponseResult;
import com.belvonor.yitian.gogo.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.LoadingFragment;
import obvara.consumer.bianmin.game.model.ModelGame;
import obvara.consumer.bianmin.game.model.ModelGameCard;
import obvara.consumer.bianmin.PayOrder;
import obvara.consumer.user.login.LoginFragment;
import obvara.consumer.user.model.User;
import obvara.consumer.view.Notify;

/**
 * 游戏充值下一步
 */
public class GameChargeNextFragment extends LoadingFragment {

    private TextView infoText;
    private LinearLayout productSelectLayout;
    private TextView productText;
    private LinearLayout amountSelectLayout;
    private TextView amountText;
    private TextView moneyText;
    private EditText accountInput;
    private EditText passportInput;
    private TextView totalMoneyText;
    private TextView confirmButton;

    private ModelGame game = new ModelGame();
    /**
     * The raw card response, set once a body parses even if the server reports failure. While it
     * is null, taps on the product and amount rows do nothing.
     */
    private ResponseResult cardResponse;
    /**
     * Parsed cards in response order. The position returned by the card picker is an index into
     * this list.
     */
    private List<ModelGameCard> cards;
    /**
     * The card whose price, id and amount list are used for the total, the quantity picker and the
     * order.
     */
    private ModelGameCard selectedCard = new ModelGameCard();
    /**
     * The number of cards to buy, sent as cardnum. It is 0 until a card with amounts loads, and it
     * keeps its old value if a newly picked card has no amounts.
     */
    private int amount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v227_fragment_charge_game_next);
        // Arguments are read before findViews, because initViews builds the info line from game.
        initArguments();
        findViews();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The card request starts only after the view exists, because its success handler writes
        // into productText and amountText.
        loadCardInfo();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 18) {
            switch (resultCode) {
                case 19:
                    // Success is passed up with the same result code and flag that
                    // GameChargeFragment handles, and then this activity closes.
                    if (data.getBooleanExtra("paySuccess", false)) {
                        Intent intent = new Intent();
                        intent.putExtra("paySuccess", true);
                        getActivity().setResult(19, intent);
                        getActivity().finish();
                    }
                    break;
                case 20:
                    // A new card resets the quantity to its first amount; for example, amounts [1,
                    // 5, 10] give 1. If the card has no amounts, amount, its label and the total
                    // keep their old values.
                    int position = data.getIntExtra("position", 0);
                    selectedCard = cards.get(position);
                    productText.setText(selectedCard.getCardname());
                    if (selectedCard.getAmounts().size() > 0) {
                        amount = selectedCard.getAmounts().get(0);
                        amountText.setText(String.valueOf(amount));
                        updateTotal();
                    }
                    break;
                case 21:
                    // position indexes selectedCard's amounts, which is the list
                    // GameFilterFragment was opened with.
                    position = data.getIntExtra("position", 0);
                    amount = selectedCard.getAmounts().get(position);
                    amountText.setText(String.valueOf(amount));
                    updateTotal();
                    break;
            }
        }
    }

    /**
     * A missing key becomes an empty string, and with no arguments at all game stays an empty
     * model. cards is created here so loadCardInfo can add to it.
     */
    private void initArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            String id = "";
            String name = "";
            String area = "";
            String server = "";
            if (bundle.containsKey("gameId")) {
                id = bundle.getString("gameId");
            }
            if (bundle.containsKey("gameName")) {
                name = bundle.getString("gameName");
            }
            if (bundle.containsKey("gameArea")) {
                area = bundle.getString("gameArea");
            }
            if (bundle.containsKey("gameServer")) {
                server = bundle.getString("gameServer");
            }
            // The ModelGame constructor takes its arguments in the order id, area, server, name.
            game = new ModelGame(id, area, server, name);
        }
        cards = new ArrayList<>();
    }

    @Override
    protected void findViews() {
        infoText = (TextView) contentView.findViewById(R.id.charge_game_next_info);
        productSelectLayout = (LinearLayout) contentView.findViewById(R.id.charge_game_next_product_select);
        productText = (TextView) contentView.findViewById(R.id.charge_game_next_product);
        amountSelectLayout = (LinearLayout) contentView.findViewById(R.id.charge_game_next_amount_select);
        amountText = (TextView) contentView.findViewById(R.id.charge_game_next_amount);
        moneyText = (TextView) contentView.findViewById(R.id.charge_game_next_money);
        accountInput = (EditText) contentView.findViewById(R.id.charge_game_next_account);
        passportInput = (EditText) contentView.findViewById(R.id.charge_game_next_passport);
        totalMoneyText = (TextView) contentView.findViewById(R.id.charge_game_next_total_money);
        confirmButton = (TextView) contentView.findViewById(R.id.charge_game_next_confirm);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        // Builds "name - area - server", adding each separator only when its part is present. For
        // example, a name and a server without an area give "name - server", and an empty name
        // with an area gives " - area".
        StringBuilder stringBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(game.getName())) {
            stringBuilder.append(game.getName());
        }
        if (!TextUtils.isEmpty(game.getArea())) {
            stringBuilder.append(" - ");
            stringBuilder.append(game.getArea());
        }
        if (!TextUtils.isEmpty(game.getServer())) {
            stringBuilder.append(" - ");
            stringBuilder.append(game.getServer());
        }
        infoText.setText(stringBuilder.toString());
    }

    @Override
    protected void registerViews() {
        productSelectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The card list comes from cardResponse, so nothing opens before the request has
                // returned a parseable body.
                if (cardResponse == null) {
                    return;
                }
                Bundle map = new Bundle();
                map.putString("data", cardResponse.getDataList().toString());
                // selection passes the current card id so the list can mark it.
                map.putString("selection", selectedCard.getCardid());
                jumpForResult(ChargeTypeFragment.class.getName(), "请选择充值类型", map, 18);
            }
        });
        amountSelectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cardResponse == null) {
                    return;
                }
                Bundle map = new Bundle();
                // The picker gets the whole card JSON, so it can list the amounts and check stock,
                // plus the current amount so it can highlight that row.
                map.putString("data", selectedCard.getJsonObject().toString());
                map.putInt("amount", amount);
                jumpForResult(GameFilterFragment.class.getName(), "请选择充值数量", map, 18);
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /**
     * The checks run in order: login, then a non-empty account. An order is created only when the
     * selected card has a positive price; otherwise the tap does nothing.
     */
    private void submit() {
        if (!User.getUser().isLogin()) {
            Notify.show("请先登录");
            jump(LoginFragment.class.getName(), "会员登录");
        } else if (accountInput.length() <= 0) {
            Notify.show("请输入要充值的游戏账号");
        } else if (selectedCard.getSellprice() > 0) {
            createOrder();
        }
    }

    private void updateTotal() {
        // The total is unit price times quantity; for example, 9.5 × 3 = 28.5, formatted by
        // decimalFormat. Both labels show the same value.
        totalMoneyText.setText("￥" + decimalFormat.format(selectedCard.getSellprice() * amount));
        moneyText.setText("￥" + decimalFormat.format(selectedCard.getSellprice() * amount));
    }

    /**
     * The game id from the arguments is sent as cardid to look up the cards.
     */
    private void loadCardInfo() {
        RequestParams params = new RequestParams();
        params.setUrl("http://shop.example/api/facilitate/recharge/querycardinfo");
        params.addParam("cardid", game.getId());
        HttpClient.execute(getActivity(), params, new RequestCallback() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage error) {
                Notify.show("获取商品信息失败");
            }

            @Override
            protected void onSuccess(RequestMessage message) {
                if (!TextUtils.isEmpty(message.getResult())) {
                    try {
                        cardResponse = new ResponseResult(new JSONObject(message.getResult()));
                        if (cardResponse.isSuccess()) {
                            // Each parsed card is appended to the list created in initArguments,
                            // and the list is not cleared first.
                            for (int i = 0; i < cardResponse.getDataList().length(); i++) {
                                ModelGameCard card = new ModelGameCard(cardResponse.getDataList().optJSONObject(i));
                                cards.add(card);
                            }
                            // The first card and its first amount are preselected, so a product, a
                            // quantity and a price show without any user action.
                            if (cards.size() > 0) {
                                selectedCard = cards.get(0);
                                productText.setText(selectedCard.getCardname());
                                if (selectedCard.getAmounts().size() > 0) {
                                    amount = selectedCard.getAmounts().get(0);
                                    amountText.setText(String.valueOf(amount));
                                    updateTotal();
                                }
                            }
                        } else {
                            // An unsuccessful response shows the server's message. cardResponse
                            // stays set, so the product and amount rows still open with it.
                            Notify.show(cardResponse.getMessage());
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
     * Sends the chosen card id, area, server, trimmed account and password, and the quantity.
     * memberAccount is added only for a logged-in user, which submit already requires.
     */
    private void createOrder() {
        RequestParams params = new RequestParams();
        params.setUrl("http://shop.example/api/facilitate/recharge/addOrder/addGameOrder");
        params.addParam("cardid", selectedCard.getCardid());
        params.addParam("game_area", game.getArea());
        params.addParam("game_srv", game.getServer());
        params.addParam("game_userid", accountInput.getText().toString().trim());
        params.addParam("pass", passportInput.getText().toString().trim());
        params.addParam("cardnum", String.valueOf(amount));
        if (User.getUser().isLogin()) {
            params.addParam("memberAccount", User.getUser().getUseraccount());
        }
        HttpClient.execute(getActivity(), params, new RequestCallback() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage error) {
                Notify.show("充值失败，"+error.getMessage());
            }

            @Override
            protected void onSuccess(RequestMessage message) {
                if (!TextUtils.isEmpty(message.getResult())) {
                    try {
                        JSONObject jsonObject = new JSONObject(message.getResult());
                        // This reply is read as plain JSON rather than through ResponseResult.
                        // state must equal SUCCESS, ignoring case, and the order sits under
                        // dataMap.
                        if (jsonObject.optString("state").equalsIgnoreCase("SUCCESS")) {
                            jsonObject = jsonObject.optJSONObject("dataMap");
                            PayOrder order = new PayOrder(jsonObject);
                            if (order != null && order.getMoney() > 0) {
                                // Payment starts only for a positive amount. 6 is passed as the
                                // first payMoney argument, and the order number is used both in
                                // the title and as the order reference.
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
}
