/*
 * Lists the user's bound bank cards and lets them pick one, which is handed back to the calling
 * screen. The caller can pass the current choice as a JSON string under "selection"; the card with
 * the same id is marked. Tapping any row puts that card's JSON under the same "selection" key in a
 * result Intent, sets result code 20 and finishes the host activity. onCreate reads the selection
 * and builds the adapter before findViews attaches it, and onViewCreated starts the network load.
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

import com.belvonor.app.money.model.ModelBankCard;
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
import obvara.consumer.user.model.User;
import obvara.consumer.util.DensityUtils;
import obvara.consumer.util.ImageLoader;
import obvara.consumer.view.Notify;

/**
 * 选择银行卡
 */
public class ChooseBankCardFragment extends LoadingFragment {

    private RecyclerView recyclerView;

    /**
     * Created in readSelection, not in findViews, so it must exist before initViews hands it to
     * the RecyclerView.
     */
    private BankCardAdapter adapter;

    /**
     * Shared with the adapter, which reads its size and items directly, so every change here must
     * be followed by notifyDataSetChanged.
     */
    private List<ModelBankCard> cards = new ArrayList<>();
    /**
     * Starts as an empty card so the id comparison in onBindViewHolder has something to compare
     * against when the caller passed no selection or its JSON failed to parse.
     */
    private ModelBankCard selectedCard = new ModelBankCard();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v228_fragment_money_choose_bank_card);
        // Must run before findViews: it creates the adapter that initViews sets on the list.
        readSelection();
        findViews();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs each time the view is created; loadBankCards clears the list first, so repeated
        // loads do not duplicate rows.
        loadBankCards();
    }

    /**
     * Malformed selection JSON is only logged, and the default empty card stays selected. The
     * adapter is created outside the try, so a parse failure still leaves a working list.
     */
    private void readSelection() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            try {
                if (bundle.containsKey("selection")) {
                    String selection = bundle.getString("selection");
                    selectedCard = new ModelBankCard(new JSONObject(selection));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        adapter = new BankCardAdapter();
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
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void registerViews() {

    }

    /**
     * 获取绑定的银行卡信息
     */
    private void loadBankCards() {
        // Empties the list and tells the adapter at once, so old rows vanish while the request
        // runs and a reload never appends to earlier results.
        cards.clear();
        adapter.notifyDataSetChanged();
        RequestParams params = new RequestParams();
        params.setUrl("http://pay.mall.example/member/bank/listbindbankcard");
        params.addParam("sn", User.getUser().getCacheKey());
        params.addParam("memberid", User.getUser().getUseraccount());
        params.setShowLoading(true);
        HttpClient.execute(getActivity(), params, new RequestCallback() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onSuccess(RequestMessage message) {
                if (!TextUtils.isEmpty(message.getResult())) {
                    try {
                        JSONObject root = new JSONObject(message.getResult());
                        if (root.optString("state").equalsIgnoreCase("success")) {
                            // getJSONObject throws when "databody" is missing or not an object;
                            // that lands in the catch and ends with the generic failure message.
                            JSONObject data = root.getJSONObject("databody");
                            if (data != null) {
                                // A success response without "banklist" leaves the list empty and
                                // shows no message.
                                JSONArray array = data.optJSONArray("banklist");
                                if (array != null) {
                                    for (int i = 0; i < array.length(); i++) {
                                        // One card per array entry, kept in the server's order;
                                        // the adapter positions index straight into this list.
                                        cards.add(new ModelBankCard(array.optJSONObject(i)));
                                    }
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            Notify.show(root.optString("msg"));
                        }
                        // Any parsed reply ends here, including a non-success state, which has
                        // already shown the server's "msg".
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Notify.show("获取绑定的银行卡信息失败！");
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                Notify.show("获取绑定的银行卡信息失败！");
            }

            @Override
            protected void onFinish() {
                hideLoading();
            }
        });
    }

    class BankCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with a null parent drops the layout size from the item XML, which is why
            // the view holder sets its own LayoutParams.
            return new BankCardViewHolder(layoutInflater.inflate(R.layout.v228_item_money_choose_back_card, null));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holderSuper, final int position) {
            final ModelBankCard card = cards.get(position);
            BankCardViewHolder holder = (BankCardViewHolder) holderSuper;
            ImageLoader.loadImage(getActivity(), card.getBank().getIcon(), holder.bankIcon);
            holder.bankName.setText(card.getBank().getName());
            // Shows only the last four characters: for a stored number "6222001234" (length 10),
            // substring(6) gives "1234", so the row reads "尾号 1234". Numbers of four characters or
            // fewer are shown whole.
            if (card.getBanknumber().length() > 4) {
                holder.cardNumber.setText("尾号 "
                        + card.getBanknumber().substring(card.getBanknumber().length() - 4));
            } else {
                holder.cardNumber.setText("尾号 " + card.getBanknumber());
            }
            // The mark follows id equality with the card passed in, not the row position, so it
            // survives a reload that reorders the list.
            if (card.getId().equals(selectedCard.getId())) {
                holder.selectedMark.setVisibility(View.VISIBLE);
            } else {
                holder.selectedMark.setVisibility(View.GONE);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent data = new Intent();
                    // Sends back the card's full JSON under the same "selection" key this screen
                    // reads on entry, so the caller can pass it back in next time.
                    data.putExtra("selection", cards.get(position).getJsonObject().toString());
                    getActivity().setResult(20, data);
                    getActivity().finish();
                }
            });
        }

        @Override
        public int getItemCount() {
            return cards.size();
        }
    }

    class BankCardViewHolder extends RecyclerView.ViewHolder {

        private ImageView bankIcon, selectedMark;
        private TextView bankName, cardNumber;

        public BankCardViewHolder(View itemView) {
            super(itemView);
            bankIcon = (ImageView) itemView.findViewById(R.id.bank_card_bank_icon);
            bankName = (TextView) itemView.findViewById(R.id.bank_card_bank_name);
            cardNumber = (TextView) itemView.findViewById(R.id.bank_card_number);
            selectedMark = (ImageView) itemView.findViewById(R.id.bank_card_selection);
            // Each row is forced to full width and 74dp high, converted to pixels for the current
            // screen density.
            itemView.setLayoutParams(
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(74.0F)));
        }
    }
}
