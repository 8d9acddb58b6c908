/*
 * Builds the wallet home screen: cash balance, credit-line status, bound bank-card count, and a
 * grid of payment shortcuts that open other screens. Every resume runs a chain of requests:
 * credit-line state first, then the account login, and only after a logged-in account, the
 * bank-card list. Each request brackets its work with showLoading and hideLoading, and the
 * activity is closed when the account cannot be loaded. The credit-line return code is stored as
 * the tag of its row, and the click handler later reads it to choose between opening the credit
 * screen, checking activation, or showing a disabled notice.
 */
package com.belvonor.app.money;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvonor.app.charge.BroadbandChargeFragment;
import com.belvonor.app.money.ChargeFragment;
import com.belvonor.app.charge.GameChargeFragment;
import com.belvonor.app.charge.ChargeMobileFragment;
import com.belvonor.app.charge.QCoinChargeFragment;
import com.belvonor.app.dialog.ActiveFailedDialog;
import com.belvonor.app.dialog.SingleButtonDialog;
import com.belvonor.app.money.model.JsonResponse;
import com.belvonor.app.money.model.MoneyAccount;
import com.belvonor.app.money.model.RxmUtils;
import com.belvonor.app.tool.AppUtils;
import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.yitian.gogo.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.LoadingFragment;
import obvara.consumer.bianmin.traffic.ui.TrafficViolationFragment;
import obvara.consumer.user.model.User;
import obvara.consumer.util.DensityUtils;
import obvara.consumer.view.InnerGridView;
import obvara.consumer.view.Notify;

public class MoneyMainFragment extends LoadingFragment implements View.OnClickListener {

    private LinearLayout cashLayout;
    private TextView cashText;

    private LinearLayout rxmLayout;
    private ImageView rxmStateView;
    private TextView rxmText;

    private LinearLayout bankcardLayout;
    private TextView bankcardText;

    private InnerGridView gridView;
    /**
     * Grid items in display order; each item's type is a separate routing key and does not match
     * its position.
     */
    private List<MenuItem> menuItems;
    private MainGridAdapter adapter;

    /**
     * One-shot request to open the pay-password setup once the account has loaded; cleared after
     * use so later resumes do not repeat it.
     */
    private boolean autoActive = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setContentView must come before findViews, which looks up views in contentView, and
        // initData must come before findViews, which attaches the adapter it creates.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_money_main);
        initData();
        findViews();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getContainerActivity().setTitleBarColor(getResources().getColor(R.color.common_main));
        getContainerActivity().setTitleTextColor(Color.WHITE);
        getContainerActivity().setBackIcon(R.drawable.icon_money_fh);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from a sub-screen refreshes the credit state, the
        // balance and the card count.
        loadRxmState();
    }

    private void initData() {
        Bundle bundle = getArguments();
        // Only the presence of the key counts; its value is never read, so even a false value
        // turns the flag on.
        if (bundle != null && bundle.containsKey("autoActive")) {
            autoActive = true;
        }
        menuItems = new ArrayList<>();
        // Types here go 0, 1, 3, 4, 2, 5, 6 by position, so the Q-coin item at position 4 carries
        // type 2.
        menuItems.add(new MenuItem(ChargeMobileFragment.class.getName(), R.drawable.icon_money_sjcz, "手机充值", 0));
        menuItems.add(new MenuItem(BroadbandChargeFragment.class.getName(), R.drawable.icon_money_ghkd, "固话·宽带", 1));
        menuItems.add(new MenuItem(GameChargeFragment.class.getName(), R.drawable.icon_money_yxcz, "游戏充值", 3));
        menuItems.add(new MenuItem(TrafficViolationFragment.class.getName(), R.drawable.icon_money_wzcx, "违章罚款", 4));
        menuItems.add(new MenuItem(QCoinChargeFragment.class.getName(), R.drawable.icon_money_qbcz, "Q币充值", 2));
        menuItems.add(new MenuItem(PayPasswordFragment.class.getName(), R.drawable.icon_money_zggl, "支付管理", 5));
        menuItems.add(new MenuItem(LklFinanceFragment.class.getName(), R.drawable.icon_small_big, "拉卡拉金融", 6));
        adapter = new MainGridAdapter();
    }

    @Override
    protected void findViews() {
        cashLayout = (LinearLayout) contentView.findViewById(R.id.money_account_cash_layout);
        cashText = (TextView) contentView.findViewById(R.id.money_account_cash);

        rxmLayout = (LinearLayout) contentView.findViewById(R.id.money_account_rxm_layout);
        rxmStateView = (ImageView) contentView.findViewById(R.id.money_account_rxm_state);
        rxmText = (TextView) contentView.findViewById(R.id.money_account_rxm);

        bankcardLayout = (LinearLayout) contentView.findViewById(R.id.money_account_bankcard_layout);
        bankcardText = (TextView) contentView.findViewById(R.id.money_account_bankcard);
        gridView = (InnerGridView) contentView.findViewById(R.id.money_grid);
        // The adapter built in initData is attached here, so initData has to run first.
        gridView.setAdapter(adapter);
        registerViews();
    }

    @Override
    protected void registerViews() {
        cashLayout.setOnClickListener(MoneyMainFragment.this);
        rxmLayout.setOnClickListener(MoneyMainFragment.this);
        bankcardLayout.setOnClickListener(MoneyMainFragment.this);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Types above 4 open their own screen; the others share the charge screen
                if (menuItems.get(position).getType() > 4) {
                    jump(menuItems.get(position).getClassName(), menuItems.get(position).getTitle());
                } else {
                    Bundle bundle = new Bundle();
                    // The charge screen picks its mode from this value; tapping the game item at
                    // position 2 passes chargeType 3.
                    bundle.putInt("chargeType", menuItems.get(position).getType());
                    jump(ChargeFragment.class.getName(), "充值", bundle);
                }
            }
        });
    }

    /**
     * Logs into the wallet with the user's cache key, shows the balance, and on a logged-in
     * account goes on to load the bank-card count.
     */
    private void loadAccount() {
        RequestParams requestParams = new RequestParams();
        requestParams.setUrl("https://pay.shop.example/api/member/login");
        requestParams.addParam("sn", User.getUser().getCacheKey());
        // Allows a cached login response to be used.
        requestParams.setUseCache(true);
        HttpClient.request(getActivity(), requestParams, new RequestCallback() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                Notify.show("暂无法进入钱袋子，请稍候再试");
                // Without account data the screen cannot work, so any request failure closes the
                // hosting activity.
                getActivity().finish();
            }

            @Override
            protected void onSuccess(RequestMessage message) {
                // Clears the account first; it is set from the response only when the state is
                // "success".
                MoneyAccount.init(null);
                if (!TextUtils.isEmpty(message.getResult())) {
                    try {
                        JSONObject jsonObject = new JSONObject(message.getResult());
                        if (jsonObject.optString("state").equalsIgnoreCase("success")) {
                            MoneyAccount.init(jsonObject.optJSONObject("databody"));
                            // An account that reports not logged in closes the activity with no
                            // message.
                            if (MoneyAccount.getMoneyAccount().isLogin()) {
                                if (autoActive) {
                                    // Cleared before the jump so the setup screen opens only once,
                                    // even though this callback runs on every resume.
                                    autoActive = false;
                                    jump(PayPasswordSettingFragment.class.getName(), "设置支付密码");
                                }
                                cashText.setText(AppUtils.formatMoney(MoneyAccount.getMoneyAccount().getBalance()));
                                // The bank-card request starts only after a successful login, so
                                // its count never loads for an account that is not logged in.
                                loadBankCardCount();
                            } else {
                                getActivity().finish();
                            }
                        } else {
                            Notify.show(jsonObject.optString("msg"));
                            getActivity().finish();
                        }
                        // Every parsed response ends here; the fallback below only runs for an
                        // empty result or a JSONException.
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Reached on an empty body or unparseable JSON, and handled the same way as a
                // network failure.
                Notify.show("暂无法进入钱袋子，请稍候再试");
                getActivity().finish();
            }

            @Override
            protected void onFinish() {
                hideLoading();
            }
        });
    }

    /**
     * Fetches the credit-line status, shows the certified or uncertified icon, and records the
     * return code for the click handler.
     */
    private void loadRxmState() {
        RxmUtils.getState(getActivity(), new RxmUtils.OnLoadingListener<RxmUtils.RxmState>() {
            @Override
            public void onSuccess(RxmUtils.RxmState rxmState) {
                String code = rxmState.getReturnCode();
                // The code stored here is what onClick later reads to route a tap on this row.
                rxmLayout.setTag(code);
                // Only "00" counts as certified and shows the available limit; every other code
                // shows the uncertified icon with empty text.
                if (code.equals("00")) {
                    rxmStateView.setImageResource(R.mipmap.img_qdz_rxmcertified);
                    rxmText.setText(AppUtils.formatMoney(rxmState.getAvailableLimit()));
                } else {
                    rxmStateView.setImageResource(R.mipmap.img_qdz_rxmnotcertified);
                    rxmText.setText("");
                }
            }

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail() {
                // A null tag makes a later tap on this row show the disabled notice.
                rxmLayout.setTag(null);
                rxmStateView.setImageResource(R.mipmap.img_qdz_rxmnotcertified);
                rxmText.setText("");
            }

            @Override
            public void onFinish() {
                hideLoading();
                // Runs after success and after failure, so the account still loads when the
                // credit-state request fails.
                loadAccount();
            }
        });
    }

    /**
     * Checks whether the credit line has been activated and offers the next step: an activation
     * prompt, a retry dialog, or the credit screen.
     */
    private void loadActiveState() {
        RxmUtils.getActiveState(getActivity(), new RxmUtils.OnLoadingListener<JsonResponse<JSONObject>>() {

            @Override
            public void onSuccess(JsonResponse<JSONObject> result) {
                // optInt gives 0 when "code" is missing, so a response without it shows the
                // not-opened prompt.
                switch (result.getData().optInt("code")) {
                    case 0:
                        SingleButtonDialog singleButtonDialog = SingleButtonDialog.newInstance(getString(R.string.rxm_not_open), getString(R.string.rxm_open));
                        singleButtonDialog.setListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                activateRxm("n");
                            }
                        });
                        singleButtonDialog.show(getFragmentManager(), null);
                        break;
                    case 1:
                        // The dialog is passed the "dateTime" value from the response; optString
                        // gives an empty string when that key is missing.
                        ActiveFailedDialog activeFailedDialog = ActiveFailedDialog.newInstance(result.getData().optString("dateTime"));
                        activeFailedDialog.setListener(new ActiveFailedDialog.ActiveListener() {
                            @Override
                            public void onResultClick() {
                                // The result button calls activation with version "o" and the
                                // retry button calls it with "n", the same value the not-opened
                                // prompt sends.
                                activateRxm("o");
                            }

                            @Override
                            public void onRetry() {
                                activateRxm("n");
                            }
                        });
                        activeFailedDialog.show(getFragmentManager(), null);
                        break;
                    case 2:
                        // Code 2 goes straight to the credit screen, the same place a "00" state
                        // leads to.
                        jump(RxmFragment.class.getName(), getString(R.string.rxm_name));
                        break;
                }
            }

            @Override
            public void onStart() {
                showLoading();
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

    /**
     * Requests activation with the given version string and acts on the returned state: 0 opens
     * the payment page at the returned url, 1 asks the user to set a pay password and identity
     * details.
     */
    private void activateRxm(String activeVersion) {
        RxmUtils.active(getActivity(), activeVersion, new RxmUtils.OnLoadingListener<String>() {

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getInt and getString throw when a key is missing; the catch then swallows
                    // the error and the user sees nothing.
                    int jxxhState = jsonObject.getInt("state");
                    switch (jxxhState) {
                        case 0:
                            LklPayFragment.open(getActivity(), jsonObject.getString("url"));
                            break;
                        case 1:
                            Notify.show("请到钱袋子设置您的支付密码并完善您的身份信息");
                            break;
                        default:
                            // Any other state is shown as its raw number, for example
                            // "jxxhState=3".
                            Notify.show("jxxhState=" + jxxhState);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {
                showLoading();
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

    /**
     * One grid entry: the screen class name used for types above 4, the icon, the label, and the
     * routing type.
     */
    class MenuItem {
        private String title = "";
        /**
         * The default icon and empty strings apply only until the constructor runs, and the
         * constructor overwrites all of them.
         */
        private int iconRes = R.drawable.loading_default;
        private String className = "";
        private int type = 0;

        public MenuItem(String className, int iconRes, String title, int type) {
            this.className = className;
            this.iconRes = iconRes;
            this.title = title;
            this.type = type;
        }

        public String getClassName() {
            return className;
        }

        public int getIconRes() {
            return iconRes;
        }

        public String getTitle() {
            return title;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * Feeds menuItems to the grid; the item id is simply the position.
     */
    class MainGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return menuItems.size();
        }

        @Override
        public Object getItem(int position) {
            return menuItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // New rows are inflated only when there is no recycled view; recycled rows reuse
                // the holder kept in their tag.
                convertView = layoutInflater.inflate(R.layout.item_money_main, null);
                holder.iconView = (ImageView) convertView.findViewById(R.id.list_bianmin_image);
                holder.titleText = (TextView) convertView.findViewById(R.id.list_bianmin_name);
                // Each cell is a third of the screen width tall; on a 1080-pixel-wide screen that
                // is 360 pixels.
                convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.getScreenWidth() / 3));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.titleText.setText(menuItems.get(position).getTitle());
            holder.iconView.setImageResource(menuItems.get(position).getIconRes());
            return convertView;
        }

        class ViewHolder {
            ImageView iconView;
            TextView titleText;
        }
    }

    /**
     * Shows how many bank cards the member has bound, counted from the length of the returned
     * "banklist" array.
     */
    private void loadBankCardCount() {
        RequestParams requestParams = new RequestParams();
        requestParams.setUrl("https://pay.shop.example/member/bank/listbindbankcard");
        requestParams.addParam("sn", User.getUser().getCacheKey());
        requestParams.addParam("memberid", User.getUser().getUseraccount());
        requestParams.setShowLoading(true);
        HttpClient.request(getActivity(), requestParams, new RequestCallback() {

            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {

            }

            @Override
            protected void onSuccess(RequestMessage message) {
                if (!TextUtils.isEmpty(message.getResult())) {
                    try {
                        JSONObject jsonObject = new JSONObject(message.getResult());
                        if (jsonObject.optString("state").equalsIgnoreCase("success")) {
                            // getJSONObject throws when "databody" is missing, so the null check
                            // never fires; a missing body goes to the catch and leaves the text as
                            // it was.
                            JSONObject dataBody = jsonObject.getJSONObject("databody");
                            if (dataBody != null) {
                                JSONArray bankCardList = dataBody.optJSONArray("banklist");
                                if (bankCardList != null) {
                                    // The count is the array length; two bound cards show "2", and
                                    // an empty list shows "0".
                                    bankcardText.setText(String.valueOf(bankCardList.length()));
                                }
                            }
                        } else {
                            // On a non-success state only the server message is shown, and the
                            // activity stays open, unlike a failed login.
                            Notify.show(jsonObject.optString("msg"));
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
     * Routes taps on the three summary rows; grid taps are handled separately in registerViews.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.money_account_cash_layout:
                jump(AccountFragment.class.getName(), "钱包");
                break;
            case R.id.money_account_rxm_layout:
                // The tag is null before the credit state first loads and after that request
                // fails.
                if (rxmLayout.getTag() == null) {
                    Notify.show(getString(R.string.rxm_disable));
                    return;
                }
                switch ((String) rxmLayout.getTag()) {
                    case "00":
                        jump(RxmFragment.class.getName(), getString(R.string.rxm_name));
                        break;
                    // "02" does not open a screen directly; it runs the activation check, which
                    // picks a dialog or the credit screen.
                    case "02":
                        loadActiveState();
                        break;
                    default:
                        // Any other return code counts as disabled, the same as a missing tag.
                        Notify.show(getString(R.string.rxm_disable));
                        return;
                }
                break;
            case R.id.money_account_bankcard_layout:
                jump(BankCardFragment.class.getName(), "我的银行卡");
                break;
        }
    }
}
