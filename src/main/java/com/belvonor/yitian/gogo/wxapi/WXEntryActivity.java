/*
 * Receives WeChat SDK callbacks and, for a successful login, chains two GET requests through
 * HttpClient: the authorization code is exchanged for an access token and openid, and those fetch
 * the user's profile. Its unionid, nickname and head image url become a ModelWeiChat handed to
 * WechatRegisterFragment. Each step starts only from the previous step's success callback, and
 * every branch ends in finish(), whether the response was cancelled, refused, unparsable or
 * complete.
 */
package com.belvonor.yitian.gogo.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.BaseActivity;
import obvara.consumer.user.WechatRegisterFragment;
import obvara.consumer.view.Notify;

/**
 * WeChat's login callback: WeChat's SDK starts this activity with the login response. With the response's code
 * it asks WeChat for an access token, then for the WeChat user, and opens WechatRegisterFragment with that user
 * under "wechat".
 */
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    // no WeChat app id or secret is known
    private static final String APP_ID = "";
    private static final String APP_SECRET = "";

    /**
     * Created in onCreate and reused by onNewIntent when a later callback reaches this same
     * instance.
     */
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, APP_ID, false);
        // handleIntent passes an intent it recognises to onReq or onResp; for any other intent it
        // returns false and the activity closes.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() in step with the newest callback.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests coming from WeChat are not handled; the activity just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only a successful login response goes on; a cancel, a denial or any other response type
        // closes the activity. The cast relies on the type check before it.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            getAccessToken(((SendAuth.Resp) resp).code);
        } else {
            finish();
        }
    }

    private void getAccessToken(String code) {
        RequestParams requestParams = new RequestParams();
        requestParams.setUrl("https://api.weixin.qq.com/sns/oauth2/access_token");
        requestParams.setMethod(RequestParams.METHOD_GET);
        // appid and secret identify the app to WeChat; code is the one-time value from the login
        // response, exchanged under grant_type authorization_code.
        requestParams.addParam("appid", APP_ID);
        requestParams.addParam("secret", APP_SECRET);
        requestParams.addParam("code", code);
        requestParams.addParam("grant_type", "authorization_code");
        HttpClient.request(this, requestParams, new WeChatCallback() {
            @Override
            protected void onAnswer(JSONObject answer) throws JSONException {
                // getString throws JSONException when either field is missing, and WeChatCallback
                // turns that into the failure path.
                getUserInfo(answer.getString("access_token"), answer.getString("openid"));
            }
        });
    }

    private void getUserInfo(String accessToken, String openid) {
        RequestParams requestParams = new RequestParams();
        requestParams.setUrl("https://api.weixin.qq.com/sns/userinfo");
        requestParams.setMethod(RequestParams.METHOD_GET);
        requestParams.addParam("access_token", accessToken);
        requestParams.addParam("openid", openid);
        HttpClient.request(this, requestParams, new WeChatCallback() {
            @Override
            protected void onAnswer(JSONObject answer) throws JSONException {
                Bundle bundle = new Bundle();
                // unionid is required (getString), while nickname and headimgurl become "" through
                // optString when they are absent.
                bundle.putSerializable("wechat", new ModelWeiChat(answer.getString("unionid"),
                        answer.optString("nickname"), answer.optString("headimgurl")));
                // The register screen is started before finish(), so it stays open while this
                // activity closes.
                startContainer(WechatRegisterFragment.class.getName(), "微信注册", bundle);
                finish();
            }
        });
    }

    /** WeChat answers JSON, with "errcode" when it refuses; a refusal or a failed request ends the login. */
    private abstract class WeChatCallback extends RequestCallback {

        /**
         * Called only with a parsed answer that has no "errcode"; a JSONException thrown here also
         * leads to onFail.
         */
        protected abstract void onAnswer(JSONObject answer) throws JSONException;

        @Override
        protected void onSuccess(RequestMessage response) {
            try {
                JSONObject answer = new JSONObject(response.getResult());
                // Example: an answer such as {"errcode": ..., "errmsg": ...} goes to onFail, while
                // one with access_token and openid and no errcode goes to onAnswer.
                if (!answer.has("errcode")) {
                    onAnswer(answer);
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reached after an errcode, unparsable text or an exception from onAnswer; the
            // argument is null because there is no MissionMessage, and onFail does not read it.
            onFail(null);
        }

        @Override
        protected void onFail(MissionMessage message) {
            // An HttpClient failure and a refused answer both end here: the failure text is shown
            // and the activity closes.
            Notify.show("登录失败");
            finish();
        }
    }
}
