/*
 * Checks the signed-in user's agency application status on the server as soon as the page is
 * created, then either routes straight to a result screen or stays on the page so the user can
 * pick one of two application buttons. `checkApplyState` fills the shared `state` field from the
 * response's data map. Both click handlers then read that field's status code to decide between
 * opening the application form (type 1 or 2) and opening the online payment screen. Every route
 * that leaves the page also finishes the host activity, so the user does not come back to it.
 */
package com.belvonor.app.user.openshop;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.app.tool.ActivityLauncher;
import com.belvonor.app.tool.JsonWrapper;
import com.belvonor.app.tool.ResponseResult;
import com.belvonor.yitian.gogo.R;

import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.LoadingFragment;
import obvara.consumer.user.model.User;
import obvara.consumer.view.Notify;

public class ApplyForAgencyFragment extends LoadingFragment implements View
        .OnClickListener {

    /**
     * Assigned only inside a successful status response, and both click handlers read it, so they
     * depend on that query having finished first.
     */
    private ApplyStatus state;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_apply_for_agency_state);
        findViewById(R.id.apply_station).setOnClickListener(this);
        findViewById(R.id.apply_maker).setOnClickListener(this);
        // The buttons are wired before the query runs, but their handlers need `state`, which
        // exists only once this request succeeds.
        checkApplyState();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.apply_station:
                handleStationClick();
                break;
            case R.id.apply_maker:
                handleMakerClick();
                break;
            default:
                break;
        }
    }

    /**
     * Status -1 opens the application form with type 1. Statuses 2, 4 and 5 open the payment
     * screen, passing the amount, the id and shop_state_tag 2. Finish runs for every status,
     * including ones that launch nothing.
     */
    private void handleStationClick() {
        Bundle bundle;
        switch (state.getStatus()) {
            case -1:
                bundle = new Bundle();
                bundle.putInt("type", 1);
                ActivityLauncher
                        .startContainerWithArguments(
                                getActivity(),
                                ShopApplyFragment.class.getName(),
                                "填写资料", bundle
                        );
                break;
            case 2:
            case 4:
            case 5:
                bundle = new Bundle();
                bundle.putDouble("money", state.getAmount());
                bundle.putString("id", state.getId());
                bundle.putInt("shop_state_tag", 2);
                ActivityLauncher
                        .startContainerWithArguments(
                                getActivity(),
                                OpenShopStateFragment.class.getName(),
                                "在线支付",
                                bundle
                        );
                break;
            default:

                break;
        }
        getActivity().finish();
    }

    /**
     * Unlike the station handler, this one finishes only after opening the form with type 2. For
     * statuses 2, 4 and 5 it shows a notice and keeps the page open, and any other status does
     * nothing.
     */
    private void handleMakerClick() {
        Bundle bundle;
        switch (state.getStatus()) {
            case -1:
                bundle = new Bundle();
                bundle.putInt("type", 2);
                ActivityLauncher
                        .startContainerWithArguments(
                                getActivity(),
                                ShopApplyFragment.class.getName(),
                                "填写资料", bundle
                        );
                getActivity().finish();
                break;
            case 2:
            case 4:
            case 5:
                Notify.show("您已申请开店服务站。");
                break;
            default:
                break;
        }
    }

    /**
     * Posts the user's phone number and branches on the parsed status. If the maker flag is set,
     * the opened-shop screen wins. Status 0 opens the state screen with tag 0, and status 3 opens
     * it with tag 1. Status 1 shows a notice and leaves. Statuses -1, 2, 4 and 5 stay for a button
     * choice, and any other status shows the failure notice and leaves.
     */
    private void checkApplyState() {
        RequestParams params = new RequestParams();
        params.setUrl("http://api.example/hapi/agency/mechanismManage/service/isServicestation");
        params.addParam("userPhone", User.getUser().getPhone());
        HttpClient.request(getActivity(), params, new RequestCallback() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                Notify.show("查询申请开店状态失败，请重试！");
                // Closing the page on failure matters because without `state` the buttons would
                // have nothing to act on.
                getActivity().finish();
            }

            @Override
            protected void onSuccess(RequestMessage result) {
                if (!TextUtils.isEmpty(result.getResult())) {
                    try {
                        ResponseResult responseResult = new ResponseResult(new
                                JSONObject(result.getResult()));
                        if (responseResult.isSuccess()) {
                            state = new ApplyStatus(responseResult
                                    .getDataMap());
                            // The maker flag is tested before the status code, so it overrides any
                            // status the server returns.
                            if (state.isMaker()) {
                                ActivityLauncher
                                        .startContainer(
                                                getActivity(),
                                                ShopOpenedFragment.class
                                                        .getName(),
                                                "开通成功"
                                        );
                                getActivity().finish();
                                return;
                            }
                            Bundle bundle = new Bundle();
                            // Example: maker false with status 3 puts shop_state_tag 1 in the
                            // bundle, jumps to the failure state screen, breaks out of the switch,
                            // and finishes the activity.
                            switch (state.getStatus()) {
                                // These statuses return before reaching `finish`, which is the
                                // only way the page stays open after a successful query.
                                case -1:
                                case 2:
                                case 4:
                                case 5:
                                    // 留在本页，等待用户选择申请类型
                                    return;
                                case 0:
                                    bundle.putInt("shop_state_tag", 0);
                                    jump(OpenShopStateFragment.class.getName(),
                                            "申请成功",
                                            bundle
                                    );
                                    break;
                                case 1:
                                    // 资料未完善
                                    Notify.show("资料未完善，请到电脑后台完善！");
                                    getActivity().finish();
                                    return;
                                case 3:
                                    bundle.putInt("shop_state_tag", 1);
                                    jump(OpenShopStateFragment.class.getName(),
                                            "申请失败",
                                            bundle
                                    );
                                    break;
                                default:
                                    Notify.show("查询申请开店状态失败，请重试！");
                                    break;
                            }
                            // Reached for statuses 0 and 3 and for unknown codes, so each of these
                            // leaves the page after its jump or notice.
                            getActivity().finish();
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Shared fallback for an empty body, a JSON parse error, or `isSuccess()` being
                // false. All three show the same notice and close the page.
                Notify.show("查询申请开店状态失败，请重试！");
                getActivity().finish();
            }

            @Override
            protected void onFinish() {
                hideLoading();
            }
        });
    }

    /**
     * Reads the five fields once in the constructor, and the getters return those cached values
     * rather than reading the JSON again.
     */
    private static class ApplyStatus extends JsonWrapper {

        private int status;
        private String statusExplain;
        private double amount;
        private String id;
        private boolean maker;

        public ApplyStatus(JSONObject jsonObject) {
            super(jsonObject);
            status = getInt("status");
            statusExplain = getString("statusExplain");
            amount = getDouble("amount");
            id = getString("id");
            maker = getBoolean("maker");
        }

        public int getStatus() {
            return status;
        }

        public String getStatusExplain() {
            return statusExplain;
        }

        public double getAmount() {
            return amount;
        }

        public String getId() {
            return id;
        }

        public boolean isMaker() {
            return maker;
        }
    }
}
