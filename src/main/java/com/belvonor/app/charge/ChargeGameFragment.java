/*
 * Walks the user through picking a game, then an area, then a server, and passes the choice on to
 * ChargeGameNextFragment. Each level is picked in ChargeGameFilterFragment, opened through
 * select() with request code 18, and the pick comes back to onActivityResult as JSON. The game
 * list is fetched once and cached. The area and server lists are fetched on every tap, using the
 * current game id and area. The three ModelGame fields hold the current selection, and picking a
 * higher level resets the levels below it so a stale area or server is not kept.
 */
package com.belvonor.app.charge;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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

import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.BaseNotifyFragment;
import obvara.consumer.bianmin.game.model.ModelGame;
import obvara.consumer.view.Notify;

/**
 * 游戏充值
 */

public class ChargeGameFragment extends BaseNotifyFragment {

    /**
     * Current game. It starts as an empty ModelGame so getName and getId can be called before any
     * pick. The area and server buttons refuse to act while its name is empty.
     */
    private ModelGame game = new ModelGame();
    /**
     * Current area. Only getArea is read for the label, the server request and the next screen. It
     * is replaced whenever a new game is picked.
     */
    private ModelGame gameArea = new ModelGame();
    private ModelGame gameServer = new ModelGame();

    /**
     * Cached game list. It is null until the first successful fetch, and no code in this class
     * sets it back to null.
     */
    private JsonResponse gameResponse;

    private LinearLayout gameNameButton;
    private LinearLayout gameAreaButton;
    private LinearLayout gameServerButton;

    private TextView gameNameTextView;
    private TextView gameAreaTextView;
    private TextView gameServerTextView;

    private TextView nextButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViews, which looks every view up in contentView.
        setContentView(R.layout.v227_fragment_charge_game);

        init();
        findViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause so the analytics service can time how long this page is
        // visible.
        MobclickAgent.onPageStart(ChargeGameFragment.class.getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(ChargeGameFragment.class.getName());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Matches the request code passed to jumpForResult in select, so only results from the
        // picker are handled.
        if (requestCode == 18) {
            int type;
            String model;
            switch (resultCode) {
                case 19:
                    // Result 19 carries the payment outcome. Only a true flag closes the host
                    // activity; false leaves this screen open.
                    boolean paySuccess = data.getBooleanExtra("paySuccess", false);
                    if (paySuccess) {
                        getActivity().finish();
                    }
                    break;
                case 20:
                    // type says which level was picked and model is that item as JSON text.
                    type = data.getIntExtra("type", 1);
                    model = data.getStringExtra("model");
                    try {
                        switch (type) {
                            case ChargeGameFilterFragment.TYPE_NAME:
                                // A new game makes the old area and server meaningless, so both
                                // are reset to empty models.
                                game = new ModelGame(new JSONObject(model));

                                gameArea = new ModelGame();
                                gameServer = new ModelGame();

                                break;

                            case ChargeGameFilterFragment.TYPE_AREA:
                                // A new area keeps the game but drops the server, which belonged
                                // to the old area.
                                gameArea = new ModelGame(new JSONObject(model));

                                gameServer = new ModelGame();

                                break;

                            case ChargeGameFilterFragment.TYPE_SERVER:
                                gameServer = new ModelGame(new JSONObject(model));

                                break;
                        }
                        // All three labels are refreshed whatever level changed, so any level
                        // reset above shows the value of a fresh ModelGame.
                        gameNameTextView.setText(game.getName());
                        gameAreaTextView.setText(gameArea.getArea());
                        gameServerTextView.setText(gameServer.getServer());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    private void init() {

    }

    @Override
    protected void findViews() {
        gameNameButton = (LinearLayout) contentView.findViewById(R.id.charge_game_name);
        gameAreaButton = (LinearLayout) contentView.findViewById(R.id.charge_game_area);
        gameServerButton = (LinearLayout) contentView.findViewById(R.id.charge_game_server);
        gameNameTextView = (TextView) contentView.findViewById(R.id.charge_game_name_text);
        gameAreaTextView = (TextView) contentView.findViewById(R.id.charge_game_area_text);
        gameServerTextView = (TextView) contentView.findViewById(R.id.charge_game_server_text);
        nextButton = (TextView) contentView.findViewById(R.id.charge_game_next);

        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void registerViews() {
        gameNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap fetches the list, and the picker opens from onSuccess. Later taps
                // open the picker straight from the cache.
                if (gameResponse == null) {
                    getGames();
                } else {
                    select(gameResponse.getDataList().toString(), ChargeGameFilterFragment.TYPE_NAME);
                }
            }
        });
        gameAreaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Areas depend on the game, so the game must be picked first. The check uses the
                // name, while the request uses the id.
                if (TextUtils.isEmpty(game.getName())) {
                    Notify.show("请选择游戏名称");
                } else {
                    getGameArea();
                }
            }
        });
        gameServerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Servers depend on both game and area, checked in that order so the message names
                // the first missing level.
                if (TextUtils.isEmpty(game.getName())) {
                    Notify.show("请选择游戏名称");
                } else if (TextUtils.isEmpty(gameArea.getArea())) {
                    Notify.show("请选择游戏区域");
                } else {
                    getGameServer();
                }
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
    }

    /**
     * Builds the picker's arguments: the list as a JSON string, the level type, a title, and
     * selectName taken from getName of that level's current model so the picker knows the present
     * choice.
     */
    private void select(String data, int type) {
        Bundle bundle = new Bundle();
        bundle.putString("data", data);
        bundle.putInt("type", type);
        String title = "";
        switch (type) {
            case ChargeGameFilterFragment.TYPE_NAME:
                bundle.putString("selectName", game.getName());
                title = "选择游戏";
                break;
            case ChargeGameFilterFragment.TYPE_AREA:
                bundle.putString("selectName", gameArea.getName());
                title = "选择游戏区";
                break;
            case ChargeGameFilterFragment.TYPE_SERVER:
                bundle.putString("selectName", gameServer.getName());
                title = "选择游戏服";
                break;
        }
        jumpForResult(ChargeGameFilterFragment.class.getName(), title, bundle, 18);
    }

    private void next() {
        // Only the game id is required. An empty area or server is sent on as it is.
        if (TextUtils.isEmpty(game.getId())) {
            Notify.show("请选择游戏名称");
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("gameId", game.getId());
            bundle.putString("gameName", game.getName());
            bundle.putString("gameArea", gameArea.getArea());
            bundle.putString("gameServer", gameServer.getServer());
            jump(ChargeGameNextFragment.class.getName(), "游戏充值", bundle);
        }
    }

    /**
     * 获取游戏列表
     */
    private void getGames() {
        // onStart and onFinish wrap the request with the loading indicator, and onFail shows the
        // server's message.
        Request request = new Request();
        request.setUrl("http://api.shop.example/api/facilitate/recharge/findAllGameNames");
        MissionController.startRequestMission(getActivity(), request, new RequestListener() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                Notify.show(missionMessage.getMessage());
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                // An empty body, a response whose isSuccess is false, or bad JSON opens nothing.
                // Only the JSON error is logged.
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        JsonResponse response = new JsonResponse(new JSONObject(requestMessage.getResult()));
                        if (response.isSuccess()) {
                            // Stored only after isSuccess, so a failed response does not stop a
                            // later tap from fetching again.
                            gameResponse = response;
                            select(gameResponse.getDataList().toString(), ChargeGameFilterFragment.TYPE_NAME);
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
     * 获取游戏区域
     */
    private void getGameArea() {
        // Area and server are cleared before the request. If it fails, they stay empty and the
        // next screen would get an empty area.
        gameArea = new ModelGame();
        gameAreaTextView.setText("");
        gameServer = new ModelGame();
        gameServerTextView.setText("");
        Request request = new Request();
        request.setUrl("http://api.shop.example/api/facilitate/recharge/findAllAreas");
        // The area list is looked up by the id of the game picked earlier.
        request.addRequestParam("gameid", game.getId());
        MissionController.startRequestMission(getActivity(), request, new RequestListener() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                Notify.show(missionMessage.getMessage());
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        JsonResponse response = new JsonResponse(new JSONObject(requestMessage.getResult()));
                        if (response.isSuccess()) {
                            // Area lists are not cached, so every tap on the area button makes a
                            // new request.
                            select(response.getDataList().toString(), ChargeGameFilterFragment.TYPE_AREA);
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
     * 获取游戏服务器
     */
    private void getGameServer() {
        // Only the server is cleared here. The area picked earlier stays and is sent with the
        // request.
        gameServer = new ModelGame();
        gameServerTextView.setText("");
        Request request = new Request();
        request.setUrl("http://api.shop.example/api/facilitate/recharge/findAllServers");
        request.addRequestParam("gameid", game.getId());
        // The server list depends on both the game id and the current area.
        request.addRequestParam("area", gameArea.getArea());
        MissionController.startRequestMission(getActivity(), request, new RequestListener() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                Notify.show(missionMessage.getMessage());
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        JsonResponse response = new JsonResponse(new JSONObject(requestMessage.getResult()));
                        if (response.isSuccess()) {
                            // The returned list goes to the picker as the server level, and the
                            // chosen entry comes back through onActivityResult.
                            select(response.getDataList().toString(), ChargeGameFilterFragment.TYPE_SERVER);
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
