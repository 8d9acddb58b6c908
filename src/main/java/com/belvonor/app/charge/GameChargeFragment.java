/*
 * Runs the first step of a game top-up: the user picks a game, then an area, then a server. Each
 * list is fetched from the server and shown in ChargeGameFilterFragment, which reports the choice
 * back to onActivityResult under request code 18. The three ModelGame fields hold the current
 * picks. Choosing a higher level resets the lower ones, so an old area or server never outlives a
 * change of game. The game list is cached in apiData after its first successful load, while area
 * and server lists are fetched again on every tap. The next button hands the collected id, name,
 * area and server to GameChargeNextFragment.
 */
package com.belvonor.app.charge;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.app.tool.ResponseResult;
import com.belvonor.yitian.gogo.R;

import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.LoadingFragment;
import obvara.consumer.bianmin.game.model.ModelGame;
import obvara.consumer.view.Notify;

/**
 * 游戏充值
 */
public class GameChargeFragment extends LoadingFragment {

    private LinearLayout nameLayout;
    private LinearLayout areaLayout;
    private LinearLayout serverLayout;
    private TextView nameText;
    private TextView areaText;
    private TextView serverText;
    private TextView nextButton;

    /**
     * The current game choice. It starts as an empty model, so the area and server rows refuse
     * taps until a game name is set.
     */
    private ModelGame game = new ModelGame();
    /**
     * The chosen area. Its getArea value is sent with the server-list request, and its getName
     * value is shown as the current pick in the area list.
     */
    private ModelGame areaGame = new ModelGame();
    private ModelGame serverGame = new ModelGame();

    /**
     * Holds the game-name response only after it reports success, so later taps on the name row
     * reopen the list without another request. It stays null after a failed, empty or unsuccessful
     * load, so the next tap tries the request again.
     */
    private ResponseResult apiData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before findViews, which looks up every row in contentView.
        setContentView(R.layout.v227_fragment_charge_game);
        initData();
        findViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 18 is the one jumpToSelect passes to jumpForResult. Result 20 carries a
        // picked item as JSON text in model, with its level in type. Result 19 carries a
        // paySuccess flag.
        if (requestCode == 18) {
            switch (resultCode) {
                case 20:
                    // A missing type defaults to 1, so the model is read as a game and the area
                    // and server are cleared.
                    int type = data.getIntExtra("type", 1);
                    String model = data.getStringExtra("model");
                    try {
                        switch (type){
                            case 1:
                                // A new game makes any earlier area and server invalid, so both go
                                // back to empty models. A new area likewise clears only the
                                // server.
                                game = new ModelGame(new JSONObject(model));
                                areaGame = new ModelGame();
                                serverGame = new ModelGame();
                                break;
                            case 2:
                                areaGame = new ModelGame(new JSONObject(model));
                                serverGame = new ModelGame();
                                break;
                            case 3:
                                serverGame = new ModelGame(new JSONObject(model));
                                break;
                        }
                        // All three labels are refreshed after every pick, so the levels that were
                        // just cleared show their empty values.
                        nameText.setText(game.getName());
                        areaText.setText(areaGame.getArea());
                        serverText.setText(serverGame.getServer());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 19:
                    // A successful payment closes the whole activity. A false or missing flag
                    // leaves the picker open.
                    if (data.getBooleanExtra("paySuccess", false)) {
                        getActivity().finish();
                    }
                    break;
            }
        }
    }

    private void initData() {

    }

    @Override
    protected void findViews() {
        nameLayout = (LinearLayout) contentView.findViewById(R.id.charge_game_name);
        areaLayout = (LinearLayout) contentView.findViewById(R.id.charge_game_area);
        serverLayout = (LinearLayout) contentView.findViewById(R.id.charge_game_server);
        nameText = (TextView) contentView.findViewById(R.id.charge_game_name_text);
        areaText = (TextView) contentView.findViewById(R.id.charge_game_area_text);
        serverText = (TextView) contentView.findViewById(R.id.charge_game_server_text);
        nextButton = (TextView) contentView.findViewById(R.id.charge_game_next);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void registerViews() {
        nameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On the first tap loadGameNames fetches the names and opens the list itself on
                // success. Later taps reuse the cached response.
                if (apiData == null) {
                    loadGameNames();
                } else {
                    jumpToSelect(apiData.getDataList().toString(), 1);
                }
            }
        });
        areaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The check reads the game name, but loadAreas sends the game id. Both come from
                // the same picked model.
                if (TextUtils.isEmpty(game.getName())) {
                    Notify.show("请选择游戏名称");
                    return;
                }
                loadAreas();
            }
        });
        serverLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(game.getName())) {
                    Notify.show("请选择游戏名称");
                    return;
                }
                // A server list needs both levels above it, and the request sends the game id and
                // the area.
                if (TextUtils.isEmpty(areaGame.getArea())) {
                    Notify.show("请选择游戏区域");
                    return;
                }
                loadServers();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jumpToNext();
            }
        });
    }

    /**
     * Opens the list for one level: type 1 is game, 2 is area and 3 is server. data is the JSON
     * array text to show, and selectName is the current pick's name so the list can mark it. Any
     * other type sends no selectName and an empty title. The pick returns to onActivityResult
     * under request code 18.
     */
    private void jumpToSelect(String data, int type) {
        Bundle map = new Bundle();
        map.putString("data", data);
        map.putInt("type", type);
        String title = "";
        switch (type) {
            case 1:
                map.putString("selectName", game.getName());
                title = "选择游戏";
                break;
            case 2:
                map.putString("selectName", areaGame.getName());
                title = "选择游戏区";
                break;
            case 3:
                map.putString("selectName", serverGame.getName());
                title = "选择游戏服";
                break;
        }
        jumpForResult(ChargeGameFilterFragment.class.getName(), title, map, 18);
    }

    private void jumpToNext() {
        // Only the game id is required here. Area and server are passed on as whatever their
        // models hold, which may be empty.
        if (TextUtils.isEmpty(game.getId())) {
            Notify.show("请选择游戏名称");
        } else {
            Bundle map = new Bundle();
            map.putString("gameId", game.getId());
            map.putString("gameName", game.getName());
            map.putString("gameArea", areaGame.getArea());
            map.putString("gameServer", serverGame.getServer());
            jump(GameChargeNextFragment.class.getName(), "游戏充值", map);
        }
    }

    /**
     * The loading indicator is shown in onStart and hidden in onFinish whatever the outcome. An
     * empty body, an unsuccessful result or bad JSON ends silently without opening the list. A
     * transport failure shows its message.
     */
    private void loadGameNames() {
        RequestParams params = new RequestParams();
        params.setUrl("http://shop.example/api/facilitate/recharge/findAllGameNames");
        HttpClient.execute(getActivity(), params, new RequestCallback() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage error) {
                Notify.show(error.getMessage());
            }

            @Override
            protected void onSuccess(RequestMessage message) {
                if (!TextUtils.isEmpty(message.getResult())) {
                    try {
                        ResponseResult apiData2 = new ResponseResult(new JSONObject(message.getResult()));
                        if (apiData2.isSuccess()) {
                            // The response is cached only once it reports success, so a bad reply
                            // does not block a retry.
                            apiData = apiData2;
                            jumpToSelect(apiData.getDataList().toString(), 1);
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

    private void loadAreas() {
        // Area and server are cleared before the request is sent. If the request fails, the old
        // picks are already gone and their labels are blank.
        areaGame = new ModelGame();
        areaText.setText("");
        serverGame = new ModelGame();
        serverText.setText("");
        RequestParams params = new RequestParams();
        params.setUrl("http://shop.example/api/facilitate/recharge/findAllAreas");
        // The game id is read when the call is made. The click handler has already checked that a
        // game name is set.
        params.addParam("gameid", game.getId());
        HttpClient.execute(getActivity(), params, new RequestCallback() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage error) {
                Notify.show(error.getMessage());
            }

            @Override
            protected void onSuccess(RequestMessage message) {
                if (!TextUtils.isEmpty(message.getResult())) {
                    try {
                        ResponseResult apiData2 = new ResponseResult(new JSONObject(message.getResult()));
                        // Area results are not cached, so every tap on the area row makes a new
                        // request.
                        if (apiData2.isSuccess()) {
                            jumpToSelect(apiData2.getDataList().toString(), 2);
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
     * Only the server is cleared, because the chosen area is still valid and is sent with this
     * request.
     */
    private void loadServers() {
        serverGame = new ModelGame();
        serverText.setText("");
        RequestParams params = new RequestParams();
        params.setUrl("http://shop.example/api/facilitate/recharge/findAllServers");
        params.addParam("gameid", game.getId());
        params.addParam("area", areaGame.getArea());
        HttpClient.execute(getActivity(), params, new RequestCallback() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage error) {
                Notify.show(error.getMessage());
            }

            @Override
            protected void onSuccess(RequestMessage message) {
                if (!TextUtils.isEmpty(message.getResult())) {
                    try {
                        ResponseResult apiData2 = new ResponseResult(new JSONObject(message.getResult()));
                        if (apiData2.isSuccess()) {
                            jumpToSelect(apiData2.getDataList().toString(), 3);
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
