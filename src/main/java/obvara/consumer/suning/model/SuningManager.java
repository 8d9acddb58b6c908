/*
 * Keeps two process-wide values that are loaded from the preferences on first use: the delivery
 * settings and the gateway token. The getters are synchronized on the class and create each value
 * once. initSignature swaps the token under the same lock and then writes it to the preferences,
 * so the next getSignature, even after a restart, sees the new token.
 */
package obvara.consumer.suning.model;

import android.content.Context;
import android.text.TextUtils;

import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.tool.ResponseResult;
import com.belvonor.controller.mission.MissionController;
import com.belvonor.controller.mission.Request;
import com.belvonor.controller.mission.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.util.PreferenceUtils;
import obvara.consumer.util.ServiceUrls;

/**
 * State of the cloud mall (云商城, served by the Suning gateway): the delivery area and consignee
 * (ModelSuningAreas) and the gateway's access token (Signature), both kept in the preferences.
 * <p>
 * Every gateway call sends the token as "accessToken". When the gateway turns it down
 * (isSignatureOutOfDate), the screen asks the mall server for a new one (getNewSignature), stores
 * it (initSignature) and sends its request again.
 */
public class SuningManager {

    private static final String SIGNATURE_KEY = "suningSignature";

    /**
     * Both caches are static, so every screen reads and changes the same objects.
     */
    private static ModelSuningAreas suningAreas;
    private static Signature signature;

    /**
     * The shared delivery settings, read from the preferences on first use.
     */
    public static synchronized ModelSuningAreas getSuningAreas() {
        if (suningAreas == null) {
            suningAreas = ModelSuningAreas.load();
        }
        return suningAreas;
    }

    /**
     * The stored access token; its token is "" while none was fetched.
     */
    public static synchronized Signature getSignature() {
        if (signature == null) {
            // A missing preference gives a Signature holding "". It stays cached until
            // initSignature replaces it.
            signature = new Signature(PreferenceUtils.getString(SIGNATURE_KEY, ""));
        }
        return signature;
    }

    /**
     * Whether a gateway reply says the access token is missing, wrong or expired: a failed reply
     * ("isSuccess" false) whose "returnCode" or "returnMsg" names the token. Text that is not a
     * JSON object is not such a reply.
     */
    public static boolean isSignatureOutOfDate(String responseBody) {
        if (TextUtils.isEmpty(responseBody)) {
            return false;
        }
        try {
            JSONObject object = new JSONObject(responseBody);
            // A successful reply is never a token failure, whatever its code or message says.
            if (object.optBoolean("isSuccess")) {
                return false;
            }
            // Code and message are joined and lower-cased, so "TOKEN_EXPIRED" or "invalid token"
            // both match. Missing fields read as "", and the resulting single space does not
            // match.
            String reason = object.optString("returnCode") + " " + object.optString("returnMsg");
            return reason.toLowerCase().contains("token");
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Asks the mall server for a new access token; the callback gets the reply, which it hands to
     * initSignature.
     */
    public static void getNewSignature(Context context, RequestCallback callback) {
        Request request = new Request();
        request.setUrl(ServiceUrls.queryAccessTokenUrl);
        HttpClient.request(context, request, callback);
    }

    /**
     * Sends the same token request as the overload above, but through MissionController with a
     * RequestListener.
     */
    public static void getNewSignature(Context context, RequestListener listener) {
        Request request = new Request();
        request.setUrl(ServiceUrls.queryAccessTokenUrl);
        MissionController.startRequestMission(context, request, listener);
    }

    /**
     * Stores the token of a queryAccessToken reply (mall envelope, token in dataMap.accessToken).
     *
     * @return whether a token was stored
     */
    public static boolean initSignature(RequestMessage message) {
        // A missing message or an empty body stores nothing and keeps the old token.
        if (message == null || TextUtils.isEmpty(message.getResult())) {
            return false;
        }
        try {
            ResponseResult result = new ResponseResult(new JSONObject(message.getResult()));
            if (result.isSuccess()) {
                String token = result.getDataMap().optString("accessToken");
                // Rejects an empty value and also the literal text "null", which optString returns
                // for a JSON null.
                if (!TextUtils.isEmpty(token) && !token.equalsIgnoreCase("null")) {
                    // Only the swap of the cached object is locked, matching the synchronized
                    // getters. The preference write follows outside the lock.
                    synchronized (SuningManager.class) {
                        signature = new Signature(token);
                    }
                    PreferenceUtils.putString2(SIGNATURE_KEY, token);
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The cloud mall gateway's access token.
     */
    public static class Signature {

        /**
         * Final: a new token always means a new Signature, so code holding an old one keeps the
         * old value.
         */
        private final String token;

        Signature(String token) {
            this.token = token == null ? "" : token;
        }

        public String getToken() {
            return token;
        }
    }
}
