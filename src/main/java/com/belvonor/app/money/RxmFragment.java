/*
 * Shows the member's credit line through RxmUtils. loadState fetches the state on every resume and
 * fills the limit, description and raise button. checkUpgrade asks whether a raise is allowed, and
 * openUpgradePage fetches the raise page address and passes it to LklPayFragment. Each call shows
 * and hides the loading view through the listener's onStart and onFinish, and the limit is
 * formatted with decimalFormat.
 */
package com.belvonor.app.money;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.belvonor.app.dialog.UpgradeDisableDialog;
import com.belvonor.app.dialog.UpgradeInfoDialog;
import com.belvonor.app.money.model.RxmUtils;
import com.belvonor.yitian.gogo.R;

import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.LoadingFragment;
import obvara.consumer.view.Notify;

/**
 * The 捷信想花 credit line (rxm) of the member: the available limit from the credit provider and
 * the way to raise it. Opened from the wallet once the credit line is open (return code "00") or
 * activated.
 */
public class RxmFragment extends LoadingFragment implements View.OnClickListener {

    private TextView limitText;
    private TextView descriptionText;
    private TextView upgradeButton;
    private TextView infoButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_rxm);
        findViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back from the provider's raise page shows the new limit.
        loadState();
    }

    @Override
    protected void findViews() {
        limitText = (TextView) findViewById(R.id.rxm_limit);
        descriptionText = (TextView) findViewById(R.id.rxm_description);
        upgradeButton = (TextView) findViewById(R.id.rxm_upgrade);
        infoButton = (TextView) findViewById(R.id.rxm_info);
        registerViews();
    }

    @Override
    protected void registerViews() {
        upgradeButton.setOnClickListener(this);
        infoButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rxm_upgrade:
                checkUpgrade();
                break;
            case R.id.rxm_info:
                UpgradeInfoDialog.initFields().show(getFragmentManager(), null);
                break;
        }
    }

    private void loadState() {
        // RxmState carries the return code, the description and the available limit used below.
        RxmUtils.getState(getActivity(), new RxmUtils.OnLoadingListener<RxmUtils.RxmState>() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(RxmUtils.RxmState rxmState) {
                descriptionText.setText(rxmState.getDescription());
                if ("00".equals(rxmState.getReturnCode())) {
                    // Only return code "00" counts as open: the available limit is shown and the
                    // raise button appears.
                    limitText.setText(decimalFormat.format(rxmState.getAvailableLimit()));
                    upgradeButton.setVisibility(View.VISIBLE);
                } else {
                    // Not open (any other code): no limit to show and nothing to raise.
                    limitText.setText(decimalFormat.format(0));
                    upgradeButton.setVisibility(View.GONE);
                    // A description sent with the state wins; the local rxm_disable text only
                    // fills in for an empty one.
                    if (TextUtils.isEmpty(rxmState.getDescription())) {
                        descriptionText.setText(getString(R.string.rxm_disable));
                    }
                }
            }

            @Override
            public void onFail() {
                // A failed load changes only the description; the limit and the button keep what
                // an earlier load set.
                descriptionText.setText(getString(R.string.rxm_disable));
            }

            @Override
            public void onFinish() {
                hideLoading();
            }
        });
    }

    /**
     * The provider decides whether a raise may be asked for now; if so its raise page opens,
     * otherwise the notice explains that it is not possible yet.
     */
    private void checkUpgrade() {
        RxmUtils.upgradeState(getActivity(), new RxmUtils.OnLoadingListener<Boolean>() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(Boolean canUpgrade) {
                // A null answer is treated as no, which also avoids unboxing null.
                if (canUpgrade != null && canUpgrade) {
                    openUpgradePage();
                } else {
                    UpgradeDisableDialog.initFields().show(getFragmentManager(), null);
                }
            }

            // Failures show nothing here; onFinish still hides the loading view.
            @Override
            public void onFail() {
            }

            @Override
            public void onFinish() {
                hideLoading();
            }
        });
    }

    private void openUpgradePage() {
        RxmUtils.upgrade(getActivity(), new RxmUtils.OnLoadingListener<String>() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(String result) {
                String url = result == null ? "" : result.trim();
                // The reply is the page address, either bare or as {"url": ...}.
                if (url.startsWith("{")) {
                    // For example {"url":"abc"} becomes abc and a bare abc is kept as is. A reply
                    // that starts with { but is not valid JSON, or has no url key, ends as an
                    // empty string.
                    try {
                        url = new JSONObject(url).optString("url");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        url = "";
                    }
                }
                // An empty address never opens the page; the user sees the rxm_disable text
                // instead.
                if (TextUtils.isEmpty(url)) {
                    Notify.show(getString(R.string.rxm_disable));
                } else {
                    LklPayFragment.open(getActivity(), url);
                }
            }

            @Override
            public void onFail() {
            }

            @Override
            public void onFinish() {
                hideLoading();
            }
        });
    }
}
