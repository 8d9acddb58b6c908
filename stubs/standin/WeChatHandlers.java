/*
 * WeChat handlers of the stand-in server (stands in for WeChat's sign-in service, which the app's WXEntryActivity
 * calls after a WeChat login): the access token for a login code, the WeChat user for that token, and the user's
 * avatar. WeChat users live in "weChatUsers", each with the code of the login WeChat last handed to the app.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.io.IOException;
import java.util.Map;
import java.util.UUID;

/**
 * Serves WeChat's sign-in calls from "weChatUsers": accessToken swaps a stored login code for a
 * token that userInfo then matches.
 */
public class WeChatHandlers {

    /** The WeChat user whose field has this value, or null. */
    static JSONObject findUser(StandInServer s, String field, String value) throws JSONException {
        JSONArray users = s.collection("weChatUsers");
        for (int i = 0; value != null && !value.isEmpty() && i < users.length(); i++) {
            if (value.equals(users.getJSONObject(i).optString(field))) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * sns/oauth2/access_token(appid, secret, code, grant_type): for the code of a login, a new access token with the
     * user's openid and unionid; the code is used up. WeChat's errcode answer for any other code.
     */
    public static Object accessToken(StandInServer s, Map<String, String> p) throws JSONException {
        JSONObject user = findUser(s, "code", p.get("code"));
        if (user == null) {
            return new JSONObject().put("errcode", 40029).put("errmsg", "invalid code");
        }
        user.remove("code");
        String token = UUID.randomUUID().toString().replace("-", "");
        user.put("access_token", token);
        return new JSONObject().put("access_token", token).put("expires_in", 7200).put("refresh_token", "r" + token)
                .put("openid", user.getString("openid")).put("scope", "snsapi_userinfo").put("unionid", user.getString("unionid"));
    }

    /** sns/userinfo(access_token, openid): the user the token was given for, without the token and code. */
    public static Object userInfo(StandInServer s, Map<String, String> p) throws JSONException {
        JSONObject user = findUser(s, "access_token", p.get("access_token"));
        if (user == null || !user.optString("openid").equals(p.get("openid"))) {
            return new JSONObject().put("errcode", 40001).put("errmsg", "invalid credential");
        }
        JSONObject info = new JSONObject(user.toString());
        info.remove("access_token");
        info.remove("code");
        return info;
    }

    /** The avatar that a user's headimgurl names: one green square. */
    public static Object headImage(StandInServer s, Map<String, String> p) throws IOException {
        // Ignores the request and gives every user the same green square, unlike WeChat, which
        // serves each user's own avatar.
        return AccountHandlers.square(132, Color.GREEN);
    }
}
