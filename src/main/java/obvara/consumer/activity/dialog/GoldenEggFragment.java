/*
 * Runs a three-egg prize game for one activity. onResume starts a chain of requests: a code check,
 * an optional code entry, then the activity load, with each reply deciding the next step.
 * showActivityInfo then sets up the countdown. The timer's finish listener is the only place that
 * sets started and shows the eggs, so no egg can be smashed before it fires. Each smash draws a
 * random number on the device, and only a hit reaches the server; claiming blocks further smashes
 * until that claim request ends. Server, parse and network failures go through showError, whose
 * dialog closes the host activity on confirm.
 */
package obvara.consumer.activity.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import obvara.consumer.activity.shake.ui.CouponWinDialog;
import obvara.consumer.activity.shake.ui.ShakeTimerView;
import obvara.consumer.activity.shake.ui.WinMoneyDialog;
import obvara.consumer.base.LoadingFragment;
import obvara.consumer.user.model.User;
import obvara.consumer.util.ImageLoader;
import obvara.consumer.view.Notify;

/**
 * 砸金蛋 (activity type 2), opened full screen with the "activityId" argument; the golden-egg twin
 * of ShakeActivity (type 1) and the same server steps: the member enters the activity code if
 * the activity asks for one, the activity is loaded, a countdown runs until it starts, then each of
 * the three eggs may be smashed once. An egg wins when a draw from 1 to winExtent hits winNum, and
 * the win is then claimed from the server, which answers with the cash or coupon prize.
 */
public class GoldenEggFragment extends LoadingFragment implements View.OnClickListener {

    /**
     * Stays "" when the argument is missing. checkInput, checkJoin and fetchActivity send it as it
     * is, while requestWin sends the loaded activity's own id.
     */
    private String activityId = "";
    /**
     * Starts empty and is replaced by the findById result. An empty id is what tells onResume that
     * loading has not finished.
     */
    private ModelActivity activity;
    /**
     * Parses the activity's start and end text into epoch millis for the TimeSync countdowns.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Set only by the timer's finish listener. smash ignores clicks until then, and once it is
     * true onResume no longer refreshes the countdown.
     */
    private boolean started = false;
    /**
     * True from the moment a winning draw sends memberWin until that request's onFinish, so no
     * other egg can be smashed while a prize is being claimed.
     */
    private boolean claiming = false;

    private ImageView activityImage;
    private TextView closeButton;
    private TextView titleText;
    private ShakeTimerView timerView;
    private LinearLayout eggLayout;
    /**
     * The three eggs in layout order. An egg's enabled state records whether it is still whole.
     */
    private ImageView[] eggs;
    private TextView hintText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_golden_egg);
        initData();
        findViews();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The countdown is stopped while the screen is hidden and restarted by onResume's
        // refreshCountdown.
        timerView.stopTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first onResume follows onCreate while activity is still empty, so the load chain
        // starts here and not in onCreate.
        if (TextUtils.isEmpty(activity.getId())) {
            checkInput();
        } else if (!started) {
            // Restarts the countdown stopped in onPause. Once started is true the eggs are already
            // showing and nothing is refreshed.
            timerView.refreshCountdown();
        }
    }

    private void initData() {
        if (getArguments() != null && getArguments().containsKey("activityId")) {
            activityId = getArguments().getString("activityId");
        }
        activity = new ModelActivity();
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    @Override
    protected void findViews() {
        activityImage = (ImageView) findViewById(R.id.golden_egg_image);
        closeButton = (TextView) findViewById(R.id.golden_egg_close);
        titleText = (TextView) findViewById(R.id.golden_egg_title);
        timerView = (ShakeTimerView) findViewById(R.id.golden_egg_timer);
        eggLayout = (LinearLayout) findViewById(R.id.golden_egg_eggs);
        hintText = (TextView) findViewById(R.id.golden_egg_hint);
        eggs = new ImageView[]{
                (ImageView) findViewById(R.id.golden_egg_egg1),
                (ImageView) findViewById(R.id.golden_egg_egg2),
                (ImageView) findViewById(R.id.golden_egg_egg3)};
        // Listeners are set only after every view is found, since registerViews uses eggs and
        // timerView.
        registerViews();
    }

    @Override
    protected void registerViews() {
        closeButton.setOnClickListener(this);
        for (ImageView egg : eggs) {
            egg.setOnClickListener(this);
        }
        // Reaching the start time is the only way the game opens: the flag, the egg row and the
        // hint all switch here.
        timerView.setOnFinishListener(new ShakeTimerView.OnFinishListener() {
            @Override
            public void onFinish() {
                started = true;
                timerView.setVisibility(View.GONE);
                eggLayout.setVisibility(View.VISIBLE);
                hintText.setText("点击金蛋，砸出好礼");
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.golden_egg_close) {
            getActivity().finish();
            return;
        }
        // Eggs are matched by identity, so a click on any other view does nothing.
        for (ImageView egg : eggs) {
            if (egg == v) {
                smash(egg);
            }
        }
    }

    private void showActivityInfo() {
        ImageLoader.loadImage(getActivity(), activity.getActivityImg(), activityImage);
        titleText.setText(activity.getActivityName());
        try {
            // An empty end time means there is no end limit. An end at or before the synced
            // current time closes the screen through an error dialog.
            if (!TextUtils.isEmpty(activity.getActivityEndTime())) {
                long endTimeMillis = dateFormat.parse(activity.getActivityEndTime()).getTime();
                if (TimeSync.countdownTo(endTimeMillis).getMillis() <= 0) {
                    showError("活动已结束");
                    return;
                }
            }
            // The start time has no emptiness check, so empty or malformed text throws
            // ParseException and falls to the generic error.
            long startTimeMillis = dateFormat.parse(activity.getActivityStartTime()).getTime();
            // The timer is made visible only while the start still lies ahead, yet the target and
            // refresh run in both cases; the eggs appear only when the timer reports its finish.
            if (TimeSync.countdownTo(startTimeMillis).getMillis() > 0) {
                timerView.setVisibility(View.VISIBLE);
                hintText.setText("活动即将开始");
            }
            timerView.setTarget(activity.getActivityStartTime(), startTimeMillis);
            timerView.refreshCountdown();
        } catch (ParseException e) {
            e.printStackTrace();
            showError("");
        }
    }

    /**
     * Each egg can be smashed once; a smashed egg stays broken.
     */
    private void smash(ImageView egg) {
        // Ignores the click before the start, during a claim, on a broken egg, or when winExtent
        // is not positive. The last check also keeps Random.nextInt from getting an illegal bound.
        if (!started || claiming || !egg.isEnabled() || activity.getWinExtent() <= 0) {
            return;
        }
        // Disabled before anything else, so a second click on the same egg returns at the check
        // above.
        egg.setEnabled(false);
        // Rocks between -15 and 15 degrees around the egg's bottom centre: 80 ms per swing and 3
        // reversing repeats, so four swings in all.
        RotateAnimation shake = new RotateAnimation(-15, 15, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1f);
        shake.setDuration(80);
        shake.setRepeatCount(3);
        shake.setRepeatMode(Animation.REVERSE);
        egg.startAnimation(shake);
        // The broken picture is set at once, so the rocking plays on the broken image.
        egg.setImageResource(R.drawable.golden_egg_broken);
        // The draw runs from 1 to winExtent inclusive. With winExtent 5 and winNum 3, each egg has
        // a 1 in 5 chance, and a winNum outside that range never wins.
        int draw = new Random().nextInt(activity.getWinExtent()) + 1;
        if (draw == activity.getWinNum()) {
            requestWin();
        } else if (hasWholeEgg()) {
            hintText.setText("很遗憾，这个金蛋是空的，再砸一个试试");
        } else {
            hintText.setText("很遗憾，没有砸中，下次再来");
        }
    }

    /**
     * Whole means still enabled, because smash disables each egg it breaks.
     */
    private boolean hasWholeEgg() {
        for (ImageView egg : eggs) {
            if (egg.isEnabled()) {
                return true;
            }
        }
        return false;
    }

    private void checkInput() {
        RequestParams params = new RequestParams();
        params.setUrl("http://api.shop.example/member/activityManage/memberActivity/isInput");
        params.addParam("memberAccount", User.getUser().getUseraccount());
        params.addParam("activityId", activityId);
        params.setShowLoading(true);
        HttpClient.execute(getActivity(), params, new ActivityCallback() {
            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                JSONObject dataMap = readDataMap(requestMessage);
                // A null dataMap has already been reported by readDataMap, so nothing more is done
                // here.
                if (dataMap != null) {
                    // 0: the activity asks for a code first, 1: the member may take part
                    switch (dataMap.optInt("state")) {
                        case 0:
                            showCodeDialog();
                            break;
                        case 1:
                            fetchActivity();
                            break;
                        default:
                            // Any other state is treated as failure and ends the screen.
                            showError("");
                            break;
                    }
                }
            }
        });
    }

    private void checkJoin(String code) {
        RequestParams params = new RequestParams();
        params.setUrl("http://api.shop.example/member/activityManage/memberActivity/getIsJoin");
        params.addParam("memberAccount", User.getUser().getUseraccount());
        params.addParam("activityId", activityId);
        // The code typed in the dialog is sent as activityNum.
        params.addParam("activityNum", code);
        params.setShowLoading(true);
        HttpClient.execute(getActivity(), params, new ActivityCallback() {
            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                JSONObject dataMap = readDataMap(requestMessage);
                if (dataMap != null) {
                    // 0: the code is right, 4: wrong code
                    switch (dataMap.optInt("state")) {
                        case 0:
                            fetchActivity();
                            break;
                        case 4:
                            Notify.show("活动码填写错误");
                            // A wrong code reopens the dialog, so the member can retry until the
                            // code is accepted or the dialog is cancelled.
                            showCodeDialog();
                            break;
                        default:
                            showError("");
                            break;
                    }
                }
            }
        });
    }

    /**
     * The "dataMap" of a SUCCESS reply; any other reply has already been reported with showError
     * when this returns null.
     */
    private JSONObject readDataMap(RequestMessage requestMessage) {
        if (!TextUtils.isEmpty(requestMessage.getResult())) {
            try {
                JSONObject jsonObject = new JSONObject(requestMessage.getResult());
                if (jsonObject.optString("state").equalsIgnoreCase("SUCCESS")) {
                    JSONObject dataMap = jsonObject.optJSONObject("dataMap");
                    // A SUCCESS reply without a dataMap object falls through to the generic error
                    // below, the same as an empty or unparseable reply.
                    if (dataMap != null) {
                        return dataMap;
                    }
                } else {
                    showError(jsonObject.optString("message"));
                    return null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        showError("");
        return null;
    }

    private void fetchActivity() {
        RequestParams params = new RequestParams();
        params.setUrl("http://api.shop.example/member/activityManage/memberActivity/findById");
        params.addParam("id", activityId);
        params.addParam("memberAccount", User.getUser().getUseraccount());
        params.setShowLoading(true);
        HttpClient.execute(getActivity(), params, new ActivityCallback() {
            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        JSONObject jsonObject = new JSONObject(requestMessage.getResult());
                        if (jsonObject.optString("state").equalsIgnoreCase("SUCCESS")) {
                            // Replacing activity gives it the loaded id, which stops onResume from
                            // starting the chain again.
                            activity = new ModelActivity(jsonObject.optJSONObject("object"));
                            showActivityInfo();
                        } else {
                            showError(jsonObject.optString("message"));
                        }
                        // Returns after any parsed reply, so only an empty result or a
                        // JSONException reaches the busy-server message below.
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                showError("参与人数太多，请稍后再试。");
            }
        });
    }

    private void requestWin() {
        // Set before the request is built, so a quick click on another egg is already blocked.
        claiming = true;
        RequestParams params = new RequestParams();
        params.setUrl("http://api.shop.example/hapi/activity/memberWin");
        params.addParam("memberAccount", User.getUser().getUseraccount());
        params.addParam("activityId", activity.getId());
        params.setShowLoading(true);
        HttpClient.execute(getActivity(), params, new ActivityCallback() {
            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        JSONObject jsonObject = new JSONObject(requestMessage.getResult());
                        // The state is matched case-insensitively, like the other replies.
                        if (jsonObject.optString("state").equalsIgnoreCase("success")) {
                            // 1: cash prize, 2: coupon prize
                            switch (jsonObject.optInt("type")) {
                                case 1:
                                    hintText.setText("恭喜您砸中了！");
                                    WinMoneyDialog.newInstance(jsonObject.optString("winMoney")).show(getFragmentManager(), null);
                                    break;
                                case 2:
                                    hintText.setText("恭喜您砸中了！");
                                    showCouponWin(jsonObject.optInt("couponType"), jsonObject.optString("winMoney"));
                                    break;
                                default:
                                    // An unknown prize type ends the screen with the generic error
                                    // even though the server reported success.
                                    showError("");
                                    break;
                            }
                        } else {
                            showError(jsonObject.optString("message"));
                        }
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                showError("");
            }

            @Override
            protected void onFinish() {
                // Cleared before super.onFinish hides the loading view. It is not reset anywhere
                // else.
                claiming = false;
                super.onFinish();
            }
        });
    }

    /**
     * Coupon type 1 is a cash voucher of winMoney yuan, type 2 a discount of winMoney tenths of a
     * percent (85 gives 8.5折).
     */
    private void showCouponWin(int couponType, String winMoney) {
        // Any coupon type other than 1 and 2 leaves the text empty, and the dialog is still shown.
        String prize = "";
        switch (couponType) {
            case 1:
                prize = winMoney + "元抵用券";
                break;
            case 2:
                try {
                    // DecimalFormat "0.0" always keeps one decimal, so "90" gives 9.0折折扣券. Text
                    // that is not a number falls back to the bare 折扣券.
                    prize = new DecimalFormat("0.0").format(Double.parseDouble(winMoney) / 10.0) + "折折扣券";
                } catch (NumberFormatException e) {
                    prize = "折扣券";
                }
                break;
        }
        CouponWinDialog.newInstance(prize).show(getFragmentManager(), null);
    }

    private void showError(String error) {
        // A detached fragment has no fragment manager, and the error is then dropped without a
        // dialog.
        if (getFragmentManager() == null) {
            return;
        }
        // Confirming closes the host activity, so every error reported here ends the game.
        SingleButtonDialog2 dialog = SingleButtonDialog2.newMessageInstance(TextUtils.isEmpty(error) ? "发生未知错误，请稍后再试。" : error, false);
        dialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        dialog.show(getFragmentManager(), null);
    }

    private void showCodeDialog() {
        EditDialog dialog = EditDialog.newInstance("请输入活动码");
        dialog.setListener(new EditDialog.InputListener() {
            @Override
            public void onInput(String code) {
                checkJoin(code);
            }

            @Override
            public void onCancel() {
                // Cancelling the code dialog leaves the screen, since the activity cannot be
                // loaded without a code.
                getActivity().finish();
            }
        });
        dialog.show(getFragmentManager(), null);
    }

    /**
     * The steps' shared callback: the loading view while a request runs, and the error dialog when
     * it fails.
     */
    private abstract class ActivityCallback extends RequestCallback {
        @Override
        protected void onStart() {
            // Every request here shows the loading view when it starts and hides it in onFinish.
            // requestWin's callback extends onFinish further.
            showLoading();
        }

        @Override
        protected void onFail(MissionMessage missionMessage) {
            // Network failures end the screen through the same dialog as server errors.
            showError("");
        }

        @Override
        protected void onFinish() {
            hideLoading();
        }
    }
}
