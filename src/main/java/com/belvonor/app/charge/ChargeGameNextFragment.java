/*
 * Order screen for topping up a game account: it reads the game's id, name, area and server from
 * its arguments, loads that game's cards from the server, and lets the user pick a card and a
 * quantity on two picker screens. onViewCreated starts getGameCards, whose success path fills
 * gameCards, selects the first card and its first quantity, and stores the parsed reply; the
 * picker buttons do nothing until that reply exists. Both pickers are opened with request code 18
 * and answer through onActivityResult, which updates gameCard, amount and the shown price. Confirm
 * checks login and the account field, posts the order, and passes a positive-priced result to
 * payMoney; a successful payment is handed up with code 19 and this screen closes.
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

import com.belvonor.app.tool.JsonResponse;
import com.belvonor.controller.mission.MissionController;
import com.belvonor.controller.mission.MissionMessage;
import com.belvonor.controller.mission.Request;
import com.belvonor.controller.mission.RequestListener;
import com.belvonor.controller.mission.RequestMessage;
import com.belvonor.yitian.gogo.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.BaseNotifyFragment;
import obvara.consumer.bianmin.ModelBianminOrderResult;
import obvara.consumer.bianmin.game.model.ModelGame;
import obvara.consumer.bianmin.game.model.ModelGameCard;
import obvara.consumer.user.model.User;
import obvara.consumer.user.login.LoginFragment;
import obvara.consumer.view.Notify;

public class ChargeGameNextFragment extends BaseNotifyFragment {

    private TextView infoTextView;

    private LinearLayout productButton;

    private TextView productTextView;

    private LinearLayout amountButton;

    private TextView amountTextView;

    private TextView moneyTextView;

    private EditText accountEditText;

    private EditText passportEditText;

    private TextView totalMoneyTextView;

    private TextView confirmButton;

    /**
     * Replaced in init whenever arguments exist; any key that is missing there becomes an empty
     * string.
     */
    private ModelGame game = new ModelGame();

    /**
     * The selected card, shared by the load reply, the product result, the amount picker,
     * showMoney and gameCharge.
     */
    private ModelGameCard gameCard = new ModelGameCard();
    /**
     * Filled only by the load reply, in the server's order. The product picker builds its rows
     * from that same array, so the index it returns can be used here directly.
     */
    private List<ModelGameCard> gameCards;
    /**
     * Stays 0 until a selected card has at least one quantity; it is multiplied into the shown
     * price and sent as "cardnum".
     */
    private int amount = 0;

    /**
     * Set as soon as a reply parses, whether or not it reports success; the two picker buttons
     * check it before opening.
     */
    private JsonResponse response;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v227_fragment_charge_game_next);
        init();
        findViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(ChargeGameNextFragment.class.getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(ChargeGameNextFragment.class.getName());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The reply writes into the product, amount and price views, and findViews has already set
        // those up during onCreate.
        getGameCards();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 18) {
            // 19: payment finished, 20: product picked, 21: amount picked
            switch (resultCode) {
                case 19:
                    // Without a true "paySuccess" flag nothing happens, so the order screen stays
                    // open.
                    boolean paySuccess = data.getBooleanExtra("paySuccess", false);
                    if (paySuccess) {
                        Intent intent = new Intent();
                        intent.putExtra("paySuccess", true);
                        // The same code 19 and extra are passed up, so the activity that opened
                        // this screen receives a payment result in the same form.
                        getActivity().setResult(19, intent);
                        getActivity().finish();
                    }
                    break;
                case 20:
                    int gameCardPosition = data.getIntExtra("position", 0);
                    // Choosing a card resets the quantity to that card's first amount. If the new
                    // card has no amounts, the previous quantity and price stay on screen.
                    gameCard = gameCards.get(gameCardPosition);
                    productTextView.setText(gameCard.getCardname());
                    if (gameCard.getAmounts().size() > 0) {
                        amount = gameCard.getAmounts().get(0);
                        amountTextView.setText(String.valueOf(amount));
                        showMoney();
                    }
                    break;
                case 21:
                    int amountPosition = data.getIntExtra("position", 0);
                    // The index refers to the amounts of the current gameCard, which is the card
                    // whose JSON was given to the amount picker.
                    amount = gameCard.getAmounts().get(amountPosition);
                    amountTextView.setText(String.valueOf(amount));
                    showMoney();
                    break;
            }
        }
    }

    private void init() {
        measureScreen();
        Bundle bundle = getArguments();
        if (bundle != null) {
            String gameId = "";
            String gameName = "";
            String gameArea = "";
            String gameServer = "";
            if (bundle.containsKey("gameId")) {
                gameId = bundle.getString("gameId");
            }
            if (bundle.containsKey("gameName")) {
                gameName = bundle.getString("gameName");
            }
            if (bundle.containsKey("gameArea")) {
                gameArea = bundle.getString("gameArea");
            }
            if (bundle.containsKey("gameServer")) {
                gameServer = bundle.getString("gameServer");
            }
            // The constructor takes id, area, server, name, which is not the order in which the
            // keys are read above.
            game = new ModelGame(gameId, gameArea, gameServer, gameName);
        }

        gameCards = new ArrayList<>();
    }

    @Override
    protected void findViews() {
        infoTextView = (TextView) contentView.findViewById(R.id.charge_game_next_info);
        productButton = (LinearLayout) contentView.findViewById(R.id.charge_game_next_product_select);
        productTextView = (TextView) contentView.findViewById(R.id.charge_game_next_product);
        amountButton = (LinearLayout) contentView.findViewById(R.id.charge_game_next_amount_select);
        amountTextView = (TextView) contentView.findViewById(R.id.charge_game_next_amount);
        moneyTextView = (TextView) contentView.findViewById(R.id.charge_game_next_money);
        accountEditText = (EditText) contentView.findViewById(R.id.charge_game_next_account);
        passportEditText = (EditText) contentView.findViewById(R.id.charge_game_next_passport);
        totalMoneyTextView = (TextView) contentView.findViewById(R.id.charge_game_next_total_money);
        confirmButton = (TextView) contentView.findViewById(R.id.charge_game_next_confirm);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        // Joins the non-empty parts with " - ": a name and server alone give "name - server", and
        // an empty name with area "A" gives " - A".
        StringBuilder stringBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(game.getName())) {
            stringBuilder.append(game.getName());
        }
        if (!TextUtils.isEmpty(game.getArea())) {
            stringBuilder.append(" - ").append(game.getArea());
        }
        if (!TextUtils.isEmpty(game.getServer())) {
            stringBuilder.append(" - ").append(game.getServer());
        }
        infoTextView.setText(stringBuilder.toString());
    }

    @Override
    protected void registerViews() {
        productButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (response != null) {
                    Bundle bundle = new Bundle();
                    // The picker receives the whole card array as text, plus the current card id
                    // so it can mark that row.
                    bundle.putString("data", response.getDataList().toString());
                    bundle.putString("selection", gameCard.getCardid());
                    jumpForResult(ChargeGameNextProductFilterFragment.class.getName(), "请选择充值类型", bundle, 18);
                }
            }
        });

        amountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (response != null) {
                    Bundle bundle = new Bundle();
                    // Only the current card and quantity are passed, so the picker checks stock
                    // against the same card this screen will order.
                    bundle.putString("data", gameCard.getJsonObject().toString());
                    bundle.putInt("amount", amount);
                    jumpForResult(ChargeGameNextAmountFilterFragment.class.getName(), "请选择充值数量", bundle, 18);
                }
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                charge();
            }
        });
    }

    private void charge() {
        // The login check comes first; a logged-out user gets a notice and is sent to the login
        // screen without the other checks running.
        if (User.getUser().isLogin()) {
            if (accountEditText.length() > 0) {
                // An order is only placed when the selected card's sell price is positive;
                // otherwise the tap does nothing and shows no message.
                if (gameCard.getSellprice() > 0) {
                    gameCharge();
                }
            } else {
                Notify.show("请输入要充值的游戏账号");
            }
        } else {
            Notify.show("请先登录");
            jump(LoginFragment.class.getName(), "会员登录");
        }
    }

    private void showMoney() {
        // Both labels show sell price times quantity: a price of 10 with amount 3 passes 30 to
        // decimalFormat and shows a yuan sign before it.
        totalMoneyTextView.setText("￥" + decimalFormat.format(gameCard.getSellprice() * amount));
        moneyTextView.setText("￥" + decimalFormat.format(gameCard.getSellprice() * amount));
    }

    private void getGameCards() {
        Request request = new Request();
        request.setUrl("http://e3.mall.example/api/facilitate/recharge/querycardinfo");
        // Here "cardid" carries the game id from the arguments, while gameCharge sends the
        // selected card's own id under the same name.
        request.addRequestParam("cardid", game.getId());

        MissionController.startRequestMission(getActivity(), request, new RequestListener() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                Notify.show("获取商品信息失败");
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        response = new JsonResponse(new JSONObject(requestMessage.getResult()));
                        if (response.isSuccess()) {
                            for (int i = 0; i < response.getDataList().length(); i++) {
                                gameCards.add(new ModelGameCard(response.getDataList().optJSONObject(i)));
                            }
                            // The first card and its first quantity become the defaults, so a
                            // price is shown before the user opens either picker.
                            if (gameCards.size() > 0) {
                                gameCard = gameCards.get(0);
                                productTextView.setText(gameCard.getCardname());
                                if (gameCard.getAmounts().size() > 0) {
                                    amount = gameCard.getAmounts().get(0);
                                    amountTextView.setText(String.valueOf(amount));
                                    showMoney();
                                }
                            }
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

    private void gameCharge() {
        Request request = new Request();
        request.setUrl("http://e3.mall.example/api/facilitate/recharge/addOrder/addGameOrder");
        request.addRequestParam("cardid", gameCard.getCardid());
        request.addRequestParam("game_area", game.getArea());
        request.addRequestParam("game_srv", game.getServer());
        // Account and password are trimmed before sending. charge only calls this method when the
        // user is logged in, so memberAccount is always added on that path.
        request.addRequestParam("game_userid", accountEditText.getText().toString().trim());
        request.addRequestParam("pass", passportEditText.getText().toString().trim());
        request.addRequestParam("cardnum", String.valueOf(amount));
        if (User.getUser().isLogin()) {
            request.addRequestParam("memberAccount", User.getUser().getUseraccount());
        }

        MissionController.startRequestMission(getActivity(), request, new RequestListener() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                Notify.show("充值失败，" + missionMessage.getMessage());
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        JSONObject object = new JSONObject(requestMessage.getResult());
                        // The state is compared without regard to case; any other state shows the
                        // server's message instead.
                        if (object.optString("state").equalsIgnoreCase("SUCCESS")) {
                            JSONObject dataMap = object.optJSONObject("dataMap");
                            ModelBianminOrderResult orderResult = new ModelBianminOrderResult(dataMap);
                            // Payment starts only for a positive sell price, and the order number
                            // is used both as the payment reference and in its description.
                            if (orderResult != null && orderResult.getSellPrice() > 0) {
                                payMoney(6, "支付订单 " + orderResult.getOrderNumber(), orderResult.getOrderNumber(), orderResult.getSellPrice());
                            }
                        } else {
                            Notify.show(object.optString("message"));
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
