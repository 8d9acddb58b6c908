/*
 * Lists the user's bound bank cards so that one can be picked, marks the current choice and ends
 * the list with an add-card row. The current choice arrives as a JSON string under "selection" in
 * the arguments. Cards are fetched when the view is created and again after the binding page
 * returns RESULT_BOUND for request code 18. Tapping a card returns its JSON under the same
 * "selection" key with result code 22 and closes the activity.
 */
package com.belvonor.app.money;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvonor.app.money.model.ModelBankCard;
import com.belvonor.controller.mission.MissionController;
import com.belvonor.controller.mission.MissionMessage;
import com.belvonor.controller.mission.Request;
import com.belvonor.controller.mission.RequestListener;
import com.belvonor.controller.mission.RequestMessage;
import com.belvonor.yitian.gogo.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.BaseNotifyFragment;
import obvara.consumer.tools.ScreenUtil;
import obvara.consumer.user.model.User;
import obvara.consumer.view.Notify;

public class BankCardChooseFragment extends BaseNotifyFragment {

    private RecyclerView recyclerView;

    private BankCardAdapter bankCardAdapter;

    /**
     * The adapter reads this list directly, and each fetch clears it first.
     */
    private List<ModelBankCard> bankCards = new ArrayList<>();

    /**
     * Starts as an empty card and is replaced only when the arguments carry a parseable
     * "selection".
     */
    private ModelBankCard selectedBankCard = new ModelBankCard();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v228_fragment_money_choose_bank_card);
        // init must run before findViews, because initViews attaches the bankCardAdapter that init
        // creates.
        init();
        findViews();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fetch starts only once the view exists, so the adapter is already attached when
        // results arrive.
        getBankCards();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 18 is the request code the add row passes to jumpForResult. Only a RESULT_BOUND reply
        // reloads the list, and other results are ignored.
        if (requestCode == 18) {
            if (resultCode == BankCardBindFragment.RESULT_BOUND) {
                getBankCards();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(BankCardChooseFragment.class.getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(BankCardChooseFragment.class.getName());
    }

    private void init() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            try {
                if (bundle.containsKey("selection")) {
                    String selection = bundle.getString("selection");
                    selectedBankCard = new ModelBankCard(new JSONObject(selection));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        bankCardAdapter = new BankCardAdapter();
    }

    @Override
    protected void findViews() {
        recyclerView = (RecyclerView) contentView.findViewById(R.id.choose_bank_card_list);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(bankCardAdapter);
    }

    @Override
    protected void registerViews() {

    }

    private void getBankCards() {
        // Clearing and notifying before the request means that, while loading, only the add row
        // shows instead of stale cards.
        bankCards.clear();
        bankCardAdapter.notifyDataSetChanged();

        Request request = new Request();
        request.setUrl("https://pay-server.example/member/bank/listbindbankcard");
        request.addRequestParam("sn", User.getUser().getCacheKey());
        request.addRequestParam("memberid", User.getUser().getUseraccount());
        request.setUseCookie(true);
        MissionController.startRequestMission(getActivity(), request, new RequestListener() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                Notify.show("获取绑定的银行卡信息失败！");
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        JSONObject jsonObject = new JSONObject(requestMessage.getResult());
                        if (jsonObject.optString("state").equalsIgnoreCase("success")) {
                            // An absent databody throws here and falls to the catch, which leads
                            // to the generic failure notice.
                            JSONObject dataJSONObject = jsonObject.getJSONObject("databody");
                            if (dataJSONObject != null) {
                                JSONArray bankJSONArray = dataJSONObject.optJSONArray("banklist");
                                if (bankJSONArray != null) {
                                    // Cards are appended in the order the server lists them.
                                    for (int i = 0; i < bankJSONArray.length(); i++) {
                                        bankCards.add(new ModelBankCard(bankJSONArray.optJSONObject(i)));
                                    }
                                    bankCardAdapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            Notify.show(jsonObject.optString("msg"));
                        }
                        // Any reply that parses returns here, so the generic notice below is shown
                        // only for an empty body or a JSON error.
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Notify.show("获取绑定的银行卡信息失败！");
            }

            @Override
            protected void onFinish() {
                hideLoading();
            }
        });
    }

    /**
     * Position uses view type 1 for each bank card and type 2 for the single trailing add row.
     */
    class BankCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 2) {
                // Both layouts are inflated without a parent; the card holder sets its own layout
                // params to make up for that.
                return new AddBankCardViewHolder(layoutInflater.inflate(R.layout.v228_item_money_choose_back_card_add, null));
            } else {
                return new BankCardViewHolder(layoutInflater.inflate(R.layout.v228_item_money_choose_back_card, null));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            switch (getItemViewType(position)) {
                case 1:
                    ModelBankCard bankCard = bankCards.get(position);
                    BankCardViewHolder bankCardViewHolder = (BankCardViewHolder) holder;
                    ImageLoader.getInstance().displayImage(bankCard.getBank().getIcon(), bankCardViewHolder.bankIconImageView);
                    bankCardViewHolder.bankNameTextView.setText(bankCard.getBank().getName());
                    // Shows only the last four digits: "123456789" becomes "尾号 6789", while a
                    // number of four characters or fewer is shown whole.
                    if (bankCard.getBanknumber().length() > 4) {
                        bankCardViewHolder.bankNumberTextView.setText("尾号 " + bankCard.getBanknumber().substring(bankCard.getBanknumber().length() - 4));
                    } else {
                        bankCardViewHolder.bankNumberTextView.setText("尾号 " + bankCard.getBanknumber());
                    }
                    // The tick shows only on the card whose id equals the id of the selection
                    // passed in.
                    if (bankCard.getId().equals(selectedBankCard.getId())) {
                        bankCardViewHolder.selectionImageView.setVisibility(View.VISIBLE);
                    } else {
                        bankCardViewHolder.selectionImageView.setVisibility(View.GONE);
                    }
                    bankCardViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            // The tapped card's full JSON goes back under "selection" with result
                            // code 22, so the caller can rebuild a ModelBankCard from it.
                            intent.putExtra("selection", bankCards.get(position).getJsonObject().toString());
                            getActivity().setResult(22, intent);
                            getActivity().finish();
                        }
                    });
                    break;
                case 2:
                    AddBankCardViewHolder addBankCardViewHolder = (AddBankCardViewHolder) holder;
                    addBankCardViewHolder.addButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            jumpForResult(BankCardBindFragment.class.getName(), "添加银行卡", 18);
                        }
                    });
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // one extra row for the "add bank card" entry at the end
            return bankCards.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // With 3 cards, positions 0 to 2 are type 1 and position 3, which equals
            // bankCards.size(), is the add row.
            if (position == bankCards.size()) {
                return 2;
            } else {
                return 1;
            }
        }

    }

    class BankCardViewHolder extends RecyclerView.ViewHolder {

        private ImageView bankIconImageView;

        private TextView bankNameTextView;

        private TextView bankNumberTextView;

        private ImageView selectionImageView;

        public BankCardViewHolder(View itemView) {
            super(itemView);
            bankIconImageView = (ImageView) itemView.findViewById(R.id.bank_card_bank_icon);
            bankNameTextView = (TextView) itemView.findViewById(R.id.bank_card_bank_name);
            bankNumberTextView = (TextView) itemView.findViewById(R.id.bank_card_number);
            selectionImageView = (ImageView) itemView.findViewById(R.id.bank_card_selection);

            // Each card row gets full width and a fixed height of 74dp converted to pixels, set in
            // code because the row was inflated without a parent.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(74));
            itemView.setLayoutParams(layoutParams);
        }

    }

    class AddBankCardViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout addButton;

        public AddBankCardViewHolder(View itemView) {
            super(itemView);
            addButton = (LinearLayout) itemView.findViewById(R.id.bank_card_add);
        }

    }

}
