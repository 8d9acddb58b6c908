/*
 * Runs a shake-to-win event screen as a chain of steps. On resume with no activity loaded, it asks
 * the server about the member's entry. That reply either opens a code dialog, whose input goes to
 * checkJoin, or leads straight to fetchActivity. The fetched activity replaces the empty model,
 * and its start time drives a countdown; when the countdown ends, the accelerometer listener is
 * registered. Each strong shake vibrates, animates and rolls a random number, and a hit calls
 * requestWin, whose reply opens a cash or coupon dialog. Every error path ends in a dialog that
 * closes the screen.
 */
package obvara.consumer.activity.shake.ui;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belvonor.app.dialog.EditDialog;
import com.belvonor.app.dialog.SingleButtonDialog2;
import com.belvonor.app.service.TimeSync;
import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.yitian.gogo.R;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.activity.shake.model.ModelActivity;
import obvara.consumer.base.LoadingFragment;
import obvara.consumer.user.model.User;
import obvara.consumer.util.DensityUtils;
import obvara.consumer.util.ImageLoader;
import obvara.consumer.view.Notify;

public class ShakeActivity extends LoadingFragment implements SensorEventListener {

    private ShakeView shakeView;

    private ImageView backButton;

    private SensorManager sensorManager;

    private Vibrator vibrator;

    private ShakeTimerView timerView;

    /**
     * Event id taken from the arguments; it is empty when none was passed and is sent as is to the
     * entry checks and the lookup.
     */
    private String activityId = "";

    private SimpleDateFormat dateFormat;

    /**
     * Starts as an empty model so that onResume can tell from its empty id that nothing has been
     * fetched yet; fetchActivity replaces it.
     */
    private ModelActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        setContentView(R.layout.activity_shake);
        initData();
        findViews();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops shake detection and the per-second ticks while hidden; onResume restarts them.
        sensorManager.unregisterListener(this);
        timerView.stopTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // An empty id means no activity has been fetched, so the entry check starts over.
        // Otherwise the countdown resumes, and if the start time has already passed, its finish
        // listener registers the accelerometer again.
        if (TextUtils.isEmpty(activity.getId())) {
            checkInput();
        } else {
            timerView.refreshCountdown();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        int sensorType = sensorEvent.sensor.getType();
        float[] values = sensorEvent.values;
        if (sensorType == Sensor.TYPE_ACCELEROMETER) {
            // Only the x and y axes count, each tested against a magnitude of 16; z is ignored. A
            // single reading over the limit triggers a shake.
            if (Math.abs(values[0]) > 16 || Math.abs(values[1]) > 16) {
                // 500 ms matches the hand animation's five 100 ms passes in ShakeView.
                vibrator.vibrate(500);
                shakeView.shake();
                onShake();
            }
        }
    }

    private void initData() {
        activityId = "";
        if (getArguments() != null) {
            if (getArguments().containsKey("activityId")) {
                activityId = getArguments().getString("activityId");
            }
        }
        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        activity = new ModelActivity();
        // The server's start-time strings must follow this pattern; a mismatch lands in the
        // ParseException branch of showActivityInfo.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    @Override
    protected void findViews() {
        backButton = (ImageView) findViewById(R.id.shake_back);
        shakeView = (ShakeView) findViewById(R.id.shake_shake);
        timerView = (ShakeTimerView) findViewById(R.id.shake_timer);
        float screenWidth = DensityUtils.getScreenWidth();
        // The shake area spans the full width at a 15:16 ratio and is pinned to the bottom; a
        // width of 1080 gives a height of 1152.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) screenWidth, (int) (screenWidth * 16.0 / 15.0));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        shakeView.setLayoutParams(layoutParams);
        registerViews();
    }

    @Override
    protected void registerViews() {
        // This listener is the only place the accelerometer is first registered, so shaking works
        // only after the countdown reaches zero.
        timerView.setOnFinishListener(new ShakeTimerView.OnFinishListener() {
            @Override
            public void onFinish() {
                shakeView.setVisibility(View.VISIBLE);
                timerView.setVisibility(View.GONE);
                sensorManager.registerListener(ShakeActivity.this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
            }
        });
    }

    private void showActivityInfo() {
        // The event image is loaded into the back-button view.
        ImageLoader.loadImage(getActivity(), activity.getActivityImg(), backButton);
        try {
            long startTimeMillis = dateFormat.parse(activity.getActivityStartTime()).getTime();
            // The timer stays hidden when the start time has already passed; refreshCountdown
            // below then fires the finish listener at once.
            if (TimeSync.countdownTo(startTimeMillis).getMillis() > 0) {
                timerView.setVisibility(View.VISIBLE);
            }
            // setTarget must come before refreshCountdown, which counts toward the stored target.
            timerView.setTarget(activity.getActivityStartTime(), startTimeMillis);
            timerView.refreshCountdown();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private void onShake() {
        // A winExtent of zero or less skips the roll and leaves the listener registered, so every
        // strong shake only vibrates and animates.
        if (activity.getWinExtent() > 0) {
            sensorManager.unregisterListener(this);
            // nextInt gives 0 to winExtent-1, so after adding 1 the roll is 1..winExtent. With
            // winExtent 10 and winNum 3, on average one shake in ten rolls a 3.
            int win = new Random().nextInt(activity.getWinExtent());
            win += 1;
            if (win == activity.getWinNum()) {
                // The listener stays off after a hit; the result and error dialogs finish the
                // activity instead of resuming shaking.
                requestWin();
            } else {
                // A miss registers the listener again so that the next shake can roll.
                sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
    }

    private void checkInput() {
        RequestParams params = new RequestParams();
        params.setUrl("http://api.shop.example/member/activityManage/memberActivity/isInput");
        params.addParam("memberAccount", User.getUser().getUseraccount());
        params.addParam("activityId", activityId);
        params.setShowLoading(true);
        HttpClient.execute(getActivity(), params, new RequestCallback() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                showError("");
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        JSONObject jsonObject = new JSONObject(requestMessage.getResult());
                        // The top-level state is compared ignoring case. Any other value shows the
                        // server's message, or the default text when that message is empty.
                        if (jsonObject.optString("state").equalsIgnoreCase("SUCCESS")) {
                            JSONObject dataMap = jsonObject.optJSONObject("dataMap");
                            if (dataMap != null) {
                                // State 0 opens the code dialog and state 1 fetches the activity;
                                // any other value returns with nothing shown.
                                switch (dataMap.optInt("state")) {
                                    case 0:
                                        showCodeDialog();
                                        break;
                                    case 1:
                                        fetchActivity();
                                        break;
                                }
                                return;
                            }
                        } else {
                            showError(jsonObject.optString("message"));
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Reached for an empty body, for JSON that fails to parse, or for a success reply
                // without dataMap.
                showError("");
            }

            @Override
            protected void onFinish() {
                hideLoading();
            }
        });
    }

    private void checkJoin(String code) {
        RequestParams params = new RequestParams();
        params.setUrl("http://api.shop.example/member/activityManage/memberActivity/getIsJoin");
        params.addParam("memberAccount", User.getUser().getUseraccount());
        params.addParam("activityId", activityId);
        // The entered code is sent as activityNum, along with the same account and event id.
        params.addParam("activityNum", code);
        params.setShowLoading(true);
        HttpClient.execute(getActivity(), params, new RequestCallback() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                showError("");
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        JSONObject jsonObject = new JSONObject(requestMessage.getResult());
                        if (jsonObject.optString("state").equalsIgnoreCase("SUCCESS")) {
                            JSONObject dataMap = jsonObject.optJSONObject("dataMap");
                            if (dataMap != null) {
                                // State 0 accepts the code and fetches the activity. State 4
                                // reports a wrong code and reopens the dialog for another try.
                                // Other values return with nothing shown.
                                switch (dataMap.optInt("state")) {
                                    case 0:
                                        fetchActivity();
                                        break;
                                    case 4:
                                        Notify.show("活动码填写错误");
                                        showCodeDialog();
                                        break;
                                }
                                return;
                            }
                        } else {
                            showError(jsonObject.optString("message"));
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                showError("");
            }

            @Override
            protected void onFinish() {
                hideLoading();
            }
        });
    }

    private void fetchActivity() {
        RequestParams params = new RequestParams();
        params.setUrl("http://api.shop.example/member/activityManage/memberActivity/findById");
        params.addParam("id", activityId);
        params.addParam("memberAccount", User.getUser().getUseraccount());
        params.setShowLoading(true);
        HttpClient.execute(getActivity(), params, new RequestCallback() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                showError("");
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        JSONObject jsonObject = new JSONObject(requestMessage.getResult());
                        if (jsonObject.optString("state").equalsIgnoreCase("SUCCESS")) {
                            // Replacing the empty model means onResume from now on resumes the
                            // countdown instead of repeating the entry check.
                            activity = new ModelActivity(jsonObject.optJSONObject("object"));
                            showActivityInfo();
                            return;
                        } else {
                            showError(jsonObject.optString("message"));
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Unlike the other requests, an empty or unparseable body here shows a busy-server
                // text instead of the generic error.
                showError("参与人数太多，请稍后再试。");
            }

            @Override
            protected void onFinish() {
                hideLoading();
            }
        });
    }

    private void requestWin() {
        RequestParams params = new RequestParams();
        params.setUrl("http://api.shop.example/hapi/activity/memberWin");
        params.addParam("memberAccount", User.getUser().getUseraccount());
        // Sends the fetched activity's own id, not the activityId argument.
        params.addParam("activityId", activity.getId());
        params.setShowLoading(true);
        HttpClient.execute(getActivity(), params, new RequestCallback() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                showError("");
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        JSONObject jsonObject = new JSONObject(requestMessage.getResult());
                        if (jsonObject.optString("state").equalsIgnoreCase("success")) {
                            // 1: cash prize, 2: coupon prize
                            switch (jsonObject.optInt("type")) {
                                case 1:
                                    showCashWin(jsonObject.optString("winMoney"));
                                    break;
                                case 2:
                                    // couponType and winMoney are handed to showCouponWin, which
                                    // builds the label.
                                    showCouponWin(jsonObject.optInt("couponType"), jsonObject.optString("winMoney"));
                                    break;
                                default:
                                    // An unknown prize type is treated as an error and closes the
                                    // screen through showError.
                                    showError("");
                                    break;
                            }
                            return;
                        } else {
                            showError(jsonObject.optString("message"));
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                showError("");
            }

            @Override
            protected void onFinish() {
                hideLoading();
            }
        });
    }

    private void showCashWin(String value) {
        WinMoneyDialog dialog = WinMoneyDialog.newInstance(value);
        // Skips showing when no fragment manager is available.
        if (getFragmentManager() != null) {
            dialog.show(getFragmentManager(), null);
        }
    }

    private void showCouponWin(int couponType, String winMoney) {
        String prize = "";
        // 1: cash voucher, 2: discount coupon
        switch (couponType) {
            case 1:
                // The voucher label is the raw amount string followed by a fixed suffix.
                prize = winMoney + "元抵用券";
                break;
            case 2:
                try {
                    // Divides by ten and keeps one decimal: "85" gives 8.5, shown as "8.5", and
                    // "90" gives "9.0".
                    double w = Double.parseDouble(winMoney);
                    DecimalFormat decimalFormat = new DecimalFormat("0.0");
                    prize = decimalFormat.format(w / 10.0) + "折折扣券";
                } catch (Exception e) {
                    e.printStackTrace();
                    // A non-numeric or null winMoney falls back to the label without a number.
                    prize = "折扣券";
                }
                break;
        }
        // An unknown couponType leaves prize empty, so the dialog message then starts with no
        // prize text.
        CouponWinDialog dialog = CouponWinDialog.newInstance(prize);
        if (getFragmentManager() != null) {
            dialog.show(getFragmentManager(), null);
        }
    }

    private void showError(String error) {
        // Empty text is replaced by a default message. The confirm button finishes the host
        // activity, so every error ends the screen.
        SingleButtonDialog2 dialog = SingleButtonDialog2.newMessageInstance(TextUtils.isEmpty(error) ? "发生未知错误，请稍后再试。" : error, false);
        dialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        if (getFragmentManager() != null) {
            dialog.show(getFragmentManager(), null);
        }
    }

    private void showCodeDialog() {
        // Each submitted code goes to checkJoin, and cancelling finishes the screen, so the flow
        // cannot continue without a code.
        EditDialog dialog = EditDialog.newInstance("请输入活动码");
        dialog.setListener(new EditDialog.InputListener() {
            @Override
            public void onInput(String l) {
                checkJoin(l);
            }

            @Override
            public void onCancel() {
                getActivity().finish();
            }
        });
        if (getFragmentManager() != null) {
            dialog.show(getFragmentManager(), null);
        }
    }
}
