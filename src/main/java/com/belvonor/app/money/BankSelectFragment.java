/*
 * Shows a selectable list of banks for one card type and returns the bank the user picks.
 * Arguments supply the card type, default 1, and the currently selected bank id. SelectionAdapter
 * draws the shared banks list, asking an ItemInfoProvider for each row's name and whether its id
 * matches the selected one. loadBanks fetches the list for the card type when the view is created
 * and on pull to refresh. Picking a different bank puts its JSON in the result under bank with
 * result code 20 and finishes the host activity.
 */
package com.belvonor.app.money;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;

import com.belvonor.app.adapter.ItemInfoProvider;
import com.belvonor.app.adapter.OnItemClickListener;
import com.belvonor.app.adapter.SelectionAdapter;
import com.belvonor.app.money.model.ModelBank;
import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.library.ui.widget.RefreshableRecyclerView;
import com.belvonor.yitian.gogo.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.LoadingFragment;
import obvara.consumer.view.Notify;

public class BankSelectFragment extends LoadingFragment {

    private RefreshableRecyclerView refreshableRecyclerView;
    private List<ModelBank> banks;
    private SelectionAdapter<ModelBank> adapter;

    /**
     * Sent as the type request parameter; stays 1 when the argument is absent.
     */
    private int cardType = 1;
    /**
     * Compared with each bank's id, both to mark the selected row and to ignore taps on that row.
     */
    private String selectedBankId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v227_fragment_refresh_recycler_view);
        initData();
        findViews();
    }

    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("cardType")) {
                cardType = bundle.getInt("cardType");
            }
            if (bundle.containsKey("selectBankId")) {
                selectedBankId = bundle.getString("selectBankId");
            }
        }
        banks = new ArrayList<>();
        // The adapter is given the same list instance that loadBanks clears and fills, so changes
        // to banks are what it displays.
        adapter = new SelectionAdapter<ModelBank>(getActivity(), banks);
        adapter.setInfoProvider(new ItemInfoProvider() {
            @Override
            public String getName(Object object) {
                return getBankName((ModelBank) object);
            }

            @Override
            public boolean isSelected(Object object) {
                return isBankSelected((ModelBank) object);
            }

            public String getBankName(ModelBank bank) {
                return bank.getName();
            }

            public boolean isBankSelected(ModelBank bank) {
                return bank.getId().equals(selectedBankId);
            }
        });
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                ModelBank bank = banks.get(position);
                // Tapping the bank that is already selected does nothing and the screen stays
                // open.
                if (!bank.getId().equals(selectedBankId)) {
                    Intent intent = new Intent();
                    intent.putExtra("bank", bank.getJsonObject().toString());
                    // The bank's JSON string is the only extra; the host activity closes with
                    // result code 20.
                    getActivity().setResult(20, intent);
                    getActivity().finish();
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadBanks();
    }

    @Override
    protected void findViews() {
        refreshableRecyclerView = (RefreshableRecyclerView) findViewById(R.id.refreshable_recycler_view);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        refreshableRecyclerView.setCanLoadMore(false);
        refreshableRecyclerView.getRecyclerView().setAdapter(adapter);
    }

    @Override
    protected void registerViews() {
        refreshableRecyclerView.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadBanks();
            }
        });
    }

    private void loadBanks() {
        // Cleared and notified first so a refresh never appends onto the previous banks.
        banks.clear();
        adapter.notifyDataSetChanged();
        RequestParams params = new RequestParams();
        params.setUrl("http://pay.mall.example/member/bank/listbank");
        params.addParam("type", String.valueOf(cardType));
        params.setShowLoading(true);
        HttpClient.request(getActivity(), params, new RequestCallback() {
            @Override
            protected void onStart() {
                refreshableRecyclerView.getSwipeRefreshLayout().setRefreshing(true);
            }

            // No message is shown on a failed request; the list simply stays empty.
            @Override
            protected void onFail(MissionMessage failMessage) {
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        JSONObject result = new JSONObject(requestMessage.getResult());
                        if (result.optString("state").equalsIgnoreCase("success")) {
                            // Here databody is itself the bank array, not an object wrapping one.
                            JSONArray banklist = result.optJSONArray("databody");
                            if (banklist != null) {
                                for (int i = 0; i < banklist.length(); i++) {
                                    banks.add(new ModelBank(banklist.optJSONObject(i)));
                                }
                                // An empty result needs no notify, since the earlier clear already
                                // emptied the display.
                                if (!banks.isEmpty()) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            Notify.show(result.optString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onFinish() {
                refreshableRecyclerView.complete();
            }
        });
    }

}
