/*
 * Wraps payment-service endpoints in static methods, each sending the current member's account
 * plus any extra parameters. Every method follows one flow. The request callback forwards onStart
 * and onFinish to the caller's OnLoadingListener. A transport failure shows a generic notice and
 * calls onFail. A non-empty result is parsed into an anonymous JsonResponse subclass whose getData
 * converts databody into the type the caller needs. A success state calls onSuccess; any other
 * state only shows the server's msg, so onFail covers only transport failures, empty replies and
 * replies that cannot be parsed.
 */
package com.belvonor.app.money.model;

import android.content.Context;
import android.text.TextUtils;

import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.app.tool.JsonWrapper;

import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.user.model.User;
import obvara.consumer.view.Notify;

public class RxmUtils {

    /**
     * Fetches the member's limit state and passes the caller an RxmState built from the databody
     * object.
     */
    public static void getState(Context context, final OnLoadingListener<RxmState> listener) {
        RequestParams params = new RequestParams();
        params.setUrl("http://pay.shop.example/api/yeePay/wwb/availableLimit");
        // The account is read from User when the call is made; CouponFragment checks login before
        // it calls these methods.
        params.addParam("memberAccount", User.getUser().getUseraccount());
        HttpClient.request(context, params, new RequestCallback() {

            @Override
            protected void onStart() {
                listener.onStart();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                // The failure notice is shown here, so listeners need not show their own.
                loadFailed();
                listener.onFail();
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                String result = requestMessage.getResult();
                if (!TextUtils.isEmpty(result)) {
                    try {
                        // The anonymous subclass fixes how databody is converted; if databody is
                        // not a JSON object, construction throws and the catch below treats it as
                        // a failure.
                        final JsonResponse<RxmState> response = new JsonResponse<RxmState>(new JSONObject(result)) {

                            @Override
                            public RxmState getData(String dataString) throws JSONException {
                                return new RxmState(new JSONObject(dataString));
                            }
                        };
                        if (response.isSuccess()) {
                            listener.onSuccess(response.getData());
                        } else {
                            // A non-success state shows msg and calls neither onSuccess nor
                            // onFail; only onFinish follows.
                            Notify.show(response.getMsg());
                        }
                        // Returning here makes every parsed reply, successful or not, skip the
                        // failure path below.
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Reached when the result is empty or parsing threw: show the notice and report
                // failure.
                loadFailed();
                listener.onFail();
            }

            @Override
            protected void onFinish() {
                listener.onFinish();
            }
        });
    }

    /**
     * Unlike the others, this passes the whole JsonResponse to onSuccess, with databody parsed as
     * a JSONObject, so the caller reads fields such as code through getData().
     */
    public static void getActiveState(Context context, final OnLoadingListener<JsonResponse<JSONObject>> listener) {
        RequestParams params = new RequestParams();
        params.setUrl("http://pay.shop.example/api/wwb/toApply");
        params.addParam("memberAccount", User.getUser().getUseraccount());
        HttpClient.request(context, params, new RequestCallback() {

            @Override
            protected void onStart() {
                listener.onStart();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                loadFailed();
                listener.onFail();
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                String result = requestMessage.getResult();
                if (!TextUtils.isEmpty(result)) {
                    try {
                        final JsonResponse<JSONObject> response = new JsonResponse<JSONObject>(new JSONObject(result)) {

                            @Override
                            public JSONObject getData(String dataString) throws JSONException {
                                return new JSONObject(dataString);
                            }
                        };
                        if (response.isSuccess()) {
                            listener.onSuccess(response);
                        } else {
                            Notify.show(response.getMsg());
                        }
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                loadFailed();
                listener.onFail();
            }

            @Override
            protected void onFinish() {
                listener.onFinish();
            }
        });
    }

    /**
     * Requests an apply URL; the databody string is returned raw, so the caller parses it.
     */
    public static void active(Context context, String state, final OnLoadingListener<String> listener) {
        RequestParams params = new RequestParams();
        params.setUrl("http://pay.shop.example/api/yeePay/wwb/getApplyURL");
        params.addParam("memberAccount", User.getUser().getUseraccount());
        // CouponFragment chooses this value from the dialog action the user picked.
        params.addParam("applyCode", state);
        HttpClient.request(context, params, new RequestCallback() {

            @Override
            protected void onStart() {
                listener.onStart();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                loadFailed();
                listener.onFail();
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                String result = requestMessage.getResult();
                if (!TextUtils.isEmpty(result)) {
                    try {
                        final JsonResponse<String> response = new JsonResponse<String>(new JSONObject(result)) {

                            @Override
                            public String getData(String dataString) throws JSONException {
                                return dataString;
                            }
                        };
                        if (response.isSuccess()) {
                            listener.onSuccess(response.getData());
                        } else {
                            Notify.show(response.getMsg());
                        }
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                loadFailed();
                listener.onFail();
            }

            @Override
            protected void onFinish() {
                listener.onFinish();
            }
        });
    }

    /**
     * Asks whether the limit can be raised; Boolean.parseBoolean gives true only for the text true
     * in any letter case, and false for anything else, null included.
     */
    public static void upgradeState(Context context, final OnLoadingListener<Boolean> listener) {
        RequestParams params = new RequestParams();
        params.setUrl("http://pay.shop.example/api/yeePay/wwb/increaseAuth");
        params.addParam("memberAccount", User.getUser().getUseraccount());
        HttpClient.request(context, params, new RequestCallback() {

            @Override
            protected void onStart() {
                listener.onStart();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                loadFailed();
                listener.onFail();
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                String result = requestMessage.getResult();
                if (!TextUtils.isEmpty(result)) {
                    try {
                        final JsonResponse<Boolean> response = new JsonResponse<Boolean>(new JSONObject(result)) {

                            @Override
                            public Boolean getData(String dataString) throws JSONException {
                                return Boolean.parseBoolean(dataString);
                            }
                        };
                        if (response.isSuccess()) {
                            listener.onSuccess(response.getData());
                        } else {
                            Notify.show(response.getMsg());
                        }
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                loadFailed();
                listener.onFail();
            }

            @Override
            protected void onFinish() {
                listener.onFinish();
            }
        });
    }

    /**
     * Requests the URL for raising the limit and returns the databody string unchanged.
     */
    public static void upgrade(Context context, final OnLoadingListener<String> listener) {
        RequestParams params = new RequestParams();
        params.setUrl("http://pay.shop.example/api/yeePay/wwb/getIncreaseLimitURL");
        params.addParam("memberAccount", User.getUser().getUseraccount());
        HttpClient.request(context, params, new RequestCallback() {

            @Override
            protected void onStart() {
                listener.onStart();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                loadFailed();
                listener.onFail();
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                String result = requestMessage.getResult();
                if (!TextUtils.isEmpty(result)) {
                    try {
                        final JsonResponse<String> response = new JsonResponse<String>(new JSONObject(result)) {

                            @Override
                            public String getData(String dataString) throws JSONException {
                                return dataString;
                            }
                        };
                        if (response.isSuccess()) {
                            listener.onSuccess(response.getData());
                        } else {
                            Notify.show(response.getMsg());
                        }
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                loadFailed();
                listener.onFail();
            }

            @Override
            protected void onFinish() {
                listener.onFinish();
            }
        });
    }

    /**
     * Requests a transaction URL; orderNumberAndTypes and amount are sent as given with no checks
     * here, and the databody string is returned unchanged.
     */
    public static void pay(Context context, String orderNumberAndTypes, String amount, final OnLoadingListener<String> listener) {
        RequestParams params = new RequestParams();
        params.setUrl("http://pay.shop.example/api/yeePay/wwb/getCreateTransactionURL");
        params.addParam("memberAccount", User.getUser().getUseraccount());
        params.addParam("orderNumberAndTypes", orderNumberAndTypes);
        params.addParam("amount", amount);
        HttpClient.request(context, params, new RequestCallback() {

            @Override
            protected void onStart() {
                listener.onStart();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                loadFailed();
                listener.onFail();
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                String result = requestMessage.getResult();
                if (!TextUtils.isEmpty(result)) {
                    try {
                        final JsonResponse<String> response = new JsonResponse<String>(new JSONObject(result)) {

                            @Override
                            public String getData(String dataString) throws JSONException {
                                return dataString;
                            }
                        };
                        if (response.isSuccess()) {
                            listener.onSuccess(response.getData());
                        } else {
                            Notify.show(response.getMsg());
                        }
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                loadFailed();
                listener.onFail();
            }

            @Override
            protected void onFinish() {
                listener.onFinish();
            }
        });
    }

    /**
     * The one generic failure notice that every request method shows before it calls onFail.
     */
    public static void loadFailed() {
        Notify.show("请求失败");
    }

    /**
     * Its fields are read in initializers that run after the JsonWrapper constructor, so they see
     * the parsed object.
     */
    public final static class RxmState extends JsonWrapper {

        private String description = getString("description");
        private String returnCode = getString("returnCode");
        /**
         * Each value is copied once at construction; later changes to the wrapped object do not
         * reach these fields.
         */
        private double availableLimit = getDouble("availableLimit");

        public RxmState(JSONObject jsonObject) {
            super(jsonObject);
        }

        public String getDescription() {
            return description;
        }

        public String getReturnCode() {
            return returnCode;
        }

        public double getAvailableLimit() {
            return availableLimit;
        }
    }

    /**
     * Callback contract for the methods above: onStart, then onSuccess, onFail or neither (for a
     * non-success state), then onFinish as forwarded from the request callback.
     */
    public interface OnLoadingListener<Data> {

        void onStart();

        /**
         * Data is the converted databody for every method except getActiveState, which passes the
         * whole response.
         */
        void onSuccess(Data data);

        void onFail();

        void onFinish();
    }
}
