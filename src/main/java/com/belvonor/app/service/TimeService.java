/*
 * Background service that keeps a saved server-time reference up to date and registers the
 * device's push alias. On creation it queues a request to set the alias to the current user's
 * account, registers a receiver, and asks the server for its clock once. The receiver asks again
 * when the device clock or time zone changes, unless a request is already running, and it re-sends
 * the alias when ALIAS_ACTION is broadcast. Each successful response pairs the local time of
 * arrival with the parsed server time and saves them through TimeSync, which later derives server
 * time from that pair.
 */
package com.belvonor.app.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.app.tool.ResponseResult;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.user.model.User;

public class TimeService extends Service {

    /**
     * Broadcasting this action makes the running service set the push alias again through the
     * handler.
     */
    public final static String ALIAS_ACTION = "com.belvonor.consumer.action.SET_ALIAS";

    private BroadcastReceiver timeReceiver;

    /**
     * Message 1000 is the only one handled: it sets the alias to the current user's account and
     * reports the outcome to aliasCallback. Routing it through a handler lets the retry below be
     * delayed.
     */
    private Handler aliasHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    JPushInterface.setAlias(getApplicationContext(), User.getUser().getUseraccount(), aliasCallback);
                    break;
                default:
                    break;
            }
        }
    };

    private TagAliasCallback aliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                // On result code 6002 with an active network, the alias request is queued again
                // after one minute (1000 * 60 ms). Without a network, or on any other code,
                // nothing more is done.
                case 6002:
                    if (isNetworkAvailable()) {
                        aliasHandler.sendEmptyMessageDelayed(1000, 1000 * 60);
                    }
                    break;
            }
        }
    };

    /**
     * Shared by every sync response. Its pattern must match the "object" string the server
     * returns, or parse throws and that sync is skipped.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Set in onStart and cleared in onFinish, so clock-change broadcasts that arrive mid-request
     * don't start a second request.
     */
    private boolean syncing = false;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The alias message is queued rather than run at once, so it runs on a later pass of the
        // handler's message loop, after onCreate returns.
        aliasHandler.sendEmptyMessage(1000);
        registerTimeReceiver();
        syncServerTime();
    }

    @Override
    public void onDestroy() {
        // Pairs with the registerReceiver call made from onCreate; the receiver must not outlive
        // the service.
        unregisterReceiver(timeReceiver);
        super.onDestroy();
    }

    private void registerTimeReceiver() {
        timeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    switch (intent.getAction()) {
                        case Intent.ACTION_TIME_CHANGED:
                        case Intent.ACTION_TIMEZONE_CHANGED:
                            if (!syncing) {
                                syncServerTime();
                            }
                            break;
                        case ALIAS_ACTION:
                            aliasHandler.sendEmptyMessage(1000);
                            break;
                    }
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_TIME_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        intentFilter.addAction(ALIAS_ACTION);
        registerReceiver(timeReceiver, intentFilter);
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection and yields false.
        return null != manager.getActiveNetworkInfo() ? manager.getActiveNetworkInfo().isAvailable() : false;
    }

    private void syncServerTime() {
        RequestParams requestParams = new RequestParams();
        requestParams.setUrl("http://api.example/hapi/agency/mechanismManage/mechanism/getSystemTime");
        HttpClient.request(this, requestParams, new RequestCallback() {
            @Override
            protected void onStart() {
                syncing = true;
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                // The local time is read before parsing, so the saved pair reflects the moment the
                // response arrived rather than the time spent decoding it.
                long localTimeMillis = System.currentTimeMillis();
                String result = requestMessage.getResult();
                if (!TextUtils.isEmpty(result)) {
                    try {
                        ResponseResult responseResult = new ResponseResult(new JSONObject(result));
                        if (responseResult.isSuccess()) {
                            String serverTime = responseResult.getJsonObject().optString("object");
                            // The zone may have changed since the format was made.
                            dateFormat.setTimeZone(TimeZone.getDefault());
                            long serverTimeMillis = dateFormat.parse(serverTime).getTime();
                            // The pair is only stored when the response parsed and reported
                            // success. A failed request or bad payload keeps the previous pair.
                            TimeSync.getInstance().saveSyncTime(localTimeMillis, serverTimeMillis);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onFinish() {
                syncing = false;
            }
        });
    }
}
